/*
 * Receives the outcome of cloud push registration and logs it. On success, it reads the device ID
 * from the service it was built with.
 */
package org.cocos2dx.cpp.ali;

import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

/**
 * 云推送初始化回调
 */

final class CloudPushInitCallback implements CommonCallback {

    final CloudPushService cloudService;

    CloudPushInitCallback(CloudPushService service) {
        this.cloudService = service;
    }

    @Override
    public void onFailed(String errorcode, String errorMessage) {
        // A failure is only logged; nothing is reported to native code.
        Log.e(AliPushHelper.TAG, "阿里移动推送@阿里云推送服务初始化失败, errorcode:" + errorcode + ", errorMessage:" + errorMessage);
    }

    @Override
    public void onSuccess(String deviceID) {
        Log.i(AliPushHelper.TAG, "阿里移动推送@阿里云推送服务初始化成功");
        try {
            // The device ID comes from the service rather than the callback argument, and any
            // exception while reading it is printed and ignored.
            String deviceId = this.cloudService.getDeviceId();
            Log.d(AliPushHelper.TAG, "DeviceId: " + deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
