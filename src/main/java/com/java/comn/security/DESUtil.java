package com.java.comn.security;

import com.java.comn.util.BASE64Util;
import com.java.comn.util.ByteConverter;
import com.java.comn.util.ThreadUtil;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES util
 *
 */
public final class DESUtil {

	public static final String ALGORITHM_DES = "DES/CBC/PKCS5Padding";
	
	/**
	 * 异步初始化，避免第一次操作进行初始化时，消耗过多时间
	 */
	public static void asynInitialize () {
		ThreadUtil.doThread (new Runnable() {
			@Override
			public void run() {
				initialize ();
			}
		});
	}
	
	/**
	 * 初始化
	 */
	public static boolean initialize () {

		try {
			encode ("a", "a");
			return true;
		} catch (Exception e) {
		}
		
		return false;
	}

	/**
	 * 加密   DES加密默认使用CBC模式,padding 默认 PKCS5
	 * @param secretKey 密钥
	 * @param value 待加密数据
	 * @return
	 */
	public static String encode(String secretKey, String value) {

		if (null == secretKey || value == null) {
			return null;
		}

		try {

			return BASE64Util.encodeUrlSafe (encode(secretKey, "12345678", value.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 加密 DES加密默认使用CBC模式,padding 默认 PKCS5
	 * @param secretKey 加密密钥
	 * @param publicKey 向量
	 * @param value 待加密数据
	 * @return
	 */
	public static String encode(String secretKey, String publicKey, String value) {

		if (null == secretKey || value == null) {
			return null;
		}

		try {

			return BASE64Util.encodeUrlSafe (encode(secretKey, publicKey, value.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	public static byte[] encode(String secretKey, String publicKey, byte[] value) {

		if (null == secretKey || value == null) {
			return null;
		}

		try {
			
			secretKey = String.format ("%8s", secretKey);

			DESKeySpec dks = new DESKeySpec(secretKey.getBytes ("UTF-8"));
			IvParameterSpec ivParameterSpec = new IvParameterSpec (ByteConverter.toRuleLength (publicKey.getBytes ("UTF-8"), 8));

			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

			Key secretKeyObj = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
			cipher.init(Cipher.ENCRYPT_MODE, secretKeyObj, ivParameterSpec);

			return cipher.doFinal(value);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 解密 DES解密默认使用CBC模式,padding 默认 PKCS5
	 * @param secretKey 密钥
	 * @param value	待解密数据
	 * @return  返回 原始字符串 ,是以上方法的 utf-8 编码 
	 */
	public static String decode(String secretKey, String value) {

		try {

			if (null == secretKey || value == null) {
				return null;
			}
			
			byte[] valueArr = decode(secretKey, "12345678", BASE64Util.decode(value));
			if (valueArr == null) {
				return null;
			}
			
			return new String(valueArr,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * 解密 DES解密默认使用CBC模式,padding 默认 PKCS5
	 * @param secretKey 密钥
	 * @param publicKey 向量
	 * @param value	待解密数据
	 * @return  返回 原始字符串 ,是以上方法的 utf-8 编码 
	 */
	public static String decode(String secretKey, String publicKey, String value) {

		try {

			if (null == secretKey || value == null) {
				return null;
			}
			
			byte[] valueArr = decode(secretKey, publicKey, BASE64Util.decode(value));
			if (valueArr == null) {
				return null;
			}
			
			return new String(valueArr,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * 解密 DES解密默认使用CBC模式,padding 默认 PKCS5
	 * @param secretKey 解密密钥
	 * @param publicKey 向量
	 * @param value 待解密数据
	 * @return
	 */
	public static byte[] decode (String secretKey, String publicKey, byte[] value) {

		try {

			if (null == secretKey || publicKey == null || value == null) {
				return null;
			}
			
			
			secretKey = String.format ("%8s", secretKey);
			

			DESKeySpec dks = new DESKeySpec(secretKey.getBytes ("UTF-8"));
			IvParameterSpec ivParameterSpec = new IvParameterSpec (ByteConverter.toRuleLength (publicKey.getBytes ("UTF-8"), 8));

			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

			Key secretKeyObj = keyFactory.generateSecret(dks);

			Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
			cipher.init(Cipher.DECRYPT_MODE, secretKeyObj, ivParameterSpec);

			return cipher.doFinal(value);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
