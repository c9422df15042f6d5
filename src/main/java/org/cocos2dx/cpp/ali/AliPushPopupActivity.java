/*
 * Splash screen shown when a system notification is opened through the push SDK. When the base
 * class reports the opened notification, onSysNoticeOpened records it as an AliPushMessage and
 * marks the launch as notification-started. On each resume, storeNoticeInfo posts a
 * SetNoticeContentTask once per recorded notification. Then, after 500 ms, a
 * FinishAndStartMainTask runs. The back key is consumed so it cannot leave the splash screen.
 */
package org.cocos2dx.cpp.ali;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.tlrfid.app.xxb.R;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.google.gson.GsonBuilder;

import java.util.Map;

/**
 * 阿里云推入口启动类
 */
public class AliPushPopupActivity extends AndroidPopupActivity {


    /**
     * Log输出的日志标记
     */
    public static final String TAG = "AliPushPopupActivity";

    /**
     * Delay in milliseconds before FinishAndStartMainTask runs.
     */
    private static final long SPLASH_DISPLAY_LENGTH = 500L;


    /**
     * 本次启动是否由通知打开
     */
    private boolean noticeBoot = false;

    /**
     * Filled in by onSysNoticeOpened and read by SetNoticeContentTask through the activity
     * reference.
     */
    AliPushMessage aliPushMessage;

    private DisplayMetrics getDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    private void startAppActivity() {
        // The Handler uses the main looper because this runs in onResume on the UI thread.
        new Handler().postDelayed(new FinishAndStartMainTask(this), SPLASH_DISPLAY_LENGTH);
    }

    /**
     * 通知栏消息详情存储
     */
    private void storeNoticeInfo() {
        // The flag is cleared first, so a later onResume does not store the same notice again.
        if (noticeBoot) {
            noticeBoot = false;
            new Handler().post(new SetNoticeContentTask(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_layout);

        ImageView imageView = findViewById(R.id.launchImageView);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // The image height is 232/720 of the screen height; for example, a 1440-pixel-tall screen
        // gives 464 pixels.
        layoutParams.height = (int) (getDisplayMetrics().heightPixels * 232.0 / 720);
        imageView.setLayoutParams(layoutParams);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only for back, consuming it; other keys return false without calling the
        // superclass.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        storeNoticeInfo();
        startAppActivity();
    }

    /**
     * 系统通知回调（弹框）
     *
     * @param title    推送的通知的标题
     * @param summary  推送的通知的摘要内容
     * @param extraMap 推送的消息传递的其他字段名及字段值
     */
    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
        // Gson turns a null map into the string "null", which is used only in the log line.
        String extraStr = new GsonBuilder().create().toJson(extraMap);
        Log.d(AliPushHelper.TAG, "AliPushPopupActivity@onSysNoticeOpened ：  : " + title + " : " + summary + " : " + extraStr);
        //是本次消息是启动应用的
        noticeBoot = true;
        // The map form of the constructor stores the extras as JSON, or as null when the map is
        // null.
        aliPushMessage = new AliPushMessage(title, summary, extraMap);
    }
}
