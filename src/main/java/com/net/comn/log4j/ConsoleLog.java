/*
 * Routes console output into commons-logging. Two PrintStream subclasses wrap the original
 * System.out and System.err, captured at class load, and send each print or println value to the
 * System.out or System.err logger as one entry: info for out, error for err. Static methods
 * install these wrappers with System.setOut and setErr, or restore the captured originals. The
 * info and error helpers write to a separate System.log logger.
 */
package com.net.comn.log4j;

import com.java.comn.util.ThreadUtil;

import java.io.PrintStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @ClassName: ConsoleLog
 * @Description: 屏幕打印日志
 */
public final class ConsoleLog
{

	/**
	 * Captured once when the class loads, so recovery restores this stream even if System.out was
	 * replaced later by other code.
	 */
	private static final PrintStream _systemOutStream = System.out;

	private static final PrintStream _systemErrStream = System.err;

	//System.out日志输出logger标签
	public static final String SystemOutTag = "System.out";
	//System.err日志输出logger标签
	public static final String SystemErrTag = "System.err";
	//log4j日志输出logger标签
	public static final String SystemLogTag = "System.log";

	protected static final Log _systemOutLog = LogFactory.getLog(SystemOutTag);

	protected static final Log _systemErrLog = LogFactory.getLog(SystemErrTag);

	protected static final Log _systemLog = LogFactory.getLog(SystemLogTag);

	// 将System的out输出重定向
	private final static PrintStream _controlPrintStreamOut = new PrintStream(_systemOutStream)
	{

		// Each print and println overload logs the value as one info entry instead of writing it
		// to the wrapped stream; a print followed by println yields two separate entries. The
		// write methods are not overridden, so raw byte writes still reach the original stream.
		@Override
		public void println(boolean x)
		{
			_systemOutLog.info(x);
		}

		@Override
		public void println(char x)
		{
			_systemOutLog.info(x);
		}

		@Override
		public void println(char[] x)
		{
			_systemOutLog.info(new String(x));
		}

		@Override
		public void println(double x)
		{
			_systemOutLog.info(x);
		}

		@Override
		public void println(float x)
		{
			_systemOutLog.info(x);
		}

		@Override
		public void println(int x)
		{
			_systemOutLog.info(x);
		}

		@Override
		public void println(long x)
		{
			_systemOutLog.info(x);
		}

		@Override
		public void println(Object x)
		{
			_systemOutLog.info(x);
		}

		@Override
		public void println(String x)
		{
			_systemOutLog.info(x);
		}

		@Override
		public void print(boolean x)
		{
			_systemOutLog.info(x);

		}

		@Override
		public void print(char x)
		{
			_systemOutLog.info(x);
		}

		@Override
		public void print(char[] x)
		{
			_systemOutLog.info(new String(x));

		}

		@Override
		public void print(double x)
		{
			_systemOutLog.info(x);
		}

		@Override
		public void print(float x)
		{
			_systemOutLog.info(x);
		}

		@Override
		public void print(int x)
		{
			_systemOutLog.info(x);
		}

		@Override
		public void print(long x)
		{
			_systemOutLog.info(x);
		}

		@Override
		public void print(Object x)
		{
			_systemOutLog.info(x);
		}

		@Override
		public void print(String x)
		{
			_systemOutLog.info(x);
		}

		@Override
		public void println()
		{
			// A bare println logs the two characters CR LF as its own entry.
			_systemOutLog.info("\r\n");
		}
	};

	// 将System的err输出重定向
	private final static PrintStream _controlPrintStreamErr = new PrintStream(_systemErrStream)
	{

		// Same forwarding as the out wrapper, but at error level on the System.err logger.
		@Override
		public void println(boolean x)
		{
			_systemErrLog.error(x);
		}

		@Override
		public void println(char x)
		{
			_systemErrLog.error(x);
		}

		@Override
		public void println(char[] x)
		{
			_systemErrLog.error(new String(x));
		}

		@Override
		public void println(double x)
		{
			_systemErrLog.error(x);
		}

		@Override
		public void println(float x)
		{
			_systemErrLog.error(x);
		}

		@Override
		public void println(int x)
		{
			_systemErrLog.error(x);
		}

		@Override
		public void println(long x)
		{
			_systemErrLog.error(x);
		}

		@Override
		public void println(Object x)
		{
			_systemErrLog.error(x);
		}

		@Override
		public void println(String x)
		{
			_systemErrLog.error(x);
		}

		@Override
		public void print(boolean x)
		{
			_systemErrLog.error(x);

		}

		@Override
		public void print(char x)
		{
			_systemErrLog.error(x);
		}

		@Override
		public void print(char[] x)
		{
			_systemErrLog.error(new String(x));

		}

		@Override
		public void print(double x)
		{
			_systemErrLog.error(x);
		}

		@Override
		public void print(float x)
		{
			_systemErrLog.error(x);
		}

		@Override
		public void print(int x)
		{
			_systemErrLog.error(x);
		}

		@Override
		public void print(long x)
		{
			_systemErrLog.error(x);
		}

		@Override
		public void print(Object x)
		{
			_systemErrLog.error(x);
		}

		@Override
		public void print(String x)
		{
			_systemErrLog.error(x);
		}

		@Override
		public void println()
		{
			// Unlike the other overrides in this wrapper, the no-argument println logs at info
			// level.
			_systemErrLog.info("\r\n");
		}
	};

	/**
	 * 将System.out输出重定向  
	 */
	public static void systemOutStreamToLog4j()
	{
		// Locking on the wrapper serializes redirect and recover for System.out with each other
		// only; code elsewhere calling System.setOut is not covered.
		synchronized(_controlPrintStreamOut)
		{
			PrintStream printStream = System.out;
			// Installs only over a plain PrintStream. A second call sees the anonymous subclass
			// and skips it, and a stream already replaced by some other PrintStream subclass is
			// left alone.
			if(printStream != null && printStream != _controlPrintStreamOut && (printStream.getClass() == PrintStream.class))
			{
				//再次给确保 进行赋值的确实为系统默认的输出对象，而不是人为进行的二次赋值操作
				System.setOut(_controlPrintStreamOut);
			}
		}
	}

	/**
	 * 将System.err输出重定向  
	 */
	public static void systemErrStreamToLog4j()
	{
		synchronized(_controlPrintStreamErr)
		{
			PrintStream printStream = System.err;
			if(printStream != null && printStream != _controlPrintStreamErr && (printStream.getClass() == PrintStream.class))
			{
				//再次给确保 进行赋值的确实为系统默认的输出对象，而不是人为进行的二次赋值操作
				System.setErr(_controlPrintStreamErr);
			}
		}
	}

	/**
	 * 系统System.out输出源码撤销  
	 */
	public static void recoverSystemOutStream()
	{
		synchronized(_controlPrintStreamOut)
		{
			// The captured stream is final and set at class load, so this check only guards
			// against System.out having been null at that moment.
			if(_systemOutStream != null)
			{
				//恢复原有的系统输出流  
				System.setOut(_systemOutStream);
			}
		}
	}

	/**
	 * 系统System.err输出源码撤销  
	 */
	public static void recoverSystemErrStream()
	{
		synchronized(_controlPrintStreamErr)
		{
			if(_systemErrStream != null)
			{
				//恢复原有的系统输出流  
				System.setErr(_systemErrStream);
			}
		}
	}
	
	/**
	 * log4j打印日志信息 info级别
	 * @param content
	 */
	public static void info(Object content)
	{
		_systemLog.info(content);
	}
	
	public static void info(Throwable throwable)
	{
		// Logs the stack trace text built by ThreadUtil rather than handing the throwable to the
		// logger.
		_systemLog.info(ThreadUtil.getStackTrace(throwable));
	}
	
	/**
	 * log4j打印日志信息 error级别
	 * @param content
	 */
	public static void error(Object content)
	{
		_systemLog.error(content);
	}
	
	public static void error(Throwable throwable)
	{
		_systemLog.error(ThreadUtil.getStackTrace(throwable));
	}

}
