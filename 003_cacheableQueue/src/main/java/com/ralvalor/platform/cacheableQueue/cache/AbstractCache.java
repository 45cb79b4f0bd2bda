package com.ralvalor.platform.cacheableQueue.cache;

import com.ralvalor.platform.cacheableQueue.exception.QueueCacheAccessFailureException;

import java.util.List;

public abstract class AbstractCache implements Cacheable {

	private static final String TOO_MUCH_ELEMENTS	= "\u83b7\u53d6\u4e2a\u6570\u8fc7\u591a\u3002";

	private static final String ILLEGAL_ID	= "\u4f20\u5165\u53c2\u6570\u975e\u6cd5\u3002";

	/**
	 * 判断 id参数是否合法：id应该是大于0的
	 * @param id
	 * @throws QueueCacheAccessFailureException 
	 */
	protected void checkId(long id) throws QueueCacheAccessFailureException {
		if (id <= 0) {
			throw new QueueCacheAccessFailureException(ILLEGAL_ID);
		}
	}

	/**
	 * 计算id区间的个数
	 * @param idFrom : ID起
	 * @param idTo : ID止
	 * @return : 个数
	 * @throws QueueCacheAccessFailureException : 当个数过多时，抛出该异常
	 */
	protected int calculateElementsLength(long idFrom, long idTo) throws QueueCacheAccessFailureException {
		long lengthL = idTo - idFrom + 1;
		if (lengthL > Integer.MAX_VALUE) {
			throw new QueueCacheAccessFailureException(TOO_MUCH_ELEMENTS + lengthL);
		}
		return (int) lengthL;
	}


	/**
	 * 将读取的元素放入到数组中.
	 * @param <T> : 元素的类型。
	 * @param isAsc : 按照 id 递增还是递减的顺序，将数据放入到List中。
	 * @param beanInCache : id - object 对
	 * @param elements : 要放入的数组
	 * @param idFrom : 元素的id，最小值
	 * @param idTo : 元素的id，最大值
	 */
	protected <T> void putElementInList(boolean isAsc, BeanInCache<T> beanInCache, List<T> elements, long idFrom, long idTo) {
		if (null == beanInCache) {
			return;
		}
		try {
			if (isAsc) {
				elements.set((int) (beanInCache.getId() - idFrom), beanInCache.getElement());
			} else {
				elements.set((int) (idTo - beanInCache.getId()), beanInCache.getElement());
			}
		} catch (IndexOutOfBoundsException e) { }
	}
}
