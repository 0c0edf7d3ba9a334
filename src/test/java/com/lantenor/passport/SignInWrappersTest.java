/*
 * Drives each sign-in wrapper inside a Robolectric activity and checks the line it hands to the
 * shared MarketLogin, whose sendToServer joins uid, account, code and token with spaces and stores
 * the result in signedIn. Before each test, start builds a fresh activity and ServicesStandIn and
 * points the lantenor.cdkey.url property at it. After each test, stop shuts the ServicesStandIn
 * and clears that property. Wrappers that take no MarketLogin are driven through their own calls,
 * and the test then forwards their account to market itself.
 */
package com.lantenor.passport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.lantenor.pay.PayForm;
import com.lantenor.tool.LantenorConnectManager;
import com.qihoopay.android.pay.QiHooPay;

import lantenor.services.ServicesStandIn;

/**
 * The sign-in wrappers of com.lantenor.passport other than UC, each from its public call through
 * its SDK's stand-in, handing the account to a MarketLogin as LoginSdkUC does; the app-list upload
 * to the log stand-in; a CD-key asked of the CD-key stand-in, which refuses it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignInWrappersTest {
	private Activity activity;
	private ServicesStandIn services;
	/** What the wrappers handed to sendToServer: uid, account, code, token. */
	private final List<String> signedIn = new ArrayList<>();
	/**
	 * The failure and error callbacks record nothing, so a failed sign-in leaves signedIn empty
	 * and shows up as a size or content mismatch.
	 */
	private final MarketLogin market = new MarketLogin() {
		public void sendToServer(Activity a, String uid, String accountName, int code, String token) {
			signedIn.add(uid + " " + accountName + " " + code + " " + token);
		}

		public void onLoginFail() {
		}

		public void onError(Exception e) {
		}
	};

	@Before
	public void start() throws Exception {
		// setup() runs the activity through create, start and resume, so each wrapper gets a live
		// Activity.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		services = new ServicesStandIn(0);
		// Used by cdKeyIsRefusedAndTheCallerSeesIt, which expects its refusal to come from this
		// ServicesStandIn path.
		System.setProperty("lantenor.cdkey.url", services.baseUrl() + "gamelog/usecdkey.do");
	}

	@After
	public void stop() {
		services.stop();
		// The property is cleared so it does not carry into other test classes that run in the
		// same JVM.
		System.clearProperty("lantenor.cdkey.url");
	}

	@Test
	public void xiaomiHandsItsSession() {
		LoginSdkMI.miLogin(activity, market, "2882");
		// The mask clears the sign bit of the hash. For example, the negative hash -985752863
		// becomes 1161730785.
		long uid = "player".hashCode() & 0x7fffffffL;
		// The expected line has uid MI, account uid_mi-player_2882, code 0 and an empty token,
		// which leaves a space before the closing bracket.
		assertEquals("[MI " + uid + "_mi-player_2882 0 ]", signedIn.toString());
	}

	@Test
	public void ninetyOneHandsItsSessionAndUser() {
		LoginSdk91.login91(activity, 101, "key", market);
		// Pending main-looper tasks run first, so a result delivered there is counted before
		// signedIn is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, signedIn.size());
		String[] handed = signedIn.get(0).split(" ");
		assertEquals("91pay", handed[0]);
		// The token (field 3) must prefix the account, and the app id 101 must end it. The message
		// shows the account on failure.
		assertTrue(handed[1], handed[1].startsWith(handed[3] + "_") && handed[1].endsWith("_101"));
		assertEquals("0", handed[2]);
	}

	@Test
	public void downjoyHandsItsTokenAsTheSession() {
		LoginSdkDJ.initDJ(activity, "http://127.0.0.1:1/", "3", "dj_a", 1, 2, "m", "a", "1", "k");
		LoginSdkDJ.djLogin(activity, "", "", "", market);
		// This is the same mask as at 730, but on an int. It again gives 1161730785.
		int mid = "player".hashCode() & 0x7fffffff;
		// The fourth init argument, dj_a, comes back as the uid, and the token field is empty.
		assertEquals("[dj_a sdk_" + mid + "_dj-player 0 ]", signedIn.toString());
	}

	@Test
	public void qqSignsInAndItsHandlerHandsTheUser() {
		LoginSdkQQ.initSdk(activity);
		// This handler forwards to market the way the other wrappers do. A failure sends code -1,
		// which the " 0 " check below rejects.
		LoginSdkQQ.requestQQLogin(new LoginSdkQQ.LoginSdkHandler() {
			public void onLoginSuccess(String token, String secret, String userId, String key) {
				market.sendToServer(activity, "QQ", userId, 0, token);
			}

			public void onLoginFailure(String message, int code) {
				market.sendToServer(activity, "QQ", null, -1, "");
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, signedIn.size());
		assertTrue(signedIn.get(0), signedIn.get(0).startsWith("QQ ") && signedIn.get(0).contains(" 0 "));
		// The signed-in state must still hold in LoginSdkQQ after the success callback.
		assertTrue(LoginSdkQQ.isQQLogined());
	}

	@Test
	public void qihoo360LoginPageAnswerIsRead() {
		LoginSdk360.init360(activity, "360id", "code", "game", "appkey", "private");
		LoginSdk360.login360();
		// notifyOnLogin must accept the QiHooPay response and set accessCode from it.
		assertTrue(LoginSdk360.notifyOnLogin(QiHooPay.response()));
		assertEquals("qh-player", LoginSdk360.accessCode);
		market.sendToServer(activity, "360", LoginSdk360.accessCode, 0, "");
		assertEquals("[360 qh-player 0 ]", signedIn.toString());
	}

	@Test
	public void appListGoesToTheLogStandIn() throws Exception {
		PayForm.upAppList(activity, "3", "key", services.baseUrl() + "gs/");
		// Polls up to 100 times at 50 ms each, about 5 seconds, until the upload path appears in
		// services.uploads.
		for (int i = 0; i < 100 && !services.uploads.containsKey("/gs/upld/upandinfo.do"); i++) {
			Thread.sleep(50);
		}
		List<String> lists = services.uploads.get("/gs/upld/upandinfo.do");
		assertEquals(1, lists.size());
		// Exactly one non-empty body must have arrived.
		assertTrue(lists.get(0), lists.get(0).length() > 0);
	}

	@Test
	public void cdKeyIsRefusedAndTheCallerSeesIt() {
		String[] answer = LantenorConnectManager.GetCode(activity, "ABCD-1234");
		// GetCode returns code and text, so a refusal arrives as -1 with the refusal text.
		assertArrayEquals(new String[] { "-1", "cdkey refused" }, answer);
	}
}
