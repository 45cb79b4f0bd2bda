/*
 * Bounded in-memory FIFO backed by one LinkedList: put adds at the head and take polls the tail,
 * so elements leave in insertion order.
 */
package com.ralvalor.platform.cacheableQueue.fifo;

import java.util.LinkedList;
import java.util.List;

/**
 * 没有线程等待的内存队列
 *
 */
class PureFIFOQueueInMemoryNoWaiting<T> implements IPureFIFOQueueInMemory<T> {
	private final LinkedList<T> list = new LinkedList<T>();

	@Override
	public void put(T element) {
		// At MAX_SIZE_IN_MEMORY the new element is silently dropped.
		if (list.size() >= MAX_SIZE_IN_MEMORY) {
			return;
		}
		list.addFirst(element);
	}

	@Override
	public void put4FirstTaking(T element) {
		if (list.size() >= MAX_SIZE_IN_MEMORY) {
			// When full, evicts the head, which is the newest ordinary put.
			list.removeFirst();
		}
		// Placed at the tail, so the next take returns it.
		list.addLast(element);
	}

	@Override
	public T take() {
		// Returns null when empty.
		return list.pollLast();
	}

	@Override
	public void clear() {
		list.clear();

	}

	@Override
	public void recover(List<T> list) {
		clear();
		if (list == null || list.size() <= 0) {
			return;
		}
		for (T t : list) {
			put(t);
		}

	}

	@Override
	public int size() {
		return list.size();
	}

}
