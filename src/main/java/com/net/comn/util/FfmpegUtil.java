/*
 * Converts media files to low-bitrate mp3 or mp4 by running an ffmpeg executable kept under the
 * class root path. The static initializer builds the platform-specific executable path and calls
 * FileUtil.copyResourceFile when no file is there. It records in ffmpegIsOk whether the file then
 * exists, and on non-Windows systems sets its mode to 755. Both conversion methods return null
 * while that flag is false. Otherwise they run ffmpeg through CmdExecutor with one shared callback
 * and return the target file only when the execution reports success.
 */
package com.net.comn.util;

import com.java.comn.util.ClassUtil;
import com.java.comn.util.CmdExecutor;
import com.java.comn.util.FileUtil;
import com.java.comn.util.OSUtil;

import java.io.File;
import java.io.PrintStream;

/**
 * ffmpeg转换工具，仅仅支持：mp3、mp4
 */
public final class FfmpegUtil {

	private static String ffmpegPath;

	private static boolean ffmpegIsOk;

	private final static CmdExecutor.ExecutorProcess executorProcess;

	static {
		String ffmpegName = OSUtil.WINDOWS ? "ffmpeg.exe" : "ffmpeg";
		ffmpegPath = FileUtil.toStandardPath(ClassUtil.getRootPath() + File.separator + ffmpegName, File.separator);
		if (!FileUtil.isFile(ffmpegPath)) {
			FileUtil.copyResourceFile(ffmpegName, ffmpegPath);
		}
		// The file is checked again after the copy attempt, so a failed copy leaves the flag false
		// and disables every conversion.
		ffmpegIsOk = FileUtil.isFile(ffmpegPath);
		if (ffmpegIsOk && !OSUtil.WINDOWS) {
			CmdExecutor.exec("/bin/chmod", "755", ffmpegPath);
		}
		executorProcess = new CmdExecutor.ExecutorProcess() {
			@Override
			public boolean start() {
				// Returns the same flag the conversion methods check before calling CmdExecutor.
				return FfmpegUtil.ffmpegIsOk;
			}

			@Override
			public void receive(Process proc, String line, PrintStream out) {
				System.out.println(line);
			}

			@Override
			public void fault(Process proc, Throwable e) {
				e.printStackTrace();
			}
		};
	}

	/**
	 * ffmpeg -i srcFileName -ab 24k -ar 24000 -ac 1 -aq 10 -f mp3 -y
	 * distFileName
	 * 
	 * @param sourceFilePath
	 *            待转换的文件
	 * @param targetFilePath
	 *            目标文件路径
	 * @return
	 */
	public static File convertIntoMp3(String sourceFilePath, String targetFilePath) {
		if (!ffmpegIsOk) {
			return null;
		}
		// Encodes mono audio at 24 kHz and 24k bitrate as mp3. -y lets ffmpeg overwrite an
		// existing target file.
		boolean execResult = CmdExecutor.exec(executorProcess, ffmpegPath, "-i", sourceFilePath, "-ab 24k -ar 24000 -ac 1 -aq 10 -f mp3 -y", targetFilePath);
		return execResult ? FileUtil.getFile(targetFilePath) : null;
	}

	/**
	 * ffmpeg -i srcFileName -r 10 -b:a 32k distFileName
	 * 
	 * @param sourceFilePath
	 *            待转换的文件
	 * @param targetFilePath
	 *            目标文件路径
	 * @return
	 */
	public static File convertIntoMp4(String sourceFilePath, String targetFilePath) {
		if (!ffmpegIsOk) {
			return null;
		}
		// Limits the output to 10 frames per second with 32k audio bitrate; the container follows
		// the target file name.
		boolean execResult = CmdExecutor.exec(executorProcess, ffmpegPath, "-i", sourceFilePath, "-r 10 -b:a 32k", targetFilePath);
		return execResult ? FileUtil.getFile(targetFilePath) : null;
	}

}
