/*
 * Table cell text editor that accepts any value object. Dates are formatted with
 * DigitStyle.formatDate, other values go through SmallTool.toString with "" as the fallback, and
 * the text is emptied if conversion throws. The remaining overrides only delegate to
 * TextCellEditor.
 */
package com.norledor.adapter;

import com.java.comn.util.DigitStyle;
import com.java.comn.util.SmallTool;

import java.util.Date;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

public class TextCellEditorAdapter extends TextCellEditor {
	/**
	 * 适用于表格的输入框
	 * 
	 * @param parent
	 *            输入框的父控件
	 */
	public TextCellEditorAdapter(Composite parent) {
		super(parent);
	}

	/**
	 * 适用于表格的输入框
	 * 
	 * @param parent
	 *            输入框的父控件
	 * @param style
	 *            输入框的样式，可使用按位或操作 '|'
	 */
	public TextCellEditorAdapter(Composite parent, int style) {
		super(parent, style);
	}

	
	@Override
	protected Object doGetValue() {
		return super.doGetValue();
	}
	@Override
	protected void doSetValue(Object value) {
		String newValue = null;
		try {
			if(value instanceof Date){
				newValue = DigitStyle.formatDate((Date) value);
			}else{
				newValue = SmallTool.toString(value,"");
			}
			// Every path hands the superclass a String, which TextCellEditor.doSetValue requires.
			super.doSetValue(SmallTool.toString(newValue,""));
		} catch (Exception e) {
			e.printStackTrace();
			super.doSetValue("");
		} 
	}

	@Override
	protected void doSetFocus() {
		super.doSetFocus();
	}
}
