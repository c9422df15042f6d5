/*
 * Wraps one Android MediaPlayer as a playlist player, with static st_ methods that forward to the
 * most recently constructed instance. A playlist string is parsed into Data entries. Play, next,
 * previous and index selection pick an entry and either load its URL straight into the player
 * through setDataSource, or, when alimodel is on, first send an authorized OkHttp GET whose
 * response goes to PlayUrlCallback. Most controls do nothing until isMusicInit holds: an instance
 * exists, the player is non-null and the list is non-empty. A timer task is scheduled every second
 * at construction, and neverChickNetwork turns played seconds into a listening record posted once
 * per whole minute.
 */
package org.cocos2dx.cpp.music;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.FormBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicPlayer {
    static String TAG = "MusicPlayer";

    /**
     * Values returned by getState; pause, play, stop and replay set them, and playWidthIndex sets
     * STATE_LOADING before an alimodel lookup.
     */
    public static final int STATE_PLAY = 10001;
    public static final int STATE_PAUSE = 10002;
    public static final int STATE_STOP = 10003;
    public static final int STATE_ERROR = 10004;
    public static final int STATE_LOADING = 10005;

    /**
     * what codes for Messages posted to handler; showMessageToase uses MESSAGE_TOAS and puts the
     * text under the bundle key msg.
     */
    static final int MESSAGE_TOAS = 100;
    static final int MESSAGE_CHICKNETWORK = 101;
    static final int MESSAGE_NEVERCHICKNETWORK = 102;
    public int state = STATE_STOP;

    public native void sendMessageCallback(int what,String msg,int errCode,boolean netAvailable);

    /**
     * Built as a field initializer with this instance, so it exists before the constructor body
     * runs.
     */
    public Handler handler =  new PlayerMessageHandler(this);
    public Context context;

    /**
     * One playlist entry, filled by setMusicList from the four ;-separated fields of a record; as
     * an inner class, each instance belongs to a MusicPlayer.
     */
    public class Data{
        private String url;
        private String name;
        private String image;
        private String author;

        public String getAuthor() {
            return author;
        }

        public String getImage() {
            return image;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
    /**
     * setModel and getModel map LOOP, SINGLE_LOOP, RANDOM and LIST to and from 0..3; INIT is the
     * start value and reads back as -1.
     */
    enum PlayMode {
        LOOP, SINGLE_LOOP, RANDOM, LIST, INIT
    }
    /**
     * -1 means no track chosen yet, which play() treats as a request to start at index 0.
     */
    public int currentPlayIndex = -1;
    public ArrayList<Data> musicList;
    public PlayMode playModel;
    public MediaPlayer mediaPlayer;
    OkHttpClient okHttpClient;

    /**
     * Last constructed instance; initSuccess and every st_ method go through it, and release
     * leaves it set.
     */
    private static MusicPlayer musicPlayer;
    /**
     * When true, tracks are resolved through useAliUrl and prepared asynchronously instead of
     * being loaded directly.
     */
    boolean alimodel = false;
    /**
     * Load gate: setDataSource sets it false while loading and refuses new loads until it is true
     * again; within this class only clearStatue and the IOException path set it back.
     */
    boolean areadlyCanPlay = true;
    boolean networkError = false;
    boolean mastbereloaded = false;

    /**
     * Registers itself as the static instance first, so initSuccess is true even before the player
     * is built; the network task first runs after 1 s, then every second.
     */
    public MusicPlayer(Context context){
        this.context = context;
        musicPlayer = this;
        musicList = new ArrayList<>();
        playModel = PlayMode.INIT;
        timer = new Timer();
        networktimer = new Timer();
        networktimer.schedule(new NeverCheckNetworkTask(this), 1000, 1000);
        initMusicPlayer();
    }

    public static boolean initSuccess(){
        if(musicPlayer!= null) return true;
        return false;
    }

    /**
     * Set by setNeedRecord; gates the per-minute record logic in neverChickNetwork.
     */
    private boolean needSendPosition = false;
    private String recordUrl;
    private String curretnPlayUrl = "";
    /**
     * -1 until a value is read from the player; clearStatue sets it to 0.
     */
    private int currentPosition = -1;
    /**
     * Player position in milliseconds, sampled on each neverChickNetwork tick while playing.
     */
    int reloadPosition = -1;
    private int duration = -1;
    /**
     * Held in seconds, not milliseconds, to match the per-second tick arithmetic.
     */
    private int lastSendPosition = 0;
    private int lastPosition = 0;
    public boolean canplay = true;
    /**
     * Needs all three: an instance, a player, and at least one list entry, so controls stay no-ops
     * until setMusicList has filled the list.
     */
    public boolean isMusicInit() {
        if(!initSuccess()) return false;
        return (mediaPlayer!=null && musicList.size()!=0);
    }

    /**
     * Reads the player only while it is playing with the load gate open and no network error;
     * otherwise the last cached value is returned, so a paused track reports where it stopped.
     */
    public int getCurrentPosition(){
        if(!this.isMusicInit()) return currentPosition;
        if(this.areadlyCanPlay && !this.networkError) {
            if(this.mediaPlayer.isPlaying()) {
                currentPosition = mediaPlayer.getCurrentPosition();
            }
        }
        return currentPosition;
    }

    /**
     * Same caching as getCurrentPosition, so duration stays -1 until the player has been seen
     * playing.
     */
    public int getDuration(){
        if(!this.isMusicInit()) return duration;
        if(this.areadlyCanPlay && !this.networkError) {
            if(this.mediaPlayer.isPlaying()) {
                duration = mediaPlayer.getDuration();
            }
        }
        return duration;
    }

    public int getModel(){
        if(!this.isMusicInit()) return -1;
        if (playModel == PlayMode.LOOP) {
            return 0;
        } else if (playModel == PlayMode.SINGLE_LOOP) {
            return 1;
        } else if (playModel == PlayMode.RANDOM) {
            return 2;
        } else if (playModel == PlayMode.LIST) {
            return 3;
        } else {
            return -1;
        }
    }

    public int getMusicListSize(){
        if(!this.isMusicInit()) return -1;
        return musicList.size();
    }

    public int getPalyIndex(){
        return currentPlayIndex;
    }

    public int getState(){ return state; }


    /**
     * Builds a player only when the field is null; setDataSource nulls it first, so each load gets
     * a fresh player with listeners and looping reapplied from playModel, which keeps single-loop
     * mode across tracks.
     */
    public void initMusicPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(playModel == PlayMode.SINGLE_LOOP);
            mediaPlayer.setOnPreparedListener(new PreparedListener(this));
            mediaPlayer.setOnErrorListener(new PlaybackErrorListener(this));
            mediaPlayer.setOnCompletionListener(new CompletionListener(this));
        }
    }

    public boolean isLooping() {
        if(!this.isMusicInit()) return false;
        return this.mediaPlayer.isLooping();
    }

    public boolean isPlay() {
        if(! this.isMusicInit()) return false;
        // isPlaying throws IllegalStateException in some player states; any exception reads as not
        // playing.
        try{ if (mediaPlayer.isPlaying()) return true; } catch (Exception e){ return false;}
        return false;
    }

    public void pause() {
        if(!this.isMusicInit()) return;
        mediaPlayer.pause();
        state = STATE_PAUSE;
    }

    public void play() {
        if(!this.isMusicInit()) return;
        // The first play with no track chosen starts item 0, and playWidthIndex sets the state.
        // Otherwise the existing player is resumed.
        if (currentPlayIndex == -1 && musicList.size() > 0) {
            currentPlayIndex = 0;
            playWidthIndex(currentPlayIndex);
        } else {
            mediaPlayer.start();
            state = STATE_PLAY;
        }
    }

    public void playNext() {
        if(!this.isNetworkConnected()) return;
        if(!this.isMusicInit()) return;
        // Wraps past the end: with 3 tracks, index 2 goes to 0, and from -1 the first call gives
        // 0.
        currentPlayIndex = currentPlayIndex + 1;
        if (currentPlayIndex >= musicList.size()) currentPlayIndex = 0;
        String url = musicList.get(currentPlayIndex).url;
        // In alimodel the URL is looked up asynchronously and nothing starts here; otherwise the
        // synchronous load is followed by play(), which calls start because the index is no longer
        // -1.
        if(alimodel){
            this.useAliUrl(url);
        }else {
            this.setDataSource(url);
            this.play();
        }
    }

    public void playPrev() {
        if(!this.isNetworkConnected()) return;
        if(!this.isMusicInit()) return;
        currentPlayIndex = currentPlayIndex - 1;
        // With 3 tracks, index 0 wraps to 2.
        if (currentPlayIndex < 0) currentPlayIndex = musicList.size() - 1;
        String url = musicList.get(currentPlayIndex).url;

        if(alimodel){
            this.useAliUrl(url);
        }else {
            this.setDataSource(url);
            this.play();
        }
    }

    public void playWidthIndex(int index) {
        if(!this.isMusicInit()) return;
        // Indices at or past the list size are logged and ignored.
        if (index < musicList.size()) {
            currentPlayIndex = index;
            // A playing track is stopped and its tracking reset before the new one is resolved.
            if(mediaPlayer.isPlaying()){
                stop();
                clearStatue();
            }
            String url = musicList.get(currentPlayIndex).url;
            if(alimodel){
                state = STATE_LOADING;
                this.useAliUrl(url);
            }else {
                this.setDataSource(url);
                this.play();
            }
        }else {
            Log.e(TAG,"播放参数越界错误");
        }
    }

    /**
     * After this, isMusicInit is false because the player is null, so the instance controls become
     * no-ops although initSuccess still returns true.
     */
    public void release() {
        if(initSuccess()) {
            if(mediaPlayer!=null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if(okHttpClient!=null){
                // Cancels every OkHttp call of this client, both record posts and URL lookups.
                okHttpClient.dispatcher().cancelAll();
                okHttpClient= null;
            }

            if(timer!=null){
                timer.cancel();
                timer = null;
            }

            if(networktimer!=null){
                networktimer.cancel();
                networktimer = null;
            }
        }
    }

    public void replay() {
        if(!this.isMusicInit()) return;
        // Tracking is reset so the per-minute record counting restarts from zero along with the
        // track.
        clearStatue();
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
        state = STATE_PLAY;
    }

    public void seekTo(int msec) {
        if(!this.isMusicInit()) return;
        // Seeks are dropped unless the player is playing, so a paused track cannot be moved
        // through this method.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(msec);
        }
    }

    public void setAliModel(boolean model){
        alimodel = model;
    }

    public void stop() {
        if(!this.isMusicInit()) return;
        // Only a playing player is stopped; a paused one keeps STATE_PAUSE.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            clearStatue();
            state = STATE_STOP;
        }
    }

    final void clearStatue(){
        // Puts every tracking field back to its start-of-track value; with lastSendPosition at 0,
        // the first record of a new track is due at minute 1 (60 - 0 >= 60).
        this.currentPosition = 0;
        this.duration = 0;
        reloadPosition = 0;
        networkError = false;
        areadlyCanPlay = true;
        lastSendPosition = 0;
        lastPosition = 0;
        canplay = true;
    }

    public void setDataSource(String url) {
        if(!areadlyCanPlay){
            Log.i(TAG,"音乐正在加载，请稍后重试！");
            return;
        }
        Log.i(TAG,url);
        // Reloading the URL that is already playing is skipped, so repeated loads do not restart
        // the track.
        if(this.curretnPlayUrl.equals(url)) {
            if(this.mediaPlayer!=null) if (this.mediaPlayer.isPlaying()) {
                Log.i(TAG,"当前音乐正在播放");
                return;
            }
        }
        Log.i(TAG,"初始状态更新");
        clearStatue();
        // The gate is closed before teardown so a concurrent load request is refused while this
        // one is in progress.
        areadlyCanPlay = false;
        // MediaPlayer accepts setDataSource only in its idle state, so the old player is released
        // and a new one built instead of being reused.
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
        initMusicPlayer();
        try {
            mediaPlayer.setDataSource(url);
            // prepareAsync returns at once and the prepared listener is notified later; prepare
            // blocks until ready, which lets the callers' immediate play() start the track.
            if(alimodel)
                mediaPlayer.prepareAsync();
            else
                mediaPlayer.prepare();
        } catch (IOException e) {
            // The failure is logged and the next load may go ahead. curretnPlayUrl is still updated
            // below.
            e.printStackTrace();
            areadlyCanPlay = true;
        }
        this.curretnPlayUrl = url;
    }

    public void setLooping(boolean isLooping) {
        if(this.isMusicInit()) {
            mediaPlayer.setLooping(isLooping);
        }
    }

    ///0：顺序循环 1：单曲循环 2：随机播放 3：列表播放
    public void setModel(int model){
        if (mediaPlayer != null) {
            Log.i(TAG,"setModel:"+model);
            if(model==0){
                playModel = PlayMode.LOOP;
                mediaPlayer.setLooping(false);
            }else if(model==1){
                playModel = PlayMode.SINGLE_LOOP;
                mediaPlayer.setLooping(true);
            }else if(model==2){
                playModel = PlayMode.RANDOM;
                mediaPlayer.setLooping(false);
            }else if(model==3){
                playModel = PlayMode.LIST;
                mediaPlayer.setLooping(false);
            }else {
                playModel = PlayMode.INIT;
                mediaPlayer.setLooping(false);
            }
        }
    }

    /**
     * musicListStr 播放列表字符串传入音乐播放器
     */
    public void setMusicList(String musicListStr){
        // The old list is cleared even when no player exists, leaving the list empty in that case.
        musicList.clear();
        if (mediaPlayer != null) {

            // Records are separated by ± and fields by ; in the order url;name;cover;author, so
            // "u1;n1;c1;a1±u2;n2;c2;a2" gives two entries; a record with fewer than four fields
            // throws ArrayIndexOutOfBoundsException.
            String datas[] = musicListStr.split("±");
            if(datas.length==0){
                String fields[] = musicListStr.split(";");
                String url = fields[0];
                String name = fields[1];
                String coverUrl = fields[2];
                String author = fields[3];
                Data data = new Data();
                data.setUrl(url);
                data.setName(name);
                data.setImage(coverUrl);
                data.setAuthor(author);
                musicList.add(data);
            }else{
                for(int i=0;i<datas.length;i++)
                {
                    String value = datas[i];
                    String fields[] = value.split(";");
                    String url = fields[0];
                    String name = fields[1];
                    String coverUrl = fields[2];
                    String author = fields[3];
                    Data data = new Data();
                    data.setUrl(url);
                    data.setName(name);
                    data.setImage(coverUrl);
                    data.setAuthor(author);
                    musicList.add(data);
                }
            }
            if(musicList.size()>0) {

                // The first title is sent to the notification whether or not anything is playing.
                setNotificationMessage(musicList.get(0).getName());
            }
        }
    }

    final void setNotificationMessage(String message){
        // context must be a MusicService, or the cast throws ClassCastException.
        if (context!= null && ((MusicService) context).myBinder!=null) {
            (((MusicService) context).myBinder).setTitle(message);
        }
    }

    /**
     * Picks uniformly from 0..size-1 and draws again when the pick equals index, unless the list
     * has a single track. With 5 tracks the range is 0..4.
     */
    final int getRandom(int index) {
        // An empty list gives MAX -1, so the formula yields 0 and no redraw happens.
        int MAX = musicList.size() - 1;
        int MIN = 0;
        int result = (int) (MIN + Math.random() * (MAX - MIN + 1));
        if (result == index && MAX > MIN) {
            result = getRandom(index);
        }

        return result;
    }


    /**
     * 静态方法供cpp调用
     */
    public static int st_getCurrentPosition(){
        // Like every st_ method here, forwards to the static instance and falls back to -1, false
        // or STATE_ERROR when there is none.
        if(initSuccess()){
            return musicPlayer.getCurrentPosition();
        }
        return -1;
    }
    public static int st_getDuration(){
        if(initSuccess()){
            return musicPlayer.getDuration();
        }
        return -1;
    }
    public static int st_getModel(){
        if(initSuccess()){
            return musicPlayer.getModel();
        }
        return -1;
    }
    public static int st_getMusicListSize(){
        if(initSuccess()){
            return musicPlayer.getMusicListSize();
        }
        return -1;
    }
    public static int st_getPalyIndex(){
        if(initSuccess()){
            return musicPlayer.getPalyIndex();
        }
        return -1;
    }
    public static int st_getState(){
        if(initSuccess()){
            return musicPlayer.getState();
        }
        return  STATE_ERROR;
    }
    public static boolean st_isLooping(){
        if(initSuccess()){
            return musicPlayer.isLooping();
        }
        return false;
    }
    public static boolean st_isPlay(){
        if(initSuccess()){
            return musicPlayer.isPlay();
        }
        return false;
    }

    public static void st_pause(){
        if(initSuccess()){
            musicPlayer.pause();
        }
    }
    public static void st_play(){
        if(initSuccess()){
            musicPlayer.play();
        }
    }
    public static void st_playNext(){
        if(initSuccess()){
            musicPlayer.playNext();
        }
    }
    public static void st_playPrev(){
        if(initSuccess()){
            musicPlayer.playPrev();
        }
    }
    public static void st_playWidthIndex(int index){
        if(initSuccess()){
            musicPlayer.playWidthIndex(index);
        }
    }
    public static void st_release(){
        if(initSuccess()){
            musicPlayer.release();
        }
    }
    public static void st_replay(){
        if(initSuccess()){
            musicPlayer.replay();
        }
    }
    public static void st_load(String url){
        if(initSuccess()){
            // setDataSource does not check isMusicInit, so this can load a URL before any playlist
            // is set, as long as a player exists.
            musicPlayer.setDataSource(url);
        }
    }
    public static void st_seekTo(int time){
        if(initSuccess()){
            musicPlayer.seekTo(time);
        }
    }

    public static void st_setAliModel(boolean model){
        if(initSuccess()){
            musicPlayer.setAliModel(model);
        }
    }

    public static void st_setLooping(boolean looping){
        if(initSuccess()){
            musicPlayer.setLooping(looping);
        }
    }
    public static void st_setModel(int model){
        if(initSuccess()){
            musicPlayer.setModel(model);
        }
    }
    public static void st_setMusicList(String musicList){
        if(initSuccess()){
            musicPlayer.setMusicList(musicList);
        }
    }

    public static void st_stop(){
        if(initSuccess()){
            musicPlayer.stop();
        }
    }

    /**
     * 设置是否需要发送记录请求
     * @param canSend
     */
    public void setNeedRecord(boolean canSend){
        this.needSendPosition = canSend;
    }

    /**
     * 设置音频上传路径
     * @param url
     */
    public void setRecordUrl(String url){
        this.recordUrl = url;
    }

    public void requestSendPosition(int settime){
        // Without a record URL a toast is posted through the handler and nothing is sent.
        if(recordUrl ==null || recordUrl.isEmpty()) {
            this.showMessageToase("请设置上传记录URL");
            return;
        }
        String musicId = getMusicIdWithIndex(currentPlayIndex);
        // The token is read from the shared preferences file as JSON with an access field; if it
        // does not parse, token stays empty and the request still goes out with an empty
        // Authorization header.
        SharedPreferences preferences = context.getSharedPreferences("Cocos2dxPrefsFile",Context.MODE_PRIVATE);
        String tontenStr = preferences.getString("account.tokeninfo","");
        String token = "";
        //获取json对象
        try {
            JSONObject jsontoken = new JSONObject(tontenStr);

            token = "Bearer "+jsontoken.get("access").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The client is created lazily and shared with useAliUrl; release sets it back to null.
        if(okHttpClient == null) okHttpClient = new OkHttpClient();
        String tag = context.getPackageName()+".requestSendPosition";
        // Only the newest record post stays in flight; its tag differs from the plain package-name
        // tag used by useAliUrl, so URL lookups are not cancelled.
        cancelTag(tag);

        // musicid comes from the current track's URL and minute_no is the whole minute just
        // reached, for example 3 at 180 s.
        FormBody body = new FormBody.Builder()
                .add("musicid",musicId)
                .add("minute_no",String.valueOf(settime))
                .build();
        String url = recordUrl;
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .tag(tag)
                .addHeader("Authorization", token)
                .post(body)
                .build();
        okhttp3.Call call = okHttpClient.newCall(request);
        call.enqueue(new CanPlayCheckCallback(this));
    }

    /**
     * 开启通讯方式例如http请求
     */

    private void useAliUrl(String url){
        // Same token handling as requestSendPosition.
        SharedPreferences preferences = context.getSharedPreferences("Cocos2dxPrefsFile",Context.MODE_PRIVATE);
        String tontenStr = preferences.getString("account.tokeninfo","");
        String token = "";
        //获取json对象
        try {
            JSONObject jsontoken = new JSONObject(tontenStr);

            token = "Bearer "+jsontoken.get("access").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(okHttpClient == null) okHttpClient = new OkHttpClient();
        String tag = context.getPackageName();
        // Cancelling earlier lookups first means only the latest track choice can receive a URL
        // response.
        cancelTag(tag);
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .tag(tag)
                .addHeader("Authorization", token)
                .get()
                .build();
        okhttp3.Call call = okHttpClient.newCall(request);
        // The response goes to PlayUrlCallback, which is built with this instance.
        call.enqueue(new PlayUrlCallback( this));
    }

    public void cancelTag(Object tag) {
        // Cancels matching calls in both the dispatcher's waiting queue and its running set; calls
        // without a tag or from another client are left alone.
        if (tag == null || okHttpClient==null) return;
        for (okhttp3.Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
                Log.i(TAG,"清除請求隊列"+call.request().tag());
            }
        }
        for (okhttp3.Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
                Log.i(TAG,"清除請求"+call.request().tag());
            }
        }
    }
    public boolean isNetworkConnected() {
        // False when there is no context or no active network; otherwise the active network's
        // isAvailable decides.
        if(context!= null){
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
            return false;
        }
        return false;
    }
    public String getMusicIdWithIndex(int index){
        String url = musicList.get(index).getUrl();
        int index1;
        String tempIndex = "";
        // Scans backwards for the last slash, skipping one at the very end, so "a/b/123/" stops at
        // the slash before 123 and the substring, which drops the final character, yields "123".
        for (index1 = url.length() - 1; index1 >= 0; index1--) {
            if (url.charAt(index1) == '/'&&index1!=url.length() - 1)
                break;
        }
        // With no usable slash the index ends at 0, and the id stays empty.
        if (index1 < 0) index1 = 0;
        if (index1 != 0) {
            tempIndex = url.substring(index1+1, url.length()-1);
        }
        return tempIndex;
    }
    /**
     * 在android的uithread的looper里处理msg。来执行toast
     * @param msg
     */
    public void showMessageToase(String msg){
        // The message is handled on the handler's looper, so callers on other threads can request
        // a toast.
        Message smg = new Message();
        smg.what = MESSAGE_TOAS;
        Bundle bundle = new Bundle();
        bundle.putString("msg",msg); //往Bundle中存放数据
        smg.setData(bundle);
        handler.sendMessage(smg);
    }
    public native void showMessage(String msg);

    Timer timer;
    Timer networktimer;

    public void neverChickNetwork(){
        // Runs the per-minute record logic once per call, using whole seconds of the current
        // position.
        if(!this.isMusicInit()) return;
        try {
            if (mediaPlayer.isPlaying()) {
                reloadPosition = mediaPlayer.getCurrentPosition();
                if (needSendPosition) {
                    //每分钟发送一次请求
                    Log.i(TAG,"当前播放时间:"+reloadPosition/1000);
                    int sc = reloadPosition/1000;
                    // sc is the second within the minute; only a whole minute such as 180 s (sc 0)
                    // can trigger a post.
                    sc = sc%60;
                    Log.i(TAG,"sc:"+sc);
                    if(sc==0){
                        // Elapsed seconds since the last seek point or track start; at 180 s with
                        // lastSendPosition 0 this is 180, so minute 3 is posted.
                        sc = Math.abs(reloadPosition/1000-lastSendPosition);
                        Log.i(TAG,"---------------------时间间隔计算 sc:"+sc);
                        //至少要超过60次
                        if(sc>=60){
                            sc = reloadPosition/1000;
                            Log.i(TAG,"---------------------发送数据 sc:"+sc/60);
                            int settime = sc/60;
                            requestSendPosition(settime);
                        }else {
                            Log.i(TAG,"---------------------时间间隔不足，不需要发送记录数据");
                        }
                    }
                    // A jump of more than 5 s between ticks is treated as a seek, and the seek
                    // point becomes the new base, so at least 60 s must play after a seek before
                    // the next post.
                    if(Math.abs(reloadPosition/1000-lastPosition)>5){
                        lastSendPosition = reloadPosition/1000;
                        Log.i(TAG,"---------------------拖动时间" + lastSendPosition);
                    }
                    // lastPosition keeps this tick's second so the next tick can detect a jump.
                    lastPosition = reloadPosition/1000;
                }
            }
        }catch (Exception e){
            Log.e(TAG,"播放状态获取异常");
        }
    }

    public void startChickNetwork(){
        // Once a network is available, the timer is cancelled and the current index is loaded
        // again through playWidthIndex; otherwise only the saved position is logged.
        if(isNetworkConnected()){
            timer.cancel();//终止定时器
            timer = null;
            Log.i(TAG,"网络恢复连接");
            playWidthIndex(currentPlayIndex);
        }else {
            Log.i(TAG,"网络未连接");
            Log.i(TAG,"currentPosition:"+ reloadPosition);
        }
    }

}
