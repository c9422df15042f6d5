/*
 * Handles the reply to a play-URL request. A URL with can_play true is loaded and played. A
 * refused, empty or failed reply sets the error state, shows the reason or a fixed message in a
 * toast and in the notification, and stops playback.
 */
package org.cocos2dx.cpp.music;

import android.util.Log;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class PlayUrlCallback implements okhttp3.Callback {
    private final MusicPlayer player;

    PlayUrlCallback(MusicPlayer player) {
        this.player = player;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Any HTTP reply sets areadlyCanPlay before the reply is checked, just as onFailure does.
        player.areadlyCanPlay = true;
        if (response.isSuccessful()) {
            String responseData = response.body().string();
            String playUrl = "";
            String reason = "";
            // The fields are read in order, so a parse failure leaves every later field at its
            // default. For example, a body with play_url but no reason keeps the URL, leaves
            // reason empty and leaves canplay at its old value.
            try {

                JSONObject object = new JSONObject(responseData);
                playUrl = object.getString("play_url");
                reason = object.getString("reason");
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
                player.state = MusicPlayer.STATE_ERROR;
                player.showMessage(reason);
                player.setNotificationMessage(reason);
                player.stop();
            } else {
                Log.e(MusicPlayer.TAG, "get url error!");
                player.state = MusicPlayer.STATE_ERROR;
                String message = "播放链接为空";
                player.showMessage(message);
                player.setNotificationMessage(message);
                player.stop();
            }
        } else {
            response.close();
            Log.e(MusicPlayer.TAG, "get url error!");
            player.state = MusicPlayer.STATE_ERROR;
            String message = "音乐获取失败";
            player.showMessage(message);
            player.setNotificationMessage(message);
            player.stop();
        }
    }

    /**
     * A transport failure only sets the error state: no message is shown and the player is not
     * stopped.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        Log.d(MusicPlayer.TAG, "onFailure: ");
        player.areadlyCanPlay = true;
        player.state = MusicPlayer.STATE_ERROR;
    }
}
