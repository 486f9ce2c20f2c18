/*
 * Contract the DAO implements: CRUD for T keyed by ID, plus variants that take Class<M> to work on
 * any mapped class. The load and get methods form pairs, and in HibernateEntityDao the One
 * variants return detached objects. loadOne's class variant takes a Serializable id while get
 * takes ID.
 */
package com.net.comn.dao;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public interface HibernateEntityService<T, ID extends Serializable> {
	public T load(ID id);
	public T loadOne(ID id);
	public <M> M load(Class<M> clazz, Serializable id);
	public <M> M loadOne(Class<M> clazz, Serializable id);
	public T get(ID id);
	public T getOne(ID id);
	public <M> M get(Class<M> clazz, ID id);
	public <M> M getOne(Class<M> clazz, ID id);
	public List<T> findAll();
	public <M> List<M> findAll(Class<M> clazz);
	public void save(T t);
	public void saveAll(List<T> list);
	public void saveOrUpdate(T t);
	public void saveOrUpdateAll(List<T> list);
	public boolean isExist(Class<?> clazz, ID id);
	public boolean contain(T t);
	public boolean delete(T t);
	public boolean delete(ID id);
	public void deleteAll(Collection<T> entities);
	public void refresh(T t);
	public void update(T t);
	public Object evict(Object obj);
	public void flush();
	public void clear();
}
