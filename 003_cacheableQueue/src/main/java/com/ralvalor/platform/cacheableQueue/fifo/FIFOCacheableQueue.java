/*
 * Keeps a FIFO queue of elements under one key. Every element is written to a Cacheable store with
 * a sequence id, and only a window of pending elements is held in an in-memory deque. Pending ids
 * run from lastIdOfDone+1, the next to take, up to lastIdOfQueue, the last put. put adds an
 * element to memory only when no earlier element is still cache-only, and take refills memory from
 * the cache in id order. QUEUE_LOCK guards the ids and cache writes, and clear or recover must run
 * first or put and take throw UninitializedException.
 */
package com.ralvalor.platform.cacheableQueue.fifo;

import com.ralvalor.platform.cacheableQueue.Algorithm;
import com.ralvalor.platform.cacheableQueue.CacheableQueue;
import com.ralvalor.platform.cacheableQueue.TypeOfCache;
import com.ralvalor.platform.cacheableQueue.cache.Cacheable;
import com.ralvalor.platform.cacheableQueue.exception.QueueCacheAccessFailureException;
import com.ralvalor.platform.cacheableQueue.exception.UninitializedException;
import com.ralvalor.platform.cacheableQueue.exception.UnknownElementClassException;
import com.ralvalor.platform.util.json.JSONException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FIFOCacheableQueue<T> implements CacheableQueue<T> {
	private static final String DEBUG_MSG = "队列{}操作方法{}，当前队列的queueId是{}，liod是{}";
	private Logger logger=LoggerFactory.getLogger(getClass());

	
	// 队列的id
	private final String key;
	private final Class<T> classOfElement;


	// 是否阻塞等待模式
	private final boolean isWaiting;

	// 当前队列的任务完成id
	private long lastIdOfDone;
	// 当前队列的最新的id
	private long lastIdOfQueue;
	private final byte[] QUEUE_LOCK=new byte[0];
	// take时锁：取出内存元素与更新完成id之间，其他take不能按内存元素个数从缓存读入
	private final byte[] TAKE_LOCK=new byte[0];
	// 仅在使用cache初始化数据期间，才允许设置id
	private boolean isIniting = false;
	private final Cacheable cache;
	private final TypeOfCache typeOfCache;
	private final Algorithm algorithm;
	private boolean isInited;

	// 内存中的队列
	private final IPureFIFOQueueInMemory<T> queue;
	private static final String UNINITIALIZED="文件缓存还未初始化。";
	
	public FIFOCacheableQueue(String key,Class<T> classOfElement, Cacheable cache, TypeOfCache typeOfCache, Algorithm algorithm,
			boolean isWaiting) {
		this.key = key;
		this.classOfElement = classOfElement;
		this.cache = cache;
		this.typeOfCache = typeOfCache;
		this.algorithm = algorithm;
		this.isWaiting = isWaiting;
		this.lastIdOfDone = INITIAL_VALUE_OF_LAST_DONE_ID;
		// 这个初始值是2的61次方减1，即2305843009213693951
		this.lastIdOfQueue = ZERO_ID;
		
		// Waiting mode uses a blocking deque, so take waits there until an element arrives.
		if (isWaiting) {
			this.queue = new PureFIFOBlockingQueueInMemory<T>();
		}else{
			this.queue = new PureFIFOQueueInMemoryNoWaiting<T>();
		}
	}


	@Override
	public void put(T element) throws UnknownElementClassException, UninitializedException, JSONException, QueueCacheAccessFailureException {
		isInited();
		if (element == null) {
			return;
		}

		synchronized (QUEUE_LOCK) {
			long id = getId4Put();
			cache.add(key, element, id);
			// 之前的元素都已在内存中时才放入内存，否则留在缓存中，由take按id顺序读入
			if (id == getReadIdFrom()) {
				queue.put(element);
			}
		}
	}

	@Override
	public void put4FirstTaking(T element) throws UnknownElementClassException, UninitializedException, JSONException, QueueCacheAccessFailureException {
		isInited();
		if (element == null) {
			return;
		}
		synchronized (QUEUE_LOCK) {
			// 注意，给的id大小正好和put 相反。
			long id = getId4Put4FirstTaking();

			// 此处缓存逻辑 是先于 其它逻辑进行的，因为，即使putAtFirst没有写入内存(因为内存已经有太多元素了)，
			// 那么最后take的时候，肯定是不会从内存中就直接返回队首元素（就算有元素在内存中，也在队尾），take时判断是否要从缓存中同步元素到内存时是比较的
			// liod+1 与 要take的元素id
			cache.setElement(key, id, element);
			queue.put4FirstTaking(element);
		}
		// liod需要向前移动
		saveLiod();
	}

	@Override
	public T take() throws UnknownElementClassException, UninitializedException, JSONException, QueueCacheAccessFailureException {
		isInited();
		synchronized (TAKE_LOCK) {
			// Ids are still pending, so memory may need topping up from the cache before taking.
			if (lastIdOfDone != lastIdOfQueue) {
				addElementsFromCache();
			}else{// 此处需要同步是，因为，恰好执行到此处时，lastIdOfDone==lastIdOfQueue，完全有可能此时又有了新的元素，并刚好通过缓存同步进了内存，所以此处也需要加锁后再次判断cacheLiod是否==lastIdOfQueue
				// 如果单是判断lastId相等，是在临界情况下出现的逻辑并非正常逻辑
				synchronized (QUEUE_LOCK) {
					if (lastIdOfDone == lastIdOfQueue) {
						queue.clear();
					}
				}
			}

		
			// TAKE_LOCK stays held while this blocks, so other takers queue on it, while put needs
			// only QUEUE_LOCK and can still supply the element.
			T element = queue.take();// 阻塞模式下在此等待
		
			if (element != null) {
				// Only a real element advances lastIdOfDone; a null from an interrupt or empty
				// memory leaves both ids unchanged.
				takingDone();
			}
		
			return element;
		}
	}
	@Override
	public void clear() throws QueueCacheAccessFailureException {
		synchronized (QUEUE_LOCK) {
			// isIniting is raised so the id setters accept values during this window, and
			// clearMemory then resets both ids to their start values.
			isIniting = true;
			try {
				cache.clear(key);
			} catch (UninitializedException e) {// 忽略
			}
			
			clearMemory();
			isInited = true;
			isIniting = false;
			logger.debug(DEBUG_MSG, key,"clear",lastIdOfQueue,lastIdOfDone);
		}
	}
	@Override
	public void recover() throws UnknownElementClassException, JSONException, QueueCacheAccessFailureException {
		synchronized (QUEUE_LOCK) {
			isIniting = true;
			clearMemory();
			try {
				// The queue passes itself to the cache, whose restored ids can only reach the
				// fields through the setters, and those act only while isIniting is true.
				cache.recover(key, this);
			} catch (UninitializedException e) {// 忽略
			}
			logger.debug(DEBUG_MSG, key,"recover",lastIdOfQueue,lastIdOfDone);
			if (lastIdOfQueue != lastIdOfDone) {
				List<T> list=null;
				try {
					// Loads up to 1024 pending ids, starting at lastIdOfDone+1, into the emptied
					// memory.
					list = cache.getElements(key, getReadIdFrom(), getReadIdTo(), classOfElement);
				} catch (UninitializedException e) {// 忽略
				}
				putListInMemory(list);
			}
			isInited = true;
			isIniting = false;
		}
	}
	@Override
	public String getKey() {
		return key;
	}
	
	@Override
	public Class<T> getClassOfElement() {
		return classOfElement;
	}

	@Override
	public boolean isWaiting() {
		return isWaiting;
	}

	@Override
	public Algorithm getAlgorithm() {
		return algorithm;
	}
	


	@Override
	public TypeOfCache getTypeOfCache() {
		return typeOfCache;
	}


	@Override
	public void setLastIdOfQueue(long id) {
		if (this.isIniting) {
			this.lastIdOfQueue=id;
		}
	}


	@Override
	public void setLastIdOfDone(long id) {
		if (this.isIniting) {
			this.lastIdOfDone = id;
		}
		
	}


	@Override
	public long getLastIdOfQueue() {
		return lastIdOfQueue;
	}


	@Override
	public long getLastIdOfDone() {
		return lastIdOfDone;
	}


	@Override
	public int getSizeInMemory() {
		return queue.size();
	}

	
	/**
	 * Reads isInited under QUEUE_LOCK so that a flag set by clear or recover on another thread is
	 * seen.
	 */
	private void isInited() throws UninitializedException {
		synchronized (QUEUE_LOCK) {
			if (!isInited) {
				throw new UninitializedException(UNINITIALIZED);
			}
		}
	}
	private long getId4Put() {
		synchronized (QUEUE_LOCK) {
			// After a reset, put ids start at ZERO_ID+1 and grow by one per element.
			lastIdOfQueue++;
			logger.debug(DEBUG_MSG, this.key,"getId4Put",lastIdOfQueue,lastIdOfDone);
			return lastIdOfQueue;
		}
		
	}

	private long getId4Put4FirstTaking() {
		synchronized (QUEUE_LOCK) {
			if (lastIdOfDone == INITIAL_VALUE_OF_LAST_DONE_ID) {
				lastIdOfDone = ZERO_ID;
			}
			logger.debug(DEBUG_MSG, key,"getId4Put4FirstTaking",lastIdOfQueue,lastIdOfDone);
			// Returns the current lastIdOfDone and then lowers it, so the element sits at the id
			// that take reaches next. With lastIdOfDone 5 it gets id 5, lastIdOfDone becomes 4,
			// and the next takingDone raises it back to 5; before any take, the start value is
			// first replaced by ZERO_ID.
			return lastIdOfDone--;
		}
	}
	
	private void takingDone() throws UninitializedException, QueueCacheAccessFailureException {
		synchronized(QUEUE_LOCK){
			// The start value means nothing was taken yet, so the first completed id is ZERO_ID+1,
			// which matches the first id handed out by put.
			if (lastIdOfDone == INITIAL_VALUE_OF_LAST_DONE_ID) {// 第一次完成任务
				lastIdOfDone = ZERO_ID + 1;
			} else {
				lastIdOfDone++;
			}
			logger.debug(DEBUG_MSG, key,"takingDone",lastIdOfQueue,lastIdOfDone);
			cache.saveLastDoneId(key, lastIdOfDone);
		}
	
	}
	private void saveLiod() throws UninitializedException, QueueCacheAccessFailureException {
		synchronized (QUEUE_LOCK) {
			cache.saveLastDoneId(key, lastIdOfDone);
		}
	}

	private void addElementsFromCache() throws UnknownElementClassException, UninitializedException, JSONException, QueueCacheAccessFailureException {
		// The check runs once without the lock to skip locking in the common case, then again
		// under QUEUE_LOCK because a concurrent put may have filled memory meanwhile.
		if(isMemoryEnough()){
			return ;
		}
		synchronized (QUEUE_LOCK) {
			if(isMemoryEnough()){
				return ;
			}
			
			List<T> list = cache.getElements(key, getReadIdFrom(), getReadIdTo(), classOfElement);
			putListInMemory(list);
		}
	}
	
	private boolean isMemoryEnough() {
		// Memory is enough when it holds every pending element or more than 32 of them. With
		// lastIdOfQueue 50 and lastIdOfDone 10, a size of 20 is not enough and a size of 33 is.
		return queue.size() >= lastIdOfQueue - lastIdOfDone || queue.size() > IPureFIFOQueueInMemory.MAX_SIZE_IN_MEMORY / 64;
	}

	private long getReadIdFrom() {
		// Memory holds the ids right after lastIdOfDone, so with lastIdOfDone 10 and 3 elements in
		// memory, reading starts at 14.
		return lastIdOfDone == INITIAL_VALUE_OF_LAST_DONE_ID ? ZERO_ID + 1 + queue.size() : lastIdOfDone + 1 + queue.size();
	}

	private long getReadIdTo() {
		// The range covers at most 1024 ids and is capped at lastIdOfQueue: from 14 with
		// lastIdOfQueue 20, it ends at 20.
		long readIdTo=(getReadIdFrom() + IPureFIFOQueueInMemory.MAX_SIZE_IN_MEMORY / 2) - 1;
		return   readIdTo < lastIdOfQueue ? readIdTo : lastIdOfQueue;
	}

	private void clearMemory() {
		queue.clear();
		lastIdOfDone = INITIAL_VALUE_OF_LAST_DONE_ID;
		lastIdOfQueue = ZERO_ID;
	}

	private void putListInMemory(List<T> list) {
		// Null or empty lists and null entries are skipped, and the memory put drops elements once
		// MAX_SIZE_IN_MEMORY is reached.
		if (list == null || list.size() <= 0) {
			return;
		}
	
		for (T  element : list) {
			if (element == null) {
				continue;
			}
			queue.put(element);
		}
	}


	@Override
	public String toString() {
		return key+"\n"+"lastIdOfDone:" + lastIdOfDone + ",lastIdOfQueue:" + lastIdOfQueue + ",queue.size():"
				+ queue.size();
	}


	
	
}
