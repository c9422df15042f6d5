/*
 * On a playback error with the network down, marks the player for reload and starts a timer that
 * posts a network check every three seconds, with the first check after three seconds.
 */
package org.cocos2dx.cpp.music;

import android.media.MediaPlayer;
import android.util.Log;

import java.util.Timer;

class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    final MusicPlayer player;

    PlaybackErrorListener(MusicPlayer player) {
        this.player = player;
    }

    public boolean onError(MediaPlayer media, int type, int code) {
        Log.i(MusicPlayer.TAG, "播放错误");
        player.areadlyCanPlay = true;
        if (!player.isNetworkConnected()) {
            Log.i(MusicPlayer.TAG, "网络连接断开");
            player.networkError = true;
            player.mastbereloaded = true;

            // Cancelling the old timer first means only one checking timer runs at a time.
            if (player.timer != null) {
                player.timer.cancel();
                player.timer = null;
            }
            player.timer = new Timer();
            player.timer.schedule(new CheckNetworkTask(this), 3000, 3000);
        }
        // Returning true tells MediaPlayer the error was handled, so the completion listener is
        // not called.
        return true;
    }
}
