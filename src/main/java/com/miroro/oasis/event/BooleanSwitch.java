/*
 * Holds one public, mutable boolean flag with no behavior of its own.
 */
package com.miroro.oasis.event;

public class BooleanSwitch {

	public boolean active;
}
