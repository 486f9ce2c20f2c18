/*
 * Fixes the generic DAO to Object entities with Long identifiers.
 */
package com.net.comn.dao;

public abstract class HibernateDao extends HibernateEntityDao<Object, Long> {

}
