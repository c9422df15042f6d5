/*
 * Holds the context and result handler for Alipay requests. payV2 sets the SDK's global
 * environment and, in sandbox mode, shows a toast. It then runs the pay call on a new thread,
 * whose PayTaskRunnable posts the result to handler.
 */
package org.cocos2dx.cpp.pay.alipay;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.alipay.sdk.app.EnvUtils;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.pay.PayHelper;

public class AliPay {

    public static final String TAG = PayHelper.TAG;

    /**
     * 支付结果消息标识
     */
    public static final int SDK_PAY_FLAG = 1;

    final Context context;
    final Handler handler;


    public AliPay(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * The constructor accepts any Context, but this cast throws ClassCastException unless an
     * AppActivity was passed.
     */
    final AppActivity getAppActivity() {
        return (AppActivity) context;
    }

    /**
     * 支付宝支付请求
     *
     * @param orderInfo 请求数据
     * @param sandbox   true请求沙箱、false请求正式环境
     */
    public void payV2(final String orderInfo, boolean sandbox) {
        if (sandbox) {
            Log.d(TAG, "payV2: 支付宝当前使用沙箱环境进行支付");
            // The environment is global SDK state, so it is set on every request; a sandbox call
            // followed by an online call switches back.
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
            ((AppActivity) this.context).runOnUiThread(new SandboxToastRunnable(this));
        } else {
            Log.d(TAG, "payV2: 支付宝当前使用正式环境进行支付");
            EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
        }
        Thread payThread = new Thread(new PayTaskRunnable(this, orderInfo));
        payThread.start();
    }
}
