/*
 * Finds a row index by scanning the viewer's table items.
 */
package com.norledor.util;

import org.eclipse.jface.viewers.TableViewer;

public final class TableViewerUtil {
	/**
	 * 获取数据的在列表索引
	 */
	public static int getElementIndex(TableViewer tableViewer, Object data) {
		try {
			if (tableViewer == null || data == null) {
				return -1;
			}
			for (int i = 0; i < tableViewer.getTable().getItemCount(); i++) {
				// Compares by identity, not equals; null input, no match or any exception gives
				// -1.
				if (tableViewer.getElementAt(i) == data) {
					return i;
				}
			}
			return -1;
		} catch (Exception e) {
			return -1;
		}
	}
}
