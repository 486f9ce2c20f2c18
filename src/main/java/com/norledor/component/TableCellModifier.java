/*
 * Cell modifier for a JFace table viewer that lets every property of every row be edited. Values
 * are read and written by property name through ObjUtil on the row's data object, and the viewer
 * is told to relabel that object after each write.
 */
package com.norledor.component;

import com.java.comn.util.ObjUtil;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.TableItem;

/**
 * 属性自定义处理器
 */
public class TableCellModifier implements ICellModifier {
    private TableViewer _tableViewer;

    public TableCellModifier(TableViewer tableViewer) {
        this._tableViewer = tableViewer;
    }

    @Override
    public Object getValue(Object obj, String property) {
        // The editor's starting value is read from the row object by property name.
        return ObjUtil.getPropertyValue(obj, property);
    }

    @Override
    public boolean canModify(Object element, String property) {
        return true;
    }

    @Override
    public void modify(Object element, String property, Object value) {
        if (element == null || property == null) {
            return;
        }
        try {
            // The element here is the SWT TableItem, not the row object, so the row object is
            // taken from its data; the cast fails into the catch for any other type.
            TableItem tableItem = (TableItem) element;
            if (tableItem.isDisposed()) {
                return;
            }
            Object obj = tableItem.getData();
            ObjUtil.setPropertyValue(obj, value, property);
            // A null property array asks the viewer to refresh every label of the changed object.
            _tableViewer.update(obj, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
