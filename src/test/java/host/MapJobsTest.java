package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import app.android.barrier.ChatInfo;
import game.android.battle.GameState;
import mmo3.android.actor.Npc;
import mmo3.android.actor.PlayerCharacter;
import game.main.GameView;
import game.main.MainActivity;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.MarqueeView;
import standin.server.World;

/**
 * The world itself, as a player meets it: the map, the player and its npcs drawn from what the
 * server sent, walking, refresh and reset of the position, the marquee, the back key, quit and
 * revive. Each test enters the world with a new character (StandIns.enterWorld).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = {Start.HostSurfaceView.class, Start.HostClock.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class MapJobsTest {
	private final Start host = new Start();
	private StandIns standIns;
	private World.Account account;

	@Rule
	public final TestName test = new TestName();

	/** The stand-ins, with the world of VISITOR for the tests whose name says visitor. */
	@Before
	public void enterWorld() throws Exception {
		if (test.getMethodName().contains("Title")) {
			standIns = new StandIns();
			host.launch();
			assertTrue(StandIns.reach(host, 1, 20000));
			host.turn(2000);
			return;
		}
		if (!test.getMethodName().contains("visitor")) {
			standIns = new StandIns();
			account = standIns.enterWorld(host);
			return;
		}
		// As StandIns.enterWorld, but the rename prompt comes over the HUD.
		standIns = new StandIns(VISITOR);
		host.launch();
		assertTrue(StandIns.reach(host, 1, 20000));
		host.turn(2000);
		host.play("tap 400 300");
		assertTrue(StandIns.reach(host, 16, 15000));
		host.turn(2000);
		host.play("tap 230 330");
		host.turn(500);
		host.play("text Visitor7");
		host.turn(500);
		host.play("tap 260 375");
		assertTrue(StandIns.reach(host, 6, 5000));
		host.turn(2000);
		host.play("tap 655 388");
		assertTrue(StandIns.reach(host, 11, 15000));
		host.turn(2000);
		account = standIns.server.world().accounts().get(0);
	}

	/** The text label under this widget whose text starts with this text, null if none. */
	private static mmo3.android.ui.list.TextLabel labelStarting(mmo3.android.chatinput.Widget w, String start) {
		if (w instanceof mmo3.android.ui.list.TextLabel && String.valueOf(((mmo3.android.ui.list.TextLabel) w).getText()).startsWith(start)) {
			return (mmo3.android.ui.list.TextLabel) w;
		}
		for (int i = 0; w instanceof ContainerWidget && ((ContainerWidget) w).getChildAt(i) != null; i++) {
			mmo3.android.ui.list.TextLabel found = labelStarting(((ContainerWidget) w).getChildAt(i), start);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A world whose new characters are visitors', asked to change their name. */
	static final String VISITOR = "src/test/resources/standin/visitor-world.txt";

	@After
	public void leave() {
		standIns.stop();
	}

	@Test
	@Config(instrumentedPackages = "host.job.map.drawn")
	public void worldShowsMapPlayerAndNpc() throws Exception {
		// The sprites' data comes from the server after the map (requestFiles): the figures show.
		PlayerCharacter player = GameState.instance.player;
		Npc guide = (Npc) GameState.npcs.get(0);
		StandIns.until(host, 10000, () -> player.getAnimationData().isLoaded() && guide.getAnimationData().isLoaded());
		assertTrue("the player's figure", player.getAnimationData().isLoaded() && player.getPlayer() != null);
		assertTrue("the npc's figure", guide.getAnimationData().isLoaded() && guide.getPlayer() != null);
		host.play("shot world");
		World.Hero hero = account.playing;
		assertEquals(hero.mapId, GameState.currentMapId);
		assertEquals(standIns.server.world().map(hero.mapId).name, GameState.currentMap.name);
		assertEquals(hero.x * 24, player.posX);
		assertEquals(hero.y * 24, player.posY);
		assertEquals("Hero", player.name);
		assertEquals(1, player.getLevel());
		assertEquals(1, GameState.npcs.size());
		assertEquals("Guide", guide.label);
		assertEquals(16 * 24, guide.posX);
		// The HUD shows the character's name and level, and its HP: the most its constitution and
		// level give (SkillEffects.refreshCombatStats), as the server holds them.
		assertEquals("Hero Lv1", ChatInfo.current.nameLabel.getText());
		int hp = (hero.base[0] * 10 + hero.level * 10 + 100) * (hero.level * 100 / 140 + 100) / 100;
		assertEquals(hp, player.maxHp);
		assertEquals("HP " + hp + "/" + hp, ChatInfo.current.hpLabel.getText());
	}

	@Test
	@Config(instrumentedPackages = "host.job.map.visitor")
	public void visitorRenamesOnFirstEntry() throws Exception {
		// The prompt (a PopupDialog over the HUD): its text names the account the server signed the
		// player in as (the login reply's uid) and the name; its name field, then its rename button.
		assertEquals(15001, TouchDispatcher.topLayer().layer);
		String told = mmo3.android.archive.Layout.formatText(MainActivity.instance.getString(com.lantenor.game.uc.R.string.tip_your_account), account.uid);
		assertEquals(account.uid, GameState.uid);
		assertNotNull("the prompt starts " + told, labelStarting(TouchDispatcher.topLayer(), told));
		StandIns.tapAt(host, StandIns.byText(TouchDispatcher.topLayer(), GameState.instance.player.name)); // the name field
		host.play("text Wanderer");
		host.turn(500);
		host.play("shot visitor");
		host.play("tap 400 343");
		StandIns.until(host, 5000, () -> "Wanderer".equals(GameState.instance.player.name));
		assertEquals("Wanderer", GameState.instance.player.name);
		assertEquals("Wanderer", account.playing.name);
		assertEquals(0, account.playing.visitor);
		assertEquals(20000, TouchDispatcher.topLayer().layer);
		StandIns.until(host, 3000, () -> "Wanderer Lv1".equals(ChatInfo.current.nameLabel.getText()));
		assertEquals("Wanderer Lv1", ChatInfo.current.nameLabel.getText());
	}

	@Test
	@Config(instrumentedPackages = "host.job.map.walk")
	public void tapOnTheGroundWalksThereAndTheServerKeepsIt() throws Exception {
		// The view starts at the map's corner: the screen point 420, 300 is tile 17, 12.
		walkTo17And12(5000);
		host.play("shot walked");
	}

	@Test
	@Config(instrumentedPackages = "host.job.map.fallback")
	public void lostSocketFallsBackToHttpAndWalkingGoesOn() throws Exception {
		assertTrue(GameState.useSocket);
		standIns.server.dropSockets();
		// Three failed reconnects without Wi-Fi: the socket thread hands over to HTTP.
		StandIns.until(host, 20000, () -> !GameState.useSocket);
		assertFalse(GameState.useSocket);
		walkTo17And12(10000);
	}

	@Test
	@Config(instrumentedPackages = "host.job.map.refresh")
	public void refreshAndResetShowWhereTheServerHoldsThePlayer() throws Exception {
		PlayerCharacter player = GameState.instance.player;
		// The server holds the character elsewhere: the refresh (HUD 13) shows it there.
		account.playing.x = 20;
		account.playing.y = 15;
		host.play("tap 770 90");
		waitAt(player, 20, 15);
		assertEquals(20 * 24, player.posX);
		assertEquals(15 * 24, player.posY);
		host.turn(1000);
		// The reset (HUD 20) puts it back at the start of the first map, on both sides.
		host.play("tap 710 90");
		waitAt(player, 12, 10);
		assertEquals(12 * 24, player.posX);
		assertEquals(10 * 24, player.posY);
		assertEquals(12, account.playing.x);
		assertEquals(10, account.playing.y);
		assertEquals(11, GameView.currentState);
		StandIns.until(host, 5000, () -> player.getPlayer() != null);
		assertNotNull("the player's figure again", player.getPlayer());
		host.play("shot reset");
		// The same from the system tooltip (HUD 33): its row 1 refreshes, its row 2 resets.
		account.playing.x = 22;
		openSystemTooltip();
		host.play("tap 619 70");
		waitAt(player, 22, 10);
		assertEquals(22 * 24, player.posX);
		openSystemTooltip();
		host.play("tap 619 115");
		waitAt(player, 12, 10);
		assertEquals(12 * 24, player.posX);
		assertEquals(12, account.playing.x);
	}

	@Test
	@Config(instrumentedPackages = "host.job.map.marquee")
	public void systemMessageScrollsInTheMarqueeThenHides() throws Exception {
		Field field = GameView.class.getDeclaredField("marquee");
		field.setAccessible(true);
		MarqueeView marquee = (MarqueeView) field.get(GameView.instance);
		assertFalse("no bar without a message", marquee.isVisibleNow());
		// Characters above level 15 hear system messages: the refresh brings the server's level.
		account.playing.level = 20;
		host.play("tap 770 90");
		StandIns.until(host, 10000, () -> GameState.instance.player.level == 20);
		assertEquals(20, GameState.instance.player.level);
		assertTrue(StandIns.reach(host, 11, 10000));
		standIns.server.world().announce("Double experience tonight");
		StandIns.until(host, 10000, () -> marquee.isVisibleNow());
		assertTrue("the message shows", marquee.isVisibleNow());
		host.turn(1500);
		host.play("shot marquee");
		StandIns.until(host, 30000, () -> !marquee.isVisibleNow());
		assertFalse("hidden once it has scrolled by", marquee.isVisibleNow());
		assertTrue(GameState.getSystemQueue().isEmpty());
	}

	@Test
	@Config(instrumentedPackages = "host.job.map.back")
	public void backKeyOpensTheExitDialogWhichRefreshesOrQuits() throws Exception {
		PlayerCharacter player = GameState.instance.player;
		host.play("back");
		host.turn(500);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue("the exit dialog", dialog.isShowing());
		// In the world its negative button is the refresh: the scene the server holds.
		account.playing.x = 20;
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitAt(player, 20, 10);
		assertEquals(20 * 24, player.posX);
		// Its positive button quits: the activity finishes and the program exits (the host
		// catches the exit).
		host.play("back");
		host.turn(500);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIns.until(host, 5000, () -> Start.exitStatus != -1);
		assertEquals(0, Start.exitStatus);
		assertTrue(MainActivity.instance.isFinishing());
		host.play("shot quit");
		// The client told the server it leaves (cmd 7): the character is out of the world.
		StandIns.until(host, 5000, () -> account.playing == null);
		assertEquals(null, account.playing);
	}

	@Test
	@Config(instrumentedPackages = "host.job.map.revive")
	public void deadCharacterGetsTheRebornWindowAndReturnsToTown() throws Exception {
		PlayerCharacter player = GameState.instance.player;
		// The server holds the character dead (a lost battle) away from the start.
		account.playing.dead = true;
		account.playing.x = 20;
		host.play("tap 770 90");
		StandIns.until(host, 10000, () -> layer() == 17001);
		assertTrue(player.isDead());
		assertEquals("the reborn window", 17001, layer());
		host.turn(1500);
		host.play("shot reborn");
		// Revive in place (button 2) wants a charm: without one the window stays, nothing changes.
		host.play("tap 599 296"); // button 2, right of button 1
		host.turn(1000);
		assertEquals("the tip about the charm", 15001, layer());
		host.play("tap 610 180");
		host.turn(1000);
		assertEquals(17001, layer());
		assertTrue(account.playing.dead);
		// Back to the reborn site (button 1): alive, at the start of the first map, on both sides.
		host.play("tap 364 296");
		StandIns.until(host, 10000, () -> !player.isDead() && GameView.currentState == 11);
		assertFalse(player.isDead());
		assertFalse(account.playing.dead);
		assertEquals(12, account.playing.x);
		waitAt(player, 12, 10);
		assertEquals(12 * 24, player.posX);
		assertEquals(20000, layer());
	}

	@Test
	@Config(instrumentedPackages = "host.job.map.charm")
	public void deadCharacterWithACharmRevivesInPlace() throws Exception {
		PlayerCharacter player = GameState.instance.player;
		World.Hero hero = account.playing;
		standIns.server.world().items.give(hero, CHARM, 1);
		hero.dead = true;
		hero.x = 20;
		host.play("tap 770 90");
		StandIns.until(host, 10000, () -> layer() == 17001);
		assertEquals("the reborn window", 17001, layer());
		assertTrue(player.hasCharm());
		assertEquals("HP 0/" + player.maxHp, ChatInfo.current.hpLabel.getText());
		host.turn(1500);
		// Revive in place (button 2): the server takes the charm; alive where it fell, on both sides.
		host.play("tap 599 296"); // button 2, right of button 1
		StandIns.until(host, 10000, () -> !player.isDead() && GameView.currentState == 11 && layer() == 20000);
		waitAt(player, 20, 10);
		host.play("shot revived");
		assertFalse(player.isDead());
		assertFalse(hero.dead);
		assertEquals(0, standIns.server.world().items.count(hero, CHARM));
		assertFalse("the charm is used", player.hasCharm());
		assertEquals(20, hero.x);
		assertEquals(20 * 24, player.posX);
		// The HUD's HP (ChatInfo.current is cleared by the scene's reload; the HUD shown is instance,
		// whose top row is written on its next refresh).
		String full = "HP " + player.maxHp + "/" + player.maxHp;
		StandIns.until(host, 5000, () -> ChatInfo.instance != null && full.equals(ChatInfo.instance.hpLabel.getText()));
		assertEquals(full, ChatInfo.instance.hpLabel.getText());
		assertEquals(20000, layer());
	}

	/** The charm that revives in place (world.txt, PlayerCharacter.hasCharm). */
	private static final int CHARM = 9995;

	@Test
	@Config(instrumentedPackages = "host.job.map.quit")
	public void backOnTheTitleQuitsWithOk() throws Exception {
		// The game's exit dialog (ExitGameAction's): Cancel on the left, OK on the right.
		host.play("back");
		host.turn(1000);
		assertEquals(15001, layer());
		host.play("tap 300 265");
		host.turn(500);
		assertEquals(1, GameView.currentState);
		assertEquals(-1, Start.exitStatus);
		host.play("back");
		host.turn(1000);
		host.play("tap 500 265");
		StandIns.until(host, 3000, () -> Start.exitStatus != -1);
		assertEquals(0, Start.exitStatus);
		assertEquals(99, GameView.currentState);
	}

	/** Taps the HUD's system button (33) and waits for its tooltip (rows of 45 px from y 4). */
	private void openSystemTooltip() throws Exception {
		// Right after a map load the HUD may not take the tap yet: it is tapped again.
		for (int i = 0; i < 60 && layer() != 15002; i++) {
			if (i % 20 == 0) {
				host.play("tap 710 30");
			}
			host.turn(100);
		}
		assertEquals(15002, layer());
		host.turn(1000);
	}

	/** The layer on top, 0 while there is none. */
	private static int layer() {
		ContainerWidget top = TouchDispatcher.topLayer();
		return top == null ? 0 : top.layer;
	}

	/** Lets time go by until the player stands on this tile (at most 15 s). */
	private void waitAt(PlayerCharacter player, int x, int y) throws Exception {
		StandIns.until(host, 15000, () -> player.posX == x * 24 && player.posY == y * 24 && GameView.currentState == 11);
	}

	/**
	 * A tap on the screen point 420, 300 (tile 17, 12 while the view is at the map's corner): the
	 * player walks there, and the server keeps it (within ms).
	 */
	private void walkTo17And12(long ms) throws Exception {
		PlayerCharacter player = GameState.instance.player;
		host.play("tap 420 300");
		StandIns.until(host, 10000, () -> player.posX == 17 * 24 && player.posY == 12 * 24);
		assertEquals(17 * 24, player.posX);
		assertEquals(12 * 24, player.posY);
		StandIns.until(host, ms, () -> account.playing.x == 17);
		assertEquals(17, account.playing.x);
		assertEquals(12, account.playing.y);
	}
}
