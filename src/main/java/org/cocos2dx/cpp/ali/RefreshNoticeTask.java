package org.cocos2dx.cpp.ali;

/**
 * Runs on the GL thread: asks the native side to refresh the notice count.
 */
final class RefreshNoticeTask implements Runnable {
    final AliPushHelper.HelperMessageHandler handler;
    final AliPushHelper helper;

    RefreshNoticeTask(AliPushHelper.HelperMessageHandler handler, AliPushHelper helper) {
        this.handler = handler;
        this.helper = helper;
    }

    @Override
    public void run() {
        helper.refreshNoticeNumber();
    }
}
