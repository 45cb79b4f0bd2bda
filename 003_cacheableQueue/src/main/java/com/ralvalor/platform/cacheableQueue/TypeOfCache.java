/*
 * Enumerates cache kinds; each carries a fixed integer index, here equal to its declaration
 * position.
 */
package com.ralvalor.platform.cacheableQueue;

/**
 * 缓存类型<br />
 * FILE 文件缓存，MONGODB 数据库缓存
 * **/
public enum TypeOfCache {
	
	/* 文件类型缓存 */
	FILE(0), 
	/* 数据库类型缓存 */
	MONGODB(1)
	;
	
	/**
	 * Computed once when the enum initializes, giving 2.
	 */
	public static final int length = TypeOfCache.values().length;
	
	private final int index;
	TypeOfCache(int index) {
		this.index = index;
	}
	
	public int getIndex() {
		return this.index;
	}
}
