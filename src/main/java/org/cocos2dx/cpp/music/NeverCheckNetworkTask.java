/*
 * Timer task that posts MESSAGE_NEVERCHICKNETWORK to the player's handler, moving the work from
 * the timer thread to that handler's thread.
 */
package org.cocos2dx.cpp.music;

import android.os.Message;

import java.util.TimerTask;

class NeverCheckNetworkTask extends TimerTask {
    private final MusicPlayer player;

    NeverCheckNetworkTask(MusicPlayer player) {
        this.player = player;
    }

    public void run() {
        Message message = new Message();
        message.what = MusicPlayer.MESSAGE_NEVERCHICKNETWORK;
        player.handler.sendMessage(message);
    }
}
