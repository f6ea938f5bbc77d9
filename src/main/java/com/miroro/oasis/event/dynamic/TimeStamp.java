/*
 * Stores a single long timestamp value passed in at construction.
 */
package com.miroro.oasis.event.dynamic;

public class TimeStamp {

	private long timestamp;

	public TimeStamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
