/*
 * Pairs a public int code with an arbitrary data object, both set at construction.
 */
package com.miroro.oasis.event;

public class CodeData {

	public int code;

	public Object data;

	public CodeData(int code, Object data) {
		this.code = code;
		this.data = data;
	}
}
