package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.annotation.Config;

import app.android.barrier.ShopPanel;
import game.android.battle.GameState;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.OrderInfo;
import com.lantenor.pay.PayForm;
import game.android.battle.PayOption;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.ui.PopupDialog;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.list.ContainerWidget;
import standin.server.World;

/**
 * The mall and shop jobs as a player runs them from the world's HUD: each test enters the world with
 * a new character, taps its way in and checks the result in the client and on the stand-in server.
 */
public class ShopJobsTest extends InTheWorld {
	@Rule
	public final TestName test = new TestName();

	/** The npc shop's tests enter the world of stubs/server/shop-world.txt, the others the default world. */
	@Override
	String data() {
		return test.getMethodName().startsWith("npcShop") ? "stubs/server/shop-world.txt" : World.DATA;
	}

	/**
	 * The merchant (tile 2, standing on 20, 12) keeps a shop: tapped, its menu's shop row opens the shop on the buy
	 * tab; Buy and OK buy its first good, a Potion for 30 copper. The sell tab shows the bag: its first slot, a Red
	 * Potion, is sold for its price of 5 copper. The server's bag and money and the client's agree.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.shop.npcshop")
	public void npcShopBuysAndSells() throws Exception {
		World.Hero hero = account.playing;
		tap(492, 303);
		host.play("shot npc-menu");
		mmo3.android.chatinput.Widget shopRow = find(TouchDispatcher.topLayer(), 0x28000), repairRow = find(TouchDispatcher.topLayer(), 196608);
		assertTrue("the rows one below the other", shopRow.y + shopRow.height <= repairRow.y);
		tapOn(0x28000);
		waitFor(() -> TouchDispatcher.topLayer() instanceof ShopPanel);
		host.turn(1000);
		host.play("shot npc-shop");
		buy();
		ok(() -> hero.money != 300, "npc-shop-bought");
		assertEquals(270, hero.money);
		assertEquals(1, standIns.server.world().items.count(hero, 2101));
		PlayerCharacter player = GameState.instance.player;
		assertEquals(1, player.sumCount(2101));
		ContainerWidget panel = TouchDispatcher.topLayer();
		tapOn(find(panel, w -> w instanceof mmo3.android.ui.list.TabStrip && w.parent == panel), w -> w.zOrder == 1);
		host.play("shot npc-shop-sell");
		button(com.lantenor.game.uc.R.string.sell_out);
		ok(() -> hero.money != 270, "npc-shop-sold");
		assertEquals(275, hero.money);
		assertEquals(4, standIns.server.world().items.count(hero, 2001));
		assertEquals(275, player.getCounterC());
		assertEquals(4, player.sumCount(2001));
	}

	/**
	 * The merchant's third good, an Elixir, costs two Red Potions: its needed-item cell, tapped, asks the server for
	 * the item (63) and the tooltip shows its description (173). The count typed (3) needs more potions than the bag
	 * holds: the client's tip, nothing bought; the slider's minus makes it 2, and the server takes four potions for two
	 * Elixirs.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.shop.npcdetail")
	public void npcShopShowsTheNeededItemAndBuysSome() throws Exception {
		World.Hero hero = account.playing;
		tap(492, 303);
		tapOn(0x28000);
		waitFor(() -> TouchDispatcher.topLayer() instanceof ShopPanel);
		host.turn(1000);
		ContainerWidget panel = TouchDispatcher.topLayer();
		tapOn(panel, w -> w instanceof mmo3.android.ui.list.TextLabel && "Elixir".equals(((mmo3.android.ui.list.TextLabel) w).getText()));
		mmo3.android.trade.ShopPanel shop = (mmo3.android.trade.ShopPanel) find(panel, w -> w instanceof mmo3.android.trade.ShopPanel);
		game.android.battle.Item needed = ((mmo3.android.ui.list.ItemSlot[]) StandIns.field(shop, "optionCells"))[0].getPortrait();
		tapOn(0x8000);
		waitFor(() -> needed.showNote);
		host.play("shot npc-detail");
		assertEquals(2001, TouchDispatcher.topLayer().zOrder);
		assertTrue(needed.note, needed.note.startsWith("Restores 50 hp"));
		tap(700, 60);
		StandIns.tapAt(host, find(shop, 5));
		host.play("text 3");
		host.turn(500);
		assertEquals("3", ((mmo3.android.ui.list.ClickableView) find(shop, 5)).getText());
		buy();
		assertTrue("the shortage tip", tapOn(8000) instanceof PopupDialog);
		host.play("shot npc-count-short");
		assertEquals(5, standIns.server.world().items.count(hero, 2001));
		button(com.lantenor.game.uc.R.string.ok);
		host.play("drag 570 330 570 250");
		host.turn(1000);
		StandIns.tapAt(host, find(find(shop, w -> w instanceof mmo3.android.ui.list.StepSlider), w -> w.zOrder == 1));
		host.turn(500);
		assertEquals("2", ((mmo3.android.ui.list.ClickableView) find(shop, 5)).getText());
		buy();
		ok(() -> standIns.server.world().items.count(hero, 2102) > 0, "npc-count-bought");
		assertEquals(2, standIns.server.world().items.count(hero, 2102));
		assertEquals(1, standIns.server.world().items.count(hero, 2001));
		assertEquals(300, hero.money);
		PlayerCharacter player = GameState.instance.player;
		assertEquals(2, player.sumCount(2102));
		assertEquals(1, player.sumCount(2001));
	}

	/**
	 * HUD 7 (the mall button, x 180-240 of the bottom bar) asks for the silver mall; the server's
	 * goods open it; Buy (the detail's button) and OK buy one Potion for 10 silver; then the gold
	 * and copper tabs' first goods.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.shop.mallbuy")
	public void mallBuysAnItem() throws Exception {
		World.Hero hero = account.playing;
		assertTrue("the mall, not " + openMall(), TouchDispatcher.topLayer() instanceof ShopPanel);
		host.play("shot mall");
		assertEquals(15001, buy().layer);
		ok(() -> hero.silver != 200, null);
		host.play("shot mall-bought");
		assertEquals(190, hero.silver);
		assertEquals(1, standIns.server.world().items.count(hero, 2101));
		PlayerCharacter player = GameState.instance.player;
		assertEquals(190, player.getCounterB());
		assertEquals(1, player.sumCount(2101));
		// The gold tab (9998) sells the Elixir for 5 gold, the copper tab (9997) the Potion for 30 copper.
		tap(323, 32);
		buy();
		ok(() -> hero.gold != 100, null);
		tap(423, 32);
		host.play("shot mall-copper");
		buy();
		ok(() -> hero.money != 300, null);
		host.turn(500);
		StandIns.assertBoth(95, hero.gold, player.getCounterA());
		StandIns.assertBoth(270, hero.money, player.getCounterC());
		assertEquals(1, standIns.server.world().items.count(hero, 2102));
		StandIns.assertBoth(2, standIns.server.world().items.count(hero, 2101), player.sumCount(2101));
	}

	/** Too little silver: the client's own check shows its dialog, and nothing is sent or bought. */
	@Test
	@Config(instrumentedPackages = "host.job.shop.mallpoor")
	public void mallRefusesWithoutTheMoney() throws Exception {
		World.Hero hero = account.playing;
		hero.silver = 5;
		openMall();
		assertEquals(5, GameState.instance.player.getCounterB());
		buy();
		ContainerWidget top = tapOn(8000);
		host.play("shot mall-poor");
		assertTrue("the shortage dialog, not " + top, top instanceof PopupDialog);
		host.turn(1000);
		assertEquals(5, hero.silver);
		assertEquals(0, standIns.server.world().items.count(hero, 2101));
		assertEquals(0, GameState.instance.player.sumCount(2101));
	}

	/**
	 * Mall tab 4, the monthly calendar: the server's month shows the rewards; the first (for more
	 * than 0 yuanbao recharged) is claimed: its items go into the bag on the server, the month comes
	 * back with it claimed.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.shop.calendar")
	public void calendarClaimsAReward() throws Exception {
		World.Hero hero = account.playing;
		hero.recharged = 100;
		mallTab(623);
		host.turn(1000);
		host.play("drag 400 380 400 240");
		host.turn(1000);
		tapOn(100);
		waitFor(() -> !hero.claimedRewards.isEmpty());
		host.turn(1500);
		host.play("shot calendar-claimed");
		java.util.Calendar now = java.util.Calendar.getInstance();
		int key = now.get(java.util.Calendar.YEAR) * 10000 + (now.get(java.util.Calendar.MONTH) + 1) * 100 + 1;
		assertEquals("[" + key + "]", hero.claimedRewards.toString());
		assertEquals(3, standIns.server.world().items.count(hero, 2101));
		assertEquals(1, standIns.server.world().items.count(hero, 2102));
		assertTrue("the server's dialog", TouchDispatcher.topLayer() instanceof PopupDialog);
	}

	/**
	 * Mall tab 5: 5 gold typed into the gold-to-silver field, Exchange and OK: the server takes 5
	 * gold and gives 50 silver, and the client's money shows it.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.shop.exchange")
	public void exchangeTurnsGoldIntoSilver() throws Exception {
		World.Hero hero = account.playing;
		mallTab(723);
		Object exchangePage = find(TouchDispatcher.topLayer(), w -> w instanceof mmo3.android.trade.ExchangePage);
		exchangePage(2);
		host.play("text 5");
		host.turn(500);
		host.play("shot exchange-typed");
		mmo3.android.chatinput.Widget gold = (mmo3.android.chatinput.Widget) StandIns.field(exchangePage, "goldButton"), silver = (mmo3.android.chatinput.Widget) StandIns.field(exchangePage, "silverButton");
		assertTrue("the boxes one below the other", gold.y + gold.height <= silver.y);
		assertEquals(15001, exchangeButton().layer);
		ok(() -> hero.gold != 100, "exchange");
		StandIns.assertBoth(95, hero.gold, GameState.instance.player.getCounterA());
		StandIns.assertBoth(250, hero.silver, GameState.instance.player.getCounterB());
	}

	/**
	 * Mall tab 5, the code tab: no code gets the page's prompt; an unknown code is refused with the
	 * server's text and changes nothing; the data file's code then adds its gold and honor, once.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.shop.giftcode")
	public void giftCodeAddsItsCurrencies() throws Exception {
		World.Hero hero = account.playing;
		mallTab(723);
		tapOn(find(find(TouchDispatcher.topLayer(), w -> w instanceof mmo3.android.trade.ExchangePage),
				w -> w instanceof mmo3.android.ui.list.TabStrip), w -> w.zOrder == 1);
		// No code typed: the page's own prompt, and nothing is sent.
		String prompt = game.main.MainActivity.instance.getString(com.lantenor.game.uc.R.string.tip_input_exchange_code);
		exchangeButton();
		assertNotNull("the prompt" + dump(TouchDispatcher.topLayer(), ""), find(TouchDispatcher.topLayer(), -1, prompt));
		button(com.lantenor.game.uc.R.string.ok);
		redeem("NOSUCH");
		host.turn(1500);
		host.play("shot giftcode-refused");
		assertEquals("Unknown gift code", ((mmo3.android.ui.list.TextLabel) find(TouchDispatcher.topLayer(), -1, "Unknown gift code")).getText());
		tapOn(8001);
		assertEquals(100, hero.gold);
		assertTrue(hero.usedCodes.isEmpty());
		redeem("WELCOME");
		waitFor(() -> hero.gold != 100);
		host.turn(1000);
		host.play("shot giftcode");
		assertEquals(110, hero.gold);
		assertEquals(5, hero.honor);
		assertEquals("[WELCOME]", hero.usedCodes.toString());
		assertEquals(110, GameState.instance.player.getCounterA());
		assertEquals(5, GameState.instance.player.fame);
	}

	private void redeem(String code) throws Exception {
		exchangePage(4);
		host.play("text " + code);
		host.turn(500);
		assertEquals(15001, exchangeButton().layer);
		tapOn(8000);
	}

	/**
	 * Mall tab 3: the server's recharge options; the first (the UC SDK's charge type 3) starts the
	 * pay form, which asks the pay stand-in (it sends the order to the UC channel) and pays through
	 * the UC SDK stand-in, which leaves it unpaid: the form finishes with nothing paid and nothing
	 * shown, and the server's money is as it was.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.shop.recharge")
	public void rechargeRunsThroughTheUcSdkUnpaid() throws Exception {
		World.Hero hero = account.playing;
		mallTab(523);
		host.turn(1000);
		assertEquals("[60 yuanbao, 300 yuanbao]", names());
		firstOption();
		waitFor(() -> PayForm.instance != null && PayForm.instance.isDestroyed());
		String order = standIns.services.orders.get(0);
		assertTrue(order, order.contains("op=1&") && order.contains("&t=3&gid="));
		assertEquals("0#order1#", PayForm.getResultCode());
		assertEquals(100, hero.gold);
		assertTrue("back in the mall", TouchDispatcher.topLayer() instanceof ShopPanel);
	}

	/** Only a test's own call makes the UC SDK stand-in pay: the game then shows the result. */
	@Test
	@Config(instrumentedPackages = "host.job.shop.paid")
	public void aPaidOrderShowsInTheGame() throws Exception {
		mallTab(523);
		host.turn(1000);
		UCGameSDK.payNextOrder(new OrderInfo("uc-7", 6, 1, "card"));
		firstOption();
		waitFor(() -> PayForm.instance != null && PayForm.instance.isDestroyed());
		host.turn(1500);
		host.play("shot recharge-paid");
		assertTrue(PayForm.getResultCode(), PayForm.getResultCode().startsWith("2#order1#"));
		assertNotNull("the game's tip", find(TouchDispatcher.topLayer(), -1, "正在处理中，请耐心稍等。如有疑问请联系客服。"));
	}

	/** Taps the first recharge option of tab 3. */
	private ContainerWidget firstOption() throws Exception {
		return tapOn(TouchDispatcher.topLayer(), w -> w.getClass().getSimpleName().equals("FindWayPanel") && w.zOrder == 0);
	}

	private static String names() {
		java.util.List<String> names = new java.util.ArrayList<>();
		for (Object option : PayOption.registry.values()) {
			names.add(((PayOption) option).opName);
		}
		return names.toString();
	}

	static String dump(mmo3.android.chatinput.Widget w, String indent) throws Exception {
		StringBuilder b = new StringBuilder("\n" + indent + w.getClass().getName() + " " + w.x + "," + w.y + " " + w.width + "x" + w.height + " z=" + w.zOrder + (w instanceof mmo3.android.ui.list.TextLabel ? " '" + ((mmo3.android.ui.list.TextLabel) w).getText() + "'" : ""));
		if (w instanceof ContainerWidget) {
			java.lang.reflect.Field f = ContainerWidget.class.getDeclaredField("children");
			f.setAccessible(true);
			java.util.List c = (java.util.List) f.get(w);
			for (int i = 0; c != null && i < c.size(); i++) {
				b.append(dump((mmo3.android.chatinput.Widget) c.get(i), indent + "  "));
			}
		}
		return b.toString();
	}

	/** Taps the middle of the first widget of in's tree that is which. */
	private ContainerWidget tapOn(mmo3.android.chatinput.Widget in, java.util.function.Predicate<mmo3.android.chatinput.Widget> which)
			throws Exception {
		mmo3.android.chatinput.Widget w = find(in, which);
		assertNotNull("not found" + dump(in, ""), w);
		int[] at = w.getAbsolutePosition();
		return tap(at[0] + w.width / 2, at[1] + w.height / 2);
	}

	/** The top layer's widget of the exchange page (tab 5) of this token. */
	/** OK (8000) on the dialog on top, until the server's state shows it; then the shot of this name, if one. */
	private void ok(java.util.function.BooleanSupplier done, String shot) throws Exception {
		tapOn(8000);
		waitFor(done);
		if (shot != null) {
			host.turn(1000);
			host.play("shot " + shot);
		}
	}

	/** The mall (openMall), then its tab at this x. */
	private void mallTab(int x) throws Exception {
		openMall();
		tap(x, 32);
	}

	private ContainerWidget exchangePage(int token) throws Exception {
		return tapOn(find(TouchDispatcher.topLayer(), w -> w instanceof mmo3.android.trade.ExchangePage), w -> w.zOrder == token);
	}

	/** Taps the exchange page's Exchange. */
	private ContainerWidget exchangeButton() throws Exception {
		String label = game.main.MainActivity.instance.getString(com.lantenor.game.uc.R.string.exchange);
		return tapOn(find(TouchDispatcher.topLayer(), w -> w instanceof mmo3.android.trade.ExchangePage), w -> w.zOrder == 1 && w instanceof mmo3.android.ui.list.TextLabel
				&& label.equals(((mmo3.android.ui.list.TextLabel) w).getText()));
	}

	/** Taps the shop page's Buy. */
	private ContainerWidget buy() throws Exception {
		return button(com.lantenor.game.uc.R.string.buy);
	}

	/** Taps the top layer's button of this text. */
	private ContainerWidget button(int text) throws Exception {
		String label = game.main.MainActivity.instance.getString(text);
		return tapOn(TouchDispatcher.topLayer(), w -> w instanceof mmo3.android.ui.list.ClickableView
				&& label.equals(((mmo3.android.ui.list.ClickableView) w).getText()));
	}

	/** Taps the middle of the top layer's widget of this token (the dialogs' OK is 8000). */
	private ContainerWidget tapOn(int token) throws Exception {
		mmo3.android.chatinput.Widget w = find(TouchDispatcher.topLayer(), token);
		assertNotNull("no widget " + token + dump(TouchDispatcher.topLayer(), ""), w);
		int[] at = w.getAbsolutePosition();
		return tap(at[0] + w.width / 2, at[1] + w.height / 2);
	}

	private static mmo3.android.chatinput.Widget find(mmo3.android.chatinput.Widget w, int token) throws Exception {
		return find(w, token, null);
	}

	/** The first widget of w's tree that is which. */
	private static mmo3.android.chatinput.Widget find(mmo3.android.chatinput.Widget w,
			java.util.function.Predicate<mmo3.android.chatinput.Widget> which) throws Exception {
		if (which.test(w)) {
			return w;
		}
		java.lang.reflect.Field f = ContainerWidget.class.getDeclaredField("children");
		f.setAccessible(true);
		java.util.List children = w instanceof ContainerWidget ? (java.util.List) f.get(w) : null;
		for (int i = 0; children != null && i < children.size(); i++) {
			mmo3.android.chatinput.Widget found = find((mmo3.android.chatinput.Widget) children.get(i), which);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The first widget of this token (and text, unless null) in w's tree. */
	private static mmo3.android.chatinput.Widget find(mmo3.android.chatinput.Widget w, int token, String text) throws Exception {
		if (w.zOrder == token && (text == null
				|| w instanceof mmo3.android.ui.list.TextLabel && text.equals(((mmo3.android.ui.list.TextLabel) w).getText()))) {
			return w;
		}
		java.lang.reflect.Field f = ContainerWidget.class.getDeclaredField("children");
		f.setAccessible(true);
		java.util.List children = w instanceof ContainerWidget ? (java.util.List) f.get(w) : null;
		for (int i = 0; children != null && i < children.size(); i++) {
			mmo3.android.chatinput.Widget found = find((mmo3.android.chatinput.Widget) children.get(i), token, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private ContainerWidget openMall() throws Exception {
		tap(210, 450);
		waitFor(() -> TouchDispatcher.topLayer() instanceof ShopPanel);
		host.turn(1500);
		return TouchDispatcher.topLayer();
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
