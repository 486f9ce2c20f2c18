/*
 * Wraps an SWT GridLayout in a chainable builder. Each setter writes one field of the wrapped
 * layout and returns this, so calls can be strung together. rs() returns the live layout instance
 * rather than a snapshot of it.
 */
package com.norledor.layout;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Layout;

public class GridLayoutBuild extends SwtLayout{

	private GridLayout gridLayout;

	/**
	 * The no-argument form keeps GridLayout's defaults, which include a single column.
	 */
	public GridLayoutBuild() {
		gridLayout = new GridLayout();
	}
	
	/**
	 * When makeColumnsEqualWidth is true, every column gets the width of the widest column.
	 */
	public GridLayoutBuild(int numColumns, boolean makeColumnsEqualWidth) {
		gridLayout = new GridLayout(numColumns, makeColumnsEqualWidth);
	}
	
	public static GridLayoutBuild build() {
		return new  GridLayoutBuild();
	}
	
	public static GridLayoutBuild build(int numColumns, boolean makeColumnsEqualWidth) {
		return new  GridLayoutBuild( numColumns,  makeColumnsEqualWidth);
	}

	public GridLayoutBuild horizontalSpacing(int horizontalSpacing) {
		gridLayout.horizontalSpacing =horizontalSpacing;
		return this;
	}

	public GridLayoutBuild makeColumnsEqualWidth(boolean makeColumnsEqualWidth) {
		gridLayout.makeColumnsEqualWidth =makeColumnsEqualWidth;
		return this;
	}

	public GridLayoutBuild marginBottom(int marginBottom) {
		gridLayout.marginBottom =marginBottom;
		return this;
	}

	/**
	 * marginHeight is added at both the top and bottom, on top of marginTop and marginBottom.
	 */
	public GridLayoutBuild marginHeight(int marginHeight) {
		gridLayout.marginHeight =marginHeight;
		return this;
	}

	public GridLayoutBuild marginLeft(int marginLeft) {
		gridLayout.marginLeft =marginLeft;
		return this;
	}

	public GridLayoutBuild marginRight(int marginRight) {
		gridLayout.marginRight =marginRight;
		return this;
	}

	public GridLayoutBuild marginTop(int marginTop) {
		gridLayout.marginTop =marginTop;
		return this;
	}

	/**
	 * marginWidth is added at both the left and right, on top of marginLeft and marginRight.
	 */
	public GridLayoutBuild marginWidth(int marginWidth) {
		gridLayout.marginWidth =marginWidth;
		return this;
	}

	/**
	 * Children fill cells left to right and wrap to a new row after numColumns cells. For example,
	 * 5 children in 2 columns take 3 rows.
	 */
	public GridLayoutBuild numColumns(int numColumns) {
		gridLayout.numColumns =numColumns;
		return this;
	}

	public GridLayoutBuild verticalSpacing(int verticalSpacing) {
		gridLayout.verticalSpacing =verticalSpacing;
		return this;
	}

	@Override
	public Layout rs() {
		return gridLayout;
	}

}
