/*
 * Tests PayHelper.payment, which takes a pay type (1 for Alipay, 2 for WeChat), an order JSON and
 * a sandbox flag, and reports outcomes through the static onPayResult that ShadowPayHelper
 * records. Alipay's PayTask and WeChat's IWXAPI are shadowed so each test chooses what they
 * answer, and the SDK packages are instrumented so that these shadows can apply. startApp resets
 * the shadows' statics before each test and starts the app.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.cpp.pay.PayHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.alipay", "com.tencent"},
		shadows = {PayTest.ShadowPayHelper.class, PayTest.ShadowPayTask.class, PayTest.ShadowIWXAPI.class})
public class PayTest {

	/** Records what reaches the C++ side. */
	@Implements(PayHelper.class)
	public static class ShadowPayHelper {
		/**
		 * Copy-on-write because results can be added off the test thread while nextResult polls.
		 */
		static final List<String> calls = new CopyOnWriteArrayList<>();

		@Implementation
		protected static void onPayResult(int code, boolean success, String message, String result, boolean callRefer) {
			// Recorded as "code success message result callRefer". An empty result leaves two
			// spaces in a row.
			calls.add(code + " " + success + " " + message + " " + result + " " + callRefer);
		}
	}

	/** The test's own answer for Alipay; null leaves the stand-in's. */
	@Implements(PayTask.class)
	public static class ShadowPayTask {
		static String status;
		@RealObject
		PayTask real;

		@Implementation
		protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
			if (status == null) {
				// directlyOn calls the SDK's own payV2 without the shadow, which in these tests
				// yields result status 4000.
				return Shadow.directlyOn(real, PayTask.class, "payV2",
						ReflectionHelpers.ClassParameter.from(String.class, orderInfo),
						ReflectionHelpers.ClassParameter.from(boolean.class, showLoading));
			}
			// Otherwise the reply carries the chosen status and a result of "paid " plus the order
			// info, e.g. "paid o1".
			Map<String, String> answer = new HashMap<>();
			answer.put("resultStatus", status);
			answer.put("result", "paid " + orderInfo);
			return answer;
		}
	}

	/** The test's own WeChat app: its API level and whether it takes the request. */
	@Implements(IWXAPI.class)
	public static class ShadowIWXAPI {
		static int level;
		static boolean takes;
		static PayReq sent;

		@Implementation
		protected int getWXAppSupportAPI() {
			// A level of 0, as set in startApp, makes the app treat WeChat pay as unsupported.
			return level;
		}

		@Implementation
		protected boolean sendReq(PayReq request) {
			// Keeps the request so its fields can be checked, and returns whether the app
			// "accepted" it.
			sent = request;
			return takes;
		}
	}

	@Before
	public void startApp() throws Exception {
		ShadowPayHelper.calls.clear();
		ShadowPayTask.status = null;
		ShadowIWXAPI.level = 0;
		ShadowIWXAPI.sent = null;
		AppStartTest.startApp(false);
	}

	private static String nextResult() throws InterruptedException {
		AppStartTest.waitUntil(() -> !ShadowPayHelper.calls.isEmpty());
		// Removes the oldest result, so each call returns the next one in order.
		return ShadowPayHelper.calls.remove(0);
	}

	private static Object env() {
		// Reads the environment Alipay's EnvUtils holds in its static field.
		return ReflectionHelpers.getStaticField(EnvUtils.class, "env");
	}

	@Test
	public void alipayAnswersThroughOnPayResult() throws Exception {
		// The flag true selects the sandbox and toasts about it, and false later switches back to
		// online.
		PayHelper.payment(1, "{\"order_info\":\"o1\"}", true);
		assertEquals(EnvUtils.EnvEnum.SANDBOX, env());
		assertEquals("当前正在使用沙箱进行支付", ShadowToast.getTextOfLatestToast());
		assertEquals("1 false 支付失败，错误码: 4000, 错误信息: 支付服务不可用  true", nextResult());

		ShadowPayTask.status = "9000";
		PayHelper.payment(1, "{\"order_info\":\"o1\"}", false);
		assertEquals(EnvUtils.EnvEnum.ONLINE, env());
		// "o1" from order_info is what reaches payV2, so the result reads "paid o1".
		assertEquals("1 true 支付成功 paid o1 true", nextResult());
	}

	@Test
	public void weixinPayNeedsTheWeixinApp() throws Exception {
		String order = "{\"order_info\":{\"appid\":\"a\",\"prepayid\":\"p\",\"package\":\"Sign=WXPay\",\"partnerid\":\"m\","
				+ "\"noncestr\":\"n\",\"timestamp\":\"1700000000\",\"sign\":\"s\"}}";
		// With support level 0 the request is refused before anything is sent.
		PayHelper.payment(2, order, false);
		assertEquals("2 false 不支持微信支付  false", nextResult());

		ShadowIWXAPI.level = 570425345;
		ShadowIWXAPI.takes = true;
		PayHelper.payment(2, order, false);
		PayReq sent = ShadowIWXAPI.sent;
		// Every PayReq field is copied from the order_info object of the same name, with package
		// mapped to packageValue.
		assertEquals("a p Sign=WXPay m n 1700000000 s", sent.appId + " " + sent.prepayId + " " + sent.packageValue + " "
				+ sent.partnerId + " " + sent.nonceStr + " " + sent.timeStamp + " " + sent.sign);
		// When the WeChat app takes the request, no result is reported at this point.
		assertTrue(ShadowPayHelper.calls.isEmpty());

		ShadowIWXAPI.takes = false;
		PayHelper.payment(2, order, false);
		// When sendReq returns false, a request failure is reported.
		assertEquals("2 false 支付请求失败  false", nextResult());
	}

	@Test
	public void badRequestsAreAnsweredWithErrors() throws Exception {
		// Type 3 is rejected as unsupported, and an order without order_info is rejected as
		// missing.
		PayHelper.payment(3, "{\"order_info\":\"o1\"}", false);
		assertEquals("3 false 参数错误，不支持的支付类型  false", nextResult());
		PayHelper.payment(1, "{}", false);
		assertEquals("1 false 参数错误，订单信息不存在  false", nextResult());
	}
}
