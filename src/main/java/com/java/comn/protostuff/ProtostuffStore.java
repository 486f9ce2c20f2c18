/*
 * Holds the same tagged record as the encrypted store (name, time, code, authentication code,
 * encryption mark, version and the inherited data map), but reads and writes its files as plain
 * Protostuff bytes with no encryption step. The build overloads all end in the five-argument
 * build; save writes encode() to the file and load and restore decode that file back. Files from
 * the two classes cannot be swapped, because one side expects encrypted bytes and the other does
 * not.
 */
package com.java.comn.protostuff;

import com.java.comn.util.FileUtil;
import com.java.comn.util.JacksonUtil;
import com.java.comn.util.ProtostuffUtil;
import com.java.comn.util.SmallTool;

import io.protostuff.Tag;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ProtostuffStore extends ProtostuffPacket {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * 存储名
	 */
	@Tag(2)
	public String name; 
	
	/**
	 * 存储时间
	 */
	@Tag(3)
	public Date time;
	
	/**
	 * 存储体编码
	 */
	@Tag(4)
	public String code;
	
	/**
	 * 身份认证编码
	 */
	@Tag(5)
	public String authenticationCode;
	
	/**
	 * 加密标记
	 */
	@Tag(6)
	public Integer encryptionMark;
	
	/**
	 * 数据包版本号
	 */
	@Tag(7)
	public Integer version;
	
	/**
	 * Calls down through the overloads to a store with the current time, null name and code, and a
	 * new empty HashMap.
	 */
	public static ProtostuffStore build() {
		return build((String)null);
	}
	
	public static ProtostuffStore build(String name) {
		return build(name, (String)null);
	}
	
	public static ProtostuffStore build(String name, String code) {
		return build(name, new Date(), code, null, new HashMap<String, Object>());
	}
	
	/**
	 * The data map is kept by reference and may be null.
	 */
	public static ProtostuffStore build(Map<String, Object> data) {
		return build(null, new Date(), null, null, data);
	}
	
	public static ProtostuffStore build(String name, Map<String, Object> data) {
		return build(name, new Date(), null, null, data);
	}
	
	public static ProtostuffStore build(String name, Date time, Map<String, Object> data) {
		return build(name, time, null, null, data);
	}
	
	public static ProtostuffStore build(String name, Date time, String code, Map<String, Object> data) {
		return build(name, time, code, null, data);
	}
	
	/**
	 * authenticationCode and encryptionMark are left null; data is assigned, not copied.
	 */
	public static ProtostuffStore build(String name, Date time, String code, Integer version, Map<String, Object> data) {
		ProtostuffStore protostuffStore = new ProtostuffStore();
		protostuffStore.name = name;
		protostuffStore.time = time;
		protostuffStore.code = code;
		protostuffStore.version = version;
		
		protostuffStore.data = data;
		return protostuffStore;
	}
	
	public static ProtostuffStore load(String filePath) {
		return load(filePath, false);
	}
	
	/**
	 * An empty path returns null without touching the file system; a file that decodes to null
	 * gives a fresh build() when autoCreate is true, else null.
	 */
	public static ProtostuffStore load(String filePath, boolean autoCreate) {
		if(SmallTool.isEmpty(filePath)) {
			return null;
		}
		byte []byteArr = FileUtil.readFileContent(FileUtil.getFile(filePath));
		ProtostuffStore protostuffStore = decode(byteArr);
		if(protostuffStore != null) {
			return protostuffStore;
		}
		return autoCreate ? build() : null;
	}
	
	/**
	 * Passes this class to ProtostuffUtil as the type to decode into.
	 */
	public static ProtostuffStore decode(byte[] data) {
		return ProtostuffUtil.decode(ProtostuffStore.class, data);
	}
	
	public static ProtostuffStore fromJson(String json) {
		return JacksonUtil.fromJson(json, ProtostuffStore.class);
	}
	
	/**
	 * 覆盖目标数据(name,time,code,authenticationCode,encryptionMark,version,data); data数据将会被合并
	 * @param filePath
	 * @return
	 */
	public boolean restore(String filePath) {
		try {
			// Decoding finishes before any field changes, so any exception or null result leaves
			// this object untouched and returns false.
			byte []byteArr = FileUtil.readFileContent(FileUtil.getFile(filePath));
			ProtostuffStore dataStorePojo = decode(byteArr);
			if(dataStorePojo == null) {
				return false;
			}
			// The scalar fields are overwritten, nulls included.
			name = dataStorePojo.name;
			time = dataStorePojo.time;
			code = dataStorePojo.code;
			authenticationCode = dataStorePojo.authenticationCode;
			encryptionMark = dataStorePojo.encryptionMark;
			version = dataStorePojo.version;
			// Merge rule: on a shared key the loaded value replaces the current one, for example
			// {x=1} merged with loaded {x=2, y=3} gives {x=2, y=3}; with no current map, the
			// loaded map is used directly.
			if(dataStorePojo.data != null) {
				if(this.data == null) {
					this.data = dataStorePojo.data;
				} else {
					this.data.putAll(dataStorePojo.data);
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The copy shares every scalar value with this object and gets a new HashMap over the same
	 * values; a null data map stays null.
	 */
	@Override
	public ProtostuffStore copy() {
		ProtostuffStore protostuffStore = new ProtostuffStore();
		protostuffStore.name = name;
		protostuffStore.time = time;
		protostuffStore.code = code;
		protostuffStore.authenticationCode = authenticationCode;
		protostuffStore.encryptionMark = encryptionMark;
		protostuffStore.version = version;
		if(this.data == null) {
			return protostuffStore;
		}
		protostuffStore.data = new HashMap<String, Object>(this.data);
		return protostuffStore;
	}

	@Override
	public String toJson() {
		return toJson(this);
	}
	
	/**
	 * Works on the argument only; this object is not used.
	 */
	public String toJson(ProtostuffStore protostuffStore) {
		return JacksonUtil.toJson(protostuffStore);
	}
	
	public boolean save(String filePath) {
		return save(filePath, this);
	}
	
	/**
	 * False for an empty path, a null store or a null result from createFile; otherwise returns
	 * what writeFile reports.
	 */
	public static boolean save(String filePath, ProtostuffStore protostuffStore) {
		if(SmallTool.isEmpty(filePath) || protostuffStore == null) {
			return false;
		}
		File file = FileUtil.createFile(filePath);
		if(file == null) {
			return false;
		}
		return FileUtil.writeFile(file, protostuffStore.encode());
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getAuthenticationCode() {
		return authenticationCode;
	}

	public void setAuthenticationCode(String authenticationCode) {
		this.authenticationCode = authenticationCode;
	}

	public Integer getEncryptionMark() {
		return encryptionMark;
	}

	public void setEncryptionMark(Integer encryptionMark) {
		this.encryptionMark = encryptionMark;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}
	
	@Override
	public String toString() {
		return new StringBuilder("ProtostuffStore [name=").append(name).append(", time=").append(time)
				.append(", code=").append(code).append(", authenticationCode=").append(authenticationCode)
				.append(", encryptionMark=").append(encryptionMark).append(", version=").append(version)
				.append(", data=").append(super.toString()).append("]").toString();
	}
	
}
