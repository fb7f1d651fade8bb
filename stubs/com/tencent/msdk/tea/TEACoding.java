// Stand-in for the sign-in SDK's request-id cipher: TEA (64-bit blocks, 128-bit key, 32 rounds) over
// the data padded to whole blocks (PKCS#7 style), written as lowercase hex. Encryption only.
package com.tencent.msdk.tea;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class TEACoding {
    private final int[] key = new int[4];

    public TEACoding(byte[] keyBytes) {
        ByteBuffer b = ByteBuffer.wrap(keyBytes);
        for (int i = 0; i < 4; i++) {
            key[i] = b.getInt();
        }
    }

    public String encode2HexStr(byte[] data) {
        int pad = 8 - data.length % 8;
        byte[] buf = Arrays.copyOf(data, data.length + pad);
        Arrays.fill(buf, data.length, buf.length, (byte) pad);
        ByteBuffer b = ByteBuffer.wrap(buf);
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < buf.length; i += 8) {
            int v0 = b.getInt(i), v1 = b.getInt(i + 4), sum = 0;
            for (int round = 0; round < 32; round++) {
                sum += 0x9E3779B9;
                v0 += ((v1 << 4) + key[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + key[1]);
                v1 += ((v0 << 4) + key[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + key[3]);
            }
            hex.append(String.format("%08x%08x", v0, v1));
        }
        return hex.toString();
    }
}
