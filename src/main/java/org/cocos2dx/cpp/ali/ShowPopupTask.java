package org.cocos2dx.cpp.ali;

/**
 * Runs on the GL thread: hands an opened push message to the native side.
 */
final class ShowPopupTask implements Runnable {
    final AliPushHelper.HelperMessageHandler handler;
    final AliPushMessage message;
    final AliPushHelper helper;

    ShowPopupTask(AliPushHelper.HelperMessageHandler handler, AliPushMessage message, AliPushHelper helper) {
        this.handler = handler;
        this.message = message;
        this.helper = helper;
    }

    @Override
    public void run() {
        helper.sendMessage(message.getTitle(), message.getSummary(), message.getExtraMap());
    }
}
