package org.cocos2dx.cpp.ali;

/**
 * Posted by AliPushReceiver: queues an opened notification for the helper's next tick.
 */
final class EnqueueMessageTask implements Runnable {
    final AliPushReceiver receiver;
    final String title;
    final String summary;
    final String extraMap;

    EnqueueMessageTask(AliPushReceiver receiver, String title, String summary, String extraMap) {
        this.receiver = receiver;
        this.title = title;
        this.summary = summary;
        this.extraMap = extraMap;
    }

    @Override
    public void run() {
        AliPushHelper.MESSAGE_QUEUE.offer(new AliPushMessage(title, summary, extraMap));
    }
}
