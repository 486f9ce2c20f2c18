package com.java.comn.security;

import com.java.comn.util.ByteConverter;
import com.java.comn.util.CharsetUtil;
import com.java.comn.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

/**
 * md5 / sha 摘要工具
 *
 */
public final class MD5Util {

	/**
	 * md5 加密
	 * 
	 * @param value
	 * @return
	 */
	public static String md5(String value) {

		if (value == null) {
			return null;
		}

		return ByteConverter.byteToHexString(md5Byte(value.getBytes (CharsetUtil.UTF_8)));
	}

	/**
	 * md5 加密
	 * 
	 * @param file
	 * @return
	 */
	public static String md5(File file) {
		
		if (file == null || !file.isFile () || file.length () >= Integer.MAX_VALUE) {
			return null;
		}
		
		FileInputStream in = null;

		try {

			in = new FileInputStream (file);

			MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());

			byte[] byteArr = md5Byte(byteBuffer);

			FileUtil.release (byteBuffer);

			return ByteConverter.byteToHexString(byteArr);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			FileUtil.closeStream (in);			
		}
		
		return null;
	}

	
	/**
	 * @param value
	 * @return
	 */
	public static byte[] md5Byte(String value) {
		if (value == null) {
			return null;
		}
		
		return md5Byte (value.getBytes (CharsetUtil.UTF_8));
	}
	
	
	/**
	 * md5 加密
	 * @param value
	 * @return
	 */
	public static byte[] md5Byte(byte[] value) {

		try {

			if (value == null) {
				return null;
			}
			
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update (value);

			return md5.digest();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * md5 加密
	 * @param buf
	 * @return
	 */
	public static byte[] md5Byte(ByteBuffer buf) {
		
		if (buf == null) {
			return null;
		}

		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");

			md5.update(buf);

			return md5.digest();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * sha1 加密
	 * 
	 * @param value
	 * @return
	 */
	public static String sha1(String value) {

		if (value == null) {
			return null;
		}

		return ByteConverter.byteToHexString(sha1Byte(value.getBytes (CharsetUtil.UTF_8)));
	}

	
	/**
	 * sha1 加密
	 * 
	 * @param file
	 * @return
	 */
	public static String sha1(File file) {
		
		if (file == null || !file.isFile () || file.length () >= Integer.MAX_VALUE) {
			return null;
		}
		
		FileInputStream in = null;

		try {

			in = new FileInputStream (file);

			MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());

			byte[] byteArr = sha1Byte(ByteConverter.bufferToByteArr (byteBuffer));

			FileUtil.release (byteBuffer);

			return ByteConverter.byteToHexString(byteArr);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			FileUtil.closeStream (in);			
		}
		
		return null;
	}

	
	/**
	 * @param value
	 * @return
	 */
	public static byte[] sha1Byte(String value) {
		if (value == null) {
			return null;
		}
		
		return sha1Byte (value.getBytes (CharsetUtil.UTF_8));
	}
	
	/**
	 * sha1 加密
	 * @param value
	 * @return
	 */
	public static byte[] sha1Byte(byte[] value) {

		try {

			if (value == null) {
				return null;
			}

			MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");

			messageDigest.update(value);

			return messageDigest.digest();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * sha256 加密
	 * 
	 * @param value
	 * @return
	 */
	public static String sha256(String value) {

		if (value == null) {
			return null;
		}

		return ByteConverter.byteToHexString(sha256Byte(value.getBytes (CharsetUtil.UTF_8)));
	}


	/**
	 * sha256 加密
	 * 
	 * @param file
	 * @return
	 */
	public static String sha256(File file) {
		
		if (file == null || !file.isFile () || file.length () >= Integer.MAX_VALUE) {
			return null;
		}
		
		FileInputStream in = null;

		try {

			in = new FileInputStream (file);

			MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());

			byte[] byteArr = sha256Byte(ByteConverter.bufferToByteArr (byteBuffer));

			FileUtil.release (byteBuffer);

			return ByteConverter.byteToHexString(byteArr);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			FileUtil.closeStream (in);			
		}
		
		return null;
	}

	
	/**
	 * @param value
	 * @return
	 */
	public static byte[] sha256Byte(String value) {
		if (value == null) {
			return null;
		}
		
		return sha256Byte (value.getBytes (CharsetUtil.UTF_8));
	}


	/**
	 * sha256 加密
	 * 
	 * @param value
	 * @return
	 */
	public static byte[] sha256Byte(byte[] value) {

		try {

			if (value == null) {
				return null;
			}

			MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");

			messageDigest.update(value);

			return messageDigest.digest();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * sha384 加密
	 * 
	 * @param value
	 * @return
	 */
	public static String sha384(String value) {

		if (value == null) {
			return null;
		}

		return ByteConverter.byteToHexString(sha384Byte(value.getBytes (CharsetUtil.UTF_8)));
	}


	/**
	 * sha384 加密
	 * 
	 * @param file
	 * @return
	 */
	public static String sha384(File file) {
		
		if (file == null || !file.isFile () || file.length () >= Integer.MAX_VALUE) {
			return null;
		}
		
		FileInputStream in = null;

		try {

			in = new FileInputStream (file);

			MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());

			byte[] byteArr = sha384Byte(ByteConverter.bufferToByteArr (byteBuffer));

			FileUtil.release (byteBuffer);

			return ByteConverter.byteToHexString(byteArr);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			FileUtil.closeStream (in);			
		}
		
		return null;
	}

	
	/**
	 * @param value
	 * @return
	 */
	public static byte[] sha384Byte(String value) {
		if (value == null) {
			return null;
		}
		
		return sha384Byte (value.getBytes (CharsetUtil.UTF_8));
	}


	/**
	 * sha384 加密
	 * 
	 * @param value
	 * @return
	 */
	public static byte[] sha384Byte(byte[] value) {

		try {

			if (value == null) {
				return null;
			}

			MessageDigest messageDigest = MessageDigest.getInstance("SHA-384");

			messageDigest.update(value);

			return messageDigest.digest();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * sha512 加密
	 * 
	 * @param value
	 * @return
	 */
	public static String sha512(String value) {

		if (value == null) {
			return null;
		}

		return ByteConverter.byteToHexString(sha512Byte(value.getBytes (CharsetUtil.UTF_8)));
	}


	/**
	 * sha512 加密
	 * 
	 * @param file
	 * @return
	 */
	public static String sha512(File file) {
		
		if (file == null || !file.isFile () || file.length () >= Integer.MAX_VALUE) {
			return null;
		}
		
		FileInputStream in = null;

		try {

			in = new FileInputStream (file);

			MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());

			byte[] byteArr = sha512Byte(ByteConverter.bufferToByteArr (byteBuffer));

			FileUtil.release (byteBuffer);

			return ByteConverter.byteToHexString(byteArr);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			FileUtil.closeStream (in);			
		}
		
		return null;
	}

	
	/**
	 * @param value
	 * @return
	 */
	public static byte[] sha512Byte(String value) {
		if (value == null) {
			return null;
		}
		
		return sha512Byte (value.getBytes (CharsetUtil.UTF_8));
	}


	/**
	 * sha512 加密
	 * 
	 * @param value
	 * @return
	 */
	public static byte[] sha512Byte(byte[] value) {

		try {

			if (value == null) {
				return null;
			}

			MessageDigest messageDigest = MessageDigest.getInstance("SHA-512");

			messageDigest.update(value);

			return messageDigest.digest();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	
	public static void main(String[] args) throws Exception {
		String sha1 = MD5Util.sha1 (FileUtil.getFile ("D:/aa/logs/error.log"));
		System.out.println(sha1.length ()+" "+sha1);
		String sha256 = MD5Util.sha256 (FileUtil.getFile ("D:/aa/logs/error.log"));
		System.out.println(sha256.length ()+" "+sha256);
		String sha384 = MD5Util.sha384 (FileUtil.getFile ("D:/aa/logs/error.log"));
		System.out.println(sha384.length ()+" "+sha384);
		String sha512 = MD5Util.sha512 (FileUtil.getFile ("D:/aa/logs/error.log"));
		System.out.println(sha512.length ()+" "+sha512);
	}
}
