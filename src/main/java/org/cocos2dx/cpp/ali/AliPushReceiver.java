/*
 * Receives callbacks from the Aliyun push SDK, and most of them only log. onNotification raises
 * AliPushHelper's shared refresh flag, which the helper's timer picks up within 3 seconds.
 * onNotificationOpened posts an EnqueueMessageTask with the notification's title, summary and
 * extras, so the opened notice is handled after the callback returns.
 */
package org.cocos2dx.cpp.ali;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

/**
 * 自定义推送消息接收核心类
 */

public class AliPushReceiver extends MessageReceiver {
    /**
     * Log输出的日志标记
     */
    public static final String TAG = AliPushHelper.TAG;


    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        // Pass-through messages, as opposed to notifications, are only logged.
        Log.d(TAG, "AliPushReceiver@收到一条推送消息 ： " + cPushMessage.getTitle()
                + ", content:" + cPushMessage.getContent());
    }

    /**
     * 推送通知的回调方法
     */
    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        Log.d(TAG, "AliPushReceiver@收到一条推送通知 ： " + title + ", summary:" + summary);
        // Extras can be null, in which case a single placeholder line is logged.
        if (extraMap != null) {
            for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                Log.d(TAG, "AliPushReceiver@自定义参数 : Key=" + entry.getKey() + " , Value=" + entry.getValue());
            }
        } else {
            Log.d(TAG, "AliPushReceiver@自定义参数为空");
        }
        // The helper's timer clears this flag and sends one refresh request to native code.
        AliPushHelper.needToRefreshMessageNum.set(true);
    }

    /**
     * 点击通知后需要做的事情
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        // Only logged.
        Log.d(TAG, "AliPushReceiver@onNotificationClickedWithNoAction ：  : " + title + " : " + summary + " : " + extraMap);
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        // 处理推送通知 onNotificationOpened打开通知
        Log.d(TAG, "AliPushReceiver@onNotificationOpened ：  : " + title + " : " + summary + " : " + extraMap);
        // The Handler is bound to the calling thread's Looper, so the task runs later on that
        // thread.
        new Handler().post(new EnqueueMessageTask(this, title, summary, extraMap));
    }

    /**
     * 应用内收取到通知
     */
    @Override
    protected void onNotificationReceivedInApp(Context context,
                                               String title,
                                               String summary,
                                               Map<String, String> extraMap,
                                               int openType,
                                               String openActivity,
                                               String openUrl) {
        // Only logged; the refresh flag is not raised for notices received while in the app.
        Log.d(TAG, "AliPushReceiver@onNotificationReceivedInApp ：  : " + title + " : " + summary + "  " + extraMap + " : " + openType + " : " + openActivity + " : " + openUrl);
    }

    /**
     * Only logged.
     */
    @Override
    public void onNotificationRemoved(Context context, String messageId) {
        // 处理推送通知 onNotificationRemoved通知已删除
        Log.d(TAG, "AliPushReceiver@onNotificationRemoved ： " + messageId);
    }
}
