/*
 * Robolectric tests of the push bridge. A shadow replaces AliPushHelper's native-facing methods
 * with methods that record one line each into a shared list, so every test checks what would reach
 * the C++ side. Tests start the app through AppStartTest.startApp, send SDK broadcasts to
 * AliPushReceiver, or open the popup activity. They then drive the main looper and poll with
 * waitUntil, because the helper's task runs off the test thread. The @Before step empties the
 * recorded calls, the message queue and the refresh flag, since all three are static and outlive
 * each test.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Parcel;

import com.alibaba.sdk.android.push.MessageReceiver;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.cpp.ali.AliPushHelper;
import org.cocos2dx.cpp.ali.AliPushMessage;
import org.cocos2dx.cpp.ali.AliPushPopupActivity;
import org.cocos2dx.cpp.ali.AliPushReceiver;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import cn.tlrfid.app.xxb.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AliPushTest.ShadowAliPushHelper.class)
public class AliPushTest {

	/** Records what reaches the C++ side. */
	@Implements(AliPushHelper.class)
	public static class ShadowAliPushHelper {
		/**
		 * A copy-on-write list, because the helper's task thread adds lines while the test thread
		 * reads them.
		 */
		static final List<String> calls = new CopyOnWriteArrayList<>();

		@Implementation
		protected void bindOnFailed(String code, String message) {
			calls.add("bindOnFailed " + code);
		}

		@Implementation
		protected void bindOnSuccess(String deviceId) {
			calls.add("bindOnSuccess " + deviceId);
		}

		@Implementation
		protected void refreshNoticeNumber() {
			calls.add("refreshNoticeNumber");
		}

		@Implementation
		protected void sendMessage(String title, String message, String extraMsgs) {
			calls.add("sendMessage " + title + " " + message + " " + extraMsgs);
		}

		@Implementation
		protected void unBindOnFailed(String code, String message) {
			calls.add("unBindOnFailed " + code);
		}

		@Implementation
		protected void unBindOnSuccess(String message) {
			calls.add("unBindOnSuccess");
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void clear() {
		ShadowAliPushHelper.calls.clear();
		AliPushHelper.MESSAGE_QUEUE.clear();
		AliPushHelper.needToRefreshMessageNum.set(false);
	}

	/**
	 * True when any log line under the helper's tag starts with message. The prefix match lets a
	 * check ignore the tail, such as the device id's value.
	 */
	private static boolean logged(String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AliPushHelper.TAG)) {
			if (item.msg.startsWith(message)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void appStartCreatesTheChannelAndRegistersTheDevice() {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel channel = manager.getNotificationChannel(context.getString(R.string.ALI_PUSH_CHANNEL_ID));
		assertEquals(context.getString(R.string.ALI_PUSH_CHANNEL_NAME), channel.getName().toString());
		assertEquals(context.getString(R.string.ALI_PUSH_CHANNEL_DESC), channel.getDescription());
		assertTrue(logged("DeviceId: "));
		assertFalse(logged("DeviceId: null"));
		assertTrue(logged("MiPushRegister@xiaomiId:xiaomi-push-id"));
		assertTrue(logged("OppoRegister@oppoAppKey:oppo-push-app-key"));
	}

	@Test
	public void accountIsBoundAndUnbound() throws Exception {
		AppStartTest.startApp(false);
		AliPushHelper.st_bindAccount("user1");
		// Binding an empty account is expected to fail with ACCOUNT_EMPTY. Unbinding the same
		// account twice is expected to succeed once and then fail.
		AliPushHelper.st_bindAccount("");
		AliPushHelper.st_unbindAccount("user1");
		AliPushHelper.st_unbindAccount("user1");
		// The first call carries a generated id, so only its shape is checked. The remaining three
		// calls must follow in exactly this order.
		assertTrue(ShadowAliPushHelper.calls.get(0).matches("bindOnSuccess \\w+"));
		assertEquals(List.of("bindOnFailed ACCOUNT_EMPTY", "unBindOnSuccess", "unBindOnFailed ACCOUNT_NOT_BOUND"),
				ShadowAliPushHelper.calls.subList(1, 4));
	}

	/**
	 * Sends an SDK-style broadcast straight to the receiver class. The summary and extra map are
	 * fixed; only the action and title vary.
	 */
	private void broadcast(String action, String title) {
		context.sendBroadcast(new Intent(action).setClass(context, AliPushReceiver.class)
				.putExtra(MessageReceiver.EXTRA_TITLE, title).putExtra(MessageReceiver.EXTRA_SUMMARY, "摘要")
				.putExtra(MessageReceiver.EXTRA_MAP, "{\"id\":\"7\"}"));
	}

	@Test
	public void notificationRaisesTheCountRefresh() throws Exception {
		AppStartTest.startApp(false);
		broadcast(MessageReceiver.ACTION_NOTIFICATION, "通知");
		// Idling delivers the broadcast. The flag is set at once, while the refresh call arrives
		// later from the helper's task.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AliPushHelper.needToRefreshMessageNum.get());
		AppStartTest.waitUntil(() -> ShadowAliPushHelper.calls.contains("refreshNoticeNumber"));
	}

	@Test
	public void newestOpenedNotificationIsSent() throws Exception {
		AppStartTest.startApp(false);
		// Both notifications are opened before the task runs, and only the newer one must reach
		// sendMessage. The test therefore waits for the first call, then waits 100 ms more to
		// catch any second call.
		broadcast(MessageReceiver.ACTION_OPENED, "旧");
		broadcast(MessageReceiver.ACTION_OPENED, "新");
		shadowOf(Looper.getMainLooper()).idle();
		AppStartTest.waitUntil(() -> !ShadowAliPushHelper.calls.isEmpty());
		Thread.sleep(100);
		assertEquals(List.of("sendMessage 新 摘要 {\"id\":\"7\"}"), ShadowAliPushHelper.calls);
	}

	@Test
	public void popupStartStoresTheNoticeForAppActivity() throws Exception {
		Intent notice = new Intent(context, AliPushPopupActivity.class).putExtra(MessageReceiver.EXTRA_TITLE, "标题")
				.putExtra(MessageReceiver.EXTRA_SUMMARY, "摘要").putExtra(MessageReceiver.EXTRA_MAP, "{\"id\":\"7\"}");
		// setup takes the popup through create to resume. The notice must be stored at once, but
		// AppActivity must start only after the delay: nothing has started before the 500 ms idle.
		AliPushPopupActivity popup = Robolectric.buildActivity(AliPushPopupActivity.class, notice).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences prefs = context.getSharedPreferences("aliCloudPrefs", Context.MODE_PRIVATE);
		assertTrue(prefs.getString(AliPushHelper.PREFS_KEY_ALI_NOTICE, "").contains("标题"));
		assertNull(shadowOf(popup).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent main = shadowOf(popup).getNextStartedActivity();
		assertTrue(popup.isFinishing());

		// Started with the popup's intent, AppActivity takes the stored notice, which clears the
		// preference. Its task then sends a refresh followed by the message.
		AppActivity app = Robolectric.buildActivity(AppActivity.class, main).setup().get();
		assertFalse(prefs.contains(AliPushHelper.PREFS_KEY_ALI_NOTICE));
		AppStartTest.waitUntil(() -> ShadowAliPushHelper.calls.size() == 2);
		assertEquals(List.of("refreshNoticeNumber", "sendMessage 标题 摘要 {\"id\":\"7\"}"), ShadowAliPushHelper.calls);
		// This app was not started through startApp, which stops only the app it last started, so
		// its task is stopped here.
		app.aliPushHelper.stopTask();
	}

	@Test
	public void messageComesBackWholeFromAParcel() {
		Parcel parcel = Parcel.obtain();
		new AliPushMessage("标题", "摘要", "{\"id\":\"7\"}").writeToParcel(parcel, 0);
		// Rewinding to position 0 is needed before reading; otherwise CREATOR would start reading
		// past the written data.
		parcel.setDataPosition(0);
		assertEquals(new AliPushMessage("标题", "摘要", "{\"id\":\"7\"}").toString(), AliPushMessage.CREATOR.createFromParcel(parcel).toString());
	}

	@Test
	public void staticCallsOnlyLogBeforeTheHelperExists() {
		// Clearing the static instance mimics calls that arrive before AliPushHelper exists. Such
		// calls must only log the init hint and record nothing.
		ReflectionHelpers.setStaticField(AliPushHelper.class, "tool", null);
		AliPushHelper.st_bindAccount("user1");
		AliPushHelper.st_unbindAccount("user1");
		assertTrue(ShadowAliPushHelper.calls.isEmpty());
		assertTrue(logged("请初始化当前对象"));
	}
}
