/*
 * Exposes one bound music service to callers that hold no object, through static st_ methods that
 * forward to the most recently constructed instance, which in turn forwards to a static binder. A
 * caller constructs the class, then calls st_initMusicicServer, which binds the service and posts
 * an ongoing notification with previous, play and next buttons. The binder only arrives later in
 * onServiceConnected, where it also receives the notification pieces. Until then every forwarded
 * call does nothing or returns a default (-1, 0 or false). st_release undoes all of it: it
 * releases the binder, unbinds the service and cancels the notification.
 */
package org.cocos2dx.cpp.music;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import cn.tlrfid.app.xxb.R;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.AppUtils;

public class MusicContext {

    //activity
    Context context;

    private NotificationCompat.Builder mBuilder;

    //通知管理者
    private static NotificationManager notificationManager;

    /**
     * Built by setNotification and handed to the binder on connection, so the service and this
     * class share one Notification object.
     */
    private static Notification notification;

    //通知的布局文件
    private RemoteViews remoteViews;

    //服务与活动链接通道
    private MusicConn musicConn;

    /**
     * Static, set in onServiceConnected and cleared by release, so all instances share one binder.
     */
    public static MusicService.MyBinder myBinder;

    /**
     * Each constructor call overwrites this, so the static methods always act on the latest
     * instance. No code here clears it, so after release initSuccess still reports true.
     */
    private static MusicContext musicContext;

    /**
     * True as soon as any instance exists, even before the service is bound; a bound service is
     * checked separately by isBinder.
     */
    public static boolean initSuccess() {
        return musicContext != null;
    }

    /**
     * Returns -1 both when no instance exists and when the binder is not yet connected, so callers
     * cannot tell the two cases apart.
     */
    public static int st_clickState() {
        if (initSuccess()) {
            return musicContext.clickState();
        }
        return -1;
    }

    public static int st_getCurrentPosition() {
        if (initSuccess()) {
            return musicContext.getCurrentPosition();
        }
        return -1;
    }

    public static int st_getDuration() {
        if (initSuccess()) {
            return musicContext.getDuration();
        }
        return -1;
    }

    public static int st_getModel() {
        if (initSuccess()) {
            return musicContext.getModel();
        }
        return -1;
    }

    /**
     * With no instance this returns -1, but an instance without a binder returns 0, so an empty
     * result can be either value.
     */
    public static int st_getMusicListSize() {
        if (initSuccess()) {
            return musicContext.getMusicListSize();
        }
        return -1;
    }

    public static int st_getPalyIndex() {
        if (initSuccess()) {
            return musicContext.getPalyIndex();
        }
        return -1;
    }

    /**
     * Must run once before any other st_ call has an effect, because only this path binds the
     * service that supplies myBinder.
     */
    public static void st_initMusicicServer() {
        if (initSuccess()) {
            musicContext.initMusicicServer();
        }
    }

    public static boolean st_isLooping() {
        if (initSuccess()) {
            return musicContext.isLooping();
        }
        return false;
    }

    public static boolean st_isPlay() {
        if (initSuccess()) {
            return musicContext.isPlay();
        }
        return false;
    }

    public static void st_load(String url) {
        if (initSuccess()) {
            musicContext.setDataSource(url);
        }
    }

    public static void st_pause() {
        if (initSuccess()) {
            musicContext.pause();
        }
    }

    public static void st_play() {
        if (initSuccess()) {
            musicContext.play();
        }
    }

    public static void st_playNext() {
        if (initSuccess()) {
            musicContext.playNext();
        }
    }

    public static void st_playPrev() {
        if (initSuccess()) {
            musicContext.playPrev();
        }
    }

    /**
     * The index is forwarded unchanged; no range check against getMusicListSize happens on this
     * side.
     */
    public static void st_playWidthIndex(int index) {
        if (initSuccess()) {
            musicContext.playWidthIndex(index);
        }
    }

    public static void st_release() {
        if (initSuccess()) {
            musicContext.release();
        }
    }

    public static void st_replay() {
        if (initSuccess()) {
            musicContext.replay();
        }
    }

    public static void st_seekTo(int progress) {
        if (initSuccess()) {
            musicContext.seekTo(progress);
        }
    }

    public static void st_setAliModel(boolean model) {
        if (initSuccess()) {
            musicContext.setAliModel(model);
        }
    }

    public static void st_setLooping(boolean looping) {
        if (initSuccess()) {
            musicContext.setLooping(looping);
        }
    }

    public static void st_setModel(int model) {
        if (initSuccess()) {
            musicContext.setModel(model);
        }
    }

    /**
     * The list string is passed through as-is; its format is whatever the service's setMusicList
     * parses.
     */
    public static void st_setMusicList(String musicList) {
        if (initSuccess()) {
            musicContext.setMusicList(musicList);
        }
    }

    public static void st_setNeedRecord(boolean needRecord) {
        if (initSuccess()) {
            musicContext.setNeedRecord(needRecord);
        }
    }

    public static void st_setRecordUrl(String url) {
        if (initSuccess()) {
            musicContext.setRecordUrl(url);
        }
    }

    public static void st_stop() {
        if (initSuccess()) {
            musicContext.stop();
        }
    }

    /**
     * Registering this as the static instance is what makes the st_ methods work at all.
     */
    public MusicContext(Context context) {
        this.context = context;
        musicContext = this;
    }

    /**
     * Created per instance with a reference to this instance.
     */
    public Handler handler = new ContextHandler(this);


    /**
     * Private, so outside code reaches it only through st_isPlay.
     */
    private boolean isPlay() {
        if (!isBinder()) {
            return false;
        }
        return myBinder.isPlay();
    }

    public int clickState() {
        if (!isBinder()) {
            return -1;
        }
        return myBinder.clickState();
    }

    public int getCurrentPosition() {
        if (!isBinder()) {
            return -1;
        }
        return myBinder.getCurrentPosition();
    }

    public int getDuration() {
        if (!isBinder()) {
            return -1;
        }
        return myBinder.getDuration();
    }

    public int getModel() {
        if (!isBinder()) {
            return -1;
        }
        return myBinder.getModel();
    }

    public int getMusicListSize() {
        if (!isBinder()) {
            return 0;
        }
        return myBinder.getMusicListSize();
    }

    public int getPalyIndex() {
        if (!isBinder()) {
            return -1;
        }
        return myBinder.getPalyIndex();
    }

    /**
     * The musicConn guard makes repeated calls no-ops until release sets it back to null, which
     * then allows binding again. bindService is asynchronous, so myBinder is still null when this
     * method returns.
     */
    public void initMusicicServer() {
        if (musicConn != null) {
            return;
        }


        Intent intent = new Intent(context, MusicService.class);

        musicConn = new MusicConn();

        context.bindService(intent, musicConn, Context.BIND_AUTO_CREATE);

        setNotification();
    }

    /**
     * Logs every time it finds no binder, so each forwarded call made before connection leaves a
     * log line.
     */
    public boolean isBinder() {
        if (myBinder == null) {
            Log.i("isBinder", "myBinder未初始化");
            return false;
        }
        return true;
    }

    public boolean isLooping() {
        if (!isBinder()) {
            return false;
        }
        return myBinder.isLooping();
    }

    public void pause() {
        if (!isBinder()) {
            return;
        }
        myBinder.pause();
    }

    public void play() {
        if (!isBinder()) {
            return;
        }
        myBinder.play();
    }

    public void playNext() {
        if (!isBinder()) {
            return;
        }
        myBinder.playNext();
    }

    public void playPrev() {
        if (!isBinder()) {
            return;
        }
        myBinder.playPrev();
    }

    public void playWidthIndex(int index) {
        if (!isBinder()) {
            return;
        }
        myBinder.playWidthIndex(index);
    }

    /**
     * Releases the binder first, then unbinds, then removes the notification, so the service is
     * not left holding a binder this class has dropped. musicConn becomes null here, so a later
     * initMusicicServer binds afresh.
     */
    public void release() {
        if (!initSuccess()) {
            return;
        }
        if (isBinder()) {
            myBinder.release();
            myBinder = null;
        }
        if (musicConn != null) {
            context.unbindService(musicConn);
            musicConn = null;
        }

        if (notificationManager != null) {
            // The tag and id must match the pair used in setNotification's notify, or the notification
            // stays up.
            notificationManager.cancel(context.getString(R.string.PUSH_CHANNEL_NAME), R.integer.NOTIFICATION_ID);
        }

    }

    public void replay() {


        if (!isBinder()) {
            return;
        }
        myBinder.replay();


    }

    /**
     * Called with the progress value from st_seekTo and passes it on unchanged as milliseconds.
     */
    public void seekTo(int msec) {
        if (!isBinder()) {
            return;
        }
        myBinder.seekTo(msec);
    }

    public void setAliModel(boolean model) {
        if (!isBinder()) {
            return;
        }
        myBinder.setAliModel(model);
    }

    /**
     * Reached from st_load; the URL is handed to the service without any checks.
     */
    public void setDataSource(String url) {
        if (!isBinder()) {
            return;
        }
        myBinder.setDataSource(url);
    }

    public void setLooping(boolean looping) {
        if (!isBinder()) {
            return;
        }
        myBinder.setLooping(looping);
    }

    public void setModel(int model) {
        if (!isBinder()) {
            return;
        }
        myBinder.setModel(model);
    }

    public void setMusicList(String musicList) {
        if (!isBinder()) {
            return;
        }
        myBinder.setMusicList(musicList);
    }

    public void setNeedRecord(boolean needRecord) {
        if (!isBinder()) {
            return;
        }
        myBinder.setNeedRecord(needRecord);
    }

    /**
     * Builds the notification from a custom layout whose buttons send PendingIntents. The body
     * opens AppActivity. Previous, play and next each start MusicService with a distinct action
     * string, which the service receives as the Intent's action.
     */
    @SuppressLint("NewApi")
    public void setNotification() {
        if (!initSuccess()) {
            return;
        }
        //实例化各个组件
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.PUSH_CHANNEL_ID));
        remoteViews = new RemoteViews(AppUtils.getPackageName(context), R.layout.musiclayout);
        Intent intent0 = new Intent(context, AppActivity.class);

        // Request code 5 keeps this PendingIntent separate from the one made with code 0 for the
        // same AppActivity Intent further down. Otherwise FLAG_UPDATE_CURRENT and flag 0 would act
        // on one shared PendingIntent.
        PendingIntent pIntent0 = PendingIntent.getActivity(context, 5, intent0, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notice, pIntent0);

        Intent intent1 = new Intent(context, MusicService.class);
        intent1.setAction(context.getString(R.string.ACTION_PRV));
        // Request codes 1, 2 and 3 differ per button, and so do the actions, so each button keeps
        // its own PendingIntent.
        PendingIntent pIntent1 = PendingIntent.getService(context, 1, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_prev, pIntent1);

        Intent intent2 = new Intent(context, MusicService.class);
        intent2.setAction(context.getString(R.string.ACTION_PAUSE));
        PendingIntent pIntent2 = PendingIntent.getService(context, 2, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_play, pIntent2);

        Intent intent3 = new Intent(context, MusicService.class);
        intent3.setAction(context.getString(R.string.ACTION_NEXT));
        PendingIntent pIntent3 = PendingIntent.getService(context, 3, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_next, pIntent3);

        Intent intent = new Intent(context, AppActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);

        // Ongoing keeps the notification from being swiped away while music controls are shown.
        builder.setOngoing(true);

        builder.setSmallIcon(R.drawable.ic_app_img);
        builder.setContent(remoteViews);
        builder.setContentIntent(pIntent);

        // Stored statically so release can cancel the notification and the binder can reuse the
        // same manager.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O on, the channel whose ID the builder was given must exist, or the
        // notification is not shown. Creating an existing channel again updates it rather than
        // duplicating it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(context.getString(R.string.PUSH_CHANNEL_ID), context.getString(R.string.PUSH_CHANNEL_NAME), NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        notification = builder.build();

        // FLAG_NO_CLEAR stops clear-all from removing it. Assigning the field replaces the whole
        // set of flags that build produced.
        notification.flags = Notification.FLAG_NO_CLEAR;

        // The id argument is the resource identifier constant R.integer.NOTIFICATION_ID, not the
        // value stored in that resource. release passes the same constant.
        notificationManager.notify(context.getString(R.string.PUSH_CHANNEL_NAME), R.integer.NOTIFICATION_ID, notification);
    }

    public void setRecordUrl(String url) {
        if (!isBinder()) {
            return;
        }
        myBinder.setRecordUrl(url);
    }

    public void stop() {
        if (!isBinder()) {
            return;
        }
        myBinder.stop();
    }

    /**
     * Inner class, so its callbacks can read this instance's remoteViews while also writing the
     * shared static fields.
     */
    public class MusicConn implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder receives the same RemoteViews, Notification and manager that
            // setNotification built, so the service can refresh the notification without
            // rebuilding it. bindService returns before this callback runs, and setNotification
            // runs right after it, so these fields are normally set by the time this runs.
            myBinder = (MusicService.MyBinder) service;
            myBinder.remoteView = remoteViews;
            myBinder.notification = notification;
            myBinder.notificationManager = notificationManager;
            // Called only after the three fields are assigned, since refreshing the title relies
            // on the notification pieces being present.
            myBinder.updataPlayTitle();
        }

        /**
         * Does nothing, so myBinder keeps its last value after a disconnect; only release clears
         * it.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

    }

}
