package org.cocos2dx.cpp.music;

import android.util.Log;

import e.H;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class PlayUrlCallback implements e.g {
    private final MusicPlayer player;

    PlayUrlCallback(MusicPlayer player) {
        this.player = player;
    }

    @Override
    public void a(e.f_2 call, H response) {
        player.areadlyCanPlay = true;
        if (response.l()) {
            String responseData = response.e().h();
            String playUrl = "";
            String reason = "";
            try {

                JSONObject object = new JSONObject(responseData);
                playUrl = object.getString("play_url").toString();
                reason = object.getString("reason").toString();
                player.canplay = object.getBoolean("can_play");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!playUrl.isEmpty()) {
                if (player.canplay) {
                    player.setDataSource(playUrl);
                    player.play();
                    return;
                }
                player.state = 10004;
                player.showMessage(reason);
                player.setNotificationMessage(reason);
                player.stop();
            } else {
                Log.e(MusicPlayer.TAG, "get url error!");
                player.state = 10004;
                String message = "播放链接为空";
                player.showMessage(message);
                player.setNotificationMessage(message);
                player.stop();
            }
        } else {
            Log.e(MusicPlayer.TAG, "get url error!");
            player.state = 10004;
            String message = "音乐获取失败";
            player.showMessage(message);
            player.setNotificationMessage(message);
            player.stop();
        }
    }

    @Override
    public void a(e.f_2 call, IOException e) {
        Log.d(MusicPlayer.TAG, "onFailure: ");
        player.areadlyCanPlay = true;
        player.state = 10004;
    }
}
