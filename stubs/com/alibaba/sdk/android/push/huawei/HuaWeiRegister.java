package com.alibaba.sdk.android.push.huawei;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the Aliyun push SDK's Huawei channel: no vendor channel can be had here, so the
 * registration is only logged.
 */
public class HuaWeiRegister {

    public static void register(Application application) {
        Log.i("HuaWeiRegister", "no Huawei channel here: " + application.getPackageName());
    }
}
