/*
 * Service interface with no members, which its annotation places under the main plugin.
 */
package com.alibaba.wireless.security.open.loader;

import com.alibaba.wireless.security.framework.ServicePlugin;
import com.alibaba.wireless.security.open.SecurityService;

@ServicePlugin(name = "main")
public abstract interface LoaderService extends SecurityService {
}
