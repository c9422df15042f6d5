package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's API (billing can't be had here): it answers as a phone without the
 * WeChat app does.
 */
public class IWXAPI {

    /** The WeChat app's API level: 0, for no WeChat app. */
    public int getWXAppSupportAPI() {
        return 0;
    }

    /** Without the WeChat app, nothing is sent. */
    public boolean sendReq(PayReq request) {
        return false;
    }
}
