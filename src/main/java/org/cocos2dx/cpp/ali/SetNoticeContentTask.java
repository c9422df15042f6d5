package org.cocos2dx.cpp.ali;

/**
 * Posted by AliPushPopupActivity: stores the notice that opened the app, for AppActivity's task.
 */
final class SetNoticeContentTask implements Runnable {
    final AliPushPopupActivity activity;

    SetNoticeContentTask(AliPushPopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AliPushHelper.setAliNoticeContent(activity, activity.aliPushMessage);
    }
}
