/*
 * Service interface with no members, linked through its annotation to the main plugin.
 */
package com.alibaba.wireless.security.open.main;

import com.alibaba.wireless.security.framework.ServicePlugin;
import com.alibaba.wireless.security.open.SecurityService;

@ServicePlugin(name = "main")
public abstract interface MainService extends SecurityService {
}
