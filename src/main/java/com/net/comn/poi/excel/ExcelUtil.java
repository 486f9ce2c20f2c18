/*
 * Reads and writes Excel workbooks through Apache POI, moving data between sheets and an
 * ExcelDataModel that holds one ExcelSheetDataModel of ExcelSheetRow and ExcelSheetCell objects
 * per ExcelSheetTemplate. Export builds that model from cells or a list, opens a template workbook
 * or a blank one, wraps .xlsx in SXSSF, and writes each row through updateSheetCellValue before
 * sizing columns and serializing to a byte stream. Reading sniffs the file format, may use a
 * streaming reader for .xlsx, and collects formatted values from a start row onward.
 * readEditExportExcel reads each row and writes it straight back into the same workbook. Template
 * hooks run before and after each sheet, row and cell, and the try variants print the exception
 * and return null.
 */
package com.net.comn.poi.excel;

import com.java.comn.util.FileUtil;
import com.java.comn.util.ObjUtil;
import com.monitorjbl.xlsx.StreamingReader;
import com.monitorjbl.xlsx.impl.StreamingWorkbook;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.poifs.filesystem.FileMagic;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel读写工具
 *
 */
public final class ExcelUtil {
	
	/**
	 * java反射注释映射Excel, 导出Excel
	 * 
	 *  <p>   根据不同的规则导出不     </br>
	 *        同的ExcelTemplate对Excel的cell进行填充或格式化     </br>
	 *        如:  1. ExcelSheetTemplate.excelSheetTemplate()  --- 无结构化excel  </br>
	 *        2. ExcelSheetTemplate.ExcelSheetSelfTemplate(ExcelSheetColumn... excelSheetColumns) ---自定义结构化Excel  </br>
	 *        3. ExcelSheetTemplate.ExcelSheetDataTemplate(Class<?> dataModelClass)  ---根据类生成结构化Excel  </br>
	 *        4. ExcelSheetTemplate.ExcelSheetSelfTemplate(int startDataRowIndex, ExcelSheetColumn... excelSheetColumns) ---自定义结构化Excel </br>
	 * </p>
	 * 
	 * @param excelSheetTemplate
	 * @param cellDataModels()
	 * @return
	 */
	public static ByteArrayOutputStream tryExportToExcel(ExcelSheetTemplate excelSheetTemplate, ExcelCellDataModel... cellDataModels) {
		// Any exception is printed and turned into a null result, so null here means the export
		// failed.
		try {
			return exportToExcel(excelSheetTemplate, cellDataModels);
		} catch (Exception exception ) {
			exception.printStackTrace();
			return null;
		}
	}
	
	/**
	 * java反射注释映射Excel, 导出Excel
	 * 
	 *  <p>   根据不同的规则导出不     </br>
	 *        同的ExcelTemplate对Excel的cell进行填充或格式化     </br>
	 *        如:  1. ExcelSheetTemplate.excelSheetTemplate()  --- 无结构化excel  </br>
	 *        2. ExcelSheetTemplate.ExcelSheetSelfTemplate(ExcelSheetColumn... excelSheetColumns) ---自定义结构化Excel  </br>
	 *        3. ExcelSheetTemplate.ExcelSheetDataTemplate(Class<?> dataModelClass)  ---根据类生成结构化Excel  </br>
	 *        4. ExcelSheetTemplate.ExcelSheetSelfTemplate(int startDataRowIndex, ExcelSheetColumn... excelSheetColumns) ---自定义结构化Excel </br>
	 * </p>
	 * 
	 * @param excelSheetTemplate
	 * @param cellDataModels()
	 * @return
	 * @throws Exception
	 */
	public static ByteArrayOutputStream exportToExcel(ExcelSheetTemplate excelSheetTemplate, ExcelCellDataModel... cellDataModels) throws Exception {
		// A fresh model holds only this call's sheet, keyed by the given template; the template's
		// workbook-level ExcelTemplate then decides whether a template file is opened.
		ExcelDataModel excelDataModel = new ExcelDataModel();
		excelDataModel.addCellData(excelSheetTemplate, cellDataModels);
		return exportListToExcel(excelSheetTemplate.getExcelTemplate(), excelDataModel);
	}
	
	/**
	 * java反射注释映射Excel, 导出Excel
	 * 
	 * <p>
	 *    使用ExportDefinitionAnnotation自定义生成表头等规则
	 *    使用ExportDirectiveAnnotation自定义生成具体属性输出格式规则
	 * </p>
	 * 
	 * @param excelSheetTemplate
	 * @param dataModelList
	 * @return
	 */
	public static ByteArrayOutputStream tryExportListToExcel(ExcelSheetTemplate excelSheetTemplate, List<?> dataModelList) {
		// Any exception is printed and turned into a null result.
		try {
			return exportListToExcel(excelSheetTemplate, dataModelList);
		} catch (Exception exception ) {
			exception.printStackTrace();
			return null;
		}
	}
	
	/**
	 * java反射注释映射Excel, 导出Excel
	 * 
	 * <p>
	 *    使用ExportDefinitionAnnotation自定义生成表头等规则
	 *    使用ExportDirectiveAnnotation自定义生成具体属性输出格式规则
	 * </p>
	 * 
	 * @param excelSheetTemplate
	 * @param dataModelList
	 * @return
	 * @throws Exception
	 */
	public static ByteArrayOutputStream exportListToExcel(ExcelSheetTemplate excelSheetTemplate, List<?> dataModelList) throws Exception {
		// The list is turned into sheet rows by addListData before the shared export path runs.
		ExcelDataModel excelDataModel = new ExcelDataModel();
		excelDataModel.addListData(excelSheetTemplate, dataModelList);
		return exportListToExcel(excelSheetTemplate.getExcelTemplate(), excelDataModel);
	}
	
	/**
	 * java反射生成Excel
	 * 
	 * @param excelTemplate 如实现了ExcelStyleTemplate时, 导出会完全模拟ExcelStyleTemplate的现在方式导出
	 * @param excelDataModel ExcelDataModel
	 * @return
	 * @throws Exception
	 */
	public static ByteArrayOutputStream tryExportListToExcel(ExcelTemplate excelTemplate, ExcelDataModel excelDataModel) throws Exception {
		// Exceptions from the export are printed and null is returned instead.
		try {
			return exportListToExcel(excelTemplate, excelDataModel);
		} catch (Exception exception ) {
			exception.printStackTrace();
			return null;
		}
	}
	
	/**
	 * java反射生成Excel
	 * 
	 * @param excelTemplate 如实现了ExcelStyleTemplate时, 导出会完全模拟ExcelStyleTemplate的现在方式导出
	 * @param excelDataModel ExcelDataModel
	 * @return
	 * @throws Exception
	 */
	public static ByteArrayOutputStream exportListToExcel(ExcelTemplate excelTemplate, ExcelDataModel excelDataModel) throws Exception {
		// A null model gives null rather than an empty workbook.
		if(excelDataModel == null) return null;
		
		// A null or invalid template is passed on as null, so exportExcel builds a blank workbook
		// and never asks for a template stream.
		if(excelTemplate != null && excelTemplate.isValidTemplate())//自定制导出
			return exportExcel(excelTemplate, excelDataModel);
		else//默认反射导出
			return exportExcel(null, excelDataModel);
	}
	
	/**
	 * java反射生成Excel
	 * 
	 * @param excelTemplate 如实现了ExcelStyleTemplate时, 导出会完全模拟ExcelStyleTemplate的现在方式导出
	 * @param excelDataModel ExcelDataModel
	 * @return
	 * @throws Exception
	 */
	public static ByteArrayOutputStream tryExportExcel(ExcelTemplate excelTemplate, ExcelDataModel excelDataModel) {
		// Any exception is printed and turned into a null result.
		try {
			return exportExcel(excelTemplate, excelDataModel);
		} catch (Exception exception ) {
			exception.printStackTrace();
			return null;
		}
	}
	
	/**
	 * java反射生成Excel
	 * 
	 * @param excelTemplate 如实现了ExcelStyleTemplate时, 导出会完全模拟ExcelStyleTemplate的现在方式导出
	 * @param excelDataModel ExcelDataModel
	 * @return
	 * @throws Exception
	 */
	public static ByteArrayOutputStream exportExcel(ExcelTemplate excelTemplate, ExcelDataModel excelDataModel) throws Exception {
		// A null model gives null before any workbook is opened.
		if(excelDataModel == null) return null;

		// These are declared outside the try so the finally block can close whatever was opened.
		InputStream templateIn = null;
		ByteArrayOutputStream baos = null;
		Workbook workbook = null;
		try {
			Map<ExcelSheetTemplate, ExcelSheetDataModel> sheetDataMap = excelDataModel.getSheetDataMap();
			// The template stream is requested only for a valid template; otherwise templateIn
			// stays null and a blank workbook is used.
			if(excelTemplate != null && excelTemplate.isValidTemplate()) {
				templateIn = excelTemplate.getTemplateInputStream();
			}
			if(templateIn != null) {
				// The factory detects from the stream whether the template is .xls or .xlsx.
				workbook = WorkbookFactory.create(templateIn);
			} else {
				// The argument true makes the blank workbook an XSSF (.xlsx) one, so it is wrapped
				// in SXSSF below.
				workbook = WorkbookFactory.create(true);
			}
			
			
			//--Excel07+使用SXSSF来减少内存消耗--//
			boolean isXSSFWorkbook = false;
			// SXSSF keeps only a window of recent rows in memory and flushes older ones, so the
			// window comes from the template or defaults to 2000 rows; isXSSFWorkbook also selects
			// the row limit used below.
			if (workbook instanceof XSSFWorkbook) {
				isXSSFWorkbook = true;
				workbook = new SXSSFWorkbook((XSSFWorkbook) workbook, 
					(excelTemplate != null ? excelTemplate.getExportMemoryHoleRowCount() : 2000));//SXSSFWorkbook内部内存高速缓存区, 根据环境动态调整内存区间
			}
			//--Excel07+使用SXSSF来减少内存消耗--//
			
			int sheetIndex = 0;
			Sheet sheet = null;
			int sheetCount = 0;
			List<ExcelSheetRow> sheetRowList = null;
			int maxColumnIndex = 0;
			Integer columnWidth = null;
			ExcelSheetTemplate est = null;
			ExcelSheetDataModel esdm = null;
			// Entries with a null template or null sheet data are skipped without creating a
			// sheet.
			for(Map.Entry<ExcelSheetTemplate, ExcelSheetDataModel> entry : sheetDataMap.entrySet()) {
				if(entry == null) continue;
				est = entry.getKey();
				esdm = entry.getValue();
				if(est == null || esdm == null) continue;
				//-----按照Excel模板Sheet生成新的Sheet----//
				sheetIndex = est.getSheetIndex();
				sheetCount = workbook.getNumberOfSheets();
				// An index inside the existing sheet range reuses the template's sheet so its
				// layout and styles stay.
				if(sheetIndex >= 0 && sheetIndex < sheetCount) {//Excel模板已创建Sheet时
					sheet = workbook.getSheetAt(sheetIndex);
				} else {//Excel模板缺省Sheet时
					int tempSheetIndex = sheetIndex;
					// The gap decides how many sheets to append so the last one lands at
					// sheetIndex: with 1 existing sheet and index 3 the gap is 2, the loop runs
					// for 2, 1 and 0 and creates Sheet2, Sheet3 and Sheet4, leaving sheet at index
					// 3.
					tempSheetIndex = sheetIndex - sheetCount;
					if(tempSheetIndex > 0) {
						while(tempSheetIndex-- >= 0) {
							sheet = workbook.createSheet(new StringBuilder("Sheet").append(workbook.getNumberOfSheets() + 1).toString());
						}
					} else {
						// A gap of zero (index equal to the sheet count) appends exactly one sheet
						// at that index; a negative index also appends a single sheet at the end.
						sheet = workbook.createSheet(new StringBuilder("Sheet").append(workbook.getNumberOfSheets() + 1).toString());
					}
				}
				//-----按照Excel模板Sheet生成新的Sheet End----//
				sheetRowList = esdm.getExcelSheetRowList();
				//-----生成ExcelSheetRow Cell----//
				if(est.isOnWriteSheetStart()) est.onWriteSheetStart(sheet, esdm);
				for(ExcelSheetRow sheetRow : sheetRowList) {
					// Row indexes past the format limit are skipped silently: 65535 is the last
					// row of .xls and 1048575 the last row of .xlsx, so an .xls template allows
					// far fewer rows.
					if((!isXSSFWorkbook && sheetRow.getRowIndex() > 65535) 
							|| (isXSSFWorkbook && sheetRow.getRowIndex() > 1048575)) {
						//行索引超出最大行数
						continue;
					}
					updateSheetCellValue(workbook, sheet, est, esdm, sheetRow);	//--updateSheetCellValue 内自定义 onWriteRowBefore onWriteCellBefore onWriteCellAfter onWriteRowAfter--//
				}
				//-----生成ExcelSheetRow Cell End----//
				//-----自动调整列宽----//
				maxColumnIndex = esdm.getMaxColumnIndex();
				// Columns 0 through the model's maximum are checked, and a null width leaves that
				// column untouched.
				for(int i = 0;i <= maxColumnIndex;i++) {
					columnWidth = esdm.getColumnWidth(i);
				    if (columnWidth !=null) {
				    	// Widths from 1 to 255 are character counts converted to POI's
				    	// 1/256-character units, so 20 becomes 5120.
				    	if(columnWidth > 0 && columnWidth < 256)
				    		sheet.setColumnWidth(i, columnWidth * 256);	//--单位是1/256个字符宽度--//
				    	else {
				    		// Zero, negative or oversize widths fall back to auto-sizing; SXSSF
				    		// sheets need the column tracked first, and sizing then uses only rows
				    		// still held in memory, with merged cells taken into account.
				    		if(sheet instanceof SXSSFSheet) ((SXSSFSheet) sheet).trackColumnForAutoSizing(i);
				    		sheet.autoSizeColumn(i, true);
				    	}
				    } 
				}
				//-----自动调整列宽 End----//
				if(est.isOnWriteSheetEnd()) est.onWriteSheetEnd(sheet, esdm);
			}
			// The whole workbook is serialized into memory, and the returned stream is left open
			// for the caller.
			baos = new ByteArrayOutputStream();
			workbook.write(baos);
			return baos;
		} finally {
			// The workbook and template stream go to FileUtil.closeStream whether writing
			// succeeded or threw.
			FileUtil.closeStream(workbook);
			FileUtil.closeStream(templateIn);
		}
	}
	
	/**
	 * 读取Excel
	 * 
	 * <p>
	 *    1.自动识别Excel2003/2007格式<br/>
	 *    2.自动针对huge Excel数据的读取提供了优化
	 *    <code>
	 *    	 ExcelUtil.tryReadExcel
	 * 			(new FileInputStream(new File("E:\\test\\数据文件.xlsx")), 
	 * 				ExcelSheetTemplate.ExcelSheetDataTemplate(ReadTestMain.class));
	 *    </code>
	 * </p>
	 * 
	 * @param dataFileIn 数据文件InputStream
	 * @param excelSheetTemplate ExcelSheetTemplate.ExcelSheetTemplate(List<ExcelSheetColumn> excelSheetColumnList) (不需要校验格式时)
	 * @return
	 */
	public static ExcelDataModel tryReadExcel(InputStream dataFileIn, ExcelSheetTemplate... excelSheetTemplate) {
		// Any exception is printed and turned into a null result.
		try {
			return readExcel(dataFileIn, excelSheetTemplate);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 读取Excel
	 * 
	 * <p>
	 *    1.自动识别Excel2003/2007格式<br/>
	 *    2.自动针对huge Excel数据的读取提供了优化
	 *    <code>
	 *    	 ExcelUtil.readExcel
	 * 			(new FileInputStream(new File("E:\\test\\数据文件.xlsx")), 
	 * 				ExcelSheetTemplate.ExcelSheetDataTemplate(ReadTestMain.class));
	 *    </code>
	 * </p>
	 * 
	 * @param dataFileIn 数据文件InputStream
	 * @param excelSheetTemplate ExcelSheetTemplate.ExcelSheetDataTemplate(Class<?> dataModelClass) (需要校验格式时)
	 * @return
	 * @throws Exception
	 */
	public static ExcelDataModel readExcel(InputStream dataFileIn, ExcelSheetTemplate... excelSheetTemplate) throws Exception {
		//-----若是Excel07+, 可以使用com.monitorjbl.xlsx.StreamingReader来获得更高效的解析速度并且占用很小的内存使用量-----//
		return readExcel(dataFileIn, true, excelSheetTemplate);
	}
	
	/**
	 * 读取Excel
	 * 
	 * <p>
	 *    1.自动识别Excel2003/2007格式<br/>
	 *    2.自动针对huge Excel数据的读取提供了优化
	 *    <code>
	 *    	 ExcelUtil.readExcel
	 * 			(new FileInputStream(new File("E:\\test\\数据文件.xlsx")), 
	 * 				ExcelSheetTemplate.ExcelSheetDataTemplate(ReadTestMain.class));
	 *    </code>
	 * </p>
	 * 
	 * @param dataFileIn 数据文件InputStream
	 * @param isStreamingReader 启用com.monitorjbl.xlsx.StreamingReader来获得更高效的解析速度并且占用很小的内存使用量 
	 * @param excelSheetTemplate ExcelSheetTemplate.ExcelSheetDataTemplate(Class<?> dataModelClass) (需要校验格式时)
	 * @return
	 * @throws Exception
	 */
	public static ExcelDataModel readExcel(InputStream dataFileIn, boolean isStreamingReader,
			ExcelSheetTemplate... excelSheetTemplate) throws Exception {
		Workbook workbook = null;
		try {
			// Returning here still runs the finally block, so dataFileIn is handed to closeStream
			// even when no template is given.
			if(excelSheetTemplate == null || dataFileIn == null) 
				return null;
			//--isStreamingReader, 则使用com.monitorjbl.xlsx.StreamingReader来获得更高效的解析速度并且占用很小的内存使用量--//
			//--如需要快速解析, 建议使用com.monitorjbl.xlsx.StreamingReader, 需要改变所有ExcelSheetTemplate的设置:setStartDataRowIndex(0)--//
			if(isStreamingReader) {
				// The wrapped stream lets the header bytes be peeked and reset, so later reads
				// must use is rather than dataFileIn or the header would be lost.
				InputStream is = FileMagic.prepareToCheckMagic(dataFileIn);
				FileMagic fm = FileMagic.valueOf(is);
				switch (fm) {
				// OLE2 is the .xls container, read fully into memory by the regular factory.
				case OLE2:
					workbook = WorkbookFactory.create(is);
					break;
				case OOXML:
					// .xlsx is opened as a StreamingWorkbook with 100 rows cached and an 8192-byte
					// buffer, so readExcel(Workbook) gets no formula evaluator and rows are read
					// in one forward pass.
					workbook = StreamingReader
									.builder()
									.rowCacheSize(100)    //缓存到内存中的行数，默认是10 
							        .bufferSize(8192)     //读取资源时，缓存到内存的字节大小，默认是1024 
							        .open(is);            //打开资源，必须，可以是InputStream或者是File 
					break;
				default:
					// Any other header, such as plain text, is rejected before parsing.
					throw new IOException("Your InputStream was neither an OLE2 stream, nor an OOXML stream");
				}
			} else {
				// Without streaming the factory loads the whole file, whatever its format.
				workbook = WorkbookFactory.create(dataFileIn);
			}
			//--注意, !!! org.apache.poi.ss.usermodel.WorkbookFactory.OOXML OOXML Excel调用org.apache.poi.xssf.usermodel.XSSFWorkbook--//
			return readExcel(workbook, excelSheetTemplate);
		} finally {
			// The workbook is closed again here after readExcel(Workbook) has closed it in its own
			// finally block.
			FileUtil.closeStream(workbook);
			FileUtil.closeStream(dataFileIn);
		}
	}
	
	/**
	 * 读取单元格的值
	 * 
	 * @param evaluator
	 * @param cell
	 * @return
	 */
	private static Object getCellValue(FormulaEvaluator evaluator, Cell cell) {
		// Each cell type maps to a Java value: numeric gives a Double (dates come back as serial
		// numbers), text gives a String, boolean gives a Boolean, and blank or error cells give
		// null.
		Object value = null;
		switch (cell.getCellType()) {
		case NUMERIC://--数字--//--单元格样式自行调整--//对应HSSFCellStyle
		    value = cell.getNumericCellValue();
		    break;
		case STRING://--字符串--//对应HSSFRichTextString
			value = cell.getStringCellValue();
			break;
		case FORMULA://--公式--//真实值是使用解析公式后的结果
			// With an evaluator the formula's computed result is used; without one, as for
			// streamed .xlsx, the cell's string value is read instead.
			value = (evaluator != null ? getEvaluateCellValue(evaluator.evaluate(cell)) : cell.getStringCellValue());
			break;
		case BOOLEAN://--布尔--//
			value = cell.getBooleanCellValue();
			break;
		default:break;
		}
		// Only strings are trimmed, so "  abc " becomes "abc" while numbers pass through
		// unchanged.
		if(String.class.isInstance(value))
			value = value.toString().trim();
		return value;
	}
	
	/**
	 * 读取使用公式编辑的值
	 * 
	 * @param cellValue
	 * @return
	 */
	private static Object getEvaluateCellValue(CellValue cellValue) {
		// The evaluated result maps like a plain cell: a Double, a trimmed String (null kept as
		// null) or a Boolean, and error or blank results give null.
		Object value = null;
		switch (cellValue.getCellType()) {
		case NUMERIC://--数字--//
			value = cellValue.getNumberValue();
		    break;
		case STRING://--字符串--//
			String tempValue = cellValue.getStringValue();
			value = tempValue != null ? tempValue.trim() : null;
			break;
		case BOOLEAN://--布尔--//
			value = cellValue.getBooleanValue();
			break;
		default:break;
		}
		return value;
	}
	
	/**
	 * 更新Excel单元格的值
	 * 
	 * <p>更新指定Excel已存在行的Cell </p>
	 * 
	 * @param workbook
	 * @param sheet
	 * @param excelSheetTemplate
	 * @param excelSheetRow
	 * @return
	 */
	private static boolean updateSheetCellValue(Workbook workbook, Sheet sheet, ExcelSheetTemplate excelSheetTemplate,
			ExcelSheetDataModel excelSheetDataModel, ExcelSheetRow excelSheetRow) {
		// Nothing is written and false is returned when a required argument is null or the row has
		// no cells; excelSheetDataModel alone may be null, which readEditExportExcel relies on.
		if(workbook != null && sheet != null && excelSheetTemplate != null && excelSheetRow != null) {
			List<ExcelSheetCell> excelSheetCellList = excelSheetRow.getExcelSheetCellList();
			if(excelSheetCellList != null && excelSheetCellList.size() != 0) {
				// An existing row, such as one from the template, is reused so its style can be
				// applied to new cells.
				Row row = sheet.getRow(excelSheetRow.getRowIndex());
				CellStyle rowStyle = null;
				//--SXSSFSheet/SXSSFRow --//	
				if (row == null) {
					try {
						// SXSSF refuses to create a row whose index was already flushed or already
						// sits in the template's underlying sheet, so the exception is caught to
						// look for that row instead.
						row = sheet.createRow(excelSheetRow.getRowIndex());
					} catch (Exception exception) {
						//文件过大及文件已存在数据
						try {
							if(sheet instanceof SXSSFSheet) {
								// The SXSSF sheet keeps its backing XSSF sheet in the non-public
								// field "_sh", which is read by reflection so template rows can be
								// updated in place.
								Field field = sheet.getClass().getDeclaredField("_sh");
						        if (field != null) {
						        	field.setAccessible(true);
						        	Object obj = field.get(sheet);
						        	if(obj != null && obj instanceof Sheet) 
						        		row = ((Sheet)obj).getRow(excelSheetRow.getRowIndex());
						        }
							}
							// If no row turns up, or the reflective lookup itself fails, the
							// original createRow exception is rethrown.
							if (row == null) 
								throw exception;
						} catch(Exception ce) {
							throw exception;
						}
					}
				} else {
					// Only an existing row supplies a row style; freshly created rows give none.
					rowStyle = row.getRowStyle();
				}
				//--SXSSFSheet/SXSSFRow End--//
				Integer rowHeight = excelSheetRow.getRowHeight();
				// POI row height is in twentieths of a point, so 300 gives a 15-point row.
				if (rowHeight != null)
					row.setHeight(rowHeight.shortValue());
				// Hooks run in a fixed order: row before, then per cell before, write and after,
				// then row after.
				excelSheetTemplate.onWriteRowBefore(row, excelSheetRow.getRowIndex(), excelSheetRow);
				Cell cell = null;
				CellStyle columnStyle = null;
				Object value = null;
				for(ExcelSheetCell sheetCell : excelSheetCellList) {
					if(sheetCell == null) continue;
					cell = row.getCell(sheetCell.getColumnIndex());
					// Cells that already exist keep their style; new cells take the column style
					// from the data model first and the row style second.
					if(cell == null) {
						cell = row.createCell(sheetCell.getColumnIndex());
						columnStyle = excelSheetDataModel != null ? excelSheetDataModel.getColumnStyle(sheet, sheetCell.getColumnIndex()) : null;
						if(columnStyle != null) 
							cell.setCellStyle(columnStyle);
						else if(rowStyle != null)
							cell.setCellStyle(rowStyle);
					}
					// The value returned by onWriteCellBefore is the one written, so a template
					// can reformat or replace it.
					value = excelSheetTemplate.onWriteCellBefore(row, sheetCell.getColumnIndex(), excelSheetRow, cell, sheetCell, sheetCell.getValue());
					// The text format is set on the cell's style object itself, so every cell
					// sharing that style also becomes text-formatted.
					cell.getCellStyle().setDataFormat(HSSFDataFormat.getBuiltinFormat("@"));
					// Every value is written as a string through ObjUtil.toString, so numbers and
					// dates land in the sheet as text.
					cell.setCellValue(ObjUtil.toString(value));
					excelSheetTemplate.onWriteCellAfter(row, sheetCell.getColumnIndex(), excelSheetRow, cell, sheetCell, value);
				}
				excelSheetTemplate.onWriteRowAfter(row, excelSheetRow.getRowIndex(), excelSheetRow);
				return true;
			} else return false;
		} else return false;
	}
	
	/**
	 * 读取Excel
	 * 
	 * <p>
	 *    1. 自动识别Excel2003/2007格式<br/>
	 *    2. 自动针对huge Excel数据的读取提供了优化
	 * </p>
	 * 
	 * @param workbook
	 * @param excelSheetTemplate  ExcelSheetTemplate.ExcelSheetDataTemplate(Class<?> dataModelClass) (需要校验格式时)
	 * @return
	 */
	public static ExcelDataModel tryReadExcel(Workbook workbook, ExcelSheetTemplate... excelSheetTemplate) {
		// Any exception is printed and turned into a null result.
		try {
			return readExcel(workbook, excelSheetTemplate);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 读取Excel
	 * 
	 * <p>
	 *    1. 自动识别Excel2003/2007格式<br/>
	 *    2. 自动针对huge Excel数据的读取提供了优化
	 * </p>
	 * 
	 * 
	 * @param workbook
	 * @param excelSheetTemplate  ExcelSheetTemplate.ExcelSheetDataTemplate(Class<?> dataModelClass) (需要校验格式时)
	 * @return
	 * @throws Exception
	 */
	public static ExcelDataModel readExcel(Workbook workbook, ExcelSheetTemplate... excelSheetTemplate) throws Exception {
		try {
			// Returning here still runs the finally block, which hands the workbook to
			// closeStream.
			if(workbook == null || excelSheetTemplate == null) 
				return null;
			// A StreamingWorkbook gets no evaluator, which makes getCellValue fall back to the
			// cell's string value for formulas.
			FormulaEvaluator evaluator = !StreamingWorkbook.class.isInstance(workbook) 
					? workbook.getCreationHelper().createFormulaEvaluator() : null;
			ExcelDataModel excelDataModel = new ExcelDataModel();
			int sheetIndex = 0;
			Sheet sheet = null;
			int sheetCount = 0;
			ExcelSheetDataModel excelSheetDataModel = null;
			List<ExcelSheetColumn> excelSheetColumnList = null;
			int startRow = 0;
			Cell cell = null;
			ExcelSheetRow dataRow = null;
			Object sValue = null;
			Object value = null;
			for(ExcelSheetTemplate est : excelSheetTemplate) {
				sheet = null;
				sheetIndex = est.getSheetIndex();
				sheetCount = workbook.getNumberOfSheets();
				// A template whose index is outside the workbook's sheets is skipped and gets no
				// entry in the returned model.
				if(sheetIndex >= 0 && sheetIndex < sheetCount) {
					sheet = workbook.getSheetAt(sheetIndex);
				}
				if(sheet != null) {
					// Each read sheet gets its own data model, registered under its template
					// before the start hook sees it.
					excelSheetDataModel = new ExcelSheetDataModel(est.getSheetIndex());
					excelDataModel.addSheetData(est, excelSheetDataModel);
					excelSheetColumnList = est.getExcelSheetColumnList();
					if(est.isOnReadSheetStart()) est.onReadSheetStart(sheet, excelSheetDataModel);
					startRow = est.getStartDataRowIndex();
					for(Row row : sheet) {
						// Only physically present rows are iterated, and those before the start
						// index are skipped; with a start index of 1 a header in row 0 is ignored.
						if(row == null || row.getRowNum() < startRow) continue;//--过滤非数据行--//
						int rowNum = row.getRowNum();
						dataRow = new ExcelSheetRow(rowNum);
						est.onReadRowBefore(row, rowNum, dataRow);
						// Only the template's columns are read; other cells in the row are
						// ignored.
						for(ExcelSheetColumn sheetColumn : excelSheetColumnList) {
							cell = row.getCell(sheetColumn.getColumnIndex());
							est.onReadCellBefore(row, rowNum, dataRow, cell, sheetColumn);
							// sValue keeps the raw cell value before readValueFormat converts it,
							// and both are stored on the cell.
							sValue = value = (cell != null) ? getCellValue(evaluator, cell) : null;
							value = sheetColumn.readValueFormat(rowNum, value);//--格式化--//
							// Null results after formatting are not stored, and a row left with no
							// cells is dropped below, although its row hooks still ran.
							if(value != null)
								dataRow.addExcelSheetCell(ExcelSheetCell.build(sheetColumn, dataRow, value).setSValue(sValue));
							est.onReadCellAfter(row, rowNum, dataRow, cell, sheetColumn, value);
						}
						if(dataRow.getExcelSheetCellCount() > 0) 
							excelSheetDataModel.addExcelSheetRow(dataRow);
						est.onReadRowAfter(row, rowNum, dataRow);
					}
					if(est.isOnReadSheetEnd()) est.onReadSheetEnd(sheet, excelSheetDataModel);
				}
			}
			return excelDataModel;
		} finally {
			// The workbook is closed even though the caller passed it in, so it cannot be reused
			// afterwards.
			FileUtil.closeStream(workbook);
		}
	}
	
	/**
	 * 读取Excel生成ExcelDataModel后立即重新生成ByteArrayOutputStream
	 * 使用模板重新生成新Excel
	 * 
	 * <p>
	 *    1. 自动识别Excel2003/2007格式<br/>
	 *    2. 自动针对huge Excel数据的读取提供了优化
	 * </p>
	 * 
	 * @param templateIn
	 * @param excelSheetTemplate  ExcelSheetTemplate.ExcelSheetDataTemplate(Class<?> dataModelClass) (需要校验格式时)
	 * @return
	 */
	public static ExcelDataModel tryReadEditExportExcel(InputStream templateIn, ExcelSheetTemplate... excelSheetTemplate) {
		// Any exception is printed and turned into a null result.
		try {
			return readEditExportExcel(templateIn, excelSheetTemplate);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 读取Excel生成ExcelDataModel后立即重新生成ByteArrayOutputStream
	 * 使用模板重新生成新Excel
	 * 
	 * <p>
	 *    1. 自动识别Excel2003/2007格式<br/>
	 *    2. 自动针对huge Excel数据的读取提供了优化
	 * </p>
	 * 
	 * @param templateIn
	 * @param excelSheetTemplate  ExcelSheetTemplate.ExcelSheetDataTemplate(Class<?> dataModelClass) (需要校验格式时)
	 * @return
	 * @throws Exception
	 */
	public static ExcelDataModel readEditExportExcel(InputStream templateIn, ExcelSheetTemplate... excelSheetTemplate) throws Exception {
		if(excelSheetTemplate == null) return null;
		Workbook workbook = null;
		ByteArrayOutputStream baos = null;
		try {
			// Without a template stream a blank .xlsx workbook is made, its sheets are created
			// empty, and so no rows are read.
			if(templateIn != null) {
				workbook = WorkbookFactory.create(templateIn);
			} else {
				workbook = WorkbookFactory.create(true);
			}
			// No SXSSF wrapping happens here, so the whole workbook stays in memory and rows read
			// below can be written back in place.
			FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
			ExcelDataModel excelDataModel = new ExcelDataModel();//--导出时仅为了统一导出规则保持--//
			int sheetIndex = 0;
			Sheet sheet = null;
			int sheetCount = 0;
			ExcelSheetDataModel excelSheetDataModel = null;
			List<ExcelSheetColumn> excelSheetColumnList = null;
			int startRow = 0;
			Cell cell = null;
			ExcelSheetRow dataRow = null;
			Object sValue = null;
			Object value = null;
			for(ExcelSheetTemplate est : excelSheetTemplate) {
				sheet = null;
				sheetIndex = est.getSheetIndex();
				sheetCount = workbook.getNumberOfSheets();
				// Missing sheets are created the same way as in exportExcel, appending until the
				// last new sheet sits at the template's index.
				if(sheetIndex >= 0 && sheetIndex < sheetCount) {//Excel模板已创建Sheet时
					sheet = workbook.getSheetAt(sheetIndex);
				} else {//Excel模板缺省Sheet时
					int tempSheetIndex = sheetIndex;
					tempSheetIndex = sheetIndex - sheetCount;
					if(tempSheetIndex > 0) {
						while(tempSheetIndex-- >= 0) {
							sheet = workbook.createSheet(new StringBuilder("Sheet").append(workbook.getNumberOfSheets() + 1).toString());
						}
					} else {
						sheet = workbook.createSheet(new StringBuilder("Sheet").append(workbook.getNumberOfSheets() + 1).toString());
					}
				}
				if(sheet != null) {
					excelSheetDataModel = new ExcelSheetDataModel(est.getSheetIndex());
					excelDataModel.addSheetData(est, excelSheetDataModel);//--导出时仅为了统一导出规则保持--//
					excelSheetColumnList = est.getExcelSheetColumnList();
					if(est.isOnReadSheetStart()) est.onReadSheetStart(sheet, excelSheetDataModel);
					// Both start hooks run on the same sheet, the read hook first.
					if(est.isOnWriteSheetStart()) est.onWriteSheetStart(sheet, excelSheetDataModel);
					startRow = est.getStartDataRowIndex();
					for(Row row : sheet) {
						if(row == null || row.getRowNum() < startRow) continue;//--过滤非数据行--//
						int rowNum = row.getRowNum();
						dataRow = new ExcelSheetRow(rowNum);
						est.onReadRowBefore(row, rowNum, dataRow);
						for(ExcelSheetColumn excelSheetColumn : excelSheetColumnList) {
							cell = row.getCell(excelSheetColumn.getColumnIndex());
							est.onReadCellBefore(row, rowNum, dataRow, cell, excelSheetColumn);
							sValue = value = (cell != null) ? getCellValue(evaluator, cell) : null;
							value = excelSheetColumn.readValueFormat(rowNum, value);//--格式化--//
							if(value != null)
								dataRow.addExcelSheetCell(ExcelSheetCell.build(excelSheetColumn, dataRow, value).setSValue(sValue));
							est.onReadCellAfter(row, rowNum, dataRow, cell, excelSheetColumn, value);
						}
						est.onReadRowAfter(row, rowNum, dataRow);
						// Unlike readExcel, every data row is added to the model, even one with no
						// cells.
						excelSheetDataModel.addExcelSheetRow(dataRow);//--导出时仅为了统一导出规则保持--//
						//-----导入数据即时=====>>导出-----//
						if(dataRow.getExcelSheetCellCount() > 0) //--无数据时不需要导出--//
							updateSheetCellValue(workbook, sheet, est, null, dataRow);//excelSheetDataModel::null--导出时仅为了统一导出规则保持--//
						//-----导入数据即时=====>>导出 End-----//
					}
					if(est.isOnReadSheetEnd()) est.onReadSheetEnd(sheet, excelSheetDataModel);
					if(est.isOnWriteSheetEnd()) est.onWriteSheetEnd(sheet, excelSheetDataModel);//-----即时导出时此处通常增加一些AUTO提示语-----//
				}
			}
			// The edited workbook is serialized and attached to the returned model instead of
			// being returned directly.
			baos = new ByteArrayOutputStream();
			workbook.write(baos);
			excelDataModel.setOutStream(baos);//--导出时仅为了统一导出规则保持--//
			return excelDataModel;
		} finally {
			// The workbook and template stream are handed to closeStream whether or not the edit
			// succeeded.
			FileUtil.closeStream(workbook);
			FileUtil.closeStream(templateIn);
		}
	}
}
