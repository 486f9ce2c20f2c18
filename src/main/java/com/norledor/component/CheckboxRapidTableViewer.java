/*
 * A JFace checkbox table viewer that serves as its own content provider and label provider.
 * getElements turns a Collection or array input into rows, and getRawChildren drops null rows.
 * getColumnText reads each cell from a Map key or a reflected field named by the column's
 * "_COLUMN_FIELD" data. A leading check column shows row numbers, and clicking its header checks
 * or unchecks every row; its "isAllChecked" data is kept in step by updateAllSelectState after
 * each check change. Table mouse events go to overridable hooks along with the cell under the
 * pointer.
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
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * 快速实现CheckboxRapidTableViewer
 */
public class CheckboxRapidTableViewer extends CheckboxTableViewer implements ITableLabelProvider, IStructuredContentProvider, MouseListener {
	/**
	 * doUpdateFirst calls the superclass refresh directly, because this.refresh() is overridden to
	 * call execute() and would loop back here.
	 */
	private ViewUpdatePeacekeepMember viewUpdatePeacekeepMember = new ViewUpdatePeacekeepMember() { // 更新代理员
		protected void doUpdateFirst(Long key) {
			if (CheckboxRapidTableViewer.this.getTable().isDisposed()) {
				return;
			}
			CheckboxRapidTableViewer.super.refresh();
		}
	};

	/**
	 * Created first in initConfig, so it is column 0; its "isAllChecked" data records whether
	 * every row is currently checked.
	 */
	private TableViewerColumn _columnCheck;
	
	public CheckboxRapidTableViewer(Composite parent, int style) {
		// The Table is built from the given parent and style, and initConfig then wires this
		// object in as both content and label provider.
		super(new Table(parent, style));
		initConfig();
	}
	
	/**
	 * 初始化配置
	 */
	private void initConfig() {
		setUseHashlookup(true);                 // 设置hash查找功能
		setLabelProvider(this);                 // 设置标签显示器
		setContentProvider(this);               // 设置内容显示器
		getTable().setHeaderVisible(true);      // 显示表头
		getTable().setLinesVisible(true);       // 显示线条
		getTable().addMouseListener(this);
		// 创建选择列
		this._columnCheck = new TableViewerColumn(this, SWT.CHECK);
		this._columnCheck.getColumn().setText("全选");
		this._columnCheck.getColumn().setWidth(50);
		// The flag starts false, so the header reads 全选 until all rows become checked.
		this._columnCheck.getColumn().setData("isAllChecked", false);
		this._columnCheck.getColumn().setAlignment(SWT.RIGHT);
		this._columnCheck.getColumn().setToolTipText("全选/反选");   // tips 提示显示全选
		// Instance field initializers run before the constructor body, so this provider already
		// exists here even though it is declared further down.
		this._columnCheck.setLabelProvider(this._serialNumberCellLabelProvider);
		// 全选点击事件
		this._columnCheck.getColumn().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Header clicks do nothing when select-all is turned off or the table has no rows.
				if (!_isAllowAllSelect || CheckboxRapidTableViewer.this.getElementCount() == 0) {
					return;
				}
				// Syncing first means rows checked by hand count: with 3 rows all checked, the
				// flag becomes true, the toggle yields false, and every row is unchecked.
				updateAllSelectState();
				boolean isAllChecked = !SmallTool.toBoolean(_columnCheck.getColumn().getData("isAllChecked"), false);
				setAllChecked(isAllChecked);
				_columnCheck.getColumn().setData("isAllChecked", isAllChecked);
				_columnCheck.getColumn().setText(SmallTool.toBoolean(_columnCheck.getColumn().getData("isAllChecked"), Boolean.valueOf(false)) ? "反选" : "全选");
			}
		});
		// Every check toggle by the user recomputes the flag and the header text.
		this.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				updateAllSelectState();
			}
		});
		// 初始化视图
		initView();
	}
	
	/***
	 * 设置 是否允许全选
	 * @param isAllowAllSelect [boolean]
	 * @return void
	 */
	public void setIsAllowAllSelect(boolean isAllowAllSelect) {
		// When disabled, the header reads 选择 and updateAllSelectState returns early, so the flag
		// stays as it was until select-all is allowed again.
		this._isAllowAllSelect = isAllowAllSelect;
		if (_isAllowAllSelect) {
			_columnCheck.getColumn().setText(SmallTool.toBoolean(_columnCheck.getColumn().getData("isAllChecked"), Boolean.valueOf(false)) ? "反选" : "全选");
		} else {
			_columnCheck.getColumn().setText("选择");
		}
	}
	/***
	 * 更新全选状态
	 */
	public void updateAllSelectState() {
		if (!this._isAllowAllSelect) {
			return;
		}
		// Requiring at least one row keeps an empty table from counting as all checked; otherwise
		// the table's item count is compared with the number of checked elements.
		if (this.getElementCount() > 0 && this.getElementCount() == this.getCheckedElements().length) { // 全选
			this._columnCheck.getColumn().setData("isAllChecked", true);
		} else {
			this._columnCheck.getColumn().setData("isAllChecked", false);
		}
		this._columnCheck.getColumn().setText(SmallTool.toBoolean(_columnCheck.getColumn().getData("isAllChecked"), Boolean.valueOf(false)) ? "反选" : "全选");
	}
	@Override
	protected Object[] getRawChildren(Object parent) {
		// Returns an empty array when parent, the provider or its result is null, and skips null
		// entries so they never become rows.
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
	 * 字段map
	 */
	private Map<String, Field> _fieldMap = new HashMap<String, Field>();
	/**
	 * 子类可重写以初始化视图
	 */
	protected void initView() {}
	/**
	 * Empty hooks for subclasses; the cell passed in can be null when the click lands outside any
	 * cell.
	 */
	public void onMouseUp(MouseEvent event) {}	
	public void onMouseDown(MouseEvent event, ViewerCell cell) {}
	public void onMouseDoubleClick(MouseEvent event, ViewerCell cell) {}
	public void onRightKey(MouseEvent event, ViewerCell cell) {}
	@Override
	public void mouseDoubleClick(MouseEvent event) {
		try {
			// Exceptions from hooks are printed and swallowed so that mouse event handling carries
			// on.
			onMouseDoubleClick(event, this.getCell(new Point(event.x, event.y)));
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	@Override
	public void mouseDown(MouseEvent event) {
		ViewerCell cell = this.getCell(new Point(event.x, event.y));
		try {
			this.onMouseDown(event, cell);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// Button 3 is the right button in SWT; onRightKey runs after onMouseDown for the same
		// press.
		if (event.button == 3) {
			try {
				this.onRightKey(event, cell);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}			
	}
	@Override
	public void mouseUp(MouseEvent event) {
		try {
			this.onMouseUp(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public Object[] getElements(Object inputElement) {
		// Collections are copied to a new array, arrays are returned as they are, and any other
		// input, null included, gives no rows.
		if (inputElement instanceof Collection<?>) {
			return ((Collection<?>) inputElement).toArray();
		}
		if (inputElement instanceof Object[]) {
			return (Object[]) inputElement;
		}
		return new Object[0];
	}
	@Override
	public void addListener(ILabelProviderListener listener) {
	}
	@Override
	public void dispose() {		
	}
	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}
	@Override
	public void removeListener(ILabelProviderListener listener) {		
	}
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {		
	}
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}
	@Override
	public String getColumnText(Object obj, int index) {
		if (obj == null) {
			return "";
		}
		try {
			// Columns without "_COLUMN_FIELD" data show empty text.
			String _columnfield = SmallTool.toString(getTable().getColumn(index).getData("_COLUMN_FIELD"), null);
			if (_columnfield == null) {
				return "";
			}
			Field _field = null;
			Object _value = null;
			if (obj instanceof java.util.Map) {
				@SuppressWarnings("unchecked")
				Map<String, Object> _map = (Map<String, Object>) obj;
				_value = _map.get(_columnfield);
			} else {
				Class<?> _clazz;
				_clazz = obj.getClass();
				// Values for which ClassUtil.isBaseType is true are shown as themselves rather
				// than read through a field.
				if(ClassUtil.isBaseType(_clazz)) {
					_value = obj;
				} else {
					try {
						// The cache is keyed by field name; a lookup that throws stores null, so
						// later calls for that name return an empty string without trying again.
						if (_fieldMap.containsKey(_columnfield)) {
							_field = _fieldMap.get(_columnfield);
						} else	{
							// getDeclaredField searches only the element's own class, so a field
							// declared in a superclass throws here and is cached as null.
							_field = _clazz.getDeclaredField(_columnfield);
							_field.setAccessible(true);
							_fieldMap.put(_columnfield, _field);
						}
						if (_field == null) {
							return "";
						}
						_value = _field.get(obj);
					} catch (Exception e) {
						_fieldMap.put(_columnfield, null);
					}
				}
			}
			if (_value == null) {
				return "";
			} else {
				// Dates go through DigitStyle.formatDate; every other value uses String.valueOf.
				if (_value instanceof Date) {
					return DigitStyle.formatDate((Date)_value);
				} else {
					return String.valueOf(_value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	/**
	 * Read by the serial-number provider on each cell update, so a change shows only after the
	 * next refresh.
	 */
	private boolean _isShowSerialNumber = true;
	private boolean _isAllowAllSelect = true;

	/**
	 * 是否显示序号列
	 */
	public void isShowSerialNumber(boolean isShowSerialNumber) {
		this._isShowSerialNumber = isShowSerialNumber;
	}
	/***
	 * 设置序列列 可视
	 * @param isVisible 是否可视
	 * @return void
	 */
	public void setSequenceVisible(boolean isVisible) {
		// Width 0 hides the column and also stops numbers from being drawn, because the provider
		// checks for a width greater than 0.
		this._columnCheck.getColumn().setWidth(isVisible ? 50 : 0);
		this._columnCheck.getColumn().setResizable(isVisible);
	}
	/**
	 * 获取勾选项目列表
	 */
	public List<Object> getCheckedElementList() {
		// Arrays.asList returns a fixed-size list backed by the array, so adding to or removing
		// from it throws.
		return Arrays.asList(getCheckedElements());
	}
	/**
	 * 获取选择项目列表
	 */
	public List<Object> getSelectionList() {
		IStructuredSelection iStructuredSelection=getIStructuredSelection();
		if(iStructuredSelection!=null){
			return Arrays.asList(iStructuredSelection.toArray());
		}
		// Returns a new empty list when the selection is not structured.
		return new ArrayList<Object>();
	}
	/**
	 * 获取就所有数据 数量
	 */
	public int getElementCount() {
		// Counts items in the widget, that is, the rows as of the last refresh.
		return getTable().getItemCount();
	}
	/**
	 * 获取 选择数据
	 */
	public IStructuredSelection getIStructuredSelection() {
		ISelection iSelection = getSelection();
		if (iSelection instanceof IStructuredSelection) {
			return ((IStructuredSelection) iSelection);
		}
		return null;
	}
	/**
	 * 获取 选择的第一个数据
	 */
	public Object getSelectionFirstElement(){
		IStructuredSelection iStructuredSelection = getIStructuredSelection();
		if(iStructuredSelection==null){
			return null;
		}else{
			return iStructuredSelection.getFirstElement();
		}
	}
	/***
	 * 刷新
	 * @return void
	 */
	public void refresh() {
		// The reload itself happens in the update member's doUpdateFirst above.
		viewUpdatePeacekeepMember.execute();
	}

	/***
	 * 刷新
	 * @param element 要刷新的元素
	 * @return void
	 */
	public void refresh(final Object element) {
		ViewTool.doUiSyncThread(new Runnable() {
			public void run() {
				try {
					// Checked inside the runnable, when it actually runs, rather than at call
					// time.
					if (CheckboxRapidTableViewer.this.getTable().isDisposed()) {
						return;
					}
					CheckboxRapidTableViewer.super.refresh(element);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 序号 列 label provider
	 */
	private CellLabelProvider _serialNumberCellLabelProvider = new CellLabelProvider(){
		@Override
		public void update(ViewerCell cell) {
			// Numbers are one-based: the element at index 0 shows "1".
			if(_isShowSerialNumber && _columnCheck.getColumn().getWidth() > 0){
				cell.setText(String.valueOf(TableViewerUtil.getElementIndex(CheckboxRapidTableViewer.this, cell.getElement()) + 1));
			}
		}
	};
}
