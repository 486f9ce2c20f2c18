/*
 * Generates a Spring service interface and implementation source file for each model class by
 * filling two FreeMarker templates read from the classpath. The batch method lists a package's
 * classes through ClassUtil, calls the per-class method for each one and prints success or
 * failure. The per-class method splits the model's package into parent and last segment and
 * derives several name variants. It creates the parent package's folder under the save root, then
 * renders service.ftl into service/<Name>Service.java and serviceImpl.ftl into
 * service/impl/<Name>ServiceImpl.java. It returns false for missing input or any exception.
 */
package com.net.comn.util;

import com.java.comn.util.ClassUtil;
import com.java.comn.util.FileUtil;
import com.java.comn.util.SmallTool;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateExceptionHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Table;

/**
 * 根据Hibernate的Model对象生成Spring的service和serviceImpl
 * <p>
 * 前提是使用Hibernate框架的Model对象
 * </p>
 * 
 */
public final class HibernateServiceUtil {

	/**
	 * Runs batch generation with a fixed model package, author and output root.
	 */
	public static void main(String[] args) {
		/** 根据包自动生产 */
		createServiceFile("com.hybd.server808.data.model", "张三", "D:/workspaces/car_platform/808_server/src/java/");
	}

	/**
	 * 批量创建Service文件
	 * 
	 * @param packageName
	 *            model对象的包路径
	 * @param author
	 *            编者
	 * @param saveRootDir
	 *            保存根路径
	 */
	public static void createServiceFile(String packageName, String author, String saveRootDir) {
		if (SmallTool.isEmpty(packageName) || SmallTool.isEmpty(saveRootDir)) {
			return;
		}
		List<Class<?>> list = ClassUtil.getPackageClass(packageName);
		for (Class<?> clazz : list) {
			System.out.println(clazz + " - " + (createServiceFile(clazz, author, saveRootDir) ? "成功" : "失败"));
		}
	}

	/**
	 * 创建服务对象文件
	 * 
	 * @param modelClass
	 *            model对象class
	 * @param author
	 *            编者
	 * @param saveRootDir
	 *            保存根路径，例如：/usr/src/java/
	 */
	public static boolean createServiceFile(Class<?> modelClass, String author, String saveRootDir) {
		if (modelClass == null || SmallTool.isEmpty(saveRootDir)) {
			return false;
		}
		try {
			/**
			 * classifyDir - 对应包名(最后一个.之前的字符串)，modelDirName - 对应子包名(最后一个.之后的字符串)
			 */
			Package classPackage = modelClass.getPackage();
			String classifyDir = null;
			String modelDirName = null;
			// Example: package a.b.model gives classifyDir "a.b." and modelDirName "model.". A
			// package without dots, such as model, gives "model." and "". A class without a
			// package gives "" for both.
			if (classPackage != null) {
				String modelDir = classPackage.getName();
				int lastSplit = modelDir.lastIndexOf('.');
				if (lastSplit >= 0) {
					classifyDir = modelDir.substring(0, lastSplit) + ".";
					modelDirName = modelDir.substring(lastSplit + 1) + ".";
				} else {
					classifyDir = modelDir + ".";
					modelDirName = "";
				}
			} else {
				classifyDir = "";
				modelDirName = "";
			}

			// serviece文件所在根路径（不存在则自动创建）
			File saveRootFileDir = FileUtil.createFolder(saveRootDir + File.separator + classifyDir.replace(".", "/"));
			if (saveRootFileDir == null || !saveRootFileDir.isDirectory()) {
				return false;
			}

			// 注解对象
			Table table = modelClass.getAnnotation(Table.class);

			// 各种类型命名
			String className = modelClass.getSimpleName();
			String lowerClassName = SmallTool.firstOneLowerCase(className);
			String underlineClassName = SmallTool.humpToUnderline(lowerClassName);
			String initialClassName = SmallTool.initial(className);
			// The table name is the lower-cased @Table name when the annotation is present.
			// Otherwise it is "s_" followed by the underscore form that SmallTool.humpToUnderline
			// returns.
			String tableName = table != null ? table.name().toLowerCase() : ("s_" + underlineClassName);

			Configuration cfg = new Configuration(Configuration.VERSION_2_3_23); // 设置FreeMarker的版本
			// Templates are resolved from the classpath root, so the .ftl names below are resource
			// paths relative to it.
			cfg.setClassForTemplateLoading(HibernateServiceUtil.class, "/");
			cfg.setDefaultEncoding("UTF-8"); // 设置FreeMarker的模板编码
			// 模板异常直接抛出
			cfg.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
			// 加载模板配置，使用指定的默认编码来读取模板
			Template temp = cfg.getTemplate("com/net/comn/templatefile/service.ftl");

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("classifyDir", classifyDir);
			params.put("modelDirName", modelDirName);
			params.put("className", className);
			params.put("lowerClassName", lowerClassName);
			params.put("underlineClassName", underlineClassName);
			params.put("initialClassName", initialClassName);
			params.put("tableName", tableName);
			// The author passes through SmallTool.toString with an empty default.
			params.put("author", SmallTool.toString(author, ""));

			// 输出接口文件
			OutputStream serviceFos = new FileOutputStream(FileUtil.createFile(saveRootFileDir.getAbsolutePath() + File.separator + "service" + File.separator + modelClass.getSimpleName() + "Service.java"));
			try {
				temp.process(params, new OutputStreamWriter(serviceFos, "UTF-8"));
				serviceFos.flush();
			} finally {
				FileUtil.closeStream(serviceFos);
			}

			// The impl template reuses the same configuration and parameter map.
			temp = cfg.getTemplate("com/net/comn/templatefile/serviceImpl.ftl");

			// 输出实现类文件
			OutputStream serviceImplFos = new FileOutputStream(FileUtil.createFile(saveRootFileDir.getAbsolutePath() + File.separator + "service" + File.separator + "impl" + File.separator + modelClass.getSimpleName() + "ServiceImpl.java"));
			try {
				temp.process(params, new OutputStreamWriter(serviceImplFos, "UTF-8"));
				serviceImplFos.flush();
			} finally {
				FileUtil.closeStream(serviceImplFos);
			}

			// True only after both files are written. If the impl step throws, the interface file
			// already written stays on disk and the method returns false.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
