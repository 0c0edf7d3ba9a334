package host;

import static host.ActivityJobsTest.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;

import app.android.barrier.BarrierChallengeView;
import game.android.battle.GameState;
import game.android.battle.ItemStack;
import game.main.BattleScreen;
import game.main.GameView;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.trade.MissionPanel;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.TextLabel;
import standin.server.World;

/** The tower's challenge (map 1501, BarrierChallengeView): its view, the skip, the fight and the move, the reset. */
public class TowerJobsTest extends InTheWorld {
	/** Each test enters the world of its own data lines. */
	@Override
	String data() {
		return null;
	}

	@Test
	@Config(instrumentedPackages = "host.job.activity.tower")
	public void towerViewShowsItsLevelOnTheTowerMap() throws Exception {
		BarrierChallengeView tower = tower();
		TextLabel guard = (TextLabel) StandIns.field(tower, "monsterNameText");
		// Its page is drawn under the frame (the page's middle, not the frame's), the copy on
		// level 1's slot over it.
		standStill(tower);
		host.play("shot activity-tower");
		int left = (int) StandIns.field(tower, "contentLeft"), top = (int) StandIns.field(tower, "contentTop");
		int[][] slots = (int[][]) StandIns.field(tower, "buttonRects");
		assertEquals(0x311c39, StandIns.pixel(left + slots[1][0], top + slots[1][1]));
		assertTrue(StandIns.pixel(left + slots[0][0], top + slots[0][1] - 10) != 0x311c39);
		assertEquals("Bandit chief", guard.getText());
		ItemStack reward = ((ItemSlot[]) StandIns.field(tower, "rewardButtons"))[0].getStack();
		assertEquals(2001, reward.item.id);
		assertEquals(2, reward.count);
		assertEquals(1, account.playing.towerLevel);
	}

	@Test
	@Config(instrumentedPackages = "host.job.activity.towerskip")
	public void towerSkipByTheSlotTakesTheGoldAndMovesTheLevel() throws Exception {
		// With the world the character stands on level 1 and may challenge up to the tower's top, 2. Level 2's
		// slot asks to skip (level 1's skip gold, 20, a level jumped); OK pays it, and the copy walks there.
		BarrierChallengeView tower = tower();
		assertEquals(2, GameState.instance.player.extraA);
		int gold = account.playing.gold;
		int[][] slots = (int[][]) StandIns.field(tower, "buttonRects");
		standStill(tower);
		host.play("tap " + ((int) StandIns.field(tower, "contentLeft") + slots[1][0]) + " "
				+ ((int) StandIns.field(tower, "contentTop") + slots[1][1]));
		host.turn(1000);
		host.play("shot activity-tower-skip");
		StandIns.tapAt(host, button(TouchDispatcher.topLayer(), 8000));
		for (int i = 0; i < 50 && GameState.instance.player.extraB != 2; i++) {
			host.turn(100);
		}
		host.turn(2000);
		host.play("shot activity-tower-skipped");
		assertEquals(2, GameState.instance.player.extraB);
		assertEquals("Stone golem", ((TextLabel) StandIns.field(tower, "monsterNameText")).getText());
		assertEquals(gold - 20, GameState.instance.player.getCounterA());
		assertEquals(gold - 20, account.playing.gold);
		assertEquals(2, account.playing.towerLevel);
	}

	/**
	 * A character of level 25 in the world (of these more data lines), its way to the tower's view as the player goes,
	 * the view showing its level.
	 */
	private BarrierChallengeView tower(String... more) throws Exception {
		return tower(1, more);
	}

	/** The same, the character standing on this level of the tower (the server's state, before the way there). */
	private BarrierChallengeView tower(int standing, String... more) throws Exception {
		String[] lines = java.util.Arrays.copyOf(new String[] { "character level 25" }, more.length + 1);
		System.arraycopy(more, 0, lines, 1, more.length);
		enter(World.DATA, lines);
		account.playing.towerLevel = standing;
		// The schedule's activity tab (from level 15 the schedule opens on its guide): the third row,
		// Tower climb (level 25), and Participate lead to the tower's map, 1501.
		host.play("tap 30 450");
		host.turn(1500);
		host.play("tap 416 32");
		host.turn(2500);
		MissionPanel page = (MissionPanel) StandIns.field(TouchDispatcher.topLayer(), "layout");
		assertEquals(3, page.menuList.getItemCount());
		StandIns.tapAt(host, page.menuList.getItem(2));
		assertEquals(2, page.menuList.getSelectedIndex());
		host.play("tap 540 398");
		for (int i = 0; i < 50 && !(TouchDispatcher.topLayer() instanceof BarrierChallengeView); i++) {
			host.turn(100);
		}
		// There the tower's view opens with the player's copy walking its slots, and shows the
		// character's level from the server: its guard and first reward (2 Red Potions).
		assertEquals(1501, account.playing.mapId);
		BarrierChallengeView tower = (BarrierChallengeView) TouchDispatcher.topLayer();
		TextLabel guard = (TextLabel) StandIns.field(tower, "monsterNameText");
		for (int i = 0; i < 30 && !"Bandit chief".equals(guard.getText()); i++) {
			host.turn(100);
		}
		return tower;
	}

	/**
	 * Start challenge (the start button, bottom of the info panel): the fight against the guard of the level stood on
	 * (level 1: the bandit chief, 20 hp), fought by auto to its end. Won, the view opens again and moves on to level 2:
	 * the server moved it (the report says won) and gave level 1's rewards; a challenge of the day's 3 is taken. Back
	 * leaves the tower.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.tower.fight")
	public void towerFightWonMovesOnToTheNextLevel() throws Exception {
		BarrierChallengeView tower = tower();
		int potions = standIns.server.world().items.count(account.playing, 2001);
		BattleScreen battle = fight(tower);
		assertEquals("Bandit chief", battle.allBattlers[10].label);
		host.play("tap 790 448");
		assertTrue("back in the world, not " + GameView.currentState, StandIns.reach(host, 11, 40000));
		for (int i = 0; i < 100 && GameState.instance.player.extraB != 2; i++) {
			host.turn(100);
		}
		tower = (BarrierChallengeView) TouchDispatcher.topLayer();
		standStill(tower);
		host.play("shot tower-fight-won");
		assertEquals(2, GameState.instance.player.extraB);
		assertEquals("Stone golem", ((TextLabel) StandIns.field(tower, "monsterNameText")).getText());
		assertEquals(2, StandIns.field(tower, "remainingChallenges"));
		assertEquals(2, account.playing.towerLevel);
		assertEquals(potions + 2, standIns.server.world().items.count(account.playing, 2001));
		// The view's back: the character leaves the tower for the meadow it came from.
		StandIns.tapAt(host, tower.getBackButton());
		for (int i = 0; i < 100 && !(GameState.currentMap.selectedId == 1 && GameView.currentState == 11); i++) {
			host.turn(100);
		}
		host.turn(1000);
		host.play("shot tower-left");
		assertEquals(1, account.playing.mapId);
		assertEquals(1, GameState.currentMap.selectedId);
		assertEquals(20000, TouchDispatcher.topLayer().layer);
	}

	/**
	 * Won on level 4 (the last of the view's first row, a tower of 5 levels), the view opens again and moves on to
	 * level 5, the first of the next row: on both sides.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.tower.nextrow")
	public void towerFightWonOnARowsLastLevelMovesOnToTheNextRow() throws Exception {
		BarrierChallengeView tower = tower(4, "tower 3 \"Stone golem\" 40 3 1003 1", "tower 4 \"Bandit chief\" 20 3 2001 2",
				"tower 5 \"Stone golem\" 40 3 1003 1", "towerguard 4 1501");
		assertEquals(4, GameState.instance.player.extraB);
		fight(tower);
		host.play("tap 790 448");
		assertTrue("back in the world, not " + GameView.currentState, StandIns.reach(host, 11, 40000));
		StandIns.until(host, 10000, () -> GameState.instance.player.extraB == 5);
		host.play("shot tower-next-row");
		assertEquals(5, GameState.instance.player.extraB);
		assertEquals("Stone golem", ((TextLabel) StandIns.field(TouchDispatcher.topLayer(), "monsterNameText")).getText());
		assertEquals(5, account.playing.towerLevel);
	}

	/**
	 * A lost fight (level 1's guard made an ogre's match, one challenge a day): the view opens again on level 1 with no
	 * challenge left. Start challenge once more hears so (the view's own dialog); its OK offers the reset, whose choice
	 * pays its silver (50) and gives the day's challenge back.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.tower.reset")
	public void towerFightLostStaysAndTheResetGivesTheChallengeBack() throws Exception {
		BarrierChallengeView tower = tower("foe 1501 \"Bandit chief\" 1 9 5000 900 50 9 100",
				"tower 1 \"Bandit chief\" 20 1 2001 2 4001 5");
		int silver = account.playing.silver;
		fight(tower);
		host.play("tap 790 448");
		assertTrue("back in the world, not " + GameView.currentState, StandIns.reach(host, 11, 40000));
		for (int i = 0; i < 50 && !(TouchDispatcher.topLayer() instanceof BarrierChallengeView); i++) {
			host.turn(100);
		}
		tower = (BarrierChallengeView) TouchDispatcher.topLayer();
		host.turn(2000);
		assertEquals(0, StandIns.field(tower, "remainingChallenges"));
		assertEquals(1, GameState.instance.player.extraB);
		assertEquals(1, account.playing.towerLevel);
		StandIns.tapAt(host, button(tower, 201));
		host.play("shot tower-no-challenge");
		StandIns.tapAt(host, button(TouchDispatcher.topLayer(), 8000));
		host.play("shot tower-reset");
		host.play("tap 400 240");
		for (int i = 0; i < 50 && (int) StandIns.field(tower, "remainingChallenges") == 0; i++) {
			host.turn(100);
		}
		host.play("shot tower-reset-done");
		assertEquals(1, StandIns.field(tower, "remainingChallenges"));
		assertEquals(silver - 50, account.playing.silver);
		assertEquals(silver - 50, GameState.instance.player.getCounterB());
	}

	/** Lets the player's copy walk on the view's slots until it stands still. */
	private void standStill(BarrierChallengeView tower) throws Exception {
		for (int i = 0; i < 50 && (boolean) StandIns.field(tower, "isAutoScrolling"); i++) {
			host.turn(100);
		}
	}

	/** Start challenge, once the copy stands still: the battle against the level's guard. */
	private BattleScreen fight(BarrierChallengeView tower) throws Exception {
		standStill(tower);
		StandIns.tapAt(host, button(tower, 201));
		assertTrue("in the battle, not " + GameView.currentState, StandIns.reach(host, 20, 20000));
		host.turn(1000);
		host.play("shot tower-fight");
		return GameView.activeScene;
	}

}
