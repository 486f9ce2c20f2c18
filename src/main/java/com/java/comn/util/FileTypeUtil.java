/*
 * Guesses a file's type from its first ten bytes by matching their lowercase hex form against the
 * keys of a signature properties file, returning the mapped extension or "". The File overload
 * reads through a stream and falls back to the name's extension when no signature matches. The
 * stream overload peeks at the bytes and rewinds when the stream supports mark, so the caller can
 * still read the whole content.
 */
package com.java.comn.util;

import com.java.comn.assist.PropertyConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileTypeUtil {
	
	/**
	 * Loaded once when the class initializes; each key is a hex signature and its value is the
	 * extension returned.
	 */
	private static final PropertyConfig filetypeConfig=new PropertyConfig("com/java/comn/util/filetype.properties");
	
	
	public static String getFileExtendName(File file){
		if(file==null) return "";
		FileInputStream in=null;
		try {
			if(!file.exists()||!file.isFile()) return "";
			in=new FileInputStream(file);
			String extendName=getFileExtendName(in);
			if(SmallTool.isEmpty(extendName)){
				extendName=FileUtil.getPathExtendName(file.getName());
			}
			return extendName;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			FileUtil.closeStream(in);
		}
		return "";
	} 
	
	public static String getFileExtendName(InputStream in){
		try {
			if(in==null) return "";
			byte[] headArr=new byte[10];
			boolean flag=in.markSupported();
			if(flag){
				in.mark(headArr.length);
				// A short read leaves the remaining bytes zero; without mark support those bytes
				// are consumed and lost to the caller.
				in.read(headArr, 0, headArr.length);
				in.reset();
			}else{
				in.read(headArr, 0, headArr.length);
			}
			return getFileExtendName(headArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static String getFileExtendName(byte[] bytes){
		try {
			if(bytes==null) return "";
			byte[] headArr=ByteConverter.toRuleLength(bytes, 10);
			String headHex=ByteConverter.byteToHexString(headArr);
			if(SmallTool.isEmpty(headHex)) return "";
			headHex=headHex.toLowerCase();
			for(String hex : filetypeConfig.getAllKey()){
				String hexTemp=hex.toLowerCase();
				// Prefixes match in either direction: key "abcd" matches header "abcd0102...", and
				// a header shorter than a key also matches. The first match in getAllKey order
				// wins.
				if(hexTemp.startsWith(headHex)||headHex.startsWith(hexTemp)){
					return filetypeConfig.getValue(hex);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	 
	public static void main(String[] args) throws IOException {
		InputStream in = FileUtil.getFileBufferedStream("D://20130512002");
		BufferedInputStream bufIn=FileUtil.toBufferedStream(in);
		String type=getFileExtendName(bufIn);
		System.out.println("文件类型："+type);
		byte[] arr=FileUtil.getInputStreamByteArray(bufIn);
		System.out.println(arr.length);
		byte[] arr1=FileUtil.getInputStreamByteArray(in);
		System.out.println(arr1.length);
	}
}
