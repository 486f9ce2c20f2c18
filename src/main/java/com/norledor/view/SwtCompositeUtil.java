/*
 * Sets a layout on a composite and returns that composite for chaining; one overload unwraps the
 * SwtLayout wrapper with rs(), the other takes an SWT Layout directly.
 */
package com.norledor.view;

import com.norledor.layout.SwtLayout;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

public final class SwtCompositeUtil {
	/**
	 * 
	 * 设置布局
	 * 
	 * SWT精简编码用法: setBuild(setFormLayout(composite)).setLayoutData(FormDataBuild.build(true));
	 * 
	 * @param swtLayout 布局包装对象
	 */
	public static <T extends Composite> T setLayout(T composite, SwtLayout swtLayout) {
		// A null composite or wrapper sets nothing and returns the composite as given, possibly
		// null.
		if (composite == null || swtLayout == null) {
			return composite;
		}
		composite.setLayout(swtLayout.rs());
		return composite;
	}

	/**
	 * 设置布局
	 * 
	 * SWT精简编码用法: setBuild(setFormLayout(composite)).setLayoutData(FormDataBuild.build(true));
	 * 
	 * @param layout 用法：设置FillLayout布局:new FillLayout();
	 */
	public static <T extends Composite> T setLayout(T composite, Layout layout) {
		if (composite == null || layout == null) {
			return composite;
		}
		composite.setLayout(layout);
		return composite;
	}
}
