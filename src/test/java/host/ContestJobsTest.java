package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;

import app.android.barrier.ContestPage;
import game.android.battle.GameState;
import game.main.GameView;
import mmo3.android.chatinput.Widget;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.trade.RankScene;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.TextLabel;
import standin.server.World;

/** The contest's challenge, its replay and result, and add time, from the HUD as a player runs them. */
public class ContestJobsTest extends InTheWorld {
	/** The test enters a world with an opponent of its own. */
	@Override
	String data() {
		return null;
	}

	@Test
	@Config(instrumentedPackages = "host.job.contest.fight")
	@SuppressWarnings("unchecked")
	public void aChallengeReplaysTheFightShowsTheResultTakesTheRankAndAddTimeBuysATry() throws Exception {
		enter(World.DATA, "money 100 200 2000");
		// The opponent: ranked first, weaker (Iron Skin costs no mp: each round's power is its level).
		java.lang.reflect.Constructor<World.Hero> make = World.Hero.class.getDeclaredConstructor(int.class, String.class, int.class, int.class, int.class, int.class, int.class);
		make.setAccessible(true);
		World.Hero other = make.newInstance(99, "Other", 0, 1, 0, 0, 0);
		other.skills.add(102);
		Object area = ((java.util.List<?>) StandIns.field(standIns.server.world(), "jobs")).stream()
				.filter(jobs -> jobs.getClass().getSimpleName().equals("ActivityJobs")).findFirst().get();
		java.util.Map<World.Hero, Integer> ranks = (java.util.Map<World.Hero, Integer>) StandIns.field(area, "contestRanks");
		ranks.put(other, 1);
		RankScene scene = open();
		// The page's texts stand apart: the title bar's item, Fighting power and Instructions buttons right of its help
		// icon (the item's time on one line), the power and reward labels and Receive left to right in the panel, the
		// cooldown line above Clear CD.
		ContestPage contest = (ContestPage) TouchDispatcher.topLayer();
		Widget[] bar = { (Widget) StandIns.field(contest, "helpButton"), null, null, null };
		for (int i = 0; i < contest.getChildCount(); i++) {
			Widget w = contest.getChildAt(i);
			if (w instanceof mmo3.android.ui.list.ClickableView && w.zOrder >= 1 && w.zOrder <= 3) {
				bar[4 - w.zOrder] = w;
			}
		}
		assertTrue(box(bar[0])[2] <= box(bar[1])[0] && box(bar[1])[2] <= box(bar[2])[0] && box(bar[2])[2] <= box(bar[3])[0] && box(bar[3])[2] <= 800);
		assertEquals(1, contest.timeLabel.getLines().length);
		Widget reward = (Widget) StandIns.field(scene, "rewardLabel"), power = null, receive = (Widget) StandIns.field(scene, "receiveButton");
		Widget cooldown = (Widget) StandIns.field(scene, "rankLabel"), clearCd = null;
		for (int i = 1; i < scene.getChildCount(); i++) {
			power = scene.getChildAt(i - 1) == reward ? scene.getChildAt(i) : power;
			clearCd = scene.getChildAt(i).zOrder == 2 ? scene.getChildAt(i) : clearCd;
		}
		assertTrue(box(scene)[0] <= box(power)[0] && box(power)[2] <= box(reward)[0] && box(reward)[2] <= box(receive)[0] && box(receive)[2] <= box(scene)[2]);
		assertTrue(box(cooldown)[3] <= box(clearCd)[1]);
		// Reputation (Arena), its first stage's button, the opponent cards: all by taps.
		StandIns.tapAt(host, ActivityJobsTest.button(scene, 3));
		for (int i = 0; i < 50 && (scene.reputationPanel == null || scene.reputationPanel.innerPanel.getChildCount() == 0); i++) {
			host.turn(100);
		}
		StandIns.tapAt(host, scene.reputationPanel.actionButton);
		ContainerWidget cards = (ContainerWidget) StandIns.field(scene, "rewardListGroup");
		for (int i = 0; i < 50 && cards.getChildCount() == 0; i++) {
			host.turn(100);
		}
		host.turn(300);
		// The opponent's card, in the strip under the buttons: its name, above its level, stands below the
		// Add time and Arena row on the strip's top, not under it.
		host.play("shot contest-cards");
		Widget name = ((ContainerWidget) ((java.util.List<?>) StandIns.field(cards, "children")).get(0)).getChildAt(1);
		assertEquals("Other", StandIns.text(name));
		assertTrue(box(scene.actionButton)[3] <= box(name)[1] && box(ActivityJobsTest.button(scene, 1))[3] <= box(name)[1]);
		StandIns.tapAt(host, (Widget) ((java.util.List<?>) StandIns.field(cards, "children")).get(0));
		// The replay: five rounds of the two round orders, then the result over it. A round lasts as its hit's
		// number plays (some twenty frames): from the first hit on the opponent (slot 12) to the third, which
		// decides, take more than a second, not a frame each.
		for (int i = 0; i < 300 && !(GameView.activeScene instanceof mmo3.main.contest.ContestScene && GameView.activeScene.allBattlers[12] != null
				&& GameView.activeScene.allBattlers[12].hp < GameView.activeScene.allBattlers[12].maxHp); i++) {
			host.turn(20);
		}
		int turns = 0;
		for (; turns < 300 && !TouchDispatcher.topLayer().getClass().getSimpleName().equals("BattleResultPanel"); turns++) {
			host.turn(100);
		}
		assertTrue("the replay's last rounds took " + turns + " turns", turns >= 10);
		host.play("shot contest-result");
		assertEquals("BattleResultPanel", TouchDispatcher.topLayer().getClass().getSimpleName());
		// Both fighters were drawn: each the animation of its look, its sheets loaded.
		for (int slot : new int[] { 2, 12 }) {
			mmo3.android.actor.Role fighter = GameView.activeScene.allBattlers[slot];
			assertTrue(fighter.getPlayer() != null && fighter.getAnimationData().isLoaded());
		}
		// The result's panel holds its text: the lines between the banner and OK.
		ContainerWidget panel = (ContainerWidget) TouchDispatcher.topLayer().getChildAt(0);
		int lines = (Integer) StandIns.field(panel.getChildAt(2), TextLabel.class, "textHeight");
		assertTrue(lines > 0 && panel.getChildAt(0).height <= panel.height - lines >> 1 && panel.height + lines >> 1 <= panel.getChildAt(1).y);
		assertEquals(1, (int) ranks.get(account.playing));
		assertEquals(2, (int) ranks.get(other));
		assertTrue(GameView.activeScene.allBattlers[12].isDead() && !GameView.activeScene.allBattlers[2].isDead());
		// OK: back in the world, the contest again, first now, a try taken.
		StandIns.tapAt(host, StandIns.byListener(TouchDispatcher.topLayer(), "BattleResultPanel"));
		for (int i = 0; i < 100 && !(TouchDispatcher.topLayer() instanceof ContestPage && GameView.currentState == 11); i++) {
			host.turn(100);
		}
		scene = (RankScene) StandIns.field(TouchDispatcher.topLayer(), "layout");
		for (int i = 0; i < 50 && scene.contestInfo == null; i++) {
			host.turn(100);
		}
		host.turn(500);
		host.play("shot contest-back");
		assertEquals(1, scene.contestInfo.getScoreValue());
		assertEquals(4, scene.contestInfo.getRankIndex());
		// Zones (left in the strip): the ranking window, the character first now, then the other.
		StandIns.tapAt(host, ActivityJobsTest.button(scene, 5));
		RankScene page = scene;
		StandIns.until(host, 3000, () -> page.getChildAt(page.getChildCount() - 1).getClass().getSimpleName().equals("RankWindow"));
		host.play("shot contest-zones");
		ContainerWidget zones = (ContainerWidget) ((ContainerWidget) scene.getChildAt(scene.getChildCount() - 1)).getChildAt(0);
		java.util.List<?> rows = (java.util.List<?>) StandIns.field(((mmo3.android.ui.list.KineticPanel) zones.getChildAt(2)).getContent(), "items");
		assertEquals("1 Hero", StandIns.text((Widget) rows.get(0)));
		assertEquals("2 Other", StandIns.text((Widget) rows.get(1)));
		// Its close button: Add time, under it, is reached again.
		StandIns.tapAt(host, zones.getChildAt(0));
		// Add time: its cost (10 gold) asked, then a try more.
		StandIns.tapAt(host, ActivityJobsTest.button(scene, 1));
		host.play("shot contest-add-time");
		StandIns.tapAt(host, ActivityJobsTest.button(TouchDispatcher.topLayer(), 8000));
		for (int i = 0; i < 50 && scene.contestInfo.getRankIndex() == 4; i++) {
			host.turn(100);
		}
		assertEquals(5, scene.contestInfo.getRankIndex());
		assertEquals(90, account.playing.gold);
		assertEquals(90, GameState.instance.player.getCounterA());
		assertEquals(5, ((java.util.Map<?, long[]>) StandIns.field(area, "contestTries")).get(account.playing)[1]);
		// Clear CD (the row's first button): the cooldown's 10 minutes at 100 copper, asked, then paid
		// on both sides.
		Widget clear = null;
		for (int i = 0; clear == null; i++) {
			clear = scene.getChildAt(i).zOrder == 2 ? scene.getChildAt(i) : null;
		}
		StandIns.tapAt(host, clear);
		host.play("shot contest-clear");
		StandIns.tapAt(host, ActivityJobsTest.button(TouchDispatcher.topLayer(), 8000));
		StandIns.until(host, 3000, () -> account.playing.money == 1000);
		assertEquals(1000, account.playing.money);
		assertEquals(1000, GameState.instance.player.getCounterC());
		// The log's row of the challenge, its check button: the same fight replayed.
		StandIns.tapAt(host, StandIns.byListener(scene, "CloseChallengeListener"));
		for (int i = 0; i < 300 && !TouchDispatcher.topLayer().getClass().getSimpleName().equals("BattleResultPanel"); i++) {
			host.turn(100);
		}
		host.play("shot contest-log-replay");
		assertTrue(GameView.activeScene.allBattlers[12].isDead() && !GameView.activeScene.allBattlers[2].isDead());
	}

	/** The widget's left, top, right and bottom on the screen. */
	private static int[] box(Widget w) {
		int[] at = w.getAbsolutePosition();
		return new int[] { at[0], at[1], at[0] + w.width, at[1] + w.height };
	}

	/** The HUD's contest button: the page, once its standing and reward are in. */
	private RankScene open() throws Exception {
		StandIns.tapAt(host, ActivityJobsTest.button(TouchDispatcher.topLayer(), 50));
		for (int i = 0; i < 50 && !(TouchDispatcher.topLayer() instanceof ContestPage
				&& ((TextLabel) StandIns.field(StandIns.field(TouchDispatcher.topLayer(), "layout"), "rewardLabel")).isActive()); i++) {
			host.turn(100);
		}
		return (RankScene) StandIns.field(TouchDispatcher.topLayer(), "layout");
	}
}
