package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;

import android.graphics.Rect;

import java.util.Arrays;

import game.android.battle.GameState;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.MissionPanel;

/** The newbie guide, as a new character meets it on a newbie map. */
public class GuideJobsTest extends InTheWorld {
	/** The test enters the world of its own data file. */
	@Override
	String data() {
		return null;
	}

	@Test
	@Config(instrumentedPackages = "host.job.guide.finger")
	public void theFingerLeadsToTheGuidesFirstQuest() throws Exception {
		// On a newbie map (map 2) a new character of level 1 without quests gets the guide's finger on top.
		enter("src/test/resources/host/guide-world.txt");
		assertEquals("the guide's finger", 15001, TouchDispatcher.topLayer().layer);
		host.play("shot guide-finger");
		// A tap on the finger walks the player to the guide (tile 1 on 14, 10), whose quest opens on arrival.
		Rect finger = (Rect) StandIns.field(TouchDispatcher.topLayer(), "bounds");
		host.play("tap " + (finger.left + finger.right / 2) + " " + (finger.top + finger.bottom / 2));
		for (int i = 0; i < 100 && !(TouchDispatcher.topLayer() instanceof MissionPanel); i++) {
			host.turn(100);
		}
		assertTrue("the guide's quest", TouchDispatcher.topLayer() instanceof MissionPanel);
		assertEquals(14, account.playing.x);
		assertEquals(11, account.playing.y);
		host.play("shot guide-arrived");
		// Its accept button (352-448, 372-408) takes the first quest, in the client and on the server.
		host.play("tap 400 390");
		for (int i = 0; i < 30 && GameState.findQuest((short) 1) == null; i++) {
			host.turn(100);
		}
		assertNotNull(GameState.findQuest((short) 1));
		assertEquals(Arrays.asList(1), account.playing.quests);
	}
}
