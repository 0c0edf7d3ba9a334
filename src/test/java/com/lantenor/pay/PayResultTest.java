/*
 * Sets PayForm's static fields directly, then calls finishPay and chargeInfo and checks the
 * status, the result string and whether the screen closes. payScreen builds a PayForm without
 * creating it and resets status and order, because these static fields carry over from test to
 * test.
 */
package com.lantenor.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The result PayForm keeps for the game: "status#order#message". */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayResultTest {

	@Before
	public void payScreen() {
		PayForm.instance = Robolectric.buildActivity(PayForm.class).get();
		PayForm.status = PayForm.STATUS_NONE;
		PayForm.orderID = "";
	}

	@Test
	public void errorIsKeptWithItsMessageAndClosesTheScreen() {
		PayForm.orderID = "77";
		PayForm.finishPay(PayForm.STATUS_ERROR, "card refused");
		assertEquals("3#77#card refused", PayForm.getResultCode());
		assertTrue(PayForm.instance.isFinishing());
	}

	@Test
	public void unfinishedStatesAreKeptAsNone() {
		// Calling finishPay with paying or ump-repay stores none rather than the unfinished state.
		PayForm.finishPay(PayForm.STATUS_PAYING, "");
		assertEquals(PayForm.STATUS_NONE, PayForm.status);
		PayForm.finishPay(PayForm.STATUS_UMP_REPAY, "");
		assertEquals(PayForm.STATUS_NONE, PayForm.status);
	}

	@Test
	public void successNamesTheOrderInItsMessage() {
		PayForm.status = PayForm.STATUS_SUCCESS;
		// The third argument, an order id, is appended to errorMsg.
		PayForm.finishPay(PayForm.STATUS_SUCCESS, "ok", "A1");
		assertTrue(PayForm.getResultCode().startsWith("2#"));
		assertTrue(PayForm.errorMsg.endsWith("A1"));
	}

	@Test
	public void chargeInfoHandsTheOrderOnceThenResets() {
		PayForm.status = PayForm.STATUS_PAYING;
		// While paying, the answer is 0. After success the order is handed out once, and status
		// drops to none, so the next call returns an empty string.
		assertEquals("0", PayForm.chargeInfo());
		PayForm.status = PayForm.STATUS_SUCCESS;
		PayForm.orderID = "A2";
		assertEquals("A2", PayForm.chargeInfo());
		assertEquals(PayForm.STATUS_NONE, PayForm.status);
		assertEquals("", PayForm.chargeInfo());
	}
}
