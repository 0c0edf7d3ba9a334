package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.Arrays;

import game.android.battle.GameState;
import game.main.GameView;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.trade.PetSkillView;
import mmo3.android.ui.MissionPanel;
import app.android.barrier.TabPanel;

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
		// Its mask dims the screen outside the tip's rectangle and leaves the rectangle clear.
		Rect tip = (Rect) StandIns.field(TouchDispatcher.topLayer(), "bounds");
		Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		screen.eraseColor(Color.WHITE);
		TouchDispatcher.topLayer().drawBackground(new Canvas(screen));
		assertEquals("dimmed outside", 0x80, Color.red(screen.getPixel(tip.left / 2, tip.top + tip.bottom + 40)), 1);
		assertEquals("clear inside", Color.WHITE, screen.getPixel(tip.left + tip.right - 2, tip.top + tip.bottom - 2));
		takeTheFirstQuest();
	}

	@Test
	@Config(instrumentedPackages = "host.job.guide.target")
	public void theGuideLeadsOnToTheQuestsTargetAndKeepsItsStepOverARestart() throws Exception {
		enter("src/test/resources/host/guide-world.txt");
		takeTheFirstQuest();
		// Step 2: the finger again, now to the quest's target (the keeper, tile 3 on 20, 10); the step goes with the
		// settings blob (its byte 6, GameState.encodeSettings) to the server, which keeps it.
		for (int i = 0; i < 30 && (TouchDispatcher.topLayer() == null || TouchDispatcher.topLayer().layer != 15001); i++) {
			host.turn(100);
		}
		assertEquals("the finger to the quest's target", 15001, TouchDispatcher.topLayer().layer);
		host.play("shot guide-next");
		assertEquals(2, GameState.guideStage);
		assertKept(2);
		MissionPanel panel = followTheFinger(20);
		host.play("shot guide-target");
		// A restart before handing it in: the panel closed, out by the system menu's row 0, in again from the title.
		StandIns.tapAt(host, panel.getChildAt(1));
		host.play("tap 710 30");
		host.turn(1000);
		host.play("tap 619 12");
		assertTrue("back at the title, not " + GameView.currentState, StandIns.reach(host, 1, 15000));
		assertEquals(0, GameState.guideStage);
		host.turn(2000);
		host.play("tap 400 300");
		assertTrue("list, not " + GameView.currentState, StandIns.reach(host, 6, 10000));
		host.turn(2000);
		host.play("tap 655 388");
		assertTrue("world, not " + GameView.currentState, StandIns.reach(host, 11, 15000));
		host.turn(2000);
		// The kept step comes back with the settings: the finger leads to the keeper again, where the quest is handed in.
		assertEquals(2, GameState.guideStage);
		assertEquals("the kept step's finger", 15001, TouchDispatcher.topLayer().layer);
		followTheFinger(20);
		host.play("tap 400 390");
		for (int i = 0; i < 30 && !GameState.isQuestDone(1); i++) {
			host.turn(100);
		}
		assertTrue(GameState.isQuestDone(1));
		assertNull(GameState.findQuest((short) 1));
		assertEquals(Arrays.asList(1), account.playing.questsDone);
		assertTrue(account.playing.quests.isEmpty());
		assertEquals(100, account.playing.experience);
		// The guide's step 2 is over, on both sides.
		assertEquals(3, GameState.guideStage);
		assertKept(3);
		// Step 3, the skills: the character menu (the HUD's top left button) shows the cloud on its skill tab, whose tap
		// opens that tab; the skill guide is done, kept with the settings (guideSkill, bit 2 of byte 20).
		host.play("tap 30 30");
		host.turn(1500);
		assertEquals("the cloud on the skill tab", 15001, TouchDispatcher.topLayer().layer);
		host.play("shot guide-skill");
		tapTheTip();
		host.turn(1500);
		assertTrue(StandIns.field(TouchDispatcher.topLayer(), TabPanel.class, "layout") instanceof PetSkillView);
		host.play("shot guide-skill-tab");
		assertFalse(GameState.instance.player.skillTutorialPending);
		for (int i = 0; i < 30 && (account.settings[20] & 2) == 0; i++) {
			host.turn(100);
		}
		assertEquals(2, account.settings[20] & 2);
		// The next step, the fight: the shortcut lesson of the next battle. The skill tab closed, a tap on the brawler
		// (tile 2 on 24, 11; 24 px tiles, the map 40 px in from the left) and its menu's fight start one, whose tip stands on the shortcut slot 0.
		host.play("back");
		host.turn(1000);
		host.play("tap 628 279");
		host.turn(1500);
		host.play("tap 400 316");
		assertTrue("in the battle, not " + GameView.currentState, StandIns.reach(host, 20, 20000));
		for (int i = 0; i < 30 && (TouchDispatcher.topLayer() == null || TouchDispatcher.topLayer().layer != 15001); i++) {
			host.turn(100);
		}
		assertEquals("the tip on the shortcut slot", 15001, TouchDispatcher.topLayer().layer);
		host.turn(1000);
		host.play("shot guide-fight");
		// Its tap takes the slot's action; the fight step is done, kept with the settings (guideAttack, bit 4 of byte 20).
		tapTheTip();
		for (int i = 0; i < 30 && GameState.shortcutTutorialPending; i++) {
			host.turn(100);
		}
		assertFalse(GameState.shortcutTutorialPending);
		assertTrue(GameState.guideAttack);
		for (int i = 0; i < 30 && (account.settings[20] & 4) == 0; i++) {
			host.turn(100);
		}
		assertEquals(4, account.settings[20] & 4);
	}

	/** The server keeps this step of the guide: the settings blob's byte 6 (GameState.encodeSettings), once uploaded. */
	private void assertKept(int step) throws Exception {
		for (int i = 0; i < 30 && (account.settings == null || account.settings[6] != step); i++) {
			host.turn(100);
		}
		assertNotNull(account.settings);
		assertEquals(step, account.settings[6]);
	}

	/** From the guide's finger on top: its tap walks to the guide, whose quest's accept button takes it on both sides. */
	private void takeTheFirstQuest() throws Exception {
		// A tap on the finger walks the player to the guide (tile 1 on 14, 10), whose quest opens on arrival.
		followTheFinger(14);
		// Its accept button (352-448, 372-408) takes the first quest, in the client and on the server.
		host.play("tap 400 390");
		for (int i = 0; i < 30 && GameState.findQuest((short) 1) == null; i++) {
			host.turn(100);
		}
		assertNotNull(GameState.findQuest((short) 1));
		assertEquals(Arrays.asList(1), account.playing.quests);
	}

	/** Taps the finger on top, which walks the player to the npc at (x, 10); its quest panel opens on arrival. */
	private MissionPanel followTheFinger(int x) throws Exception {
		tapTheTip();
		for (int i = 0; i < 100 && !(TouchDispatcher.topLayer() instanceof MissionPanel); i++) {
			host.turn(100);
		}
		assertTrue("the quest's panel", TouchDispatcher.topLayer() instanceof MissionPanel);
		assertEquals(x, account.playing.x);
		assertEquals(11, account.playing.y);
		host.play("shot guide-arrived");
		return (MissionPanel) TouchDispatcher.topLayer();
	}

	/** Taps the middle of the guide's tip on top (its bounds: left, top, width, height). */
	private void tapTheTip() throws Exception {
		Rect tip = (Rect) StandIns.field(TouchDispatcher.topLayer(), "bounds");
		host.play("tap " + (tip.left + tip.right / 2) + " " + (tip.top + tip.bottom / 2));
	}
}
