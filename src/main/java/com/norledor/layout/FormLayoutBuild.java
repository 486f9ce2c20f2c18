/*
 * Wraps an SWT FormLayout in the same builder pattern. Static build methods create the wrapper,
 * and chained setters fill in margins and spacing. rs() returns the wrapped layout itself, so any
 * setter called afterwards still alters a layout already in use.
 */
package com.norledor.layout;

import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Layout;

public class FormLayoutBuild extends SwtLayout {

	private FormLayout formLayout;
	
	public FormLayoutBuild() {
		formLayout =new FormLayout();
	}
	
	public static FormLayoutBuild build() {
		return new FormLayoutBuild();
	}
	
	/**
	 * Sets only the four per-side margins, so marginWidth and marginHeight keep FormLayout's
	 * defaults.
	 */
	public static FormLayoutBuild build(int marginTop,int marginLeft,
								  int marginBottom,int marginRight) {
		return build().marginTop(marginTop).marginLeft(marginLeft)
					.marginBottom(marginBottom).marginRight(marginRight);
	}
	
	/**
	 * Example: build(4, 4, 4, 4, 6) gives a 4-pixel margin on each side and 6 pixels of spacing
	 * between attached controls.
	 */
	public static FormLayoutBuild build(int marginTop,int marginLeft,
			  int marginBottom,int marginRight,
			  int spacing) {
		return build(marginTop, marginLeft, marginBottom, marginRight).spacing(spacing);
	}
	
	public FormLayoutBuild marginBottom(int marginBottom) {
		formLayout.marginBottom= marginBottom;
		return this;
	}
	
	/**
	 * In FormLayout, marginHeight applies to both the top and bottom edges, in addition to
	 * marginTop and marginBottom.
	 */
	public FormLayoutBuild marginHeight(int marginHeight) {
		formLayout.marginHeight = marginHeight;
		return this;
	}
	
	public FormLayoutBuild marginLeft(int marginLeft) {
		formLayout.marginLeft =marginLeft;
		return this;
	}
	
	public FormLayoutBuild marginRight(int marginRight) {
		formLayout.marginRight=marginRight;
		return this;
	}
	
	public FormLayoutBuild marginTop(int marginTop) {
		formLayout.marginTop=marginTop;
		return this;
	}
	
	/**
	 * marginWidth likewise applies to both the left and right edges, in addition to marginLeft and
	 * marginRight.
	 */
	public FormLayoutBuild marginWidth(int marginWidth) {
		formLayout.marginWidth= marginWidth;
		return this;
	}
	
	public FormLayoutBuild spacing(int spacing) {
		formLayout.spacing=spacing;
		return this;
	}


	@Override
	public Layout rs() {
		return formLayout;
	}

}
