/*
 * Timer task that, on each tick, posts a network-check message to the player's handler, so the
 * check runs on that handler's thread instead of the timer thread.
 */
package org.cocos2dx.cpp.music;

import android.os.Message;

import java.util.TimerTask;

class CheckNetworkTask extends TimerTask {
    private final PlaybackErrorListener owner;

    CheckNetworkTask(PlaybackErrorListener owner) {
        this.owner = owner;
    }

    public void run() {
        Message message = new Message();
        message.what = MusicPlayer.MESSAGE_CHICKNETWORK;
        owner.player.handler.sendMessage(message);
    }
}
