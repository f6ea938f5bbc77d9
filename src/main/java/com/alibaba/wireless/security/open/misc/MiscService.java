/*
 * Service interface with no members; its annotation binds it to the misc plugin.
 */
package com.alibaba.wireless.security.open.misc;

import com.alibaba.wireless.security.framework.ServicePlugin;
import com.alibaba.wireless.security.open.SecurityService;

@ServicePlugin(name = "misc")
public abstract interface MiscService extends SecurityService {
}
