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
import mmo3.android.ui.list.ClickableView;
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
		enter(World.DATA);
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
		// Reputation, its first stage's button (fired: the placeholder panel hides it), the opponent cards.
		int[] at = ActivityJobsTest.button(scene, 3).getAbsolutePosition();
		host.play("tap " + at[0] + " " + (at[1] + 4));
		for (int i = 0; i < 50 && (scene.reputationPanel == null || scene.reputationPanel.innerPanel.getChildCount() == 0); i++) {
			host.turn(100);
		}
		scene.reputationPanel.actionButton.fireClick();
		ContainerWidget cards = (ContainerWidget) StandIns.field(scene, "rewardListGroup");
		for (int i = 0; i < 50 && cards.getChildCount() == 0; i++) {
			host.turn(100);
		}
		host.turn(300);
		// The card (fired: the placeholder strip it scrolls in has no width).
		((ClickableView) ((java.util.List<?>) StandIns.field(cards, "children")).get(0)).fireClick();
		// The replay: five rounds of the two round orders, then the result over it.
		for (int i = 0; i < 300 && !TouchDispatcher.topLayer().getClass().getSimpleName().equals("BattleResultPanel"); i++) {
			host.turn(100);
		}
		host.play("shot contest-result");
		assertEquals("BattleResultPanel", TouchDispatcher.topLayer().getClass().getSimpleName());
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
		// The log's row of the challenge, its check button: the same fight replayed.
		StandIns.tapAt(host, StandIns.byListener(scene, "CloseChallengeListener"));
		for (int i = 0; i < 300 && !TouchDispatcher.topLayer().getClass().getSimpleName().equals("BattleResultPanel"); i++) {
			host.turn(100);
		}
		host.play("shot contest-log-replay");
		assertTrue(GameView.activeScene.allBattlers[12].isDead() && !GameView.activeScene.allBattlers[2].isDead());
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
