/*
 * Logs the unbind outcome under the helper's tag before forwarding it. AliPushTest expects a
 * second unbind of the same account to fail with code ACCOUNT_NOT_BOUND.
 */
package org.cocos2dx.cpp.ali;

import android.util.Log;

import com.alibaba.sdk.android.push.CommonCallback;

/**
 * Passes the unbind result to the helper's native methods, as BindAccountCallback does for bind.
 */
class AliUnbindCallback implements CommonCallback {

    final AliPushHelper helper;

    AliUnbindCallback(AliPushHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onFailed(String errorCode, String errorMessage) {
        Log.e(AliPushHelper.TAG, "阿里移动推送@账户解绑失败, errorcode: " + errorCode + ", errorMessage: " + errorMessage);
        this.helper.unBindOnFailed(errorCode, errorMessage);
    }

    @Override
    public void onSuccess(String message) {
        Log.i(AliPushHelper.TAG, "阿里移动推送@账户解绑成功");
        this.helper.unBindOnSuccess(message);
    }
}
