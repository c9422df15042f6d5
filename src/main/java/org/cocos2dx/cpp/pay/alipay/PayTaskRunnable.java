/*
 * Runs on the thread started by AliPay.payV2. It calls the SDK's payV2 with the activity and sends
 * the returned map to the handler as an SDK_PAY_FLAG message.
 */
package org.cocos2dx.cpp.pay.alipay;

import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

class PayTaskRunnable implements Runnable {
    final AliPay aliPay;
    final String orderInfo;

    PayTaskRunnable(AliPay aliPay, String orderInfo) {
        this.aliPay = aliPay;
        this.orderInfo = orderInfo;
    }

    @Override
    public void run() {
        PayTask alipay = new PayTask(aliPay.getAppActivity());
        Log.d(AliPay.TAG, "AliPay pay method execute, sdkVersion: " + alipay.getVersion());
        // This call waits for the payment to finish, so it stays off the main thread.
        Map<String, String> result = alipay.payV2(this.orderInfo, true);

        Message msg = new Message();
        msg.what = AliPay.SDK_PAY_FLAG;
        msg.obj = result;
        aliPay.handler.sendMessage(msg);
    }
}
