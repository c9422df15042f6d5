/*
 * Runs player work on the handler's thread for three message codes: a toast built from the
 * bundle's msg string, a call to startChickNetwork, and a call to neverChickNetwork.
 */
package org.cocos2dx.cpp.music;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class PlayerMessageHandler extends Handler {
    final MusicPlayer player;

    PlayerMessageHandler(MusicPlayer player) {
        this.player = player;
    }

    public void handleMessage(Message msg) {

        if (msg.what == MusicPlayer.MESSAGE_TOAS) {
            Bundle data = msg.getData();
            String message = data.getString("msg");
            Toast toast = Toast.makeText(player.context, message, Toast.LENGTH_SHORT);
            toast.show();
        }

        // These are separate ifs rather than else-if, but a message carries one what value, so at
        // most one branch runs.
        if (msg.what == MusicPlayer.MESSAGE_CHICKNETWORK) {
            player.startChickNetwork();
        }

        if (msg.what == MusicPlayer.MESSAGE_NEVERCHICKNETWORK) {
            player.neverChickNetwork();
        }
    }
}
