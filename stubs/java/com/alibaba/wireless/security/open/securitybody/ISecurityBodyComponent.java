// Stand-in for Alibaba SecurityGuard's ISecurityBodyComponent (proprietary, not served), as far as SignImpl needs it.
package com.alibaba.wireless.security.open.securitybody;

import java.util.HashMap;

/**
 * Makes the security-body (device risk) token.
 */
public interface ISecurityBodyComponent {
    String getSecurityBodyDataEx(String timeStamp, String appKey, String authCode, HashMap<String, String> extendParam,
                                 int flag, int env);
}
