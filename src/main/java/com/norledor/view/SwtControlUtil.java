/*
 * Sets a control's background or layout data and returns the same control for chaining; a null
 * control is returned at once with nothing set.
 */
package com.norledor.view;

import com.norledor.layout.data.SwtLayoutData;
import com.norledor.util.SWTResourceManager;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;

/**
 * 
 * 控件设置工具类
 *
 */
public final class SwtControlUtil {
	/**
	 * 设置背景颜色
	 * 
	 * SWT精简编码用法: setBuild(setBackground(label));
	 * 
	 * @param swtColorID SWT提供的系统颜色ID
	 */
	public static <T extends Control> T setBackground(T control, final int swtColorID) {
		// The colour ID becomes a Color via SWTResourceManager.getColor, then the Color overload
		// does the work.
		return setBackground(control, SWTResourceManager.getColor(swtColorID));
	}

	/**
	 * 设置背景颜色
	 * 
	 * SWT精简编码用法: setBuild(setBackground(label));
	 * 
	 * @param color SWT提供的RGB颜色
	 */
	public static <T extends Control> T setBackground(T control, final Color color) {
		if (control == null) {
			return control;
		}
		control.setBackground(color);
		return control;
	}

	/**
	 * 给控件添加一个包含控件属性设置的GridData
	 * 
	 * SWT精简编码用法: setBuild().setLayoutData(GridDataBuild.build());
	 */
	public static <T extends Control> T setLayoutData(T control, Object layoutData) {
		if (control == null || layoutData == null) {
			return control;
		}
		// Builders such as FormDataBuild or GridDataBuild are unwrapped with rs() into their
		// FormData or GridData; other objects are set as they are.
		if (layoutData instanceof SwtLayoutData) {
			layoutData = ((SwtLayoutData) layoutData).rs();
		}
		control.setLayoutData(layoutData);
		return control;
	}
}
