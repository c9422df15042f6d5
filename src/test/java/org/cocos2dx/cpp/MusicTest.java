/*
 * Robolectric tests for the music player that the C++ side drives through static MusicContext and
 * MusicPlayer calls. Before each test a local HTTP server starts on a free port and records every
 * request, three of its URLs are registered as playable five-minute media, a bearer token is
 * stored in the app's preferences, and the app starts with the music service bound. The main
 * looper is paused, so tests call idle() after each command to run the work it posted. Tests that
 * wait on network threads or the player's timer poll with waitUntil or sleep instead. Native
 * callbacks are caught by ShadowMusicPlayer and checked as strings.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.cpp.music.MusicContext;
import org.cocos2dx.cpp.music.MusicPlayer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import cn.tlrfid.app.xxb.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MusicTest.ShadowMusicPlayer.class)
public class MusicTest {

	/** Records what reaches the C++ side. */
	@Implements(MusicPlayer.class)
	public static class ShadowMusicPlayer {
		/**
		 * Static so the shadow instance and the test share it, and cleared in startApp.
		 * Copy-on-write because callbacks can be added from worker threads while the test thread
		 * polls it through waitUntil.
		 */
		static final List<String> calls = new CopyOnWriteArrayList<>();

		@Implementation
		protected void sendMessageCallback(int what, String msg, int errCode, boolean netAvailable) {
			// The string is matched verbatim, e.g. "sendMessageCallback 0 1 5 true" in
			// everyMinuteOfPlayIsRecorded.
			calls.add("sendMessageCallback " + what + " " + msg + " " + errCode + " " + netAvailable);
		}

		@Implementation
		protected void showMessage(String msg) {
			calls.add("showMessage " + msg);
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();
	private AppActivity app;
	private HttpServer server;
	private String base;
	/** The app's server: path to {status, body}; each request is recorded. */
	private final Map<String, String[]> answers = new ConcurrentHashMap<>();
	/**
	 * Entries read "METHOD path Authorization body". A GET with no body leaves a trailing space,
	 * as in "GET /music/1/ Bearer tok ".
	 */
	private final List<String> requests = new CopyOnWriteArrayList<>();

	@Before
	public void startApp() throws Exception {
		ShadowMusicPlayer.calls.clear();
		// Port 0 lets the OS choose a free port, and only the loopback address is bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The root context catches every path, so each request is recorded before it is answered.
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.add(exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("Authorization")
					+ " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// A path with no registered answer gets 404 with an empty body.
			String[] answer = answers.getOrDefault(path, new String[] {"404", ""});
			byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
			// The length is counted in UTF-8 bytes, not characters, because bodies may hold
			// Chinese text. Headers must be sent before the body is written.
			exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Built from the port actually bound, so every track and record URL in the tests points at
		// this server.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		for (String path : new String[] {"/music/1/", "/music/2/", "/audio/1.mp3"}) {
			// Without registered media info ShadowMediaPlayer cannot prepare a source. Each URL
			// gets a 300,000 ms duration (five minutes), which st_getDuration later returns, and
			// no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + path), new ShadowMediaPlayer.MediaInfo(300_000, 0));
		}
		// commit() writes synchronously, so the token exists before the app starts. Its access
		// value "tok" later shows up as "Bearer tok" in the requests.
		context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit()
				.putString("account.tokeninfo", "{\"access\":\"tok\"}").commit();
		app = AppStartTest.startApp(false);
		// Binds the music service. The following idle() lets the connection and the notification
		// be delivered.
		MusicContext.st_initMusicicServer();
		idle();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static void idle() {
		// Runs every task already due on the main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void setTwoTracks() {
		// Entries are separated by "±" and fields by ";", with the URL first and the title second,
		// so track 0 is "歌一" at /music/1/.
		MusicContext.st_setMusicList(base + "/music/1/;歌一;c1;a1±" + base + "/music/2/;歌二;c2;a2");
	}

	private static MusicPlayer player() {
		// Reads the player singleton from its private static field so tests can reach its
		// MediaPlayer.
		return ReflectionHelpers.getStaticField(MusicPlayer.class, "musicPlayer");
	}

	private Notification notification() {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Looked up by the channel-name string as tag and the NOTIFICATION_ID resource value as
		// id.
		return shadowOf(manager).getNotification(context.getString(R.string.PUSH_CHANNEL_NAME), R.integer.NOTIFICATION_ID);
	}

	/** The notification's view as the system shows it. */
	private FrameLayout notificationView() {
		FrameLayout parent = new FrameLayout(context);
		// Inflating the RemoteViews into a real parent lets tests use findViewById on it as the
		// system would.
		parent.addView(notification().contentView.apply(context, parent));
		return parent;
	}

	private void setNetwork(boolean connected) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the app sees as offline.
		shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	@Test
	public void serviceIsBoundOnceWithItsNotification() {
		Notification notification = notification();
		assertEquals(context.getString(R.string.PUSH_CHANNEL_ID), notification.getChannelId());
		assertEquals(R.layout.musiclayout, notification.contentView.getLayoutId());
		assertEquals(Notification.FLAG_NO_CLEAR, notification.flags);
		// A second init must not bind again, so one connection remains.
		MusicContext.st_initMusicicServer();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
	}

	@Test
	public void listIsSetAndTitled() {
		setTwoTracks();
		assertEquals(2, MusicContext.st_getMusicListSize());
		// The title shows the first track as soon as the list is set, before anything plays.
		assertEquals("歌一", ((TextView) notificationView().findViewById(R.id.widget_title)).getText().toString());
	}

	@Test
	public void playbackControlsDriveThePlayer() {
		setTwoTracks();
		MusicContext.st_play();
		idle();
		assertEquals(MusicPlayer.STATE_PLAY, MusicContext.st_clickState());
		assertTrue(MusicContext.st_isPlay());
		assertEquals(0, MusicContext.st_getPalyIndex());
		assertEquals(R.drawable.ic_pause_black_24dp,
				shadowOf(((ImageView) notificationView().findViewById(R.id.widget_play)).getDrawable()).getCreatedFromResId());
		assertEquals(300_000, MusicContext.st_getDuration());
		MusicContext.st_pause();
		idle();
		assertEquals(MusicPlayer.STATE_PAUSE, MusicPlayer.st_getState());
		assertFalse(MusicPlayer.st_isPlay());

		MusicContext.st_playNext();
		idle();
		// Next moves 0 to 1 and then wraps from 1 back to 0. Previous from 0 wraps to 1.
		assertEquals(1, MusicPlayer.st_getPalyIndex());
		MusicContext.st_playNext();
		idle();
		assertEquals(0, MusicContext.st_getPalyIndex());
		MusicContext.st_playPrev();
		idle();
		assertEquals(1, MusicContext.st_getPalyIndex());
		MusicContext.st_playWidthIndex(0);
		idle();
		assertEquals(0, MusicContext.st_getPalyIndex());
		// Index 2 is past the end of a two-track list, so the index stays 0 and playback goes on.
		MusicContext.st_playWidthIndex(2);
		idle();
		assertEquals(0, MusicContext.st_getPalyIndex());
		assertTrue(MusicContext.st_isPlay());

		MusicContext.st_seekTo(1000);
		idle();
		assertEquals(1000, MusicContext.st_getCurrentPosition());
		MusicContext.st_replay();
		idle();
		// Replay restarts the current track from 0 ms and keeps it playing.
		assertEquals(0, MusicPlayer.st_getCurrentPosition());
		assertTrue(MusicContext.st_isPlay());
		MusicContext.st_stop();
		idle();
		assertEquals(MusicPlayer.STATE_STOP, MusicContext.st_clickState());
		assertFalse(MusicContext.st_isPlay());
	}

	private void complete() {
		// The first idle lets a pending prepare finish so the current MediaPlayer exists before
		// its completion listener is fired. The second idle runs whatever the player posts in
		// reaction.
		idle();
		shadowOf(player().mediaPlayer).invokeCompletionListener();
		idle();
	}

	@Test
	public void playModesChooseTheTrackAfterCompletion() {
		setTwoTracks();
		// Model 1 turns looping on, and st_setLooping(false) turns it off again while leaving the
		// model set.
		MusicContext.st_setModel(1);
		assertEquals(1, MusicContext.st_getModel());
		assertTrue(MusicContext.st_isLooping());
		MusicContext.st_setLooping(false);
		assertFalse(MusicPlayer.st_isLooping());

		// Under model 0, completing the last track (index 1) wraps to index 0 and keeps playing.
		MusicContext.st_setModel(0);
		MusicContext.st_playWidthIndex(1);
		complete();
		assertEquals(0, MusicContext.st_getPalyIndex());
		assertTrue(MusicContext.st_isPlay());

		// Under model 2 with two tracks, completion moves from index 0 to 1.
		MusicContext.st_setModel(2);
		complete();
		assertEquals(1, MusicContext.st_getPalyIndex());

		// Under model 3, completion moves from 0 to 1. Completing the last track then keeps index
		// 1 and the same MediaPlayer, so no new track is started.
		MusicContext.st_setModel(3);
		MusicContext.st_playWidthIndex(0);
		complete();
		assertEquals(1, MusicContext.st_getPalyIndex());
		MediaPlayer last = player().mediaPlayer;
		complete();
		assertEquals(1, MusicContext.st_getPalyIndex());
		assertEquals(last, player().mediaPlayer);

		// With a single-track list, model 2 plays index 0 again after completion.
		MusicContext.st_setMusicList(base + "/music/1/;歌一;c1;a1");
		MusicContext.st_setModel(2);
		MusicContext.st_playWidthIndex(0);
		complete();
		assertEquals(0, MusicContext.st_getPalyIndex());
		assertTrue(MusicContext.st_isPlay());
	}

	private void assertPlaying(String path) {
		// Compares the source the current MediaPlayer was given with the expected URL on the local
		// server.
		assertEquals(DataSource.toDataSource(base + path), shadowOf(player().mediaPlayer).getDataSource());
		assertTrue(MusicContext.st_isPlay());
	}

	@Test
	public void aTrackPickedAfterTheEndPlays() {
		setTwoTracks();
		MusicContext.st_setModel(3);
		MusicContext.st_playWidthIndex(1);
		complete();
		MusicContext.st_playWidthIndex(0);
		idle();
		assertPlaying("/music/1/");

		MusicContext.st_setModel(1);
		MusicContext.st_setLooping(false);
		complete();
		MusicContext.st_playWidthIndex(1);
		idle();
		assertPlaying("/music/2/");
	}

	@Test
	public void aLoadAfterAFailedOneGoesAhead() {
		setTwoTracks();
		// Makes setDataSource throw for this path, so the load fails. The next pick must still
		// load and play its own URL.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/missing.mp3"), new IOException("no such file"));
		MusicContext.st_load("/sdcard/missing.mp3");
		MusicContext.st_playWidthIndex(1);
		idle();
		assertPlaying("/music/2/");
	}

	@Test
	public void notificationButtonsReachTheBinder() {
		setTwoTracks();
		// Each action is sent as its own start command with startId i. After NEXT (i = 1) the
		// index is 1, and after PRV (i = 2) it is 0, which is i % 2.
		String[] actions = {"ACTION_PAUSE", "ACTION_NEXT", "ACTION_PRV", "ACTION_PLAY"};
		int[] ids = {R.string.ACTION_PAUSE, R.string.ACTION_NEXT, R.string.ACTION_PRV, R.string.ACTION_PLAY};
		for (int i = 0; i < ids.length; i++) {
			AppStartTest.musicService.withIntent(new Intent(context.getString(ids[i]))).startCommand(0, i);
			if (i == 0) {
				assertTrue(actions[i], MusicContext.st_isPlay());
			} else if (i < 3) {
				assertEquals(actions[i], i % 2, MusicContext.st_getPalyIndex());
			}
		}
		assertEquals(MusicPlayer.STATE_PAUSE, MusicContext.st_clickState());
		// A null intent and an intent with no action must both leave the paused state as it is.
		AppStartTest.musicService.get().onStartCommand(null, 0, 4);
		AppStartTest.musicService.withIntent(new Intent()).startCommand(0, 5);
		assertEquals(MusicPlayer.STATE_PAUSE, MusicContext.st_clickState());
	}

	@Test
	public void aliModeFetchesThePlayUrlWithTheToken() throws Exception {
		setTwoTracks();
		// In this mode the track URL is not played directly. It is fetched with the bearer token,
		// and the JSON reply gives play_url, can_play and a reason.
		MusicContext.st_setAliModel(true);
		answers.put("/music/1/", new String[] {"200", "{\"play_url\":\"" + base + "/audio/1.mp3\",\"can_play\":true,\"reason\":\"\"}"});
		MusicContext.st_play();
		// The fetch runs off the main thread, so right after st_play the state is still loading.
		assertEquals(MusicPlayer.STATE_LOADING, MusicContext.st_clickState());
		AppStartTest.waitUntil(MusicContext::st_isPlay);
		// The GET carries no body, hence the trailing space.
		assertEquals("GET /music/1/ Bearer tok ", requests.get(0));

		// When can_play is false the reason is passed to showMessage and the state becomes error.
		answers.put("/music/2/", new String[] {"200", "{\"play_url\":\"" + base + "/audio/1.mp3\",\"can_play\":false,\"reason\":\"会员已过期\"}"});
		MusicContext.st_playWidthIndex(1);
		AppStartTest.waitUntil(() -> ShadowMusicPlayer.calls.contains("showMessage 会员已过期"));
		assertEquals(MusicPlayer.STATE_ERROR, MusicContext.st_clickState());

		// When can_play is true but play_url is empty, a separate message is shown.
		answers.put("/music/2/", new String[] {"200", "{\"play_url\":\"\",\"can_play\":true,\"reason\":\"\"}"});
		MusicContext.st_playWidthIndex(1);
		AppStartTest.waitUntil(() -> ShadowMusicPlayer.calls.contains("showMessage 播放链接为空"));

		// A 500 reply leads to the fetch-failure message and the error state.
		answers.put("/music/2/", new String[] {"500", ""});
		MusicContext.st_playWidthIndex(1);
		AppStartTest.waitUntil(() -> ShadowMusicPlayer.calls.contains("showMessage 音乐获取失败"));
		assertEquals(MusicPlayer.STATE_ERROR, MusicContext.st_clickState());
	}

	/**
	 * Lets the clock reach the given play position and the player's per-second check run. The clock
	 * moves right after a check was posted, so that no check runs on the way.
	 */
	private static void playUntil(int millis) throws InterruptedException {
		idle();
		// Spins until the player's timer has posted its next check to the paused main looper.
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			Thread.sleep(2);
		}
		// Advances the looper clock by the distance still to go, e.g. from position 0 to 60,000 ms
		// a jump of 60,000 ms, since the reported position follows that clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis - MusicContext.st_getCurrentPosition()));
		// Waits a little over one second of real time so the timer posts one more check, which the
		// next idle runs with the position at the target.
		Thread.sleep(1100);
		idle();
	}

	@Test
	public void everyMinuteOfPlayIsRecorded() throws Exception {
		setTwoTracks();
		// With recording on, the player reports each full minute of play to the record URL.
		MusicContext.st_setNeedRecord(true);
		MusicContext.st_setRecordUrl(base + "/record");
		answers.put("/record", new String[] {"200", "{\"can_play\":true,\"surplus_count\":5,\"musicid\":\"1\"}"});
		MusicContext.st_play();
		playUntil(60_000);
		AppStartTest.waitUntil(() -> ShadowMusicPlayer.calls.contains("sendMessageCallback 0 1 5 true"));
		// The minute is sent as a form body. A reply with surplus_count 5 for musicid "1" reaches
		// the C++ side as what 0, msg "1", errCode 5 and net true.
		assertEquals("POST /record Bearer tok musicid=1&minute_no=1", requests.get(0));

		// At minute 2 the reply says the track may not play, so a message is shown and playback
		// stops.
		answers.put("/record", new String[] {"200", "{\"can_play\":false,\"surplus_count\":0,\"musicid\":\"1\"}"});
		playUntil(120_000);
		AppStartTest.waitUntil(() -> ShadowMusicPlayer.calls.contains("showMessage 当前歌曲时长已经用完"));
		assertEquals("POST /record Bearer tok musicid=1&minute_no=2", requests.get(1));
		assertFalse(MusicContext.st_isPlay());

		// With an empty record URL, reaching the minute mark only toasts a request to set it.
		MusicContext.st_setRecordUrl("");
		MusicContext.st_playWidthIndex(0);
		playUntil(60_000);
		assertEquals("请设置上传记录URL", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playRestartsWhenTheNetworkIsBack() throws Exception {
		setTwoTracks();
		MusicContext.st_playWidthIndex(1);
		MediaPlayer dropped = player().mediaPlayer;
		setNetwork(false);
		// With the network off, the player gets an error with extra -1004, which equals
		// MediaPlayer.MEDIA_ERROR_IO.
		shadowOf(dropped).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
		// While offline for over three seconds, no new MediaPlayer is made.
		Thread.sleep(3300);
		idle();
		assertEquals(dropped, player().mediaPlayer);
		setNetwork(true);
		// Once the network returns, the same track restarts on a fresh MediaPlayer.
		AppStartTest.waitUntil(() -> player().mediaPlayer != dropped);
		assertNotSame(dropped, player().mediaPlayer);
		assertEquals(1, MusicContext.st_getPalyIndex());
		assertTrue(MusicContext.st_isPlay());
	}

	@Test
	public void releaseStopsUnbindsAndCancelsTheNotification() {
		setTwoTracks();
		MusicContext.st_play();
		// Release stops playback, unbinds the service, cancels the notification and resets the
		// index to -1.
		MusicContext.st_release();
		assertFalse(MusicContext.st_isPlay());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
		assertNull(notification());
		assertEquals(-1, MusicContext.st_getPalyIndex());
		// Destroying the service then leaves the player without a MediaPlayer.
		AppStartTest.musicService.unbind().destroy();
		assertNull(player().mediaPlayer);
	}
}
