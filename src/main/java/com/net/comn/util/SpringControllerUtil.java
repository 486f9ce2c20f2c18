/*
 * Generates one Spring controller source file per model class from the classpath template
 * controller.ftl. The batch method lists a package's classes through ClassUtil and prints success
 * or failure for each one. The per-class method takes the last two segments of the model's package
 * and creates a folder named after the second-to-last segment directly under the save root. It
 * fills the template with class name variants, the superclass's simple and qualified names, and a
 * controller package built from the given root package. It writes <Name>Controller.java into that
 * folder, returning false for missing input or any exception.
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

/**
 * 根据Hibernate的Model对象生成Spring的控制器对象
 * <p>
 * 前提是使用Hibernate框架的Model对象，而且必须有一个所有该Controller父类文件
 * </p>
 * 
 */
public final class SpringControllerUtil {

	public static void main(String[] args) {
		// Runs batch generation with fixed package, superclass, author, output root and controller
		// root package.
		createControllerFile("com.hybd.server808.data.model", MediaUtil.class, "张三", "D:/workspaces/car_platform/808_server/src/java/", "com.hybd.car.controller");
	}

	/**
	 * 批量创建Controller文件
	 * 
	 * @param packageName
	 *            model对象的包路径
	 * @param superClass
	 *            父类对象class
	 * @param author
	 *            编者
	 * @param saveRootDir
	 *            保存根路径
	 * @param controllerRootPackagePath
	 *            Controller层的根包路径，只定义包，不定义目录，不需要包含Model命名
	 */
	public static void createControllerFile(String packageName, Class<?> superClass, String author, String saveRootDir, String controllerRootPackagePath) {
		// A null superClass is not rejected here; each per-class call then returns false and
		// prints a failure.
		if (SmallTool.isEmpty(packageName) || SmallTool.isEmpty(saveRootDir)) {
			return;
		}
		List<Class<?>> list = ClassUtil.getPackageClass(packageName);
		for (Class<?> clazz : list) {
			System.out.println(clazz + " - " + (createControllerFile(clazz, superClass, author, saveRootDir, controllerRootPackagePath) ? "成功" : "失败"));
		}
	}

	/**
	 * 创建Controller对象文件
	 * 
	 * @param modelClass
	 *            model对象class
	 * @param superClass
	 *            父类对象class
	 * @param author
	 *            编者
	 * @param saveRootDir
	 *            保存根路径，一般情况设置为：workspace/项目/src/main/java
	 * @param controllerRootPackagePath
	 *            Controller层的根包路径，只定义包，不定义目录，不需要包含Model命名
	 */
	public static boolean createControllerFile(Class<?> modelClass, Class<?> superClass, String author, String saveRootDir, String controllerRootPackagePath) {
		if (modelClass == null || superClass == null || SmallTool.isEmpty(saveRootDir)) {
			return false;
		}
		try {
			/**
			 * classifyDirName - 包名的倒数第二段，modelDirName - 包名的最后一段
			 */
			Package classPackage = modelClass.getPackage();
			String classifyDirName = null;
			String modelDirName = null;
			if (classPackage != null) {
				String packagePath = classPackage.getName();
				// Example: package a.b.model gives modelDirName "model" and classifyDirName "b". A
				// single segment, model, leaves classifyDirName unset, and the lines below turn it
				// into "". Unlike the service generator, no trailing dots are added.
				String[] modelDirArr = packagePath.split("\\.");
				if (modelDirArr != null) {
					if (modelDirArr.length >= 1) {
						modelDirName = modelDirArr[modelDirArr.length - 1];
					}
					if (modelDirArr.length >= 2) {
						classifyDirName = modelDirArr[modelDirArr.length - 2];
					}
				}
			}
			classifyDirName = SmallTool.toString(classifyDirName, "");
			modelDirName = SmallTool.toString(modelDirName, "");

			// 各种类型命名
			String className = modelClass.getSimpleName();
			String lowerClassName = SmallTool.firstOneLowerCase(className);
			String underlineClassName = SmallTool.humpToUnderline(lowerClassName);

			// controller文件所在根路径（不存在则自动创建）
			File saveRootFileDir = FileUtil.createFolder(saveRootDir + File.separator + classifyDirName);
			if (saveRootFileDir == null || !saveRootFileDir.isDirectory()) {
				return false;
			}

			Configuration cfg = new Configuration(Configuration.VERSION_2_3_23); // 设置FreeMarker的版本
			cfg.setClassForTemplateLoading(SpringControllerUtil.class, "/");
			cfg.setDefaultEncoding("UTF-8"); // 设置FreeMarker的模板编码
			// 模板异常直接抛出
			cfg.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
			// 加载模板配置，使用指定的默认编码来读取模板
			Template temp = cfg.getTemplate("com/net/comn/templatefile/controller.ftl");

			Map<String, Object> params = new HashMap<String, Object>();
			// Example: root package com.x.controller and segment b give com.x.controller.b. A null
			// root package would make Java concatenation produce "null.b".
			params.put("classifyDir", controllerRootPackagePath + "." + classifyDirName);
			params.put("classifyDirName", classifyDirName);
			params.put("modelDirName", modelDirName);
			params.put("className", className);
			params.put("author", SmallTool.toString(author, ""));
			params.put("superClassName", superClass.getSimpleName());
			params.put("lowerClassName", lowerClassName);
			params.put("underlineClassName", underlineClassName);
			params.put("superClassPath", superClass.getPackage().getName() + "." + superClass.getSimpleName());

			// 输出控制器文件
			OutputStream serviceFos = new FileOutputStream(FileUtil.createFile(saveRootFileDir.getAbsolutePath() + File.separator + modelClass.getSimpleName() + "Controller.java"));
			try {
				temp.process(params, new OutputStreamWriter(serviceFos, "UTF-8"));
				serviceFos.flush();
			} finally {
				FileUtil.closeStream(serviceFos);
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
