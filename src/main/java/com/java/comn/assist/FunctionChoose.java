package com.java.comn.assist;

import java.util.HashMap;
import java.util.Map;

/**
 * 函数作用：选择性执行功能 （函数必须无返回值）
 */
public class FunctionChoose<T,K> {
	
	/**
	 * 可执行函数集合
	 */
	private Map<K, FunctionChooseItem<T,K>> functionMap = new HashMap<K, FunctionChooseItem<T,K>>();
	
	/**
	 * 构造函数
	 */
	public FunctionChoose(){}
	
	/**
	 * 构造函数
	 * @param functionChooseInit 初始化函数存储器
	 */
	public FunctionChoose(FunctionChooseInit<T,K> functionChooseInit){
		// The init callback receives this object during construction so it can register functions.
		// A null callback throws NullPointerException.
		functionChooseInit.todo(this);
	}

	/**
	 * 注册一个新的可执行函数
	 * @param k 执行函数键
	 * @param chooseItem 执行函数，可以为 Lambda 表达式
	 * @return functionChoose
	 */
    public FunctionChoose<T,K> register(K k, FunctionChooseItem<T,K> chooseItem) {
        // A null key or function is ignored without notice. Registering the same key again
        // replaces the earlier function.
        if (k!=null && chooseItem!=null){
        	functionMap.put(k, chooseItem);
        }
		return this;
    }
    
    /**
     * 执行函数
     * @param k 函数类型
     * @return true:函数存在并已执行
     */
    public boolean doFunction(K k){
    	// The function receives null as its argument.
    	return doFunction(null, k);
    }
    
    /**
     * 执行函数
     * @param t 函数参数
     * @param k 函数类型
     * @return true:函数存在并已执行
     */
    public boolean doFunction(T t, K k){
    	FunctionChooseItem<T,K> functionExecuteItem = getFunctionChooseItem(k);
    	if (functionExecuteItem == null) { return false; }
    	// Exceptions from the function propagate, so true is returned only after the function
    	// finishes.
    	functionExecuteItem.todo(t, k);
    	return true;
    }
    
    /**
     * 根据函数类型查看指定函数是否存在
     * @param k 函数类型
     * @return true:存在
     */
    public boolean isExistFunctionChooseItem(K k){
    	if (k==null) {return false;}
    	return functionMap.containsKey(k);
    }
    
    /**
     * 根据函数类型获取函数
     * @param k 函数类型
     * @return FunctionChooseItem<T,K>
     */
    public FunctionChooseItem<T,K> getFunctionChooseItem(K k){
    	if (k==null) {return null;}
    	return functionMap.get(k);
    }
    
    /**
     * 获取所有函数集合
     * @return 函数集合
     */
    public Map<K, FunctionChooseItem<T,K>> getFunctionChooseMap(){
    	// Returns a shallow copy, so adding to or removing from the result does not change the
    	// registry.
    	return new HashMap<K, FunctionChooseItem<T,K>>(functionMap);
    }
    
    /**
     * 移除指定的函数
     * @param k 函数类型
     * @return true:移除成功
     */
    public boolean removeFunctionChooseItem(K k){
    	if (k==null) {return false;}
    	if (functionMap.remove(k) != null) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     * 清空函数集合
     * @return 清空函数数量
     */
    public int clearFunctionChooseMap(){
    	// The size is read before clearing so the number removed can be returned.
    	int size = functionMap.size();
    	functionMap.clear();
    	return size;
    }

    /**
     * 函数接口 （无返回值）
     */
    @FunctionalInterface
    public static interface FunctionChooseItem<T,K>{
        /**
         * 执行函数
         */
        void todo(T t, K k); 
    }

    /**
     * 初始化函数接口 （无返回值）<br>
     * 功能：初始化选择函数存储器
     */
    @FunctionalInterface
    public static interface FunctionChooseInit<T,K>{
        /**
         * 执行函数
         */
        void todo(FunctionChoose<T,K> functionChoose); 
    }
}
