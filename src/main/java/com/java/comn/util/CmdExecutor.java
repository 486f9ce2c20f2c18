/*
 * Runs an external command through ProcessBuilder and hands every line it prints to an
 * ExecutorProcess callback, reporting success as exit code 0. Command strings are split on
 * whitespace into argument lists, and every path ends in exec(ExecutorProcess, List). That method
 * calls start, environment, directory and processOutput before reading, then receive for each line
 * on two reader threads, fault on errors, and finish followed by destroy at the end. Callbacks can
 * store values with addResultValue, and execForResult reads one back after the run.
 */
package com.java.comn.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public final class CmdExecutor {
	
	/**
	 * The result map is concurrent because receive is called from the two reader threads while
	 * other code may read results.
	 */
	public static abstract class ExecutorProcess {
		private Map<String,Object> resultMap=new ConcurrentHashMap<String,Object>();
		
		public boolean addResultValue(String key,Object value){
			if(SmallTool.isEmpty(key)||value==null) return false;
			resultMap.put(key, value);
			return true;
		}
		
		public <R> R getResultValue(String key,Class<R> clazz){
			return getResultValue(key,clazz,null);
		}
		
		public <R> R getResultValue(String key,Class<R> clazz,R defaultValue){
			if(SmallTool.isEmpty(key)||clazz==null) return defaultValue;
			return ObjUtil.valueConvert(resultMap.get(key),clazz,defaultValue);
		}
		
		public void clearAllResultValue(){
			resultMap.clear();
		}
		
		public Set<String> getResultKes(){
			return resultMap.keySet();
		}
		
		public Collection<Object> getResultValues(){
			return resultMap.values();
		}
		
		
		/**
		 * Clears results left from an earlier run; an override that returns false makes exec
		 * return false before any process is started.
		 */
		public boolean start(){
			this.clearAllResultValue();
			return true;
		}
		
		public void environment(Map<String,String> env) {}
		
		public File directory() {return null;}
		
		public void processOutput(Process proc,PrintStream out) {}
		
		public void processError(Process proc,String str,PrintStream out) {}
		
		public abstract void receive(Process proc,String str,PrintStream out) throws Throwable;
		
		public void finish(Process proc) {}
		
		/**
		 * IOExceptions, such as a reader failing when its stream ends or closes, are dropped
		 * silently; anything else prints its stack trace.
		 */
		public void fault(Process proc,Throwable e) {
			if(e instanceof IOException) return;
			e.printStackTrace();
		}
	}
 
	public static boolean exec(String cmd){
		if(SmallTool.isEmpty(cmd)) return false;
		// Runs of whitespace collapse to one space before splitting, so "ls   -l" becomes
		// ["ls","-l"]; an argument containing spaces is split as well, even inside quotes.
		return exec(null, Arrays.asList(cmd.trim().replaceAll("\\s{1,}", " ").split(" ")));
	} 
	
	public static boolean exec(String... cmd){
		if(cmd==null||cmd.length==0) return false;
		List<String> cmdList=new ArrayList<String>();
		for(int i=0;i<cmd.length;i++){
			cmdList.addAll(Arrays.asList(cmd[i].trim().replaceAll("\\s{1,}", " ").split(" ")));
		}
		return exec(null,cmdList);
	}
	
	
	public static boolean exec(List<String> cmd){
		return exec(null,cmd);
	}
	
	public static boolean exec(ExecutorProcess executerReceive,String cmd){
		return exec(executerReceive, Arrays.asList(cmd.trim().replaceAll("\\s{1,}", " ").split(" ")));
	}
	
	
	public static boolean exec(ExecutorProcess executerReceive,String... cmd){
		List<String> cmdList=new ArrayList<String>();
		for(int i=0;i<cmd.length;i++){
			cmdList.addAll(Arrays.asList(cmd[i].trim().replaceAll("\\s{1,}", " ").split(" ")));
		}
		return exec(executerReceive,cmdList);
	}
	
	public static boolean exec(final ExecutorProcess executerReceive,List<String> cmd){
		Process proc = null;
		PrintStream out = null;
		BufferedReader in = null;
		BufferedReader errorIn = null;
		
		// Without a caller callback, this one discards every line, but the output is still read to
		// the end.
		final ExecutorProcess tempExecuterReceive = executerReceive != null ? executerReceive : new ExecutorProcess() {
			@Override
			public void receive(Process proc, String str, PrintStream out) throws Exception {}
		};

		try {
			// This check sits inside the try, so an empty command still reaches the finally block
			// and calls finish(null).
			if(cmd==null||cmd.size()==0) return false;
			
			if(!tempExecuterReceive.start()) return false;

			ProcessBuilder builder = new ProcessBuilder();
			builder.command(cmd);
			// Stderr is merged into stdout, so the error stream is empty and its reader thread
			// reaches end of stream at once.
			builder.redirectErrorStream(true);
			
			// The builder's own environment map is passed, so an override can add or remove
			// variables in place before the process starts.
			tempExecuterReceive.environment(builder.environment());
			// A null directory, which is the default, starts the process in the JVM's current
			// working directory.
			builder.directory(tempExecuterReceive.directory());
			
			proc = builder.start();
			
			// Autoflush is on, so each println the callback writes reaches the process at once;
			// processOutput runs before reading starts and can feed input here.
			out = new PrintStream(proc.getOutputStream(),true,"UTF-8");
			
			in = new BufferedReader(new InputStreamReader(proc.getInputStream(), "GBK"));
			// Output is decoded as GBK, as is the error stream, while input is written as UTF-8.
			errorIn = new BufferedReader(new InputStreamReader(proc.getErrorStream(), "GBK"));
			
			tempExecuterReceive.processOutput(proc,out);
			
			final Process tempProc = proc;
			final PrintStream tempOut = out;
			final BufferedReader tempIn = in;
			final BufferedReader tempErrorIn = errorIn;
			// Sized for the two reader threads started below.
			final CountDownLatch readLatch = new CountDownLatch(2);
			
			// An exception from receive goes to fault for that line and reading continues; an
			// exception from readLine itself ends this thread.
			ThreadUtil.doLatchThread(readLatch, new Runnable() {
				@Override
				public void run() {
					try {
						String currentLine = null;
						while ((currentLine = tempIn.readLine()) != null) {
							try {
								tempExecuterReceive.receive(tempProc,currentLine,tempOut);
							} catch (Throwable e) {
								tempExecuterReceive.fault(tempProc,e);
							}
						}
					} catch (Throwable e) {
						tempExecuterReceive.fault(tempProc,e);
					}
				}
			});
			
			ThreadUtil.doLatchThread(readLatch, new Runnable() {
				@Override
				public void run() {
					try {
						String currentLine = null;
						while ((currentLine = tempErrorIn.readLine()) != null) {
							try {
								tempExecuterReceive.receive(tempProc,currentLine,tempOut);
							} catch (Throwable e) {
								tempExecuterReceive.fault(tempProc,e);
							}
						}
					} catch (Throwable e) {
						tempExecuterReceive.fault(tempProc,e);
					}
				}
			});
			
			// Only exit code 0 counts as success. Every output line is delivered before this
			// returns and the streams are closed.
			int exitValue = proc.waitFor();
			readLatch.await();
			return exitValue == 0;
		} catch (Throwable e) {
			// Here fault gets a null process, because the failure may come before the process
			// exists.
			tempExecuterReceive.fault(null,e);
		}finally{
			FileUtil.closeStream(out);
			FileUtil.closeStream(in);
			FileUtil.closeStream(errorIn);
			// Finish runs on every path, including failure and early return, and receives the
			// process, which may be null.
			tempExecuterReceive.finish(proc);
			if(proc!=null){
				try {
					// Destroy also runs after a normal exit, ending the process if it is still
					// alive.
					proc.destroy();
				} catch(Exception e) { }
			}
		}
		return false;
	}
	
	public static Object execForResult(ExecutorProcess executerReceive,String resultKey,String... cmd){
		// Object.class as the target type means the stored value is requested as-is.
		return execForResult(executerReceive, resultKey,Object.class,cmd);
	}
	
	public static <R> R execForResult(ExecutorProcess executerReceive,String resultKey,Class<R> resultClazz,String... cmd){
		return execForResult(executerReceive, resultKey,resultClazz, null,cmd);
	}
	
	public static <R> R execForResult(ExecutorProcess executerReceive,String resultKey,Class<R> resultClazz,R resultDefaultValue,String... cmd){
		List<String> cmdList=new ArrayList<String>();
		for(int i=0;i<cmd.length;i++){
			cmdList.addAll(Arrays.asList(cmd[i].trim().replaceAll("\\s{1,}", " ").split(" ")));
		}
		return execForResult(executerReceive, resultKey,resultClazz, resultDefaultValue,cmdList);
	}
	
	public static Object execForResult(ExecutorProcess executerReceive,String resultKey,List<String> cmd){
		return execForResult(executerReceive, resultKey,Object.class,null,cmd);
	}
	public static <R> R execForResult(ExecutorProcess executerReceive,String resultKey,Class<R> resultClazz,List<String> cmd){
		return execForResult(executerReceive, resultKey,resultClazz, null,cmd);
	}
	
	/**
	 * The exit code is ignored: the answer comes only from the callback's result map. With a null
	 * callback the command still runs, but the default is returned.
	 */
	public static <R> R execForResult(ExecutorProcess executerReceive,String resultKey,Class<R> resultClazz,R resultDefaultValue,List<String> cmd){
		try {
			exec(executerReceive,cmd);
			if(executerReceive==null) return resultDefaultValue;
			return executerReceive.<R>getResultValue(resultKey, resultClazz, resultDefaultValue);
		} catch (Exception e) {}
		return resultDefaultValue;
	}
}
