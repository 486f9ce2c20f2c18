package com.java.comn.assist;

import java.util.HashMap;
import java.util.Map;

/**
 * 函数作用：选择性执行功能 （函数必须无返回值）
 */
public class FunctionExecute<T,K,V> {
	
	/**
	 * 可执行函数集合
	 */
	private Map<K, FunctionExecuteItem<T,K,V>> functionMap = new HashMap<K, FunctionExecuteItem<T,K,V>>();
	
	/**
	 * 构造函数
	 */
	public FunctionExecute(){}
	
	/**
	 * 构造函数
	 * @param functionExecuteInit 初始化函数存储器
	 */
	public FunctionExecute(FunctionExecuteInit<T,K,V> functionExecuteInit){
		// The registry is handed out before construction finishes so the init callback can call
		// register. A null callback throws NullPointerException.
		functionExecuteInit.todo(this);
	}

	/**
	 * 注册一个新的可执行函数
	 * @param k 执行函数键
	 * @param executeItem 执行函数，可以为 Lambda 表达式
	 * @return FunctionExecute
	 */
    public FunctionExecute<T,K,V> register(K k, FunctionExecuteItem<T,K,V> executeItem) {
        // A null key or function is skipped without notice. A repeated key overwrites the function
        // stored before.
        if (k!=null && executeItem!=null){
        	functionMap.put(k, executeItem);
        }
		return this;
    }
    
    /**
     * 执行函数
     * @param k 函数类型
     * @param v 函数参数
     * @return true:函数存在并已执行
     */
    public boolean doFunction(K k, V v){
    	// The first argument passed to the function is null; only k and v carry data.
    	return doFunction(null, k, v);
    }
    
    /**
     * 执行函数
     * @param t 函数参数
     * @param k 函数类型
     * @param v 函数参数
     * @return true:函数存在并已执行
     */
    public boolean doFunction(T t, K k, V v){
    	FunctionExecuteItem<T,K,V> functionExecuteItem = getFunctionExecuteItem(k);
    	if (functionExecuteItem == null) { return false; }
    	// The function's exceptions are not caught, so true means it ran to completion.
    	functionExecuteItem.todo(t, k, v);
    	return true;
    }
    
    /**
     * 根据函数类型查看指定函数是否存在
     * @param k 函数类型
     * @return true:存在
     */
    public boolean isExistFunctionExecuteItem(K k){
    	if (k==null) {return false;}
    	return functionMap.containsKey(k);
    }
    
    /**
     * 根据函数类型获取函数
     * @param k 函数类型
     * @return FunctionExecuteItem<T,K,V>
     */
    public FunctionExecuteItem<T,K,V> getFunctionExecuteItem(K k){
    	if (k==null) {return null;}
    	return functionMap.get(k);
    }
    
    /**
     * 获取所有函数集合
     * @return 函数集合
     */
    public Map<K, FunctionExecuteItem<T,K,V>> getFunctionExecuteMap(){
    	// Changes to this copy do not reach functionMap, but the functions inside are the same
    	// objects.
    	return new HashMap<K, FunctionExecuteItem<T,K,V>>(functionMap);
    }
    
    /**
     * 移除指定的函数
     * @param k 函数类型
     * @return true:移除成功
     */
    public boolean removeFunctionExecuteItem(K k){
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
    public int clearFunctionExecuteMap(){
    	// The count is taken first because the map is empty after clear.
    	int size = functionMap.size();
    	functionMap.clear();
    	return size;
    }

    /**
     * 函数接口 （无返回值）
     */
    @FunctionalInterface
    public static interface FunctionExecuteItem<T,K,V>{
        /**
         * 执行函数
         */
        void todo(T t, K k, V v); 
    }
    
    /**
     * 初始化函数接口 （无返回值）<br>
     * 功能：初始化执行函数存储器
     */
    @FunctionalInterface
    public static interface FunctionExecuteInit<T,K,V>{
        /**
         * 执行函数
         */
        void todo(FunctionExecute<T,K,V> functionExecute); 
    }
}
