/*
 * Computes MD5 digests as lowercase hex strings, either from a file read in 2048-byte chunks or
 * from a string's UTF-8 bytes. Both paths pass the digest through byteToHexStringSingle and return
 * null when hashing fails.
 */
package cn.dorlatec.app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Encode {
	static final String TAG = "Md5Encode";

	/**
	 * Any exception, such as a missing or unreadable file, yields null. The finally block closes
	 * the stream on both success and failure.
	 */
	public static String getMD5(File file) {
		FileInputStream fis = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			fis = new FileInputStream(file);
			byte[] buffer = new byte[2048];
			int length = -1;
			while ((length = fis.read(buffer)) != -1) {
				// Only the bytes actually read are hashed, so a short final chunk adds no stale
				// buffer data.
				md.update(buffer, 0, length);
			}
			byte[] b = md.digest();
			return byteToHexStringSingle(b);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

	}


	/**
	 * Checked exceptions lead to null, but a null pwd throws an uncaught NullPointerException.
	 */
	public static String getMD5(String pwd) {

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] b = md.digest(pwd.getBytes("utf-8"));
			return byteToHexStringSingle(b);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}


	public static String byteToHexStringSingle(byte[] byteArray) {
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			// Masking with 0xFF treats each byte as 0–255. Values below 16 give one digit, so a
			// "0" is added in front (0x0A becomes "0a"), giving 32 characters for MD5's 16 bytes.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}
		return md5StrBuff.toString();
	}

	static char[] hexDigits = {  
    	'0', '1', '2', '3', '4', '5',  
    	'6', '7', '8', '9', 'a', 'b',  
    	'c', 'd', 'e', 'f'  
    };

}
