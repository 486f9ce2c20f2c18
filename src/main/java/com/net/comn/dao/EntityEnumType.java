/*
 * Overrides the parent hook for an enum value with no match by passing the target type and raw
 * value to one static callback shared by all instances. With no callback set, it prints both to
 * standard error and yields null.
 */
package com.net.comn.dao;

public class EntityEnumType extends EntityEnumStringType {
	
	@FunctionalInterface
	public interface NotFindCallback {
		public Object onNotFind(Class<?> returnClass, String name);
	}

	/**
	 * Static, so one setNotFindCallback call affects every instance, and the latest call wins.
	 */
	private static NotFindCallback notFindCallback;

	@Override
	protected Object convertNotFindEnum(Class<?> returnClass, String name) {
		Object object = null;
		try {
			if(notFindCallback != null)
				object = notFindCallback.onNotFind(returnClass, name);
			else
				System.err.println("枚举类型没有发现，类型：" + returnClass + "，值：" + name);
		} catch (Exception e) {
			// A failing callback is printed, not rethrown, and the result falls back to null.
			e.printStackTrace();
		}
		return object;
	}
	
	public static void setNotFindCallback(NotFindCallback notFindCallback) {
		EntityEnumType.notFindCallback = notFindCallback;
	}
	
}
