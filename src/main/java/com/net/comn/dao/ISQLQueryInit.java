/*
 * Hook that lets a caller configure a native query's result mapping before findBySql runs it.
 */
package com.net.comn.dao;

import org.hibernate.query.NativeQuery;

public interface ISQLQueryInit {
	void init(NativeQuery<?> query);
}
