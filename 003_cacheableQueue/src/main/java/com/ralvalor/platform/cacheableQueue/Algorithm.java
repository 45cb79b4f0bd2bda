/*
 * Defines the algorithm kinds as an enum whose only constant is FIFO.
 */
package com.ralvalor.platform.cacheableQueue;

/**
 * 算法类型
 */
public enum Algorithm {
	FIFO
	;
	
}
