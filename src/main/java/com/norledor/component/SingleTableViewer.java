/*
 * A JFace table viewer that acts as its own content provider and label provider, listing the
 * elements of a Collection or array one per row, with a leading row-number column. Cell text is
 * read per column from a key stored on the column: a Map entry, the element itself for base types,
 * or a declared field read by reflection. refresh() is passed through viewUpdatePeacekeepMember,
 * whose doUpdateFirst runs the real full refresh, while refresh(element) goes through
 * ViewTool.doUiSyncThread. Table mouse events are forwarded to empty onMouse* hooks that
 * subclasses override.
 */
package com.norledor.component;

import com.java.comn.util.ClassUtil;
import com.java.comn.util.DigitStyle;
import com.java.comn.util.SmallTool;
import com.norledor.peacekeep.ViewUpdatePeacekeepMember;
import com.norledor.util.TableViewerUtil;
import com.norledor.util.ViewTool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * 静态表格.用于单列模式.
 */
public class SingleTableViewer extends TableViewer implements ITableLabelProvider, IStructuredContentProvider, MouseListener {
    /**
     * Full refreshes go through this member; its hook skips the refresh once the table is disposed
     * and calls the parent refresh, since this class's own refresh() would loop back here.
     */
    private ViewUpdatePeacekeepMember viewUpdatePeacekeepMember = new ViewUpdatePeacekeepMember() {
        @Override
        protected void doUpdateFirst(Long value) {
            if (SingleTableViewer.this.getTable().isDisposed()) {
                return;
            }
            SingleTableViewer.super.refresh();
        }
    };
    /**
     * Holds the row-number column; its width doubles as the visibility flag checked by the
     * serial-number label provider.
     */
    private TableViewerColumn _serialNumberColumn;//序号列

    public SingleTableViewer(Composite composite) {
        super(composite);
        initConfig();
    }

    public SingleTableViewer(Table table) {
        super(table);
        initConfig();
    }

    public SingleTableViewer(Composite composite, int style) {
        super(composite, style);
        initConfig();
    }

    /**
     * Runs after the super constructor and after this class's field initializers, so
     * _serialNumberCellLabelProvider already exists when it is attached to column 0. Hash lookup,
     * both providers and the mouse listener are wired before initView, so a subclass may add
     * columns there.
     */
    private void initConfig() {
        setUseHashlookup(true);
        setLabelProvider(this);
        setContentProvider(this);
        getTable().setHeaderVisible(true);
        getTable().setLinesVisible(true);
        _serialNumberColumn = new TableViewerColumn(this, 0);
        _serialNumberColumn.getColumn().setWidth(40);
        _serialNumberColumn.getColumn().setText("序号");
        _serialNumberColumn.setLabelProvider(_serialNumberCellLabelProvider);
        getTable().addMouseListener(this);
        initView();
    }

    /**
     * Hook for subclasses to add their own columns; it runs inside the constructor, before any
     * subclass field initializers have run.
     */
    protected void initView() {
    }

    /**
     * Hiding sets the width to 0 and locks resizing; at width 0 the label provider also stops
     * writing row numbers.
     */
    public void setSequenceVisible(boolean isVisible) {
        _serialNumberColumn.getColumn().setWidth(isVisible ? 40 : 0);
        _serialNumberColumn.getColumn().setResizable(isVisible);
    }

    /**
     * 获取原始无null元素
     */
    protected Object[] getRawChildren(Object parent) {
        // Overrides the viewer's child lookup so that null entries returned by the content
        // provider never become rows; a null parent or provider gives an empty array.
        List<Object> resultList = new ArrayList<Object>();
        if (parent != null) {
            IStructuredContentProvider cp = (IStructuredContentProvider) getContentProvider();
            if (cp != null) {
                Object[] result = cp.getElements(parent);
                if (result != null) {
                    for (int i = 0; i < result.length; i++) {
                        if (result[i] != null) {
                            resultList.add(result[i]);
                        }
                    }
                }
            }
        }
        return resultList.toArray();
    }

    /**
     * 刷新表格
     */
    public void refresh() {
        // Hands the full refresh to viewUpdatePeacekeepMember instead of refreshing at once.
        viewUpdatePeacekeepMember.execute();
    }

    /**
     * 刷新表格
     */
    public void refresh(final Object element) {
        // The single-element refresh goes through ViewTool.doUiSyncThread and skips a disposed
        // table; exceptions are printed and swallowed.
        ViewTool.doUiSyncThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getTable().isDisposed()) {
                        return;
                    }
                    SingleTableViewer.super.refresh(element);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 鼠标抬起事件
     */
    public void onMouseUp(MouseEvent e) {}

    /**
     * 鼠标按下事件
     * @param mouseEvent
     */
    public void onMouseDown(MouseEvent mouseEvent, ViewerCell cell) {}

    /**
     * 鼠标双击事件
     * @param mouseEvent
     */
    public void onMouseDoubleClick(MouseEvent mouseEvent, ViewerCell cell) {}

    /**
     * 鼠标右键事件
     */
    public void onRightKey(MouseEvent e, ViewerCell cell) {}

    /**
     * The label-provider listener and lifecycle methods below are empty: no listeners are kept and
     * nothing is released.
     */
    @Override
    public void addListener(ILabelProviderListener listener) {}

    @Override
    public void dispose() {}

    @Override
    public boolean isLabelProperty(Object element, String property) {
        // Returning false means an update of a single property never forces the label to be
        // recomputed through this check.
        return false;
    }

    @Override
    public void removeListener(ILabelProviderListener listener) {}

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

    /**
     * A Collection is copied to an array, an Object[] is used as given, and any other input,
     * including null, yields no rows.
     */
    @Override
    public Object[] getElements(Object param) {
        Object[] result = null;
        try {
            if (param instanceof Collection<?>) {
                result = ((Collection<?>) param).toArray();
            } else if (param instanceof Object[]) {
                result = (Object[]) param;
            } else {
                result = new Object[0];
            }
        } catch (Exception e) {
            result = new Object[0];
        }
        return result;
    }

    /**
     * Writes the element's position as reported by TableViewerUtil.getElementIndex, plus one, so
     * the element at index 0 shows "1"; nothing is written while the column width is 0.
     */
    private CellLabelProvider _serialNumberCellLabelProvider = new CellLabelProvider() {
        @Override
        public void update(ViewerCell cell) {
            //序号值
            if (_serialNumberColumn.getColumn().getWidth() > 0) {
                cell.setText(String.valueOf(TableViewerUtil.getElementIndex(SingleTableViewer.this, cell.getElement()) + 1));
            }
        }
    };

    /**
     * Cached fields are keyed by class name and field name. The scratch fields below are
     * overwritten on every getColumnText call.
     */
    private Map<String, Field> _fieldMap = new HashMap<String, Field>();
    /**
     * _tempClazz, _columnfield, _tempField and _tempValue are instance fields only so they can be
     * reused; each holds the value of the current getColumnText call only.
     */
    private Class<?> _tempClazz;
    private String _columnfield;
    private Field _tempField;
    private Object _tempValue;

    /**
     * 根据列的位置获取值内容
     * 注意:获取顺序是Map、基本类型,其余通过反射读取声明字段
     */
    @Override
    public String getColumnText(Object obj, int index) {
        // Each column names its source through its "_COLUMN_FIELD" data; a column without it shows
        // an empty string. For example, a column whose data is "name" shows map.get("name") for a
        // Map row, or the declared field name of a bean row.
        if (obj == null) {
            return "";
        }
        try {
            _columnfield = SmallTool.toString(getTable().getColumn(index).getData("_COLUMN_FIELD"), null);
            if (_columnfield == null) {
                return "";
            }
            _tempValue = null;
            // Map rows are read by key, base-type rows show the element itself whatever the
            // column, and other rows use reflection.
            if (obj instanceof Map) {
                _tempValue = ((Map<?, ?>) obj).get(_columnfield);
            } else {
                _tempClazz = obj.getClass();
                if (ClassUtil.isBaseType(_tempClazz)) {
                    _tempValue = obj;
                } else {
                    String fieldKey = _tempClazz.getName() + "#" + _columnfield;
                    try {
                        if (_fieldMap.containsKey(fieldKey)) {
                            _tempField = _fieldMap.get(fieldKey);
                        } else {
                            // getDeclaredField finds only fields declared on the element's own
                            // class, not inherited ones; setAccessible lets private fields be
                            // read.
                            _tempField = _tempClazz.getDeclaredField(_columnfield);
                            _tempField.setAccessible(true);
                            _fieldMap.put(fieldKey, _tempField);
                        }
                        if (_tempField == null) {
                            return "";
                        }
                        _tempValue = _tempField.get(obj);
                    } catch (Exception e) {
                        // A failed lookup or read is cached as null, so later calls for the same
                        // class and field hit containsKey, get null and return "" without retrying
                        // reflection.
                        _fieldMap.put(fieldKey, null);
                    }
                }
            }
            if (_tempValue == null) {
                return "";
            }
            // Dates are formatted by DigitStyle.formatDate; every other value uses String.valueOf.
            if (_tempValue instanceof Date) {
                return DigitStyle.formatDate((Date) _tempValue);
            } else {
                return String.valueOf(_tempValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取选中的结构
     */
    public List<Object> getSelectionList() {
        IStructuredSelection iStructuredSelection = this.getIStructuredSelection();
        if (iStructuredSelection != null) {
            // Arrays.asList gives a fixed-size list backed by the selection array, so callers
            // cannot add to or remove from it; with no structured selection a new empty list is
            // returned.
            return Arrays.asList(iStructuredSelection.toArray());
        } else {
            return new ArrayList<Object>();
        }
    }

    /**
     * 获取结构选中器
     */
    public IStructuredSelection getIStructuredSelection() {
        // Returns null, not an empty selection, when the viewer's selection is not structured; the
        // helpers around it handle that null.
        ISelection iSelection = this.getSelection();
        if (iSelection instanceof IStructuredSelection) {
            return (IStructuredSelection) iSelection;
        } else {
            return null;
        }
    }

    /**
     * 获取第一个元素【没有元素时返回为null】
     */
    public Object getSelectionFirstElement() {
        IStructuredSelection iStructuredSelection = this.getIStructuredSelection();
        if (iStructuredSelection == null) {
            return null;
        }
        return iStructuredSelection.getFirstElement();
    }

    /**
     * 获取元素个数
     */
    public int getElementCount() {
        // Counts the SWT table items, which may differ from the input size because null elements
        // are filtered out by getRawChildren.
        return getTable().getItemCount();
    }

    /**
     * Each hook call is wrapped so that an exception in subclass code is printed instead of
     * reaching the SWT event loop.
     */
    @Override
    public void mouseUp(MouseEvent e) {
        try {
            onMouseUp(e);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        try {
            // The cell under the pointer is resolved from the event coordinates; it is null when
            // the point is not over a cell.
            onMouseDoubleClick(e, getCell(new Point(e.x, e.y)));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void mouseDown(MouseEvent e) {
        // The cell is looked up once and passed to both hooks; onMouseDown always runs first, and
        // button 3 (the right button in SWT) then also fires onRightKey.
        ViewerCell cell = getCell(new Point(e.x, e.y));
        try {
            onMouseDown(e, cell);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        if (e.button == 3) {
            try {
                onRightKey(e, cell);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

}
