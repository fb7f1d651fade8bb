// Stand-in for the sign-in SDK's login record: the account, its pf values, its uin and its tokens.
package com.tencent.msdk.api;

import java.math.BigInteger;
import java.util.Vector;

public class LoginRet extends CallbackRet {
    public String open_id = "";
    public String user_id = "";
    public String pf = "";
    public String pf_key = "";
    public BigInteger uin;
    public Vector<TokenRet> token = new Vector<TokenRet>();

    public String getAccessToken() {
        return token.isEmpty() ? "" : token.get(0).value;
    }
}
