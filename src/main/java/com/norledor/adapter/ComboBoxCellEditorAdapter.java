/*
 * Stores each combo option as a key (the value the editor hands back) and a display text (what the
 * combo shows), parsed from "key:value" strings. setItems hands only the display half to the
 * superclass. doSetValue looks up an incoming key and shows its display text. doGetValue turns the
 * selected index back into a key, or returns the typed text when no item is selected. Both arrays
 * are rebuilt together on every setItems call, so index i in each describes the same option.
 */
package com.norledor.adapter;

import com.java.comn.util.SmallTool;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;

public class ComboBoxCellEditorAdapter extends ComboBoxCellEditor {
	private String[] keyArr;
	private String[] valueArr;
	public ComboBoxCellEditorAdapter(Composite parent, String[] items) {
		super(parent, items);
	}
	public ComboBoxCellEditorAdapter(Composite parent, String[] items,
			int style) {
		super(parent, items, style);
	}
	
	/**
	 * 解析参数  得到显示值 和返回参数值
	 * @param items 形如 "key:value" 的选项，无冒号时 key 与 value 相同
	 * @return 显示值数组
	 */
	private String[] resolveOptionData(String[] items){
		if(items!=null){
			keyArr = new String[items.length];
			valueArr = new String[items.length];
			String str = null;
			String key=null;
			String value=null;
			int partitionIndex=-1;
			// Each item is split at its first colon: "1:Yes" gives key "1" and display "Yes",
			// "a:b:c" gives key "a" and display "b:c", and "Yes" alone serves as both.
			for (int i = 0; i < items.length; i++) {
				str = items[i];
				partitionIndex = str.indexOf(":");
				if(partitionIndex>=0){
					key = str.substring(0,partitionIndex);
					value = str.substring(partitionIndex+1);
				}else{
					key = str;
					value = str;
				}
				keyArr[i] = key;
				valueArr[i] = value;
			}
		}else{
			// With null items both arrays are cleared, so getKey and getValue return null and
			// getKeyIndex returns -1 until new items arrive.
			keyArr  = null;
			valueArr = null;
		}
		return valueArr;
	}
	
	@Override
	public void setItems(String[] items) {
		super.setItems(resolveOptionData(items));
	}
	@Override
	protected void doSetValue(Object value) {
		// A null value leaves the current combo text as it is. Otherwise the trimmed string is
		// matched as a key, and its display text is passed to SmallTool.toString with "" as the
		// fallback.
		if(value==null){
			return;
		}
		((CCombo) getControl()).setText(SmallTool.toString(getValue(getKeyIndex(value.toString().trim())),""));
	}
	/**得到显示值
	 * 返回显示值数组中该位置的值
	 * */
	public String getValue(int index) {
		if (index < 0 || valueArr == null) {
			return null;
		}
		if (index < valueArr.length) {
			return valueArr[index];
		}
		return null;
	}
	/**得到真实值
	 * 返回 key 数组中该位置的值
	 * */
	public String getKey(int index) {
		if (index < 0 || keyArr == null) {
			return null;
		}
		if (index < keyArr.length) {
			return keyArr[index];
		}
		return null;
	}
	/**得到key的位置
	 * 以value 为key 返回其在 key 数组中的位置
	 * */
	public int getKeyIndex(String value) {
		// The search is linear, and with duplicate keys the first match wins; an exception is
		// printed and reported as -1.
		try {
			if (value==null || keyArr == null) {
				return -1;
			}
			for (int i = 0; i < keyArr.length; i++) {
				if (SmallTool.isEqual(value,keyArr[i])) {
					return i;
				}
			}
			return -1;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	@Override
	protected Object doGetValue() {
		Object value = super.doGetValue();
		if(value instanceof Integer){
			// The superclass reports -1 when no list item is selected, so text the user typed is
			// returned unchanged rather than mapped to a key.
			if((Integer) value == -1) {//用户输入 直接赋值
				return ((CCombo) getControl()).getText();
			}else{
				return getKey((Integer) value);
			}
		}else{
			return null;
		}
	}

	@Override
	protected void doSetFocus() {
		// A read-only combo opens its drop-down list as soon as it gains focus.
		if (!((CCombo) (getControl())).getEditable()) {
			((CCombo) (getControl())).setListVisible(true);
		}
		super.doSetFocus();
	}

}
