/*
 * Holds the data for one sheet: rows keyed by row index, plus per-column caches of cell styles and
 * widths. Two factories build a model from a template. The first creates one row per non-null list
 * element and reads each template column from the element. The second assembles rows from loose
 * cell models, each carrying its own row index, column index and value. Rows hold cells, cells
 * point back at their row and column, and readers fetch cells through row index then column index
 * or property.
 */
package com.net.comn.poi.excel;

import com.java.comn.util.ObjUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * SheetList的对象
 * 
 * 
 */
public class ExcelSheetDataModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int sheetIndex;

	/**
	 * Keeps rows in the order first added; adding another row with an existing index replaces it
	 * but keeps the original position.
	 */
	private Map<Integer, ExcelSheetRow> excelSheetRowMap = new LinkedHashMap<Integer, ExcelSheetRow>();

	private Map<Integer, CellStyle> columnStyleMap = new HashMap<Integer, CellStyle>();

	private Map<Integer, Integer> columnWidthMap = new HashMap<Integer, Integer>();

	public ExcelSheetDataModel(int sheetIndex) {
		this.sheetIndex = sheetIndex;
	}

	/**
	 * Fills the style cache lazily from the sheet. A null style from the sheet is stored, but
	 * because a null lookup looks like a miss, the sheet is asked again on each call.
	 */
	public CellStyle getColumnStyle(Sheet sheet, int columnIndex) {
		if (sheet == null || columnIndex < 0) {
			return null;
		}
		CellStyle cellStyle = columnStyleMap.get(columnIndex);
		if (cellStyle == null) {
			cellStyle = sheet.getColumnStyle(columnIndex);
			columnStyleMap.put(columnIndex, cellStyle);
		}
		return cellStyle;
	}

	public void setColumnWidth(int columnIndex, int columnWidth) {
		columnWidthMap.put(columnIndex, columnWidth);
	}

	public Integer getColumnWidth(int columnIndex) {
		return columnWidthMap.get(columnIndex);
	}

	/**
	 * The maximum comes only from columns given a width; for example, widths set for columns 0 and
	 * 3 give 3, and no widths give -1.
	 */
	public int getMaxColumnIndex() {
		if (columnWidthMap.isEmpty()) {
			return -1;
		}
		Integer maxColumn = Collections.max(columnWidthMap.keySet());
		if (maxColumn == null) {
			return -1;
		}
		return maxColumn;
	}

	/**
	 * A null or empty array leaves the model unchanged; each row is keyed by its own index, so the
	 * later of two rows with the same index wins.
	 */
	public ExcelSheetDataModel addExcelSheetRow(ExcelSheetRow... excelSheetRow) {
		if (excelSheetRow == null || excelSheetRow.length == 0) {
			return this;
		}
		for (ExcelSheetRow esr : excelSheetRow) {
			excelSheetRowMap.put(esr.getRowIndex(), esr);
		}
		return this;
	}

	public ExcelSheetDataModel clearAllExcelSheetRow() {
		excelSheetRowMap.clear();
		return this;
	}

	/**
	 * Returns a copy, so changing the list does not add or remove rows in the model.
	 */
	public List<ExcelSheetRow> getExcelSheetRowList() {
		return new ArrayList<ExcelSheetRow>(excelSheetRowMap.values());
	}

	public ExcelSheetRow getExcelSheetRow(int rowIndex) {
		return excelSheetRowMap.get(rowIndex);
	}

	public ExcelSheetCell getExcelSheetCell(int rowIndex, int columnIndex) {
		ExcelSheetRow excelSheetRow = getExcelSheetRow(rowIndex);

		if (excelSheetRow == null) {
			return null;
		}

		return excelSheetRow.getExcelSheetCell(columnIndex);
	}

	public ExcelSheetCell getExcelSheetCell(int rowIndex, String property) {
		ExcelSheetRow excelSheetRow = getExcelSheetRow(rowIndex);

		if (excelSheetRow == null) {
			return null;
		}

		return excelSheetRow.getExcelSheetCell(property);
	}

	public int getSheetIndex() {
		return sheetIndex;
	}

	/**
	 * 根据 List<?> 生成页对象
	 * 
	 * @param excelSheetTemplate
	 * @param list
	 * @return
	 */
	public static ExcelSheetDataModel newSheetDataModel(ExcelSheetTemplate excelSheetTemplate, List<?> list) {
		if (excelSheetTemplate == null) {
			return null;
		}

		ExcelSheetDataModel excelSheetDataModel = new ExcelSheetDataModel(excelSheetTemplate.getSheetIndex());

		List<ExcelSheetColumn> excelSheetColumnList = excelSheetTemplate.getExcelSheetColumnList();
		Object source = null;
		ExcelSheetRow excelSheetRow = null;
		ExcelSheetColumn excelSheetColumn = null;
		Object value = null;

		// The counter also advances past null elements, so they leave gaps: with start row 2 and
		// list [a, null, b], rows 2 and 4 are created.
		for (int i = 0; i < list.size(); i++) {
			source = list.get(i);
			if (source == null) {
				continue;
			}

			excelSheetRow = new ExcelSheetRow(excelSheetTemplate.getStartDataRowIndex() + i);

			for (int j = 0; j < excelSheetColumnList.size(); j++) {
				excelSheetColumn = excelSheetColumnList.get(j);
				if (excelSheetColumn == null) {
					continue;
				}

				// 调用getXXX方法
				if (excelSheetColumn.getIsByMethodReflectValue()) {
					value = ObjUtil.getPropertyValueByMethod(source, excelSheetColumn.getProperty());
				} else {
					value = ObjUtil.getPropertyValue(source, excelSheetColumn.getProperty());
				}

				value = excelSheetColumn.writeFormatValue(excelSheetRow.getRowIndex(), source, value);

				// A null value after formatting leaves no cell, so hasProperty on that row reports
				// false for the column.
				if (value != null) {
					excelSheetRow.addExcelSheetCell(ExcelSheetCell.build(excelSheetColumn, excelSheetRow, value));
				}
			}

			// The row is added even when every column produced null and it has no cells.
			excelSheetDataModel.addExcelSheetRow(excelSheetRow);
		}
		return excelSheetDataModel;
	}

	/**
	 * 根据 ExcelCellDataModel 创建生成一个页面数据对象
	 * 
	 * @param excelSheetTemplate
	 * @param cellDataModels
	 * @return
	 */
	public static ExcelSheetDataModel newSheetDataModel(ExcelSheetTemplate excelSheetTemplate, ExcelCellDataModel... cellDataModels) {
		if (excelSheetTemplate == null) {
			return null;
		}

		ExcelSheetDataModel excelSheetDataModel = new ExcelSheetDataModel(excelSheetTemplate.getSheetIndex());
		if (cellDataModels == null) {
			return excelSheetDataModel;
		}

		// Caches one column per index so each index is looked up in the template only once in this
		// call.
		Map<Integer, ExcelSheetColumn> excelSheetColumnMap = new HashMap<Integer, ExcelSheetColumn>();
		Map<Integer, ExcelSheetRow> excelSheetRowMap = new HashMap<Integer, ExcelSheetRow>();
		ExcelCellDataModel excelCellDataModel = null;
		ExcelSheetColumn excelSheetColumn = null;
		ExcelSheetRow excelSheetRow = null;
		for (int i = 0; i < cellDataModels.length; i++) {
			excelCellDataModel = cellDataModels[i];
			// Cell models with a null value are skipped, so they neither create a row nor a
			// column.
			if (excelCellDataModel == null || excelCellDataModel.value == null) {
				continue;
			}

			excelSheetColumn = excelSheetColumnMap.get(excelCellDataModel.columnIndex);
			if (excelSheetColumn == null) {
				excelSheetColumn = excelSheetTemplate.getExcelSheetColumn(excelCellDataModel.columnIndex);
				if (excelSheetColumn == null) {
					// 用临时的
					excelSheetColumn = new ExcelSheetColumn(excelCellDataModel.columnIndex, String.valueOf(excelCellDataModel.columnIndex));
				}
				excelSheetColumnMap.put(excelCellDataModel.columnIndex, excelSheetColumn);
			}

			excelSheetRow = excelSheetRowMap.get(excelCellDataModel.rowIndex);
			if (excelSheetRow == null) {
				excelSheetRow = new ExcelSheetRow(excelCellDataModel.rowIndex);
				excelSheetRowMap.put(excelCellDataModel.rowIndex, excelSheetRow);
			}

			// A later cell model with the same row and column replaces the earlier one, because
			// the row keys cells by property.
			excelSheetRow.addExcelSheetCell(ExcelSheetCell.build(excelSheetColumn, excelSheetRow, excelCellDataModel.value));
			// Re-adding the same row object on every cell is harmless, since it replaces itself
			// under the same index.
			excelSheetDataModel.addExcelSheetRow(excelSheetRow);
		}

		return excelSheetDataModel;
	}

}
