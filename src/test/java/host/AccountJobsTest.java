package host;

import static host.StandIns.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.provider.Settings;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import game.main.GameView;
import game.main.MainActivity;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.application.XYApplication;
import mmo3.android.archive.Layout;
import mmo3.android.chatinput.Widget;
import mmo3.android.net.WiFiBGService;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.trade.CharacterCreateScreen;
import mmo3.android.ui.list.ContainerWidget;
import standin.server.Wire;
import standin.server.World;

/**
 * Accounts and characters as a player meets them: the account login page and registration on a
 * server that signs in typed accounts only, the character list with several characters, create,
 * delete and logout. Each test names a package of its own to instrument (a fresh game).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = {Start.HostSurfaceView.class, Start.HostClock.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountJobsTest {
	/**
	 * A world whose server signs in typed accounts only; it holds the account walker/secret1 and
	 * two servers.
	 */
	static final long HOUR = 3600000L;
	static final String ACCOUNTS = "src/test/resources/host/accounts-world.txt";
	/** A world whose server list holds two names. */
	static final String SERVERS = "src/test/resources/host/servers-world.txt";
	private final Start host = new Start();
	private StandIns standIns;

	@After
	public void stop() {
		standIns.stop();
	}

	@Test
	@Config(instrumentedPackages = "host.job.accounts.login")
	public void accountLoginTakesTheRightPasswordOnly() throws Exception {
		toLoginPage();
		// Nothing typed: the page's own message, nothing sent.
		tap(400, 338);
		assertEquals(string(R.string.tip_account_null), tip());
		tap(400, 265);
		signIn("wrong1");
		tap(400, 338);
		// The server refuses the password; its dialog takes the player back to the page.
		assertEquals("Wrong account or password.", tip());
		tap(400, 265);
		at("login page", 4, 5000);
		host.turn(1000);
		type(404, 258, "secret1");
		// The second server of the list.
		tap(548, 438);
		tap(380, 269);
		assertEquals("Second", GameState.selectedServerName);
		tap(400, 338);
		// Signed in: the account has no character yet, so creation opens.
		at("create", 16, 10000);
		assertEquals(1, GameState.serverIndex);
		World.Account account = standIns.server.world().account("walker");
		assertEquals(account.uid, GameState.uid);
		assertEquals(account.sid, GameState.sid);
		assertEquals("walker", GameState.userId);
		host.play("shot account_login");
	}

	@Test
	@Config(instrumentedPackages = "host.job.accounts.loading")
	public void loadingWithoutNetworkShowsTheErrorThenSignsInAgain() throws Exception {
		toLoginPage();
		signIn("secret1");
		ConnectivityManager connectivity = (ConnectivityManager) MainActivity.instance
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// The server list comes; the loading (state 7) finds no network to hand the login on.
		tap(400, 338);
		assertEquals(Layout.formatText(string(R.string.tip_network_fail), "-801"), tip());
		World.Account account = standIns.server.world().account("walker");
		assertEquals(0, account.sid);
		tap(400, 265);
		at("title", 1, 5000);
		// With the network back, the title's sign-in carries the saved account and password.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		host.turn(2000);
		tap(400, 300);
		at("create", 16, 10000);
		assertEquals(account.uid, GameState.uid);
		assertEquals(account.sid, GameState.sid);
	}

	@Test
	@Config(instrumentedPackages = "host.job.accounts.relogin")
	public void serverDialogToStateFiveSignsInAgainWithTheSavedAccount() throws Exception {
		toLoginPage();
		signIn("secret1");
		tap(400, 338);
		named(10000, "Rider", 285, 365);
		play();
		World.Account account = standIns.server.world().account("walker");
		int logins = account.logins;
		// The server's dialog whose closing switches to the re-login (state 5).
		standIns.server.world().push(account, 27, 0, new Wire.Out().utf("Server").utf("Sign in again.").i8(3).i8(5).toBytes());
		StandIns.until(host, 5000, () -> "Sign in again.".equals(tip()));
		tap(400, 265);
		// The re-login (sent on each tick until the reply comes) signs the saved account in again
		// and brings its list.
		at("list", 6, 10000);
		assertTrue(account.logins > logins);
		assertEquals(account.sid, GameState.sid);
		assertEquals("Rider", character("Rider").label);
	}

	@Test
	@Config(instrumentedPackages = "host.job.accounts.register")
	public void registerKeepsTheRulesAndMakesTheAccount() throws Exception {
		toLoginPage();
		tap(252, 438);
		assertEquals(12004, TouchDispatcher.topLayer().layer);
		// Without the e-mail: its box starts ticked.
		tap(250, 300);
		// The code's own length rule for the account name (4 to 18).
		type(404, 147, "abc");
		tap(400, 438);
		assertEquals(string(R.string.register_id_failed), tip());
		tap(400, 265);
		// A name the server has already: its refusal.
		type(404, 147, "walker");
		type(404, 199, "rover12");
		type(404, 252, "rover12");
		tap(400, 438);
		assertEquals("The account name is taken", tip());
		tap(400, 265);
		assertEquals("secret1", standIns.server.world().account("walker").password);
		// The confirmation must match.
		type(404, 147, "rover");
		type(404, 252, "rover13");
		tap(400, 438);
		assertEquals(string(R.string.register_pwd_failed_3), tip());
		tap(400, 265);
		type(404, 252, "rover12");
		tap(400, 438);
		// Made and signed in, without characters: creation opens.
		at("create", 16, 10000);
		World.Account account = standIns.server.world().account("rover");
		assertEquals("rover12", account.password);
		assertEquals(account.uid, GameState.uid);
		assertEquals("rover", GameState.userId);
	}

	@Test
	@Config(instrumentedPackages = "host.job.accounts.second")
	public void secondCharacterKeepsItsChoicesAndPlays() throws Exception {
		World.Account account = toCreate(658, 293); // the right seat comes to the front; it is empty, so its button creates
		// Female, the third school, the third hair, colour and face.
		tap(352, 182);
		tap(626, 145);
		tap(612, 185);
		tap(636, 240);
		tap(612, 292);
		type(230, 330, "Aria");
		tap(275, 372);
		at("list", 6, 5000);
		host.turn(2000);
		host.play("shot second_character");
		assertEquals(2, account.characters.size());
		World.Hero aria = account.characters.get(1);
		assertEquals("Aria", aria.name);
		assertEquals(0, aria.gender);
		assertEquals(GameState.getSchoolCode(string(R.string.school_tm)), aria.school);
		assertEquals(CharacterCreateScreen.hairTable[1][3], aria.hair);
		assertEquals(CharacterCreateScreen.faceTable[1][3], aria.face);
		assertEquals(2, aria.hairColor);
		// The list shows both; Aria's seat carries her look.
		assertEquals(2, GameState.characters.size());
		int seat = GameState.characters.indexOf(character("Aria"));
		PlayerCharacter seen = character("Aria");
		assertEquals(aria.school, seen.subIndex);
		assertEquals(aria.gender, seen.typeIndex);
		assertEquals(aria.hair, bits(seen.equipBits, 6, 6));
		assertEquals(aria.hairColor, bits(seen.equipBits, 4, 2));
		assertEquals(aria.face, bits(seen.equipBits, 14, 4));
		// Her seat to the front, then into the world with her.
		int[][] seats = { { 551, 354 }, { 658, 293 }, { 551, 212 }, { 442, 293 } };
		if (seat > 0) {
			tap(seats[seat][0], seats[seat][1]);
		}
		play();
		assertEquals("Aria", account.playing.name);
		assertEquals(aria.id, GameState.instance.player.tileId);
	}

	@Test
	@Config(instrumentedPackages = "host.job.accounts.switch")
	public void serverSwitchSignsInAgainAndRefreshesTheList() throws Exception {
		World.Account account = toList(SERVERS);
		int logins = account.logins;
		// The second server of the list on the left.
		tap(146, 289);
		StandIns.until(host, 3000, () -> account.logins != logins);
		host.turn(1000);
		assertEquals(logins + 1, account.logins);
		assertEquals(1, GameState.serverIndex);
		assertEquals(GameState.serverHosts[1], GameState.serverAddress);
		assertEquals(account.sid, GameState.sid);
		assertEquals(6, GameView.currentState);
		// The list the login brought plays.
		assertEquals("Hero", character("Hero").label);
		play();
		assertEquals("Hero", account.playing.name);
	}

	@Test
	@Config(instrumentedPackages = "host.job.accounts.names")
	public void refusedNamesShowTheirMessage() throws Exception {
		World.Account account = toCreate(638, 289);
		// The client's own check: no name, nothing sent.
		type(230, 330, " ");
		tap(285, 365);
		assertEquals(string(R.string.tip_char_name), tip());
		tap(400, 265);
		// A name the server has: its refusal, the panel stays.
		type(230, 330, "Hero");
		tap(285, 365);
		assertEquals("The name is taken", tip());
		host.play("shot name_taken");
		tap(400, 265);
		assertEquals(16, GameView.currentState);
		assertEquals(1, account.characters.size());
		assertEquals(1, GameState.characters.size());
	}

	@Test
	@Config(instrumentedPackages = "host.job.accounts.delete")
	public void deleteDropsTheCharacter() throws Exception {
		World.Account account = toList();
		// The word asked for must be typed; another word deletes nothing.
		tap(420, 388);
		type(398, 232, "remove");
		tap(400, 331);
		assertEquals(string(R.string.tip_character_not_delete), tip());
		tap(400, 265);
		assertEquals(1, account.characters.size());
		tap(420, 388);
		type(398, 232, string(R.string.delete_en));
		tap(400, 331);
		StandIns.until(host, 3000, () -> GameState.characters.size() == 0);
		assertEquals(0, account.characters.size());
		assertEquals(0, GameState.characters.size());
		host.turn(1000);
		host.play("shot character_deleted");
		create(); // the front seat is empty now: its button creates
	}

	@Test
	@Config(instrumentedPackages = "host.job.accounts.logout")
	public void systemMenuRowZeroLogsOut() throws Exception {
		standIns = new StandIns();
		World.Account account = standIns.enterWorld(host);
		assertEquals("Hero", account.playing.name);
		// The system tooltip; its row 0 (above the list's scroll arrow).
		tap(710, 30);
		assertEquals(15002, TouchDispatcher.topLayer().layer);
		tap(619, 12);
		at("back at the title", 1, 15000);
		StandIns.until(host, 5000, () -> account.playing == null);
		assertEquals(null, account.playing);
		assertEquals(null, TouchDispatcher.find(20000));
		// From the title the sign-in comes back to the account's list.
		int logins = account.logins;
		host.turn(2000);
		tap(400, 300);
		at("list", 6, 10000);
		assertEquals(logins + 1, account.logins);
		assertEquals("Hero", character("Hero").label);
	}

	@Test
	@Config(instrumentedPackages = "host.job.accounts.start")
	public void appStartRecordsTheFirstRunAndNotifiesAtItsHours() throws Exception {
		toTitle(World.DATA);
		// The application's start: the first run is recorded once, the notifier listens to the clock.
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("XY_SP", 0);
		assertFalse(prefs.getBoolean("FRIST_RUN", true));
		assertTrue(System.currentTimeMillis() - XYApplication.getInstance().getFirstRunTime() < 60000);
		// The notifier compares whole minutes: keep the ticks inside one.
		if (System.currentTimeMillis() % 60000 > 50000) {
			host.turn(11000);
		}
		long now = System.currentTimeMillis();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// 22 hours after the first run: nothing to say.
		prefs.edit().putLong("FRIST_RUN_TIME", now - 22 * HOUR).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		host.turn(200);
		assertEquals(0, shadowOf(notifications).size());
		// 23 hours: the notification, whose tap opens the launcher activity.
		prefs.edit().putLong("FRIST_RUN_TIME", now - 23 * HOUR).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		host.turn(200);
		Notification notification = shadowOf(notifications).getNotification(0);
		assertNotNull(notification);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("com.lantenor.game.uc.MainActivity", tap.getComponent().getClassName());
	}

	@Test
	@Config(instrumentedPackages = "host.job.accounts.wifi")
	public void onWifiTheGameKeepsItsLocksUntilItCloses() throws Exception {
		standIns = new StandIns();
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		host.launch();
		assertTrue("title", StandIns.reach(host, 1, 20000));
		assertTrue(WiFiBGService.running);
		assertEquals(Settings.System.WIFI_SLEEP_POLICY_NEVER,
				Settings.System.getInt(app.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY));
		PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wake.isHeld());
		WifiManager.WifiLock wifi = (WifiManager.WifiLock) staticField(WiFiBGService.class, "wifiLock");
		assertTrue(wifi.isHeld());
		assertTrue((Boolean) staticField(WiFiBGService.class, "active"));
		// The game closes: the policy comes back and the locks go.
		game.main.MainActivity.instance.finish();
		game.main.MainActivity.instance.onDestroy();
		assertEquals(Settings.System.WIFI_SLEEP_POLICY_DEFAULT,
				Settings.System.getInt(app.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY));
		assertFalse(wake.isHeld());
		assertFalse(wifi.isHeld());
		assertFalse((Boolean) staticField(WiFiBGService.class, "active"));
	}

	private static Object staticField(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	/** Lets time go by until the game view is in this state (named where), at most ms; fails if it is not. */
	private void at(String where, int state, long ms) throws InterruptedException {
		assertTrue(where + ", not " + GameView.currentState, StandIns.reach(host, state, ms));
	}

	/** The front seat's button of the character list, on an empty seat: creation opens. */
	private void create() throws Exception {
		tap(655, 388);
		at("create", 16, 5000);
	}

	/** Creation (within ms): the name typed, the create button (at x, y): the character list. */
	private void named(long ms, String name, int x, int y) throws Exception {
		at("create", 16, ms);
		host.turn(2000);
		type(230, 330, name);
		tap(x, y);
		at("list", 6, 5000);
		host.turn(2000);
	}

	/** To the list that holds Hero (toList), an empty seat (at x, y) to the front, creation; its account. */
	private World.Account toCreate(int x, int y) throws Exception {
		World.Account account = toList();
		tap(x, y);
		create();
		host.turn(2000);
		return account;
	}

	/** The front seat's button of the character list: into the world with its character. */
	private void play() throws Exception {
		tap(655, 388);
		at("world", 11, 15000);
	}

	/** A new game through the UC sign-in to the list that holds one character, Hero; its account. */
	private World.Account toList() throws Exception {
		return toList(World.DATA);
	}

	private World.Account toList(String data) throws Exception {
		toTitle(data);
		host.turn(2000);
		tap(400, 300);
		named(15000, "Hero", 260, 375);
		return standIns.server.world().accounts().get(0);
	}

	/** The character of the client's list with this name. */
	private static PlayerCharacter character(String name) {
		for (Object character : GameState.characters) {
			if (((PlayerCharacter) character).label.equals(name)) {
				return (PlayerCharacter) character;
			}
		}
		return null;
	}

	/** count bits of the look at bit offset bit, the most significant first. */
	private static int bits(byte[] data, int bit, int count) {
		int value = 0;
		for (int i = bit; i < bit + count; i++) {
			value = value << 1 | (data[i >> 3] >> (7 - (i & 7))) & 1;
		}
		return value;
	}

	/** A new game of the stand-ins with this data file, to the title. */
	private void toTitle(String data) throws Exception {
		standIns = new StandIns(data);
		host.launch();
		assertTrue("title", StandIns.reach(host, 1, 20000));
	}

	/** From the title to the account login page (state 4): the server's dialog after the UC sign-in. */
	private void toLoginPage() throws Exception {
		toTitle(ACCOUNTS);
		host.turn(2000);
		tap(400, 300);
		host.turn(2000);
		assertEquals("This server signs in with an account and its password.", tip());
		tap(400, 265);
		at("login page", 4, 5000);
		host.turn(1000);
	}

	private void tap(int x, int y) throws Exception {
		host.play("tap " + x + " " + y);
		host.turn(1000);
	}

	/** The login page's fields: the account walker and this password. */
	private void signIn(String password) throws Exception {
		type(404, 180, "walker");
		type(404, 258, password);
	}

	/** Taps a field that opens the input bar and types the text into it. */
	private void type(int x, int y, String text) throws Exception {
		tap(x, y);
		host.play("text " + text);
		host.turn(500);
	}

	private static String string(int id) {
		return MainActivity.instance.getString(id);
	}
}
