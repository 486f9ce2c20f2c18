package com.java.comn.thread;

import java.util.List;

/**
 * Merges a list of partial results into the single value returned.
 */
public interface DisposeCallback<R> {
	
	/**
	 * 合并结果
	 * @param resultList 结果集合
	 * @return 返回最终合并结果
	 */
	R mergeResult(List<R> resultList);

}
