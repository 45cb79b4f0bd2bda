/*
 * Keeps one queue per key in a static Hashtable and hands out the same instance on every later
 * call. The first call for a key builds a FIFOCacheableQueue on top of a cache object shared by
 * all queues of the same TypeOfCache. Cache objects are created lazily, one per type. Later calls
 * for an existing key compare only the element class and ignore the other arguments. A class
 * mismatch surfaces as UnknownElementClassException.
 */
package com.ralvalor.platform.cacheableQueue;

import com.ralvalor.platform.cacheableQueue.cache.CacheOfFile;
import com.ralvalor.platform.cacheableQueue.cache.CacheOfMongoDB;
import com.ralvalor.platform.cacheableQueue.cache.Cacheable;
import com.ralvalor.platform.cacheableQueue.exception.QueueCacheAccessFailureException;
import com.ralvalor.platform.cacheableQueue.exception.UnknownElementClassException;
import com.ralvalor.platform.cacheableQueue.fifo.FIFOCacheableQueue;

import java.util.Hashtable;
import java.util.Map;

/**
 * 可缓存类工厂类<br />
 * 将需要进行缓存的队列的构造过程进行封装，提供给外部可访问的队列对象
 */
public class CacheableQueueFactory {
	
	// 无法实例化
	private CacheableQueueFactory() { }
	
	/**
	 * Message used when an existing queue's element class differs from the requested one.
	 */
	private static final String UNKNOWN_ELEMENT_CLASS = "\u5143\u7d20\u7c7b\u578b\u975e\u6cd5\u3002";
	
	/** 已经构造好的队列集合 */
	private static final Hashtable<String, CacheableQueue<?>> queues
								= new Hashtable<String, CacheableQueue<?>>();
	
	/**
	 * Indexed by TypeOfCache.getIndex(), so each cache type has at most one shared instance. Its
	 * parametersOfCache come from whichever call first built it.
	 */
	private static final Cacheable[] caches
								= new Cacheable[TypeOfCache.length];
	
	/** 构造缓存时，锁 */
	private static final byte[] CACHE_LOCK = new byte[0];
	
	/** 构造队列时，锁 */
	private static final byte[] QUEUE_LOCK = new byte[0];
	
	/**
	 * 获取可缓存的队列.
	 * @param key : String
	 * @param classOfElement : Class<T>
	 * @param isWaiting : boolean
	 * @param algorithm : Algorithm
	 * @param typeOfCache : TypeOfCache
	 * @param parametersOfCache : Map<String, String> 缓存参数.
	 * 当算法为FIFO时：<br />
	 * <table border=1><tr><td>typeOfCache</td><td>length</td><td>interpretation</td></tr>
	 * <tr><td><b> FILE </b></td><td>1</td><td><br />
	 * <B>{@link CacheOfFile#PATH_KEY}</B>：缓存文件夹路径.</td>
	 * </tr></table>
	 * @return CacheableQueue 事先构造的可缓存队列<br />
	 * @throws UnknownElementClassException
	 * @throws QueueCacheAccessFailureException 
	 */
	public static <T> CacheableQueue<T> getCacheableQueue(
					String key, Class<T> classOfElement,
					boolean isWaiting, Algorithm algorithm, 
					TypeOfCache typeOfCache, Map<String, String> parametersOfCache) 
											throws UnknownElementClassException, QueueCacheAccessFailureException{

		// The ClassCastException thrown by checkClassOfElement is caught below and rewrapped,
		// which gives one exception type for both lookup paths.
		try {
			// Lock-free fast path for keys that already have a queue.
			CacheableQueue<T> q = (CacheableQueue<T>)queues.get(key);
			if (q != null) {
				return checkClassOfElement(q, classOfElement);
			}
			synchronized(QUEUE_LOCK) {
				// Checked again under QUEUE_LOCK so two threads asking for the same new key do not
				// both build a queue.
				q = (CacheableQueue<T>)queues.get(key);
				if (q != null) {
					return checkClassOfElement(q, classOfElement);
				}
				// If the cache for typeOfCache already exists, parametersOfCache has no effect
				// here.
				q = new FIFOCacheableQueue<T>(key, classOfElement, 
														 getCache(typeOfCache, parametersOfCache), 
														 typeOfCache, algorithm, isWaiting);
				// Stored only after construction and cache init succeed, so a failure leaves no
				// entry and the next call retries.
				queues.put(key, q);
				return q;
			}
		} catch (ClassCastException e) {
			throw new UnknownElementClassException(UNKNOWN_ELEMENT_CLASS, e);
		}
	}
	
	/** 已有队列的元素类型与请求的不同时抛出ClassCastException（泛型转换不做检查） */
	private static <T> CacheableQueue<T> checkClassOfElement(CacheableQueue<T> q, Class<T> classOfElement) {
		// Compared by identity, so a subclass or superclass of the stored class also counts as a
		// mismatch.
		if (q.getClassOfElement() != classOfElement) {
			throw new ClassCastException(q.getClassOfElement() + " -> " + classOfElement);
		}
		return q;
	}
	
	private static Cacheable getCache(TypeOfCache typeOfCache, Map<String, String> parametersOfCache)
													throws QueueCacheAccessFailureException {
		// Unlocked fast path; the lock is taken only while a slot is still empty.
		if (null != caches[typeOfCache.getIndex()]) {
			return caches[typeOfCache.getIndex()];
		}
		synchronized (CACHE_LOCK) {
			// FILE gets a CacheOfFile; every other type falls to the default branch and uses the
			// MONGODB slot.
			switch (typeOfCache) {
			case FILE:
				if (null != caches[TypeOfCache.FILE.getIndex()]) {
					return caches[TypeOfCache.FILE.getIndex()];
				}
				// 初始化成功后才保存，失败时下次重新构造
				Cacheable cacheOfFile = new CacheOfFile(parametersOfCache);
				cacheOfFile.init();
				caches[TypeOfCache.FILE.getIndex()] = cacheOfFile;
				return cacheOfFile;

			default:
				if (null != caches[TypeOfCache.MONGODB.getIndex()]) {
					return caches[TypeOfCache.MONGODB.getIndex()];
				}
				// 初始化成功后才保存，失败时下次重新构造
				Cacheable cacheOfMongoDB = new CacheOfMongoDB(parametersOfCache);
				cacheOfMongoDB.init();
				caches[TypeOfCache.MONGODB.getIndex()] = cacheOfMongoDB;
				return cacheOfMongoDB;
			}
		}
	}
}
