/*
 * Supplies cell text for a JFace table. For each column it reads the property name stored under
 * "_COLUMN_FIELD" in that column's data, then fetches that property from the row object. The
 * lookup is a Map get, the object itself for types ClassUtil.isBaseType accepts, or a reflective
 * read of a declared field. Dates are formatted with DigitStyle.formatDate and other values go
 * through String.valueOf; a null value, a missing column name or an exception all yield "".
 * Reflected fields are cached per class and name, and the _temp* fields are scratch state
 * overwritten on every call.
 */
package com.norledor.adapter;

import com.java.comn.util.ClassUtil;
import com.java.comn.util.DigitStyle;
import com.java.comn.util.SmallTool;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;

public class ITableLabelProviderAdapter implements ITableLabelProvider{
	/**
	 * Keys have the form "className#fieldName". A null entry records a failed lookup, so later
	 * rows of that class return "" without reflecting again.
	 */
	private Map<String, Field> _fieldMap = new HashMap<String, Field>();
	private Table _table;
	private Class<?> _tempClazz;
	private String _columnfield;
	private Field _tempField;
	private Object _tempValue;
	
	public ITableLabelProviderAdapter(Table table) {
		_table = table;
	}
	@Override
	public void addListener(ILabelProviderListener arg0) {
		
	}
	@Override
	public void dispose() {
		
	}
	@Override
	public boolean isLabelProperty(Object arg0, String arg1) {
		return false;
	}
	@Override
	public void removeListener(ILabelProviderListener arg0) {
		
	}

	@Override
	public Image getColumnImage(Object arg0, int arg1) {
		return null;
	}
	@Override
	public String getColumnText(Object obj, int index) {
		try {
			if (obj == null || _table==null) {
				return "";
			}
			_columnfield = SmallTool.toString(_table.getColumn(index).getData("_COLUMN_FIELD"), null);
			if (_columnfield == null) {
				return "";
			}

			// Reset here so a value from the previous row cannot appear in this cell.
			_tempValue = null;
			if(obj instanceof Map){
				_tempValue = ((Map<?, ?>) obj).get(_columnfield);
			}else{
				_tempClazz = obj.getClass();
				if (ClassUtil.isBaseType(_tempClazz)) {
					_tempValue = obj;
				} else {
					String fieldKey = _tempClazz.getName() + "#" + _columnfield;
					try {
						// The cache is keyed by class and field name.
						if (_fieldMap.containsKey(fieldKey)) {
							_tempField = _fieldMap.get(fieldKey);
						} else {
							// getDeclaredField sees only fields declared on the class itself, not
							// on its superclasses. When it throws, the catch below caches null for
							// this key.
							_tempField = _tempClazz.getDeclaredField(_columnfield);
							_tempField.setAccessible(true);
							_fieldMap.put(fieldKey, _tempField);
						}
						if (_tempField == null) {
							return "";
						}
						_tempValue = _tempField.get(obj);
					} catch (Exception e) {
						_fieldMap.put(fieldKey, null);
					}
				}
			}
			if (_tempValue == null) {
				return "";
			}
			if(_tempValue instanceof Date){
				return DigitStyle.formatDate((Date) _tempValue);
			}
			return String.valueOf(_tempValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
