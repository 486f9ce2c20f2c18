/*
 * Generic Hibernate DAO built on Spring's HibernateDaoSupport. It offers CRUD for entity T, whose
 * class comes from the subclass's type argument, plus HQL and native SQL helpers. Each query
 * helper first turns positional ? marks into named parameters with questionMarkConvert, then binds
 * values under the same QUESTION_MARK_PREFIX plus index with setQueryParam, so the two must stay
 * in step. Sessions from getSession use COMMIT flush mode. Native queries pass through
 * setResultEntity, which picks a map, mapped-entity or bean result shape.
 */
package com.net.comn.dao;

import com.java.comn.assist.Paginate;
import com.java.comn.util.ClassUtil;
import com.java.comn.util.ObjUtil;
import com.java.comn.util.SmallTool;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.hibernate.FlushMode;
import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.NativeQuery;
import org.hibernate.query.Query;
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
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

public class HibernateEntityDao<T, ID extends Serializable> extends HibernateDaoSupport
		implements HibernateEntityService<T, ID> {

	/**
	 * Cached entity class, filled lazily by getEntityClass or set directly by setEntityClass.
	 */
	private Class<T> _entityClass;

	protected Class<T> getEntityClass() {
		if (_entityClass != null)
			return _entityClass;
		// Asks ClassUtil for type parameter 0 of HibernateEntityDao, i.e. T, as seen from the
		// runtime subclass; if that yields null, callers must use setEntityClass first.
		_entityClass = (Class<T>) ClassUtil.getGenericityClass(HibernateEntityDao.class, getClass(), 0);
		if (_entityClass == null)
			throw new NullPointerException("generic entity is null，please set the generic entity");
		return _entityClass;
	}

	/**
	 * A null argument is refused with false and the cached class stays as it was.
	 */
	public boolean setEntityClass(Class<T> entityClass) {
		if (entityClass == null)
			return false;
		_entityClass = entityClass;
		return true;
	}

	/**
	 * Spring injects the bean named hibernateSessionFactory here; every session method depends on
	 * it.
	 */
	@Resource(name = "hibernateSessionFactory")
	public void setSessionFacotry(SessionFactory sessionFacotry) {
		super.setSessionFactory(sessionFacotry);
	}

	/**
	 * Uses the context-bound current session, so work joins the surrounding transaction.
	 * FlushMode.COMMIT means pending changes reach the database only at commit or on flush().
	 */
	public Session getSession() {
		Session session = getSessionFactory().getCurrentSession();
		session.setHibernateFlushMode(FlushMode.COMMIT);
		return session;
	}

	/**
	 * Opens a session outside the current context; the caller owns it and should release it
	 * through closeSession.
	 */
	public Session getOpenSession() {
		Session session = getSessionFactory().openSession();
		session.setHibernateFlushMode(FlushMode.COMMIT);
		return session;
	}

	/**
	 * Null is a no-op, and close failures are printed rather than thrown.
	 */
	public void closeSession(Session session) {
		try {
			if (session == null)
				return;
			session.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public T load(ID id) {
		if (id == null)
			return null;
		// Session.load may hand back an uninitialized proxy without querying the database.
		T object = getSession().load(getEntityClass(), id);
		return ObjUtil.valueConvert(object, getEntityClass(), null);
	}

	@Override
	public T loadOne(ID id) {
		if (id == null)
			return null;
		Object object = getSession().load(getEntityClass(), id);
		// Forces the proxy to load while still attached; evicting first would leave a proxy that
		// can no longer initialize.
		Hibernate.initialize(object);
		// Eviction detaches the object, so later changes to it are not tracked by this session.
		object = evict(object);
		return ObjUtil.valueConvert(object, getEntityClass(), null);
	}

	@Override
	public <M> M load(Class<M> clazz, Serializable id) {
		if (clazz == null || id == null)
			return null;
		M object = getSession().load(clazz, id);
		return ObjUtil.valueConvert(object, clazz, null);
	}

	@Override
	public <M> M loadOne(Class<M> clazz, Serializable id) {
		if (clazz == null || id == null)
			return null;
		Object object = getSession().load(clazz, id);
		Hibernate.initialize(object);
		object = evict(object);
		return ObjUtil.valueConvert(object, clazz, null);
	}

	@Override
	public T get(ID id) {
		if (id == null)
			return null;
		// Session.get reads the row immediately and gives null when no row exists.
		T object = getSession().get(getEntityClass(), id);
		return ObjUtil.valueConvert(object, getEntityClass(), null);
	}

	@Override
	public T getOne(ID id) {
		if (id == null)
			return null;
		Object object = getSession().get(getEntityClass(), id);
		// A null result passes through evict unchanged, so a missing row still returns null.
		object = evict(object);
		return ObjUtil.valueConvert(object, getEntityClass(), null);
	}

	@Override
	public <M> M get(Class<M> clazz, ID id) {
		if (clazz == null || id == null)
			return null;
		M object = getSession().get(clazz, id);
		return ObjUtil.valueConvert(object, clazz, null);
	}

	@Override
	public <M> M getOne(Class<M> clazz, ID id) {
		if (clazz == null || id == null)
			return null;
		Object object = getSession().get(clazz, id);
		object = evict(object);
		return ObjUtil.valueConvert(object, clazz, null);
	}

	@Override
	public List<T> findAll() {
		return findAll(getEntityClass());
	}

	@Override
	public <M> List<M> findAll(Class<M> clazz) {
		if (clazz == null)
			return null;
		// Relies on the entity name matching the class's simple name. A null class returns null,
		// not an empty list.
		String hqlString = "from " + clazz.getSimpleName();
		return getSession().createQuery(hqlString, clazz).list();
	}

	@Override
	public void save(T t) {
		getSession().save(t);
	}

	@Override
	public void update(T t) {
		getSession().update(t);
	}

	@Override
	public void saveAll(List<T> list) {
		// A null list is ignored; every element is saved through the same session.
		if (list == null)
			return;
		Session session = getSession();
		for (int i = 0; i < list.size(); i++)
			session.save(list.get(i));
	}

	@Override
	public void saveOrUpdate(T t) {
		getSession().saveOrUpdate(t);
	}

	@Override
	public void saveOrUpdateAll(List<T> list) {
		if (list == null)
			return;
		Session session = getSession();
		for (int i = 0; i < list.size(); i++)
			session.saveOrUpdate(list.get(i));
	}

	@Override
	public boolean delete(T entity) {
		if (entity == null)
			return false;
		getSession().delete(entity);
		return true;
	}

	@Override
	public boolean delete(ID Id) {
		if (Id == null)
			return false;
		// Reads the entity first, so a missing id returns false instead of Hibernate failing on a
		// delete.
		T object = get(Id);
		if (object == null)
			return false;
		getSession().delete(object);
		return true;
	}

	@Override
	public void deleteAll(Collection<T> entities) {
		// A null collection is ignored; each entity is deleted in one session.
		if (entities == null)
			return;
		Session session = getSession();
		for (Object entity : entities)
			session.delete(entity);
	}

	@Override
	public boolean isExist(Class<?> clazz, ID id) {
		if (clazz == null || id == null)
			return false;
		// Assumes the identifier property is named id. countByHql keeps this text as is because it
		// already begins with select count(, and the single ? binds to id.
		String hqlStr = "select count(*) from " + clazz.getSimpleName() + " where id=?";
		long count = countByHql(hqlStr, id);
		if(count > 0)
			return true;
		return false;
	}

	@Override
	public boolean contain(T t) {
		if (t == null)
			return false;
		return getSession().contains(t);
	}

	@Override
	public Object evict(Object obj) {
		// Returns the same object so callers can chain, e.g. getOne evicts and then converts.
		if (obj == null)
			return obj;
		getSession().evict(obj);
		return obj;
	}

	@Override
	public void refresh(T t) {
		if (t == null)
			return;
		getSession().refresh(t);
	}

	@Override
	public void flush() {
		getSession().flush();
	}

	@Override
	public void clear() {
		getSession().clear();
	}

	/**
	 * 执行HQL，支持增、删、改
	 * 
	 * @param hqlString
	 *            hibernate的自定义查询语句
	 * @param values
	 *            查询语句中的占位符参数
	 * @return 返回被影响的记录数量
	 */
	public int executeHql(String hqlString, Object... values) {
		// Converting and binding share the prefix, so the n-th ? in the text receives values[n].
		Query<?> query = getSession().createQuery(questionMarkConvert(QUESTION_MARK_PREFIX, hqlString));
		setQueryParam(query, values);
		return query.executeUpdate();
	}

	/**
	 * 执行查询式SQL，支持增、删、改
	 * 
	 * @param sqlString
	 *            查询sql
	 * @param values
	 *            查询语句中的占位符参数
	 * @return 返回被影响的记录数量
	 */
	public int executeSql(String sqlString, Object... values) {
		Query<?> query = getSession().createNativeQuery(questionMarkConvert(QUESTION_MARK_PREFIX, sqlString));
		setQueryParam(query, values);
		return query.executeUpdate();
	}

	public T getByHql(String hqlString, Object... values) {
		return getByHql(getEntityClass(), hqlString, values);
	}

	public <M> M getByHql(Class<M> clazz, String hqlString, Object... values) {
		// uniqueResult gives null for no row and throws when more than one row matches.
		Query<M> query = getSession().createQuery(questionMarkConvert(QUESTION_MARK_PREFIX, hqlString), clazz);
		setQueryParam(query, values);
		M object = query.uniqueResult();
		return ObjUtil.valueConvert(object, clazz, null);
	}

	public T getBySql(String sqlString, Object... values) {
		return getBySql(getEntityClass(), sqlString, values);
	}

	public <M> M getBySql(Class<M> clazz, String sqlString, Object... values) {
		NativeQuery<?> query = getSession().createNativeQuery(questionMarkConvert(QUESTION_MARK_PREFIX, sqlString));
		setQueryParam(query, values);
		// The result shape must be set before the query runs.
		setResultEntity(query, clazz);
		Object object = query.uniqueResult();
		return ObjUtil.valueConvert(object, clazz, null);
	}

	/**
	 * 执行HQL查询，返回第一个实体对象
	 * 
	 * @param hql
	 *            hibernate的自定义查询语句
	 * @param values
	 *            查询语句中的占位符参数
	 * @return 若没有返回 null,否则返回第一个实体对象
	 */

	public T findFirst(String hql, Object... values) {
		return findFirst(getEntityClass(), hql, values);
	}

	public <M> M findFirst(Class<M> clazz, String hql, Object... values) {
		Query<M> query = getSession().createQuery(questionMarkConvert(QUESTION_MARK_PREFIX, hql), clazz);
		setQueryParam(query, values);
		// Capping at one row keeps uniqueResult from failing on multi-row matches; unlike
		// getByHql, the result is returned without ObjUtil.valueConvert.
		query.setFirstResult(0);
		query.setMaxResults(1);
		return query.uniqueResult();
	}

	public T findFirstBySql(String sql, Object... values) {
		return findFirstBySql(getEntityClass(), sql, values);
	}

	public <M> M findFirstBySql(Class<M> clazz, String sql, Object... values) {
		NativeQuery<?> query = getSession().createNativeQuery(questionMarkConvert(QUESTION_MARK_PREFIX, sql));
		setQueryParam(query, values);
		query.setFirstResult(0);
		query.setMaxResults(1);
		setResultEntity(query, clazz);
		Object object = query.uniqueResult();
		return ObjUtil.valueConvert(object, clazz, null);
	}

	/**
	 * 执行SQL查询，返回包含对象的集合
	 * 
	 * @param sql
	 *            查询sql
	 * @param countSql
	 *            统计总记录数的sql
	 * @param paginate
	 *            分页实例化对象
	 * @param values
	 *            查询语句中的占位符参数
	 * @return 返回包含实体对象的集合
	 */
	public List<T> findPageBySql(String sql, String countSql, Paginate paginate, Object... values) {
		return findPageBySql(getEntityClass(), sql, countSql, paginate, values);
	}

	/**
	 * Pages only when countSql is non-empty and paginate is given. Then the total comes from
	 * countBySql with the same values, so countSql must use the same placeholders in the same
	 * order. Otherwise every row is fetched and the total is the list size.
	 */
	public <M> List<M> findPageBySql(Class<M> clazz, String sql, String countSql, Paginate paginate,
			Object... values) {
		NativeQuery<?> query = getSession().createNativeQuery(questionMarkConvert(QUESTION_MARK_PREFIX, sql));
		setQueryParam(query, values);
		setResultEntity(query, clazz);

		boolean isPaging = false;
		if (!SmallTool.isEmpty(countSql) && paginate != null) {
			paginate.setTotalCount(countBySql(countSql, values));
			// Example: startIndex 20 and pageSize 10 fetch zero-based rows 20 to 29, whatever the
			// total.
			query.setFirstResult(paginate.getStartIndex());
			query.setMaxResults(paginate.getPageSize());
			isPaging = true;
		}

		List<?> itemList = query.list();

		if (paginate != null) {
			paginate.setList(itemList);
			if (!isPaging)
				paginate.setTotalCount(itemList.size());
		}

		// Unchecked cast; the element type is whatever setResultEntity arranged for clazz.
		return (List<M>) itemList;
	}

	/**
	 * 执行HQL查询，返回包含对象的集合
	 * 
	 * @param hql
	 *            hibernate的自定义查询语句
	 * @param values
	 *            查询语句中的占位符参数
	 * @return 返回包含实体对象的集合
	 */
	public List<T> find(String hql, Object... values) {
		return find(getEntityClass(), hql, values);
	}

	public <M> List<M> find(Class<M> entityClass, String hql, Object... values) {
		Query<M> query = getSession().createQuery(questionMarkConvert(QUESTION_MARK_PREFIX, hql), entityClass);
		setQueryParam(query, values);
		return query.list();
	}

	public List<T> findByHql(String hql, Object... values) {
		return findByHql(getEntityClass(), hql, values);
	}

	public <M> List<M> findByHql(Class<M> entityClass, String hql, Object... values) {
		Query<M> query = getSession().createQuery(questionMarkConvert(QUESTION_MARK_PREFIX, hql), entityClass);
		setQueryParam(query, values);
		return query.list();
	}

	/**
	 * 执行SQL查询，返回包含对象的集合
	 * 
	 * @param sql
	 *            查询sql
	 * @param values
	 *            查询语句中的占位符参数
	 * @return 返回包含实体对象的集合
	 */
	public List<T> findBySql(String sql, Object... values) {
		return findBySql(getEntityClass(), sql, values);
	}

	public <M> List<M> findBySql(Class<M> entityClass, String sql, Object... values) {
		return findBySql(entityClass, sql, null, values);
	}

	/**
	 * A non-null iQueryInit replaces setResultEntity entirely, so it must set the result mapping
	 * itself, for instance through the columnType helpers.
	 */
	public <M> List<M> findBySql(Class<M> entityClass, String sql, ISQLQueryInit iQueryInit, Object... values) {
		NativeQuery<?> query = getSession().createNativeQuery(questionMarkConvert(QUESTION_MARK_PREFIX, sql));
		setQueryParam(query, values);
		if (iQueryInit != null)
			iQueryInit.init(query);
		else
			setResultEntity(query, entityClass);
		return (List<M>) query.getResultList();
	}

	/**
	 * 执行HQL查询，返回记录的数量
	 * 
	 * @param hql
	 *            select count(id) from User ...
	 * @param values
	 *            查询语句中的占位符参数
	 */
	public long countByHql(String hql, Object... values) {
		// 判断是自定义的hql语句还是简单的创建语句
		if (!hql.matches("(\\(*)(?i)(select) +(?i)(count)\\(.+"))
			hql = "select count(*) " + hql;
		Query<?> query = getSession().createQuery(questionMarkConvert(QUESTION_MARK_PREFIX, hql));
		setQueryParam(query, values);
		// The single result goes through SmallTool.toLong with 0L as the fallback it is given.
		return SmallTool.toLong(query.uniqueResult(), 0L);
	}

	/**
	 * SQL查询，需要是带总记录数的
	 * 
	 * @param sql
	 *            select count(id) from student ...
	 * @param values
	 *            查询语句中的占位符参数
	 */
	public long countBySql(String sql, Object... values) {
		// 判断是自定义的sql语句还是简单的创建语句
		if (!sql.matches("(\\(*)(?i)(select) +(?i)(count)\\(.+"))
			sql = "select count(*) " + sql;
		// Same count-prefix rule as countByHql, but run as native SQL, so the tail must be a SQL
		// from clause such as "from student where age>?".
		Query<?> query = getSession().createNativeQuery(questionMarkConvert(QUESTION_MARK_PREFIX, sql));
		setQueryParam(query, values);
		return SmallTool.toLong(query.uniqueResult(), 0L);
	}

	/**
	 * 单个查询，返回一个唯一的实体对象
	 * 
	 * @param hql
	 *            hibernate的自定义查询语句
	 * @param value
	 *            查询语句中的占位符参数
	 * @return 返回查询到的对象实体
	 */
	public T findUniqueByHql(String hql, Object... value) {
		return findUniqueByHql(getEntityClass(), hql, value);
	}

	public <M> M findUniqueByHql(Class<M> clazz, String hql, Object... values) {
		Query<M> query = getSession().createQuery(questionMarkConvert(QUESTION_MARK_PREFIX, hql), clazz);
		setQueryParam(query, values);
		// No row limit here, so more than one match makes uniqueResult throw; the result is
		// returned without conversion.
		return query.uniqueResult();
	}

	public T findUniqueBySql(String sql, Object... values) {
		return findUniqueBySql(getEntityClass(), sql, values);
	}

	public <M> M findUniqueBySql(Class<M> clazz, String sql, Object... values) {
		NativeQuery<?> query = getSession().createNativeQuery(questionMarkConvert(QUESTION_MARK_PREFIX, sql));
		setQueryParam(query, values);
		setResultEntity(query, clazz);
		Object object = query.uniqueResult();
		return ObjUtil.valueConvert(object, clazz, null);
	}

	public SQLQueryHelper createSQLQuery(String sqlString, Object... values) {
		return createSQLQuery(getSession(), sqlString, values);
	}

	/**
	 * The helper is bound to the session passed in, which lets callers use one from
	 * getOpenSession.
	 */
	public SQLQueryHelper createSQLQuery(Session session, String sqlString, Object... values) {
		NativeQuery<?> query = session.createNativeQuery(questionMarkConvert(QUESTION_MARK_PREFIX, sqlString));
		setQueryParam(query, values);
		return SQLQueryHelper.build(session, query);
	}

	/**
	 * Marker shared by questionMarkConvert and setQueryParam; the n-th ? becomes
	 * :_question_mark_n.
	 */
	protected static final String QUESTION_MARK_PREFIX = "_question_mark_";

	/**
	 * 设置查询参数
	 * 
	 * @param query
	 *            查询对象
	 * @param values
	 *            查询语句中的占位符参数
	 */
	public boolean setQueryParam(Query<?> query, Object... values) {
		return setQueryParam(query, QUESTION_MARK_PREFIX, values);
	}

	/**
	 * 设置查询参数
	 * 
	 * @param query
	 *            查询对象
	 * @param questionMark
	 *            问号的前缀
	 * @param values
	 *            查询语句中的占位符参数
	 */
	public boolean setQueryParam(Query<?> query, String questionMark, Object... values) {
		// With a null query or no values nothing is bound and false is returned.
		if (query == null || values == null || values.length == 0)
			return false;
		Object value = null;
		for (int i = 0; values != null && i < values.length; i++) {
			value = values[i];
			if (value != null) {
				// Arrays, primitive ones included, are copied element by element through
				// reflection and bound as a list, for IN (:name) clauses; e.g. values (5, new
				// int[]{1,2}) bind _question_mark_0=5 and _question_mark_1=[1,2].
				if (value.getClass().isArray()) {
					Object[] items = new Object[Array.getLength(value)];
					for (int j = 0; j < items.length; j++)
						items[j] = Array.get(value, j);
					query.setParameterList(questionMark + i, items);
				} else if (value instanceof Collection)
					query.setParameterList(questionMark + i, (Collection<?>) value);
				else
					query.setParameter(questionMark + i, value);
			} else {
				// Null is bound as a single parameter, never as a list.
				query.setParameter(questionMark + i, value);
			}
		}
		return true;
	}

	/**
	 * 指定返回的实体对象
	 * 
	 * @param query
	 * @param clazz
	 */
	public boolean setResultEntity(NativeQuery<?> query, Class<?> clazz) {
		if (query == null || clazz == null)
			return false;
		// Branch order matters: Map classes get one alias-to-value map per row, then a class the
		// metamodel knows under its full name is added as a mapped entity, and anything else is
		// filled as a bean whose property names must match the column aliases.
		if (Map.class.isAssignableFrom(clazz))
			query.unwrap(NativeQueryImpl.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
		else if (getSessionFactory().getMetamodel().entity(clazz.getName()) != null)
			query.addEntity(clazz);
		else
			query.unwrap(NativeQueryImpl.class).setResultTransformer(Transformers.aliasToBean(clazz));
		return true;
	}

	/**
	 * Declares each named column as a String scalar; a null query or an empty name list does
	 * nothing and returns false. The columnType methods below follow the same pattern with their
	 * own Hibernate type.
	 */
	public boolean columnTypeString(NativeQuery<?> query, String... columnNames) {
		if (query == null || columnNames == null || columnNames.length == 0)
			return false;
		for (String columnName : columnNames) {
			query.addScalar(columnName, StringType.INSTANCE);
		}
		return true;
	}

	public boolean columnTypeByte(NativeQuery<?> query, String... columnNames) {
		if (query == null || columnNames == null || columnNames.length == 0)
			return false;
		for (String columnName : columnNames) {
			query.addScalar(columnName, ByteType.INSTANCE);
		}
		return true;
	}

	public boolean columnTypeShort(NativeQuery<?> query, String... columnNames) {
		if (query == null || columnNames == null || columnNames.length == 0)
			return false;
		for (String columnName : columnNames) {
			query.addScalar(columnName, ShortType.INSTANCE);
		}
		return true;
	}

	public boolean columnTypeInteger(NativeQuery<?> query, String... columnNames) {
		if (query == null || columnNames == null || columnNames.length == 0)
			return false;
		for (String columnName : columnNames) {
			query.addScalar(columnName, IntegerType.INSTANCE);
		}
		return true;
	}

	public boolean columnTypeLong(NativeQuery<?> query, String... columnNames) {
		if (query == null || columnNames == null || columnNames.length == 0)
			return false;
		for (String columnName : columnNames) {
			query.addScalar(columnName, LongType.INSTANCE);
		}
		return true;
	}

	public boolean columnTypeBigInteger(NativeQuery<?> query, String... columnNames) {
		if (query == null || columnNames == null || columnNames.length == 0)
			return false;
		for (String columnName : columnNames) {
			query.addScalar(columnName, BigIntegerType.INSTANCE);
		}
		return true;
	}

	public boolean columnTypeFloat(NativeQuery<?> query, String... columnNames) {
		if (query == null || columnNames == null || columnNames.length == 0)
			return false;
		for (String columnName : columnNames) {
			query.addScalar(columnName, FloatType.INSTANCE);
		}
		return true;
	}

	public boolean columnTypeDouble(NativeQuery<?> query, String... columnNames) {
		if (query == null || columnNames == null || columnNames.length == 0)
			return false;
		for (String columnName : columnNames) {
			query.addScalar(columnName, DoubleType.INSTANCE);
		}
		return true;
	}

	public boolean columnTypeBigDecimal(NativeQuery<?> query, String... columnNames) {
		if (query == null || columnNames == null || columnNames.length == 0)
			return false;
		for (String columnName : columnNames) {
			query.addScalar(columnName, BigDecimalType.INSTANCE);
		}
		return true;
	}

	public boolean columnTypeDate(NativeQuery<?> query, String... columnNames) {
		if (query == null || columnNames == null || columnNames.length == 0)
			return false;
		for (String columnName : columnNames) {
			// Date columns are mapped as timestamps, so the time of day is kept.
			query.addScalar(columnName, TimestampType.INSTANCE);
		}
		return true;
	}

	public boolean columnTypeBoolean(NativeQuery<?> query, String... columnNames) {
		if (query == null || columnNames == null || columnNames.length == 0)
			return false;
		for (String columnName : columnNames) {
			query.addScalar(columnName, BooleanType.INSTANCE);
		}
		return true;
	}

	public boolean columnTypeBlob(NativeQuery<?> query, String... columnNames) {
		if (query == null || columnNames == null || columnNames.length == 0)
			return false;
		for (String columnName : columnNames) {
			// Blob keeps a database LOB handle; columnTypeBinary below reads the bytes as a byte
			// array.
			query.addScalar(columnName, BlobType.INSTANCE);
		}
		return true;
	}

	public boolean columnTypeBinary(NativeQuery<?> query, String... columnNames) {
		if (query == null || columnNames == null || columnNames.length == 0)
			return false;
		for (String columnName : columnNames) {
			query.addScalar(columnName, BinaryType.INSTANCE);
		}
		return true;
	}

	/**
	 * 查询语句问号参数转换处理
	 * 
	 * @param prefix
	 *            转换的参数前缀
	 * @param statement
	 *            操作语句
	 */
	public String questionMarkConvert(String prefix, String statement) {
		// Null prefix or statement returns the statement unchanged, as does text without any ?.
		if (prefix == null || statement == null)
			return statement;

		StringBuffer tempStatement = new StringBuffer();
		int start = statement.indexOf("?");
		int lastCut = 0;
		int markCount = 0;

		if (start < 0) {
			tempStatement.append(statement);
			return tempStatement.toString();
		}

		// The first mark is replaced before the loop so the loop can always resume after a known
		// position. Example: "a=? and b in (?)" becomes "a=:_question_mark_0 and b in
		// (:_question_mark_1)".
		tempStatement.append(statement.substring(0, start));
		tempStatement.append(":");
		tempStatement.append(prefix);
		tempStatement.append(markCount);
		// Moves past the replaced ?; lastCut marks where the next plain-text copy starts.
		start++;
		lastCut = start;
		markCount++;

		// start is positive after each increment, so the loop ends only through the break, which
		// appends the remaining tail. Every ? counts, even one inside a quoted literal.
		while (start > 0) {
			start = statement.indexOf("?", start);
			if (start < 0) {
				tempStatement.append(statement.substring(lastCut, statement.length()));
				break;
			} else {
				tempStatement.append(statement.substring(lastCut, start));
				tempStatement.append(":");
				tempStatement.append(prefix);
				tempStatement.append(markCount);
				start++;
				lastCut = start;
				markCount++;
			}
		}
		return tempStatement.toString();
	}
}
