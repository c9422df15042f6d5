/*
 * Once a source finishes preparing, clears the network-error flag. Only in alimodel does it start
 * playback itself, and a reload flagged by the error listener then resumes at reloadPosition once.
 */
package org.cocos2dx.cpp.music;

import android.media.MediaPlayer;
import android.util.Log;

class PreparedListener implements MediaPlayer.OnPreparedListener {
    private final MusicPlayer player;

    PreparedListener(MusicPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayer media) {
        Log.i(MusicPlayer.TAG, "加载完成");
        player.areadlyCanPlay = true;
        player.networkError = false;
        if (player.alimodel) {
            media.start();
            if (player.mastbereloaded) {
                // The flag is cleared before seeking, so later prepares start from the beginning.
                player.mastbereloaded = false;
                media.seekTo(player.reloadPosition);
            }
        }
    }
}
