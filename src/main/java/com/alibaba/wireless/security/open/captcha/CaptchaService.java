/*
 * Service interface with no members that the annotation ties to the nocaptcha plugin.
 */
package com.alibaba.wireless.security.open.captcha;

import com.alibaba.wireless.security.framework.ServicePlugin;
import com.alibaba.wireless.security.open.SecurityService;

@ServicePlugin(name = "nocaptcha")
public abstract interface CaptchaService extends SecurityService {
}
