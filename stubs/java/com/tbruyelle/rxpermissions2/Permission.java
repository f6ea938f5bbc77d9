// Stand-in for RxPermissions' Permission (com.tbruyelle.rxpermissions2:rxpermissions 0.9.5, not served).
package com.tbruyelle.rxpermissions2;

/**
 * The answer for one permission.
 */
public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    @Override
    public String toString() {
        // The real class also prints shouldShowRequestPermissionRationale.
        return "Permission{name='" + name + "', granted=" + granted + "}";
    }
}
