/*
 * Sends payment requests from native code to Alipay or WeChat Pay and reports each outcome back
 * through native onPayResult on the GL thread. init must run before payment: it stores the
 * activity and creates both payment clients once. payment parses the JSON order and dispatches by
 * type. Failures detected before a request goes out go through payResultError with callRefer
 * false. Alipay outcomes arrive later through AliPayHandler.
 */
package org.cocos2dx.cpp.pay;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.GsonBuilder;

import java.util.Locale;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.pay.alipay.AliPay;
import org.cocos2dx.cpp.pay.alipay.AliPayResult;
import org.cocos2dx.cpp.pay.weixin.WexinPay;

public class PayHelper {
    public final static String TAG = PayHelper.class.getSimpleName();

    // 支付类型：支付宝
    public static final int PAY_TYPE_ALIPAY = 1;
    // 支付类型：微信支付
    public static final int PAY_TYPE_WEXINPAY = 2;

    /**
     * Receives the message that PayTaskRunnable posts from its worker thread. The no-arg Handler
     * constructor binds it to the looper of the thread that calls init. Messages other than
     * SDK_PAY_FLAG are ignored.
     */
    static class AliPayHandler extends Handler {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case AliPay.SDK_PAY_FLAG: {
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    String result = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    String memo;
                    // TextUtils.equals tolerates null, so a missing status counts as a failure
                    // rather than throwing.
                    boolean success = TextUtils.equals(resultStatus, "9000");
                    if (success) {
                        memo = "支付成功";
                    } else {
                        memo = String.format(Locale.getDefault(), "支付失败，错误码: %s, 错误信息: %s", resultStatus, payResult.getMemo());
                        Log.d(AliPay.TAG, memo);
                    }
                    // The raw result string is passed through unchanged, with callRefer true,
                    // unlike the error path.
                    payResult(PAY_TYPE_ALIPAY, success, memo, result, true);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Shared by every static method here and set only by init.
     */
    private static AppActivity sActivity;
    private static boolean sInited;
    private static AliPay aliPay;
    private static WexinPay wexinPay;

    public static void init(AppActivity activity) {
        // sActivity is replaced on every call, but the clients keep the activity from the first
        // call, because sInited blocks re-creation.
        PayHelper.sActivity = activity;

        if (!sInited) {
            aliPay = new AliPay(PayHelper.sActivity, new AliPayHandler());
            wexinPay = new WexinPay(PayHelper.sActivity);
            sInited = true;
        }
    }

    /**
     * 支付宝支付
     *
     * @param orderInfo 支付宝订单信息
     */
    private static void alipay(String orderInfo, boolean sandbox) {
        // payV2 only starts a thread, so this catch covers environment setup and thread start; the
        // payment outcome itself arrives via the handler.
        try {
            aliPay.payV2(orderInfo, sandbox);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "支付宝支付请求失败, 原因: " + ex.getMessage());
            // 回调错误状态
            payResultError(PAY_TYPE_ALIPAY, "支付请求失败");
        }
    }


    /**
     * 微信支付
     *
     * @param orderInfo 微信订单信息
     */
    private static void weixinpay(Map orderInfo) {
        String message;
        if (wexinPay.isPaySupported()) {
            try {
                wexinPay.pay(orderInfo);
                // A sent request returns without calling payResult; only the unsupported and
                // failed paths report from here.
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e(TAG, "微信支付请求失败, 原因: " + ex.getMessage());
                message = "支付请求失败";
            }
        } else {
            message = "不支持微信支付";

        }
        // 回调错误状态
        payResultError(PAY_TYPE_WEXINPAY, message);
    }


    /**
     * 支付回调结果
     *
     * @param code      支付类型
     * @param success   支付结果
     * @param message   消息
     * @param result    返回结果
     */
    public static void payResult(final int code, final boolean success, final String message, final String result, final boolean callRefer) {
        // Posting to the GL thread makes the native callback run on the engine thread, not on the
        // UI or handler thread.
        sActivity.runOnGLThread(new PayResultRunnable(code, success, message, result, callRefer));
    }

    /**
     * 支付结果报错
     */
    public static void payResultError(int code, String message) {
        payResult(code, false, message, "", false);
    }

    /**
     * 支付结果回调到原生层
     */
    public static native void onPayResult(final int code, final boolean success, final String message, final String result, final boolean callRefer);


    /**
     * 发起支付请求
     *
     * @param type      支付类型
     * @param orderInfo 订单信息：{"order_info": ...}
     * @param sandbox   true支付测试环境、false支付正式环境
     */
    public static void payment(int type, String orderInfo, boolean sandbox) {
        if (type == PAY_TYPE_ALIPAY) {
            // Gson maps nested JSON objects to Map and JSON numbers to Double.
            Map data = new GsonBuilder().create().fromJson(orderInfo, Map.class);
            if (data.containsKey("order_info")) {
                alipay((String) data.get("order_info"), sandbox);
                return;
            }
        } else if (type == PAY_TYPE_WEXINPAY) {
            Map data = new GsonBuilder().create().fromJson(orderInfo, Map.class);
            if (data.containsKey("order_info")) {
                weixinpay((Map) data.get("order_info"));
                return;
            }
        } else {
            payResultError(type, "参数错误，不支持的支付类型");
            return;
        }
        payResultError(type, "参数错误，订单信息不存在");
    }
}
