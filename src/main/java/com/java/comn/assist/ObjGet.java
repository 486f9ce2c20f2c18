/*
 * Creates a value on the first get through the supplier and caches it until clear or update
 * replaces it; build(true, ...) loads it at once through initialize.
 */
package com.java.comn.assist;

import java.util.function.Supplier;

/**
 * 对象适时生成包装（进程内）
 * <p>
 * 在get时再生成对象，而不是启动时即生成对象
 */
public class ObjGet<T> {

	private T value;
	private Supplier<T> supplier;

	public ObjGet(Supplier<T> supplier) {
		this.supplier = supplier;
		if (supplier == null) {
			throw new NullPointerException("ObjGet without supplier");
		}
	}

	public static <M> ObjGet<M> build(Supplier<M> supplier) {
		return ObjGet.build(false, supplier);
	}

	public static <M> ObjGet<M> build(boolean isInitLoad, Supplier<M> supplier) {
		ObjGet<M> objGet = new ObjGet<M>(supplier);
		if (!isInitLoad) {
			return objGet;
		}
		objGet.initialize();
		return objGet;
	}

	public boolean initialize() {
		if (get() != null) {
			return true;
		}
		return false;
	}

	public T get() {
		// A null result is not cached, so the supplier runs again on every get until it returns a
		// non-null value.
		if (value != null) {
			return value;
		}
		value = supplier.get();
		return value;
	}

	public boolean isExist() {
		if (value != null) {
			return true;
		}
		return false;
	}

	public void update(T value) {
		this.value = value;
	}

	public void clear() {
		this.value = null;
	}

}
