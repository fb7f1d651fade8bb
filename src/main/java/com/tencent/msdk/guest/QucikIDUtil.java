/*
 * Keeps guest identity in small text files under the external storage "Game" folder, in a
 * subfolder named after the app package: quuid1 the ID, quuid2 the guest id, quuid3 the token,
 * quuid4 a random seed, quuid5 the uin, plus a marker file. Writes go through saveFileToName,
 * which creates folders and puts a newline before the value; reads go through readTxtFile, which
 * joins lines so that newline disappears. Each getter returns "" when its file is absent, and
 * callers treat "" as no value. The device-based ID combines Android ID, device ID, SIM serial and
 * the persisted seed into a UUID shown as "G_" plus hex.
 */
package com.tencent.msdk.guest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.msdk.WeGame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.UUID;

public class QucikIDUtil
{
	public static final String TAG = "QucikIDUtil";
	
	// 将文件保存在"/Game"文件夹下
	public static final String SD_FOLD_PATH = Environment
	        .getExternalStorageDirectory().getAbsolutePath() + "/Game";
	public static final String FILE_NAME1 = "quuid1";
	public static final String FILE_NAME2 = "quuid2";
	public static final String FILE_NAME3 = "quuid3";
	public static final String FILE_NAME4 = "quuid4";
	public static final String FILE_NAME_UIN = "quuid5";
	/**
	 * Used as both the name and the content of the marker file.
	 */
	public static final String FILE_NAME5 = "DO NOT DELETE OR YOU WILL LOSE THE ACCOUNT!";
	
	/**
	 * Returns the activity's package name, or "" if the lookup fails.
	 */
	public static String getPackagerName(){
		Context context = WeGame.getInstance().getActivity();
		String temp = "";
		try
		{
			PackageInfo       pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
					0);
			temp = pkgInfo.applicationInfo.packageName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return temp;
	}
	
	/**
	 * Falls back to the folder name "temp" when no package name is found.
	 */
	private static String getFoldName(){
		String temp = getPackagerName();
		if(temp.equals("")){
			temp = "temp";
		}
		return temp;
	}
	
	//字符串转long类型hash数字
	public static long StringLongHashCode(String string) {   
		    // Multiplies by 63 over the default-charset bytes, wrapping on overflow; "AB" gives
		    // 4161 and an empty string gives 0.
		    long h = 0;
		    if (h == 0) 
		    {
		        if(string.length() == 0)
		        {
		        	return h;
		        }
		        byte[] val = string.getBytes();
		        for (int i = 0; i < val.length; i++) 
		        {
		            h = 63 * h + val[i];
		        }
		     }
		     
		     return h;
		}
	
	@SuppressLint("DefaultLocale")
	public static String CreateQuickUserIDByDeviceInfo()
	{
		Context context = WeGame.getInstance().getActivity();
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		// The "" + prefix turns a null result into the text "null" instead of failing.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(context.getContentResolver(), 
		Settings.Secure.ANDROID_ID);

		Random r = new Random();  
        long randomid = r.nextLong(); 
        
        // Uses the seed stored in quuid4 if present, else a fresh random long, and writes it back
        // so later calls reuse it.
        String val4 = getQuickUserId4();
        if (!TextUtils.isEmpty(val4)) {
        	randomid = Long.parseLong(val4);
        }
        
        SaveQucikUserFile4(Long.toString(randomid));
        
	    // High 64 bits: Android ID hash plus seed; low 64 bits: device ID hash shifted into the
	    // top half, OR'd with the SIM serial hash.
	    UUID deviceUuid = new UUID(StringLongHashCode(androidId) + randomid, ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	    String uuidString = deviceUuid.toString();
	    // Keeps characters 0-8, 9-13, 16-18, 19-23 and 24 onward of the UUID text, dropping the
	    // dashes and characters 14-15: 30 hex digits after "G_", then uppercased.
	    String guestId = "G_"+uuidString.substring(0, 8) + uuidString.substring(9,13) + uuidString.substring(16,18) + uuidString.substring(19,23) + uuidString.substring(24);
	    guestId = guestId.toUpperCase();
		return guestId;
	}
	
	//使用java UUID生成字符串
	@SuppressLint("DefaultLocale")
	public static String CreateQucikUserID()
	{
		// Same formatting as the device-based ID, but from a random UUID, so the result is not
		// tied to the device.
		Log.d(TAG, "CreateQucikUserID");
	    UUID uuid = UUID.randomUUID();

	    String uuidID  = uuid.toString(); 
	    uuidID = "G_"+uuidID.substring(0,8) + uuidID.substring(9,13) + uuidID.substring(16,18) + uuidID.substring(19,23) + uuidID.substring(24);
	    uuidID = uuidID.toUpperCase();
		return uuidID;
	}

	
	
	/**
	 * Unlike saveFileToName, writes no leading newline.
	 */
	public static void SaveQucikUserFile5()
	{
		
		File fold = new File(SD_FOLD_PATH);
		if (!fold.exists()) {
			fold.mkdirs();
		}
		
		String dirPath = SD_FOLD_PATH + "/" + getFoldName();
		File dirFold = new File(dirPath);
		if (!dirFold.exists()) {
			dirFold.mkdir();
		}
		
		
		String fullName = dirPath +"/"+FILE_NAME5;
		File dirFile = new File(fullName);

		FileOutputStream outStream;
		try {
			outStream = new FileOutputStream(dirFile);
			try {
				outStream.write(FILE_NAME5.getBytes());
			} finally {
				outStream.close();
			}
		} catch (IOException e){
			e.printStackTrace();
		}
	}
	
	public static void SaveQucikUserFile1(String szVal)
	{
		saveFileToName(FILE_NAME1, szVal);
	}
	
	public static void SaveQucikUserFile2(String szVal)
	{
		saveFileToName(FILE_NAME2, szVal);
	}
	
	public static void SaveQucikUserFile3(String szVal)
	{
		saveFileToName(FILE_NAME3, szVal);
	}
	
	public static void SaveQucikUserFile4(String szVal)
	{
		saveFileToName(FILE_NAME4, szVal);
	}
	
	public static void SaveQuickUserUin(String val) {
		saveFileToName(FILE_NAME_UIN, val);
	}
	
	public static String getQuickUserId()
	{
		// Every getter builds the same path saveFileToName writes to.
		String fullName  = SD_FOLD_PATH +"/"+getFoldName()+"/"+FILE_NAME1;
		return readTxtFile(fullName);
	}
	
	public static String getQuickUserId2()
	{
		String fullName  = SD_FOLD_PATH +"/"+getFoldName()+"/"+FILE_NAME2;
		return readTxtFile(fullName);
	}
	
	public static String getQuickUserId3()
	{
		String fullName  = SD_FOLD_PATH +"/"+getFoldName()+"/"+FILE_NAME3;
		return readTxtFile(fullName);
	}
	
	public static String getQuickUserId4()
	{
		String fullName  = SD_FOLD_PATH +"/"+getFoldName()+"/"+FILE_NAME4;
		return readTxtFile(fullName);
	}
	
	public static String getQuickUserUin()
	{
		String fullName  = SD_FOLD_PATH +"/"+getFoldName()+"/"+FILE_NAME_UIN;
		return readTxtFile(fullName);
	}
	
	/**
	 * Removes only the ID, guest id and token files, keeping the seed and uin; deleteAllUserFiles
	 * below also removes quuid4 and quuid5, but not the marker.
	 */
	public static void deleteQucikUserFile()
	{
		String fullName = SD_FOLD_PATH +"/"+getFoldName()+"/"+FILE_NAME1;
		File dirFile = new File(fullName);
		deleteFile(dirFile);
		
		fullName = SD_FOLD_PATH +"/"+getFoldName()+"/"+FILE_NAME2;
		dirFile = new File(fullName);
		deleteFile(dirFile);
		
		fullName = SD_FOLD_PATH +"/"+getFoldName()+"/"+FILE_NAME3;
		dirFile = new File(fullName);
		deleteFile(dirFile);
	}
	
	public static void deleteAllUserFiles()
	{
		String fullName = SD_FOLD_PATH +"/"+getFoldName()+"/"+FILE_NAME1;
		File dirFile = new File(fullName);
		deleteFile(dirFile);
		
		fullName = SD_FOLD_PATH +"/"+getFoldName()+"/"+FILE_NAME2;
		dirFile = new File(fullName);
		deleteFile(dirFile);
		
		fullName = SD_FOLD_PATH +"/"+getFoldName()+"/"+FILE_NAME3;
		dirFile = new File(fullName);
		deleteFile(dirFile);
		
		fullName = SD_FOLD_PATH +"/"+getFoldName()+"/"+FILE_NAME4;
		dirFile = new File(fullName);
		deleteFile(dirFile);
		
		fullName = SD_FOLD_PATH +"/"+getFoldName()+"/"+FILE_NAME_UIN;
		dirFile = new File(fullName);
		deleteFile(dirFile);
	}
	
	/**
	 * True only when the package folder exists and quuid1 has non-empty content.
	 */
	public static boolean isFileIsExists()
	{
		boolean bRet = false;
		String fullName = SD_FOLD_PATH +"/"+getFoldName();
		try {
			File dirFold = new File(fullName);
			if (!dirFold.exists()) {
				Log.d(TAG,"isFileIsExists !dirFold.exists() ");
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		
		fullName = SD_FOLD_PATH +"/"+getFoldName()+"/"+FILE_NAME1;
		if(readTxtFile(fullName).equals("")){
			bRet = false;
		}else{
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * Only plain files are deleted; directories and missing paths are left alone, and the delete
	 * result is ignored.
	 */
	public static void deleteFile(File f) {
		if (f.exists() && f.isFile()) {
			f.delete();
		}
	}
	
	/**
	 * Joins lines without separators, so "\nG_AB" on disk reads back as "G_AB"; a directory path
	 * or a missing file gives "", and a read error returns what was read so far.
	 */
	public static String readTxtFile(String strFilePath)
	{
		String content = ""; // 文件内容字符串
		// 打开文件
		File file = new File(strFilePath);
		if (file.isDirectory())
		{
			Log.d(TAG, "The File doesn't not exist.");
		} 
		else
		{
			try
			{
				InputStream instream = new FileInputStream(file);
				if (instream != null)
				{
					InputStreamReader inputreader = new InputStreamReader(instream);
					BufferedReader buffreader = new BufferedReader(inputreader);
					String line;
					try
					{
						// 分行读取
						while ((line = buffreader.readLine()) != null)
						{
							content += line;
						}
					}
					finally
					{
						instream.close();
					}
				}
			}
			catch (FileNotFoundException e)
			{
				Log.d(TAG, "The File doesn't not exist.");
			} 
			catch (IOException e)
			{
				Log.d(TAG, e.getMessage());
			}
		}
		return content;
	}
	
	/**
	 * Creates the Game folder and the package folder if missing, then overwrites the file with a
	 * newline followed by id; write errors are only printed.
	 */
	private static void saveFileToName(String file_name, String id) {
		File fold = new File(SD_FOLD_PATH);
		if (!fold.exists()) {
			fold.mkdirs();
		}
		
		String dirPath = SD_FOLD_PATH + "/" + getFoldName();
		File dirFold = new File(dirPath);
		if (!dirFold.exists()) {
			dirFold.mkdir();
		}
		
		
		String fullName = dirPath +"/"+file_name;
		File dirFile = new File(fullName);

		FileOutputStream outStream;
		try {
			outStream = new FileOutputStream(dirFile);
			try {
				outStream.write("\n".getBytes());
				outStream.write(id.getBytes());
			} finally {
				outStream.close();
			}
		} catch (IOException e){
			e.printStackTrace();
		}
	}
}
