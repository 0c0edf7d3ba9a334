package com.lantenor.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** LKUtils keeps bytes in preferences (as Base64) and in private files. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LKUtilsStorageTest {

	@Before
	public void init() {
		LKUtils.initTools(RuntimeEnvironment.getApplication());
	}

	@Test
	public void preferencesGiveBackTheBytesUntilDeleted() throws Exception {
		byte[] data = "角色 42\u0000\u00ff".getBytes("UTF-8");
		LKUtils.saveDataPf("lk_test", "role", data);
		assertArrayEquals(data, LKUtils.loadDataPf("lk_test", "role"));

		LKUtils.delDataPf("lk_test");
		assertEquals(0, LKUtils.loadDataPf("lk_test", "role").length);
	}

	@Test
	public void fileIsReplacedOrAppended() {
		assertNull(LKUtils.loadDataFile("lk_missing"));

		LKUtils.saveDataFile("lk_file", new byte[] {1, 2}, true);
		LKUtils.saveDataFile("lk_file", new byte[] {3}, false);
		assertArrayEquals(new byte[] {1, 2, 3}, LKUtils.loadDataFile("lk_file"));

		LKUtils.saveDataFile("lk_file", new byte[] {9}, true);
		assertArrayEquals(new byte[] {9}, LKUtils.loadDataFile("lk_file"));
	}
}
