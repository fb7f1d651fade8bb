/*
 * Holds metadata for one expansion file: main or patch, version, size, an existence flag, and its
 * expected MD5 in three parts, kept as moc (head), moa (middle) and mod (tail).
 */
package com.tencent.go.obb;

public class XAPKFile {

    //--------------------------------------------------------------------
    // XAPKFile - SAMPLE CLASS TO SHOW POSSIBLE METADATA FOR APK EXPANSIONS
    //--------------------------------------------------------------------

    public boolean mIsMain;
    public String moc;
    public String moa;
    public String mod;
    public long mFileSize;
    public int mFileVersion;
    public boolean mExists;

    public XAPKFile(boolean isMain, int fileVersion, long fileSize, String md5Middle, String md5Head, String md5Tail, boolean exists){
        mIsMain = isMain;
        mFileVersion = fileVersion;
        mFileSize = fileSize;
        this.moa = md5Middle;
        this.moc = md5Head;
        this.mod = md5Tail;
        mExists = exists;
    }
}
