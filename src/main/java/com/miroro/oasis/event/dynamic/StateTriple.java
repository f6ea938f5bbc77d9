/*
 * Bundles a long position, an active flag and an int level, all set only by the constructor.
 */
package com.miroro.oasis.event.dynamic;

public class StateTriple {

	private long position;

	private boolean active;

	private int level;

	public StateTriple(long position, boolean active, int level) {
		this.position = position;
		this.active = active;
		this.level = level;
	}
}
