/*
 * Caches queue elements and each queue's last done id in MongoDB, keeping two collections per
 * queue whose names are a fixed prefix followed by the queue id. init must succeed before anything
 * else: it reads the connection settings, connects, and sets the flag that every public method
 * checks first. add and setElement upsert an element as a JSON string keyed by its id, and
 * getElements reads an inclusive id range back into a list pre-filled with nulls. recover rebuilds
 * a queue's counters from the stored last done id and the largest cached element id, and clear
 * empties both collections.
 */
package com.ralvalor.platform.cacheableQueue.cache;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.MongoException;
import com.ralvalor.platform.cacheableQueue.CacheableQueue;
import com.ralvalor.platform.cacheableQueue.exception.QueueCacheAccessFailureException;
import com.ralvalor.platform.cacheableQueue.exception.UninitializedException;
import com.ralvalor.platform.cacheableQueue.exception.UnknownElementClassException;
import com.ralvalor.platform.mongodb.MongodbClient;
import com.ralvalor.platform.mongodb.MongodbClientFactory;
import com.ralvalor.platform.mongodb.config.DBInfo;
import com.ralvalor.platform.mongodb.exception.MongodbException;
import com.ralvalor.platform.util.json.JSONException;
import com.ralvalor.platform.util.json.JSONUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * MongoDB来做缓存。
 */
public class CacheOfMongoDB extends AbstractCache {

    /**
     * Keys looked up in the parameters map by initParams; the four string values must be non-null
     * and the port value must parse as an int, or init fails with ILLEGAL_PARAM.
     */
    public static final String IP_KEY = "mongoDbIp";
    public static final String PORT_KEY = "mongoDbPort";
    public static final String USER_NAME_KEY = "mongoDbUserName";
    public static final String PASSWORD_KEY = "mongoDbPassword";
    public static final String DB_NAME_KEY = "mongoDbName";

    /**
     * Held as given and read only when init calls initParams.
     */
    private Map<String, String> parameters;

    /**
     * db is assigned in init; isInited becomes true only after the test insert succeeds, so a
     * failed init leaves every other public method throwing UninitializedException.
     */
    private DB db;
    private boolean isInited;

    private String ip;
    private int port;
    private String userName;
    private String password;
    private String dbName;

    private static final String BAD_CACHE = "MongoDB被破坏。";
    private static final String MONGODB_ERROR = "Mongo数据库出错。";
    private static final String TEST_TABLE_NAME = "queueCacheTest";
    private static final String ILLEGAL_DB_CONFIG = "数据库配置信息不正确。";

    private static final String ILLEGAL_PARAM = "传入的配置参数有误。";

    private static final String UNINITIALIZED = "Mongo数据库还未初始化。";

    /**
     * Prefix of the per-queue collection that holds the last done id, e.g. queue id "a" gives
     * collection "quChLioda".
     */
    private static final String LAST_ID_OF_DONE_TABLE_HEAD = "quChLiod";

    /**
     * That collection keeps one document whose id is always ONE and whose liodValue field holds
     * the id.
     */
    private static final String LIOD_TABLE_ID = "id";
    private static final String LIOD_TABLE_VALUE = "liodValue";

    /**
     * Element documents carry the element id under "id" and the serialized element under "json";
     * queue id "a" gives collection "quChElmntsa".
     */
    private static final String ELEMENTS_TABLE_HEAD = "quChElmnts";
    private static final String ELEMENTS_TABLE_ID = "id";
    private static final String ELEMENTS_TABLE_JSON = "json";

    /**
     * ONE is the fixed key of the single last-done document; DESC is the descending direction used
     * for the id index and the max-id sort.
     */
    private static final byte ONE = 1;
    private static final byte DESC = -1;

    /**
     * 这里需要的参数是下面几个：
     * MongoDB的信息：
     * <ol>
     * <li>ip</li>
     * <li>port</li>
     * <li>userName</li>
     * <li>password</li>
     * <li>dbName</li>
     * </ol>
     *
     * @param parameters 可以为null，如果为null或者为空的Map，调用init方法的时候会报错
     */
    public CacheOfMongoDB(Map<String, String> parameters) {
        // Nothing is validated here; checks happen in init.
        this.parameters = parameters;
    }

    /**
     * 初始化。
     * 流程：
     * <ol>
     * <li>取得传入的<code>parameters</code>中的MongoDB信息。</li>
     * <li>初始化MongoDB客户端，并试着插入一条数据，判断MongoDB的连接状况。</li>
     * </ol>
     *
     * @throws com.ralvalor.platform.cacheableQueue.exception.QueueCacheAccessFailureException
     *         可能的原因：
     *         <ol>
     *         <li><code>parameters</code>中MongoDB相关数据不合法</li>
     *         <li><code>parameters</code>中MongoDB地址错误</li>
     *         <li><code>parameters</code>中MongoDB相关数据与数据库中不一致</li>
     *         <li>测试插入的时候就已经出错</li>
     *         </ol>
     *         init方法失败之后，不能进行其他工作。
     */
    @Override
    public void init() throws QueueCacheAccessFailureException {
        // Settings are checked before any connection is made, so a missing value fails without
        // network access.
        initParams();
        try {
            // Host, argument and client errors are reported as bad configuration, while errors
            // raised by MongoDB itself are reported as a database error.
            MongodbClient client = MongodbClientFactory.getClient(ip, port);
            DBInfo dbInfo = new DBInfo();
            dbInfo.setUserName(userName);
            dbInfo.setPassword(password);
            dbInfo.setDbName(dbName);
            client.init(new DBInfo[]{dbInfo});
            db = client.getDB(dbName);
            DBCollection collection = db.getCollection(TEST_TABLE_NAME);
            // Probe write into queueCacheTest with the current time as its id; each successful
            // init adds one document, and a failing write aborts init.
            collection.insert(new BasicDBObject().append(LIOD_TABLE_ID, System.currentTimeMillis()));
        } catch (UnknownHostException e) {
            throw new QueueCacheAccessFailureException(ILLEGAL_DB_CONFIG, e);
        } catch (IllegalArgumentException e) {
            throw new QueueCacheAccessFailureException(ILLEGAL_DB_CONFIG, e);
        } catch (MongodbException e) {
            throw new QueueCacheAccessFailureException(ILLEGAL_DB_CONFIG, e);
        } catch (MongoException e) {
            throw new QueueCacheAccessFailureException(MONGODB_ERROR, e);
        }
        // Reached only when no exception was thrown above.
        isInited = true;
    }

    /**
     * 把某一个元素加进缓存中。
     * 流程：
     * <ol>
     * <li>判断是否执行了初始化。</li>
     * <li>把对象转为<code>BasicDBObject</code>。</li>
     * <li>尝试插入。（如果不存在）</li>
     * </ol>
     *
     * @param queueId 缓存元素所在的队列的id
     * @param element 需要缓存的实体
     * @param id 缓存元素的id
     * @throws UninitializedException {@link CacheableQueue#addWithCache(Object) 详见}
     * @throws JSONException {@link CacheableQueue#addWithCache(Object) 详见}
     * @throws QueueCacheAccessFailureException MongoDB访问失败。
     */
    @Override
    public void add(String queueId, Object element, long id)
            throws UninitializedException, JSONException, QueueCacheAccessFailureException {
        isInited();
        try {
            // update with upsert true and multi false replaces the document matching this id or
            // inserts one, so adding the same id twice keeps only the latest element.
            DBCollection collection = db.getCollection(getElementsTableName(queueId));
            // upsert
            collection.update(new BasicDBObject().append(ELEMENTS_TABLE_ID, id),
                    getDBObject(id, element), true, false);
        } catch (MongoException e) {
            throw new QueueCacheAccessFailureException(MONGODB_ERROR, e);
        }
    }

    /**
     * Same upsert as add with the arguments reordered, so it overwrites an existing id or creates
     * it.
     */
    @Override
    public void setElement(String queueId, long id, Object element)
            throws UninitializedException, JSONException, QueueCacheAccessFailureException {
        add(queueId, element, id);
    }

    /**
     * 取得队列里元素。
     * 流程：
     * <ol>
     * <li>判断是否执行了初始化。</li>
     * <li>检查<code>idFrom</code>和<code>idTo</code>，
     * 并调整<code>idFrom</code>和<code>idTo</code>之间的大小关系。</li>
     * <li>初始化返回值<code>List</code>。</li>
     * <li>查询MongoDB。</li>
     * <li>数据填充进<code>List</code>。</li>
     * </ol>
     * <code>idFrom</code>、<code>idTo</code>不为-1，则意味着它们都得大于-1，
     * 并且它们不能一个为-1，另一个为其他数字。
     * 因为缓存层中，id不能为负，所以凭空多出来的会被填充成null。在服务层，id不能到
     * 达’2^61‘，也就是说，它保存在缓存当中的id可以大于它最后一个元素的id。
     *
     * @param queueId 取得元素所在的队列的id
     * @param idFrom 所取元素的id范围
     * @param idTo 所取元素的id范围
     * @param clazz 缓存的时候转成了JSON，现在需要还原
     * @return 返回一个类型为<code>T</code>的List，size和项不一定是idFrom或idTo之间的
     *         所有数，没有保存在缓存内的id所对应的值为null；
     *         如果idTo和idFrom之间的数在缓存中已经没有了，那size可以为0。
     * @throws UnknownElementClassException {@link CacheableQueue#getElementWithCache(java.util.Collection, long, long, Class) 详见}
     * @throws UninitializedException {@link CacheableQueue#getElementWithCache(java.util.Collection, long, long, Class) 详见}
     * @throws JSONException {@link CacheableQueue#getElementWithCache(java.util.Collection, long, long, Class) 详见}
     * @throws QueueCacheAccessFailureException MongoDB访问失败。
     */
    @Override
    public <T> List<T> getElements(String queueId, long idFrom, long idTo, Class<T> clazz)
            throws UnknownElementClassException, UninitializedException, JSONException, QueueCacheAccessFailureException {
        isInited();
        // Both bounds go through the inherited checkId before any query.
        checkId(idFrom);
        checkId(idTo);
        // isAsc records the caller's direction before the swap; e.g. idFrom 8 and idTo 5 give
        // isAsc false and a query over 5..8, and the flag is passed on so results can be placed in
        // the requested order.
        boolean isAsc = idFrom <= idTo;
        if (!isAsc) {
            // swap
            long temp = idFrom;
            idFrom = idTo;
            idTo = temp;
        }
        // The list is filled with nulls up to the inherited length, so ids that have no cached
        // document stay null.
        int length = calculateElementsLength(idFrom, idTo);
        List<T> elements = new ArrayList<T>(length);
        for (int i = 0; i < length; i++) {
            elements.add(null);
        }
        // Documents come back in no particular order; each decoded bean carries its own id and is
        // handed with the range and direction to the inherited putElementInList.
        List<DBObject> list = queryRawElements(queueId, idFrom, idTo);
        for (DBObject obj : list) {
            putElementInList(isAsc, decodeFromDBObject(obj, clazz), elements, idFrom, idTo);
        }
        return elements;
    }

    /**
     * 保存缓存id。
     * 流程：
     * <ol>
     * <li>判断是否执行了初始化。</li>
     * <li>校验id。</li>
     * <li>尝试插入。</li>
     * </ol>
     *
     * @param queueId 缓存元素所在的队列的id
     * @param id 缓存元素的id
     * @throws UninitializedException {@link CacheableQueue#saveLastDoneId(long) 详见}
     * @throws QueueCacheAccessFailureException MongoDB访问失败。
     */
    @Override
    public void saveLastDoneId(String queueId, long id)
            throws UninitializedException, QueueCacheAccessFailureException{
        isInited();
        // Always upserts the same document with id ONE, so only the most recent last done id is
        // kept.
        checkId(id);
        try {
            DBCollection collection = db.getCollection(getLiodTableName(queueId));
            collection.update(new BasicDBObject(LIOD_TABLE_ID, ONE),
                    new BasicDBObject(LIOD_TABLE_ID, ONE).append(LIOD_TABLE_VALUE, id), true, false);
        } catch (MongoException e) {
            throw new QueueCacheAccessFailureException(MONGODB_ERROR, e);
        }
    }

    @Override
    public <T> void recover(String queueId, CacheableQueue<T> cacheableQueue)
            throws UninitializedException, QueueCacheAccessFailureException{
        isInited();
        // An empty last-done collection yields INITIAL_VALUE_OF_LAST_DONE_ID and an empty element
        // collection yields ZERO_ID, matching a newly created queue.
        cacheableQueue.setLastIdOfDone(queryLastIdOfDone(queueId));
        cacheableQueue.setLastIdOfQueue(queryLastIdOfQueue(queueId));
        // The descending id index is ensured after the counters are read.
        addIndexes4ElementsTable(queueId);
    }

    /**
     * 清理缓存
     *
     * @param queueId 需要先清理的队列的id
     */
    @Override
    @SuppressWarnings("deprecation")
    public void clear(String queueId) throws UninitializedException {
        isInited();
        try {
            DBCollection collection = db.getCollection(getElementsTableName(queueId));
            // An empty query matches every document, so all elements of the queue are removed; the
            // id index is created again right after.
            collection.remove(new BasicDBObject());
            collection.createIndex(new BasicDBObject(ELEMENTS_TABLE_ID, DESC));
            collection = db.getCollection(getLiodTableName(queueId));
            // MongoException from any step is swallowed, so clear only ever throws
            // UninitializedException, and a failure partway can leave the last-done document in
            // place.
            collection.remove(new BasicDBObject());
        } catch (MongoException e) {
            // MongoDB出错时忽略
        }
    }

    /**
     * 根据参数拼查询条件。
     * 流程：
     * <ol>
     * <li>构造出<code>BasicDBObject</code>例如 {id:{$gte:x1,$lte:x2}}</li>
     * </ol>
     *
     * @param idFrom id最小值
     * @param idTo id最大值
     * @return 查询对象
     */
    private DBObject getQueryDBObject(long idFrom, long idTo) {
        // Both bounds are inclusive: idFrom 5 and idTo 8 give {id:{$gte:5,$lte:8}}, which matches
        // ids 5, 6, 7 and 8.
        return new BasicDBObject(ELEMENTS_TABLE_ID, new BasicDBObject("$gte", idFrom).append("$lte", idTo));
    }

    private List<DBObject> queryRawElements(String queueId, long idFrom, long idTo)
            throws QueueCacheAccessFailureException {
        List<DBObject> list = new ArrayList<DBObject>();
        try {
            DBCollection collection = db.getCollection(getElementsTableName(queueId));
            DBCursor cursor = collection.find(getQueryDBObject(idFrom, idTo));
            // The whole cursor is drained into memory before returning.
            while (cursor.hasNext()) {
                list.add(cursor.next());
            }
            return list;
        } catch (MongoException e) {
            throw new QueueCacheAccessFailureException(MONGODB_ERROR, e);
        }
    }

    private <T> BeanInCache<T> decodeFromDBObject(DBObject obj, Class<T> clazz)
            throws QueueCacheAccessFailureException, JSONException {
        BeanInCache<T> bean = new BeanInCache<T>();
        try {
            // The id is read as a Long, the type getDBObject stores, and the json field is turned
            // back into clazz through JSONUtil.
            bean.setId((Long) obj.get(ELEMENTS_TABLE_ID));
        } catch (NumberFormatException e) {
            throw new QueueCacheAccessFailureException(BAD_CACHE, e);
        }
        bean.setElement(JSONUtil.toObjecFromJSONString((String) obj.get(ELEMENTS_TABLE_JSON), clazz));
        return bean;
    }

    private void initParams() throws QueueCacheAccessFailureException {
        ip = parameters.get(IP_KEY);
        userName = parameters.get(USER_NAME_KEY);
        password = parameters.get(PASSWORD_KEY);
        dbName = parameters.get(DB_NAME_KEY);
        try {
            // A missing port gives Integer.valueOf(null), which throws NumberFormatException and
            // is reported as ILLEGAL_PARAM.
            port = Integer.valueOf(parameters.get(PORT_KEY));
        } catch (NumberFormatException e) {
            throw new QueueCacheAccessFailureException(ILLEGAL_PARAM, e);
        }
        // Only null is rejected here; an empty string passes and surfaces later as a connection or
        // login failure.
        isStringNull(ip);
        isStringNull(userName);
        isStringNull(password);
        isStringNull(dbName);
    }

    private void isStringNull(String value) throws QueueCacheAccessFailureException {
        if (value == null) {
            throw new QueueCacheAccessFailureException(ILLEGAL_PARAM);
        }
    }

    /**
     * Guard called first by every public method other than init.
     */
    private void isInited() throws UninitializedException {
        if (!isInited) {
            throw new UninitializedException(UNINITIALIZED);
        }
    }

    /**
     * The element is serialized before any database call, so a JSONException leaves the collection
     * untouched.
     */
    private BasicDBObject getDBObject(long id, Object element) throws JSONException {
        return new BasicDBObject().append(ELEMENTS_TABLE_ID, id)
                .append(ELEMENTS_TABLE_JSON, JSONUtil.toJSONString(element));
    }

    private String getElementsTableName(String queueId) {
        return ELEMENTS_TABLE_HEAD + queueId;
    }

    private String getLiodTableName(String queueId) {
        return LAST_ID_OF_DONE_TABLE_HEAD + queueId;
    }

    private long queryLastIdOfDone(String queueId) throws QueueCacheAccessFailureException {
        try {
            DBCollection collection = db.getCollection(getLiodTableName(queueId));
            // findOne is enough because saveLastDoneId only ever writes the single document with
            // id ONE.
            DBObject obj = collection.findOne();
            if (obj == null) {
                return CacheableQueue.INITIAL_VALUE_OF_LAST_DONE_ID;
            } else {
                return (Long) obj.get(LIOD_TABLE_VALUE);
            }
        } catch (MongoException e) {
            throw new QueueCacheAccessFailureException(MONGODB_ERROR, e);
        } catch (NumberFormatException e) {
            throw new QueueCacheAccessFailureException(BAD_CACHE, e);
        }
    }

    private long queryLastIdOfQueue(String queueId) throws QueueCacheAccessFailureException {
        try {
            DBCollection collection = db.getCollection(getElementsTableName(queueId));
            // 获取id最大的那个
            DBCursor cursor = collection.find().sort(new BasicDBObject(ELEMENTS_TABLE_ID, DESC)).limit(1);
            // Sorting by id descending with limit 1 returns the largest id; cached ids 3, 7 and 5
            // give 7.
            if (cursor.hasNext()) {
                return (Long) cursor.next().get(ELEMENTS_TABLE_ID);
            } else {
                return CacheableQueue.ZERO_ID;
            }
        } catch (MongoException e) {
            throw new QueueCacheAccessFailureException(MONGODB_ERROR, e);
        } catch (NumberFormatException e) {
            throw new QueueCacheAccessFailureException(BAD_CACHE, e);
        }
    }

    /**
     * The descending id index serves the max-id sort and the range queries; creating it when it
     * already exists changes nothing.
     */
    @SuppressWarnings("deprecation")
    private void addIndexes4ElementsTable(String queueId) throws QueueCacheAccessFailureException {
        try {
            DBCollection collection = db.getCollection(getElementsTableName(queueId));
            collection.createIndex(new BasicDBObject(ELEMENTS_TABLE_ID, DESC));
        } catch (MongoException e) {
            throw new QueueCacheAccessFailureException(MONGODB_ERROR, e);
        }
    }

}
