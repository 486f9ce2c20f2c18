package com.norledor.layout.data;

import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;

/**
 * Fluent wrapper around a single SWT FormData. Every setter changes that same instance and returns
 * this, so calls can be chained in any order.
 */
public class FormDataBuild extends SwtLayoutData {
	private FormData formData;
	/**
	 * <p>
	 * 用于创建:位置，长度，宽度皆有定位参数可设置
	 * <p>
	 * </p>
	 * <pre>参照:build().left(1, 0).right(5, 0).top(1, 0).bottom(5, 0);</pre>
	 */
	public FormDataBuild() {
		// All four edges start as null, so the first call to an int-based edge setter creates the
		// attachment.
		formData = new FormData();
	}
	/**
	 * <p>
	 * 用于创建:只有长度，宽度参数
	 * <p>
	 * </p>
	 * <pre>参照:build(10, 10);</pre>
	 */
	public FormDataBuild(int width, int height) {
		formData = new FormData(width, height);
	}

	/**
	 * <p>
	 * 形成FormData构造器<br/>
	 * </p>
	 */
	public static FormDataBuild build() {
		return build(false);
	}
	/**
	 * <p>
	 * 形成FormData构造器
	 * </p>
	 * @param isFill : 是否填充整个空白区域
	 */
	public static FormDataBuild build(boolean isFill) {
		FormDataBuild formDataBuild = new FormDataBuild();
		// When isFill is true, all four edges are attached at 0% and 100% with offset 0, so the
		// control stretches over the whole parent. When it is false, no edges are set.
		return isFill == false ? formDataBuild : formDataBuild.left(0, 0).right(100, 0).top(0,0).bottom(100, 0);
	}
	/**
	 * <p>
	 * 形成FormData构造器<br/>
	 * </p>
	 * @param width : 长度
	 * @param height : 宽度
	 */
	public static FormDataBuild build(int width, int height) {
		return build(false, width, height);
	}
	/**
	 * <p>
	 * 形成FormData构造器<br/>
	 * </p>
	 * @param isFill : 是否填充整个空白区域
	 * @param width : 长度
	 * @param height : 宽度
	 */
	public static FormDataBuild build(boolean isFill, int width, int height) {
		FormDataBuild formDataBuild = new FormDataBuild(width, height);
		return isFill == false ? formDataBuild : formDataBuild.left(0, 0).right(100, 0).top(0,0).bottom(100, 0);
	}
	/**
	 * <p>
	 * 创建一个顶部定位的FormAttachment或者修改现有顶部FormAttachment对象
	 * </p>
	 * @param numerator : 百分比
	 * @param offset : 值
	 */
	public FormDataBuild top(int numerator, int offset) {
		// If an attachment already exists, its numerator and offset are changed in place. That
		// includes an object passed in through top(FormAttachment), and any other FormData holding
		// the same object sees the change.
		if(formData.top == null) {
			return top(new FormAttachment(numerator, offset));
		}else {
			formData.top.numerator = numerator;
			formData.top.offset = offset;
		}
		return this;
	}

	/**
	 * <p>
	 * 创建一个顶部定位的FormAttachment
	 * </p>
	 * @param formAttachment 顶部定位
	 */
	public FormDataBuild top(FormAttachment formAttachment) {
		formData.top = formAttachment;
		return this;
	}
	/**
	 * <p>
	 * 创建一个底部定位的FormAttachment或者修改现有底部FormAttachment对象
	 * </p>
	 * @param numerator : 百分比
	 * @param offset : 值
	 */
	public FormDataBuild bottom(int numerator, int offset) {
		// Same create-or-update rule as top().
		if(formData.bottom == null) {
			return bottom(new FormAttachment(numerator, offset));
		}else {
			formData.bottom.numerator = numerator;
			formData.bottom.offset = offset;
		}
		return this;
	}

	/**
	 * <p>
	 * 创建一个底部定位的FormAttachment
	 * </p>
	 * @param formAttachment 底部定位
	 */
	public FormDataBuild bottom(FormAttachment formAttachment) {
		formData.bottom = formAttachment;
		return this;
	}
	
	
	/**
	 * <p>
	 * 创建一个左边定位的FormAttachment或者修改现有左边FormAttachment对象
	 * </p>
	 * @param numerator : 百分比
	 * @param offset : 值
	 */
	public FormDataBuild left(int numerator, int offset) {
		// Same create-or-update rule as top().
		if(formData.left == null) {
			return left(new FormAttachment(numerator, offset));
		}else {
			formData.left.numerator = numerator;
			formData.left.offset = offset;
		}
		return this;
	}

	/**
	 * <p>
	 * 创建一个左边定位的FormAttachment
	 * </p>
	 * @param formAttachment 左边定位
	 */
	public FormDataBuild left(FormAttachment formAttachment) {
		formData.left = formAttachment;
		return this;
	}
	/**
	 * <p>
	 * 创建一个右边定位的FormAttachment或者修改现有右边FormAttachment对象
	 * </p>
	 * @param numerator : 百分比
	 * @param offset : 值
	 */
	public FormDataBuild right(int numerator, int offset) {
		// Same create-or-update rule as top().
		if(formData.right == null) {
			return right(new FormAttachment(numerator, offset));
		}else {
			formData.right.numerator = numerator;
			formData.right.offset = offset;
		}
		return this;
	}

	/**
	 * <p>
	 * 创建一个右边定位的FormAttachment
	 * </p>
	 * @param formAttachment 右边定位
	 */
	public FormDataBuild right(FormAttachment formAttachment) {
		formData.right = formAttachment;
		return this;
	}
	/**
	 * <p>
	 * 给定位高设置值
	 * </p>
	 * @param height : 高的值
	 */
	public FormDataBuild height(int height) {
		formData.height = height;
		return this;
	}
	/**
	 * <p>
	 * 给定位宽设置宽
	 * </p>
	 * @param width : 宽
	 */
	public FormDataBuild width(int width) {
		formData.width = width;
		return this;
	}
	/**
	 * Returns the live FormData rather than a copy. SWT layout data should not be set on more than
	 * one control.
	 */
	@Override
	public FormData rs() {
		return formData;
	}
}
