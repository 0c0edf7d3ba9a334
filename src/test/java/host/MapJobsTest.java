package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import app.android.barrier.ChatInfo;
import game.android.battle.GameState;
import mmo3.android.actor.Npc;
import mmo3.android.actor.PlayerCharacter;
import game.main.GameView;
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

	@Before
	public void enterWorld() throws Exception {
		standIns = new StandIns();
		account = standIns.enterWorld(host);
	}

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
		for (int i = 0; i < 100 && !(player.getAnimationData().isLoaded() && guide.getAnimationData().isLoaded()); i++) {
			host.turn(100);
		}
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
		// The HUD shows the character's name and level.
		assertEquals("Hero Lv1", ChatInfo.current.nameLabel.getText());
	}
}
