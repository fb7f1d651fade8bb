/*
 * Unpacks the zip archive at zipPath into a target folder. Each entry name is resolved to a
 * canonical path, and any name that lands outside the folder is refused. Folders are created as
 * needed, and file bodies are copied through one 64 KB buffer that every entry reuses. Every
 * failure is logged under the "Zip" tag and turned into a false result instead of an exception.
 */
package com.tencent.go.obb;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks an .obb, which is a zip archive, into a folder.
 */
public class Zip {
    /**
     * Tag for every error this class logs, so failures can be filtered from the Android log.
     */
    private static final String LOG_TAG = "Zip";

    /**
     * Writes every entry of the archive under targetFolder, folders included, overwriting files
     * already there. Returns false on the first failure, or on an entry whose name leads outside
     * targetFolder; entries written before it stay.
     */
    public static boolean unzipFolders(String zipPath, String targetFolder) {
        // Try-with-resources closes the archive on every exit, including the early returns below;
        // a path that is missing or not a zip throws IOException here and ends in the catch.
        try (ZipFile zip = new ZipFile(zipPath)) {
            // Canonicalised so that ".." parts and symbolic links are resolved before each entry's
            // canonical path is compared with it.
            File target = new File(targetFolder).getCanonicalFile();
            // The trailing separator keeps a sibling from passing the prefix test: with target
            // /data/out, the path /data/out2/x does not start with "/data/out/".
            String root = target.getPath() + File.separator;
            // An existing folder is accepted as is; mkdirs fails when the folder cannot be
            // created, for example because a regular file already has that path.
            if (!target.isDirectory() && !target.mkdirs()) {
                Log.e(LOG_TAG, "unzipFolders cannot create " + target);
                return false;
            }
            byte[] buffer = new byte[64 * 1024];
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Example: the entry "../x" under /data/out becomes /data/x, which fails the check
                // below and aborts the whole unzip.
                File out = new File(target, entry.getName()).getCanonicalFile();
                // An entry that resolves to the target itself, such as "d/..", is allowed, because
                // the root string with its separator would not match it.
                if (!out.equals(target) && !out.getPath().startsWith(root)) {
                    Log.e(LOG_TAG, "unzipFolders entry outside the target folder: " + entry.getName());
                    return false;
                }
                // The parent of a file entry is created here as well, so an archive that lists
                // "d/a" without a "d/" entry still unpacks.
                File folder = entry.isDirectory() ? out : out.getParentFile();
                if (!folder.isDirectory() && !folder.mkdirs()) {
                    Log.e(LOG_TAG, "unzipFolders cannot create " + folder);
                    return false;
                }
                if (entry.isDirectory()) {
                    continue;
                }
                // FileOutputStream truncates an existing file, so a file already on disk is
                // replaced; both streams are closed after each entry.
                try (InputStream in = zip.getInputStream(entry);
                     OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // read returns -1 at the end of the entry, which ends the loop; n is the
                    // number of bytes actually filled, so only that much is written.
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            // An IOException from any entry stops the loop, and the files written before it are
            // left in place.
            Log.e(LOG_TAG, "unzipFolders " + zipPath + " failed: " + e);
            return false;
        }
    }
}
