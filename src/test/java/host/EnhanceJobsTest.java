package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import app.android.barrier.ChatInfo;
import app.android.barrier.EnhancePanel;
import game.android.battle.GameState;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.list.ContainerWidget;
import standin.server.World;

/**
 * The enhance window (HUD token 5, the label at x 60 of the bottom row): a character enters the
 * world and taps the label as a player does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = {Start.HostSurfaceView.class, Start.HostClock.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class EnhanceJobsTest {
	private final Start host = new Start();
	private StandIns standIns;

	@After
	public void leave() {
		standIns.stop();
	}

	/** Below level 7 the HUD has no enhance label: the tap where it would be opens nothing. */
	@Test
	@Config(instrumentedPackages = "host.job.enhance.locked")
	public void theEnhanceLabelWaitsForLevel7() throws Exception {
		World.Account account = enter(World.DATA);
		assertEquals(1, account.playing.level);
		assertFalse(ChatInfo.instance.enhanceLabel.isActive());
		ContainerWidget top = tap(90, 450);
		host.play("shot enhance-locked");
		// (The schedule label beside it may take the tap: it is wider than its place with this art.)
		assertFalse("no enhance window", top instanceof EnhancePanel);
		assertFalse(TouchDispatcher.find(12012) != null);
	}

	/** A character of level 7 (enhance-world.txt) has the label, and it opens the enhance window. */
	@Test
	@Config(instrumentedPackages = "host.job.enhance.open")
	public void theEnhanceLabelOpensTheWindowAtLevel7() throws Exception {
		World.Account account = enter("stubs/server/enhance-world.txt");
		assertEquals(7, account.playing.level);
		assertEquals(7, GameState.instance.player.level);
		assertTrue(ChatInfo.instance.enhanceLabel.isActive());
		ContainerWidget top = tap(90, 450);
		host.play("shot enhance-open");
		assertTrue("the enhance window, not " + top, top instanceof EnhancePanel);
		assertEquals(12012, top.layer);
	}

	private World.Account enter(String data) throws Exception {
		standIns = new StandIns(data);
		return standIns.enterWorld(host);
	}

	private ContainerWidget tap(int x, int y) throws Exception {
		host.play("tap " + x + " " + y);
		host.turn(1500);
		return TouchDispatcher.topLayer();
	}
}
