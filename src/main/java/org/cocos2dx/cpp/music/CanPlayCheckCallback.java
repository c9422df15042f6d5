package org.cocos2dx.cpp.music;

import android.util.Log;

import e.H;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class CanPlayCheckCallback implements e.g {
    private final MusicPlayer player;

    CanPlayCheckCallback(MusicPlayer player) {
        this.player = player;
    }

    @Override
    public void a(e.f_2 call, H response) {
        if (response.l()) {
            String res = response.e().h();
            try {
                JSONObject object = new JSONObject(res);

                player.canplay = object.getBoolean("can_play");

                int surplus_count = object.getInt("surplus_count");
                String musicId = object.getString("musicid");
                player.sendMessageCallback(player.currentPlayIndex, musicId, surplus_count, player.canplay);
                if (!player.canplay) {
                    String message = "当前歌曲时长已经用完";
                    player.stop();
                    player.setNotificationMessage(message);
                    player.showMessage(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(MusicPlayer.TAG, "error!");
        }
    }

    @Override
    public void a(e.f_2 call, IOException e) {
        Log.d(MusicPlayer.TAG, "onFailure: " + e.toString());
    }
}
