/*
 * Wraps one boolean enabled value set at construction and read through its getter.
 */
package com.miroro.oasis.message.flag;

public class EnabledFlag {

	private boolean enabled;

	public EnabledFlag(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean getEnabled() {
		return enabled;
	}
}
