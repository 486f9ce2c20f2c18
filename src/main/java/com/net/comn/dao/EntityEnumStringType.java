/*
 * Maps an enum-valued entity property to one VARCHAR column that holds the constant's name.
 * Hibernate calls setParameterValues first to pass in the property's enum class. nullSafeGet then
 * matches the column text against that class's constants, and nullSafeSet writes name() back; SQL
 * NULL maps to null both ways. Enum values are treated as immutable, so the copy, cache and merge
 * hooks hand back the same instance.
 */
package com.net.comn.dao;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;
import java.util.Properties;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.DynamicParameterizedType;
import org.hibernate.usertype.UserType;

/**
 * 枚举按名称存入VARCHAR列的Hibernate类型，用法：在枚举属性上标注
 * {@code @Type(type = "com.net.comn.dao.EntityEnumType")}。
 * 读取到的名称不是该枚举的常量时交给convertNotFindEnum处理。
 */
public class EntityEnumStringType implements UserType, DynamicParameterizedType {

	/**
	 * Set only from the PARAMETER_TYPE parameter and null until then; nullSafeGet reads its
	 * constants, so setParameterValues must have run first.
	 */
	private Class<?> enumClass;

	/**
	 * 列值不是枚举常量名时调用，返回值作为属性值，默认为null
	 */
	protected Object convertNotFindEnum(Class<?> returnClass, String name) {
		return null;
	}

	@Override
	public void setParameterValues(Properties parameters) {
		// Hibernate hands the annotated property's type over as PARAMETER_TYPE.
		ParameterType parameterType = (ParameterType) parameters.get(PARAMETER_TYPE);
		// With no parameter, any enum class set earlier is kept.
		if (parameterType != null) {
			enumClass = parameterType.getReturnedClass();
		}
	}

	@Override
	public int[] sqlTypes() {
		return new int[] { Types.VARCHAR };
	}

	@Override
	public Class<?> returnedClass() {
		return enumClass;
	}

	@Override
	public boolean equals(Object x, Object y) {
		return Objects.equals(x, y);
	}

	@Override
	public int hashCode(Object x) {
		return Objects.hashCode(x);
	}

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner) throws SQLException {
		String name = rs.getString(names[0]);
		if (name == null) {
			return null;
		}
		// Linear, case-sensitive scan over name(): a column value "RED" returns constant RED, but
		// "red" matches nothing and falls through to convertNotFindEnum.
		for (Object constant : enumClass.getEnumConstants()) {
			if (((Enum<?>) constant).name().equals(name)) {
				return constant;
			}
		}
		return convertNotFindEnum(enumClass, name);
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session) throws SQLException {
		if (value == null) {
			st.setNull(index, Types.VARCHAR);
		} else {
			// Writes name() rather than the ordinal, so stored rows still match when constants are
			// reordered.
			st.setString(index, ((Enum<?>) value).name());
		}
	}

	@Override
	public Object deepCopy(Object value) {
		// Enum constants are singletons, so the instance itself serves as the copy, the cached
		// form and the merge result.
		return value;
	}

	@Override
	public boolean isMutable() {
		return false;
	}

	@Override
	public Serializable disassemble(Object value) {
		return (Serializable) value;
	}

	@Override
	public Object assemble(Serializable cached, Object owner) {
		return cached;
	}

	@Override
	public Object replace(Object original, Object target, Object owner) {
		return original;
	}
}
