/*
 * Static helpers for device identity, file copying, moving and deleting, and hex text conversion.
 * The unique id is the Android ID followed by the build serial, with a serial of UNKNOWN turned
 * into an empty string so only the Android ID remains. CopyFile calls DelFile on the target before
 * writing it, and the hex helpers use uppercase digits over the platform default charset.
 */
package com.welvovio.SystemSetCloud.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class Utility 
{
	private static final String TAG = "[Utility]";
	
	//----------------------------------------------------
	//获取设备序列号,UNKNOWN的返回空
	public static String getDeviceSerial(Context context)
	{
		String serial = null;
		//Build.SERIAL 需要API 9及以上
		if (android.os.Build.VERSION.SDK_INT >= 9)
		{
			serial = android.os.Build.SERIAL;	
		}
		else
		{
			serial = null;
		}
		Log.v(TAG, "getDeviceSerial() serial:"+serial);
		//针对出现UNKNOWN的serial，返回空串		
		if (serial.equals("UNKNOWN"))
		{
			serial = "";
		}

		return serial;
	}
	

	//----------------------------------------------------
	//获取设备唯一ID
	public static String getDeviceUniqueID(Context context)
	{
		String uniqueid = null;
		String id = getAndroidID(context);
		// The two parts are joined without a separator, so Android ID abc and serial XYZ give
		// abcXYZ.
		uniqueid = id + getDeviceSerial(context);
		Log.v(TAG, "getDeviceUniqueID() uniqueid:"+uniqueid);
		return uniqueid;
	}

	//----------------------------------------------------
	//返回固定的lilinhome标识
	public static String getDeviceUniqueID_lilinhome()
	{
		return "lilinhome";
	}
	
	//----------------------------------------------------
	//获取Androidid
	public static String getAndroidID(Context context)
	{
		String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
		Log.v(TAG, "getAndroidID() androidId:"+androidId);
	    return androidId;
	}
	
	//----------------------------------------------
	//复制A文件到B文件，A和B文件路径都是带文件名的全路径
	public static void CopyFile(String AFile,String BFile)
	{
		try 
		{
			File bSrcFile = new File(AFile);
			if (bSrcFile.exists())
			{
				// The target is cleared only when the source exists, so a missing source leaves
				// any old B file in place.
				DelFile(BFile);
			}
					
			if (bSrcFile.exists()) 
			{
				int bytesum = 0;
				int byteread = 0;				
				// Errors are printed and swallowed; a failed copy leaves no B file, which is how
				// callers tell it from a successful one.
				InputStream inStream = null;
				FileOutputStream fs = null;
				try
				{
					inStream = new FileInputStream(AFile);
					fs = new FileOutputStream(BFile);
					// Copies in 1444-byte chunks, writing each read's count rather than the buffer
					// length, so the last partial chunk is not padded.
					byte[] buffer = new byte[1444];
					while ( (byteread = inStream.read(buffer)) != -1) 
					{
						bytesum += byteread; //字节数 文件大小
						System.out.println(bytesum);
						fs.write(buffer, 0, byteread);
					}
				}
				finally
				{
					// The nested finally makes the output stream close even if closing the input
					// throws.
					try
					{
						if (inStream != null) inStream.close();
					}
					finally
					{
						if (fs != null) fs.close();
					}
				}
			}
		} 
		catch (Exception e) 
		{
			System.out.println("copy error  ");
			e.printStackTrace();
			new File(BFile).delete();

		}
	}


	//----------------------------------------------
	//移动m文件到n目录，提供n目录路径就好了
	public static boolean MoveFile(String m,String n)
	{
		File fileMsrc = new File(m);
		File fileDest = new File(n);
		// File (or directory) to be moved
		if (!fileMsrc.exists()) 
		{
			System.out.println("MoveFile srcFile not exists.");
			return false;
		}
		// n must be a directory, and the file keeps its name inside it. renameTo returns false
		// rather than throwing when the move cannot be done.
		return fileMsrc.renameTo(new File(fileDest, fileMsrc.getName()));
	}
	
	//----------------------------------------------
	//删除m文件
	public static boolean DelFile(String m)
	{
		File fileMsrc = new File(m);
		System.out.println("Delete srcFile "+m);
		if (!fileMsrc.exists()) 
		{
			System.out.println("Delete File not exists.");
			return false;
		}
		//删除成功返回true，失败返回false
		if (fileMsrc.delete())
		{
			System.out.println("Delete Succes!!");
			return true;
		}
		else
		{
			System.out.println("Delete Fail!!");
			return false;	
		}
	}

    /**
     * 字符转换为16进制
     */
    public static String str2Hex(String arg)
    {
        char[] chars = "0123456789ABCDEF".toCharArray();StringBuffer sb = new StringBuffer("");
        byte[] bs = arg.getBytes();
        int bit;
        for (int i = 0; i < bs.length; i++) {
            // Each byte yields two uppercase digits, high nibble first, and masking avoids sign
            // extension, so byte 0x4A ('J') gives "4A".
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(chars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(chars[bit]);
        }return sb.toString();
    }
    
    /**
     * 16进制转换为为字符串
     */
    public static String hexToStr(String arg)
    {
        char[] chars = arg.toCharArray();
        byte[] _chars = new byte[arg.length() / 2];
        for (int i = 0; i < _chars.length; i++) 
        {
            // Each pair of digits is read back as high*16+low, so "4A" gives 4*16+10=74. Lowercase
            // or other characters make indexOf return -1, and an odd trailing digit is dropped by
            // the length/2 array size.
            _chars[i] = (byte) (("0123456789ABCDEF".indexOf(chars[2 * i]) * 16) + ("0123456789ABCDEF".indexOf(chars[2 * i + 1])) & 0xff);
        }
        return new String(_chars);
    }
    

}
