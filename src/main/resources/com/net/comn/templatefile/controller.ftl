package ${classifyDir};

import ${superClassPath};

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * ${className}控制器，模型：${classifyDirName}.${modelDirName}.${className}
 *
 * @author ${author}
 */
@Controller
@RequestMapping("/${classifyDirName}/${lowerClassName}")
public class ${className}Controller extends ${superClassName} {

	/** 视图目录 */
	public static final String VIEW_DIR = "${classifyDirName}/${underlineClassName}/";
}
