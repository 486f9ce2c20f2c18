package com.norledor.layout.data;

import org.eclipse.swt.layout.GridData;

/**
 * Fluent wrapper around a single SWT GridData. Setters write straight to its public fields and
 * return this.
 */
public class GridDataBuild extends SwtLayoutData {
	private GridData gridData;
	/**
	 * <p>
	 * 用于创建空参数的GridData
	 * <p>
	 * </p>
	 * <pre>参照:GridDataBuild gridDataBuild = new GridDataBuild();</pre>
	 */
	public GridDataBuild() {
		gridData = new GridData();
	}
	/**
	 * <p>
	 * 用于创建含有风格的GridData
	 * <p>
	 * </p>
	 * <pre>参照:GridDataBuild gridDataBuild = new GridDataBuild(GridData.FILL_BOTH);</pre>
	 */
	public GridDataBuild(int style) {
		// style takes GridData style bits such as GridData.FILL_BOTH, not SWT widget style
		// constants.
		gridData = new GridData(style);
	}
	/**
	 * <p>
	 * 用于创建:有长度和宽度的GridData
	 * <p>
	 * </p>
	 * <pre>参照:GridDataBuild gridDataBuild = new GridDataBuild(width, height);</pre>
	 */
	public GridDataBuild(int width, int height) {
		// In SWT, GridData(int, int) sets widthHint and heightHint. It does not set spans or cell
		// counts.
		gridData = new GridData(width, height);
	}
	
	/**
	 * <p>
	 * 用于创建:有参数的的GridData<p/>
	 * <pre>参照(SWT.FILL, SWT.FILL, true, true);</pre>
	 */
	public GridDataBuild(int horizontalAlignment, int verticalAlignment, boolean grabExcessHorizontalSpace, boolean grabExcessVerticalSpace) {
		// Here the alignments are SWT.BEGINNING, SWT.CENTER, SWT.END or SWT.FILL, not the GridData
		// ALIGN_* style bits.
		gridData = new GridData(horizontalAlignment, verticalAlignment, grabExcessHorizontalSpace, grabExcessVerticalSpace);
	}
	
	/**
	 * <p>
	 * 用于创建:有参数的GridData<p/>
	 * <pre>参照(SWT.FILL, SWT.FILL, true, true, 1, 1);</pre>
	 * @param horizontalAlignment : 实体在应用网格单元格的水平方向上如何对齐。有效的值在GridData的ALIGN_* 风格中。
	 * @param verticalAlignment : 实体在应用网格单元格的垂直方向上如何对齐。默认值是CENTER。有效的值在 GridData的ALIGN_* 风格中。
	 * @param grabExcessHorizontalSpace : 当发生重大改变时，是否需要额外的水平空间才能具有实体大小。一个对此参数的值为true的实体，在面板上安排它在一个网格单元格中所需要的空间宽度加上所有剩下的水平空间。
	 * @param grabExcessVerticalSpace : 当发生重大改变时，是否需要额外的垂直空间才能具有实体大小。一个对此参数的值为true的实体，在面板上安排它在一个网格单元格中所需要的空间宽度加上所有剩下的垂直空间。
	 * @param horizontalSpan : 为实体提供应用的水平单元格的数目
	 * @param verticalSpan : 为实体提供应用的垂直单元格的数目
	 */
	public GridDataBuild(int horizontalAlignment, int verticalAlignment, boolean grabExcessHorizontalSpace, boolean grabExcessVerticalSpace, int horizontalSpan, int verticalSpan) {
		gridData = new GridData(horizontalAlignment, verticalAlignment, grabExcessHorizontalSpace, grabExcessVerticalSpace, horizontalSpan, verticalSpan);
	}
	
	
	/**
	 * <p>
	 * 创建一个GridData
	 * <p>
	 * </p>
	 * <pre>参照:GridDataBuild.build();</pre>
	 */
	public static GridDataBuild build() {
		return new GridDataBuild();
	}
	/**
	 * <p>
	 * 创建一个GridData
	 * <p>
	 * </p>
	 * <pre>参照:GridDataBuild.build(SWT.DEFAULT, 64);</pre>
	 * @param widthHint : 提示窗口对象的宽度.
	 * @param heightHint : 窗口对象高度的提示这个值是计算时所考虑指定窗口部件的首选的高度(difthint)
	 */
	public static GridDataBuild build(int widthHint, int heightHint) {
		// Passing SWT.DEFAULT for either hint keeps that dimension at the control's natural
		// preferred size.
		return new GridDataBuild(widthHint, heightHint);
	}
	/**
	 * <p>
	 * 创建一个GridData<p/>
	 * <pre>参照:GridDataBuild.build(SWT.DEFAULT, 64, 10, 1);</pre>
	 * @param widthHint : 提示窗口对象的宽度.
	 * @param heightHint : 窗口对象高度的提示这个值是计算时所考虑指定窗口部件的首选的高度(difthint)
	 * @param horizontalSpan : 为实体提供应用的水平单元格的数目
	 * @param verticalSpan : 为实体提供应用的垂直单元格的数目
	 */
	public static GridDataBuild build(int widthHint, int heightHint, int horizontalSpan, int verticalSpan) {
		// Spans are set after construction and replace the GridData default of 1. For example,
		// build(SWT.DEFAULT, 64, 10, 1) gives a 64-pixel height hint, a natural width, and a cell
		// ten columns wide and one row high.
		return new GridDataBuild(widthHint, heightHint).horizontalSpan(horizontalSpan).verticalSpan(verticalSpan);
	}
	/**
	 * <p>
	 * true如果面板鉴别此单元格（即忽略所有花费空间） 的GridLayout对象
	 * </p>
	 * @param exclude
	 *            true如果面板应该排除此单元格来计算移动对象的容器的大小；否则false
	 */
	public GridDataBuild exclude(boolean exclude) {
		// When exclude is true, GridLayout skips this control when it sizes and positions its
		// children. The control stays visible unless it is hidden separately.
		gridData.exclude = exclude;
		return this;
	}

	/**
	 * <p>
	 * 是否这个实体，需要额外的水平空间才能具有它的大小。
	 * </p>
	 * @param grabExcessHorizontalSpace
	 *            true如果实体需要额外的水平空间；否则false
	 */
	public GridDataBuild grabExcessHorizontalSpace(boolean grabExcessHorizontalSpace) {
		gridData.grabExcessHorizontalSpace = grabExcessHorizontalSpace;
		return this;
	}

	/**
	 * <p>
	 * 这个实体是否需要额外的垂直空间来拥有它的大小。
	 * </p>
	 * @param grabExcessVerticalSpace
	 *            true如果实体需要额外的垂直空间；否则false
	 */
	public GridDataBuild grabExcessVerticalSpace(boolean grabExcessVerticalSpace) {
		gridData.grabExcessVerticalSpace = grabExcessVerticalSpace;
		return this;
	}

	/**
	 * <p>
	 * 这是计算所考虑指定窗口部件的首选高度的值。
	 * 默认值是SWT.DEFAULT,这表示窗口部件的自然的首选高度应该被使用。
	 * 如果在GridData.HORIZONTAL_ALIGN_FILL 和 GridData.VERTICAL_ALIGN_FILL风格中指定了heightHint,那么窗口部件忽略所提供的值，并且使用对象的高度来填充整个宽度。
	 * </p>
	 * @param heightHint
	 */
	public GridDataBuild heightHint(int heightHint) {
		gridData.heightHint = heightHint;
		return this;
	}

	/**
	 * <p>
	 * 如果空间分配大于控件首选的大小，必须指定在水平方向上如何放置控件。指定为 SWT.BEGINNING 的话，这装配器控制排列在水平方向的左面板上；
	 * SWT.CENTER 的话将装配器控制排列到水平方向的中心；
	 * SWT.END 的话将装配器控制排列到水平方向的右侧；
	 * SWT.FILL 的话使装配器控制填充水平空间。
	 * </p>
	 * @param horizontalAlignment
	 *            SWT.BEGINNING, SWT.CENTER, SWT.END 或 SWT.FILL
	 */
	public GridDataBuild horizontalAlignment(int horizontalAlignment) {
		gridData.horizontalAlignment = horizontalAlignment;
		return this;
	}

	/**
	 * <p>
	 * 在窗口部件的左边在间隔数目和当空间充足时使用围绕在窗口部件空间周围的空间数目中，指定一个间隔数目。由于窗口部件的宽度提示和窗口部件的用水平方向分配的宽度，
	 * 这个间隔在窗口部件占用的区域中是明显的。对于窗口部件来说，当窗口部件大小大于首选大小时将居中显示。如果空白的区域大到充分使窗口部件居中，那么窗口部件将在空白区域左侧对齐。
	 * </p>
	 * @param horizontalIndent
	 */
	public GridDataBuild horizontalIndent(int horizontalIndent) {
		gridData.horizontalIndent = horizontalIndent;
		return this;
	}

	/**
	 * <p>
	 * 为窗口部件提供应用的水平单元格的数目
	 * <p>
	 * @param horizontalSpan
	 */
	public GridDataBuild horizontalSpan(int horizontalSpan) {
		// The span counts grid columns of the parent GridLayout. Values above its column count do
		// not add columns.
		gridData.horizontalSpan = horizontalSpan;
		return this;
	}

	/**
	 * <p>
	 * 计算此单元格的高度，最小高度的值是指定为像素的数目。显示的对象至少具有这个最小的高度提示，即使它有一个包含较小值的heightHint。
	 * <p>
	 * @param minimumHeight
	 *            最小高度的值
	 */
	public GridDataBuild minimumHeight(int minimumHeight) {
		gridData.minimumHeight = minimumHeight;
		return this;
	}

	/**
	 * <p>
	 * 计算此单元格的宽度，最小宽度的值是指定为像素的数目。显示的对象至少具有这个最小的宽度提示，即使它有一个包含较小值的widthHint
	 * <p>
	 * @param minimumWidth
	 *            最小宽度的值
	 */
	public GridDataBuild minimumWidth(int minimumWidth) {
		gridData.minimumWidth = minimumWidth;
		return this;
	}

	/**
	 * <p>
	 * 如果空间分配大于控件首选的大小，必须指定在垂直方向上如何放置控件。指定为 SWT.BEGINNING 的话，这装配器控制排列在垂直方向的上面板上；
	 * SWT.CENTER 的话将装配器控制排列到垂直方向的中心；
	 * SWT.END 的话将装配器控制排列到垂直方向的底部；
	 * SWT.FILL 的话使装配器控制填充垂直空间。
	 * </p>
	 * @param verticalAlignment
	 *            SWT.BEGINNING, SWT.CENTER, SWT.END 或 SWT.FILL
	 */
	public GridDataBuild verticalAlignment(int verticalAlignment) {
		gridData.verticalAlignment = verticalAlignment;
		return this;
	}

	/**
	 * <p>
	 * 在窗口部件的上面在间隔数目和当空间充足时使用围绕在窗口部件空间周围的空间数目中，指定一个间隔数目。由于窗口部件的高度提示和窗口部件的用水平方向分配的高度，
	 * 这个间隔在窗口部件占用的区域中是明显的。对于窗口部件来说，当窗口部件大小大于首选大小时将居中显示。如果空白的区域大到充分使窗口部件居中，那么窗口部件将在空白区域顶部对齐。
	 * </p>
	 * @param verticalIndent
	 */
	public GridDataBuild verticalIndent(int verticalIndent) {
		gridData.verticalIndent = verticalIndent;
		return this;
	}

	/**
	 * <p>
	 * 为窗口部件提供应用的垂直单元格的数目
	 * <p>
	 * @param verticalSpan
	 */
	public GridDataBuild verticalSpan(int verticalSpan) {
		gridData.verticalSpan = verticalSpan;
		return this;
	}

	/**
	 * <p>
	 * 这是计算所考虑指定窗口部件的首选宽度的值。
	 * 默认值是SWT.DEFAULT,这表示窗口部件的自然的首选宽度应该被使用。
	 * 如果在GridData.HORIZONTAL_ALIGN_FILL 和 GridData.VERTICAL_ALIGN_FILL风格中指定了widthHint,那么窗口部件忽略所提供的值，并且使用对象的宽度来填充整个宽度。
	 * </p>
	 * @param widthHint
	 */
	public GridDataBuild widthHint(int widthHint) {
		gridData.widthHint = widthHint;
		return this;
	}
	/**
	 * Returns the live GridData rather than a copy. GridLayout keeps per-control cached sizes in
	 * it, so one instance should not be shared between controls.
	 */
	@Override
	public GridData rs() {
		return gridData;
	}
}
