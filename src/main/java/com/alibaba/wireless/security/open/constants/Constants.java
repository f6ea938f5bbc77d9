/*
 * Service interface under the main plugin that exposes three public two-byte arrays, VALUE_A
 * through VALUE_C.
 */
package com.alibaba.wireless.security.open.constants;

import com.alibaba.wireless.security.framework.ServicePlugin;
import com.alibaba.wireless.security.open.SecurityService;

@ServicePlugin(name = "main")
public abstract interface Constants extends SecurityService {
	public static final byte[] VALUE_A = { 0, 1 };
	public static final byte[] VALUE_B = { 0, 2 };
	public static final byte[] VALUE_C = { 0, 3 };

}
