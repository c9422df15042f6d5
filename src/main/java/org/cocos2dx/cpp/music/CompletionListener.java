/*
 * Decides what follows a finished track, based on the player's play mode. List loop advances,
 * random picks another index, and list order advances until the last entry. With no mode set, the
 * player is reset to stopped.
 */
package org.cocos2dx.cpp.music;

import android.media.MediaPlayer;
import android.util.Log;

class CompletionListener implements MediaPlayer.OnCompletionListener {
    final MusicPlayer player;

    CompletionListener(MusicPlayer player) {
        this.player = player;
    }

    public void onCompletion(MediaPlayer media) {
        Log.i(MusicPlayer.TAG, "onCompletion");
        if (player.playModel == MusicPlayer.PlayMode.LOOP) {
            Log.i(MusicPlayer.TAG, "列表循环进入下一曲");
            player.playNext();
        } else if (player.playModel == MusicPlayer.PlayMode.SINGLE_LOOP) {
            Log.i(MusicPlayer.TAG, "单曲循环结束");
        } else if (player.playModel == MusicPlayer.PlayMode.RANDOM) {
            Log.i(MusicPlayer.TAG, "随机播放下一曲");
            player.currentPlayIndex = player.getRandom(player.currentPlayIndex);
            player.playWidthIndex(player.currentPlayIndex);
        } else if (player.playModel == MusicPlayer.PlayMode.LIST) {
            Log.i(MusicPlayer.TAG, "类表顺序播放下一曲");
            // At the last index, for example index 4 in a five-item list, playback ends here
            // instead of wrapping to the start.
            if (player.currentPlayIndex == player.musicList.size() - 1) {
                return;
            }
            player.playNext();
        } else {
            // With no recognised mode, this clears areadlyCanPlay and the status so nothing plays
            // on.
            player.areadlyCanPlay = false;
            Log.i(MusicPlayer.TAG, "初始化状态,请设置播放模式");
            player.clearStatue();
            player.state = MusicPlayer.STATE_STOP;
        }
    }
}
