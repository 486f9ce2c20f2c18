package com.java.comn.security;

import com.java.comn.util.ArrayUtil;
import com.java.comn.util.BASE64Util;
import com.java.comn.util.CharsetUtil;
import com.java.comn.util.SmallTool;
import com.java.comn.util.ThreadUtil;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA密钥工具<br>
 * 1、创建密钥.<br>
 * 2、加密，解密运算<br>
 * 3、加解签
 */
public final class RSAUtil {

	/**
	 * 异步初始化
	 */
	public static void asynInitialize() {
		ThreadUtil.doThread(new Runnable() {
			@Override
			public void run() {
				initialize();
			}
		});
	}

	public static boolean initialize() {
		try {
			KeyPair keyPair = createKeyPair();
			encode(keyPair.getPrivate(), "a".getBytes());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 创建密钥对
	 * 
	 * @return KeyPair
	 */
	public static KeyPair createKeyPair() {
		return createKeyPair(2048);
	}

	/**
	 * 创建密钥对
	 * @param keysize 密钥长度
	 * @return KeyPair
	 */
	public static KeyPair createKeyPair(int keysize) {
		try {
			if (keysize < 512)
				keysize = 512;
			KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");
			keyPairGen.initialize(keysize, new SecureRandom());
			return keyPairGen.generateKeyPair();
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 用私钥对信息生成数字签名
	 * 
	 * @param signContetn 要签名的数据
	 * @param privateKey 私钥
	 * @return data of sign
	 */
	public static byte[] sign(String signContetn, PrivateKey privateKey) {
		try {
			if (signContetn == null)
				return null;
			java.security.Signature signet = java.security.Signature.getInstance("SHA1WithRSA");
			signet.initSign(privateKey);
			signet.update(signContetn.getBytes(CharsetUtil.UTF_8));
			return signet.sign();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 验证数字签名
	 * 
	 * @param signContent 要签名的数据
	 * @param sign 待校验的签名
	 * @param publicKey 公钥
	 * @return 成功为true 失败时false
	 */
	public static boolean signVerify(String signContent, byte[] sign, PublicKey publicKey) {
		if (signContent == null || sign == null || publicKey == null)
			return false;
		try {
			java.security.Signature signetcheck = java.security.Signature.getInstance("SHA1WithRSA");
			signetcheck.initVerify(publicKey);
			signetcheck.update(signContent.getBytes(CharsetUtil.UTF_8));
			return signetcheck.verify(sign);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 获取公钥
	 * @param base64Value 经过BASE64Util.encodeUrlSafe(key.getEncoded())运算后值
	 * @return PublicKey
	 */
	public static PublicKey getPublicKey(String base64Value) {
		if (SmallTool.isEmpty(base64Value))
			return null;
		return getPublicKey(BASE64Util.decode(base64Value));
	}

	/**
	 * 获取公钥
	 * @param value 值
	 * @return PublicKey
	 */
	public static PublicKey getPublicKey(byte[] value) {
		if (value == null)
			return null;
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePublic(new X509EncodedKeySpec(value));
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * 获取公钥
	 * @param keyPair 密钥对
	 * @return 以Base64编码的公钥
	 */
	public static String getStringPublicKey(KeyPair keyPair) {
		return BASE64Util.encodeUrlSafe(getBytePublicKey(keyPair));
	}

	/**
	 * 获取公钥
	 * @param keyPair 密钥对
	 * @return byte[]
	 */
	public static byte[] getBytePublicKey(KeyPair keyPair) {
		if (keyPair == null)
			return null;
		return keyPair.getPublic().getEncoded();
	}

	/**
	 * 获取私钥
	 * @param base64Value 经过BASE64Util.encodeUrlSafe(key.getEncoded())运算后值 的值
	 * @return PrivateKey
	 */
	public static PrivateKey getPrivateKey(String base64Value) {
		if (SmallTool.isEmpty(base64Value))
			return null;
		return getPrivateKey(BASE64Util.decode(base64Value));
	}

	/**
	 * 获取私钥
	 * @param value 私钥值
	 * @return PrivateKey
	 */
	public static PrivateKey getPrivateKey(byte[] value) {
		if (value == null)
			return null;
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(value));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取私钥
	 * @param keyPair 密钥对
	 * @return 以Base64编码的私钥
	 */
	public static String getStringPrivateKey(KeyPair keyPair) {
		return BASE64Util.encodeUrlSafe(getBytePrivateKey(keyPair));
	}

	/**
	 * 获取私钥
	 * @param keyPair 密钥对
	 * @return byte[]
	 */
	public static byte[] getBytePrivateKey(KeyPair keyPair) {
		if (keyPair == null)
			return null;
		return keyPair.getPrivate().getEncoded();
	}

	// 加密

	/**
	 * 使用公钥加密
	 * @param base64PublicKey 经过BASE64Util.encodeUrlSafe(key.getEncoded())运算后值 
	 * @param value 要加密的值
	 * @return 以Base64编码后的字符串
	 */
	public static String encodeByPublicKey(String base64PublicKey, String value) {
		return encodeByPublicKey(BASE64Util.decode(base64PublicKey), value);
	}

	/**
	 * 使用公钥加密
	 * @param publicKey 公钥值
	 * @param value 要加密的值
	 * @return 以Base64编码值
	 */
	public static String encodeByPublicKey(byte[] publicKey, String value) {
		if (publicKey == null || SmallTool.isEmpty(value))
			return null;
		return BASE64Util.encodeUrlSafe(encodeByPublicKey(publicKey, value.getBytes(CharsetUtil.UTF_8)));
	}

	/**
	 * 使用公钥加密
	 * @param publicKey 公钥值
	 * @param value 要加密的值
	 * @return 加密值
	 */
	public static byte[] encodeByPublicKey(byte[] publicKey, byte[] value) {
		return encode(getPublicKey(publicKey), value);
	}

	/**
	 * 使用公钥加密
	 * @param publicKey 公钥
	 * @param value 字符串值
	 * @return 加密值
	 */
	public static byte[] encode(PublicKey publicKey, String value) {
		if (publicKey == null || SmallTool.isEmpty(value))
			return null;
		return encode(publicKey, value.getBytes(CharsetUtil.UTF_8));
	}

	/**
	 * 使用公钥加密
	 * @param publicKey 公钥
	 * @param value 字节数组值
	 * @return 加密值
	 */
	public static byte[] encode(PublicKey publicKey, byte[] value) {
		try {
			if (publicKey == null || value == null)
				return null;
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			byte[] byteArr = null;
			int outputSize = cipher.getOutputSize(value.length) - 11;
			for (int i = 0; i < value.length; i += outputSize)
				byteArr = ArrayUtil.addAll(byteArr, cipher.doFinal(ArrayUtil.subarray(value, i, i + outputSize)));
			return byteArr;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 使用私钥加密
	 * @param base64PrivateKey to base64 value
	 * @param value 要加密的值
	 * @return 以Base64编码值
	 */
	public static String encodeByPrivateKey(String base64PrivateKey, String value) {
		return encodeByPrivateKey(BASE64Util.decode(base64PrivateKey), value);
	}

	/**
	 * 使用私钥加密
	 * @param privateKey 私钥
	 * @param value 要加密的值
	 * @return 以Base64编码的字符串
	 */
	public static String encodeByPrivateKey(byte[] privateKey, String value) {
		if (privateKey == null || SmallTool.isEmpty(value))
			return null;
		return BASE64Util.encodeUrlSafe(encodeByPrivateKey(privateKey, value.getBytes(CharsetUtil.UTF_8)));
	}

	/**
	 * 使用私钥加密
	 * @param privateKey 私钥
	 * @param value 要加密的值
	 * @return 加密值
	 */
	public static byte[] encodeByPrivateKey(byte[] privateKey, byte[] value) {
		return encode(getPrivateKey(privateKey), value);
	}

	/**
	 * 使用私钥加密
	 * @param privateKey 私钥
	 * @param value 字节数组值
	 * @return 加密值
	 */
	public static byte[] encode(PrivateKey privateKey, byte[] value) {
		try {
			if (privateKey == null || value == null)
				return null;
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.ENCRYPT_MODE, privateKey);
			byte[] byteArr = null;
			int outputSize = cipher.getOutputSize(value.length) - 11;
			for (int i = 0; i < value.length; i += outputSize)
				byteArr = ArrayUtil.addAll(byteArr, cipher.doFinal(ArrayUtil.subarray(value, i, i + outputSize)));
			return byteArr;
		} catch (Exception e) {
			return null;
		}
	}

	// 解密

	/**
	 * 使用公钥解密
	 * @param base64publicKey to base64 value
	 * @param base64Value 加密后Base64编码的字符串
	 * @return 解密值
	 */
	public static String decodeByPublicKey(String base64publicKey, String base64Value) {
		return decodeByPublicKey(BASE64Util.decode(base64publicKey), base64Value);
	}

	/**
	 * 使用公钥解密
	 * @param publicKey 公钥
	 * @param base64Value 基于BASE64编码后的字符串
	 * @return 解密值
	 */
	public static String decodeByPublicKey(byte[] publicKey, String base64Value) {
		try {
			if (publicKey == null || SmallTool.isEmpty(base64Value))
				return null;
			byte[] valueArr = decodeByPublicKey(publicKey, BASE64Util.decode(base64Value));
			if (valueArr == null)
				return null;
			return new String(valueArr, CharsetUtil.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 使用公钥解密
	 * @param publicKey 公钥
	 * @param value 加密值byte[]
	 * @return 解密值
	 */
	public static byte[] decodeByPublicKey(byte[] publicKey, byte[] value) {
		return decode(getPublicKey(publicKey), value);
	}

	/**
	 * 使用公钥解密
	 * @param publicKey 公钥
	 * @param base64Value 基BASE64编码后的字符串
	 * @return 解密值
	 */
	public static byte[] decode(PublicKey publicKey, String base64Value) {
		return decode(publicKey, BASE64Util.decode(base64Value));
	}

	public static byte[] decode(PublicKey publicKey, byte[] value) {
		try {
			if (publicKey == null || value == null)
				return null;
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.DECRYPT_MODE, publicKey);
			int outputSize = cipher.getOutputSize(value.length);
			byte[] byteArr = new byte[0];
			for (int i = 0; i < value.length; i += outputSize)
				byteArr = ArrayUtil.addAll(byteArr, cipher.doFinal(ArrayUtil.subarray(value, i, i + outputSize)));
			return byteArr;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 使用私钥解密
	 * @param base64PrivateKey 基于BASE64编码后的字符串
	 * @param base64Value 基于BASE64编码后的字符串（加密后的块内容）
	 * @return 解密值
	 */
	public static String decodeByPrivateKey(String base64PrivateKey, String base64Value) {
		return decodeByPrivateKey(BASE64Util.decode(base64PrivateKey), base64Value);
	}

	/**
	 * 使用私钥解密
	 * @param privateKey 私钥
	 * @param base64Value 基于BASE64编码后的字符串（加密后的块内容）
	 * @return 解密值
	 */
	public static String decodeByPrivateKey(byte[] privateKey, String base64Value) {
		try {
			if (privateKey == null || SmallTool.isEmpty(base64Value))
				return null;
			byte[] valueArr = decodeByPrivateKey(privateKey, BASE64Util.decode(base64Value));
			if (valueArr == null)
				return null;
			return new String(valueArr, CharsetUtil.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 使用私钥解密
	 * @param privateKey 私钥
	 * @param value 加密块内容
	 * @return 解密值
	 */
	public static byte[] decodeByPrivateKey(byte[] privateKey, byte[] value) {
		return decode(getPrivateKey(privateKey), value);
	}

	/**
	 * 使用私钥解密
	 * @param privateKey 私钥
	 * @param base64Value 基于BASE64编码后的字符串（加密后的块内容）
	 * @return 解密值
	 */
	public static byte[] decode(PrivateKey privateKey, String base64Value) {
		return decode(privateKey, BASE64Util.decode(base64Value));
	}

	/**
	 * 使用私钥解密
	 * @param privateKey 私钥
	 * @param value 加密块内容
	 * @return 解密值
	 */
	public static byte[] decode(PrivateKey privateKey, byte[] value) {
		try {
			if (privateKey == null || value == null)
				return null;
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			int outputSize = cipher.getOutputSize(value.length);
			byte[] byteArr = new byte[0];
			for (int i = 0; i < value.length; i += outputSize)
				byteArr = ArrayUtil.addAll(byteArr, cipher.doFinal(ArrayUtil.subarray(value, i, i + outputSize)));
			return byteArr;
		} catch (Exception e) {
			return null;
		}
	}

	public static void main(String[] args) throws Exception {
		String publicKeyStr = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCNX76XZ7cWNSc2awofSQ72Vc8drzmZacV3rYU-LWR6h1tA0TREz8Uh-TbEJb_-PeIGv-TGKxVq6CdUKRkKK-IFkjZCObGGqhkBr0t12iJKXnWPb9YgoaB0dR3hP6jDYnpmnzAU4MqiGYljugU5h8TKpew1D9vJG7u5jIyvkZeygwIDAQAB";
		String privateKeyStr = "YOUR_PRIVATE_KEY";

		PrivateKey privateKey = getPrivateKey(BASE64Util.decode(privateKeyStr));
		KeyFactory.getInstance("RSA");

		BASE64Util.decode("水电费收费".getBytes());
		BASE64Util.encode("sdfsdf".getBytes());

		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.ENCRYPT_MODE, privateKey);

		StringBuffer sf = new StringBuffer();
		for (int i = 1; i <= 10; i++)
			sf.append(i + ",");

		long st = System.currentTimeMillis();
		String encodeStr = RSAUtil.encodeByPrivateKey(privateKeyStr, sf.toString());
		System.out.println("加密结果：" + encodeStr + "   耗时：" + (System.currentTimeMillis() - st));

		st = System.currentTimeMillis();
		String mm = RSAUtil.decodeByPublicKey(publicKeyStr, encodeStr);
		System.out.println("还原：" + mm + "   耗时：" + (System.currentTimeMillis() - st));

	}

}
