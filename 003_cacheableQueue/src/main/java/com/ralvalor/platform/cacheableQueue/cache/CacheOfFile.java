/*
 * Persists queue elements as text lines under path/key. Each file holds 1000 ids and is named
 * elements.N with N = (id-1)/1000+1. Each line wraps the element's JSON between ^^^id^^^ and
 * $$$id$$$ markers, and reads decode lines back by regex. A separate liod file holds the last
 * completed id, and files whose ids are all done move to an unused subfolder. init must succeed
 * before any other public method, since each one checks isInited first. recover rebuilds both
 * queue counters from these files.
 */
package com.ralvalor.platform.cacheableQueue.cache;

import com.ralvalor.platform.cacheableQueue.CacheableQueue;
import com.ralvalor.platform.cacheableQueue.exception.QueueCacheAccessFailureException;
import com.ralvalor.platform.cacheableQueue.exception.UninitializedException;
import com.ralvalor.platform.cacheableQueue.exception.UnknownElementClassException;
import com.ralvalor.platform.file.AccessDeniedException;
import com.ralvalor.platform.file.FileOperator;
import com.ralvalor.platform.file.IllegalFileException;
import com.ralvalor.platform.util.json.JSONException;
import com.ralvalor.platform.util.json.JSONUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件缓存类<br />
 * 将队列内容序列化到文件中<br />
 * 
 * 规则：每1000个元素写入到一个文件中
 */
public class CacheOfFile extends AbstractCache {
	
	/** 缓存文件路径 */
	public static final String PATH_KEY = "path";

	/**
	 * Only the PATH_KEY entry is read, and only in init.
	 */
	private Map<String,String> parameters;

	/**
	 * Set only after init's write/rename/delete test passes.
	 */
	private boolean isInited;

	/**
	 * Root folder; each queue key gets its own subfolder below it.
	 */
	private String path;//缓存的文件路径

	private static final String CACHE_ACCESS_FAILURE_DESC
									= "\u6587\u4ef6\u7f13\u5b58\u8bbf\u95ee\u5931\u8d25\uff0c\u65e0\u6743\u9650\u3002";
	private static final String UNINITIALIZED
									= "\u6587\u4ef6\u7f13\u5b58\u8fd8\u672a\u521d\u59cb\u5316\u3002";
	private static final String IO_EXCEPTION_DESC
									= "\u6587\u4ef6\u7f13\u5b58\u8bbf\u95eeIO\u5f02\u5e38\u3002";
	private static final String ILLEGAL_FILE_DESC			
									= "\u6587\u4ef6\u7f13\u5b58\u8bbf\u95ee\u5931\u8d25\uff0c\u4e0d\u662f\u6587\u4ef6\u6216\u6587\u4ef6\u5939\u3002";
	private static final String BAD_CACHE	= "\u7f13\u5b58\u7684\u6587\u4ef6\u88ab\u7834\u574f\u3002";

	/**
	 * 用于测试是否有路径写入权限的文件名称
	 * 也用于检验该路径是不是文件，文件是否存在。
	 */
	private static final String TEST_FILE1	= "config.test1";
	/**
	 * Rename target in init, so rename rights are tested as well as create and delete.
	 */
	private static final String TEST_FILE2	= "config.test2";

	/** 缓存的文件名称前缀 */
	private static final String ELEMENTS_FILE_NAME	= "elements.";

	/** 最后一个已完成元素的ID 的缓存文件名称 */
	private static final String KEY_LAST_ID_OF_DONE	= "liod";
	
	/** 每个文件中，包含的元素个数 */
	private static final int SUM_OF_ELEMENTS_PER_FILE	= 1000;
	/**
	 * These characters build the file-listing regexes and also form the ^^^ and $$$ record
	 * markers.
	 */
	private static final char BEGIN_OF_REGEX = '^';
	private static final char END_OF_REGEX = '$';
	private static final char ASTERISK = '*';
	private static final char DOT = '.';

	/**
	 * 构造函数
	 * @param parameters : 缓存参数，包含缓存文件夹路径
	 */
	public CacheOfFile(Map<String, String> parameters) {
		this.parameters = parameters;
	}
	
	@Override
	public void init() throws QueueCacheAccessFailureException {
		// A missing path throws before the file test and leaves isInited false.
		this.path = this.parameters.get(PATH_KEY);
		if (null == this.path) {
			throw new QueueCacheAccessFailureException("\u53c2\u6570\u5f02\u5e38\uff0c\u672a\u4f20\u5165\u7f13\u5b58\u6587\u4ef6\u5939\u8def\u5f84\u3002");
		}

		// Writing, renaming, then deleting a probe file fails fast if the folder is missing or
		// lacks any of these rights.
		try { // 测试父路径是否存在，以及目录的写权限
			File testFile = new File(this.path + '/' + TEST_FILE1);
			FileOperator.getInstance().writeUTF8(testFile, TEST_FILE1, true);
			FileOperator.getInstance().renameFile(testFile, TEST_FILE2);
			FileOperator.getInstance().deleteFile(new File(this.path + '/' + TEST_FILE2));
		} catch (AccessDeniedException e) {
			throw new QueueCacheAccessFailureException(CACHE_ACCESS_FAILURE_DESC, e);
		} catch (IllegalFileException e) {
			throw new QueueCacheAccessFailureException(ILLEGAL_FILE_DESC, e);
		}

		this.isInited = true;
	}
	
	@Override
	public void add(String key, Object element, long id) throws UninitializedException, JSONException, QueueCacheAccessFailureException{
		// Appends one line to the file for this id's block; id 1234 goes to elements.2 because
		// (1233/1000)+1 = 2.
		this.isInited();
		this.checkId(id);
		try {
			FileOperator.getInstance().writeUTF8(new File(getFileNameOfCache(key, false, id)), 
					getSerializableStringOfElement4Saving(element, id) + CRLF, true);
		} catch (AccessDeniedException e) {
			throw new QueueCacheAccessFailureException(CACHE_ACCESS_FAILURE_DESC, e);
		} catch (IllegalFileException e) {
			throw new QueueCacheAccessFailureException(ILLEGAL_FILE_DESC, e);
		}
	}
	
	@Override
	public void setElement(String key, long id, Object element) 
									throws UninitializedException, JSONException, QueueCacheAccessFailureException {
		this.isInited();
		this.checkId(id);
		
		String resulting = null;
		try {
			// The pattern puts the id on both sides of the record, so lines of other ids such as
			// 112 for id 12 do not match. Only that id's line in its block file is rewritten.
			resulting = FileOperator.getInstance().replaceWithourCRLF(new File(getFileNameOfCache(key, false, id)), 
					TRIPLE_ESC_CARAT + id + TRIPLE_ESC_CARAT + DOT + ASTERISK + TRIPLE_ESC_DOLLAR_SIGN + id + TRIPLE_ESC_DOLLAR_SIGN, 
					getSerializableStringOfElement4Saving(element, id));
		} catch (IllegalFileException e) {
			throw new QueueCacheAccessFailureException(ILLEGAL_FILE_DESC, e);
		} catch (AccessDeniedException e) {
			throw new QueueCacheAccessFailureException(CACHE_ACCESS_FAILURE_DESC, e);
		}
		
		if (null == resulting) { // 如果没有找到则，新增一条记录.
			this.add(key, element, id);
		}
	}

	@Override
	public <T> List<T> getElements(String key, long idFrom, long idTo,
								Class<T> clazz) 
									throws UnknownElementClassException, 
											UninitializedException, 
											JSONException, 
											QueueCacheAccessFailureException {
		this.isInited();
		this.checkId(idFrom);
		this.checkId(idTo);
		// A reversed range is swapped so reading always runs upward; isAsc keeps the caller's
		// order for placing results.
		boolean isAsc = idFrom <= idTo;
		if (!isAsc) {
			long temp = idFrom;
			idFrom = idTo;
			idTo = temp;
		}
		// Prefilled with nulls so set() by index works and ids absent from the files stay null.
		// For example, ids 998..1003 give length 6.
		int length = calculateElementsLength(idFrom, idTo);
		List<T> elements = new ArrayList<T>(length);
		for (int i = 0; i < length; i++) {
			elements.add(null);
		}
		long thisIdFrom = idFrom;
		long thisIdTo = 0;
		// Splits the range at file boundaries. For 998..1003 it reads 998..1000 from elements.1,
		// then 1001..1003 from elements.2, and stops when calculateIdTo returns -1.
		while ((thisIdTo = calculateIdTo(thisIdFrom, idTo)) != -1) {
			queryElements(key, isAsc, thisIdFrom, thisIdTo, length, elements, clazz, idFrom, idTo);
			thisIdFrom = thisIdTo+1;
		}
		return elements;
	}

	@Override
	public void saveLastDoneId(String key, long id) 
									throws UninitializedException, QueueCacheAccessFailureException {
		this.isInited();
		this.checkId(id);
		try {
			// Written with append false, so the file holds only the latest done id.
			FileOperator.getInstance().writeUTF8(new File(getFileNameOfTheLastIdOfDone(key)), String.valueOf(id), false);
		} catch (AccessDeniedException e) {
			throw new QueueCacheAccessFailureException(CACHE_ACCESS_FAILURE_DESC, e);
		} catch (IllegalFileException e) {
			throw new QueueCacheAccessFailureException(ILLEGAL_FILE_DESC, e);
		}
		// Runs only after the new id is saved.
		this.moveUnusedCacheFileBeforeId(key, id);
	}

	@Override
	public <T>void recover(String key, CacheableQueue<T> cacheableQueue)
									throws UninitializedException, QueueCacheAccessFailureException {
		this.isInited();
		cacheableQueue.setLastIdOfDone(this.queryLastIdOfDone(key));
		cacheableQueue.setLastIdOfQueue(this.queryLastIdOfQueue(key));
	}

	@Override
	public void clear(String key) throws UninitializedException {
		this.isInited();
        // Lists every file in the key folder and then in its unused subfolder; listing and delete
        // failures are ignored.
        File[] files = null;
        try {
			files = FileOperator.getInstance().getFilesWithinRegex(new File(getCacheFolderName(key, false)), ".*");
			this.deleteFiles(key, files);
		} catch (IllegalFileException e) {
			// 忽略
		}
        try {
			files = FileOperator.getInstance().getFilesWithinRegex(new File(getCacheFolderName(key, true)), ".*");
			this.deleteFiles(key, files);
		} catch (IllegalFileException e) {
			// 忽略
		}
	}
	
	private void deleteFiles(String key, File[] files) {
        if (files == null) {
        	return;
        }
        for (File file : files) {
        	try {
				FileOperator.getInstance().deleteFile(file);
			} catch (IllegalFileException e) {
				// NOTHING
			} catch (AccessDeniedException e) {
				// NOTHING
			}
        }
	}

	private void isInited() throws UninitializedException{
		if (!this.isInited) {
			throw new UninitializedException(UNINITIALIZED);
		}
	}
	
	private void moveUnusedCacheFileBeforeId(String key, long id) {
		// 每1000个元素生成一个文件，只有在id为x001的时候，才可能到达一个新的文件.
		// 此时，去掉1就是上一个到达对应文件. 将其移到 unused 文件夹.
		if ((id % SUM_OF_ELEMENTS_PER_FILE) != 1) {
			return;
		}
		try {
			// A failed move is ignored; the file stays in the main folder and is still read by
			// getElements and recover.
			FileOperator.getInstance().renameFile(new File(getFileNameOfCache(key, false, id - 1)), new File(getFileNameOfCache(key, true, id - 1)));
		} catch (IllegalFileException e) {
			// NOTHING
		}
	}

	/**
	 * 最后一个已经完成的元素id，查找<br />
	 * @return id 存在则返回该id<br />
	 * 				        -1 记录中无元素<br />
	 * @throws QueueCacheAccessFailureException
	 */
	private long queryLastIdOfDone(String key) throws QueueCacheAccessFailureException {
		String lastIdOfDoneStr = null;
		try {
			lastIdOfDoneStr = FileOperator.getInstance().readUTF8(new File(getFileNameOfTheLastIdOfDone(key)));
		} catch (IllegalFileException e) {
			throw new QueueCacheAccessFailureException(ILLEGAL_FILE_DESC, e);
		} catch (AccessDeniedException e) {
			throw new QueueCacheAccessFailureException(CACHE_ACCESS_FAILURE_DESC, e);
		}
		// A null read means no done id was recorded, so -1 is returned.
		if (null == lastIdOfDoneStr) {
			return CacheableQueue.INITIAL_VALUE_OF_LAST_DONE_ID;
		}
		try {
			return Long.valueOf(lastIdOfDoneStr);
		} catch (NumberFormatException e) {
			throw new QueueCacheAccessFailureException(BAD_CACHE, e);
		}
	}

	/**
	 * 查询已入队的最后一个元素的ID，从外存中查询.<br />
	 * @return id : 已存在，返回已入队的最后一个ID。<br />
	 * 		CacheableQueue.ZERO_ID : 未取到缓存文件列表<br />
	 * 		0 : 无编号正确的缓存文件<br />
	 * @throws QueueCacheAccessFailureException
	 */
	private long queryLastIdOfQueue(String key) throws QueueCacheAccessFailureException {
		File[] files = null;
		try {
			// Lists files whose names start with "elements" followed by more characters, then
			// keeps the one with the largest numeric suffix.
			files = FileOperator.getInstance().getFilesWithinRegex(new File(getCacheFolderName(key, false)), BEGIN_OF_REGEX + ELEMENTS_FILE_NAME + DOT + ASTERISK + END_OF_REGEX);
		} catch (IllegalFileException e) {
			throw new QueueCacheAccessFailureException(ILLEGAL_FILE_DESC, e);
		}
		if (null == files) {
			// ZERO_ID signals that the folder listing itself returned null.
			return CacheableQueue.ZERO_ID;
		}
		long cacheNumber = -1;
		File fileOfLastId = null;
		for (File file : files) {
			// The greedy .* makes the group take the digits after the last dot, so elements.12
			// yields 12. Names without a trailing number are skipped.
			Matcher matcher = NUMBER_FIND_PATTERN.matcher(file.getName());
			if(matcher.find()){
				long temp = Long.valueOf(matcher.group(NUMBER_GROUP_NUM_IN_PATTERN));
				if (temp > cacheNumber) {
					cacheNumber = temp;
					fileOfLastId = file;
				}
			}
		}
		if (cacheNumber == -1) {
			// No numbered element file was found.
			return 0;
		}
		return queryMaxIdInCacheFile(fileOfLastId);
	}

	/**
	 * 查询该元素文件中的最大id
	 * @return id : 文件中不包含格式正确的有效id，返回 0
	 * @throws QueueCacheAccessFailureException
	 */
	private long queryMaxIdInCacheFile(File file)
			throws QueueCacheAccessFailureException {
		String str = null;
		try {
			str = FileOperator.getInstance().readUTF8(file);
		} catch (IllegalFileException e) {
			throw new QueueCacheAccessFailureException(BAD_CACHE, e);
		} catch (AccessDeniedException e) {
			throw new QueueCacheAccessFailureException(BAD_CACHE, e);
		}
		if (null == str) {
			throw new QueueCacheAccessFailureException(BAD_CACHE);
		}
		// Scans every line and keeps the largest opening id; lines without the markers are
		// skipped.
		String[] strs = str.split(CRLF);
		long lastId = -1;
		for (String rawStr : strs) {
			Matcher matcher = ID_FIND_PATTERN.matcher(rawStr);
			if(matcher.find()){
				long temp = Long.valueOf(matcher.group(ID_GROUP_NUM_IN_PATTERN_BEGIN));
				lastId = (temp > lastId) ? temp : lastId;
			}
		}
		return (lastId == -1) ? 0 : lastId;
	}

	/** 
	 * 获得存入缓存的json串.<br />
	 * 要转成字符串后，再存入缓存中
	 * @param element : 对象
	 * @param id : 元素的id
	 * @return 可缓存的json串<br />
	 * @throws JSONException
	 **/
	private String getSerializableStringOfElement4Saving(Object element, long id) 
																	throws JSONException {
		StringBuffer serializableString = new StringBuffer();
		// For id 7 and JSON {"a":1} the record is ^^^7^^^{"a":1}$$$7$$$, the form ID_FIND_PATTERN
		// decodes.
		serializableString.append(BEGIN_OF_REGEX).append(BEGIN_OF_REGEX).append(BEGIN_OF_REGEX)
		.append(id)
		.append(BEGIN_OF_REGEX).append(BEGIN_OF_REGEX).append(BEGIN_OF_REGEX)
		.append(JSONUtil.toJSONString(element))
		.append(END_OF_REGEX).append(END_OF_REGEX).append(END_OF_REGEX).append(id).append(END_OF_REGEX)
		.append(END_OF_REGEX).append(END_OF_REGEX);
		return serializableString.toString();
	}

	/**
	 * 缓存文件夹名称
	 * @param isUnusedFolder : 是否为存放不再使用的缓存文件.
	 * @return
	 */
	private String getCacheFolderName(String key, boolean isUnusedFolder) {
		// With path /data and key q this gives /data/q, or /data/q/unused.
		return this.path + '/' + key + (isUnusedFolder ? "/" + UNUSED_CACHE_FOLDER : "");
	}

	/**
	 * 得到缓存的最后一个已完成元素的ID 的文件名称
	 * @param key
	 * @return
	 */
	private String getFileNameOfTheLastIdOfDone(String key){
		return getCacheFolderName(key, false) + '/' + KEY_LAST_ID_OF_DONE; 
	}

	/**
	 * 
	 * @param key
	 * @param isUnusedFolder : 是否为存放不再使用的缓存文件.
	 * @param id
	 * @return
	 */
	private String getFileNameOfCache(String key, boolean isUnusedFolder,
									long id){
		// For example, id 1500 maps to /data/q/elements.2.
		return getCacheFolderName(key, isUnusedFolder) + '/' + ELEMENTS_FILE_NAME + calculateFileIdNameById(id); 
	}

	/**
	 * 计算从 idFrom 起，在同一个缓存文件中可读取的最大id.
	 * @param idFrom : 起始id
	 * @param anotherTo : 要读取的最大id
	 * @return idTo : 可读取的最大id，idFrom 大于 anotherTo 时返回 -1.
	 */
	private long calculateIdTo(long idFrom, long anotherTo) {
		if (idFrom > anotherTo) {
			return -1;
		}
		// Last id of the file holding idFrom. For idFrom 1500 that is 2000, so anotherTo 1800
		// returns 1800 and anotherTo 2500 returns 2000.
		long thisIdTo = calculateFileIdNameById(idFrom) * CacheOfFile.SUM_OF_ELEMENTS_PER_FILE;
		return (anotherTo <= thisIdTo) ? anotherTo : thisIdTo; 
	}

	/**
	 * 该id应该分到第几个文件中.
	 * @param id
	 * @return
	 */
	private long calculateFileIdNameById(long id) {
		// Ids 1..1000 map to 1 and 1001..2000 to 2. Ids reach here only after checkId has rejected
		// values of 0 or less.
		return ((id-1) / CacheOfFile.SUM_OF_ELEMENTS_PER_FILE) + 1;
	}

	private <T> void queryElements(String key, boolean isAsc, long thisIdFrom,
					long thisIdTo, int length, List<T> elements, Class<T> clazz, 
					long idFrom, long idTo) throws JSONException, QueueCacheAccessFailureException {
		String str = null;
		try {
			// The file is chosen by thisIdFrom. A null read places nothing, so those slots stay
			// null.
			str = FileOperator.getInstance().readUTF8(new File(getFileNameOfCache(key, false, thisIdFrom)));
		} catch (IllegalFileException e) {
			throw new QueueCacheAccessFailureException(ILLEGAL_FILE_DESC, e);
		} catch (AccessDeniedException e) {
			throw new QueueCacheAccessFailureException(IO_EXCEPTION_DESC, e);
		}
		if (null == str) {
			return;
		}
		String[] strs = str.split(CRLF);
		for (String rawStr : strs) {
			// Every line in the file is decoded, including ids outside this subrange.
			// putElementInList positions each by idFrom/idTo and ignores indexes that fall outside
			// the list.
			putElementInList(isAsc, 
							decodeFromRawString(rawStr, clazz),
							elements, idFrom, idTo);
		}
	}

	private <T> BeanInCache<T> decodeFromRawString(String rawStr, Class<T> clazz) throws JSONException {
		// A line without the markers yields null, which putElementInList ignores.
		Matcher matcher = ID_FIND_PATTERN.matcher(rawStr);
		if(!matcher.find()){
			return null;
		}
		BeanInCache<T> beanInCache = new BeanInCache<T>();
		beanInCache.setId(Long.valueOf(matcher.group(ID_GROUP_NUM_IN_PATTERN_BEGIN)));
		// Group 2 is everything between the opening ^^^id^^^ and the last $$$digits$$$ on the
		// line; the closing id is not compared with the opening one.
		beanInCache.setElement(JSONUtil.toObjecFromJSONString(matcher.group(JSON_GROUP_NUM_IN_PATTERN), clazz));
		return beanInCache;
	}
	
	private static final String UNUSED_CACHE_FOLDER = "unused";
	private static final String TRIPLE_ESC_CARAT = "\\^\\^\\^";
	private static final String TRIPLE_ESC_DOLLAR_SIGN = "\\$\\$\\$";
	
	/**
	 * Uses find(), not a full match. Group 1 is the opening id, group 2 the JSON and group 3 the
	 * closing id.
	 */
	private static final Pattern ID_FIND_PATTERN = Pattern.compile(TRIPLE_ESC_CARAT + "(\\d+)" + TRIPLE_ESC_CARAT + "(.*)" + TRIPLE_ESC_DOLLAR_SIGN + "(\\d+)" + TRIPLE_ESC_DOLLAR_SIGN);
	private static final byte ID_GROUP_NUM_IN_PATTERN_BEGIN = 1;
	private static final byte JSON_GROUP_NUM_IN_PATTERN = 2;
	private static final Pattern NUMBER_FIND_PATTERN = Pattern.compile(BEGIN_OF_REGEX + ".*" + "\\." + "(\\d+)" + END_OF_REGEX);
	private static final byte NUMBER_GROUP_NUM_IN_PATTERN = 1;
	
	/**
	 * Built from FileOperator.CRLF. It ends each record on write and is the split pattern on read.
	 */
	private static final String CRLF;
	static {
		StringBuffer temp = new StringBuffer();
		for (char c : FileOperator.CRLF) {
			temp.append(c);
		}
		CRLF = temp.toString();
	}

}
