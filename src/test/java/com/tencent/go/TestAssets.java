package com.tencent.go;

import android.content.Context;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Robolectric reads assets from apks only (not android_merged_assets): a test's asset goes in an apk of its own. */
public final class TestAssets {
    public static void add(Context context, File apk, String name, byte[] data) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/" + name));
            zip.write(data);
        }
        context.getAssets().addAssetPath(apk.getPath());
    }
}
