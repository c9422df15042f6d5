/*
 * Android service that owns one MusicPlayer and exposes it to bound clients through MyBinder,
 * which forwards each call and keeps the notification's RemoteViews in step with playback. The
 * player is made in onCreate and released in onDestroy, and every forwarding binder method first
 * checks isplayer, so calls after teardown return defaults. Notification buttons come back as
 * start intents, and onStartCommand maps each intent's action to a binder method. updataPlayUI
 * rewrites the play button's action on each play or pause, so that one button toggles.
 */
package org.cocos2dx.cpp.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import cn.tlrfid.app.xxb.R;

import java.util.ArrayList;

public class MusicService extends Service {

    public final static String TAG = "MusicService";
    /**
     * A new binder is created on each onBind, and notification updates and button handling go
     * through whichever binder was made last.
     */
    public MyBinder myBinder;
    /**
     * This is null before onCreate and after onDestroy, which is what isplayer tests.
     */
    private MusicPlayer musicPlayer;

    /**
     * The player is created only once, so repeated calls keep the current instance.
     */
    public void initMusicPlayer() {
        if (musicPlayer == null) {
            this.musicPlayer = new MusicPlayer(this);
        }
    }

    /**
     * Guard used by the forwarding binder methods: false means the player was never created or was
     * already released, and the caller then returns a default instead.
     */
    public boolean isplayer() {
        if (musicPlayer == null) {
            Log.i(TAG, "音乐对象未初始化");
            return false;
        }
        return true;
    }

    /**
     * API for bound clients. Each method forwards to musicPlayer, and calls that change the track
     * or the play state also refresh the notification's button and title.
     */
    public class MyBinder extends Binder implements PlayerControl {

        /**
         * These notification parts are public and may be null, so setTitle, updataPlayTitle and
         * updataPlayUI check them before use.
         */
        public RemoteViews remoteView;
        public Notification notification;
        public NotificationManager notificationManager;


        public void play() {
            if (isplayer()) {
                // If the last permission check refused play, the request becomes a stop, with the
                // message shown in the notification title and in a toast.
                if (musicPlayer.canplay) {
                    musicPlayer.play();
                    updataPlayUI(R.drawable.ic_pause_black_24dp, getApplicationContext().getString(R.string.ACTION_PLAY));
                    updataPlayTitle();
                } else {
                    String message = "当前歌曲时长已经用完";
                    setTitle(message);
                    musicPlayer.showMessage(message);
                    musicPlayer.stop();
                }
            }
        }


        public void playWidthIndex(int index) {//播放指定位置
            if (isplayer()) {
                musicPlayer.playWidthIndex(index);
                // The button gets the pause icon and the ACTION_PLAY action, so its next tap
                // reaches onStartCommand as ACTION_PLAY and pauses.
                updataPlayUI(R.drawable.ic_pause_black_24dp, getApplicationContext().getString(R.string.ACTION_PLAY));
                updataPlayTitle();
            }
        }

        public void stop() {
            if (isplayer()) {
                musicPlayer.stop();
            }
        }

        public void replay() {
            if (isplayer()) {
                musicPlayer.replay();
            }
        }

        public void pause() {
            if (isplayer()) {
                if (musicPlayer.canplay) {
                    musicPlayer.pause();
                    // After pausing, the button shows the play icon and carries ACTION_PAUSE,
                    // which onStartCommand turns back into play.
                    updataPlayUI(R.drawable.ic_play_black_24dp, getApplicationContext().getString(R.string.ACTION_PAUSE));
                    updataPlayTitle();
                } else {
                    String message = "当前歌曲时长已经用完";
                    setTitle(message);
                    musicPlayer.showMessage(message);
                    musicPlayer.stop();
                }
            }
        }

        /**
         * This only stops playback; the player object survives until onDestroy.
         */
        public void release() {
            if (isplayer()) {
                musicPlayer.stop();
            }
        }

        public boolean isPlay() {
            if (isplayer()) {
                return musicPlayer.isPlay();
            }
            return false;
        }

        public void playNext() {
            if (isplayer()) {
                musicPlayer.playNext();
                updataPlayUI(R.drawable.ic_pause_black_24dp, getApplicationContext().getString(R.string.ACTION_PLAY));
                updataPlayTitle();
            }
        }

        public void playPrev() {
            if (isplayer()) {
                musicPlayer.playPrev();
                updataPlayUI(R.drawable.ic_pause_black_24dp, getApplicationContext().getString(R.string.ACTION_PLAY));
                updataPlayTitle();
            }
        }


        public void setDataSource(String data) {
            if (isplayer()) {
                musicPlayer.setDataSource(data);
            }
        }


        public void setModel(int model) {
            if (isplayer()) {
                musicPlayer.setModel(model);
            }
        }


        public int getModel() {
            if (isplayer()) {
                return musicPlayer.getModel();
            }
            return 0;
        }

        public void setMusicList(String musicList) {
            if (isplayer()) {
                musicPlayer.setMusicList(musicList);
            }
        }

        public void setRecordUrl(String url) {
            if (isplayer()) {
                musicPlayer.setRecordUrl(url);
            }
        }

        public void setNeedRecord(boolean need) {
            if (isplayer()) {
                musicPlayer.setNeedRecord(need);
            }
        }

        public void setAliModel(boolean ali) {
            if (isplayer()) {
                musicPlayer.setAliModel(ali);
            }
        }

        /**
         * Returns the player's raw state code, or -1 when no player exists.
         */
        public int clickState() {
            if (isplayer()) {
                return musicPlayer.state;
            }
            return -1;
        }

        public void setTitle(String title) {
            if (myBinder.remoteView != null) {
                myBinder.remoteView.setTextViewText(R.id.widget_title, title);
            }
            if (myBinder.notificationManager != null && myBinder.notification != null) {
                // Re-posting under the same tag and id replaces the shown notification, so the new
                // title text appears.
                myBinder.notificationManager.notify(getString(R.string.PUSH_CHANNEL_NAME), R.integer.NOTIFICATION_ID, myBinder.notification);
            }
        }

        /**
         * The title comes from the current index, or from the first entry when the index is -1.
         * For example, index -1 with three songs shows the first song's name, and an empty list
         * shows an empty title.
         */
        public void updataPlayTitle() {
            ArrayList<MusicPlayer.Data> musicList = musicPlayer.musicList;
            String title = "";
            if (musicPlayer.currentPlayIndex != -1) {
                title = musicList.get(musicPlayer.currentPlayIndex).getName();
            } else if (musicList.size() > 0) {
                title = musicList.get(0).getName();
            }

            if (myBinder.remoteView != null) {
                myBinder.remoteView.setTextViewText(R.id.widget_title, title);
                Log.i(TAG, title);
            }
            if (myBinder.notificationManager != null && myBinder.notification != null) {
                myBinder.notificationManager.notify(getString(R.string.PUSH_CHANNEL_NAME), R.integer.NOTIFICATION_ID, myBinder.notification);
                Log.i(TAG, "更新UI");
            }
            Log.i(TAG, "musicList：" + musicList.size());
        }



        public int getMusicListSize() {
            if (isplayer()) {
                return musicPlayer.getMusicListSize();
            }
            return 0;
        }


        public void seekTo(int msec) {
            if (isplayer()) {
                musicPlayer.seekTo(msec);
            }
        }

        /**
         * Duration and position both return -1 when there is no player.
         */
        public int getDuration() {
            if (isplayer()) {
                return musicPlayer.getDuration();
            }
            return -1;
        }

        public int getCurrentPosition() {
            if (isplayer()) {
                return musicPlayer.getCurrentPosition();
            }
            return -1;
        }


        public void setLooping(boolean loop) {
            if (isplayer()) {
                musicPlayer.setLooping(loop);
            }
        }

        public boolean isLooping() {
            if (isplayer()) {
                return musicPlayer.isLooping();
            }
            return false;

        }

        public int getPalyIndex() {
            if (isplayer()) {
                return musicPlayer.getPalyIndex();
            }
            return 0;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind()");
        // A fresh binder on each bind starts with null notification fields, so fields set on the
        // previous binder are not carried over.
        myBinder = new MyBinder();
        return myBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind()");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initMusicPlayer();
        Log.i(TAG, "create");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand()");
        // A sticky restart brings a null intent, which has no button action to act on.
        if (intent == null || intent.getAction() == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        Log.i(TAG, intent.getAction());
        // With no binder yet, the action is ignored, because the notification fields live on the
        // binder.
        if (myBinder != null) {
            String str = intent.getAction();
            if (str.equals(getString(R.string.ACTION_CLOSE))) {
                myBinder.release();
            } else if (str.equals(getString(R.string.ACTION_PLAY))) {
                myBinder.pause();
            } else if (str.equals(getString(R.string.ACTION_PAUSE))) {
                myBinder.play();
            } else if (str.equals(getString(R.string.ACTION_PRV))) {
                myBinder.playPrev();
            } else if (str.equals(getString(R.string.ACTION_NEXT))) {
                myBinder.playNext();
            } else {
                Log.i(TAG, "unknow action!");
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // A playing track is stopped before release, and the field is then nulled so later binder
        // calls fail the isplayer guard and return defaults.
        if (musicPlayer != null) {
            if (musicPlayer.isPlay()) {
                musicPlayer.stop();
            }
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    /**
     * Swaps the play button's icon. When a notification exists, it also points the button at a
     * start intent carrying the given action, then re-posts the notification.
     */
    public void updataPlayUI(int id, String action) {
        if (myBinder.remoteView != null) {
            myBinder.remoteView.setImageViewResource(R.id.widget_play, id);
        }
        if (myBinder.notificationManager != null && myBinder.notification != null) {

            Intent it = new Intent(this, MusicService.class);
            it.setAction(action);
            // Every button update shares request code 2, and with FLAG_UPDATE_CURRENT an existing
            // matching PendingIntent is updated in place instead of being duplicated.
            PendingIntent pendingIntent = PendingIntent.getService(this, 2, it, PendingIntent.FLAG_UPDATE_CURRENT);
            myBinder.remoteView.setOnClickPendingIntent(R.id.widget_play, pendingIntent);
            myBinder.notificationManager.notify(getString(R.string.PUSH_CHANNEL_NAME), R.integer.NOTIFICATION_ID, myBinder.notification);
        }
    }
}
