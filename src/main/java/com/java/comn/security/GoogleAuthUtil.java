package com.java.comn.security;

import com.java.comn.util.SmallTool;
import com.warrenstrange.googleauth.GoogleAuthenticator;
import com.warrenstrange.googleauth.GoogleAuthenticatorConfig;
import com.warrenstrange.googleauth.GoogleAuthenticatorKey;

import java.text.MessageFormat;

/**
 * Google "两步验证" 辅助类
 */
public class GoogleAuthUtil {
	
	// 二维码内容模板，{0}：用户名，{1}：密钥，{2}：显示标识
	public static final String QRCODE_TEMPLATE = "otpauth://totp/{0}?secret={1}&issuer={2}";
	
	private static final GoogleAuthenticatorConfig DEFAULT_CONFIG;
	
	
	
	static {
		GoogleAuthenticatorConfig.GoogleAuthenticatorConfigBuilder builder = new GoogleAuthenticatorConfig.GoogleAuthenticatorConfigBuilder ();
		DEFAULT_CONFIG = builder.build ();
	}
	
	
	
	/**
	 * 生成密钥
	 * @return
	 */
	public static String createSecret () {
		return createSecret (DEFAULT_CONFIG);
	}
	
	/**
	 * 生成密钥
	 * @param config 配置
	 * @return
	 */
	public static String createSecret (GoogleAuthenticatorConfig config) {
		if (config == null) {
			return null;
		}
		
		GoogleAuthenticator gAuth = new GoogleAuthenticator (config);
		GoogleAuthenticatorKey key = gAuth.createCredentials ();
		return key.getKey ();
	}
	
	
	/**
	 * 生成二维码的内容，可用于生成二维码
	 * @param username 当前用户名
	 * @param secret 密钥
	 * @param issuer 用于显示的名称
	 * @return
	 */
	public static String createQrCodeContent (String username, String secret, String issuer) {
		if (SmallTool.isEmpty (secret)) {
			return null;
		}
		
		return MessageFormat.format (QRCODE_TEMPLATE, username, secret, issuer);
	}
	
	/**
	 * 生成当前密钥的验证码
	 * @param secret 密钥
	 * @return
	 */
	public static Integer getPassword (String secret) {
		if (SmallTool.isEmpty (secret)) {
			return null;
		}
		
		return getPassword (secret, DEFAULT_CONFIG);
	}
	
	
	/**
	 * 生成当前密钥的验证码
	 * @param secret 密钥
	 * @param config 配置
	 * @return
	 */
	public static Integer getPassword (String secret, GoogleAuthenticatorConfig config) {
		if (SmallTool.isEmpty (secret) || config == null){
			return null;
		}
		
		GoogleAuthenticator gAuth = new GoogleAuthenticator (config);
		return gAuth.getTotpPassword (secret);
	}
	
	
	
	/**
	 * 验证
	 * @param password 取值范围： 0 -999999 
	 * @param secret 密钥 
	 * @return
	 */
	public static boolean verify (Integer password, String secret) {
		if (password == null || SmallTool.isEmpty (secret)) {
			return false;
		}
		
		return verify (password, secret, DEFAULT_CONFIG);
	}
	
	/**
	 * 验证
	 * @param password 取值范围： 0 -999999 
	 * @param secret 密钥 
	 * @param config 配置
	 * @return
	 */
	public static boolean verify (Integer password, String secret, GoogleAuthenticatorConfig config) {
		if (password == null || SmallTool.isEmpty (secret) || config == null) {
			return false;
		}
		
		GoogleAuthenticator gAuth = new GoogleAuthenticator (config);
		return gAuth.authorize (secret, password);
	}
	
	
	
	
	/**
	 * 测试
	 * @param args
	 */
	public static void main(String[] args) {
		String secret = "BASE32SECRETPLACEHOLDER";
		String qrCodeContent = GoogleAuthUtil.createQrCodeContent ("demo_user", secret, "DemoIssuer");
		System.out.println("二维码内容："+qrCodeContent);
		
		// 模拟扫码后获取当前密码
		Integer password = GoogleAuthUtil.getPassword (secret);
		System.out.println("当前密码是："+password);
		
		// 验证当前密码是否正确
		boolean result = GoogleAuthUtil.verify (password, secret);
		System.out.println("验证结果："+result);
	}
	
	
}
