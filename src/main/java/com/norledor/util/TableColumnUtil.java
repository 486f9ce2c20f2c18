/*
 * Holds one constant used as the key for a column's JavaBean field.
 */
package com.norledor.util;

public final class TableColumnUtil {
	/**
	 * 字段对应JavaBean字段的KEY KEY_COLUMN_FIELD
	 */
	public static final String COLUMN_FIELD = "_COLUMN_FIELD";
}
