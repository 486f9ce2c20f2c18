/*
 * Represents one sheet row as its cells, keyed by column property, with a second index from column
 * index to property. Typed reads go through ExcelSheetCell.getValue. The getSureValue variants
 * hand the result to AssertUtil.notEmpty along with an error message, an error code and an error
 * list. Export helpers build maps keyed by column alias or lists in cell insertion order, from
 * either the field values or the formatted values, and can render them as JSON through
 * JacksonUtil.
 */
package com.net.comn.poi.excel;

import com.java.comn.util.AssertUtil;
import com.java.comn.util.JacksonUtil;
import com.java.comn.util.ObjUtil;
import com.java.comn.util.SmallTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 行对象
 * 
 */
public class ExcelSheetRow implements Serializable {

	private static final long serialVersionUID = 1L;

	private int rowIndex;
	private Integer rowHeight;

	/**
	 * 行单元格数据列表，key 是列的property名称
	 */
	private Map<String, ExcelSheetCell> excelSheetCellMap = new LinkedHashMap<String, ExcelSheetCell>();

	/**
	 * 索引 ExcelSheetCell 的列索引
	 */
	private Map<Integer, String> columnIndexMap = new LinkedHashMap<Integer, String>();

	public ExcelSheetRow() {

	}

	public ExcelSheetRow(int rowIndex) {
		this(rowIndex, null, null);
	}

	public ExcelSheetRow(int rowIndex, Integer rowHeight) {
		this(rowIndex, rowHeight, null);
	}

	public ExcelSheetRow(int rowIndex, ExcelSheetCell excelSheetCell) {
		this(rowIndex, null, excelSheetCell);
	}

	/**
	 * A null cell is accepted here because addExcelSheetCell ignores it.
	 */
	public ExcelSheetRow(int rowIndex, Integer rowHeight, ExcelSheetCell excelSheetCell) {
		this.rowIndex = rowIndex;
		this.rowHeight = rowHeight;
		addExcelSheetCell(excelSheetCell);
	}

	/**
	 * 添加 ExcelSheetCell 对象
	 * 
	 * @param excelSheetCell
	 */
	public void addExcelSheetCell(ExcelSheetCell excelSheetCell) {
		if (excelSheetCell == null || excelSheetCell.getExcelSheetColumn() == null) {
			return;
		}

		excelSheetCellMap.put(excelSheetCell.getColumnProperty(), excelSheetCell);
		columnIndexMap.put(excelSheetCell.getColumnIndex(), excelSheetCell.getColumnProperty());
	}

	/**
	 * 清理数据
	 */
	public void clearAllExcelSheetCell() {
		excelSheetCellMap.clear();
		columnIndexMap.clear();
	}

	/**
	 * 获得列值对象
	 * 
	 * @param property
	 *            数据对象标识
	 * @return
	 */
	public ExcelSheetCell getExcelSheetCell(String property) {
		if (property == null) {
			return null;
		}
		return excelSheetCellMap.get(property);
	}

	/**
	 * 获得列值对象
	 * 
	 * @param columnIndex
	 *            列索引
	 * @return
	 */
	public ExcelSheetCell getExcelSheetCell(int columnIndex) {
		// An index with no entry gives a null property, which the property lookup turns into a
		// null result.
		return getExcelSheetCell(columnIndexMap.get(Integer.valueOf(columnIndex)));
	}

	/**
	 * 获得列值（返回 Object 对象）
	 * 
	 * @param property
	 *            数据对象标识
	 * @return
	 */
	public Object getValue(String property) {
		return getValue(property, Object.class, null);
	}

	/**
	 * 获得列值
	 * 
	 * @param property
	 *            数据对象标识
	 * @return
	 */
	public <T> T getValue(String property, Class<T> clazz) {
		return getValue(property, clazz, null);
	}

	/**
	 * 获得列值
	 * 
	 * @param property
	 *            数据对象标识
	 * @param clazz
	 * @param defaultValue
	 *            当值为空，或者出错时候的默认值
	 */
	public <T> T getValue(String property, Class<T> clazz, T defaultValue) {
		ExcelSheetCell excelSheetCell = getExcelSheetCell(property);

		// A missing property falls back to ObjUtil.defaultValueConvert with the given default
		// instead of reading a cell.
		return excelSheetCell != null ? excelSheetCell.getValue(clazz, defaultValue) : ObjUtil.defaultValueConvert(clazz, defaultValue);
	}

	/**
	 * 获得列值，确保返回非空值，否则抛出异常
	 * 
	 * @param property
	 *            数据对象标识
	 * @param clazz
	 * @param errorDataOutMsg
	 *            值为空或者错误时候的提示消息
	 */
	public <T> T getSureValue(String property, Class<T> clazz, String errorDataOutMsg) {
		return getSureValue(property, clazz, errorDataOutMsg, null, null);
	}

	/**
	 * 获得列值，确保返回非空值，否则抛出异常
	 * 
	 * @param property
	 *            数据对象标识
	 * @param clazz
	 * @param errorDataOutMsg
	 *            值为空或者错误时候的提示消息
	 * @param errorMsgList
	 *            直接添加到错误集合对象
	 */
	public <T> T getSureValue(String property, Class<T> clazz, String errorDataOutMsg, List<String> errorMsgList) {
		return getSureValue(property, clazz, errorDataOutMsg, null, errorMsgList);
	}

	/**
	 * 获得列值，确保返回非空值，否则抛出异常
	 * 
	 * @param property
	 *            数据对象标识
	 * @param clazz
	 * @param errorDataOutMsg
	 *            值为空或者错误时候的提示消息
	 * @param errorDataOutCode
	 *            值为空或者错误时候的提示代码
	 */
	public <T> T getSureValue(String property, Class<T> clazz, String errorDataOutMsg, Integer errorDataOutCode) {
		return getSureValue(property, clazz, errorDataOutMsg, errorDataOutCode, null);
	}

	/**
	 * 获得列值，确保返回非空值，否则抛出异常
	 * 
	 * @param property
	 *            数据对象标识
	 * @param clazz
	 * @param errorDataOutMsg
	 *            值为空或者错误时候的提示消息
	 * @param errorDataOutCode
	 *            值为空或者错误时候的提示代码
	 * @param errorMsgList
	 *            直接添加到错误集合对象
	 */
	public <T> T getSureValue(String property, Class<T> clazz, String errorDataOutMsg, Integer errorDataOutCode, List<String> errorMsgList) {
		// Reads with a null default, so a missing or unconvertible value reaches
		// AssertUtil.notEmpty, which handles the message, code and list.
		T value = getValue(property, clazz, null);
		AssertUtil.notEmpty(value, errorDataOutMsg, errorDataOutCode, errorMsgList);
		return value;
	}

	/**
	 * 设置列值对象
	 * 
	 * @param excelSheetColumn
	 *            列配置对象
	 * @param value
	 *            设置的值
	 * @return
	 */
	public ExcelSheetCell setValue(ExcelSheetColumn excelSheetColumn, Object value) {
		// Returns null when the column is null or has an empty property. An existing cell gets
		// only its field value replaced and keeps its old formatted value. A new cell uses the
		// value for both.
		if (excelSheetColumn == null) {
			return null;
		}

		String property = excelSheetColumn.getProperty();

		if (SmallTool.isEmpty(property)) {
			return null;
		}

		ExcelSheetCell excelSheetCell = getExcelSheetCell(property);

		if (excelSheetCell != null) {
			excelSheetCell.setValue(value);
		} else {
			excelSheetCell = ExcelSheetCell.build(excelSheetColumn, this, value);
			addExcelSheetCell(excelSheetCell);
		}

		return excelSheetCell;
	}

	/**
	 * 判断属性是否存在
	 * 
	 * @param property
	 *            属性标识
	 * @return
	 */
	public boolean hasProperty(String property) {
		// An empty property always reports false; otherwise the result depends only on whether a
		// cell is stored under that key.
		if (SmallTool.isEmpty(property)) {
			return false;
		}

		if (getExcelSheetCell(property) != null) {
			return true;
		}

		return false;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	/**
	 * ExcelSheetDataModel keys a row by the index it has when added, so changing the index
	 * afterwards does not move the row in that map.
	 */
	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public List<ExcelSheetCell> getExcelSheetCellList() {
		return new ArrayList<ExcelSheetCell>(excelSheetCellMap.values());
	}

	public int getExcelSheetCellCount() {
		return excelSheetCellMap.size();
	}

	public Integer getRowHeight() {
		return rowHeight;
	}

	public void setRowHeight(Integer rowHeight) {
		this.rowHeight = rowHeight;
	}

	@Override
	public String toString() {

		return excelSheetCellMap.values().toString();
	}

	/**
	 * Keys by alias, so two cells sharing an alias collapse to the value of the one stored later.
	 */
	public Map<String, Object> getRowValueMap() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (ExcelSheetCell excelSheetCell : excelSheetCellMap.values()) {
			map.put(excelSheetCell.getColumnPropertyAlias(), excelSheetCell != null ? excelSheetCell.getValue() : null);
		}
		return map;
	}

	/**
	 * Same shape as getRowValueMap but carries the formatted values, which differ once setValue
	 * updates only the field value.
	 */
	public Map<String, Object> getRowSValueMap() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (ExcelSheetCell excelSheetCell : excelSheetCellMap.values()) {
			map.put(excelSheetCell.getColumnPropertyAlias(), excelSheetCell != null ? excelSheetCell.getSValue() : null);
		}
		return map;
	}

	public String getRowValueMapJson() {
		return JacksonUtil.toJson(getRowValueMap());
	}

	public String getRowSValueMapJson() {
		return JacksonUtil.toJson(getRowSValueMap());
	}

	/**
	 * Ordered by when each property was first added, not by column index; a replaced cell keeps
	 * its original position.
	 */
	public List<Object> getRowValueList() {
		List<Object> list = new ArrayList<Object>();
		for (ExcelSheetCell excelSheetCell : excelSheetCellMap.values()) {
			list.add(excelSheetCell != null ? excelSheetCell.getValue() : null);
		}
		return list;
	}

	public String getRowValueListJson() {
		return JacksonUtil.toJson(getRowValueList());
	}

	/**
	 * Lists formatted values in the same order as getRowValueList, so the two lists line up
	 * position by position.
	 */
	public List<Object> getRowSValueList() {
		List<Object> list = new ArrayList<Object>();
		for (ExcelSheetCell excelSheetCell : excelSheetCellMap.values()) {
			list.add(excelSheetCell != null ? excelSheetCell.getSValue() : null);
		}
		return list;
	}

	public String getRowSValueListJson() {
		return JacksonUtil.toJson(getRowSValueList());
	}

}
