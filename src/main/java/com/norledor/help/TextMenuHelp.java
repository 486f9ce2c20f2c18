/*
 * Builds a pop-up context menu for a Text or StyledText from an array of labels and reports clicks
 * through a CallBack. Each label becomes one menu item. The callback's createItem hook sees each
 * item as it is built. A single shared selection listener turns any click into a call to selected
 * with the item's position and text. The new menu replaces any menu the widget already had.
 */
package com.norledor.help;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

public final class TextMenuHelp {

	public static void addMenu(StyledText text, String[] data,CallBack callBack) {
		// Any null, disposed or empty input makes the call do nothing, which leaves the widget's
		// existing menu in place.
		if (text == null || text.isDisposed() || data==null || data.length==0|| callBack==null) {
			return;
		}
		// The menu's parent is the widget's shell, so it is disposed together with the shell.
		final Menu popMenu = new Menu(text.getShell(), SWT.POP_UP);
		SelectionListener selectionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MenuItem menuItem = (MenuItem) e.widget;
				if (menuItem != null && !menuItem.isDisposed()) {
					// The index is the item's position in the menu, which matches its position in
					// data. The text includes the leading '&'. Example: with data
					// {"Copy","Paste"}, clicking Paste gives selected(1, "&Paste").
					callBack.selected(popMenu.indexOf(menuItem), menuItem.getText());
				}
			}
		};
		MenuItem menuItem = null;
		for (int i = 0; i < data.length; i++) {
			menuItem = new MenuItem(popMenu, SWT.POP_UP);
			// The '&' prefix makes the label's first character the item's mnemonic.
			menuItem.setText("&" + data[i]);
			// Runs before the listener is attached and receives the raw label without the '&'.
			callBack.createItem(data[i], menuItem);
			menuItem.addSelectionListener(selectionListener);
		}
		text.setMenu(popMenu);
	}
	
	public static void addMenu(Text text, String[] data,CallBack callBack) {
		if (text == null || text.isDisposed() || data==null || data.length==0 || callBack==null) {
			return;
		}
		final Menu popMenu = new Menu(text.getShell(), SWT.POP_UP);
		SelectionListener selectionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MenuItem menuItem = (MenuItem) e.widget;
				if (menuItem != null && !menuItem.isDisposed()) {
					callBack.selected(popMenu.indexOf(menuItem), menuItem.getText());
				}
			}
		};
		MenuItem menuItem = null;
		for (int i = 0; i < data.length; i++) {
			menuItem = new MenuItem(popMenu, SWT.POP_UP);
			menuItem.setText("&" + data[i]);
			callBack.createItem(data[i], menuItem);
			menuItem.addSelectionListener(selectionListener);
		}
		text.setMenu(popMenu);
	}

	/**
	 * Subclasses must implement selected. createItem is an optional hook that does nothing by
	 * default.
	 */
	public static abstract class CallBack{
		
		public void createItem(String item,MenuItem menuItem){
			
		}
		
		public abstract void selected(int index,String text);
	}
	
}
