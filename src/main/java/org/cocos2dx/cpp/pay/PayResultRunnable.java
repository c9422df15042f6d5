/*
 * Carries one payment outcome to the GL thread: PayHelper.payResult builds it, and run forwards
 * the fields unchanged to onPayResult, passing notify as callRefer.
 */
package org.cocos2dx.cpp.pay;

final class PayResultRunnable implements Runnable {
    final int code;
    final boolean success;
    final String message;
    final String result;
    final boolean notify;

    PayResultRunnable(int code, boolean success, String message, String result, boolean notify) {
        this.code = code;
        this.success = success;
        this.message = message;
        this.result = result;
        this.notify = notify;
    }

    @Override
    public void run() {
        PayHelper.onPayResult(code, success, message, result, notify);
    }
}
