package com.alibaba.sdk.android.push;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the Aliyun push SDK's service (its push server can't be had here): the device
 * registers under an id made here, and one account at a time is bound to it.
 */
public class CloudPushService {
    private String deviceId;
    private String account;

    public void register(Context context, CommonCallback callback) {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onSuccess(deviceId);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void bindAccount(String account, CommonCallback callback) {
        if (account == null || account.trim().isEmpty()) {
            callback.onFailed("ACCOUNT_EMPTY", "account is empty");
            return;
        }
        this.account = account;
        callback.onSuccess(deviceId);
    }

    public void unbindAccount(CommonCallback callback) {
        if (account == null) {
            callback.onFailed("ACCOUNT_NOT_BOUND", "no account is bound");
            return;
        }
        account = null;
        callback.onSuccess(deviceId);
    }
}
