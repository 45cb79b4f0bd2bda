package com.ralvalor.platform.cacheableQueue.fifo;

import java.util.List;

/**
 * <pre>
 * 功能描述：队列的内容，由cache类管理
 * </pre>
 */
interface IPureFIFOQueueInMemory<T> {
	/**
	 * 内存中最大队列元素个数
	 */
	public  static final int MAX_SIZE_IN_MEMORY = 2048;
	/**
	 * 放入数据，将其放入当前内存队列的最前面；内存已达最大值时丢弃
	 * @param element 要放入的元素
	 */
	void put(T element);
	/**
	 * 放置数据，要求可以让线程以最快的速度取到
	 * @param element 要放入的元素
	 */
	void put4FirstTaking(T element);
	/**
	 * 返回当前内存队列的最后一个数据（第一个进来的），如果没有返回null
	 * @return 内存队列的最后一个数据
	 */
	T take();
	/**
	 * 清除队列
	 */
	void clear();
	/**
	 * 恢复队列
	 * @param list 从cache中取得的待恢复数据。
	 */
	void recover(List<T> list);
	/**
	 * 获得当前队列的元素个数
	 * @return 队列元素个数
	 */
	int size();

}
