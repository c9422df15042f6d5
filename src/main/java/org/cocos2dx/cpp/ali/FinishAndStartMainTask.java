package org.cocos2dx.cpp.ali;

import android.content.Intent;

import org.cocos2dx.cpp.AppActivity;

/**
 * Posted by AliPushPopupActivity: opens AppActivity and closes the popup start.
 */
final class FinishAndStartMainTask implements Runnable {
    final AliPushPopupActivity activity;

    FinishAndStartMainTask(AliPushPopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startActivity(new Intent(activity, AppActivity.class));
        activity.finish();
    }
}
