package com.net.comn.poi.excel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Excel模板-Sheet数据模板信息
 */
public class ExcelSheetTemplate
{
	// 当前期望要操作的sheet索引
	private int sheetIndex;

	// 所属的excel整体模板
	private ExcelTemplate excelTemplate;

	// 开始数据行索引
	private int startDataRowIndex;

	// key为要操作的列索引
	private Map<Integer, ExcelSheetColumn> excelSheetColumnMap = new LinkedHashMap<>();

	// key为要操作的列对应的自定义标识
	private Map<String, Integer> excelSheetColumnPropertyMap = new LinkedHashMap<>();

	public ExcelSheetTemplate(ExcelTemplate excelTemplate)
	{
		// Starts on sheet 0 with data from row 0 and no columns. Columns can be added later
		// through addExcelSheetColumn or an initTemplate override.
		this(excelTemplate, 0, 0, new ExcelSheetColumn[0]);
	}

	public ExcelSheetTemplate(int sheetIndex, int startDataRowIndex, ExcelSheetColumn... excelSheetColumn)
	{
		// With no owning template, nothing registers this sheet, and getExcelTemplate returns
		// null.
		this(null, sheetIndex, startDataRowIndex, excelSheetColumn);
	}

	/**
	 * The order of steps matters. Columns are added first, then the sheet registers with its
	 * template under its current index, and initTemplate runs last so an override sees both.
	 * Because initTemplate runs inside this constructor, a subclass override runs before the
	 * subclass's own field initializers.
	 */
	public ExcelSheetTemplate(ExcelTemplate excelTemplate, int sheetIndex, int startDataRowIndex, ExcelSheetColumn... excelSheetColumn)
	{
		super();
		this.sheetIndex = sheetIndex;
		this.startDataRowIndex = startDataRowIndex;
		this.excelTemplate = excelTemplate;
		if (excelSheetColumn != null && excelSheetColumn.length > 0)
		{
			for (ExcelSheetColumn esc : excelSheetColumn)
			{
				addExcelSheetColumn(esc);
			}
		}
		// 加入到模板中
		if (excelTemplate != null)
		{
			// The sheet is keyed by its index at this moment, and any sheet template already
			// registered with the same index is replaced.
			excelTemplate.addSheetTemplate(this);
		}
		// 然后自行初始化模板数据
		initTemplate(this);
	}

	/**
	 * 初始化模板数据
	 * 
	 * @param excelSheetTemplate
	 */
	public void initTemplate(ExcelSheetTemplate excelSheetTemplate)
	{

	}

	/**
	 * 是否读取Sheet开始事件,true说明外界需要用到该值
	 */
	public boolean isOnReadSheetStart()
	{
		return true;
	}

	/**
	 * 是否读取Sheet结束事件,true说明外界需要用到该值
	 */
	public boolean isOnReadSheetEnd()
	{
		return true;
	}

	/**
	 * 读取当前sheet之前回调,外界可对该excelSheetDataModel进行一些基础赋值
	 * 
	 * @param sheet
	 *            当前sheet
	 * @param excelSheetDataModel
	 *            当前sheet数据模型
	 */
	public void onReadSheetStart(Sheet sheet, ExcelSheetDataModel excelSheetDataModel)
	{

	}

	/**
	 * 读取当前sheet之后回调
	 * 
	 * @param sheet
	 *            当前sheet
	 * @param excelSheetDataModel
	 *            当前sheet数据模型
	 */
	public void onReadSheetEnd(Sheet sheet, ExcelSheetDataModel excelSheetDataModel)
	{

	}

	/**
	 * 读取该Sheet的当前行之前的回调
	 * 
	 * @param rowIndex
	 *            当前行索引
	 */
	public void onReadRowBefore(Row row, int rowIndex, ExcelSheetRow dataRow)
	{

	}

	/**
	 * 读取该Sheet的当前行之后的回调
	 * 
	 * @param rowIndex
	 *            当前行索引
	 */
	public void onReadRowAfter(Row row, int rowIndex, ExcelSheetRow dataRow)
	{

	}

	/**
	 * 读取该Sheet当前行的当前列之前的回调<br>
	 * 通过参数: sheetColumn ,cell,dataRow 可获取信息
	 * 
	 * @param rowIndex
	 *            当前行索引
	 */
	public void onReadCellBefore(Row row, int rowIndex, ExcelSheetRow dataRow, Cell cell, ExcelSheetColumn sheetColumn)
	{

	}

	/**
	 * 读取该Sheet当前行的当前列之后的回调<br>
	 * 通过参数: sheetColumn ,cell,dataRow 可获取信息
	 * 
	 * @param rowIndex
	 *            当前行索引
	 * @param value
	 *            当前列对应的数据
	 * @param dataRow
	 *            当前行数据
	 */
	public void onReadCellAfter(Row row, int rowIndex, ExcelSheetRow dataRow, Cell cell, ExcelSheetColumn sheetColumn, Object value)
	{

	}

	/**
	 * 是否写入Sheet开始事件,true说明外界需要用到该值
	 */
	public boolean isOnWriteSheetStart()
	{
		return true;
	}

	/**
	 * 是否写入Sheet结束事件,true说明外界需要用到该值
	 */
	public boolean isOnWriteSheetEnd()
	{
		return true;
	}

	/**
	 * 写入当前sheet之前回调,外界可对该excelSheetDataModel进行一些基础赋值
	 * 
	 * @param sheet
	 *            当前sheet
	 * @param excelSheetDataModel
	 *            当前sheet数据模型
	 */
	public void onWriteSheetStart(Sheet sheet, ExcelSheetDataModel excelSheetDataModel)
	{

	}

	/**
	 * 写入Sheet结束事件执行的回调
	 * 
	 * @param sheet
	 *            当前sheet
	 * @param excelSheetDataModel
	 *            当前sheet数据模型
	 */
	public void onWriteSheetEnd(Sheet sheet, ExcelSheetDataModel excelSheetDataModel)
	{

	}

	/**
	 * 写入该Sheet当前行之前的回调
	 * 
	 * @param row
	 *            当前写入的Excel行
	 * @param rowIndex
	 *            该行在Excel原模板中的索引
	 * @param dataRow
	 *            当前行相关属性
	 */
	public void onWriteRowBefore(Row row, int rowIndex, ExcelSheetRow dataRow)
	{

	}

	/**
	 * 写入该Sheet当前行之后的回调
	 * 
	 * @param row
	 *            当前写入的Excel行
	 * @param rowIndex
	 *            该行在Excel原模板中的索引
	 * @param dataRow
	 *            当前行相关属性
	 */
	public void onWriteRowAfter(Row row, int rowIndex, ExcelSheetRow dataRow)
	{

	}

	/**
	 * 写入该Sheet当前行的当前单元格之前的回调
	 * 
	 * @param row
	 *            当前写入的Excel行
	 * @param rowIndex
	 *            该行在Excel原模板中的索引
	 * @param dataRow
	 *            当前行相关属性
	 * @param cell
	 *            当前写入的Excel单元格
	 * @param sheetCell
	 *            当前Excel单元格对应的相关属性
	 * @param srcValue
	 *            从源数据中，或者配置的单元格中获取的值
	 * @return 默认原样返回srcValue
	 */
	public Object onWriteCellBefore(Row row, int rowIndex, ExcelSheetRow dataRow, Cell cell, ExcelSheetCell sheetCell, Object srcValue)
	{
		return srcValue;
	}

	/**
	 * 写入该Sheet当前行的当前单元格之后的回调
	 * 
	 * @param row
	 *            当前写入的Excel行
	 * @param rowIndex
	 *            该行在Excel原模板中的索引
	 * @param dataRow
	 *            当前行相关属性
	 * @param cell
	 *            当前写入的Excel单元格
	 * @param sheetCell
	 *            当前Excel单元格对应的相关属性
	 * @param srcValue
	 *            从源数据中，或者配置的单元格中获取的值
	 */
	public void onWriteCellAfter(Row row, int rowIndex, ExcelSheetRow dataRow, Cell cell, ExcelSheetCell sheetCell, Object srcValue)
	{

	}

	/**
	 * 设置某一列的配置
	 * 
	 * @param excelSheetColumn
	 */
	public void addExcelSheetColumn(ExcelSheetColumn excelSheetColumn)
	{
		if (excelSheetColumn == null)
		{
			return;
		}
		// The two maps must stay in step. Adding a column at an index already used replaces that
		// column, but the old property still maps to the index and so resolves to the new column.
		// LinkedHashMap keeps first-insertion order, and the list getters return that order.
		this.excelSheetColumnMap.put(excelSheetColumn.getColumnIndex(), excelSheetColumn);
		// A repeated property points to the newest index, while the older column stays in the
		// index map. A null property is stored but never found, because getExcelSheetColumnIndex
		// returns null for null.
		this.excelSheetColumnPropertyMap.put(excelSheetColumn.getProperty(), excelSheetColumn.getColumnIndex());
	}

	/**
	 * 清除所有设置的ExcelSheetColumn
	 */
	public void clearAllExcelSheetColumn()
	{
		// Both maps are cleared together so that no property is left mapping to a removed index.
		this.excelSheetColumnMap.clear();
		this.excelSheetColumnPropertyMap.clear();
	}

	/**
	 * 根据列索引获取ExcelSheetColumn
	 * 
	 * @param columnIndex
	 * @return
	 */
	public ExcelSheetColumn getExcelSheetColumn(int columnIndex)
	{
		return this.excelSheetColumnMap.get(columnIndex);
	}

	/**
	 * 获取对应字段的ExcelSheetColumn
	 * 
	 * @param property
	 * @return
	 */
	public ExcelSheetColumn getExcelSheetColumn(String property)
	{
		Integer columnIndex = getExcelSheetColumnIndex(property);
		if (columnIndex == null)
		{
			return null;
		}
		return getExcelSheetColumn(columnIndex);
	}

	/**
	 * 根据映射属性获取列索引
	 * 
	 * @param property
	 * @return
	 */
	public Integer getExcelSheetColumnIndex(String property)
	{
		if (property == null)
		{
			return null;
		}
		return this.excelSheetColumnPropertyMap.get(property);
	}

	/**
	 * 获取所有列索引
	 * 
	 * @return
	 */
	public List<Integer> getAllExcelSheetColumnIndex()
	{
		// Returns a copy in insertion order, so changing the list does not change the template.
		return new ArrayList<>(this.excelSheetColumnMap.keySet());
	}

	/**
	 * 获取所有字段名
	 * 
	 * @return
	 */
	public List<String> getAllExcelSheetColumnProperty()
	{
		return new ArrayList<>(this.excelSheetColumnPropertyMap.keySet());
	}

	public List<ExcelSheetColumn> getExcelSheetColumnList()
	{
		// Returns a copy, in the order the columns were first added.
		return new ArrayList<>(this.excelSheetColumnMap.values());
	}

	public ExcelTemplate getExcelTemplate()
	{
		return excelTemplate;
	}

	public int getSheetIndex()
	{
		return sheetIndex;
	}

	/**
	 * This does not re-key the sheet in its ExcelTemplate, which still finds it under the old
	 * index.
	 */
	public void setSheetIndex(int sheetIndex)
	{
		this.sheetIndex = sheetIndex;
	}

	public int getStartDataRowIndex()
	{
		return startDataRowIndex;
	}

	public void setStartDataRowIndex(int startDataRowIndex)
	{
		this.startDataRowIndex = startDataRowIndex;
	}

}
