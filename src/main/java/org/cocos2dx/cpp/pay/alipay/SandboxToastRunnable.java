/*
 * Shows a short toast saying the sandbox is in use; AliPay.payV2 posts it with runOnUiThread.
 */
package org.cocos2dx.cpp.pay.alipay;

import android.widget.Toast;

class SandboxToastRunnable implements Runnable {
    final AliPay aliPay;

    SandboxToastRunnable(AliPay aliPay) {
        this.aliPay = aliPay;
    }

    @Override
    public void run() {
        Toast.makeText(
                aliPay.context,
                "当前正在使用沙箱进行支付",
                Toast.LENGTH_SHORT
        ).show();
    }
}
