package com.java.comn.thread;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.RecursiveTask;

/**
 * 数组并行计算工具类 <br>
 * 
 * 回调方法 {@link ComputeCallback}
 * 
 * 计算方式为支持返回值的计算，具体计算逻辑申明在callback里
 * 
 * 例如<br>
 * 数组并行计算使用<br>
 * 
 * <code>    public class ArrayCompute {  <br>
 *			  public ArrayCompute(Integer[] values) throws Exception {  <br>
 *   			long a = System.currentTimeMillis();  <br>
 *   			Long result = ParallelArrayCompute.buildForTryResult(values, 10000000,new ParallelArrayCompute.ComputeCallback<Integer, Long>(){  <br>
 *
 *       			@Override  <br>
 *       			public Long doCompute(Integer[] array, int startIndex, int endIndex) {  <br>
 *           			System.out.println(Thread.currentThread().getId() + "计算区间:" + startIndex + " : " + endIndex);  <br>
 *           			long resultValue = 0;  <br>
 *           			for (int i = startIndex; i <= endIndex; i++) {  <br>
 * 		               Integer integer = array[i];  <br>
 *		               if (integer % 2 == 0) {  <br>
 *		                   resultValue += 2;  <br>
 *		               } else {  <br>
 *		                   resultValue += 3;  <br>
 *						}  <br>
 *       	        	}  <br>
 *                   return resultValue;  <br>
 *   		        }  <br>
 *
 *       			@Override  <br>
 *       			public Long mergeResult(Long left, Long right) {  <br>
 *           			return left + right;  <br>
 *       			}  <br>
 *   			});  <br>
 *
 *   			System.out.println(result +"    "+(System.currentTimeMillis() - a));  <br>
 *		    }  <br>
 *		}  <br>
 *	</code>
 * 
 * @param <V>
 *            元素类型
 * @param <R>
 *            计算结果类型
 */
public class ParallelArrayCompute<V, R> extends RecursiveTask<R> {

	private static final long serialVersionUID = 1L;

	private ComputeCallback<V, R> computeCallback;

	private int threshold;

	private V[] array;

	private int startIndex;

	private int endIndex;

	private ParallelArrayCompute(V[] array, int threshold, ComputeCallback<V, R> computeCallback) {
		this.array = array;
		this.computeCallback = computeCallback;
		// Threshold <= 0 becomes the array length, so the whole array is one task.
		this.threshold = threshold <= 0 ? array.length : threshold;
		this.startIndex = 0;
		this.endIndex = array.length - 1;
		this.endIndex = this.endIndex < 0 ? 0 : this.endIndex;
	}

	private ParallelArrayCompute(V[] array, int startIndex, int endIndex, int threshold,
			ComputeCallback<V, R> computeCallback) {
		this.array = array;
		this.computeCallback = computeCallback;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.threshold = threshold <= 0 ? array.length : threshold;
		startIndex = startIndex < 0 ? 0 : startIndex;
		endIndex = endIndex < 0 || endIndex >= array.length ? array.length - 1 : endIndex;
		endIndex = endIndex < 0 ? 0 : endIndex;
	}

	/**
	 * 并发拆分数组，分片计算数据，合并结果的 操作规则，采用调用者提供的计算回调类<br>
	 * 
	 * @param array
	 *            计算借助的数组
	 * @param threshold
	 *            并行计算时单个计算子任务计算的数据量阙值(threshold <= 0)
	 *            时,threshold = array.length
	 * @param computeCallback
	 *            计算逻辑的回调接口
	 * @return
	 */
	public static <V, R> ParallelArrayCompute<V, R> build(V[] array, int threshold,
			ComputeCallback<V, R> computeCallback) {
		// Null, empty or missing callback yields null. buildForTryResult turns that into
		// defaultValue.
		if (array == null || array.length == 0 || computeCallback == null) {
			return null;
		}
		return new ParallelArrayCompute<V, R>(array, threshold, computeCallback);
	}

	/**
	 * 数组并行结果计算
	 *
	 * @param array
	 * @param threshold
	 * @param computeCallback
	 * @return
	 * @throws Exception
	 */
	public static <V, R> R buildForResult(V[] array, int threshold, ComputeCallback<V, R> computeCallback)
			throws Exception {
		return ParallelArrayCompute.buildForResult(array, threshold, getDefaultParallelism(), computeCallback);
	}

	/**
	 * 数组并行结果计算
	 *
	 * @param array
	 * @param threshold
	 * @param maxParallelism
	 * @param computeCallback
	 * @return
	 * @throws Exception
	 */
	public static <V, R> R buildForResult(V[] array, int threshold, int maxParallelism,
			ComputeCallback<V, R> computeCallback) throws Exception {
		ParallelArrayCompute<V, R> parallelArrayCompute = build(array, threshold, computeCallback);
		if (parallelArrayCompute == null) {
			return null;
		}
		// The estimate may exceed the processor count, so it is capped by maxParallelism.
		return parallelArrayCompute
				.execute(Math.min(parallelArrayCompute.getEstimateParallelism(), maxParallelism));
	}

	/**
	 * 数组并行结果计算
	 *
	 * @param array
	 * @param threshold
	 * @param computeCallback
	 * @return
	 */
	public static <V, R> R buildForTryResult(V[] array, int threshold, ComputeCallback<V, R> computeCallback) {
		return ParallelArrayCompute.buildForTryResult(array, threshold, getDefaultParallelism(), null, computeCallback);
	}

	/**
	 * 数组并行结果计算
	 *
	 * @param array
	 * @param threshold
	 * @param defaultValue
	 * @param computeCallback
	 * @return
	 */
	public static <V, R> R buildForTryResult(V[] array, int threshold, R defaultValue,
			ComputeCallback<V, R> computeCallback) {
		return ParallelArrayCompute.buildForTryResult(array, threshold, getDefaultParallelism(), defaultValue,
				computeCallback);
	}

	/**
	 * 数组并行结果计算
	 *
	 * @param array
	 * @param threshold
	 * @param maxParallelism
	 * @param defaultValue
	 * @param computeCallback
	 * @return
	 */
	public static <V, R> R buildForTryResult(V[] array, int threshold, int maxParallelism, R defaultValue,
			ComputeCallback<V, R> computeCallback) {
		ParallelArrayCompute<V, R> parallelArrayCompute = build(array, threshold, computeCallback);
		if (parallelArrayCompute == null) {
			return defaultValue;
		}
		return parallelArrayCompute
				.tryExecute(Math.min(parallelArrayCompute.getEstimateParallelism(), maxParallelism), defaultValue);
	}

	@Override
	protected R compute() {
		// Indexes are inclusive, so the difference is one less than the element count. With
		// threshold 3, the range 0..3 (4 elements) is computed directly.
		if (endIndex - startIndex <= threshold) { // 如果任务足够小就直接计算
			return computeCallback.doCompute(array, startIndex, endIndex);
		}

		// The halves are [start, middle] and [middle+1, end]; for example 0..9 gives 0..4 and
		// 5..9. The unsigned shift keeps the mean correct even if start+end overflows int.
		int middle = (endIndex + startIndex) >>> 1; // 无符号右移动,即变为非负数，除2
		ParallelArrayCompute<V, R> left = new ParallelArrayCompute<V, R>(array, startIndex, middle, threshold,
				computeCallback); // startIndex ,middle
		ParallelArrayCompute<V, R> right = new ParallelArrayCompute<V, R>(array, middle + 1, endIndex, threshold,
				computeCallback); // middle+1, endIndex
		left.fork(); // 执行子任务
		right.fork(); // 执行子任务
		// Results are merged left then right, so mergeResult sees them in index order.
		return computeCallback.mergeResult(left.join(), right.join());
	}

	/**
	 * 计算可并行计算的数量
	 * 
	 * @param startIndex
	 * @param endIndex
	 * @return
	 */
	private int computeEstimateParallelism(int startIndex, int endIndex) {
		if (endIndex - startIndex <= threshold) { // 如果任务足够小就直接计算
			return 1;
		}
		int middle = (endIndex + startIndex) >>> 1; // 无符号右移动,即变为非负数，除2
		// Every node of the split tree counts, inner ones too. Example: 0..9 with threshold 3
		// splits into 0..2, 3..4, 5..7 and 8..9, which gives 1 + 3 + 3 = 7.
		return 1 + computeEstimateParallelism(startIndex, middle) + computeEstimateParallelism(middle + 1, endIndex);
	}

	/**
	 * 获取并行计算预估的并行数
	 * 
	 * @return
	 */
	public int getEstimateParallelism() {
		// Falls back to the capped processor count.
		if (array == null || array.length == 0 || threshold <= 0) { // 无法估算时使用默认并行数
			return getDefaultParallelism();
		}
		return computeEstimateParallelism(startIndex, endIndex);
	}

	public static int getSupportMaxParallelism() {
		// 32767 is the largest parallelism ForkJoinPool accepts.
		return 32767;
	}

	public static int getDefaultParallelism() {
		return Math.min(getSupportMaxParallelism(), Runtime.getRuntime().availableProcessors());
	}

	/**
	 * 执行计算 使用默认的支持并行数
	 * 
	 * @return
	 * @throws Exception
	 */
	public R execute() throws Exception {
		return this.execute(getDefaultParallelism());
	}

	/**
	 * 指定并行数执行计算 如有需求根据计算规模获取估计并行度后，设置
	 * 
	 * @return
	 * @throws Exception
	 */
	public R execute(int parallelism) throws Exception {
		if (array == null || array.length == 0) {
			return null;
		}
		if (parallelism <= 0) {
			parallelism = getDefaultParallelism();
		}
		parallelism = Math.min(getSupportMaxParallelism(), parallelism);
		// A new pool is made for every call and shut down afterwards. Shutdown still lets the
		// submitted task finish.
		ForkJoinPool forkJoinPool = new ForkJoinPool(parallelism);
		try {
			forkJoinPool.submit(this);
			// get() blocks until this task completes. An exception thrown in a callback comes out
			// as ExecutionException.
			return get();
		} finally {
			forkJoinPool.shutdown();
		}
	}

	/**
	 * 执行计算 使用默认的支持并行数
	 * 
	 * @return
	 */
	public R tryExecute() {
		return this.tryExecute(getDefaultParallelism());
	}

	/**
	 * 执行计算 指定并行数
	 * 
	 * @param parallelism
	 *            并行数
	 * @return
	 */
	public R tryExecute(int parallelism) {
		return this.tryExecute(parallelism, null);
	}

	/**
	 * 执行计算 使用默认的支持并行数
	 * 
	 * @return
	 */
	public R tryExecute(R defaultValue) {
		return this.tryExecute(getDefaultParallelism(), defaultValue);
	}

	/**
	 * 执行计算 指定并行数
	 * 
	 * @param parallelism
	 *            并行数
	 * @param defaultValue
	 *            默认值
	 * @return
	 */
	public R tryExecute(int parallelism, R defaultValue) {
		try {
			R result = this.execute(parallelism);
			// A null result and any exception both give defaultValue, so the caller cannot tell
			// them apart.
			return result == null ? defaultValue : result;
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * 计算回调类
	 * 
	 * @param <V>
	 * @param <R>
	 */
	public interface ComputeCallback<V, R> {
		/**
		 * <b>Description :</b><br>
		 * &nbsp&nbsp 计算处理方法<br>
		 * <b>@param array
		 * @param startIndex
		 * @param endIndex
		 * @return
		 */
		R doCompute(V[] array, int startIndex, int endIndex);

		/**
		 * 结果合并方法
		 * 
		 * @param leftResult
		 * @param rightResult
		 * @return
		 */
		R mergeResult(R leftResult, R rightResult);
	}
}
