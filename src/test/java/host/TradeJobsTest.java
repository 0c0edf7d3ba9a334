package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.annotation.Config;

import com.lantenor.game.uc.R;

import app.android.barrier.ItemDetailPanel;
import app.android.barrier.TradePanel;
import game.android.battle.GameState;
import game.android.battle.ItemStack;
import game.android.battle.ShopItem;
import mmo3.android.chatinput.Widget;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ClickableView;
import standin.server.Items;
import standin.server.OtherClient;
import standin.server.TradeJobs;
import standin.server.Wire;
import standin.server.World;

/**
 * The trade place's jobs as a player runs them from the world's HUD (button 32): each test enters
 * the world with a new character, taps its way in and checks the client and the stand-in server.
 */
public class TradeJobsTest extends InTheWorld {
	/**
	 * Tab 0: the Iron Sword (the bag's first slot) is chosen, Consignment opens the form, 2 gold
	 * typed as its total price, Consignment and OK: the server keeps the order, the sword leaves the
	 * bag and the fee (1% of 2000 copper) is paid.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.trade.consign")
	public void consignsAnItem() throws Exception {
		World.Hero hero = account.playing;
		openTab(null);
		Items.Stack sword = Items.at(hero, 20);
		consignSword();
		host.play("shot consign-done");
		assertEquals(280, hero.money);
		assertEquals(null, Items.at(hero, 20));
		TradeJobs.Order order = hero.orders.get(0);
		assertTrue(!order.purchase && order.stack.def == sword.def && order.stack.count == 1);
		assertEquals(2, order.gold);
		assertEquals(280, GameState.instance.player.getCounterC());
		ItemStack slot = GameState.instance.player.slots[20];
		assertTrue(slot == null || slot.item == null || slot.count <= 0);
	}

	/**
	 * Tab 4, my orders: the sword consigned as above is listed on the consignment side; its row,
	 * Cancel and OK: the order is gone and the sword is back in the bag.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.trade.cancel")
	public void cancelsAnOrder() throws Exception {
		World.Hero hero = account.playing;
		openTab(null);
		consignSword();
		tap(762, 32); // the tab row's scroll button: the orders tab comes into view
		ContainerWidget orders = tapOn(tap(675, 32), w -> w.zOrder == 8001);
		tapOn(find(orders, w -> w instanceof mmo3.android.ui.list.TabStrip), w -> w.zOrder == 1);
		tapOn(TouchDispatcher.topLayer(), w -> w instanceof ItemDetailPanel && w.zOrder == 0);
		host.play("shot my-orders");
		tapOn(tapOn(TouchDispatcher.topLayer(), w -> w instanceof ClickableView && w.zOrder == 1
				&& String.valueOf(((ClickableView) w).getText()).startsWith("Cancel")), w -> w.zOrder == 8000);
		waitFor(() -> hero.orders.isEmpty());
		host.play("shot my-orders-cancelled");
		assertEquals(1, standIns.server.world().items.count(hero, 1001));
		assertEquals(1, GameState.instance.player.sumCount(1001));
		assertEquals(280, hero.money);
		assertTrue(find(TouchDispatcher.topLayer(), w -> w instanceof ItemDetailPanel) == null);
	}

	/** Tab 0: the bag's first slot (the Iron Sword), Consignment, 2 gold typed as its total, Consignment and OK. */
	private void consignSword() throws Exception {
		World.Hero hero = account.playing;
		cell(0);
		ContainerWidget form = button(R.string.consignment);
		tapOn(form, w -> w.zOrder == 3 && w instanceof ClickableView);
		host.play("text 2");
		host.turn(500);
		host.play("shot consign-form");
		tapOn(tapOn(form, w -> w.zOrder == 8000), w -> w.zOrder == 8000);
		waitFor(() -> hero.money != 300);
	}

	/**
	 * Tab 0, Consignment orders of the Red Potion (the bag's second slot), cheapest first: the
	 * data file's two orders of Mercer, in that order.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.trade.consignlist")
	public void listsTheOrdersOfAnItem() throws Exception {
		openTab(null);
		cell(1);
		tapOn(button(R.string.consignment_orders), w -> w.zOrder == 0 && w instanceof ClickableView);
		host.play("shot consign-orders");
		ContainerWidget list = TouchDispatcher.topLayer();
		ShopItem first = ((ItemDetailPanel) find(list, w -> w instanceof ItemDetailPanel && w.zOrder == 0)).getItem();
		ShopItem second = ((ItemDetailPanel) find(list, w -> w instanceof ItemDetailPanel && w.zOrder == 1)).getItem();
		assertEquals("Mercer Red Potion x3 1050", first.name + " " + first.stats.name + " x" + first.level + " " + first.price);
		assertEquals(1500, second.price);
	}

	/**
	 * Tab 2, the market: the search shows the data file's orders; the first (3 Red Potions of
	 * Mercer at 1 gold 50 copper each) is opened and bought: the gold and copper go, the potions
	 * come into the bag, the order is gone.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.trade.buy")
	public void buysOnTheMarket() throws Exception {
		World.Hero hero = account.playing;
		ContainerWidget info = tapOn(openTab(new int[] { 570, 32 }), w -> w instanceof ItemDetailPanel && w.zOrder == 0);
		host.play("shot market-order");
		tapOn(tapOn(info, w -> w.zOrder == 8000), w -> w.zOrder == 8000);
		waitFor(() -> hero.gold != 100);
		host.play("shot market-bought");
		assertEquals(97, hero.gold);
		assertEquals(150, hero.money);
		assertEquals(8, standIns.server.world().items.count(hero, 2001));
		assertEquals(8, GameState.instance.player.sumCount(2001));
		assertEquals(150, GameState.instance.player.getCounterC());
		ItemDetailPanel row = (ItemDetailPanel) find(TouchDispatcher.topLayer(), w -> w instanceof ItemDetailPanel);
		assertEquals(1500, row.getItem().price);
	}

	/**
	 * Tab 1, purchase orders: the Red Potion (the bag's second slot) as the pattern, Purchase opens the form; 2 typed as
	 * the count and 1 as the gold of one, Purchase and OK: the server keeps the order and holds its price (2 gold)
	 * and the fee that the form shows (1 gold: 1% of 2 gold, rounded up); the client's money shows it.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.trade.purchase")
	public void postsAPurchaseOrder() throws Exception {
		World.Hero hero = account.playing;
		openTab(new int[] { 470, 32 });
		host.play("shot purchase-tab");
		cell(1);
		ContainerWidget form = button(R.string.purchase);
		tapOn(form, w -> w.zOrder == 0 && w instanceof ClickableView && "1".equals(((ClickableView) w).getText()));
		host.play("text 2");
		host.turn(500);
		tapOn(form, w -> w.zOrder == 1 && w instanceof ClickableView && "0".equals(((ClickableView) w).getText()));
		host.play("text 1");
		host.turn(500);
		host.play("shot purchase-form");
		tapOn(tapOn(form, w -> w.zOrder == 8000), w -> w.zOrder == 8000);
		waitFor(() -> hero.gold != 100);
		host.play("shot purchase-done");
		TradeJobs.Order order = hero.orders.get(0);
		assertTrue(order.purchase && order.stack.def.id == 2001 && order.stack.count == 2 && order.gold == 1);
		StandIns.assertBoth(97, hero.gold, GameState.instance.player.getCounterA());
		StandIns.assertBoth(300, hero.money, GameState.instance.player.getCounterC());
	}

	/**
	 * Tab 3, supply: another player (Rival, of another account) asks for 4 Stones at 1 gold each; its order is the
	 * second of the list (after the data file's of Mercer, at the same price). Supply, the count 1 and OK twice: a
	 * Stone goes from the hero's bag into the rival's, its gold to the hero; the order keeps 3, and so does its row.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.trade.supply")
	public void suppliesAPurchaseOrder() throws Exception {
		World.Hero hero = account.playing;
		OtherClient rival = rival();
		World.Hero other = rival.account.playing;
		other.gold = 10;
		other.money = 500;
		standIns.server.world().items.give(other, 4001, 1);
		rival.send(102, new Wire.Out().i32(4001).i16(20).i16(4).i32(1).i32(0).toBytes());
		assertEquals(1, other.orders.size());
		ContainerWidget page = openTab(new int[] { 670, 32 });
		host.play("shot supply-list");
		ContainerWidget info = tapOn(page, w -> w instanceof ItemDetailPanel && w.zOrder == 1);
		host.play("shot supply-order");
		ContainerWidget count = tapOn(info, w -> w.zOrder == 8000);
		host.play("shot supply-count");
		tapOn(tapOn(count, w -> w.zOrder == 8000), w -> w.zOrder == 8000);
		waitFor(() -> hero.gold != 100);
		host.turn(1000);
		host.play("shot supply-done");
		assertEquals(101, hero.gold);
		assertEquals(9, standIns.server.world().items.count(hero, 4001));
		assertEquals(2, standIns.server.world().items.count(other, 4001));
		assertEquals(3, other.orders.get(0).stack.count);
		assertEquals(101, GameState.instance.player.getCounterA());
		assertEquals(9, GameState.instance.player.sumCount(4001));
		ItemDetailPanel row = (ItemDetailPanel) find(TouchDispatcher.topLayer(), w -> w instanceof ItemDetailPanel && w.zOrder == 1);
		assertEquals(3, row.getItem().level);
	}

	/**
	 * Society (HUD 6), tab 2, the booth: the Iron Sword (the bag's first cell, already chosen) tapped, 2 typed as the gold of
	 * its price, OK puts it on the shelf; Start peddling and OK: the server keeps the booth (the sword leaves its bag)
	 * and the client peddles.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.trade.booth")
	public void opensABooth() throws Exception {
		World.Hero hero = account.playing;
		tapOn(TouchDispatcher.topLayer(), w -> w.zOrder == 6);
		waitFor(() -> TouchDispatcher.topLayer() instanceof app.android.barrier.SocietyPanel);
		host.turn(1000);
		ContainerWidget society = TouchDispatcher.topLayer();
		tapOn(find(society, w -> w instanceof mmo3.android.ui.list.TabStrip && w.parent == society), w -> w.zOrder == 2);
		ContainerWidget pick = cell(0);
		tapOn(pick, w -> w.zOrder == 1 && w instanceof ClickableView && "0".equals(((ClickableView) w).getText()));
		host.play("text 2");
		host.turn(500);
		host.play("shot booth-pick");
		tapOn(pick, w -> w.zOrder == 8000);
		tapOn(button(R.string.start_peddle), w -> w.zOrder == 8000);
		waitFor(() -> GameState.instance.player.isPeddling());
		host.play("shot booth-open");
		assertEquals(1, hero.booth.size());
		TradeJobs.Lot lot = hero.booth.get(0);
		assertTrue(lot.stack.def.id == 1001 && lot.stack.count == 1 && lot.gold == 2 && lot.slot == 20);
		assertEquals(null, Items.at(hero, 20));
		assertEquals(1, mmo3.android.trade.PeddleShelfScreen.peddleItems.size());
	}

	/**
	 * Another player's booth: Rival (of another account) shelves 3 Red Potions for 2 gold 50 copper, and the hero
	 * sees its booth mark; Team (HUD 11), nearby players, Rival's row, "check booth": the booth shows its lot; OK and
	 * OK buy it. The money goes from the hero to Rival, the potions from the booth into the hero's bag.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.trade.otherbooth")
	public void buysAtAnotherPlayersBooth() throws Exception {
		World.Hero hero = account.playing;
		OtherClient rival = rival();
		World.Hero other = rival.account.playing;
		standIns.server.world().items.give(other, 2001, 3);
		// Rival walks up to the hero (a step, as the server moves a unit): the nearby list shows who stands within 5 tiles.
		other.x = hero.x + 2;
		other.y = hero.y;
		standIns.server.world().push(account, 15, other.id,
				new Wire.Out().i32(other.id).i32(other.x * 24).i32(other.y * 24).i8(127).toBytes());
		rival.send(101, new Wire.Out().utf("Rival").i8(1).i8(0).i32(2001).i16(20).i16(3).i32(2).i32(0).i32(50).i8(0)
				.toBytes());
		waitFor(() -> GameState.findUnit(100099) != null && GameState.findUnit(100099).isMarked()
				&& GameState.findUnit(100099).posX == other.x * 24);
		// Team (HUD 11); a busy frame may let the tap go by: tap again, as a player does.
		for (int i = 0; i < 3 && !(TouchDispatcher.topLayer() instanceof app.android.barrier.TeamPanel); i++) {
			tapOn(TouchDispatcher.topLayer(), w -> w.zOrder == 11);
			waitFor(() -> TouchDispatcher.topLayer() instanceof app.android.barrier.TeamPanel);
		}
		ContainerWidget team = (ContainerWidget) waitForWidget(w -> w instanceof app.android.barrier.TeamPanel);
		tapOn(find(team, w -> w instanceof mmo3.android.ui.list.TabStrip && w.parent == team), w -> w.zOrder == 1);
		Widget nearby = waitForWidget(w -> w instanceof mmo3.android.trade.NearbyPlayersPanel);
		tapOn(find(nearby, w -> w instanceof mmo3.android.ui.list.TabStrip), w -> w.zOrder == 2);
		host.play("shot booth-nearby");
		tapOn(TouchDispatcher.topLayer(), w -> w instanceof mmo3.android.ui.list.TextLabel
				&& String.valueOf(((mmo3.android.ui.list.TextLabel) w).getText()).startsWith("Rival"));
		button(R.string.check_booth);
		waitFor(() -> TouchDispatcher.topLayer() instanceof mmo3.android.ui.PopupDialog);
		host.play("shot booth-other");
		tapOn(button(R.string.ok), w -> w.zOrder == 8000);
		waitFor(() -> hero.gold != 100);
		host.turn(1000);
		host.play("shot booth-bought");
		StandIns.assertBoth(98, hero.gold, GameState.instance.player.getCounterA());
		StandIns.assertBoth(250, hero.money, GameState.instance.player.getCounterC());
		StandIns.assertBoth(8, standIns.server.world().items.count(hero, 2001), GameState.instance.player.sumCount(2001));
		assertEquals(2, other.gold);
		assertEquals(50, other.money);
		assertTrue(other.booth.isEmpty());
	}

	/** Opens the trade place from the HUD, then the tab (null: the first); returns its page. */
	/** Another player, Rival (of another account), in the world, its bag of all its slots. */
	private OtherClient rival() throws Exception {
		OtherClient rival = new OtherClient(standIns.server.world(), "Rival", 100099);
		while (rival.account.playing.bag.size() < Items.BAG_SLOTS) {
			rival.account.playing.bag.add(null);
		}
		return rival;
	}

	private ContainerWidget openTab(int[] tab) throws Exception {
		tapOn(TouchDispatcher.topLayer(), w -> w.zOrder == 32);
		waitFor(() -> TouchDispatcher.topLayer() instanceof TradePanel);
		host.turn(1000);
		if (tab != null) {
			tap(tab[0], tab[1]);
		}
		return TouchDispatcher.topLayer();
	}

	/** Taps the cell k of the top layer's item grid (the bag's slot 20 + k). */
	private ContainerWidget cell(int k) throws Exception {
		return tapOn(TouchDispatcher.topLayer(), w -> w.getClass().getSimpleName().equals("ItemSlot") && w.zOrder == k);
	}

	/** Taps the top layer's button of this text. */
	private ContainerWidget button(int text) throws Exception {
		String label = game.main.MainActivity.instance.getString(text);
		return tapOn(TouchDispatcher.topLayer(), w -> w instanceof ClickableView && label.equals(((ClickableView) w).getText()));
	}

	private ContainerWidget tapOn(Widget in, Predicate<Widget> which) throws Exception {
		Widget w = find(in, which);
		assertNotNull("not found in" + dump(in, ""), w);
		int[] at = w.getAbsolutePosition();
		return tap(at[0] + Math.min(w.width / 2, 20), at[1] + Math.min(w.height / 2, 20));
	}

	private static Widget find(Widget w, Predicate<Widget> which) throws Exception {
		if (which.test(w)) {
			return w;
		}
		java.util.List<?> children = children(w);
		for (int i = 0; children != null && i < children.size(); i++) {
			Widget found = find((Widget) children.get(i), which);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static java.util.List<?> children(Widget w) throws Exception {
		java.lang.reflect.Field f = ContainerWidget.class.getDeclaredField("children");
		f.setAccessible(true);
		return w instanceof ContainerWidget ? (java.util.List<?>) f.get(w) : null;
	}

	private static String dump(Widget w, String indent) throws Exception {
		int[] at = w.getAbsolutePosition();
		StringBuilder s = new StringBuilder("\n" + indent + w.getClass().getSimpleName() + " " + w.zOrder + " @" + at[0]
				+ "," + at[1] + " " + w.width + "x" + w.height
				+ (w instanceof mmo3.android.ui.list.TextLabel ? " '" + ((mmo3.android.ui.list.TextLabel) w).getText() + "'" : ""));
		java.util.List<?> children = children(w);
		for (int i = 0; children != null && i < children.size(); i++) {
			s.append(dump((Widget) children.get(i), indent + "  "));
		}
		return s.toString();
	}

	/** Waits (at most 8 s) for a widget of the top layer that is which, and returns it. */
	private Widget waitForWidget(Predicate<Widget> which) throws Exception {
		for (int i = 0; i < 80 && find(TouchDispatcher.topLayer(), which) == null; i++) {
			host.turn(100);
		}
		Widget w = find(TouchDispatcher.topLayer(), which);
		assertNotNull("not found in" + dump(TouchDispatcher.topLayer(), ""), w);
		return w;
	}

	private void waitFor(java.util.function.BooleanSupplier done) throws Exception {
		for (int i = 0; i < 80 && !done.getAsBoolean(); i++) {
			host.turn(100);
		}
	}

	/** Taps at x, y and lets the job come in; returns the layer on top. */
	private ContainerWidget tap(int x, int y) throws Exception {
		return StandIns.tap(host, x, y);
	}
}
