/*
 * Stand-in for the platform's pool of immortal byte buffers: plain heap arrays, handed out and
 * taken back.
 */
package ej.sni;

import java.util.ArrayDeque;

/**
 * A fixed number of byte buffers of one size; reserve waits while all are in use.
 */
public class PoolOfImmortalByteBuffers {

	private final ArrayDeque<byte[]> free = new ArrayDeque<>();

	/**
	 * Creates the pool.
	 *
	 * @param count
	 *            the number of buffers
	 * @param size
	 *            the size of each buffer
	 */
	public PoolOfImmortalByteBuffers(int count, int size) {
		for (int i = 0; i < count; i++) {
			this.free.add(new byte[size]);
		}
	}

	/**
	 * Takes a buffer, waiting for one to be released when none is free.
	 *
	 * @return a buffer
	 */
	public synchronized Object reserve() {
		while (this.free.isEmpty()) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IllegalStateException(e);
			}
		}
		return this.free.poll();
	}

	/**
	 * Gives a buffer back to the pool.
	 *
	 * @param buffer
	 *            a buffer taken from this pool
	 */
	public synchronized void release(Object buffer) {
		this.free.add((byte[]) buffer);
		notify();
	}
}
