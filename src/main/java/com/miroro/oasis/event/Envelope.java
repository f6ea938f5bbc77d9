/*
 * Carries an int code, an optional payload object and an extra value that is assigned separately;
 * the one-argument constructor leaves payload null.
 */
package com.miroro.oasis.event;

public class Envelope {

	public Object extra;

	public int code;

	public Object payload;

	public Envelope(int code) {
		this(code, null);
	}

	public Envelope(int code, Object payload) {
		this.code = code;
		this.payload = payload;
	}
}
