/*
 * Relays the result of binding a push account to the helper's native bindOnSuccess or
 * bindOnFailed, logging it first.
 */
package org.cocos2dx.cpp.ali;

import android.util.Log;

import com.alibaba.sdk.android.push.CommonCallback;

class BindAccountCallback implements CommonCallback {

    final AliPushHelper helper;

    BindAccountCallback(AliPushHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onFailed(String errorCode, String errorMessage) {
        Log.e(AliPushHelper.TAG, "阿里移动推送@账户绑定失败, errorcode: " + errorCode + ", errorMessage: " + errorMessage);
        // The SDK's error code and message are passed to native code unchanged.
        this.helper.bindOnFailed(errorCode, errorMessage);
    }

    @Override
    public void onSuccess(String message) {
        Log.i(AliPushHelper.TAG, "阿里移动推送@账户绑定成功");
        // The SDK's success string is passed on as bindOnSuccess's deviceId argument.
        this.helper.bindOnSuccess(message);
    }
}
