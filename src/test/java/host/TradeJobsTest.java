package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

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
import standin.server.TradeJobs;
import standin.server.World;

/**
 * The trade place's jobs as a player runs them from the world's HUD (button 32): each test enters
 * the world with a new character, taps its way in and checks the client and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = {Start.HostSurfaceView.class, Start.HostClock.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class TradeJobsTest {
	private final Start host = new Start();
	private StandIns standIns;
	private World.Account account;

	@Before
	public void enterWorld() throws Exception {
		standIns = new StandIns();
		account = standIns.enterWorld(host);
	}

	@After
	public void leave() {
		standIns.stop();
	}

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
		tapOn(tap(608, 32), w -> w.zOrder == 8001);
		tap(348, 176);
		tap(200, 220);
		host.play("shot my-orders");
		tapOn(tap(580, 372), w -> w.zOrder == 8000);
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
		tap(120, 344);
		tap(647, 372);
		tap(406, 202);
		host.play("text 2");
		host.turn(500);
		host.play("shot consign-form");
		tapOn(tap(400, 326), w -> w.zOrder == 8000);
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
		tap(165, 344);
		tapOn(tap(523, 372), w -> w.zOrder == 0 && w instanceof ClickableView);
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
		openTab(new int[] { 480, 32 });
		ContainerWidget info = tap(300, 320);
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

	/** Opens the trade place from the HUD, then the tab (null: the first); returns its page. */
	private ContainerWidget openTab(int[] tab) throws Exception {
		tapOn(TouchDispatcher.topLayer(), w -> w.zOrder == 32);
		waitFor(() -> TouchDispatcher.topLayer() instanceof TradePanel);
		host.turn(1000);
		if (tab != null) {
			tap(tab[0], tab[1]);
		}
		return TouchDispatcher.topLayer();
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

	private void waitFor(java.util.function.BooleanSupplier done) throws Exception {
		for (int i = 0; i < 80 && !done.getAsBoolean(); i++) {
			host.turn(100);
		}
	}

	/** Taps at x, y and lets the job come in; returns the layer on top. */
	private ContainerWidget tap(int x, int y) throws Exception {
		host.play("tap " + x + " " + y);
		host.turn(1500);
		ContainerWidget top = TouchDispatcher.topLayer();
		assertNotNull(top);
		return top;
	}
}
