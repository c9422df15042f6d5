/*
 * Connects Aliyun mobile push to the game. initCloudChannel runs at application start: it creates
 * the notification channel, registers the cloud push service and registers the Huawei, Xiaomi,
 * OPPO and Vivo channels. An instance, kept in the static tool field, binds and unbinds the push
 * account, and the callbacks report results to native methods. startTask moves any message saved
 * in SharedPreferences into the shared MESSAGE_QUEUE, then starts a timer that every 3 seconds
 * checks the refresh flag and takes the newest queued message. The timer thread hands its work to
 * HelperMessageHandler as Messages, and the handler reposts it to the GL thread through
 * AppActivity. The constructor must run before startTask and the st_ methods.
 */
package org.cocos2dx.cpp.ali;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.tlrfid.app.xxb.R;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.google.gson.GsonBuilder;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.AppUtils;

public class AliPushHelper {

    /**
     * Set by the constructor; the st_ methods do nothing while it is null.
     */
    private static AliPushHelper tool;

    public static final String TAG = "AliPushHelper";

    /**
     * 消息的Bundle的字符串Key
     **/
    public static final String BUNDLE_KEY_MSG = "message";

    /**
     * SP中的Key值，存放背景过程中获取到的通知信息
     */
    public static final String PREFS_KEY_ALI_NOTICE = "alipush.notice";


    /**
     * 刷新当前消息条数
     */
    public static final int MESSAGE_ACTION_REFRESH = 1;
    /**
     * 打开一条消息
     */
    public static final int MESSAGE_ACTION_OPEN = 2;

    /**
     * 待处理的推送消息队列
     */
    public static final ArrayBlockingQueue<AliPushMessage> MESSAGE_QUEUE = new ArrayBlockingQueue<>(100);

    /**
     * 是否需要刷新消息数量
     */
    public static final AtomicBoolean needToRefreshMessageNum = new AtomicBoolean(false);

    private Context context;

    /**
     * 定义处理UI更新的Handler
     */
    private Handler messageHandler;

    /**
     * Its background thread runs QueuePollTask, so the queue is polled off the main thread.
     */
    private Timer timer;

    public AliPushHelper(Context mainContext) {
        context = mainContext;
        tool = this;
        // The handler is bound to the looper of the thread running this constructor, so that
        // thread must have a Looper.
        messageHandler = new HelperMessageHandler(this);
        timer = new Timer();
    }

    private void bindAccount(String account) {
        CloudPushService cloudService = PushServiceFactory.getCloudPushService();

        // BindAccountCallback forwards the outcome to the native bindOnSuccess or bindOnFailed.
        cloudService.bindAccount(account, new BindAccountCallback(this));
    }

    private static void createAliNotificationChannel(Application application) {
        // Notification channels exist only from API 26; on older systems nothing is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
            // 通知渠道的id
            String id = application.getString(R.string.ALI_PUSH_CHANNEL_ID);
            // 用户可以看到的通知渠道的名字.
            String name = application.getString(R.string.ALI_PUSH_CHANNEL_NAME);
            // 用户可以看到的通知渠道的描述
            String description = application.getString(R.string.ALI_PUSH_CHANNEL_DESC);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            // 配置通知渠道的属性
            mChannel.setDescription(description);
            // 设置通知出现时的闪灯（如果 android 设备支持的话）
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            // 设置通知出现时的震动（如果 android 设备支持的话）
            mChannel.enableVibration(true);
            // Durations in milliseconds, alternating between delay and vibration, starting with a
            // 100 ms delay.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            // 最后在notificationmanager中创建该通知渠道
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * 读取启动App的时候存储的最后一条阿里推送消息
     */
    private static AliPushMessage getAliNoticeContent(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        String noticeStr = prefs.getString(PREFS_KEY_ALI_NOTICE, null);
        // A missing or blank value means no message was saved.
        if (noticeStr == null || noticeStr.trim().isEmpty()) {
            return null;
        }
        return new GsonBuilder().create().fromJson(noticeStr, AliPushMessage.class);
    }

    private AppActivity getAppActivity() {
        return (AppActivity) context;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("aliCloudPrefs", Context.MODE_PRIVATE);
    }

    /**
     * 初始化云推送通道
     */
    public static void initCloudChannel(Application applicationContext) {
        //自适应 8.0通知渠道
        createAliNotificationChannel(applicationContext);
        // The push SDKs are given the application context, not the Application passed in.
        Context targetContext = applicationContext.getApplicationContext();
        PushServiceFactory.init(targetContext);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();

        // The registration result is only logged by CloudPushInitCallback.
        pushService.register(targetContext, new CloudPushInitCallback(pushService));

        /**
         * 华为推送
         */
        HuaWeiRegister.register(applicationContext);

        /**
         * 小米推送
         */
        String xiaomiId = AppUtils.getStringMetaData(targetContext, "xiaomi_push_id");
        // The vendor keys come from manifest meta-data, read through AppUtils.
        String xiaomiKey = AppUtils.getStringMetaData(targetContext, "xiaomi_push_key");
        Log.d(TAG, String.format("MiPushRegister@xiaomiId:%s", xiaomiId));
        MiPushRegister.register(targetContext, xiaomiId, xiaomiKey);

        /**
         * OPPO推送
         */
        String oppoAppKey = AppUtils.getStringMetaData(targetContext, "oppo_push_appKey");
        String oppoAppSecret = AppUtils.getStringMetaData(targetContext, "oppo_push_appSecret");
        Log.d(TAG, String.format("OppoRegister@oppoAppKey:%s", oppoAppKey));
        OppoRegister.register(targetContext, oppoAppKey, oppoAppSecret);

        /**
         * Vivo 推送
         */
        VivoRegister.register(targetContext);
    }

    /**
     * 进入App之后立即需要初始化的推送通知
     */
    private static void initNoticeAtTaskStart(Context context) {
        AliPushMessage message = getAliNoticeContent(context);
        Log.d(TAG, "initNoticeAtTaskStart: AliPushMessage: " + message);
        // The saved message is queued, the refresh flag is raised, and the stored copy is removed,
        // so a relaunch does not deliver it again.
        if (message != null) {
            needToRefreshMessageNum.set(true);
            Log.d(TAG, "initNoticeAtTaskStart: Offer msg to queue: " + message);
            MESSAGE_QUEUE.offer(message);
            setAliNoticeContent(context, null);
        }
    }

    /**
     * 初始平台状态是否成功
     */
    private static boolean initSuccess() {
        if (tool != null)
            return true;
        Log.d(TAG, "请初始化当前对象");
        return false;
    }

    /**
     * 保存阿里推送的消息到Prefs文件中
     */
    public static void setAliNoticeContent(Context context, AliPushMessage message) {
        Log.d(TAG, "setAliNoticeContent: " + message);
        // Passing null removes the key instead of storing an empty value.
        String messageContent = message != null ? new GsonBuilder().create().toJson(message) : null;
        SharedPreferences.Editor prefs = getSharedPreferences(context).edit();
        if (messageContent != null) {
            prefs.putString(PREFS_KEY_ALI_NOTICE, messageContent);
        } else {
            prefs.remove(PREFS_KEY_ALI_NOTICE);
        }
        // apply writes to disk asynchronously, so the method returns before the write finishes.
        prefs.apply();
    }

    /**
     * 绑定阿里云推账户
     */
    public static void st_bindAccount(String account) {
        if (initSuccess())
            tool.bindAccount(account);
    }

    /**
     * The service's unbind call takes no account, so the argument is not passed on.
     */
    public static void st_unbindAccount(String account) {
        if (initSuccess())
            tool.unbindAccount();
    }

    private void unbindAccount() {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.unbindAccount(new AliUnbindCallback(this));
    }

    /**
     * Implemented in native code; called from BindAccountCallback and AliUnbindCallback on the
     * push SDK's callback thread.
     */
    public native void bindOnFailed(String code, String message);

    public native void bindOnSuccess(String deviceId);

    public native void refreshNoticeNumber();

    public native void sendMessage(String title, String message, String extraMsgs);

    /**
     * 开始更新状态，1s 后开始，每 3s 处理一次
     * <p>
     * 1 更新初始状态
     * 2 更新当前状态
     */
    public void startTask() {
        /**
         * 进入App之后立即需要初始化的推送通知
         */
        initNoticeAtTaskStart(context);
        /**
         * 开启阿里推送消息定时消耗任务
         */
        timer.scheduleAtFixedRate(new QueuePollTask(), 1000, 3000);
        Log.d(TAG, "阿里移动推送@消息队列处理定时器已启动!");
    }

    public void stopTask() {
        // A cancelled Timer cannot be rescheduled, so startTask on the same instance afterwards
        // throws IllegalStateException.
        timer.cancel();
        Log.d(TAG, "阿里移动推送@消息队列处理定时器已停止!");
    }

    public native void unBindOnFailed(String code, String message);

    public native void unBindOnSuccess(String message);

    /**
     * 把刷新和打开消息的请求转到GL线程
     */
    static class HelperMessageHandler extends Handler {

        /**
         * A weak reference keeps the helper collectable; once it is gone, refresh and open
         * requests are skipped.
         */
        private final WeakReference<AliPushHelper> helperRef;

        HelperMessageHandler(AliPushHelper helper) {
            // With no argument, Handler binds to the current thread's Looper.
            super();
            this.helperRef = new WeakReference<>(helper);
        }

        /**
         * 直接传递出刷新信息
         */
        private void postRefreshNotice() {
            // Refresh work runs on the GL thread, where RefreshNoticeTask is executed.
            AliPushHelper helper = this.helperRef.get();
            if (helper != null)
                helper.getAppActivity().runOnGLThread(new RefreshNoticeTask(this, helper));
        }

        private void postOpenMessage(AliPushMessage message) {
            AliPushHelper helper = this.helperRef.get();
            // Both a message and a live helper are required before a ShowPopupTask is posted.
            if (message != null && helper != null)
                helper.getAppActivity().runOnGLThread(new ShowPopupTask(this, message, helper));
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null)
                return;
            switch (msg.what) {
                case MESSAGE_ACTION_OPEN:
                    Bundle dataObj = msg.getData();
                    // The message is rebuilt from the Bundle through AliPushMessage's Parcelable
                    // CREATOR.
                    if (dataObj != null && dataObj.containsKey(BUNDLE_KEY_MSG))
                        postOpenMessage((AliPushMessage) dataObj.getParcelable(BUNDLE_KEY_MSG));
                    break;
                case MESSAGE_ACTION_REFRESH:
                    postRefreshNotice();
                    break;
            }
        }
    }

    /**
     * 消息队列处理定时器
     */
    private class QueuePollTask extends TimerTask {

        /**
         * 刷新消息通知条数
         */
        private void sendRefreshRequest() {
            // obtain reuses a pooled Message.
            Message msg = Message.obtain();
            msg.what = MESSAGE_ACTION_REFRESH;
            messageHandler.sendMessage(msg);
        }

        private void sendOpenMessage(AliPushMessage message) {
            // Does nothing for a null message.
            if (message != null && messageHandler != null) {
                Message msg = Message.obtain();
                Bundle msgData = new Bundle();
                msgData.putParcelable(BUNDLE_KEY_MSG, message);
                msg.setData(msgData);
                msg.what = MESSAGE_ACTION_OPEN;
                messageHandler.sendMessage(msg);
            }
        }

        @Override
        public void run() {
            // The flag is cleared before sending, so several notifications within one 3-second
            // period produce a single refresh request.
            if (needToRefreshMessageNum.get()) {
                needToRefreshMessageNum.set(false);
                sendRefreshRequest();
            }

            AliPushMessage latestMessage = null;
            // The queue is drained and only the last message is kept; for example, if A, B and C
            // are queued, only C is opened and A and B are dropped.
            while (MESSAGE_QUEUE.size() > 0)
                latestMessage = MESSAGE_QUEUE.poll();
            if (latestMessage != null)
                sendOpenMessage(latestMessage);
        }
    }
}
