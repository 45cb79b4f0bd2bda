/*
 * Holds elements on a linked blocking deque, adding normal puts at the front and taking from the
 * back, so elements leave in arrival order. Priority puts go to the back and are taken next.
 */
package com.ralvalor.platform.cacheableQueue.fifo;

import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

class PureFIFOBlockingQueueInMemory<T> implements IPureFIFOQueueInMemory<T> {
	private final LinkedBlockingDeque<T> list = new LinkedBlockingDeque<T>();

	@Override
	public void put(T element) {
		if (list.size() >= MAX_SIZE_IN_MEMORY) {
			return;
		}
		list.addFirst(element);
	}

	@Override
	public void put4FirstTaking(T element) {
		// At capacity the newest element at the front is evicted so the priority element still
		// fits.
		if (list.size() >= MAX_SIZE_IN_MEMORY) {
			list.removeFirst();
		}
		list.addLast(element);
	}

	@Override
	public T take() {

		try {
			return list.takeLast();
		} catch (InterruptedException e) {
			// 保留中断状态，调用者据此区分中断与无元素
			Thread.currentThread().interrupt();
			return null;
		}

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
