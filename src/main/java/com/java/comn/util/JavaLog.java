/*
 * Writes log entries to one file. Each info, warn, debug, error or log call checks the stop flag,
 * opens the stream if needed, builds a byte array (a level tag and timestamp for the leveled
 * calls) and hands it to peacekeepMember, whose doExecute writes each entry and whose
 * onExecuteComplete flushes. Before each entry is written, writeTriggerPeacekeepMember runs
 * checkDump. When the file reaches singleFileSize, or the day changes with isDaySave on, checkDump
 * renames the file into a yyyy-MM folder with a timestamp suffix and reopens the original path.
 * clearHistoryPeacekeepMember deletes the log's files whose access time is more than
 * historySaveDay days old. outputLock guards path changes and stream creation, outStreamLock
 * guards writes, flushes and closing, and paths that hold both take outputLock first.
 */
package com.java.comn.util;

import com.java.comn.thread.LastStatePeacekeepMember;
import com.java.comn.thread.PeacekeepMember;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * java运行日志
 */
public final class JavaLog {
	/**
	 * Stamps each leveled entry to the second, between the level tag and the text.
	 */
	private static DateTimeFormatter lineTimeFormatter=DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");//行时间格式
	/**
	 * Produces the suffix that dump() puts before the extension; the regex _\d{8}_\d{6}_\d{3} in
	 * dump() and in the cleanup matches exactly this shape, so changing the pattern breaks both.
	 */
	private static DateTimeFormatter dumpFilePrefixFormatter=DateTimeFormatter.ofPattern("_yyyyMMdd_HHmmss_SSS");//转储文件名前缀格式
	/**
	 * Names the monthly dump folder; the cleanup only descends into folders whose names match
	 * \d{4}-\d{2}, so the two must stay in step.
	 */
	private static DateTimeFormatter monthDumpDirPrefixFormatter=DateTimeFormatter.ofPattern("yyyy-MM");//月转储文件夹前缀格式
	/**
	 * Written after each entry when isNewLine is set, and queued on its own by newline(); it is
	 * CRLF whatever the platform.
	 */
	private static final byte[] newLineByteArr={'\r','\n'};//换行字节数组
	/**
	 * Held around path changes and stream creation; dump() and getOutStream(true) take it before
	 * outStreamLock.
	 */
	private ReentrantLock outputLock=new ReentrantLock();//输出操作锁
	/**
	 * Held around every write, flush and close of outStream.
	 */
	private ReentrantLock outStreamLock=new ReentrantLock();//输出流操作锁
	/**
	 * Null until initOutStream(File) succeeds, and set back to null by closeOutStream() when it
	 * closes the current stream.
	 */
	private BufferedOutputStream outStream;//输出流
	/**
	 * Set each time a stream is opened; with isDaySave, checkDump compares it with today, so the
	 * reopen inside dump() restarts the day.
	 */
	private long createOutFileTime;//创建输出文件时间戳
	/**
	 * Empty hook, called after each dump check and before the entry it precedes is written; a
	 * subclass can override it.
	 */
	public void onWrite(){//写操作触发方法
		
	}
	//----------------------------------------
	private PeacekeepMember<byte[]> peacekeepMember=new PeacekeepMember<byte[]>(){
		@Override
		protected void doExecute(List<byte[]> list) {
			//追加队列
			for(byte[] content:list){
				// Each entry first triggers the dump check and the onWrite hook. The check runs on its
				// own thread, so an entry at a size or day rollover lands in the old or the new file.
				writeTriggerPeacekeepMember.execute();
				// The false that writeContent returns is ignored, so an entry that cannot be
				// written is dropped and the loop goes on.
				writeContent(content);
			}
		}
		@Override
		public void onExecuteComplete(){
			//判断未刷新
			BufferedOutputStream outStream=getOutStream();
			if(outStream==null){
				return;
			}
			// Keeps the flush from interleaving with writes and with closeOutStream().
			outStreamLock.lock();
			try {
				outStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				outStreamLock.unlock();
			}
		}
		// Returns false when output is stopped, when no stream can be opened, or when the write
		// throws.
		private boolean writeContent(byte[] content){
			//判断停止输出
			if(isStopOut()){
				return false;
			}
			//检测和初始输出流
			BufferedOutputStream outStream=getOutStream(true);
			if(outStream==null){
				return false;
			}
			//写入输出流并加锁
			outStreamLock.lock();
			try{
				// Read again under the lock, because dump() may have swapped in a new stream
				// between the check above and here.
				outStream=getOutStream();
				// A null entry still gets the line break when isNewLine is set.
				if(content!=null){
					outStream.write(content);
				}
				if(isNewLine){
					outStream.write(newLineByteArr);
				}
			} catch(Exception e){
				e.printStackTrace();
				return false;
			}finally{
				outStreamLock.unlock();
			}
			return true;
		}
	};
	//----------------------------------------
	private LastStatePeacekeepMember<Integer> writeTriggerPeacekeepMember=new LastStatePeacekeepMember<Integer>(){
		@Override
		protected void doExecute(Integer t) {
			//检测转储
			checkDump();
			//写操作触发方法
			onWrite();
		}
	};
	//----------------------------------------
	private LastStatePeacekeepMember<Integer> clearHistoryPeacekeepMember=new LastStatePeacekeepMember<Integer>(){
		@Override
		protected void doExecute(Integer historySaveDay) {
			if(historySaveDay==null){
				return;
			}
			//获取输出目录文件夹
			File fileDir=getOutFileDir();
			if(fileDir==null){
				return;
			}
			//获取输出文件
			File file=getOutFile();
			// getOutFile() returns only regular files, so when the live file exists the search
			// starts at its parent folder.
			if(file!=null&&file.exists()){
				if(file.isFile()){
					fileDir=file.getParentFile();
				} else if(file.isDirectory()){
					fileDir=file;
				}
			}
			deleteExpireFile(fileDir,historySaveDay);
		}
		// Walks the folders recursively; returns true only when it deleted the given file or
		// folder itself.
		private boolean deleteExpireFile(File file,Integer historySaveDay){
			if(historySaveDay==null){
				return false;
			}
			if(file==null||!file.exists()){
				return false;
			}
			try {
				// The live log file is never deleted; both sides are canonical paths, so
				// differences in spelling between paths do not matter.
				if(SmallTool.isEqual(getOutPath(),file.getCanonicalPath())){
					return false;
				}
				if(file.isDirectory()){
					// Only the log folder itself and the monthly dump folders are searched.
					File outFileDir=getOutFileDir();
					boolean isOutFileDir=outFileDir!=null&&SmallTool.isEqual(outFileDir.getCanonicalPath(),file.getCanonicalPath());
					if(!isOutFileDir&&!SmallTool.matches(file.getName(),"\\d{4}-\\d{2}")){
						return false;
					}
					for(File tempFile:file.listFiles()){
						deleteExpireFile(tempFile,historySaveDay);
					}
					// A monthly dump folder is removed only once everything in it is gone.
					if(!isOutFileDir&&FileUtil.getFileCount(file.getCanonicalPath())==0){
						return file.delete();
					}
					return false;
				}
				if(file.isFile()){
					String filename=file.getName();
					// Only the log file and its dumps, named as dump() names them, are deleted.
					if(!SmallTool.isEqual(filename.replaceFirst("_\\d{8}_\\d{6}_\\d{3}",""),currentOutFileName)){
						return false;
					}
					// The time used is the access date, falling back to the creation date, then to
					// the stamp parsed from the dump name.
					Date accessTime=FileUtil.getFileAccessDate(file);
					accessTime=(accessTime!=null?accessTime:FileUtil.getFileCreateDate(file));
					if(accessTime==null&&SmallTool.matches(filename,".*_\\d{8}_\\d{6}_\\d{3}.*")){
						accessTime=SmallTool.toDate(SmallTool.findMatcherContent(filename,".*(\\d{8}_\\d{6}_\\d{3}).*",1),null,"yyyyMMdd_HHmmss_SSS");
					}
					// Without any time the file is kept.
					Calendar cal=SmallTool.toCal(accessTime);
					if(cal==null){
						return false;
					}
					// With historySaveDay 7, a file last accessed on day D is deleted once the
					// clock passes D plus 7 days. With -1, as clearHistory() passes, any file
					// timed before tomorrow goes, which is every log file but the live one.
					cal.add(Calendar.DATE,historySaveDay);
					if(cal.getTime().before(new Date())){
						return file.delete();
					}
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return false;
		}
	};
	//----------------------------------------
	private String outFileDirPath;//输出文件夹路径
	private String outFileName;//输出文件名
	/**
	 * No path is set, so output calls return false until a path is given and a stream can be
	 * opened.
	 */
	public JavaLog(){
		
	}
	/**
	 * 构造器
	 * @param outFilePath
	 */
	public JavaLog(String outFilePath){
		this(true,outFilePath);
	}
	/**
	 * 构造器
	 * @param isRelativeDir true则相对目录输出
	 * @param outFilePath
	 */
	public JavaLog(boolean isRelativeDir,String outFilePath){
		// With an empty path the object has no location, and every output call returns false.
		if(SmallTool.isEmpty(outFilePath)){
			return;
		}
		// A relative path is resolved against ClassUtil.getRootPath(); an absolute one is split
		// into its parent folder and name.
		if(isRelativeDir){
			//相对目录输出
			outFilePath(ClassUtil.getRootPath(),outFilePath);
		}else{
			//绝对目录输出
			File file=new File(outFilePath);
			outFilePath(file.getParent(),file.getName());
		}
	}
	public JavaLog(String outFileDirPath,String outFileName){
		// outFilePath(dir,name) does not open the stream; it is opened on the first output call
		// through checkAndInitOutStream().
		outFilePath(outFileDirPath,outFileName);
	}
	public JavaLog(String outFileDirPath,String outFileName,boolean isAppend){
		// Settings are applied before the path so the first open uses them, for example isAppend
		// false truncates the file.
		isAppend(isAppend).outFilePath(outFileDirPath,outFileName);
	}
	public JavaLog(String outFileDirPath,String outFileName,boolean isAppend,boolean isDaySave){
		isAppend(isAppend).isDaySave(isDaySave).outFilePath(outFileDirPath,outFileName);
	}
	public JavaLog(String outFileDirPath,String outFileName,boolean isAppend,boolean isDaySave,long singleFileSize){
		isAppend(isAppend).isDaySave(isDaySave).singleFileSize(singleFileSize).outFilePath(outFileDirPath,outFileName);
	}
	public JavaLog(String outFileDirPath,String outFileName,boolean isAppend,boolean isNewLine,boolean isDaySave,long singleFileSize){
		isAppend(isAppend).isNewLine(isNewLine).isDaySave(isDaySave).singleFileSize(singleFileSize).outFilePath(outFileDirPath,outFileName);
	}
	public JavaLog(String outFileDirPath,String outFileName,boolean isAppend,boolean isNewLine,boolean isDaySave,long singleFileSize,Integer historySaveDay){
		// historySaveDay(...) triggers a cleanup before the path is set, and that run finds no
		// folder; the open in initOutStream(File) triggers it again with the folder known.
		isAppend(isAppend).isNewLine(isNewLine).isDaySave(isDaySave).singleFileSize(singleFileSize).historySaveDay(historySaveDay).outFilePath(outFileDirPath,outFileName);
	}
	//----------------------------------------
	/**
	 * 构造器
	 * @param outFilePath
	 * @return
	 */
	public static JavaLog build(String outFilePath){
		return build(true,outFilePath);
	}
	/**
	 * 构造器
	 * @param outFilePath
	 * @param historySaveDay
	 * @return
	 */
	public static JavaLog build(String outFilePath,Integer historySaveDay){
		// Same as build(true,outFilePath) with a retention period, which also starts a cleanup at
		// once.
		return build(true,outFilePath).historySaveDay(historySaveDay);
	}
	/**
	 * 构造器
	 * @param isRelativeDir
	 * @param outFilePath
	 * @return
	 */
	public static JavaLog build(boolean isRelativeDir,String outFilePath){
		// Resolves the path as the matching constructor does, then defers to build(dir,name).
		if(isRelativeDir){
			//相对目录输出
			return build(ClassUtil.getRootPath(),outFilePath);
		}else{
			//绝对目录输出
			File file=new File(outFilePath);
			return build(file.getParent(),file.getName());
		}
	}
	public static JavaLog build(String outFileDirPath,String outFileName){
		JavaLog javaLog=new JavaLog();
		// Unlike the constructors, an empty folder falls back to ClassUtil.getRootPath().
		javaLog.outFilePath(SmallTool.isEmpty(outFileDirPath)?ClassUtil.getRootPath():outFileDirPath,outFileName);
		return javaLog;
	}
	public static JavaLog build(String outFileDirPath,String outFileName,boolean isAppend){
		JavaLog javaLog=new JavaLog();
		javaLog.isAppend(isAppend).outFilePath(SmallTool.isEmpty(outFileDirPath)?ClassUtil.getRootPath():outFileDirPath,outFileName);
		return javaLog;
	}
	public static JavaLog build(String outFileDirPath,String outFileName,boolean isAppend,boolean isDaySave){
		JavaLog javaLog=new JavaLog();
		javaLog.isAppend(isAppend).isDaySave(isDaySave).outFilePath(SmallTool.isEmpty(outFileDirPath)?ClassUtil.getRootPath():outFileDirPath,outFileName);
		return javaLog;
	}
	public static JavaLog build(String outFileDirPath,String outFileName,boolean isAppend,boolean isDaySave,long singleFileSize){
		JavaLog javaLog=new JavaLog();
		javaLog.isAppend(isAppend).isDaySave(isDaySave).singleFileSize(singleFileSize).outFilePath(SmallTool.isEmpty(outFileDirPath)?ClassUtil.getRootPath():outFileDirPath,outFileName);
		return javaLog;
	}
	public static JavaLog build(String outFileDirPath,String outFileName,boolean isAppend,boolean isNewLine,boolean isDaySave,long singleFileSize,Integer historySaveDay){
		JavaLog javaLog=new JavaLog();
		javaLog.isAppend(isAppend).isNewLine(isNewLine).isDaySave(isDaySave).singleFileSize(singleFileSize).historySaveDay(historySaveDay).outFilePath(SmallTool.isEmpty(outFileDirPath)?ClassUtil.getRootPath():outFileDirPath,outFileName);
		return javaLog;
	}
	//----------------------------------------
	//转字符串,若为Float和Double则去掉科学计数表达式
	private String toString(Object value){
		if(value==null){
			return "";
		}
		if(value instanceof Float||value instanceof Double){
			String strValue=value.toString();
			if(strValue.contains("e")||strValue.contains("E")){
				//去掉科学计数法表达式
				return new BigDecimal(strValue).toPlainString();
			}
			return strValue;
		}
		if(value instanceof Date){
			return DigitStyle.formatDate((Date)value);
		}
		return value.toString();
	}
	/**
	 * 检测转储
	 * @return
	 */
	public boolean checkDump(){
		try {
			if(singleFileSize>0){
				//检测按大小转储文件
				File file=getOutFile();
				if(file!=null&&file.length()>=singleFileSize){
					return dump();
				}
			}
			if(!isDaySave){
				return true;
			}
			//检测按天转储文件
			if(DateHelp.isSameDay(System.currentTimeMillis(),createOutFileTime)){
				return true;
			}
			return dump();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 检测并初始输出流
	 * @return
	 */
	public boolean checkAndInitOutStream(){
		//判断停止输出
		if(isStopOut()){
			return false;
		}
		//判断存在输出流
		if(outStream!=null){
			// Unlocked fast path; a stream that is already open is used even if the requested path
			// has changed since.
			return true;
		}
		//加锁处理初始输出流
		outputLock.lock();
		try{
			// Returns false without opening when the path is unset or is the current one.
			initOutStream();
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			outputLock.unlock();
		}
		// True whenever a stream exists after the attempt, whoever opened it.
		if(outStream!=null){
			return true;
		}
		return false;
	}
	/**
	 * 输出信息内容
	 * @param content 内容,为String类型参数填充占位符参数
	 * @param params 依次填充占位符{}参数
	 * @return
	 */
	public boolean info(Object content,Object...params){
		return info0(content,true,params);
	}
	/**
	 * 输出信息内容
	 * @param content 内容,为String类型参数填充占位符参数
	 * @param isToStringValue true则将params参数转String类型数据并忽略空值
	 * @param params 依次填充占位符{}参数
	 * @return
	 */
	public boolean info0(Object content,boolean isToStringValue,Object...params){
		//判断停止输出
		if(isStopOut()){
			return false;
		}
		//检测和初始输出流
		if(!checkAndInitOutStream()){
			return false;
		}
		//为String类型参数填充占位符参数
		try {
			// MessageFormat fills indexed placeholders: "took {0} ms" with 12345 gives "took
			// 12,345 ms" in many locales, but with isToStringValue the number is first turned into
			// "12345" and printed as is. Non-null elements of params are replaced in place, so an
			// array passed by the caller is changed.
			if(ClassUtil.isInheritType(String.class,content)&&params!=null&&params.length>0){
				if(isToStringValue){
					for(int i=0;i<params.length;i++){
						if(params[i]!=null){
							params[i]=toString(params[i]);
						}
					}
				}
				content=MessageFormat.format(content.toString(),params);
			}
		} catch (Exception e) {
			// A malformed pattern leaves content unformatted, and it is still logged.
			e.printStackTrace();
		}
		// Resolves to info(Object), which adds the tag and timestamp; the stop and stream checks
		// run again there.
		return info(content);
	}
	public boolean info(Object content){
		//判断停止输出
		if(isStopOut()){
			return false;
		}
		//检测和初始输出流
		if(!checkAndInitOutStream()){
			return false;
		}
		//加入队列
		byte[] byteArr=new StringBuilder("[INFO][").append(lineTimeFormatter.format(LocalDateTime.now())).append("]").append(toString(content)).toString().getBytes(charset());
		peacekeepMember.execute(byteArr);
		return true;
	}
	/**
	 * 输出警告内容
	 * @param content 内容,为String类型参数填充占位符参数
	 * @param params 依次填充占位符{}参数
	 * @return
	 */
	public boolean warn(Object content,Object...params){
		return warn0(content,true,params);
	}
	/**
	 * 输出警告内容
	 * @param content 内容,为String类型参数填充占位符参数
	 * @param isToStringValue true则将params参数转String类型数据并忽略空值
	 * @param params 依次填充占位符{}参数
	 * @return
	 */
	public boolean warn0(Object content,boolean isToStringValue,Object...params){
		//判断停止输出
		if(isStopOut()){
			return false;
		}
		//检测和初始输出流
		if(!checkAndInitOutStream()){
			return false;
		}
		//为String类型参数填充占位符参数
		try {
			// Same formatting as info0, including in-place conversion of params.
			if(ClassUtil.isInheritType(String.class,content)&&params!=null&&params.length>0){
				if(isToStringValue){
					for(int i=0;i<params.length;i++){
						if(params[i]!=null){
							params[i]=toString(params[i]);
						}
					}
				}
				content=MessageFormat.format(content.toString(),params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Resolves to warn(Object), which adds the tag.
		return warn(content);
	}
	public boolean warn(Object content){
		//判断停止输出
		if(isStopOut()){
			return false;
		}
		//检测和初始输出流
		if(!checkAndInitOutStream()){
			return false;
		}
		//加入队列
		byte[] byteArr=new StringBuilder("[WARN][").append(lineTimeFormatter.format(LocalDateTime.now())).append("]").append(toString(content)).toString().getBytes(charset());
		peacekeepMember.execute(byteArr);
		return true;
	}
	/**
	 * 输出调试内容
	 * @param content 内容,为String类型参数填充占位符参数
	 * @param params 依次填充占位符{}参数
	 * @return
	 */
	public boolean debug(Object content,Object...params){
		return debug0(content,true,params);
	}
	/**
	 * 输出调试内容
	 * @param content 内容,为String类型参数填充占位符参数
	 * @param isToStringValue true则将params参数转String类型数据并忽略空值
	 * @param params 依次填充占位符{}参数
	 * @return
	 */
	public boolean debug0(Object content,boolean isToStringValue,Object...params){
		//判断停止输出
		if(isStopOut()){
			return false;
		}
		//检测和初始输出流
		if(!checkAndInitOutStream()){
			return false;
		}
		//为String类型参数填充占位符参数
		try {
			// Same formatting as info0.
			if(ClassUtil.isInheritType(String.class,content)&&params!=null&&params.length>0){
				if(isToStringValue){
					for(int i=0;i<params.length;i++){
						if(params[i]!=null){
							params[i]=toString(params[i]);
						}
					}
				}
				content=MessageFormat.format(content.toString(),params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Resolves to debug(Object), which adds the tag.
		return debug(content);
	}
	/**
	 * 输出调试内容
	 * @param content
	 * @return
	 */
	public boolean debug(Object content){
		//判断停止输出
		if(isStopOut()){
			return false;
		}
		//检测和初始输出流
		if(!checkAndInitOutStream()){
			return false;
		}
		//加入队列
		byte[] byteArr=new StringBuilder("[DEBUG][").append(lineTimeFormatter.format(LocalDateTime.now())).append("]").append(toString(content)).toString().getBytes(charset());
		peacekeepMember.execute(byteArr);
		return true;
	}
	/**
	 * 输出错误日志内容
	 * @param content 内容,为String类型参数填充占位符参数
	 * @param params 依次填充占位符{}参数
	 * @return
	 */
	public boolean error(Object content,Object...params){
		return error0(content,true,params);
	}
	/**
	 * 输出错误内容
	 * @param content 内容,为String类型参数填充占位符参数
	 * @param isToStringValue true则将params参数转String类型数据并忽略空值
	 * @param params 依次填充占位符{}参数
	 * @return
	 */
	public boolean error0(Object content,boolean isToStringValue,Object...params){
		//判断停止输出
		if(isStopOut()){
			return false;
		}
		//检测和初始输出流
		if(!checkAndInitOutStream()){
			return false;
		}
		//为String类型参数填充占位符参数
		try {
			// Same formatting as info0.
			if(ClassUtil.isInheritType(String.class,content)&&params!=null&&params.length>0){
				if(isToStringValue){
					for(int i=0;i<params.length;i++){
						if(params[i]!=null){
							params[i]=toString(params[i]);
						}
					}
				}
				content=MessageFormat.format(content.toString(),params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Resolves to error(Object), not to error(Object,Throwable), since there is no second
		// argument.
		return error(content);
	}
	public boolean error(Object content){
		//判断停止输出
		if(isStopOut()){
			return false;
		}
		//检测和初始输出流
		if(!checkAndInitOutStream()){
			return false;
		}
		//加入队列
		byte[] byteArr=new StringBuilder("[ERROR][").append(lineTimeFormatter.format(LocalDateTime.now())).append("]").append(toString(content)).toString().getBytes(charset());
		peacekeepMember.execute(byteArr);
		return true;
	}
	public boolean error(Object content,Throwable throwable){
		//判断停止输出
		if(isStopOut()){
			return false;
		}
		//检测和初始输出流
		if(!checkAndInitOutStream()){
			return false;
		}
		//加入队列
		byte[] byteArr=new StringBuilder("[ERROR][").append(lineTimeFormatter.format(LocalDateTime.now())).append("]").append(toString(content)).append("\n").append(ThreadUtil.getStackTrace(throwable)).toString().getBytes(charset());
		peacekeepMember.execute(byteArr);
		return true;
	}
	public boolean error(Throwable throwable){
		//判断停止输出
		if(isStopOut()){
			return false;
		}
		//检测和初始输出流
		if(!checkAndInitOutStream()){
			return false;
		}
		//加入队列
		byte[] byteArr=new StringBuilder("[ERROR][").append(lineTimeFormatter.format(LocalDateTime.now())).append("]").append(ThreadUtil.getStackTrace(throwable)).toString().getBytes(charset());
		peacekeepMember.execute(byteArr);
		return true;
	}
	/**
	 * 输出日志内容
	 * @param content 内容,为String类型参数填充占位符参数
	 * @param params 依次填充占位符{}参数
	 * @return
	 */
	public boolean log(Object content,Object...params){
		return log0(content,true,params);
	}
	/**
	 * 输出日志内容
	 * @param content 内容,为String类型参数填充占位符参数
	 * @param params 依次填充占位符{}参数
	 * @return
	 */
	public boolean log0(Object content,boolean isToStringValue,Object...params){
		//判断停止输出
		if(isStopOut()){
			return false;
		}
		//检测和初始输出流
		if(!checkAndInitOutStream()){
			return false;
		}
		//加入队列
		if(content instanceof byte[]){
			peacekeepMember.execute((byte[])content);
			return true;
		}
		//为String类型参数填充占位符参数
		try{
			if(ClassUtil.isInheritType(String.class,content)&&params!=null&&params.length>0){
				if(isToStringValue){
					for(int i=0;i<params.length;i++){
						if(params[i]!=null){
							params[i]=toString(params[i]);
						}
					}
				}
				content=MessageFormat.format(content.toString(),params);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Plain log entries carry no level tag or timestamp.
		String contentString=toString(content);
		if(contentString==null){
			peacekeepMember.execute((byte[])null);
		}else{
			peacekeepMember.execute(contentString.getBytes(this.charset()));
		}
		return true;
	}
	public boolean log(Object content){
		//判断停止输出
		if(isStopOut()){
			return false;
		}
		//检测和初始输出流
		if(!checkAndInitOutStream()){
			return false;
		}
		//加入队列
		if(content instanceof byte[]){
			peacekeepMember.execute((byte[])content);
			return true;
		}
		// Unlike the leveled methods, the text is written with no tag or timestamp.
		String contentString=toString(content);
		if(contentString==null){
			peacekeepMember.execute((byte[])null);
		}else{
			peacekeepMember.execute(contentString.getBytes(this.charset()));
		}
		return true;
	}
	/**
	 * 输出新行
	 * @return
	 */
	public boolean newline(){
		//判断停止输出
		if(isStopOut()){
			return false;
		}
		//检测和初始输出流
		if(!checkAndInitOutStream()){
			return false;
		}
		//加入队列
		peacekeepMember.execute(newLineByteArr);
		return true;
	}
	/**
	 * 获取输出文件
	 * @return
	 */
	public File getOutFile(){
		// Null unless both current fields are set and the path names an existing regular file; the
		// current fields stay set after closeOutStream().
		if(SmallTool.isEmpty(currentOutFileDirPath)||SmallTool.isEmpty(currentOutFileName)){
			return null;
		}
		File file=new File(currentOutFileDirPath+"/"+currentOutFileName);
		return file.isFile()?file:null;
	}
	/**
	 * 获取输出目录文件夹
	 * @return
	 */
	public File getOutFileDir(){
		// Null unless currentOutFileDirPath names an existing folder.
		if(SmallTool.isEmpty(currentOutFileDirPath)){
			return null;
		}
		File file=new File(currentOutFileDirPath);
		return file.isDirectory()?file:null;
	}
	/**
	 * 获取输出文件路径
	 * @return
	 */
	public String getOutPath(){
		// Canonical, so the cleanup can compare it with other canonical paths.
		File file=getOutFile();
		if(file==null){
			return null;
		}
		try {
			return file.getCanonicalPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 转储输出文件
	 * @return
	 */
	public boolean dump(){
		// Both locks, in the same order as getOutStream(true), so no write or open runs during the
		// rename.
		outputLock.lock();
		outStreamLock.lock();
		try{
			//检测输出文件是否为文件
			File file=getOutFile();
			if(file==null||!file.isFile()){
				return false;
			}
			//转储文件
			String originalName=file.getPath();//原文件名
			String name=file.getName();
			// Strips any earlier stamp, so app.log and app_<stamp>.log both become app_<new
			// stamp>.log; a name without a dot gets the stamp at its end.
			name=name.replaceFirst("_\\d{8}_\\d{6}_\\d{3}","");
			int extendSplitIndex=name.lastIndexOf('.');
			String fileName=name,fileExtendName="";
			if(extendSplitIndex>=0){
				fileName=name.substring(0,extendSplitIndex);
				fileExtendName=name.substring(extendSplitIndex);
			}
			name=(new StringBuilder(fileName).append(dumpFilePrefixFormatter.format(LocalDateTime.now())).append(fileExtendName)).toString();
			// The folder sits next to the log file and is named for the current month.
			File dumpDir=FileUtil.createFolder(String.format("%s/%s",file.getParent(),monthDumpDirPrefixFormatter.format(LocalDateTime.now())));
			// The original path is reopened whether or not the rename succeeds. It is reopened by
			// File because closeOutStream() clears outFileName, and with that cleared
			// initOutStream() returns false.
			boolean isDumped=closeOutStream()&&file.renameTo(new File(dumpDir,name));
			return initOutStream(new File(originalName))&&isDumped;
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			outStreamLock.unlock();
			outputLock.unlock();
		}
		return false;
	}
	/**
	 * Returns the current stream without trying to open one.
	 */
	private BufferedOutputStream getOutStream(){
		return getOutStream(false);
	}
	private BufferedOutputStream getOutStream(boolean isCheckAndInitOutStream){
		BufferedOutputStream outStream=this.outStream;
		// Rechecked under outputLock then outStreamLock, the order dump() takes, so two writers
		// do not both open the file.
		if(outStream==null&&isCheckAndInitOutStream){
			outputLock.lock();
			outStreamLock.lock();
			try {
				outStream=this.outStream;
				if(outStream!=null){
					return outStream;
				}
				initOutStream();
			} finally{
				outStreamLock.unlock();
				outputLock.unlock();
			}
			return this.outStream;
		}
		return outStream;
	}
	/**
	 * Where the open stream points; set only by initOutStream(File) and kept after closing, so
	 * getOutFile() and dump() still find the file.
	 */
	private String currentOutFileDirPath;//当前输出文件夹路径
	private String currentOutFileName;//当前输出文件名
	/**
	 * charset() puts UTF-8 back if this is set to null.
	 */
	private Charset charset=CharsetUtil.UTF_8;//字符编码对象
	private boolean isAppend=true;//是否追加输出流,默认追加
	private boolean isNewLine=true;//添加内容后是否新行,默认是
	private boolean isStopOut;//是否停止输出
	/**
	 * 10485760 bytes; zero or less turns off size rollover.
	 */
	private long singleFileSize=1024*1024*10;//单个文件大小,默认不超过10m
	private boolean isDaySave=false;//是否按天保存文件,默认否
	/**
	 * Null disables the cleanup that runs on each open.
	 */
	private Integer historySaveDay;//历史保存天数
	
	/**
	 * 初始输出流
	 * @return
	 */
	public boolean initOutStream(){
		// Returns false when the path is unset or already the current one, so repeated calls do
		// not reopen; after closeOutStream() clears outFileName it returns false at the first
		// check.
		outputLock.lock();
		try{
			//判断已存在则不重复创建
			if(SmallTool.isEmpty(outFileDirPath)||SmallTool.isEmpty(outFileName)){
				return false;
			}
			if(SmallTool.isEqual(currentOutFileDirPath,outFileDirPath)&&SmallTool.isEqual(currentOutFileName,outFileName)){
				return false;
			}
			//初始输出流
			File file=new File(outFileDirPath+"/"+outFileName);
			return initOutStream(file);
		}finally{
			outputLock.unlock();
		}
	}
	//初始输出流
	public boolean initOutStream(File file){
		BufferedOutputStream tempOutStream;
		// The new stream is created before outStreamLock is taken, so writers are not held up
		// while the file is opened; parent folders are made on the way.
		if((tempOutStream=createOutStream(file,isAppend()))==null){
			return false;
		}
		outStreamLock.lock();
		try{
			closeOutStream();
			this.outStream=tempOutStream;
			this.currentOutFileDirPath=file.getParent();
			this.currentOutFileName=file.getName();
			this.createOutFileTime=System.currentTimeMillis();
			// The requested fields are set to the opened file, which restores the outFileName that
			// closeOutStream() cleared.
			this.outFileDirPath=this.currentOutFileDirPath;
			this.outFileName=this.currentOutFileName;
			// Every open, including the one in each dump(), starts a cleanup with the configured
			// days.
			clearHistoryPeacekeepMember.execute(historySaveDay);
		} catch(Exception e){
			e.printStackTrace();
			// On failure both the old and the new stream are closed, so no stream remains.
			closeOutStream();
			FileUtil.closeStream(tempOutStream);
			return false;
		}finally{
			outStreamLock.unlock();
		}
		return true;
	}
	//关闭输出流
	public boolean closeOutStream(){
		outStreamLock.lock();
		try{
			// Flushes before closing so buffered entries reach the file.
			BufferedOutputStream outStream=getOutStream();
			if(outStream!=null){
				outStream.flush();
				outStream.close();
			}
			// Clears the field only if it still holds the stream just closed.
			if(this.outStream==outStream){
				this.outStream=null;
				this.outFileName=null;
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			outStreamLock.unlock();
		}
		return true;
	}
	/**
	 * 清理历史
	 */
	public void clearHistory(){
		// Passes -1 regardless of historySaveDay, so this runs even when no retention is
		// configured.
		clearHistoryPeacekeepMember.execute(-1);
	}
	//----------------------------------------
	/**
	 * 获取字符编码对象
	 * @return
	 */
	public final Charset charset(){
		// Falls back to UTF-8 when the charset was set to null.
		if(this.charset!=null){
			return this.charset;
		}
		this.charset=CharsetUtil.UTF_8;
		return this.charset;
	}
	/**
	 * 是否追加方式输出流
	 * @return
	 */
	public boolean isAppend(){
		return isAppend;
	}
	/**
	 * 添加内容后是否新行
	 * @return
	 */
	public boolean isNewLine(){
		return isNewLine;
	}
	/**
	 * 是否停止输出
	 * @return
	 */
	public boolean isStopOut(){
		return isStopOut;
	}
	/**
	 * 单文件大小
	 * @return
	 */
	public long singleFileSize(){
		return singleFileSize;
	}
	/**
	 * 是否按天保存日志,默认false
	 * @return
	 */
	public boolean isDaySave(){
		return this.isDaySave;
	}
	/**
	 * 历史保存天数
	 * @return
	 */
	public Integer historySaveDay(){
		return historySaveDay;
	}
	/**
	 * 创建输出文件时间戳
	 * @return
	 */
	public long getCreateOutFileTime(){
		return this.createOutFileTime;
	}
	/**
	 * 设置字符编码
	 * @param charset
	 * @return
	 */
	public JavaLog charset(Charset charset){
		this.charset=charset;
		return this;
	}
	/**
	 * 是否追加方式输出流
	 * @param isAppend
	 * @return
	 */
	public JavaLog isAppend(boolean isAppend){
		this.isAppend=isAppend;
		return this;
	}
	/**
	 * 添加内容后是否新行
	 * @param isNewLine
	 * @return
	 */
	public JavaLog isNewLine(boolean isNewLine){
		this.isNewLine=isNewLine;
		return this;
	}
	/**
	 * 是否停止输出
	 * @param isStopOut
	 * @return
	 */
	public JavaLog isStopOut(boolean isStopOut){
		// When true, each output method returns false without queuing, and writeContent drops
		// entries already queued.
		this.isStopOut=isStopOut;
		return this;
	}
	/**
	 * 单文件大小
	 * @return
	 */
	public JavaLog singleFileSize(long singleFileSize){
		// Read by each checkDump, so it applies from the next entry on.
		this.singleFileSize=singleFileSize;
		return this;
	}
	/**
	 * 是否按天保存日志
	 * @param isDaySave
	 * @return
	 */
	public JavaLog isDaySave(boolean isDaySave){
		// Read by each checkDump; turning it on compares today with the time the current file was
		// opened.
		this.isDaySave=isDaySave;
		return this;
	}
	/**
	 * 历史保存天数
	 * @param historySaveDay
	 * @return
	 */
	public JavaLog historySaveDay(Integer historySaveDay){
		this.historySaveDay=historySaveDay;
		// The cleanup starts at once with the new value; null makes that run do nothing.
		clearHistoryPeacekeepMember.execute(historySaveDay);
		return this;
	}
	/**
	 * 输出文件夹路径
	 * @return
	 */
	public String outFileDirPath() {
		return outFileDirPath;
	}
	/**
	 * 设置输出文件夹路径
	 * @param outFileDirPath
	 * @return
	 */
	public JavaLog outFileDirPath(String outFileDirPath) {
		// A changed folder triggers initOutStream() at once, which reopens the stream only if the
		// file name is also set.
		outputLock.lock();
		try{
			String oldOutFileDirPath=this.outFileDirPath;
			this.outFileDirPath=outFileDirPath;
			if(!SmallTool.isEqual(oldOutFileDirPath,outFileDirPath)){
				initOutStream();
			}
			return this;
		}finally{
			outputLock.unlock();
		}
	}
	/**
	 * 输出文件名
	 * @return
	 */
	public String outFileName() {
		return outFileName;
	}
	/**
	 * 设置输出文件名
	 * @param outFileName
	 * @return
	 */
	public JavaLog outFileName(String outFileName) {
		// A changed name triggers initOutStream() at once, as in outFileDirPath(String).
		outputLock.lock();
		try{
			String oldOutFileName=this.outFileName;
			this.outFileName=outFileName;
			if(!SmallTool.isEqual(oldOutFileName,outFileName)){
				initOutStream();
			}
			return this;
		}finally{
			outputLock.unlock();
		}
	}
	public JavaLog outFilePath(String outFileDirPath,String outFileName){
		// Does not open anything; if a stream is already open, writes keep going to it until
		// initOutStream() runs.
		return outFilePath(outFileDirPath,outFileName,false);
	}
	public JavaLog outFilePath(String outFileDirPath,String outFileName,boolean isCheckInitOutStream){
		outputLock.lock();
		try{
			String oldOutFileDirPath=this.outFileDirPath;
			String oldOutFileName=this.outFileName;
			this.outFileDirPath=outFileDirPath;
			this.outFileName=outFileName;
			if(isCheckInitOutStream){
				// Reopens only when the folder or the name has changed.
				if(!SmallTool.isEqual(oldOutFileDirPath,outFileDirPath)||!SmallTool.isEqual(oldOutFileName,outFileName)){
					initOutStream();
				}
			}
			return this;
		}finally{
			outputLock.unlock();
		}
	}
	/**
	 * 构建输出流
	 * @param file
	 * @param isAppend
	 * @return
	 */
	public static BufferedOutputStream createOutStream(File file,boolean isAppend){
		// Returns null for a null file or when the file cannot be opened; isAppend false truncates
		// an existing file.
		if(file==null){
			return null;
		}
		try {
			File parentFile=file.getParentFile();
			if(parentFile!=null&&!parentFile.isDirectory()){
				parentFile.mkdirs();
			}
			return new BufferedOutputStream(new FileOutputStream(file,isAppend));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
