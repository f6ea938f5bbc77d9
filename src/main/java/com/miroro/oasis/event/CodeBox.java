/*
 * Holds one public, mutable int code that the constructor sets.
 */
package com.miroro.oasis.event;

public class CodeBox {

	public int code;

	public CodeBox(int code) {
		this.code = code;
	}
}
