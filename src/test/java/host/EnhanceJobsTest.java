package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import app.android.barrier.ChatInfo;
import app.android.barrier.EnhancePanel;
import com.lantenor.game.uc.R;
import game.android.battle.Equipment;
import game.android.battle.GameState;
import game.main.MainActivity;
import mmo3.android.archive.Layout;
import mmo3.android.ui.list.TextLabel;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.PopupDialog;
import mmo3.android.trade.EquipEnhanceView;
import mmo3.android.ui.list.MenuItemCell;
import game.android.battle.Item3;
import mmo3.android.ui.list.ContainerWidget;
import standin.server.Items;
import standin.server.World;

/**
 * The enhance window (HUD token 5, the label at x 60 of the bottom row): a character enters the
 * world and taps the label as a player does.
 */
public class EnhanceJobsTest extends InTheWorld {
	/** Each test enters the world of its own data file. */
	@Override
	String data() {
		return null;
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

	/** A mix tab whose list has no category (a world with no mix) is shown empty: no frame of the game fails on the reply. */
	@Test
	@Config(instrumentedPackages = "host.job.enhance.nomix")
	public void aMixTabWithNoCategoryIsShownEmpty() throws Exception {
		enter(World.DATA, "character level 7");
		tap(90, 450);
		tap(611, 32); // the mount tab: no category
		java.util.List<ShadowLog.LogItem> failed = ShadowLog.getLogsForTag("GameLoopRunnable");
		assertTrue(failed.isEmpty() ? "" : String.valueOf(failed.get(0).throwable), failed.isEmpty());
	}

	/**
	 * Forge (tab 0): the shop's entry of the category tree lists the server's recipe, the item with
	 * its materials; the row, the mix button and the dialog's OK make it: the server takes the
	 * materials and gives the item, and the client's bag follows.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.enhance.forge")
	public void theForgeMakesTheShopsRecipe() throws Exception {
		World.Account account = enter("stubs/server/enhance-world.txt");
		tap(90, 450);
		tap(250, 203); // the tree's "Weapons"
		EquipEnhanceView view = find(EnhancePanel.instance, EquipEnhanceView.class);
		assertEquals(1, view.listView.getChildCount());
		Item3 blade = ((MenuItemCell) view.listView.getChildAt(0)).getSlot().getTile();
		assertEquals(5001, blade.id);
		assertEquals(standIns.server.world().items.def(5001).name, blade.name);
		assertEquals(2, blade.attrs.length);
		assertEquals(4101, blade.attrs[0].itemId);
		assertEquals(3, blade.attrs[0].count);
		assertEquals(5, GameState.instance.player.sumCount(4101));
		tap(560, 200); // the recipe's row
		// Back with the mix's dialog open takes the dialog away and leaves the window as it was: its mix button
		// opens the dialog again where the player taps it.
		assertTrue(tap(570, 356) instanceof PopupDialog); // mix
		host.play("back");
		assertTrue(StandIns.until(host, 3000, () -> TouchDispatcher.topLayer() == EnhancePanel.instance));
		assertTrue(tap(570, 356) instanceof PopupDialog);
		tap(400, 363); // the dialog's OK
		StandIns.until(host, 5000, () -> GameState.instance.player.sumCount(5001) != 0);
		host.play("shot enhance-forge");
		assertEquals(1, GameState.instance.player.sumCount(5001));
		assertEquals(2, GameState.instance.player.sumCount(4101));
		assertEquals(0, GameState.instance.player.sumCount(4102));
		World world = standIns.server.world();
		assertEquals(1, world.items.count(account.playing, 5001));
		assertEquals(2, world.items.count(account.playing, 4101));
		assertEquals(0, world.items.count(account.playing, 4102));
	}

	/**
	 * Forge search and item info (tab 0): the keyword typed into the search box, Search: the
	 * server's recipes whose item's name holds it; the recipe's row, then its ore's slot: the
	 * tooltip asks the server for the ore's description and shows it.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.enhance.search")
	public void theForgeFindsTheBladeAndShowsItsOre() throws Exception {
		enter("stubs/server/enhance-world.txt");
		EquipEnhanceView view = search("Steel");
		waitFor(() -> view.listView.getChildCount() == 1);
		Item3 blade = ((MenuItemCell) view.listView.getChildAt(0)).getSlot().getTile();
		assertEquals(5001, blade.id);
		tap(560, 200); // the recipe's row, then its first material's slot
		game.android.battle.Item ore = ((mmo3.android.ui.list.ItemSlot[]) StandIns.field(view, "slots"))[0].getPortrait();
		assertEquals(4101, ore.itemId);
		StandIns.tapAt(host, ((mmo3.android.ui.list.ItemSlot[]) StandIns.field(view, "slots"))[0]);
		waitFor(() -> ore.showNote);
		host.play("shot enhance-search");
		assertTrue(ore.note, ore.note.contains(standIns.server.world().items.def(4101).more.get("desc")));
	}

	/**
	 * Gems (tab 1): the sword and a ruby chosen from the bag's page (a cell's second tap, then
	 * "Choose"), Enchase and OK set the gem; taking all out without that charm shows the code's
	 * message and sends nothing; taking one out with its charm gives the ruby back.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.enhance.gems")
	public void theGemIsSetAndTakenOutWithTheCharm() throws Exception {
		World world = choose(411, 240, 196, 282, 391); // the gems tab, the page "Bag1", the sword (slot 22): its info, then Choose
		taps(244, 282, 244, 282, 400, 321); // a ruby (slot 23)
		taps(650, 392, 400, 278); // Enchase, then OK
		waitFor(() -> sword().enchaseCount == 1);
		host.play("shot enhance-gem");
		assertEquals(5, sword().enchaseValue);
		assertEquals(1, GameState.instance.player.sumCount(7001));
		assertEquals(1, world.items.count(account.playing, 7001));
		assertEquals(1, Items.at(account.playing, 22).def.num("gems", 0));
		taps(478, 392, 400, 270, 400, 265); // Extirpate, all, OK: no charm for it
		String noCharm = Layout.formatText(MainActivity.instance.getString(R.string.tip_local_without_charm),
				MainActivity.instance.getString(R.string.tip_no_gem_uninstall_all));
		assertTrue(texts(TouchDispatcher.topLayer()).contains(noCharm));
		tap(621, 194); // its close button
		taps(478, 392, 400, 224, 400, 265); // Extirpate, one, OK: the charm is taken, the ruby comes back
		waitFor(() -> sword().enchaseCount == 0);
		assertEquals(2, GameState.instance.player.sumCount(7001));
		assertEquals(0, GameState.instance.player.sumCount(11153));
		assertEquals(2, world.items.count(account.playing, 7001));
		assertEquals(0, world.items.count(account.playing, 11153));
		assertEquals(0, Items.at(account.playing, 22).def.num("gems", 0));
	}

	/**
	 * Identify (tab 2): the ring chosen from the bag's page, "identify all" and OK: the server takes
	 * an identify stone per unknown attribute and shows them; the window lists them.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.enhance.identify")
	public void identifyAllShowsTheRingsAttributes() throws Exception {
		World world = choose(511, 198, 340, 240, 387); // the identify tab, the page "Bag1", the ring (slot 25): its info, then Choose
		assertEquals(2, ring().unknownAttrCount);
		identifyAll();
		host.play("shot enhance-identify");
		assertEquals(0, ring().unknownAttrCount);
		assertEquals(2, ring().attrTypes.length);
		assertEquals(12, ring().attrValues[0]);
		assertEquals(7, ring().attrValues[1]);
		assertEquals(0, GameState.instance.player.sumCount(9106));
		assertEquals(0, world.items.count(account.playing, 9106));
		assertEquals(0, Items.at(account.playing, 25).def.num("unknown", -1));
		assertEquals("1:12/2:7", Items.at(account.playing, 25).def.more.get("attrs"));
	}

	/**
	 * Identify again (tab 2): the identified ring, "identify again": the dialog lists its costs by
	 * the consumables' names the server gave; its button draws new values for a stone, "keep"
	 * puts them on the ring, in the server and in the client's bag.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.enhance.again")
	public void identifyAgainDrawsAndKeepsTheRingsNewValues() throws Exception {
		World world = choose(511, 198, 340, 240, 387); // the identify tab, the ring chosen, identify all, OK
		identifyAll();
		Object window = find(EnhancePanel.instance, mmo3.android.trade.IdentifyWindow.class);
		StandIns.tapAt(host, (mmo3.android.chatinput.Widget) StandIns.field(window, "confirmButton")); // identify again
		waitFor(() -> TouchDispatcher.topLayer() instanceof mmo3.android.ui.PopupDialog);
		assertEquals("Recast Stone", GameState.stoneName);
		assertEquals("Recast Scroll", GameState.scrollName);
		assertEquals(2, GameState.instance.player.getAttackCount());
		host.play("shot enhance-again-costs");
		tap(400, 399); // its button: a draw for a stone
		waitFor(() -> world.items.count(account.playing, 9201) == 1 && TouchDispatcher.topLayer() instanceof mmo3.android.ui.PopupDialog);
		host.play("shot enhance-again-drawn");
		Short[] drawn = (Short[]) StandIns.field(window, "attrIds");
		assertEquals(2, drawn.length);
		assertTrue(drawn[0] >= 10 && drawn[0] <= 20 && drawn[1] >= 5 && drawn[1] <= 9);
		assertEquals("1:12/2:7", Items.at(account.playing, 25).def.more.get("attrs")); // not yet taken
		tap(250, 399); // keep
		waitFor(() -> ring().attrValues[0] == drawn[0] && ring().attrValues[1] == drawn[1]);
		assertEquals(drawn[0].shortValue(), ring().attrValues[0]);
		assertEquals(drawn[1].shortValue(), ring().attrValues[1]);
		assertEquals("1:" + drawn[0] + "/2:" + drawn[1], Items.at(account.playing, 25).def.more.get("attrs"));
		assertEquals(1, GameState.instance.player.sumCount(9201));
		assertEquals(1, world.items.count(account.playing, 9201));
	}

	/**
	 * Gems from the bag (the sword's menu, "gem enchase": EquipGemPanel on the sword): a ruby
	 * chosen from the page, Enchase and OK set it, in the client and the server.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.enhance.baggems")
	public void theSwordsMenuInTheBagSetsAGem() throws Exception {
		bagMenu(2, R.string.gem_enchase); // the bag, the sword's cell (slot 22) twice, its menu's row
		mmo3.android.trade.EquipGemPanel window = find(TouchDispatcher.topLayer(), mmo3.android.trade.EquipGemPanel.class);
		tap(108, 240); // the page "Bag1"
		mmo3.android.ui.list.ItemGrid gems = (mmo3.android.ui.list.ItemGrid) StandIns.field(window, "gemGrid");
		StandIns.tapAt(host, gems.getSlot(3)); // a ruby (slot 23): its info, then Choose
		StandIns.tapAt(host, gems.getSlot(3));
		tapText(MainActivity.instance.getString(R.string.choose));
		StandIns.tapAt(host, (mmo3.android.chatinput.Widget) StandIns.field(window, "enchaseButton")); // Enchase, then OK
		tapAt8000();
		waitFor(() -> sword().enchaseCount == 1);
		host.play("shot enhance-bag-gem");
		assertEquals(1, GameState.instance.player.sumCount(7001));
		assertEquals(1, standIns.server.world().items.count(account.playing, 7001));
		assertEquals(1, Items.at(account.playing, 22).def.num("gems", 0));
	}

	/**
	 * Identify from the bag (the ring's menu, "attribute identify": IdentifyWindow on the ring),
	 * identify all and OK: the server shows both attributes for two stones.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.enhance.bagidentify")
	public void theRingsMenuInTheBagIdentifiesIt() throws Exception {
		bagMenu(5, R.string.attribute_identify); // the bag, the ring's cell (slot 25) twice, its menu's row
		Object window = find(TouchDispatcher.topLayer(), mmo3.android.trade.IdentifyWindow.class);
		assertEquals((short) 25, StandIns.field(window, "selectedSlot"));
		StandIns.tapAt(host, (mmo3.android.chatinput.Widget) StandIns.field(window, "identifyAllButton"));
		tapAt8000();
		waitFor(() -> ring().unknownAttrCount == 0);
		host.play("shot enhance-bag-identify");
		assertEquals(2, ring().attrTypes.length);
		assertEquals("1:12/2:7", Items.at(account.playing, 25).def.more.get("attrs"));
		assertEquals(0, standIns.server.world().items.count(account.playing, 9106));
	}

	/**
	 * Mount mixing (tab 3): the category, the mount's row, mix and OK: the server takes the three
	 * horse tokens and gives the horse.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.enhance.mix")
	public void theMountIsMixedFromItsTokens() throws Exception {
		World world = tab(611); // the mount tab
		taps(235, 158); // the category "Horses"
		taps(570, 160); // the horse's row
		taps(570, 350, 400, 371); // mix, then OK
		assertMixed(world, 6001, 6101, "enhance-mix");
	}

	/**
	 * Fashion mixing (tab 5): the robe takes two silk threads, the player has one: mix and OK show
	 * the code's message and send nothing; the thread's row, buy and OK buy one for 30 copper; then
	 * the robe is mixed from the two threads.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.enhance.fashion")
	public void theRobeIsMixedFromABoughtThread() throws Exception {
		World world = tab(762); // the tab row's scroll button: its last tabs come into view
		tap(675, 32); // the fashion tab
		taps(235, 158); // the category "Robes"
		mix(207); // the robe's row, mix, OK: one thread of two
		assertTrue(texts(TouchDispatcher.topLayer()).contains(MainActivity.instance.getString(R.string.sure)));
		tapAt8000();
		assertEquals(1, world.items.count(account.playing, 6102));
		mix(162); // the thread's row, buy, OK
		waitFor(() -> GameState.instance.player.sumCount(6102) == 2);
		assertEquals(70, GameState.instance.player.getCounterC());
		assertEquals(70, account.playing.money);
		assertTrue(texts(TouchDispatcher.topLayer()).contains(MainActivity.instance.getString(R.string.tip_success_buy)));
		tap(400, 266); // the tip's OK
		mix(207); // the robe's row, mix, OK
		assertMixed(world, 6201, 6102, "enhance-fashion");
	}

	/** Enters enhance-world.txt (a character of level 7), opens the enhance window and this tab (its x on the tab row). */
	private World tab(int x) throws Exception {
		enter("stubs/server/enhance-world.txt");
		tap(90, 450);
		tap(x, 32);
		return standIns.server.world();
	}

	/** This tab (its x), its page "Bag1" (at y), a cell of the page (x, y) twice: its info, then Choose (at y). */
	private World choose(int tab, int page, int x, int y, int choose) throws Exception {
		World world = tab(tab);
		taps(108, page, x, y, x, y, 400, choose);
		return world;
	}

	/** One of the item mixed (the shot then), none of what it was mixed from left, in the client and the server. */
	private void assertMixed(World world, int made, int from, String shot) throws Exception {
		waitFor(() -> GameState.instance.player.sumCount(made) == 1);
		host.play("shot " + shot);
		assertEquals(1, GameState.instance.player.sumCount(made));
		assertEquals(0, GameState.instance.player.sumCount(from));
		assertEquals(1, world.items.count(account.playing, made));
		assertEquals(0, world.items.count(account.playing, from));
	}

	/** Taps these points in turn (x, y, x, y...). */
	private void taps(int... xy) throws Exception {
		for (int i = 0; i < xy.length; i += 2) {
			tap(xy[i], xy[i + 1]);
		}
	}

	/** Identify all, then OK, on the ring chosen (tab 2): its attributes come. */
	private void identifyAll() throws Exception {
		taps(563, 398, 400, 302);
		waitFor(() -> ring().unknownAttrCount == 0);
	}

	/** Enters enhance-world.txt, opens the bag, taps this cell twice and the row of this text of its menu. */
	private void bagMenu(int cell, int row) throws Exception {
		enter("stubs/server/enhance-world.txt");
		tap(30, 30);
		mmo3.android.ui.list.ItemGrid grid = (mmo3.android.ui.list.ItemGrid) StandIns.field(StandIns.field(TouchDispatcher.topLayer(), "layout"), "itemGrid");
		StandIns.tapAt(host, grid.getSlot(cell));
		StandIns.tapAt(host, grid.getSlot(cell));
		tapText(MainActivity.instance.getString(row));
	}

	/** Tab 5: the row at this y, its mix (or buy) button, then the dialog's OK. */
	private void mix(int y) throws Exception {
		taps(573, y, 573, 350);
		tapAt8000();
	}

	/** Taps the label of this text on top (a menu's row). */
	private void tapText(String text) throws Exception {
		StandIns.tapAt(host, findText(TouchDispatcher.topLayer(), text));
	}

	private static TextLabel findText(ContainerWidget widget, String text) {
		for (int i = 0; i < widget.getChildCount(); i++) {
			Object child = widget.getChildAt(i);
			Object found = child instanceof TextLabel && text.equals(((TextLabel) child).getText()) ? child
					: child instanceof ContainerWidget ? findText((ContainerWidget) child, text) : null;
			if (found != null) {
				return (TextLabel) found;
			}
		}
		return null;
	}

	/** Taps the confirming button (8000) of the dialog on top. */
	private void tapAt8000() throws Exception {
		StandIns.tapAt(host, find8000(TouchDispatcher.topLayer()));
	}

	private static mmo3.android.ui.list.ClickableView find8000(ContainerWidget widget) {
		for (int i = 0; i < widget.getChildCount(); i++) {
			Object child = widget.getChildAt(i);
			if (child instanceof mmo3.android.ui.list.ClickableView && ((mmo3.android.ui.list.ClickableView) child).zOrder == 8000) {
				return (mmo3.android.ui.list.ClickableView) child;
			}
			Object found = child instanceof ContainerWidget ? find8000((ContainerWidget) child) : null;
			if (found != null) {
				return (mmo3.android.ui.list.ClickableView) found;
			}
		}
		return null;
	}

	private static Equipment ring() {
		return (Equipment) GameState.instance.player.getSlot((short) 25).item;
	}

	private static Equipment sword() {
		return (Equipment) GameState.instance.player.getSlot((short) 22).item;
	}

	private void waitFor(java.util.function.BooleanSupplier done) throws Exception {
		StandIns.until(host, 5000, done::getAsBoolean);
	}

	private static String texts(ContainerWidget widget) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < widget.getChildCount(); i++) {
			Object child = widget.getChildAt(i);
			if (child instanceof TextLabel) {
				all.append(((TextLabel) child).getText()).append('\n');
			} else if (child instanceof ContainerWidget) {
				all.append(texts((ContainerWidget) child));
			}
		}
		return all.toString();
	}

	private static <T> T find(ContainerWidget widget, Class<T> kind) {
		for (int i = 0; i < widget.getChildCount(); i++) {
			Object child = widget.getChildAt(i);
			Object found = kind.isInstance(child) ? child : child instanceof ContainerWidget ? find((ContainerWidget) child, kind) : null;
			if (found != null) {
				return kind.cast(found);
			}
		}
		return null;
	}

	/** The forge's tab (0), this keyword typed into its search box, Search: the forge's view. */
	private EquipEnhanceView search(String keyword) throws Exception {
		tap(90, 450);
		EquipEnhanceView view = find(EnhancePanel.instance, EquipEnhanceView.class);
		StandIns.tapAt(host, view.searchInput);
		host.play("text " + keyword);
		host.turn(500);
		StandIns.tapAt(host, view.searchButton);
		return view;
	}

	private ContainerWidget tap(int x, int y) throws Exception {
		host.play("tap " + x + " " + y);
		host.turn(1500);
		return TouchDispatcher.topLayer();
	}

	/**
	 * Forge scroll loading (tab 0): of 31 recipes, the search "Blade" finds 26; the list shows the
	 * server's first page of 20, and dragged past its end it asks for the next (offset 20) and adds
	 * the 6 left; a page reply's first field is the total, the short after it the page's offset.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.enhance.pages")
	public void theForgeListLoadsItsNextPageOnADrag() throws Exception {
		String[] more = new String[60];
		java.util.List<Integer> blades = new java.util.ArrayList<>(java.util.Arrays.asList(5001));
		for (int i = 0; i < 30; i++) {
			String name = (i % 6 == 5 ? "Axe " : "Blade ") + i;
			more[2 * i] = "item " + (6000 + i) + " 1 \"" + name + "\" 100 1 slot=2 icon=13 quality=2 color=3 level=7";
			more[2 * i + 1] = "forge 702 Blades " + (6000 + i) + " 4101 1";
			if (i % 6 != 5) {
				blades.add(6000 + i);
			}
		}
		enter("stubs/server/enhance-world.txt", more);
		EquipEnhanceView view = search("Blade");
		waitFor(() -> view.listView.getItemCount() == 20);
		assertEquals("the first page", 20, view.listView.getItemCount());
		for (int i = 0; i < 10 && view.listView.getItemCount() < 26; i++) {
			host.play("drag 560 330 560 60");
			host.turn(700);
		}
		host.play("shot enhance-pages");
		assertEquals("every recipe that the server finds", 26, view.listView.getItemCount());
		World world = standIns.server.world();
		for (int i = 0; i < 26; i++) {
			Item3 row = ((MenuItemCell) view.listView.getChildAt(i)).getSlot().getTile();
			assertEquals((int) blades.get(i), row.id);
			assertEquals(world.items.def(row.id).name, row.name);
		}
		assertEquals(blades, StandIns.field(view, "selectedIds"));
	}
}
