/*
 * Handles the server reply to a play-permission check. It stores can_play on the shared
 * MusicPlayer and reports the remaining count and music id through sendMessageCallback. When play
 * is refused, it also stops playback and shows a message.
 */
package org.cocos2dx.cpp.music;

import android.util.Log;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class CanPlayCheckCallback implements okhttp3.Callback {
    private final MusicPlayer player;

    CanPlayCheckCallback(MusicPlayer player) {
        this.player = player;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            String res = response.body().string();
            try {
                JSONObject object = new JSONObject(res);

                // This is set before the other fields are read, so if surplus_count or musicid is
                // missing, the new canplay value stays but no callback is sent.
                player.canplay = object.getBoolean("can_play");

                int surplus_count = object.getInt("surplus_count");
                String musicId = object.getString("musicid");
                player.sendMessageCallback(player.currentPlayIndex, musicId, surplus_count, player.canplay);
                // A refusal stops playback and shows the same text both in the notification and in
                // a toast.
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
            response.close();
            Log.e(MusicPlayer.TAG, "error!");
        }
    }

    /**
     * A transport failure only logs, so canplay keeps its previous value.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        Log.d(MusicPlayer.TAG, "onFailure: " + e.toString());
    }
}
