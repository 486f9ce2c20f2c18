package com.norledor.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 
 * Label显示实体的包装类
 *
 */
public class SwtLabel{
	/**
	 * Assigned only in the constructor. Every method works on this same Label and returns the
	 * wrapper so calls can be chained.
	 */
	private Label label;

	public SwtLabel(Composite parent, int style) {
		// SWT throws here if parent is null or disposed, or if this is not the UI thread.
		label = new Label(parent, style);
	}

	/**
	 * label的创建方法
	 * 
	 * <pre>
	 * SWT精简编码用法: 
	 * label = SwtLabel.build(composite).setText("XX").setBackground(SWT.COLOR_CYAN).setLayoutData(GridDataBuild.build().grabExcessHorizontalSpace(true).grabExcessVerticalSpace(true).horizontalAlignment(GridData.FILL));
	 * 上面的等效于下面
	 * label = new Label(composite, SWT.NONE);
	 * label .setText("XX");
	 * label.setBackground(SWTResourceManager.getColor(SWT.COLOR_CYAN));
	 * label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	 * </pre>
	 * 
	 * @param parent
	 * @return label
	 */
	public static SwtLabel build(Composite parent) {
		// The style defaults to SWT.NONE.
		return build(parent, SWT.NONE);
	}
	/**
	 * label的创建方法
	 * 
	 * <pre>
	 * SWT精简编码用法: 
	 * label = SwtLabel.build(composite, "XX").setBackground(SWT.COLOR_CYAN).setLayoutData(GridDataBuild.build().grabExcessHorizontalSpace(true).grabExcessVerticalSpace(true).horizontalAlignment(GridData.FILL));
	 * 上面的等效于下面
	 * label = new Label(composite, SWT.NONE);
	 * label .setText("XX");
	 * label.setBackground(SWTResourceManager.getColor(SWT.COLOR_CYAN));
	 * label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	 * </pre>
	 * 
	 * @param parent
	 * @param text
	 * @return label
	 */
	public static SwtLabel build(Composite parent, String text) {
		return build(parent, SWT.NONE).setText(text);
	}
	/**
	 * label的创建方法
	 * 
	 * <pre>
	 * SWT精简编码用法: 
	 * label = SwtLabel.build(composite, "XX", SWT.COLOR_CYAN).setLayoutData(GridDataBuild.build().grabExcessHorizontalSpace(true).grabExcessVerticalSpace(true).horizontalAlignment(GridData.FILL));
	 * 上面的等效于下面
	 * label = new Label(composite, SWT.NONE);
	 * label .setText("XX");
	 * label.setBackground(SWTResourceManager.getColor(SWT.COLOR_CYAN));
	 * label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	 * </pre>
	 * 
	 * @param parent
	 * @param text
	 * @param backgroundColorID
	 * @return label
	 */
	public static SwtLabel build(Composite parent, String text, int backgroundColorID) {
		// The text is set first, then the background color. Both act on the same new label.
		return build(parent, SWT.NONE).setText(text).setBackground(backgroundColorID);
	}
	/**
	 * label的创建方法
	 * 
	 * <pre>
	 * SWT精简编码用法: 
	 * label = SwtLabel.build(composite, SWT.BOLD, "XX").setBackground(SWT.COLOR_CYAN).setLayoutData(GridDataBuild.build().grabExcessHorizontalSpace(true).grabExcessVerticalSpace(true).horizontalAlignment(GridData.FILL));
	 * 上面的等效于下面
	 * label = new Label(composite, SWT.BOLD);
	 * label .setText("XX");
	 * label.setBackground(SWTResourceManager.getColor(SWT.COLOR_CYAN));
	 * label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	 * </pre>
	 * 
	 * @param parent
	 * @param style label的风格
	 * @param text
	 * @return label
	 */
	public static SwtLabel build(Composite parent, int style, String text) {
		// The style can only be given here, because SWT fixes a widget's style bits when it is
		// created.
		return build(parent, style).setText(text);
	}

	/**
	 * label的创建方法
	 * 
	 * <pre>
	 * SWT精简编码用法: 
	 * label = SwtLabel.build(composite, SWT.BOLD).setBackground(SWT.COLOR_CYAN).setLayoutData(GridDataBuild.build().grabExcessHorizontalSpace(true).grabExcessVerticalSpace(true).horizontalAlignment(GridData.FILL));
	 * 上面的等效于下面
	 * label = new Label(composite, SWT.BOLD);
	 * label.setBackground(SWTResourceManager.getColor(SWT.COLOR_CYAN));
	 * label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	 * </pre>
	 * 
	 * @param parent
	 * @param style label的风格
	 * @return label
	 */
	public static SwtLabel build(Composite parent, int style) {
		SwtLabel swtLabel = new SwtLabel(parent, style);
		return swtLabel;
	}

	/**
	 * 设置Label的Text
	 * 
	 * SWT精简编码用法: setBuild(label).setText("xxxx");
	 */
	public SwtLabel setText(String text) {
		// SWT rejects null text with an IllegalArgumentException. Pass "" to clear the label.
		label.setText(text);
		return this;
	}

	/**
	 * 设置背景颜色
	 * 
	 * SWT精简编码用法: setBuild(label).setBackground(SWT.COLOR_RED);
	 * 
	 * @param swtColorID SWT提供的系统颜色ID
	 */
	public SwtLabel setBackground(int swtColorID) {
		// The int is treated as an SWT system color ID and resolved through SWTResourceManager
		// before it is applied.
		SwtControlUtil.setBackground(label, swtColorID);
		return this;
	}

	/**
	 * 给控件添加一个包含控件属性设置的GridData
	 * 
	 * SWT精简编码用法: setBuild().setLayoutData(GridDataBuild.build());
	 */
	public SwtLabel setLayoutData(Object layoutData) {
		// Accepts either a builder such as GridDataBuild or raw SWT layout data. Null is ignored.
		SwtControlUtil.setLayoutData(label, layoutData);
		return this;
	}

	/**
	 * 返回SwtLabel里面的核心控件SWT的Label对象
	 * 
	 * SWT精简编码用法: setBuild().rs();
	 */
	public Label rs() {
		// Gives access to the underlying Label for calls this wrapper does not expose.
		return label;
	}
}
