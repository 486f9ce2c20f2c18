/*
 * Wraps a Hibernate native SQL query together with the session it belongs to, so callers can set
 * up result mapping and read results through chained calls. A caller gets an instance from build
 * and can bind parameters through a QueryAssist. It then chooses resultEntity or one or more
 * columnType* methods to say how rows map, and finally reads with get, findFirst or list. Each
 * configuring method changes the wrapped query in place and returns this, so the order of calls is
 * the order in which scalars are registered. The session is read only to look up the entity
 * metamodel when resultEntity chooses a mapping.
 */
package com.net.comn.dao;

import com.java.comn.assist.Paginate;
import com.java.comn.util.ClassUtil;
import com.java.comn.util.ObjUtil;

import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.query.NativeQuery;
import org.hibernate.query.internal.NativeQueryImpl;
import org.hibernate.transform.Transformers;
import org.hibernate.type.BigDecimalType;
import org.hibernate.type.BigIntegerType;
import org.hibernate.type.BinaryType;
import org.hibernate.type.BlobType;
import org.hibernate.type.BooleanType;
import org.hibernate.type.ByteType;
import org.hibernate.type.DoubleType;
import org.hibernate.type.FloatType;
import org.hibernate.type.IntegerType;
import org.hibernate.type.LongType;
import org.hibernate.type.ShortType;
import org.hibernate.type.StringType;
import org.hibernate.type.TimestampType;
import org.hibernate.type.Type;

/**
 * Hibernate SQLQuery查询工具类
 */
public class SQLQueryHelper{

    /**
     * 执行事务的Session信息
     */
    private Session session;

    /**
     * 当前查询
     */
    private NativeQuery<?> query;

    /**
     * Private so that instances come only from build, which stores both fields only when both are
     * non-null.
     */
    private SQLQueryHelper(){}


    /**
     * Returns null instead of a helper when either argument is null, so callers must check the
     * result before chaining. Otherwise both values are stored as given and the query is left
     * untouched.
     */
    public static SQLQueryHelper build(Session session,NativeQuery<?> query){
        if(session==null || query==null){
            return null;
        }
        SQLQueryHelper sqlQueryHelper = new SQLQueryHelper();
        sqlQueryHelper.session = session;
        sqlQueryHelper.query = query;
        return sqlQueryHelper;
    }


    /**
     * 获得SQLQuery查询
     * @return
     */
    public NativeQuery<?> getSqlQuery() {
        return query;
    }


    public Session getSession() {
        return session;
    }



    /**
     * The QueryAssist writes its own values into the wrapped query. queryAssist must be non-null
     * because it is called with no guard.
     */
    public void setParameter(QueryAssist queryAssist) {
        queryAssist.setParameter(getSqlQuery());
    }


    /**
     * 设置返回结果的实体类型
     * 如果实体类型是Map，将进行Map格式映射
     * 如果实体类型本身可以查询，将自行查询
     * 如果实体类型是查询指定字段返回实体则适用于
     *        SELECT id,code AS name FROM tab_example
     * @param clazz 实体类型
     * @return
     */
    public SQLQueryHelper resultEntity(Class<?> clazz){
        // A null class leaves the query unchanged, so rows keep Hibernate's default shape.
        if(query==null || clazz==null){
            return this;
        }else if(ClassUtil.isInheritType(Map.class,clazz)){
            query.unwrap(NativeQueryImpl.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
        }else if(session==null){
            return this;
        }else if(getSession().getSessionFactory().getMetamodel().entity(clazz.getName())!=null){
            query.addEntity(clazz);
        }else{
            // aliasToBean needs each selected alias to match a property of clazz. The columnType*
            // methods can fix the Java type of each aliased value handed to the setters.
            query.unwrap(NativeQueryImpl.class).setResultTransformer(Transformers.aliasToBean(clazz));
        }
        return this;
    }


    /**
     * 字符串类型映射
     * @param columnNames 查询字段映射
     * @return
     */
    public SQLQueryHelper columnTypeString(String... columnNames){
        // Names are registered in the order given. Once any scalar is declared, Hibernate returns
        // only the declared columns, so every column the result needs must be registered through
        // these methods. A null or empty name list leaves the query unchanged; the other typed
        // methods below follow the same rule.
        if(query==null || columnNames==null || columnNames.length==0){
            return this;
        }
        for(String columnName:columnNames){
            query.addScalar(columnName, StringType.INSTANCE);
        }
        return this;
    }

    /**
     * 字节类型映射
     * @param columnNames 查询字段映射
     * @return
     */
    public SQLQueryHelper columnTypeByte(String... columnNames){
        if(query==null || columnNames==null || columnNames.length==0){
            return this;
        }
        for(String columnName:columnNames){
            query.addScalar(columnName, ByteType.INSTANCE);
        }
        return this;
    }

    /**
     * 短整数类型映射
     * @param columnNames 查询字段映射
     * @return
     */
    public SQLQueryHelper columnTypeShort(String... columnNames){
        if(query==null || columnNames==null || columnNames.length==0){
            return this;
        }
        for(String columnName:columnNames){
            query.addScalar(columnName, ShortType.INSTANCE);
        }
        return this;
    }

    /**
     * 整型类型映射
     * @param columnNames 查询字段映射
     * @return
     */
    public SQLQueryHelper columnTypeInteger(String... columnNames){
        if(query==null || columnNames==null || columnNames.length==0){
            return this;
        }
        for(String columnName:columnNames){
            query.addScalar(columnName, IntegerType.INSTANCE);
        }
        return this;
    }

    /**
     * 长整型类型映射
     * @param columnNames 查询字段映射
     * @return
     */
    public SQLQueryHelper columnTypeLong(String... columnNames){
        if(query==null || columnNames==null || columnNames.length==0){
            return this;
        }
        for(String columnName:columnNames){
            query.addScalar(columnName, LongType.INSTANCE);
        }
        return this;
    }


    /**
     * 无限精度的整型类型映射
     * @param columnNames 查询字段映射
     * @return
     */
    public SQLQueryHelper columnTypeBigInteger(String... columnNames){
        if(query==null || columnNames==null || columnNames.length==0){
            return this;
        }
        for(String columnName:columnNames){
            query.addScalar(columnName, BigIntegerType.INSTANCE);
        }
        return this;
    }

    /**
     * 浮点数类型映射
     * @param columnNames 查询字段映射
     * @return
     */
    public SQLQueryHelper columnTypeFloat(String... columnNames){
        if(query==null || columnNames==null || columnNames.length==0){
            return this;
        }
        for(String columnName:columnNames){
            query.addScalar(columnName, FloatType.INSTANCE);
        }
        return this;
    }

    /**
     * 双精度类型映射
     * @param columnNames 查询字段映射
     * @return
     */
    public SQLQueryHelper columnTypeDouble(String... columnNames){
        if(query==null || columnNames==null || columnNames.length==0){
            return this;
        }
        for(String columnName:columnNames){
            query.addScalar(columnName, DoubleType.INSTANCE);
        }
        return this;
    }

    /**
     * 无限精度的数字类型映射
     * @param columnNames 查询字段映射
     * @return
     */
    public SQLQueryHelper columnTypeBigDecimal(String... columnNames){
        if(query==null || columnNames==null || columnNames.length==0){
            return this;
        }
        for(String columnName:columnNames){
            query.addScalar(columnName, BigDecimalType.INSTANCE);
        }
        return this;
    }


    /**
     * 日期类型映射
     * @param columnNames 查询字段映射
     * @return
     */
    public SQLQueryHelper columnTypeDate(String... columnNames){
        if(query==null || columnNames==null || columnNames.length==0){
            return this;
        }
        for(String columnName:columnNames){
            // TimestampType is used for dates, so values keep their time of day instead of being
            // cut to a date only.
            query.addScalar(columnName, TimestampType.INSTANCE);
        }
        return this;
    }


    /**
     * 布尔映射
     * @param columnNames 查询字段映射
     * @return
     */
    public SQLQueryHelper columnTypeBoolean(String... columnNames){
        if(query==null || columnNames==null || columnNames.length==0){
            return this;
        }
        for(String columnName:columnNames){
            query.addScalar(columnName, BooleanType.INSTANCE);
        }
        return this;
    }


    /**
     * Blob类型映射
     * @param columnNames 查询字段映射
     * @return
     */
    public SQLQueryHelper columnTypeBlob(String... columnNames){
        if(query==null || columnNames==null || columnNames.length==0){
            return this;
        }
        for(String columnName:columnNames){
            query.addScalar(columnName, BlobType.INSTANCE);
        }
        return this;
    }

    /**
     * Binary类型映射
     * @param columnNames 查询字段映射
     * @return
     */
    public SQLQueryHelper columnTypeBinary(String... columnNames){
        if(query==null || columnNames==null || columnNames.length==0){
            return this;
        }
        for(String columnName:columnNames){
            query.addScalar(columnName, BinaryType.INSTANCE);
        }
        return this;
    }


    /**
     * 映射指定类型
     * @param type 映射类型
     * @param columnNames 查询字段映射
     * @return
     */
    public SQLQueryHelper columnType(Type type,String... columnNames){
        // Generic form of the typed helpers above, for any Hibernate Type. A null type also skips
        // registration.
        if(query==null || type==null || columnNames==null || columnNames.length==0){
            return this;
        }
        for(String columnName:columnNames){
            query.addScalar(columnName, type);
        }
        return this;
    }



    /**
     * 获得第一条数据
     * @return
     */
    public Object get(){
        // Passes Object.class as the target and null as the fallback, so no conversion target
        // narrows the first value.
        return get(Object.class,null);
    }

    /**
     * 获得第一条数据
     * @param type
     * @param ifNull
     * @return
     */
    public <V> V get(Class<V> type,V ifNull){
        if(query==null || type==null){
            return ifNull;
        }
        // Forcing a one-row window before uniqueResult makes a query that matches many rows yield
        // its first row instead of failing as non-unique. The window stays on the query, so a
        // later list() call with no paginate also returns at most one row. The raw value goes to
        // ObjUtil.valueConvert with ifNull as its fallback argument.
        query.setFirstResult(0);
        query.setMaxResults(1);
        return ObjUtil.valueConvert(query.uniqueResult(),type, ifNull);
    }

    /**
     * 获得第一条数据
     * @param type
     * @param ifNull
     * @param <V>
     * @return
     */
    public <V> V findFirst(Class<V> type,V ifNull){
        // Takes the same steps as get(Class, V), including leaving the one-row limit on the query.
        if(query==null || type==null){
            return ifNull;
        }
        query.setFirstResult(0);
        query.setMaxResults(1);
        return ObjUtil.valueConvert(query.uniqueResult(),type, ifNull);
    }



    /**
     * 获得查询结果集合
     * @param <V>
     * @return 返回结果
     */
    public <V> List<V> list(){
        // Passing null sets no offset or limit in this call, so any window set earlier, for
        // example by get, stays in effect.
        return list((Paginate)null);
    }

    /**
     * 获得查询结果集合提供分页信息
     * @param paginate 分页信息
     * @param <V>
     * @return 返回结果
     */
    public <V> List<V> list(Paginate paginate){
        // With startIndex 20 and pageSize 10 the query skips 20 rows and returns at most 10, rows
        // 21 to 30. The unchecked cast relies on the caller's V matching the mapping configured
        // earlier.
        if(paginate !=null){
            query.setFirstResult(paginate.getStartIndex());
            query.setMaxResults(paginate.getPageSize());
        }
        return (List<V>)query.list();
    }



}
