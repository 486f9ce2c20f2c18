/*
 * Holds one spreadsheet cell and ties it to its column configuration and its owning row. Each cell
 * keeps two values: a field value and a formatted value. The build factories return null when the
 * column or row is missing. The typed getValue converts the field value and has special handling
 * for the Double that Excel numerics arrive as: it becomes plain text when a String is requested
 * and an Excel serial date when a Date is requested. All other conversions go to
 * ObjUtil.valueConvert.
 */
package com.net.comn.poi.excel;

import com.java.comn.util.ObjUtil;

import java.io.Serializable;
import java.util.Date;

import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.util.NumberToTextConverter;

/**
 * 行单元格对象
 * 
 */
public class ExcelSheetCell implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The column supplies the property key, alias and column index, and the row supplies the row
	 * index; the getters below dereference both without checks, so only the build factories, which
	 * reject null for either, should create cells.
	 */
	private ExcelSheetColumn excelSheetColumn;
	private ExcelSheetRow excelSheetRow;

	/**
	 * 数据单元格格式化后的值
	 */
	private Object sValue;

	/**
	 * 单元格字段值
	 */
	private Object value;
	
	private ExcelSheetCell(ExcelSheetColumn excelSheetColumn, ExcelSheetRow excelSheetRow, Object value) {
		this.excelSheetColumn = excelSheetColumn;
		this.sValue = value;
		this.value = value;
		this.excelSheetRow = excelSheetRow;
	}

	private ExcelSheetCell(ExcelSheetColumn excelSheetColumn, ExcelSheetRow excelSheetRow, Object sValue, Object value) {
		this.excelSheetColumn = excelSheetColumn;
		this.sValue = sValue;
		this.value = value;
		this.excelSheetRow = excelSheetRow;
	}

	/**
	 * Stores the single value as both the formatted and the field value; a null result is ignored
	 * by ExcelSheetRow.addExcelSheetCell, so an incomplete cell is silently dropped.
	 */
	public static ExcelSheetCell build(ExcelSheetColumn excelSheetColumn, ExcelSheetRow excelSheetRow, Object value) {
		if (excelSheetColumn == null || excelSheetRow == null) {
			return null;
		}
		return new ExcelSheetCell(excelSheetColumn, excelSheetRow, value, value);
	}

	public static ExcelSheetCell build(ExcelSheetColumn excelSheetColumn, ExcelSheetRow excelSheetRow, Object sValue, Object value) {
		if (excelSheetColumn == null || excelSheetRow == null) {
			return null;
		}
		return new ExcelSheetCell(excelSheetColumn, excelSheetRow, sValue, value);
	}

	public String getColumnProperty() {
		return excelSheetColumn.getProperty();
	}

	public String getColumnPropertyAlias() {
		return excelSheetColumn.getPropertyAlias();
	}

	public int getColumnIndex() {
		return excelSheetColumn.getColumnIndex();
	}

	public int GetRowIndex() {
		return excelSheetRow.getRowIndex();
	}

	public Object getValue() {
		return value;
	}

	public Object getSValue() {
		return sValue;
	}

	public <T> T getValue(Class<T> clazz) {
		return getValue(clazz, null);
	}

	@SuppressWarnings("deprecation")
	public <T> T getValue(Class<T> clazz, T defaultValue) {
		Object tempValue = value;
		if (tempValue != null && tempValue.getClass() == Double.class) {
			if (clazz == String.class) {
				// NumberToTextConverter renders the number as Excel displays it, so 3.0 becomes
				// "3" rather than the "3.0" that Double.toString would give.
				tempValue = NumberToTextConverter.toText((Double) tempValue);
			} else if (clazz == Date.class) {
				try {
					Double tempDoubleValue = ObjUtil.valueConvert(tempValue, Double.class, null);
					if (tempDoubleValue != null) {
						// A serial number that POI does not accept as an Excel date, such as a
						// negative one, yields the default instead of a converted value.
						if (!DateUtil.isValidExcelDate(tempDoubleValue)) {
							return defaultValue;
						}
						tempValue = DateUtil.getJavaDate(tempDoubleValue);
					}
				} catch (Exception e) {
					return defaultValue;
				}
			}
		}

		// Trimming applies to every source type once it is turned into text, including the Double
		// text produced above.
		if (tempValue != null && String.class == clazz) {
			tempValue = tempValue.toString().trim();
		}

		return ObjUtil.valueConvert(tempValue, clazz, defaultValue);
	}

	public ExcelSheetCell setValue(Object value) {
		this.value = value;
		return this;
	}

	public ExcelSheetCell setSValue(Object sValue) {
		this.sValue = sValue;
		return this;
	}

	public ExcelSheetColumn getExcelSheetColumn() {
		return excelSheetColumn;
	}

	public ExcelSheetRow GetExcelSheetRow() {
		return excelSheetRow;
	}

	@Override
	public String toString() {
		// Prints the column property, not the alias, with the field value, which is what
		// ExcelSheetRow.toString lists.
		return String.format("%s=%s", getColumnProperty(), value);
	}

}
