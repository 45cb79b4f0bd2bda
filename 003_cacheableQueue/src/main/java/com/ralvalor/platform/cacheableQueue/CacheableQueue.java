package com.ralvalor.platform.cacheableQueue;

import com.ralvalor.platform.cacheableQueue.exception.QueueCacheAccessFailureException;
import com.ralvalor.platform.cacheableQueue.exception.UninitializedException;
import com.ralvalor.platform.cacheableQueue.exception.UnknownElementClassException;
import com.ralvalor.platform.util.json.JSONException;

/**
 * 可缓存队列接口
 * @param <T> : 队列中传递的对象类型
 */
public interface CacheableQueue<T> {
	
	/* ID0，值为 2的61次方-1. */
	public static final long ZERO_ID = 2305843009213693951L;
	/**
	 * Sentinel for "nothing done yet": the file cache returns it when the last-done-id file reads
	 * as null, and getLastIdOfDone documents -1 as no element. It must differ from every real
	 * element id; the file cache puts ids 1 to 1000 in its first file. The last queued id uses
	 * other sentinels (ZERO_ID, 0), so do not test both getters against the same value.
	 */
	public static final long INITIAL_VALUE_OF_LAST_DONE_ID = -1;
	public static final int MINIMUM_SIZE_IN_MEMORY = 32;
	public static final int READING_SIZE = 1024;
	
	/**
	 * 向队列中存入对象
	 * @param element : 要存入队列的对象
	 * @throws UnknownElementClassException 
	 * @throws JSONException 
	 * @throws UninitializedException 
	 * @throws QueueCacheAccessFailureException 
	 */
	public void put(T element) throws UnknownElementClassException, UninitializedException, JSONException, QueueCacheAccessFailureException;
	/**
	 * 向队列头部存入对象。
	 * 当 isWaiting 为 true 的时，才可调用。
	 * 这意味着，该队列现在没有对象，且期望该对象被第一个取走。<br />
	 * @param element : 要存入队列的对象
	 * @throws UnknownElementClassException 
	 * @throws JSONException 
	 * @throws UninitializedException 
	 * @throws QueueCacheAccessFailureException 
	 */
	public void put4FirstTaking(T element) throws UnknownElementClassException, UninitializedException, JSONException, QueueCacheAccessFailureException;
	
	/**
	 * 从队列中取得一个对象.<br />
	 * <ul>
	 * <li>如果为 <B>非等待模式</B>, 若队列中存在对象，则直接返回一个对象。若队列中不存在对象，则返回 null。</li>
	 * <li>如果为 <b>等待模式 </b>, 若队列中存在对象，则直接返回一个对象。若队列中不存在对象，则阻塞等待，直到队列中有对象存入。</li></ul>
	 * @return 取到的对象(非等待模式，可能为 null)
	 * @throws UnknownElementClassException 
	 * @throws JSONException 
	 * @throws UninitializedException 
	 * @throws QueueCacheAccessFailureException 
	 */
	public T take() throws UnknownElementClassException, UninitializedException, JSONException, QueueCacheAccessFailureException;
	
	/**
	 * 清除该队列所有信息（缓存及最后一个已完成标志等）
	 * @throws QueueCacheAccessFailureException 
	 * */
	public void clear() throws QueueCacheAccessFailureException;
	
	/**
	 * 从缓存中恢复该队列
	 * @throws UnknownElementClassException 
	 * @throws JSONException 
	 * @throws QueueCacheAccessFailureException 
	 * */
	public void recover() throws UnknownElementClassException, JSONException, QueueCacheAccessFailureException;
	
	/**
	 * 取得该队列的key（可能代表其缓存路径等信息）<br /> 
	 * 例如：“/var/appframe/queue/blog_deleteed_8”, “appframe_queue_blog_deleted_8”
	 * @return this.key
	 **/
	public String getKey();
	
	/**
	 * 取得队列中传递对象的类型<br />
	 * @return this.classOfElement
	 * **/
	public Class<T> getClassOfElement();
	
	/**
	 * 是否为等待模式<br />
	 * @return this.isWaiting
	 */
	public boolean isWaiting();
	
	/**
	 * 队列的算法.
	 * 目前只有 FIFO
	 * @return Algorithm
	 */
	public Algorithm getAlgorithm();
	
	/**
	 * 外部的缓存类型.
	 * 当前有 FILE 与 MONGODB
	 * @return TypeOfCache
	 */
	public TypeOfCache getTypeOfCache();
	
	/** 
	 * 最后一个已入队元素的ID（内存与外存中的最后一个id）
	 * @param lastIdOfQueue
	 * */
	public void setLastIdOfQueue(long lastIdOfQueue);
	
	/** 
	 * 最后一个已完成元素的ID（内存与外存中的最后一个id）
	 * @param lastIdOfDone
	 * */
	public void setLastIdOfDone(long lastIdOfDone);
	
	/** 
	 * 最后一个已入队元素的ID（内存与外存中的最后一个id）
	 * @return lastIdOfQueue : -1,表示缓存中没有元素，new 的该对象没有进行过 onPut 操作.
	 * */
	public long getLastIdOfQueue(); 
	
	/** 
	 * 最后一个已完成元素的ID（内存与外存中的最后一个id）
	 * @return lastIdOfDone : -1,表示缓存中没有元素，new 的该对象没有进行过 onDone 操作.
	 * */
	public long getLastIdOfDone();
	
	/**
	 * 对象在内存中的显示大小（以个数为单位）
	 */
	public int getSizeInMemory();
}
