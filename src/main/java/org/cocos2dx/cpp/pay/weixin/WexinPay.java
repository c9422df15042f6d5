/*
 * Wraps the WeChat open SDK for payments. The constructor creates the API with the app id from the
 * WEIXIN_PAY_APP_ID metadata. pay builds a PayReq from the order map and throws when sendReq
 * returns false; PayHelper.weixinpay catches that and reports an error.
 */
package org.cocos2dx.cpp.pay.weixin;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.cocos2dx.cpp.AppUtils;
import org.cocos2dx.cpp.pay.PayUtils;

public class WexinPay {
    private final Context context;
    private IWXAPI api;

    public WexinPay(Context context) {
        this.context = context;
        String appid = AppUtils.getStringMetaData(this.context, "WEIXIN_PAY_APP_ID");
        this.api = WXAPIFactory.createWXAPI(this.context, appid);
    }

    /**
     * 构造支付请求对象
     *
     * @param orderInfo 支付信息
     */
    private PayReq buildPayRequest(Map orderInfo) {
        // A missing key, or a null map, gives an empty string. Each value must be a JSON string:
        // Gson parses "timestamp": 123 as a Double, and the String cast then throws
        // ClassCastException.
        String appId = (String) PayUtils.getOrDefault(orderInfo, "appid", "");
        String prepayId = (String) PayUtils.getOrDefault(orderInfo, "prepayid", "");
        String packageValue = (String) PayUtils.getOrDefault(orderInfo, "package", "");
        String partnerId = (String) PayUtils.getOrDefault(orderInfo, "partnerid", "");
        String nonceStr = (String) PayUtils.getOrDefault(orderInfo, "noncestr", "");
        String timestamp = (String) PayUtils.getOrDefault(orderInfo, "timestamp", "");
        String sign = (String) PayUtils.getOrDefault(orderInfo, "sign", "");

        PayReq request = new PayReq();
        request.appId = appId;
        request.prepayId = prepayId;
        request.packageValue = packageValue;
        request.nonceStr = nonceStr;
        request.partnerId = partnerId;
        request.timeStamp = timestamp;
        request.sign = sign;
        return request;
    }

    /**
     * Compares the API level reported by the SDK with a fixed minimum. weixinpay checks this
     * before pay and reports "unsupported" when it fails.
     */
    public boolean isPaySupported() {
        return this.api.getWXAppSupportAPI() >= 570425345;
    }

    /**
     * 请求支付
     *
     * @param orderInfo 微信订单信息
     */
    public void pay(Map orderInfo) {
        PayReq request = buildPayRequest(orderInfo);
        // A false return means the SDK did not accept the request. The exception becomes an error
        // callback in PayHelper.weixinpay.
        if (!this.api.sendReq(request)) {
            throw new RuntimeException("微信支付SDK请求失败");
        }
    }
}
