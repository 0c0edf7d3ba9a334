package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.annotation.Config;

import app.android.barrier.CharacterMenu;
import app.android.barrier.SettingMenu;
import app.android.barrier.TabPanel;
import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import game.main.GameView;
import game.main.MainActivity;
import mmo3.android.actor.Npc;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.chatinput.Widget;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.trade.ItemPanel;
import mmo3.android.trade.PlayerMenuPanel;
import mmo3.android.trade.SurroundNpcsScreen;
import mmo3.android.ui.list.ContainerWidget;
import standin.server.OtherClient;
import standin.server.Wire;
import standin.server.World;

/**
 * The in-world jobs opened from the HUD as a player does: each test enters the world with a new
 * character (as StartFlowTest does), taps the HUD button of the job's token (buttons are 60 px
 * squares on the 800x480 screen) and checks where it arrives. The program keeps one game per
 * class loader, so each test names a package of its own to instrument: that gives it a sandbox of
 * its own, with the program's classes fresh.
 */
public class WorldJobsTest extends InTheWorld {
	@Test
	@Config(instrumentedPackages = "host.job.character")
	public void portraitOpensCharacterMenuOnTheBag() throws Exception {
		ContainerWidget top = tap(30, 30);
		assertTrue("the character menu, not " + top, top instanceof CharacterMenu);
		assertEquals(12008, top.layer);
		assertEquals(11, GameView.currentState);
		// It opens on the bag.
		Field layout = TabPanel.class.getDeclaredField("layout");
		layout.setAccessible(true);
		assertTrue("the bag", layout.get(top) instanceof ItemPanel);
	}

	@Test
	@Config(instrumentedPackages = "host.job.chat")
	public void chatInputSendsTheLine() throws Exception {
		tap(590, 390);
		host.play("text hello all");
		StandIns.until(host, 5000, () -> !account.chat.isEmpty());
		assertEquals("[hello all]", account.chat.toString());
	}

	@Test
	@Config(instrumentedPackages = "host.job.settings")
	public void systemMenuOpensSettings() throws Exception {
		// The system tooltip (15002) comes in left of its button; its list starts at x 615, y 4,
		// and its row 3 (Settings) is under y 158. The list's scroll arrows cover x 624-660.
		assertEquals(15002, tap(710, 30).layer);
		ContainerWidget top = tap(619, 158);
		assertTrue("the settings, not " + top, top instanceof SettingMenu);
		assertEquals(12014, top.layer);
		assertEquals(11, GameView.currentState);
	}

	/**
	 * Another player stands on the map: a tap on its figure opens the other-player menu, whose
	 * "player info" shows the server's record of that character (73) in the player panel.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.world.otherplayer")
	public void tapOnAnotherPlayerShowsItsInfoFromTheServer() throws Exception {
		// It leaves and comes back on tile 8, 13 (its first entry put it in the map's corner).
		World.Hero other = rivalAt8And13().account.playing;
		StandIns.until(host, 5000, () -> GameState.findUnit(other.id) != null);
		assertEquals(8 * 24, GameState.findUnit(other.id).posX);
		// The server levels the character up after it came: the info shows what it holds now.
		other.level = 27;
		assertEquals(15002, tap(8 * 24 + 12, 13 * 24 + 12).layer);
		host.play("shot player_tapped");
		tapAt(StandIns.byText(TouchDispatcher.topLayer(), MainActivity.instance.getString(R.string.check_player_info)));
		StandIns.until(host, 5000, () -> TouchDispatcher.topLayer().layer == 12099);
		assertEquals(12099, TouchDispatcher.topLayer().layer);
		PlayerCharacter shown = (PlayerCharacter) field(field(TouchDispatcher.topLayer(), "layout"), "primaryPlayer");
		assertEquals("Rival", shown.name);
		assertEquals(27, shown.level);
		assertEquals(other.id, shown.tileId);
		host.play("shot player_info");
	}

	/**
	 * In another player's team, its leader tapped in the world: "begin follow" makes the player
	 * its follower, on the server and in the client (the record's follower bit).
	 */
	@Test
	@Config(instrumentedPackages = "host.job.world.follow")
	public void memberTapsItsLeaderToFollow() throws Exception {
		OtherClient rival = rivalAt8And13();
		World.Hero leader = rival.account.playing;
		rival.send(50, new Wire.Out().i32(account.playing.id).toBytes());
		StandIns.until(host, 5000, () -> StandIns.byText(TouchDispatcher.topLayer(), MainActivity.instance.getString(R.string.agree)) != null);
		tapAt(StandIns.byText(TouchDispatcher.topLayer(), MainActivity.instance.getString(R.string.agree)));
		PlayerCharacter player = GameState.instance.player;
		StandIns.until(host, 5000, () -> player.teamId == leader.id && GameState.findUnit(leader.id) != null);
		assertEquals(15002, tap(8 * 24 + 12, 13 * 24 + 12).layer);
		tapAt(StandIns.byText(TouchDispatcher.topLayer(), MainActivity.instance.getString(R.string.begin_follow)));
		StandIns.until(host, 5000, () -> player.isFollower());
		assertTrue(account.playing.following);
		assertTrue(player.isFollower());
	}

	/**
	 * The team panel's npc tab lists the npcs nearby; choosing the guide walks the player to it,
	 * and the server keeps the tile where the player stands.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.world.nearbynpc")
	public void nearbyNpcListWalksThePlayerToTheNpc() throws Exception {
		Npc guide = (Npc) GameState.npcs.get(0);
		// HUD 11, the team panel; its first tab (200-300 x 0-64) lists the npcs.
		tap(560, 180);
		tap(250, 32);
		assertTrue(field(TouchDispatcher.topLayer(), "layout") instanceof SurroundNpcsScreen);
		host.play("shot nearby_npcs");
		tapAt(StandIns.byText(TouchDispatcher.topLayer(), guide.label));
		PlayerCharacter player = GameState.instance.player;
		StandIns.until(host, 10000, () -> player.getTileX() == guide.getTileX() && player.getTileY() == guide.getTileY() + 1);
		host.turn(1000);
		host.play("shot walked_to_npc");
		assertEquals(guide.getTileX(), player.getTileX());
		assertEquals(guide.getTileY() + 1, player.getTileY());
		StandIns.until(host, 5000, () -> account.playing.x == guide.getTileX());
		assertEquals(guide.getTileX(), account.playing.x);
		assertEquals(guide.getTileY() + 1, account.playing.y);
		assertEquals(20000, TouchDispatcher.topLayer().layer);
	}

	/** Another player, Rival (of another account), in the world on tile 8, 13. */
	private OtherClient rivalAt8And13() throws Exception {
		OtherClient rival = new OtherClient(standIns.server.world(), "Rival", 100099);
		rival.standAt(8, 13);
		return rival;
	}

	private void tapAt(Widget widget) throws Exception {
		StandIns.tapAt(host, widget);
	}

	private static Object field(Object owner, String name) throws Exception {
		return StandIns.field(owner, name);
	}

	/** Taps at x, y and lets the job come in; returns the layer on top. */
	private ContainerWidget tap(int x, int y) throws Exception {
		return StandIns.tap(host, x, y);
	}
}
