/*
 * Service interface with no members; its annotation binds it to the securitybody plugin.
 */
package com.alibaba.wireless.security.open.body;

import com.alibaba.wireless.security.framework.ServicePlugin;
import com.alibaba.wireless.security.open.SecurityService;

@ServicePlugin(name = "securitybody")
public abstract interface BodyService extends SecurityService {
}
