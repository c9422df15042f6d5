/*
 * Checks runtime permissions against the application context, so the checker holds no Activity,
 * and reports true when at least one given permission is denied.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 此类用于在申请权限前检测是否缺少权限
 */
public class PermissionsChecker {
    private final Context mContext;

    public PermissionsChecker(Context context) {
        mContext = context.getApplicationContext();
    }

    // 判定当前权限，如果没有授权，返回true:
    private boolean lacksPermission(String permission) {
        return ContextCompat.checkSelfPermission(this.mContext, permission) ==
                PackageManager.PERMISSION_DENIED;
    }


    /**
     * Stops at the first denied permission; with no arguments the loop is skipped and the result
     * is false.
     */
    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }
}
