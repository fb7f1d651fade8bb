/*
 * Chooses the storage root that holds, or will hold, the app's obb files, trying external storage
 * first and the data directory second. checkIfObbHaveExist reports which root already contains a
 * named obb, while getRootPath picks and caches the first root with enough free space for a
 * download.
 */
package com.tencent.go.obb;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class ObbPathManager {

    /**
     * Cached by getRootPath; once set, later calls return it whatever fileSize they pass.
     */
    private static String rootPath = "";

    // 检测是否存在对应的obb文件
    public static String checkIfObbHaveExist(String obbName, Context context) {
        File obb;
        String obbPath = "";

        // External storage is probed only when mounted; otherwise obbPath stays empty and the data
        // directory is tried.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            obbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + ObbHelper.EXP_PATH + context.getPackageName() + File.separator + obbName;
            obb = new File(obbPath);

            if (obb.exists()) {
                obbPath = Environment.getExternalStorageDirectory().toString();
            } else {
                obbPath = "";
            }
        }

        if (obbPath.length() <= 0) {
            obbPath = Environment.getDataDirectory().getAbsolutePath() + ObbHelper.EXP_PATH + context.getPackageName() + File.separator + obbName;
            obb = new File(obbPath);

            if (obb.exists()) {
                obbPath = Environment.getDataDirectory().toString();
            } else {
                obbPath = "";
            }
        }

        // Returns the root directory rather than the file path, or an empty string when neither
        // location holds the obb.
        return obbPath;
    }

    //返回rootPath位置
    public static String getRootPath(long fileSize) {
        if(rootPath.length()<=0){
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                if(isSpaceEnough(externalPath, fileSize)){
                    rootPath = externalPath;
                }
            }
            // If neither root has room, rootPath stays empty and the next call tries again.
            if(rootPath.length()<=0){
                String dataPath = Environment.getDataDirectory().getAbsolutePath();
                if(isSpaceEnough(dataPath, fileSize)){
                    rootPath = dataPath;
                }
            }
        }
        return rootPath;
    }
    //判断传入路径的可用空间是否满足传入数据量的4倍
    private static boolean isSpaceEnough(String path, long downloadFileSize){
        //检测具有充足的可用磁盘空间的安装路径
        File fPath = new File(path);
        StatFs stat = new StatFs(fPath.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long availableSpare = availableBlocks*blockSize;
        // More than four times the size must be free: a 1 GiB download needs over 4 GiB available.
        if(availableSpare > downloadFileSize*4){
            return true;
        }
        return false;
    }

}
