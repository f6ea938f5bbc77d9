// Stand-in for Alibaba SecurityGuard's SecurityGuardManager (proprietary, not served), as far as SignImpl needs it.
package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.open.securitybody.ISecurityBodyComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * The entry to SecurityGuard's components. The stand-in keeps the global user data but has no
 * security-body component (its device tokens come only from Alibaba's SDK), so
 * getSecurityBodyComp answers null.
 */
public class SecurityGuardManager {
    private static final Map<String, String> globalUserData = new HashMap<>();
    private static SecurityGuardManager instance;

    private SecurityGuardManager() {
    }

    public static synchronized SecurityGuardManager getInstance(Context context) {
        if (instance == null) {
            instance = new SecurityGuardManager();
        }
        return instance;
    }

    public static synchronized void setGlobalUserData(String key, String value) {
        globalUserData.put(key, value);
    }

    public ISecurityBodyComponent getSecurityBodyComp() {
        return null;
    }
}
