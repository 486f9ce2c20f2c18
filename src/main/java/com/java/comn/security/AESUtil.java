package com.java.comn.security;

import com.java.comn.util.BASE64Util;
import com.java.comn.util.ByteConverter;
import com.java.comn.util.CharsetUtil;
import com.java.comn.util.SmallTool;
import com.java.comn.util.ThreadUtil;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES util
 *
 */
public final class AESUtil {
	
	/** vector 向量（固定16字节） */
	private static final String VIPARA = "aes$!qz1988$%>>.";
	
	
	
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
	 * @return
	 */
	public static boolean initialize () {
		try {
			encode ("a", "a".getBytes ());
			return true;
		} catch (Exception e) {
		}
		
		return false;
	}
	

	/**
	 * 加密
	 * 
	 * @param secretKey     加密密钥 推荐 base64 安全编码
	 * @param value   原始数据 推荐 utf-8 编码
	 * @return 返回 base64 安全编码字符串
	 */
	public static String encode(String secretKey, String value) {
		try {
			if(SmallTool.isEmpty (secretKey)){
				return null;
			}
			
			if (value == null) {
				return null;
			}
			
			byte[] outData = encode (secretKey, VIPARA, value.getBytes ("UTF-8"));
			return BASE64Util.encodeUrlSafe (outData);
		} catch (Exception e) {
		}
		
		return null;
	}
	
	/**
	 * 加密
	 * 
	 * @param secretKey     加密密钥 推荐 base64 安全编码
	 * @param value   原始数据
	 * @return
	 */
	public static byte[] encode(String secretKey, byte[] value) {
		return encode (secretKey, VIPARA, value);
	}
	
	/**
	 * 加密
	 * 
	 * @param secretKey     加密密钥 推荐 base64 安全编码
	 * @param publicKey     向量 硬加密
	 * @param value   原始数据 推荐 utf-8 编码
	 * @return 返回 base64 安全编码字符串
	 */
	public static String encode(String secretKey, String publicKey, String value) {
		try {
			if(SmallTool.isEmpty (secretKey)){
				return null;
			}
			
			if (value == null) {
				return null;
			}
			
			byte[] valueArr = encode (secretKey, publicKey, value.getBytes ("UTF-8"));
			if (valueArr == null) {
				return null;
			}
			
			return BASE64Util.encodeUrlSafe (valueArr);
		} catch (Exception e) {
		}
		
		return null;
	}
	
	
	/**
	 * 加密
	 * 
	 * @param secretKey     加密密钥 推荐 base64 安全编码
	 * @param value   原始数据
	 * @return
	 */
	public static byte[] encode(String secretKey, String publicKey, byte[] value) {
		try {
			if(SmallTool.isEmpty (secretKey)){
				return null;
			}
			
			if (value == null) {
				return null;
			}
			
			byte[] keyBytes = ByteConverter.toRuleLength (secretKey.getBytes(CharsetUtil.UTF_8), 16);
			byte[] vipara = ByteConverter.toRuleLength (publicKey.getBytes(CharsetUtil.UTF_8), 16);

			IvParameterSpec ivParameterSpec = new IvParameterSpec (vipara);
			
			SecretKey key = new SecretKeySpec(keyBytes, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);

			byte[] outData = cipher.doFinal (value);
			
			return outData;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	

	/**
	 * 解密
	 * 
	 * @param secretKey     加密密钥 推荐 base64 安全编码
	 * @param value   密文字符串 base64 安全编码
	 * @return  返回 原始字符串 ,是以上方法的 utf-8 编码 
	 */
	public static String decode(String secretKey, String value) {
		return decode (secretKey, VIPARA, value);
	}
	
	/**
	 * 解密
	 * 
	 * @param secretKey     加密密钥 推荐 base64 安全编码
	 * @param publicKey     向量 硬加密
	 * @param value   密文字符串 base64 安全编码
	 * @return  返回 原始字符串 ,是以上方法的 utf-8 编码 
	 */
	public static String decode(String secretKey, String publicKey, String value) {
		try {
			if(SmallTool.isEmpty (secretKey)){
				return null;
			}
			
			if(value == null) {
				return null;
			}
			
			byte[] valueArr = decode (secretKey, publicKey, BASE64Util.decode(value));
			if (valueArr == null) {
				return null;
			}
			
			return new String(valueArr,"UTF-8");
		} catch (Exception e) {
		}
		
		return null;
	}
	
	
	/**
	 * 解密
	 * 
	 * @param secretKey     加密密钥 推荐 base64 安全编码
	 * @param value   密文数据
	 * @return
	 */
	public static byte[] decode(String secretKey, byte[] value) {
		return decode (secretKey, VIPARA, value);
	}
	
	/**
	 * 解密
	 * 
	 * @param secretKey     加密密钥 推荐 base64 安全编码
	 * @param publicKey     向量 硬加密
	 * @param value   密文数据
	 * @return
	 */
	public static byte[] decode(String secretKey, String publicKey, byte[] value) {

		try {
			
			if(SmallTool.isEmpty (secretKey)){
				return null;
			}
			
			if(value == null) {
				return null;
			}
			
			byte[] keyBytes = ByteConverter.toRuleLength (secretKey.getBytes(CharsetUtil.UTF_8), 16);
			byte[] vipara = ByteConverter.toRuleLength (publicKey.getBytes(CharsetUtil.UTF_8), 16);
			
			IvParameterSpec ivParameterSpec = new IvParameterSpec (vipara);
			
			SecretKey key = new SecretKeySpec(keyBytes, "AES");
			
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);

			return cipher.doFinal(value);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	

	/**
	 * 测试入口;
	 */
	public static void main(String[] args) {
		
		initialize ();
		
		long st = System.currentTimeMillis();
		String aa = AESUtil.encode ("1234567890123456789012345678901", "asdasd", "aaaaaaa123123123");
		System.out.println("加密耗时："+(System.currentTimeMillis()-st));
		st = System.currentTimeMillis();
		String bb = AESUtil.decode ("1234567890123456789012345678901", "asdasd", aa);
		System.out.println("解密耗时："+(System.currentTimeMillis()-st));
		System.out.println("加密:"+aa);
		System.out.println("解密:"+bb);
		
		
		 
	}

}
