/*
 * Exercises the table viewers, the label provider and the cell modifier on the shared test shell.
 * Columns get a field name under TableColumnUtil.COLUMN_FIELD. The tests expect the viewers to
 * show a serial number at index 0, so the first field column appears at index 1. Each test
 * disposes its table so the next one starts on an empty shell.
 */
package com.norledor.component;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norledor.SwtTestSupport;
import com.norledor.adapter.ComboBoxCellEditorAdapter;
import com.norledor.adapter.ITableLabelProviderAdapter;
import com.norledor.adapter.TextCellEditorAdapter;
import com.norledor.util.TableColumnUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class TableViewerTest extends SwtTestSupport {

	/**
	 * Only the data key ties the column to a bean field; the header text is left empty.
	 */
	private static void column(Table table, String field) {
		new TableColumn(table, SWT.NONE).setData(TableColumnUtil.COLUMN_FIELD, field);
	}

	/**
	 * Collects one column's text across every current item.
	 */
	private static String[] texts(Table table, int column) {
		String[] texts = new String[table.getItemCount()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = table.getItem(i).getText(column);
		}
		return texts;
	}

	@Test
	void singleTableViewerShowsRowsWithSerialNumbersAndRefreshes() {
		SingleTableViewer viewer = new SingleTableViewer(shell);
		column(viewer.getTable(), "name");
		// The null element is expected to be skipped: three elements give two items numbered 1 and
		// 2. The list is mutable so that a later add is seen by refresh.
		List<Object> rows = new ArrayList<>(Arrays.asList(new Row("a", "1"), new Row("b", "0"), null));
		viewer.setInput(rows);
		assertArrayEquals(new String[] { "1", "2" }, texts(viewer.getTable(), 0));
		assertArrayEquals(new String[] { "a", "b" }, texts(viewer.getTable(), 1));

		// refresh() goes through a worker thread back onto this UI thread
		rows.add(new Row("c", "1"));
		viewer.refresh();
		// The event loop is pumped because refresh posts its work back asynchronously. A count of
		// 3 from four elements shows the null is still skipped.
		assertTrue(pump(() -> viewer.getElementCount() == 3));
		assertEquals("3", viewer.getTable().getItem(2).getText(0));
		assertEquals("c", viewer.getTable().getItem(2).getText(1));
		viewer.getTable().dispose();
	}

	@Test
	void checkboxViewerShowsRowsAndSelectsAll() {
		CheckboxRapidTableViewer viewer = new CheckboxRapidTableViewer(shell, SWT.CHECK | SWT.FULL_SELECTION);
		column(viewer.getTable(), "name");
		viewer.setInput(Arrays.asList(new Row("a", "1"), new Row("b", "0")));
		assertArrayEquals(new String[] { "1", "2" }, texts(viewer.getTable(), 0));
		assertArrayEquals(new String[] { "a", "b" }, texts(viewer.getTable(), 1));

		TableColumn header = viewer.getTable().getColumn(0);
		// The first header click checks both rows and renames the header "反选"; the second unchecks
		// all and restores "全选".
		header.notifyListeners(SWT.Selection, new Event());
		assertEquals(2, viewer.getCheckedElementList().size());
		assertEquals("反选", header.getText());
		header.notifyListeners(SWT.Selection, new Event());
		assertEquals(0, viewer.getCheckedElements().length);
		assertEquals("全选", header.getText());
		viewer.getTable().dispose();
	}

	@Test
	void labelProviderReadsMapKeysFieldsAndBaseTypes() {
		Table table = new Table(shell, SWT.NONE);
		column(table, "name");
		// This column has no field key, so a bean gives an empty string for it.
		new TableColumn(table, SWT.NONE);
		ITableLabelProviderAdapter provider = new ITableLabelProviderAdapter(table);
		// The same field name is read from a bean field, from a map key, and, for a plain value,
		// from its string form.
		assertEquals("a", provider.getColumnText(new Row("a", "1"), 0));
		assertEquals("m", provider.getColumnText(Collections.singletonMap("name", "m"), 0));
		assertEquals("7", provider.getColumnText(7, 0));
		assertEquals("", provider.getColumnText(new Row("a", "1"), 1));
		table.dispose();
	}

	@Test
	void cellModifierWritesEditorValuesIntoTheBean() {
		TableViewer viewer = new SingleTableViewer(shell);
		Table table = viewer.getTable();
		column(table, "name");
		column(table, "state");
		// The leading empty entry stands for the serial-number column. It makes property indexes 1
		// and 2 match "name" and "state", and the cell editors line up the same way with null
		// first.
		viewer.setColumnProperties(new String[] { "", "name", "state" });
		// Entries are "value:label": the combo shows "Yes" for the value "1", and choosing index 1
		// writes "0" into the bean.
		ComboBoxCellEditorAdapter combo = new ComboBoxCellEditorAdapter(table, new String[] { "1:Yes", "0:No" });
		viewer.setCellEditors(new CellEditor[] { null, new TextCellEditorAdapter(table), combo });
		viewer.setCellModifier(new TableCellModifier(viewer));
		Row row = new Row("a", "1");
		viewer.setInput(Collections.singletonList(row));

		viewer.editElement(row, 1);
		Text text = (Text) viewer.getCellEditors()[1].getControl();
		assertEquals("a", text.getText());
		text.setText("renamed");
		// DefaultSelection commits the editor; TableCellModifier then writes the value into the
		// bean's field and refreshes the item's text.
		text.notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals("renamed", row.name);
		assertEquals("renamed", table.getItem(0).getText(1));

		viewer.editElement(row, 2);
		CCombo box = (CCombo) combo.getControl();
		assertEquals("Yes", box.getText());
		box.select(1);
		box.notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals("0", row.state);
		table.dispose();
	}
}

/**
 * Top-level: ClassUtil, which TableCellModifier reads through, maps '$' classes to their superclass.
 */
class Row {
	/**
	 * Read and written by name, matching the column keys "name" and "state".
	 */
	String name;
	String state;

	Row(String name, String state) {
		this.name = name;
		this.state = state;
	}
}
