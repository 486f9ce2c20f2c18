package com.java.comn.assist;

import com.java.comn.util.FileUtil;
import com.java.comn.util.SmallTool;

import java.io.File;
import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 多语言 Properties 配置读取工具类 <br>
 */
public class LangMessageSource {

	/**
	 * 语言类型 <br>
	 */
	public static enum LANG_TYPE implements EnumDefine<LANG_TYPE>{
		
		/** 英文 */
		EN_US("英文"),
		
		/** 中文 */
		ZH_CN("中文");

		/** 描述 **/
		private String description;

		LANG_TYPE(String description) {
			this.description=description;
		}

		@Override
		public String getDescription() {
			return this.description;
		}
	}

	/**
	 * Holds one merged map per language; every loaded source is folded into it, and a later source
	 * overwrites earlier keys.
	 */
	private Map<LANG_TYPE, LinkedHashMap<String, Object>> langPropertyMap = new LinkedHashMap<LANG_TYPE, LinkedHashMap<String, Object>>();
	private final ReentrantLock _propertyConfigLock = new ReentrantLock();
	private LANG_TYPE defaultLangType = LANG_TYPE.ZH_CN;
	
	public LangMessageSource() {
		
	}
	
	/*------------------------------------------------ each get hot method ------------------------------------------------*/
	
	public synchronized boolean addMessageSource(LANG_TYPE langType, String... path) {
		// Only null or empty input gives false; paths that resolve to no file are skipped, and
		// true is still returned.
		if(langType==null || path==null || path.length==0) {
			return false;
		}
		File file = null;
		for (int i = 0; i < path.length; i++) {
			file = FileUtil.getFerventResourceFile(path[i]);
			if (file != null) {
				// The per-file result is ignored, so a failed load does not change the return
				// value.
				this.addMessageSource(langType, file);
			}
		}
		return true;
	}

	/**
	 * 添加多语言配置
	 * 
	 * @param langType 语言类型
	 * @param file 添加国际化配置文件对象
	 * @return 返回 false,加载失败,失败原因,文件需要存在<br>
	 *         true,成功
	 */
	public boolean addMessageSource(LANG_TYPE langType, File file) {
		if(langType==null || file==null || !file.exists()) {
			return false;
		}
		if(file.isFile()) {
			this.addMessageSource(langType, PropertyConfig.propertiesFileToMap(file));
		}else if(file.isDirectory()){
			// listFiles() returns null on an I/O error; its order is unspecified, so duplicate
			// keys across files in one directory win in no fixed order.
			File[] fileArr = file.listFiles();
			if(fileArr==null) {
				return false;
			}
			for (int i = 0; i < fileArr.length; i++) {///文件夹,加载多个配置文件
				// Subdirectories are loaded recursively through this same method.
				this.addMessageSource(langType, fileArr[i]);
			}
		}else {
			return false;
		}
		return true;
	}
	
	/**
	 * 添加Map多语言配置
	 * 
	 * @param langType 语言类型
	 * @param map 添加国际化Map配置内容
	 * @return 返回 false,加载失败,失败原因,内容需要存在<br>
	 *         true,成功
	 */
	public boolean addMessageSource(LANG_TYPE langType, Map<String,Object> map) {
		if(langType==null || map==null) {
			return false;
		}
		this._propertyConfigLock.lock(); // 加入线程安全锁 
		try {
			LinkedHashMap<String,Object> langPropMap = this.langPropertyMap.get(langType);
			if (langPropMap == null) {
				langPropMap = new LinkedHashMap<String,Object>();
				this.langPropertyMap.put(langType, langPropMap);
			}
			// putAll overwrites existing keys, so the most recently added source wins.
			langPropMap.putAll(map);
		} finally {
			this._propertyConfigLock.unlock();
		}
		return true;
	}
	
	/**
	 * 返回指定语言所有多语言配置
	 * @param langType 语言类型
	 * @return 返回null,没有配置记录<br>
	 *         返回Map,所有配置
	 */
	public Map<String,Object> getAllMessage(LANG_TYPE langType){
		if(langType==null) {
			return null;
		}
		// Returns the live internal map rather than a copy, or null when nothing was loaded for
		// that language.
		return this.langPropertyMap.get(langType);
	}
	
	/**
	 * 返回指定语言Key
	 * @param langType 语言类型
	 * @param messageKey 配置对应key
	 * @return 返回null,没有配置记录<br>
	 *         返回String,配置记录
	 */
	public String getMessage(LANG_TYPE langType,String messageKey){
		// With null params, MessageFormat leaves placeholders such as {0} unreplaced.
		return this.getMessage(langType, messageKey, null, null);
	}
	
	/**
	 * 返回指定语言Key
	 * @param langType 语言类型
	 * @param messageKey 配置对应key
	 * @param param 配置参数,根据{0}段落自动替换
	 * @return 返回null,没有配置记录<br>
	 *         返回String,配置记录
	 */
	public String getMessage(LANG_TYPE langType,String messageKey,Object... param){
		// A call passing a String and then an Object[] binds to the four-argument overload, which
		// treats the String as defaultValueKey.
		return this.getMessage(langType, messageKey, null, param);
	}
	
	/**
	 * 返回指定语言Key
	 * @param langType 语言类型
	 * @param messageKey 配置对应key
	 * @param defaultValueKey 找不到配置时使用的备用key
	 * @param param 配置参数,根据{0}段落自动替换
	 * @return 返回null,没有配置记录<br>
	 *         返回String,配置记录
	 */
	public String getMessage(LANG_TYPE langType,String messageKey,String defaultValueKey,Object[] param){
		if(langType==null) {
			return null;
		}
		String messageValue = null;
		this._propertyConfigLock.lock(); // 加入线程安全锁 
		try {
			LinkedHashMap<String,Object> propertyMap = this.langPropertyMap.get(langType);
			if(propertyMap==null) {
				return null;
			}
			messageValue = SmallTool.toString(propertyMap.get(messageKey),null);
			// The fallback key is looked up only within the same language; defaultLangType is never
			// consulted here.
			if(messageValue==null && defaultValueKey!=null) {///未找到配置值,使用默认值key进行查找
				messageValue=SmallTool.toString(propertyMap.get(defaultValueKey),null);
			}
		} finally {
			this._propertyConfigLock.unlock();
		}
		if(messageValue==null) {///查找不到任何关联内容,则返回null
			return null;
		}
		// MessageFormat treats single quotes as escapes, so a literal apostrophe must be written
		// as two quotes in the properties value.
		return MessageFormat.format(messageValue, param);
	}
	
	/*------------------------------------------------ each get or set method ------------------------------------------------*/

	public LANG_TYPE getDefaultLangType() {
		return this.defaultLangType;
	}
	
	public boolean setDefaultLangType(LANG_TYPE defaultLangType) {
		// Null is rejected, so defaultLangType is never null.
		if(defaultLangType==null) {
			return false;
		}
		this.defaultLangType=defaultLangType;
		return true;
	}

}
