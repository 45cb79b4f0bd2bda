package com.ralvalor.platform.cacheableQueue.cache;

import com.ralvalor.platform.cacheableQueue.CacheableQueue;
import com.ralvalor.platform.cacheableQueue.exception.QueueCacheAccessFailureException;
import com.ralvalor.platform.cacheableQueue.exception.UninitializedException;
import com.ralvalor.platform.cacheableQueue.exception.UnknownElementClassException;
import com.ralvalor.platform.util.json.JSONException;

import java.util.List;

/**
 * Cacheable的实现类：<code>CacheOfMongoDB</code>等。
 */
public interface Cacheable {

    /**
     * 初始化。
     *
     * @throws QueueCacheAccessFailureException
     *          访问缓存失败。
     */
    public void init() throws QueueCacheAccessFailureException;

    /**
     * 把某一个元素加进缓存中。
     *
     * @param queueId 队列的id
     * @param element 队列中的元素
     * @param id      元素的id
     * @throws UninitializedException {@link CacheableQueue#addWithCache(Object) 详见}
     * @throws JSONException          {@link CacheableQueue#addWithCache(Object) 详见}
     * @throws QueueCacheAccessFailureException
     *          访问缓存失败。
     */
    public void add(String queueId, Object element, long id)
            throws UninitializedException, JSONException, QueueCacheAccessFailureException;

    public void setElement(String queueId, long id, Object element)
            throws UninitializedException, JSONException, QueueCacheAccessFailureException;

    /**
     * 取得队列里元素。
     *
     * @param queueId 队列的id
     * @param idFrom  所取元素的id范围
     * @param idTo    所取元素的id范围
     * @param clazz   {@link CacheableQueue#addWithCache(Object) 详见}
     * @return 返回一个类型为<code>T</code>的List，size和项不一定是idFrom或idTo之间的
     * 所有数，没有保存在队列缓存内的id所对应的值为null；
     * 如果idTo和idFrom之间的数在队列缓存中已经没有了，那size可以为0。
     * @throws UnknownElementClassException {@link CacheableQueue#getElementWithCache(java.util.Collection, long, long, Class) 详见}
     * @throws UninitializedException       {@link CacheableQueue#getElementWithCache(java.util.Collection, long, long, Class) 详见}
     * @throws JSONException                {@link CacheableQueue#getElementWithCache(java.util.Collection, long, long, Class) 详见}
     * @throws QueueCacheAccessFailureException
     *                                      访问缓存失败。
     */
    public <T> List<T> getElements(String queueId, long idFrom, long idTo, Class<T> clazz)
            throws UnknownElementClassException, UninitializedException, JSONException, QueueCacheAccessFailureException;

    /**
     * 保存缓存id。
     *
     * @param queueId 队列的id
     * @param id      {@link CacheableQueue#saveLastDoneId(long) 详见}
     * @throws UninitializedException           {@link CacheableQueue#saveLastDoneId(long) 详见}
     * @throws QueueCacheAccessFailureException 访问缓存失败。
     */
    public void saveLastDoneId(String queueId, long id)
            throws UninitializedException, QueueCacheAccessFailureException;

    /**
     * 尝试恢复{@link com.ralvalor.platform.cacheableQueue.CacheableQueue}。
     *
     * @param queueId        队列的id
     * @param cacheableQueue 存储恢复结果的队列
     * @throws UninitializedException           {@link CacheableQueue#recover() 详见}
     * @throws QueueCacheAccessFailureException 访问缓存失败。
     */
    public <T> void recover(String queueId, CacheableQueue<T> cacheableQueue)
            throws UninitializedException, QueueCacheAccessFailureException;

    /**
     * 清理队列在缓存层的数据。
     * 数据被清理掉之后，{@link #recover(String, CacheableQueue)}方法得出的id，id对应的元素，
     * 都与刚新建队列之后的调用结果一致。
     *
     * @param queueId 队列的id
     * @throws UninitializedException 缓存还未初始化。
     */
    public void clear(String queueId) throws UninitializedException;

}
