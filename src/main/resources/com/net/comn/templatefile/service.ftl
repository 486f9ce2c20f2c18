package ${classifyDir}service;

import ${classifyDir}${modelDirName}${className};
import com.net.comn.dao.HibernateEntityService;

/**
 * ${className}服务接口，表：${tableName}
 *
 * @author ${author}
 */
public interface ${className}Service extends HibernateEntityService<${className}, Long> {

}
