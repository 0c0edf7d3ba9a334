/*
 * Checks under Robolectric that the channel id read from the application info is "3", and that
 * reading it writes nothing to standard output.
 */
package com.lantenor.tool;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;

/** The channel id: the application's meta-data "cpid" of AndroidManifest.xml, read without a fault. */
@RunWith(RobolectricTestRunner.class)
public class LantenorConnectManagerTest {
	@Test
	public void channelIdIsTheManifestsMetaData() {
		Application app = RuntimeEnvironment.getApplication();
		LKUtils.initTools(app);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			assertEquals("3", LantenorConnectManager.getProperty(app.getApplicationInfo()));
		} finally {
			// Restored in finally so that a failed assertion does not leave later tests printing
			// into the buffer.
			System.setOut(out);
		}
		assertEquals("", printed.toString());
	}
}
