package com.hjq.permissions;

import java.util.List;

/** Stand-in for XXPermissions' callback (library not served). */
public interface OnPermissionCallback {

    /** @param all true when every requested permission is granted */
    void onGranted(List<String> permissions, boolean all);

    /** @param never true when a permission is denied for good ("don't ask again") */
    void onDenied(List<String> permissions, boolean never);
}
