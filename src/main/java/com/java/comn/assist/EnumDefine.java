package com.java.comn.assist;

/**
 * 枚举定义超类 <br>
 * 功能：枚举可以有说明信息
 */
public interface EnumDefine<T extends Enum<?>> {
	
	/**
	 * override 枚举类型有 name 属性
	 * @see Enum#name()
	 */
	String name();
	
	/**
	 * 获取枚举说明信息
	 * @return 枚举说明信息
	 */
	String getDescription();
}
