package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Aliyun push SDK's Xiaomi channel: no vendor channel can be had here, so the
 * registration is only logged.
 */
public class MiPushRegister {

    public static void register(Context context, String appId, String appKey) {
        Log.i("MiPushRegister", "no Xiaomi channel here: " + appId);
    }
}
