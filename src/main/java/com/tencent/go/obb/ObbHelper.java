/*
 * Verifies APK expansion (obb) files, and the folder they were unzipped into, by MD5.
 * validateObbFiles hashes the whole obb and compares it with a digest supplied in three parts,
 * keeping the matching digest in static state. saveToLocal hashes up to ten files under the unzip
 * folder, picks one at random and writes a record of it beside the obb. Later, checkUnzipSource
 * re-hashes the folder and checks that record against both the fresh hashes and the kept obb
 * digest. cleanObbHelper removes the record, and all state is static and shared by these calls.
 */
package com.tencent.go.obb;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class ObbHelper {

    /**
     * Resolves to "/Android/obb/" where the separator is "/"; callers put a storage root before it
     * and the package name after it.
     */
    public static final String EXP_PATH = File.separator + "Android" + File.separator + "obb" + File.separator;

    private static String LOG_TAG = "ObbHelper_LOG";

    private static String pathRoot;
    /**
     * The record path built from this is always rootPathTmp + this + separator + package name +
     * separator + "obbhelper" + versionCode.
     */
    private static String obbPath="/Android/obb";
    /**
     * Rebuilt by every checkUnzipSource and saveToLocal call; two paths with the same
     * String.hashCode share one slot, and the later one wins.
     */
    private static SparseArray<String> md5s;   // 文件路径的hash作为key，文件的md5作为value
    private static String FILE_NAME = "obbhelper";  // md5的存放文件名称
    private static ArrayList<String> filelist = new ArrayList<String>();
    /**
     * Shared across the recursion of getFiles, so the limit applies to the whole tree rather than
     * per folder; reset to 0 before each scan.
     */
    private static int count;   //文件计数
    private static int MAX_COUNT = 10;  // 最多取文件数量上限
    /**
     * Uppercase MD5 of the last obb that matched in validateObbFiles; checkUnzipSource searches it
     * for the stored middle part, so that check expects a successful validateObbFiles earlier in
     * the same process.
     */
    private static String obbmd5s="";

    /**
     * @param context
     * @param fileFullPath 需要检查的文件名全路径
     * @param fileSize 需要检查的文件尺寸 单位:B
     * @param deleteFileOnMismatch 是否在出现差异后删除当下文件
     * @return bExists 是否存在,并且尺寸吻合.
     */
    public static boolean doesFileExist(Context context, String fileFullPath, long fileSize, boolean deleteFileOnMismatch) {
        Log.d(LOG_TAG, "chl : ObbHelper doesFileExist " + "fileFullPath=" + fileFullPath);

        File fileForNewFile = new File(fileFullPath);
        boolean bExists = fileForNewFile.exists();
        Log.d(LOG_TAG, "chl : ObbHelper doesFileExist " + "bExists=" + bExists);

        if (bExists) {
            // Both sizes are truncated to whole KiB, so offset < 1 means equal KiB counts: an
            // expected 2048000 bytes (2000 KiB) accepts a 2048500-byte file, while a 2049024-byte
            // file (2001 KiB) fails and is deleted when deleteFileOnMismatch is set.
            int targetSize = (int)(fileSize/1024L);
            int sourceSize = (int)(fileForNewFile.length()/1024L);
            int offset = Math.abs(sourceSize - targetSize);
            Log.d(LOG_TAG, "chl : ObbHelper doesFileExist " + "offset=" + offset);

            if (offset < 1) {
                return true;
            } else if (deleteFileOnMismatch) {
                fileForNewFile.delete();
            }
        }
        return false;
    }



    // 对obb文件进行md5校验
    public static boolean validateObbFiles(String obbFilePath,String md5Middle, String md5Head, String md5Tail){
        boolean result;
        result = false;
        File obbFile = new File(obbFilePath);
        if(obbFile.exists()){
            try{
                String obbMd5 = bigFileMD5(obbFilePath);
                // The digest is reassembled in head, middle, tail order, though the parameters
                // arrive as middle, head, tail; uppercasing matches the uppercase hex from
                // bigFileMD5.
                String filemd5s = (md5Head+md5Middle+md5Tail).toUpperCase();
                if(obbMd5.equals(filemd5s)){    // 检查obb的md5
                    obbmd5s = obbMd5;
                    result = true;
                }
            } catch(OutOfMemoryError oe){
                oe.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return result;
    }

    // 获取应用obb文件的存放路径
    public static String getApplicationFolder(Context context, String root){
        return root + EXP_PATH + context.getPackageName();
    }
    // 获取obb文件的路径
    public static String getObbFileFullPath(Context context, String root, String obbName) {
        return root+EXP_PATH+context.getPackageName()+File.separator+obbName;
    }
    // 获取obb文件名
    public static String getExpansionAPKFileName(Context context, boolean main, int versionCode) {
        // For example, main=false and versionCode 12 give "patch.12." + package name + ".obb".
        return (main ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
    }

    public static boolean checkUnzipSource(Context context, String rootPathTmp, String unzipPath, int versionCode){
        boolean result = false;
        // The first test resolves to the record that saveToLocal wrote for this versionCode, and
        // the second to the unzip folder itself; without both there is nothing to compare.
        if(!isFileExist(FILE_NAME + versionCode, obbPath + File.separator + context.getPackageName(), rootPathTmp)
                || !isFileExist("" , unzipPath, "")){
            Log.d(LOG_TAG, "checkUnzipSource return false:localInfo not exist");
            return false;
        }
        md5s = new SparseArray<>();
        count = 0;
        // Re-hashes up to MAX_COUNT files, so the stored record is compared with the folder's
        // current contents.
        getFiles(unzipPath);
        String filePath = rootPathTmp + obbPath + File.separator + context.getPackageName() + File.separator + FILE_NAME + versionCode;
        String localInfo = readLocalInfo(filePath);
        Log.d(LOG_TAG, "checkUnzipSource localInfo="+localInfo+",filePath="+filePath);
        try{
            // The record holds "md5Middle,pathHashCode,fileMd5" as saveToLocal writes it; any
            // other shape fails, and so does an empty read, which splits into one element.
            String [] splitStr = localInfo.split(",");
            if(splitStr==null || splitStr.length!=3){
                Log.d(LOG_TAG, "checkUnzipSource return false:localInfo.length!=3");
                return result;
            }
            String md5Middle = splitStr[0];
            // Ties the unzipped data to the obb: the middle part saved in the record must occur in
            // the digest kept by validateObbFiles.
            if(obbmd5s.indexOf(md5Middle.toUpperCase())<0){
                Log.d(LOG_TAG, "checkUnzipSource return false:moa check false");
                return result;
            }
            // The path hash may be negative, which parseInt accepts; a non-numeric value throws
            // and ends in the catch below.
            int filePathHashCode = Integer.parseInt(splitStr[1]);
            String fileMd5 = splitStr[2];
            // If the recorded file is not among the files hashed in this scan, get returns null
            // and the check fails.
            if(fileMd5.equals(md5s.get(filePathHashCode))){
                result = true;
                Log.d(LOG_TAG, "checkUnzipSource return true;");
            } else {
                result = false;
                Log.d(LOG_TAG, "checkUnzipSource return false;");
            }
        }catch (Exception e){
            e.printStackTrace();
            result = false;
            Log.d(LOG_TAG, "checkUnzipSource return false, exception = "+e.toString());
        }

        return result;
    }

    /**
     * Removes the record for this versionCode, so checkUnzipSource fails until saveToLocal runs
     * again.
     */
    public static void cleanObbHelper(Context context, String rootPathTmp, int versionCode){
        String obbhelperFile = rootPathTmp + obbPath + File.separator + context.getPackageName() + File.separator + FILE_NAME + versionCode;
        File ofile = new File(obbhelperFile);
        if(ofile.exists()){
            ofile.delete();
        }
    }

    // 读取本地文件信息
    private static String readLocalInfo(String filePath){
        StringBuffer sb = new StringBuffer();
        BufferedReader br = null;
        try{
            File file = new File(filePath);
            if(!file.exists()){
                throw new FileNotFoundException();
            }
            FileInputStream fis = new FileInputStream(file);
            br = new BufferedReader(new InputStreamReader(fis));
            String tempstr;
            // Lines are joined without separators, so a multi-line record becomes one string.
            while((tempstr=br.readLine())!=null){
                sb.append(tempstr);
            }
        } catch (IOException ex){
            System.out.println(ex.getStackTrace());
        } finally {
            // When the file is missing, br is still null here; the resulting exception is
            // swallowed and an empty string is returned.
            try {
                br.close();
            } catch (Exception ignore) {
            }
        }
        return sb.toString();
    }

    // 保存检查信息到本地
    public static boolean saveToLocal(Context context, String rootPathTmp,  String unzipFolder, int versionCode, String md5Middle){
        boolean result = false;
        // 检查解压路径是否存在
        if(!isFileExist("" , unzipFolder, "")){
            Log.e(LOG_TAG, "unzipFolder_path = " + unzipFolder + " donot exists! ");
            return result;
        }
        // 统计解压文件的md5，保存文件路径hashcode及md5对应关系
        md5s = new SparseArray<String>();
        count = 0;
        getFiles(unzipFolder);
        // A folder with no files found by getFiles leaves nothing to record, so nothing is
        // written.
        if(md5s.size() == 0){
            return result;
        }
        // 根据随机数选择特定文件保存到本地，用于后续检查
        final int randomInt = (int) (Math.random()*md5s.size());
        final int hashCode = md5s.keyAt(randomInt);
        final String md5 = md5s.get(hashCode);
        // This is the same record path that checkUnzipSource and cleanObbHelper use; the parent
        // folder is not created here, so if it is absent createNewFile throws and false is
        // returned.
        final String filePath = rootPathTmp + obbPath + File.separator + context.getPackageName() + File.separator  + FILE_NAME + versionCode;

        File localFile = new File(filePath);
        Log.e(LOG_TAG, "create local file = "+filePath);
        FileOutputStream out = null;
        try{
            if(!localFile.exists()){
                localFile.createNewFile();
            }
            // Passing false overwrites any earlier record, for example with md5Middle + "," +
            // -123456 + "," + the file digest.
            out = new FileOutputStream(localFile, false);
            StringBuffer sb = new StringBuffer();
            sb.append(md5Middle+","+hashCode+","+md5);
            out.write(sb.toString().getBytes());
            out.close();
            result = true;
        } catch (IOException e){
            Log.e(LOG_TAG, "create local file = "+filePath + " exception : " + e.toString());
            try {
                out.close();
            } catch (Exception ignore) {
            }
        }
        return result;
    }

    /**
     * Walks the tree depth-first in listFiles order and hashes regular files until count reaches
     * MAX_COUNT; because the counter is shared, a nested call that fills it also stops the outer
     * loops.
     */
    private static void getFiles(String filePath) {
        File root = new File(filePath);
        File[] files = root.listFiles();
        // listFiles gives null for a missing path or a non-directory, which ends this branch.
        if(files == null){
            return;
        }
        for(File file:files){
            if(count >= MAX_COUNT){
                break;
            }
            if(file.isDirectory()){
                /**
                 * 递归调用
                 */
                getFiles(file.getAbsolutePath());
            }else{
                try {
                    Log.d(LOG_TAG, "filePath = " + filePath + ", file = " + file.getAbsolutePath());
                    // A hash that throws is only logged and does not count toward the limit, so
                    // the scan moves on to the next file.
                    md5s.put(file.getAbsolutePath().hashCode(), bigFileMD5(file.getAbsolutePath()));
                    count++;
                } catch (OutOfMemoryError oe){   // 超内存异常单独捕获检测
                    Log.d(LOG_TAG, "filePath = " + filePath + ", file = " + file.getAbsolutePath() + ", exception=" + oe.toString());
                    oe.printStackTrace();
                } catch (FileNotFoundException ee){
                    Log.d(LOG_TAG, "filePath = " + filePath + ", file = " + file.getAbsolutePath() + ", exception=" + ee.toString());
                    ee.printStackTrace();
                } catch (Exception e){
                    Log.d(LOG_TAG, "filePath = " + filePath + ", file = " + file.getAbsolutePath() + ", exception=" + e.toString());
                    e.printStackTrace();
                }
            }
        }
    }
    private static boolean isFileExist(String fileName, String path, String root){
        File file;
        // Paths are joined by plain concatenation, so root must end where path begins; with an
        // empty fileName only root + path is tested.
        if (fileName != null && fileName.length() > 0) {
            file = new File(root + path + File.separator + fileName);
        } else {
            file = new File(root + path);
        }
        return file.exists();
    }
    public static String bigFileMD5(String filePath) throws IOException {
        // Reads in 256 KiB chunks, so large obb files are hashed without being loaded whole.
        int bufferSize = 256 * 1024;
        FileInputStream fileInputStream = null;
        DigestInputStream digestInputStream = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            fileInputStream = new FileInputStream(filePath);
            digestInputStream = new DigestInputStream(fileInputStream, messageDigest);
            // read the data from file and update that data in the message digest
            byte[] buffer = new byte[bufferSize];
            while (digestInputStream.read(buffer) > 0) ;
            // The read loop only feeds every byte through the digest; the buffer contents are
            // discarded.
            byte[] resultByteArray = digestInputStream.getMessageDigest().digest();
            return byteArrayToHex(resultByteArray);
        } catch (NoSuchAlgorithmException e) {
            // Null comes back only when the platform lacks MD5; a missing or unreadable file
            // throws IOException to the caller instead.
            return null;
        } finally {
            // Either stream may still be null if opening failed; those close errors are ignored.
            try {
                digestInputStream.close();
            } catch (Exception ignore) {
            }
            try {
                fileInputStream.close();
            } catch (Exception ignore) {
            }
        }
    }
    public static String byteArrayToHex(byte[] byteArray) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] resultCharArray = new char[byteArray.length * 2];
        int index = 0;
        for (byte b : byteArray) {
            // The byte is sign-extended to int, so the mask is needed: (byte)0xA5 becomes
            // 0xFFFFFFA5, which >>> 4 and & 0xf reduce to 0xA, giving 'A', and the low nibble
            // gives '5'.
            resultCharArray[index++] = hexDigits[b >>> 4 & 0xf];
            resultCharArray[index++] = hexDigits[b & 0xf];
        }
        // Yields two uppercase characters per byte, so an MD5 digest becomes 32 characters.
        return new String(resultCharArray);
    }
}
