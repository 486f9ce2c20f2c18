/*
 * Wraps one SWT FillLayout in a chainable builder. Each setter writes a field of the wrapped
 * layout and returns this. rs() hands out that same layout instance, so setters called after rs()
 * still change it.
 */
package com.norledor.layout;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Layout;

public class FillLayoutBuild extends SwtLayout{

	private FillLayout fillLayout;
	
	public FillLayoutBuild() {
		fillLayout = new FillLayout();
	}

	/**
	 * type is the fill direction, SWT.HORIZONTAL or SWT.VERTICAL.
	 */
	public FillLayoutBuild(int type) {
		fillLayout = new FillLayout(type);
	}
	
	public static FillLayoutBuild build() {
		return new FillLayoutBuild();
	}
	
	public static FillLayoutBuild build(int type) {
		return new FillLayoutBuild(type);
	}

	/**
	 * Example: build(SWT.VERTICAL, 5, 5, 2) gives a vertical fill with 5-pixel margins and 2
	 * pixels between children.
	 */
	public static FillLayoutBuild build(int type, int marginHeight, int marginWidth, int spacing) {
		return new FillLayoutBuild(type).marginHeight(marginHeight).marginWidth(marginWidth).spacing(spacing);
	}

	public FillLayoutBuild marginHeight(int marginHeight) {
		fillLayout.marginHeight = marginHeight;
		return this;
	}

	public FillLayoutBuild marginWidth(int marginWidth) {
		fillLayout.marginWidth = marginWidth;
		return this;
	}

	public FillLayoutBuild spacing(int spacing) {
		fillLayout.spacing = spacing;
		return this;
	}

	public FillLayoutBuild type(int type) {
		fillLayout.type = type;
		return this;
	}

	@Override
	public Layout rs() {
		return fillLayout;
	}

}
