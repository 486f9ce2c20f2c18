/*
 * Renders FreeMarker templates from an in-memory string or from a file on disk. Each call builds a
 * fresh Configuration with the same settings: China locale, fixed date, time and number formats,
 * classic compatibility and rethrown template errors. String rendering returns text decoded with
 * the chosen charset. File rendering goes through templateFileOutStream, which loads the template
 * by name from its parent directory and returns the rendered bytes. templateFileOutByte returns
 * those bytes as an array, and templateFileOut writes them to a file with the template's name in
 * an output folder. A null charset means UTF-8, and any caught exception is printed and yields
 * null.
 */
package com.net.comn.util;

import com.java.comn.util.CharsetUtil;
import com.java.comn.util.FileUtil;
import com.java.comn.util.SmallTool;

import freemarker.cache.FileTemplateLoader;
import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateExceptionHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Map;

/**
 * FreeMarker工具
 * <p>
 * 1.需要导入freemarker依赖jar包
 * </p>
 */
public final class FreeMarkerUtil {

	/**
	 * 模板字符串输出
	 * 
	 * @param templateString
	 * @param params
	 * @return 输出字符串
	 */
	public static String templateStringOut(String templateString, Map<String, Object> params) {
		return templateStringOut(templateString, params, CharsetUtil.UTF_8);
	}

	/**
	 * 模板字符串输出
	 * 
	 * @param templateString
	 * @param params
	 * @param encode
	 * @return 输出字符串
	 */
	public static String templateStringOut(String templateString, Map<String, Object> params, Charset encode) {
		// A null template yields null, and one that SmallTool.isEmpty reports as empty yields ""
		// without building a configuration.
		if (templateString == null) {
			return null;
		} else if (SmallTool.isEmpty(templateString)) {
			return "";
		}

		ByteArrayOutputStream out = null;
		OutputStreamWriter outputStreamWriter = null;
		try {
			if (encode == null) {
				encode = CharsetUtil.UTF_8;
			}

			StringTemplateLoader stringTemplateLoader = new StringTemplateLoader();
			// The loader is created per call and holds only this template under the fixed name
			// "stringTemplate". The same name is passed to getTemplate below.
			stringTemplateLoader.putTemplate("stringTemplate", templateString);

			Configuration cfg = new Configuration(Configuration.VERSION_2_3_23); // 设置FreeMarker的版本
			cfg.setDefaultEncoding(encode.name()); // 设置FreeMarker的模板编码
			cfg.setLocale(Locale.CHINA); // 提高FreeMarker的国际化水平，可直接指定成Locale.SIMPLIFIED_CHINESE
			// URL编码格式
			cfg.setURLEscapingCharset(encode.name());
			// 日期格式
			cfg.setDateFormat("yyyy-MM-dd");
			cfg.setTimeFormat("HH:mm:ss");
			cfg.setDateTimeFormat("yyyy-MM-dd HH:mm:ss");
			// 数字格式
			cfg.setNumberFormat("#.##############################");
			// 开发效率，而不在乎性能的情况下进行，这样可使FreeMarker用JavaBean经典的习惯来访问变量
			cfg.setClassicCompatible(true);
			// 模板异常直接抛出
			cfg.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
			// 设置模板加载路径方式
			cfg.setTemplateLoader(stringTemplateLoader);
			// 加载模板配置，使用指定的默认编码来读取模板
			Template temp = cfg.getTemplate("stringTemplate", encode.name());
			if (temp == null) {
				return null;
			}

			// 输出模板生成的内容
			out = new ByteArrayOutputStream();
			// The writer encodes with the same charset that later decodes the bytes, so characters
			// survive the round trip back to a String.
			outputStreamWriter = new OutputStreamWriter(out, encode.name());
			temp.process(params, outputStreamWriter);
			out.flush();

			return new String(out.toByteArray(), encode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileUtil.closeStream(outputStreamWriter);
			FileUtil.closeStream(out);
		}
		// Reached only when an exception was caught above.
		return null;
	}

	/**
	 * 模板文件输出
	 * 
	 * @param templateFilePath
	 * @param params
	 * @param outDirPath
	 * @return 输出文件
	 */
	public static File templateFileOut(String templateFilePath, Map<String, Object> params, String outDirPath) {
		return templateFileOut(templateFilePath, params, CharsetUtil.UTF_8, outDirPath);
	}

	/**
	 * 模板文件输出
	 * 
	 * @param templateFilePath
	 * @param params
	 * @param encode
	 * @param outDirPath
	 * @return 输出文件
	 */
	public static File templateFileOut(String templateFilePath, Map<String, Object> params, Charset encode, String outDirPath) {
		// The File overload returns null when the template is null or not a regular file.
		return templateFileOut(FileUtil.getFile(templateFilePath), params, encode, outDirPath);
	}

	/**
	 * 模板文件输出
	 * 
	 * @param templateFile
	 * @param params
	 * @param encode
	 * @param outDirPath
	 * @return 输出文件
	 */
	public static File templateFileOut(File templateFile, Map<String, Object> params, Charset encode, String outDirPath) {
		ByteArrayOutputStream byteArrayOutputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			byteArrayOutputStream = templateFileOutStream(templateFile, params, encode);
			// An empty output directory path makes this return null even though the template was
			// already rendered.
			if (byteArrayOutputStream == null || SmallTool.isEmpty(outDirPath)) {
				return null;
			}

			File outDir = FileUtil.createFolder(outDirPath);
			if (outDir == null) {
				return null;
			}

			// The output keeps the template's file name, so rendering templates/page.html into out
			// yields out/page.html. An existing file there is overwritten.
			File file = new File(outDir, templateFile.getName());
			fileOutputStream = new FileOutputStream(file);
			byteArrayOutputStream.writeTo(fileOutputStream);
			return file;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileUtil.closeStream(byteArrayOutputStream);
			FileUtil.closeStream(fileOutputStream);
		}
		return null;
	}

	/**
	 * 模板文件输出
	 * 
	 * @param templateFile
	 * @param params
	 * @param encode
	 * @return byte数组
	 */
	public static byte[] templateFileOutByte(File templateFile, Map<String, Object> params, Charset encode) {
		ByteArrayOutputStream out = null;
		try {
			out = templateFileOutStream(templateFile, params, encode);
			if (out == null) {
				return null;
			} else {
				// The array holds everything the template wrote, encoded with the given charset.
				return out.toByteArray();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			FileUtil.closeStream(out);
		}
	}

	/**
	 * 模板文件输出
	 * 
	 * @param templateFile
	 * @param params
	 * @param encode
	 * @return
	 */
	public static ByteArrayOutputStream templateFileOutStream(File templateFile, Map<String, Object> params, Charset encode) {
		if (templateFile == null || !templateFile.isFile()) {
			return null;
		}

		if (encode == null) {
			encode = CharsetUtil.UTF_8;
		}

		OutputStreamWriter outputStreamWriter = null;
		try {
			// 模板加载方式
			FileTemplateLoader fileTemplateLoader = new FileTemplateLoader(templateFile.getAbsoluteFile().getParentFile());

			Configuration cfg = new Configuration(Configuration.VERSION_2_3_23); // 设置FreeMarker的版本
			cfg.setDefaultEncoding(encode.name()); // 设置FreeMarker的模板编码
			cfg.setLocale(Locale.CHINA); // 提高FreeMarker的国际化水平，可直接指定成Locale.SIMPLIFIED_CHINESE
			// URL编码格式
			cfg.setURLEscapingCharset(encode.name());
			// 日期格式
			cfg.setDateFormat("yyyy-MM-dd");
			cfg.setTimeFormat("HH:mm:ss");
			cfg.setDateTimeFormat("yyyy-MM-dd HH:mm:ss");
			// 数字格式
			cfg.setNumberFormat("#.##############################");
			// 开发效率，而不在乎性能的情况下进行，这样可使FreeMarker用JavaBean经典的习惯来访问变量
			cfg.setClassicCompatible(true);
			// 模板异常直接抛出
			cfg.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
			// 设置模板加载路径方式
			cfg.setTemplateLoader(fileTemplateLoader);
			// 加载模板配置，使用指定的默认编码来读取模板
			Template temp = cfg.getTemplate(templateFile.getName(), encode.name());
			if (temp == null) {
				return null;
			}

			// 输出模板生成的内容
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			outputStreamWriter = new OutputStreamWriter(out, encode.name());
			temp.process(params, outputStreamWriter);
			out.flush();

			return out;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the writer also closes the ByteArrayOutputStream, but that stream keeps its
			// bytes after close, so the returned buffer stays readable.
			FileUtil.closeStream(outputStreamWriter);
		}
		return null;
	}

	/**
	 * 创建文件模板加载器
	 * 
	 * @param baseDir
	 * @return
	 */
	public static FileTemplateLoader createFileTemplateLoader(File baseDir) {
		// Null or non-directory input, and any error from the constructor, give null.
		if (baseDir == null || !baseDir.isDirectory()) {
			return null;
		}

		try {
			return new FileTemplateLoader(baseDir);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

}
