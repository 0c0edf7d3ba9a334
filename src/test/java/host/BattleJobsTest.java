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

import game.android.battle.GameState;
import game.main.BattleScreen;
import game.main.GameView;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.list.ContainerWidget;
import standin.server.World;

/** The battle jobs as a player runs them from the world: a fight at an NPC, its commands, its report. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = {Start.HostSurfaceView.class, Start.HostClock.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class BattleJobsTest {
	private final Start host = new Start();
	private StandIns standIns;
	private World.Account account;

	@Before
	public void enterWorld() throws Exception {
		standIns = new StandIns("stubs/server/battle-world.txt");
		account = standIns.enterWorld(host);
	}

	@After
	public void leave() {
		standIns.stop();
	}

	@Test
	@Config(instrumentedPackages = "host.job.battle.npc")
	public void fightAtTheNpcEndsBackInTheWorld() throws Exception {
		// The brawler (tile 2) stands on tile 20, 12: its menu offers the fight service.
		assertNotNull(GameState.findNpc(2).itemNames);
		ContainerWidget top = tap(492, 303);
		host.play("shot battle-npc");
		top = tap(400, 316);
		host.play("shot battle-start");
		for (int i = 0; i < 200 && GameView.currentState != 20; i++) {
			host.turn(100);
		}
		host.play("shot battle-in");
		assertEquals(20, GameView.currentState);
		// The foe of the brawler's group stands on the other side, as the data file gives it.
		assertEquals("Slime", GameView.activeScene.allBattlers[10].label);
		assertEquals(30, GameView.activeScene.allBattlers[10].maxHp);
		assertEquals(GameState.instance.player, GameView.activeScene.allBattlers[2]);
	}

	private ContainerWidget tap(int x, int y) throws Exception {
		host.play("tap " + x + " " + y);
		host.turn(1500);
		ContainerWidget top = TouchDispatcher.topLayer();
		assertNotNull(top);
		return top;
	}
}
