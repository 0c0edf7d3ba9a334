package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import game.android.battle.GameState;
import game.main.GameView;
import mmo3.android.actor.Role;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ContainerWidget;
import standin.server.World;

/** Battles from the world and pets, as a player runs them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = {Start.HostSurfaceView.class, Start.HostClock.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class BattleJobsTest {
	private final Start host = new Start();
	private StandIns standIns;
	private World.Account account;

	@After
	public void leave() {
		if (standIns != null) {
			standIns.stop();
		}
	}

	@Test
	@Config(instrumentedPackages = "host.job.battle.monster")
	public void battleWithAMonster() throws Exception {
		// The world of the data file with a slime near the start, a monster of group 1.
		Path data = Paths.get("target", "battle-world.txt");
		Files.createDirectories(data.getParent());
		Files.write(data, (new String(Files.readAllBytes(Paths.get(World.DATA)), StandardCharsets.UTF_8)
				+ "\nnpc 1 2 2 Slime 14 13 2 1\nfight 1 2 1 Fight\n").getBytes(StandardCharsets.UTF_8));
		standIns = new StandIns(data.toString());
		account = standIns.enterWorld(host);
		// The slime stands on tile 14, 13 (24 px tiles), the view at the map's corner; its menu's
		// row (86-714 x 313-319) starts the battle against its group: state 21, then 20.
		assertTrue(tap(348, 320) instanceof PopupDialog);
		host.play("shot battle-npc");
		host.play("tap 300 315");
		assertTrue("battle, not " + GameView.currentState, StandIns.reach(host, 20, 15000));
		host.turn(2000);
		host.play("shot battle-on");
		// The opponents of the slime's group on the left (slots 0-9), the player on the right.
		Role[] battlers = GameView.activeScene.allBattlers;
		assertEquals("Slime", battlers[0].label);
		assertEquals("Slime", battlers[1].label);
		assertEquals(30, battlers[0].maxHp);
		assertSame(GameState.instance.player, battlers[10]);
	}

	private ContainerWidget tap(int x, int y) throws Exception {
		host.play("tap " + x + " " + y);
		host.turn(1500);
		ContainerWidget top = TouchDispatcher.topLayer();
		assertNotNull(top);
		return top;
	}
}
