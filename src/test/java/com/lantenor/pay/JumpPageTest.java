/*
 * Each test sets the answer that the ServicesStandIn gives the pay screen, builds PayForm with
 * only create, and reads the result string status#order#message. One ServicesStandIn is shared by
 * the whole class. launch sets the user and pay base URL, then starts a payment from a plain
 * activity before every test. close destroys the screen built by pay.
 */
package com.lantenor.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import lantenor.services.ServicesStandIn;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/**
 * The pay screen asks the pay server (the stand-in on this machine) and hands the order to the
 * channel its answer code names; each channel's own answer shows which one ran.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JumpPageTest {
	private static ServicesStandIn server;
	private ActivityController<PayForm> payScreen;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ServicesStandIn(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void launch() {
		PayForm.setUser("key", false, server.baseUrl() + "gs/");
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PayForm.launchPay(game, "g1", "15", "7");
	}

	@After
	public void close() {
		if (payScreen != null) {
			payScreen.destroy();
		}
	}

	/**
	 * Takes keyValues as key, value pairs, so payid, 9 becomes {payid=9}. An odd count fails on
	 * keyValues[i + 1].
	 */
	private void answer(int code, String... keyValues) {
		Map<String, String> info = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			info.put(keyValues[i], keyValues[i + 1]);
		}
		server.setPayAnswer(code, info);
	}

	private String pay() {
		// Only create runs, so the result is read straight after onCreate, and start and resume
		// are left to the test at 910.
		payScreen = Robolectric.buildActivity(PayForm.class).create();
		return PayForm.getResultCode();
	}

	@Test
	public void unknownCodeIsAnErrorWithTheServersMessage() {
		answer(ServicesStandIn.NOT_PAID, "errorMsg", "not paid");
		// Status 3 is an error, and the order becomes -1 when no payid came back. The message is
		// the server's errorMsg.
		assertEquals("3#-1#not paid", pay());
	}

	@Test
	public void codeOneIsPaid() {
		answer(1, "payid", "9");
		// Code 1 gives status 2 with payid 9 as the order and an empty message.
		assertEquals("2#9#", pay());
	}

	@Test
	public void code27GoesToXiaomi() {
		answer(27, "payid", "42", "price", "6");
		assertEquals("3#42#取消支付", pay());
	}

	@Test
	public void code67GoesTo91WithAnOrder() {
		answer(67, "payid", "42", "productid", "p1", "91price", "6", "91desc", "gold");
		assertEquals("0#42#取消购买", pay());
	}

	@Test
	public void code67WithoutOrderIsAnError() {
		answer(67, "msg", "no order");
		// Without a payid the order field holds the code 67, and the message is taken from msg.
		assertEquals("3#67#no order", pay());
	}

	@Test
	public void code77OpensTheUmpPageAndClosesOnReturn() {
		answer(77, "payid", "5", "url", "http://127.0.0.1/ump");
		pay();
		Intent page = shadowOf(payScreen.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://127.0.0.1/ump", page.getDataString());
		assertEquals(PayForm.STATUS_UMP_REPAY, PayForm.status);

		// Returning to the screen after the view page must reset status to none.
		payScreen.start().resume();
		assertEquals(PayForm.STATUS_NONE, PayForm.status);
	}
}
