package com.norledor.layout.data;

/**
 * 
 * 布局数据抽象类
 *
 */
public abstract class SwtLayoutData {

	/**
	 * <p>
	 * 返回实体布局类
	 * <p>
	 * @return FormData,GridData等
	 */
	public abstract Object rs();

}
