package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.annotation.Config;

import app.android.barrier.ContestPage;
import app.android.barrier.SettingMenu;
import game.android.battle.GameState;
import game.android.battle.ItemStack;
import mmo3.android.ui.FirstChargeView;
import mmo3.android.ui.ItemDialog;
import mmo3.android.trade.RankScene;
import mmo3.android.trade.RankWindow;
import mmo3.android.ui.LotteryView;
import mmo3.android.ui.PopupDialog;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.chatinput.Widget;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.TextLabel;
import standin.server.World;

/** Settings and the other jobs of the activities area, from the HUD as a player runs them. */
public class ActivityJobsTest extends InTheWorld {
	/** Each test enters the world of its own data lines. */
	@Override
	String data() {
		return null;
	}

	@Test
	@Config(instrumentedPackages = "host.job.activity.settings")
	public void aHiddenScrollArrowLeavesTheRowUnderItToTheTap() throws Exception {
		enter(World.DATA);
		// The system tooltip's row 3 (Settings), tapped where its hidden scroll arrow lies (x 624-660).
		host.play("tap 710 30");
		host.turn(1500);
		host.play("tap 640 158");
		host.turn(1500);
		assertTrue("the settings, not " + TouchDispatcher.topLayer(), TouchDispatcher.topLayer() instanceof SettingMenu);
	}

	@Test
	@Config(instrumentedPackages = "host.job.activity.firstcharge")
	public void firstChargeRewardsClaimedOnce() throws Exception {
		// A character that counts as having recharged (the data file's purse line).
		enter(World.DATA, "purse 0 100");
		// The activities bar right above the chat row: its first tab (the strip left of the others
		// it lies under) asks for the first charge's rewards and shows them.
		host.play("tap 760 340");
		host.turn(1500);
		for (int i = 0; i < 30 && !(TouchDispatcher.topLayer() instanceof FirstChargeView); i++) {
			host.turn(100);
		}
		assertTrue("first charge, not " + TouchDispatcher.topLayer(), TouchDispatcher.topLayer() instanceof FirstChargeView);
		host.play("shot activity-first-charge");
		// Claim: the rewards (a Bronze Sword and 10 Red Potions onto the 5) come into the bag, once.
		host.play("tap 340 254");
		for (int i = 0; i < 50 && potions() != 15; i++) {
			host.turn(100);
		}
		assertEquals(15, potions());
		assertEquals(15, standIns.server.world().items.count(account.playing, 2001));
		assertEquals(2, standIns.server.world().items.count(account.playing, 1003));
		host.play("tap 340 254");
		assertTrue(StandIns.until(host, 5000, () -> "The first charge's rewards are claimed already".equals(StandIns.tip())));
		host.play("shot activity-first-charge-claimed");
		assertEquals(15, standIns.server.world().items.count(account.playing, 2001));
		assertEquals(15, potions());
	}

	@Test
	@Config(instrumentedPackages = "host.job.activity.levelpack")
	public void levelPackClaimedAtItsLevel() throws Exception {
		enter(World.DATA, "character level 10");
		// The activities bar's second tab (its strip between the first charge and the VIP tabs):
		// the level packs, the server's list.
		host.play("tap 774 340");
		host.turn(1500);
		for (int i = 0; i < 30 && !(TouchDispatcher.topLayer() instanceof ItemDialog); i++) {
			host.turn(100);
		}
		assertTrue("level packs, not " + TouchDispatcher.topLayer(), TouchDispatcher.topLayer() instanceof ItemDialog);
		host.turn(1500);
		host.play("shot activity-level-packs");
		// The pack of level 10 (5 Red Potions, 20 Stones, 50 silver): its Open button claims it.
		host.play("tap 600 256");
		for (int i = 0; i < 50 && potions() != 10; i++) {
			host.turn(100);
		}
		host.play("shot activity-level-pack-claimed");
		assertEquals(10, potions());
		assertEquals(10, standIns.server.world().items.count(account.playing, 2001));
		assertEquals(250, account.playing.silver);
		assertEquals(250, GameState.instance.player.getCounterB());
	}

	@Test
	@Config(instrumentedPackages = "host.job.activity.lottery")
	public void lotteryDrawTakesItsPriceAndGivesTheNextPrize() throws Exception {
		enter(World.DATA);
		// The activities bar's last tab (the strip right of the others): the lottery, on the
		// server's first level (the Iron wheel, 10 gold a draw, its prizes from the Stone on).
		host.play("tap 797 340");
		host.turn(1500);
		assertTrue("the lottery, not " + TouchDispatcher.topLayer(), TouchDispatcher.topLayer() instanceof LotteryView);
		ContainerWidget lottery = TouchDispatcher.topLayer();
		Field levels = LotteryView.class.getDeclaredField("levels");
		levels.setAccessible(true);
		for (int i = 0; i < 50 && levels.get(TouchDispatcher.topLayer()) == null; i++) {
			host.turn(100);
		}
		host.turn(1500);
		host.play("shot activity-lottery");
		// One draw asks first; OK draws: 10 gold off the 100, a Stone onto the bag's 10.
		host.play("tap 290 385");
		host.turn(1500);
		host.play("shot activity-lottery-confirm");
		assertTrue(TouchDispatcher.topLayer() instanceof PopupDialog);
		host.play("tap 400 378");
		for (int i = 0; i < 50 && GameState.instance.player.getCounterA() != 90; i++) {
			host.turn(100);
		}
		host.turn(1500);
		host.play("shot activity-lottery-won");
		assertEquals(90, GameState.instance.player.getCounterA());
		assertEquals(90, account.playing.gold);
		assertEquals(11, standIns.server.world().items.count(account.playing, 4001));
		// The prizes' OK; ten draws ask 100 gold of the 90: refused with the server's reason, nothing changes.
		StandIns.tapAt(host, StandIns.byId(TouchDispatcher.topLayer(), 8000));
		StandIns.tapAt(host, (Widget) StandIns.field(lottery, "tenTimesButton"));
		host.turn(500);
		host.play("tap 400 378");
		assertTrue(StandIns.until(host, 5000, () -> "Not enough gold".equals(StandIns.tip())));
		host.play("shot activity-lottery-refused");
		StandIns.assertBoth(90, account.playing.gold, GameState.instance.player.getCounterA());
		assertEquals(11, standIns.server.world().items.count(account.playing, 4001));
	}

	@Test
	@Config(instrumentedPackages = "host.job.activity.vip")
	public void vipReachedByTheMonthsTopUp() throws Exception {
		// A character that recharged 500 this month: VIP 1 (400) is reached, VIP 2 (800) not. With
		// the world comes its VIP, none (the VIP tab's dialog reads it).
		enter(World.DATA, "purse 0 500");
		assertTrue(GameState.instance.player.task != null && !GameState.instance.player.isVip());
		// The activities bar's third tab: the VIP page, its VIP 1 button, and that level's OK.
		host.play("tap 788 340");
		host.turn(1500);
		StandIns.tapAt(host, button(TouchDispatcher.topLayer(), 1));
		host.play("shot activity-vip");
		StandIns.tapAt(host, button(TouchDispatcher.topLayer(), 1));
		for (int i = 0; i < 30 && !GameState.instance.player.isVip(); i++) {
			host.turn(100);
		}
		host.play("shot activity-vip-reached");
		assertEquals(1, GameState.instance.player.task.getLevel());
		assertEquals(29, GameState.instance.player.task.getRemainingDays());
		long[] vip = (long[]) ((java.util.Map<?, ?>) StandIns.field(area("ActivityJobs"), "vips")).get(account.playing);
		assertEquals(1, vip[0]);
		assertEquals(GameState.instance.player.task.getExpiryTime(), vip[1]);
	}

	@Test
	@Config(instrumentedPackages = "host.job.activity.contest")
	@SuppressWarnings("unchecked")
	public void contestGivesTheRewardClearsTheCooldownRanksAndKeepsTheRoundOrder() throws Exception {
		enter(World.DATA);
		java.util.Map<World.Hero, Long> contestLast = (java.util.Map<World.Hero, Long>) StandIns.field(area("ActivityJobs"), "contestLast");
		contestLast.put(account.playing, System.currentTimeMillis() - 180000);
		// The HUD's contest button: the page asks for the standing and the reward of the rank.
		StandIns.tapAt(host, button(TouchDispatcher.topLayer(), 50));
		for (int i = 0; i < 50 && !(TouchDispatcher.topLayer() instanceof ContestPage
				&& ((TextLabel) StandIns.field(rankScene(), "rewardLabel")).isActive()); i++) {
			host.turn(100);
		}
		host.play("shot activity-contest");
		RankScene scene = rankScene();
		assertEquals(1, scene.contestInfo.getScoreValue());
		assertEquals(5000, scene.rankInfo.getValueC());
		// Receive: the rank's reward into the purse, once a day.
		int copper = account.playing.money;
		StandIns.tapAt(host, (ClickableView) StandIns.field(scene, "receiveButton"));
		for (int i = 0; i < 50 && account.playing.money == copper; i++) {
			host.turn(100);
		}
		host.turn(500);
		host.play("shot activity-contest-reward");
		assertEquals(copper + 5000, account.playing.money);
		assertEquals(account.playing.money, GameState.instance.player.getCounterC());
		assertTrue(!((ClickableView) StandIns.field(scene, "receiveButton")).isActive());
		// Clear CD (a challenge 3 minutes before the page opened): its minutes left at 100 copper each.
		StandIns.tapAt(host, button(TouchDispatcher.topLayer(), 8002));
		host.turn(500);
		assertTrue("the contest, not " + TouchDispatcher.topLayer(), TouchDispatcher.topLayer() instanceof ContestPage);
		StandIns.tapAt(host, button(scene, 2));
		host.turn(500);
		host.play("shot activity-contest-cooldown");
		StandIns.tapAt(host, button(TouchDispatcher.topLayer(), 8000));
		for (int i = 0; i < 50 && account.playing.money == copper + 5000; i++) {
			host.turn(100);
		}
		assertTrue(account.playing.money < copper + 5000 && !contestLast.containsKey(account.playing));
		// Zones: the ranking, this character first; its close button.
		StandIns.tapAt(host, button(scene, 5));
		for (int i = 0; i < 50 && !(top(scene) instanceof RankWindow); i++) {
			host.turn(100);
		}
		host.turn(500);
		host.play("shot activity-contest-ranking");
		RankWindow ranking = (RankWindow) top(scene);
		assertTrue(texts(ranking).contains("1 Hero"));
		// Its close button: the window frame's first child.
		StandIns.tapAt(host, (Widget) ((java.util.List<?>) StandIns.field(((java.util.List<?>) StandIns.field(ranking, "children")).get(0), "children")).get(0));
		host.turn(500);
		assertTrue(((java.util.List<?>) StandIns.field(ranking, "children")).isEmpty());
		// Ranks: the five rounds' skills; the first two swapped, OK keeps the order.
		StandIns.tapAt(host, button(scene, 4));
		for (int i = 0; i < 50 && StandIns.field(scene, "playerState") == null; i++) {
			host.turn(100);
		}
		host.turn(500);
		host.play("shot activity-contest-rounds");
		Widget rounds = (Widget) StandIns.field(scene, "playerState");
		StandIns.tapAt(host, button(rounds, 0));
		host.turn(300);
		StandIns.tapAt(host, button(rounds, 1));
		host.turn(300);
		StandIns.tapAt(host, button(rounds, 100));
		java.util.Map<?, ?> orders = (java.util.Map<?, ?>) StandIns.field(area("ActivityJobs"), "contestOrders");
		for (int i = 0; i < 50 && orders.get(account.playing) == null; i++) {
			host.turn(100);
		}
		assertEquals("[102, 101, 101, 102, 101]", java.util.Arrays.toString((short[]) orders.get(account.playing)));
		assertEquals(account.playing.money, GameState.instance.player.getCounterC());
	}

	@Test
	@Config(instrumentedPackages = "host.job.activity.contest.stage")
	@SuppressWarnings("unchecked")
	public void contestStageShowsItsAwardsAndLeadsToTheOpponentCards() throws Exception {
		enter(World.DATA);
		java.lang.reflect.Constructor<World.Hero> make = World.Hero.class.getDeclaredConstructor(int.class, String.class, int.class, int.class, int.class, int.class, int.class);
		make.setAccessible(true);
		World.Hero other = make.newInstance(99, "Other", 0, 1, 0, 0, 0);
		other.skills.add(101);
		((java.util.Map<World.Hero, Integer>) StandIns.field(area("ActivityJobs"), "contestRanks")).put(other, 1);
		StandIns.tapAt(host, button(TouchDispatcher.topLayer(), 50));
		for (int i = 0; i < 50 && !(TouchDispatcher.topLayer() instanceof ContestPage
				&& ((TextLabel) StandIns.field(rankScene(), "rewardLabel")).isActive()); i++) {
			host.turn(100);
		}
		// Reputation: the stages; the first one's awards (conteststage 1: Red Potion, Wooden Box).
		RankScene scene = rankScene();
		StandIns.tapAt(host, button(scene, 3));
		for (int i = 0; i < 50 && (scene.reputationPanel == null || scene.reputationPanel.innerPanel.getChildCount() == 0); i++) {
			host.turn(100);
		}
		host.turn(300);
		host.play("shot activity-contest-stage");
		assertEquals(2, scene.reputationPanel.innerPanel.getChildCount());
		// Its tab again: the lists built anew take the old ones' place.
		int lists = scene.reputationPanel.mainPanel.getChildCount();
		StandIns.tapAt(host, (ClickableView) StandIns.field(scene.reputationPanel, "tapButton"));
		for (int i = 0; i < 50 && scene.reputationPanel.innerPanel.getChildCount() == 0; i++) {
			host.turn(100);
		}
		assertEquals(lists, scene.reputationPanel.mainPanel.getChildCount());
		// Its button: the opponent cards.
		StandIns.tapAt(host, scene.reputationPanel.actionButton);
		ContainerWidget cards = (ContainerWidget) StandIns.field(scene, "rewardListGroup");
		for (int i = 0; i < 50 && cards.getChildCount() == 0; i++) {
			host.turn(100);
		}
		host.turn(300);
		host.play("shot activity-contest-cards");
		assertTrue(texts(cards).contains("Other"));
	}

	/** The last child of a page. */
	private static Object top(ContainerWidget page) throws Exception {
		java.util.List<?> children = (java.util.List<?>) StandIns.field(page, "children");
		return children.get(children.size() - 1);
	}

	/** The texts of a widget's labels, depth first. */
	private static String texts(Widget root) throws Exception {
		String text = root instanceof TextLabel ? ((TextLabel) root).getText() + "|" : "";
		for (Object child : root instanceof ContainerWidget && StandIns.field(root, "children") != null
				? (java.util.List<?>) StandIns.field(root, "children") : new java.util.ArrayList<>()) {
			text += texts((Widget) child);
		}
		return text;
	}

	private static RankScene rankScene() throws Exception {
		return (RankScene) StandIns.field(TouchDispatcher.topLayer(), "layout");
	}

	/** The button of this id that a dialog's page holds (a ClickableView with a listener), depth first. */
	static ClickableView button(Widget root, int id) throws Exception {
		if (root instanceof ClickableView && root.zOrder == id && StandIns.field(root, "clickListener") != null) {
			return (ClickableView) root;
		}
		for (Object child : root instanceof ContainerWidget && StandIns.field(root, "children") != null
				? (java.util.List<?>) StandIns.field(root, "children") : new java.util.ArrayList<>()) {
			ClickableView found = button((Widget) child, id);
			if (found != null && found.isActive()) {
				return found;
			}
		}
		return null;
	}

	/** The server's area of this class name. */
	private Object area(String name) throws Exception {
		return ((java.util.List<?>) StandIns.field(standIns.server.world(), "jobs")).stream()
				.filter(jobs -> jobs.getClass().getSimpleName().equals(name)).findFirst().get();
	}

	/** The Red Potions the client's bag holds. */
	private static int potions() {
		int n = 0;
		for (ItemStack stack : GameState.instance.player.slots) {
			n += stack != null && stack.item != null && stack.item.id == 2001 ? stack.count : 0;
		}
		return n;
	}
}
