/*
 * Describes how one sheet column maps to data: its index in the sheet, the property read from or
 * written to the data object, an alias used as the key in row value maps, and whether the value is
 * read through a getter. The shorter constructors make the alias equal the property and turn the
 * getter flag off. The two format methods return the value unchanged and are overridden by
 * subclasses to convert values.
 */
package com.net.comn.poi.excel;

/**
 * 数据列的配置信息
 * 
 */
public class ExcelSheetColumn {

	private int columnIndex;
	private String property;
	private String propertyAlias;
	/**
	 * In ExcelSheetDataModel.newSheetDataModel this picks ObjUtil.getPropertyValueByMethod when
	 * true and ObjUtil.getPropertyValue otherwise.
	 */
	private boolean isByMethodReflectValue;

	public ExcelSheetColumn() {

	}

	public ExcelSheetColumn(int columnIndex, String property) {
		this(columnIndex, property, property, false);
	}

	public ExcelSheetColumn(int columnIndex, String property, String propertyAlias) {
		this(columnIndex, property, propertyAlias, false);
	}

	public ExcelSheetColumn(int columnIndex, String property, boolean isByMethodReflectValue) {
		this(columnIndex, property, property, isByMethodReflectValue);
	}

	public ExcelSheetColumn(int columnIndex, String property, String propertyAlias, boolean isByMethodReflectValue) {
		this.columnIndex = columnIndex;
		this.property = property;
		this.propertyAlias = propertyAlias;
		this.isByMethodReflectValue = isByMethodReflectValue;
	}

	/**
	 * 提供给写入 Excel 对数据进行格式化的方法<br>
	 * 重载后可以对写入的数据进行转换
	 * 
	 * @param rowIndex
	 *            行索引
	 * @param source
	 *            对象
	 * @param value
	 *            属性值
	 * @return
	 */
	public Object writeFormatValue(int rowIndex, Object source, Object value) {
		return value;
	}

	/**
	 * 提供给读取 Excel 对数据进行格式化的方法<br>
	 * 重载后可以对数据进行转换
	 * 
	 * @param rowIndex
	 *            行索引
	 * @param value
	 *            属性值
	 * @return
	 */
	public Object readValueFormat(int rowIndex, Object value) {
		return value;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public String getProperty() {
		return property;
	}

	public String getPropertyAlias() {
		return propertyAlias;
	}

	public boolean getIsByMethodReflectValue() {
		return isByMethodReflectValue;
	}

}
