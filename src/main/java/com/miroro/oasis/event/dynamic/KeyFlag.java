/*
 * Pairs a long key with a boolean enabled flag, both set only by the constructor.
 */
package com.miroro.oasis.event.dynamic;

public class KeyFlag {

	private long key;

	private boolean enabled;

	public KeyFlag(long key, boolean enabled) {
		this.key = key;
		this.enabled = enabled;
	}
}
