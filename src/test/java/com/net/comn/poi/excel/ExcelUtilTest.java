/*
 * Round-trips workbooks through ExcelUtil, using templates that map sheet columns to named fields.
 * The workbook helper writes .xlsx files into a JUnit temp directory, and people builds the
 * two-column name/age sheet template that several tests share. The tests cover four cases. One
 * exports rows and reads them back. One exports cells into an existing template workbook. One
 * reads a file with per-column hooks and re-exports it with the edits. One checks an info template
 * whose key/value rows identify a template by code, version and source.
 */
package com.net.comn.poi.excel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelUtilTest {

	@TempDir
	File dir;

	static ExcelSheetTemplate people(ExcelTemplate excelTemplate) {
		// In readEditExport this layout skips the header at row 0 and reads data rows 1 and 2,
		// with column 0 bound to name and column 1 bound to age.
		return new ExcelSheetTemplate(excelTemplate, 0, 1, new ExcelSheetColumn(0, "name"), new ExcelSheetColumn(1, "age"));
	}

	/** Writes a workbook whose first sheet holds the given rows, starting at row 0. */
	File workbook(String name, Object[]... rows) throws Exception {
		File file = new File(dir, name);
		try (Workbook workbook = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
			Sheet sheet = workbook.createSheet();
			for (int r = 0; r < rows.length; r++) {
				Row row = sheet.createRow(r);
				for (int c = 0; c < rows[r].length; c++) {
					// Numbers are stored as numeric cells, so 20 becomes 20.0. Other values are
					// stored as text, and null entries leave no cell at all.
					if (rows[r][c] instanceof Number)
						row.createCell(c).setCellValue(((Number) rows[r][c]).doubleValue());
					else if (rows[r][c] != null)
						row.createCell(c).setCellValue(rows[r][c].toString());
				}
			}
			workbook.write(out);
		}
		return file;
	}

	@Test
	void exportThenReadBack() throws Exception {
		ExcelSheetTemplate template = people(null);
		ByteArrayOutputStream out = ExcelUtil.exportListToExcel(template, List.of(Map.of("name", "ann", "age", 20), Map.of("name", "bob", "age", 30)));
		ExcelDataModel read = ExcelUtil.readExcel(new ByteArrayInputStream(out.toByteArray()), template);
		List<ExcelSheetRow> rows = read.getExcelSheetRowList(template);
		assertEquals(2, rows.size());
		// Reading through the same template that exported the data gives the rows back in list
		// order.
		assertEquals("bob", rows.get(1).getValue("name", String.class));
		// The age comes back as Integer 30, so getValue converts the cell value to the requested
		// type.
		assertEquals(30, rows.get(1).getValue("age", Integer.class));
	}

	@Test
	void exportIntoTemplateWorkbook() throws Exception {
		File templateFile = workbook("template.xlsx", new Object[] { "Name", "Age" });
		ExcelTemplate excelTemplate = new ExcelTemplate(templateFile);
		ExcelSheetTemplate template = people(excelTemplate);
		// The cells (1,0) and (1,1) land in the row below the template's own header, which must
		// survive the export.
		ByteArrayOutputStream out = ExcelUtil.exportToExcel(template, ExcelCellDataModel.build(1, 0, "ann"), ExcelCellDataModel.build(1, 1, 20));
		try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(out.toByteArray()))) {
			Sheet sheet = workbook.getSheetAt(0);
			assertEquals("Name", sheet.getRow(0).getCell(0).getStringCellValue());
			assertEquals("ann", sheet.getRow(1).getCell(0).getStringCellValue());
			// getStringCellValue only succeeds on a text cell, so the value 20 given as cell data
			// is written as the text "20".
			assertEquals("20", sheet.getRow(1).getCell(1).getStringCellValue());
		}
	}

	@Test
	void readEditExport() throws Exception {
		File data = workbook("data.xlsx", new Object[] { "Name", "Age" }, new Object[] { "ann", 20 }, new Object[] { "bob", 30 });
		List<String> seen = new ArrayList<>();
		ExcelSheetTemplate template = new ExcelSheetTemplate(null, 0, 1, new ExcelSheetColumn(0, "name") {
			@Override
			public Object readValueFormat(int rowIndex, Object value) {
				// Upper-cases each name as it is read. The re-exported file shows bob as BOB, so
				// read formats carry into the output.
				return value.toString().toUpperCase();
			}
		}, new ExcelSheetColumn(1, "age")) {
			@Override
			public void onReadCellBefore(Row row, int rowIndex, ExcelSheetRow dataRow, Cell cell, ExcelSheetColumn sheetColumn) {
				seen.add(sheetColumn.getColumnIndex() + "=" + (cell == null ? null : cell.getColumnIndex()));
			}
		};
		ExcelDataModel model = ExcelUtil.readEditExportExcel(new java.io.FileInputStream(data), template);
		// The hook runs once per column for each data row: 2 rows × 2 columns gives four entries,
		// and none for the header row.
		assertEquals(List.of("0=0", "1=1", "0=0", "1=1"), seen);
		try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(model.getOutStream().toByteArray()))) {
			assertEquals("BOB", workbook.getSheetAt(0).getRow(2).getCell(0).getStringCellValue());
			// The header row is copied into the edited output unchanged.
			assertEquals("Name", workbook.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
		}
	}

	@Test
	void infoTemplateIdentity() throws Exception {
		// Each info row is a key in column 0 and its value in column 1. The numeric version is
		// stored as 3.0 and read back as the int 3.
		File templateFile = workbook("info.xlsx", new Object[] { "code", "T-01" }, new Object[] { "name", "people" },
				new Object[] { "version", 3 }, new Object[] { "source", "crm" });
		ExcelInfoTemplate info = new ExcelInfoTemplate(new ExcelTemplate(templateFile.getAbsolutePath()));
		assertEquals("T-01", info.getDefineTemplateIdentifyCode());
		assertEquals(3, info.getDefineTemplateVersion());

		File same = workbook("same.xlsx", new Object[] { "code", "T-01" }, new Object[] { "name", "people" }, new Object[] { "version", 3 });
		File other = workbook("other.xlsx", new Object[] { "code", "T-02" });
		ExcelDataModel sameModel = ExcelUtil.readExcel(new java.io.FileInputStream(same), info);
		assertTrue(info.isSameTemplateIdentifyCode(sameModel));
		assertTrue(info.isSameTemplateVersion(sameModel));
		// same.xlsx has no source row, so the source comparison fails even though code and version
		// match.
		assertFalse(info.isSameTemplateSource(sameModel));
		assertFalse(info.isSameTemplateIdentifyCode(ExcelUtil.readExcel(new java.io.FileInputStream(other), info)));
	}
}
