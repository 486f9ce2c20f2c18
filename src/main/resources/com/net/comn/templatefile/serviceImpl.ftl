package ${classifyDir}service.impl;

import ${classifyDir}${modelDirName}${className};
import ${classifyDir}service.${className}Service;
import com.net.comn.dao.HibernateEntityDao;

import org.springframework.stereotype.Service;

/**
 * ${className}服务实现，表：${tableName}
 *
 * @author ${author}
 */
@Service("${lowerClassName}Service")
public class ${className}ServiceImpl extends HibernateEntityDao<${className}, Long> implements ${className}Service {

	/** 表名 */
	public static final String TABLE_NAME = "${tableName}";

	/** SQL语句中的表别名 */
	public static final String TABLE_ALIAS = "${initialClassName}";

	/** 下划线形式的类名 */
	public static final String UNDERLINE_NAME = "${underlineClassName}";
}
