/*
 * Holds one spreadsheet cell's zero-based row and column together with its value in public mutable
 * fields. build is a static factory equal to the three-argument constructor.
 */
package com.net.comn.poi.excel;

import java.io.Serializable;

/**
 * excel表格单元格信息，主要用于灵活处理数据之间的组合关系
 *
 */
public class ExcelCellDataModel implements Serializable
{

	private static final long serialVersionUID = 1L;
	//所在行索引，和 excel中第一行，记为 0
	public int rowIndex;
	//所在列索引，和 excel中第一列，记为 0
	public int columnIndex;
	//单元格数据值
	public Object value;

	/**
	 * Leaves both indexes at 0 and value null until the fields are assigned.
	 */
	public ExcelCellDataModel()
	{
		super();
	}

	public ExcelCellDataModel(int rowIndex, int columnIndex, Object value)
	{
		super();
		this.rowIndex = rowIndex;
		this.columnIndex = columnIndex;
		this.value = value;
	}
	
	/**
	 * 创建一个cell单元格数据对象
	 * @param rowIndex
	 * @param columnIndex
	 * @param value
	 * @return
	 */
	public static ExcelCellDataModel build(int rowIndex,int columnIndex,Object value)
	{
		return new ExcelCellDataModel(rowIndex,columnIndex,value);
	}
}
