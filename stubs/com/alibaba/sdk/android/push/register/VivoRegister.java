package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Aliyun push SDK's vivo channel: no vendor channel can be had here, so the
 * registration is only logged.
 */
public class VivoRegister {

    public static void register(Context context) {
        Log.i("VivoRegister", "no vivo channel here: " + context.getPackageName());
    }
}
