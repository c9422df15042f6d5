package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Aliyun push SDK's OPPO channel: no vendor channel can be had here, so the
 * registration is only logged.
 */
public class OppoRegister {

    public static void register(Context context, String appKey, String appSecret) {
        Log.i("OppoRegister", "no OPPO channel here: " + appKey);
    }
}
