package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;

import app.android.barrier.TabPanel;
import app.android.barrier.ChatInfo;
import game.android.battle.Equipment;
import game.android.battle.GameState;
import game.android.battle.Item2;
import game.android.battle.ItemStack;
import game.android.battle.UsableItem;
import mmo3.android.chatinput.Widget;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.trade.ItemPanel;
import mmo3.android.ui.EquipGainDialog;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.TextLabel;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.EquipPanel;
import mmo3.android.ui.list.ItemGrid;
import mmo3.android.ui.list.MenuList;
import standin.server.Items;
import standin.server.World;

/**
 * The bag jobs as a player runs them: each test enters the world with a new character,
 * whose bag the data file fills (world.txt, "# bag:"), and works the bag through the screen.
 */
public class BagJobsTest extends InTheWorld {
	/** Each test enters the world of its own data file. */
	@Override
	String data() {
		return null;
	}

	/** The bag comes with the world: each slot as the server keeps it, each item of its kind. */
	@Test
	@Config(instrumentedPackages = "host.job.bag.enter")
	public void theBagComesWithTheWorld() throws Exception {
		enter(World.DATA);
		ItemStack[] slots = GameState.instance.player.slots;
		Equipment sword = (Equipment) slots[20].item;
		assertEquals("Iron Sword", sword.name);
		assertEquals(2, sword.itemType);
		assertEquals(12, sword.physAtk);
		assertEquals(10, sword.durability);
		assertTrue(slots[22].item instanceof Equipment);
		UsableItem potion = (UsableItem) slots[21].item;
		assertEquals(5, slots[21].count);
		assertEquals(20, potion.maxStack);
		assertEquals(50, potion.effect.value);
		assertEquals(2, ((Item2) slots[23].item).category);
		assertEquals(10, slots[24].count);
		assertEquals("A plain stone", slots[24].item.description);
		assertEquals(9994, slots[26].item.id);
		assertNull(slots[28]);
		assertEquals(8, account.playing.bag.stream().filter(s -> s != null).count());
		assertEquals(300, GameState.instance.player.getCounterC());
	}

	/**
	 * The potion (bag slot 21) is tapped twice, which opens its menu, and used: one fewer
	 * in the client and the server.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.bag.use")
	public void usingAPotionUsesOneUp() throws Exception {
		ItemPanel bag = cellMenu(1, 0); // use, put in the warehouse, sell
		waitFor(() -> Items.at(account.playing, 21).count == 4 && GameState.instance.player.slots[21].count == 4);
		host.play("shot bag-use");
		// Its menu again, then Back: the menu goes first and the bag stays; Back again closes the bag. Nothing is used.
		ContainerWidget panel = TouchDispatcher.topLayer();
		tap(grid(bag).getSlot(1));
		tap(grid(bag).getSlot(1));
		waitFor(() -> TouchDispatcher.topLayer() instanceof PopupDialog);
		host.play("back");
		waitFor(() -> TouchDispatcher.topLayer() == panel);
		host.play("back");
		waitFor(() -> TouchDispatcher.topLayer() == ChatInfo.instance);
		host.play("shot bag-back");
		assertEquals(4, Items.at(account.playing, 21).count);
		assertEquals(4, GameState.instance.player.slots[21].count);
	}

	/** On a pet: a biscuit (bag slot 20) used from its menu on the pet chosen rests it by 30 on both sides. */
	@Test
	@Config(instrumentedPackages = "host.job.bag.usepet")
	public void aBiscuitRestsThePetItIsGivenTo() throws Exception {
		firstCellMenu("src/test/resources/host/bag-pet.txt", 0); // use: which pet is asked
		MenuList pets = (MenuList) StandIns.field(((PopupDialog) TouchDispatcher.topLayer()).content.getChildAt(1), "content");
		StandIns.tapAt(host, pets.getItem(0)); // Wolfie
		waitFor(() -> account.playing.pets.get(0).tired == 10 && GameState.instance.player.getPetTag((short) 84).enhanceLevel == 10);
		assertEquals(2, Items.at(account.playing, 20).count);
		waitFor(() -> GameState.instance.player.slots[20].count == 2);
		host.play("shot bag-use-pet");
	}

	/**
	 * The potion (bag slot 21) sold from its menu: the confirm asks its price in copper, the
	 * stack and the money change on both sides, and the bag's purse shows the new sum.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.bag.sell")
	public void sellingAPotionPaysItsPrice() throws Exception {
		ItemPanel bag = cellMenu(1, 2); // use, put in the warehouse, sell
		host.turn(1000);
		int price = account.playing.bag.get(1).def.price;
		assertEquals(price, GameState.instance.player.slots[21].item.spirit); // the copper the confirm shows
		// The count dialog starts at one; then the price is confirmed.
		tapButton(8000);
		host.turn(500);
		host.play("shot bag-sell-confirm");
		tapButton(8000);
		waitFor(() -> Items.at(account.playing, 21).count == 4 && GameState.instance.player.slots[21].count == 4);
		assertEquals(300 + price, account.playing.money);
		waitFor(() -> GameState.instance.player.getCounterC() == 300 + price);
		waitFor(() -> ("" + (300 + price)).equals(label(bag, "copperLabel")));
		host.play("shot bag-sell");
	}

	/** Whether a cell of the bag's page shows the item of this id. */
	private static boolean shows(ItemPanel bag, int id) throws Exception {
		for (int i = 0; i < 32; i++) {
			ItemStack stack = (ItemStack) StandIns.field(grid(bag).getSlot(i), "stack");
			if (stack != null && stack.item != null && stack.item.id == id) {
				return true;
			}
		}
		return false;
	}

	/** The text of one of the bag's money labels (goldLabel, silverLabel, copperLabel). */
	private static String label(ItemPanel bag, String name) throws Exception {
		return ((TextLabel) StandIns.field(bag, name)).getText();
	}

	/**
	 * Boxes: of the two wooden boxes (bag slot 23) one is opened, the count chosen in the
	 * dialog: 2 stones and a potion come out on both sides, and what came shows.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.bag.openbox")
	public void aBoxOfTwoIsOpenedAsTheCountSays() throws Exception {
		cellMenu(3, 0); // use: how many is asked (one)
		tapButton(8000);
		waitFor(() -> Items.at(account.playing, 23).count == 1 && GameState.instance.player.slots[23].count == 1);
		assertEquals(12, Items.at(account.playing, 24).count);
		assertEquals(6, Items.at(account.playing, 21).count);
		waitFor(() -> GameState.instance.player.slots[24].count == 12 && GameState.instance.player.slots[21].count == 6);
		waitFor(() -> TouchDispatcher.topLayer() instanceof PopupDialog);
		host.turn(500);
		host.play("shot bag-openbox");
	}

	/** The rename card (bag slot 26) used from its menu: the typed name is the character's, the card used up. */
	@Test
	@Config(instrumentedPackages = "host.job.bag.rename")
	public void theRenameCardRenamesTheCharacter() throws Exception {
		ItemPanel bag = cellMenu(6, 0); // use, put in the warehouse, sell
		host.turn(1000);
		// The dialog's name field, then its OK.
		host.play("tap 400 231");
		host.play("text Rebel");
		host.turn(500);
		host.play("shot bag-rename");
		tapButton(8000);
		waitFor(() -> "Rebel".equals(GameState.instance.player.name));
		assertEquals("Rebel", account.playing.name);
		assertEquals(0, standIns.server.world().items.count(account.playing, 9994));
		waitFor(() -> GameState.instance.player.slots[26] == null);
		waitFor(() -> !shows(bag, 9994)); // the bag no longer shows the card
	}

	/** The potions (bag slot 21) dragged onto an empty cell (bag slot 28) move there on both sides. */
	@Test
	@Config(instrumentedPackages = "host.job.bag.move")
	public void potionsDraggedToAnEmptyCellMoveThere() throws Exception {
		ItemPanel bag = openBag();
		drag(grid(bag), 1, 8);
		waitFor(() -> Items.at(account.playing, 28) != null && Items.at(account.playing, 21) == null);
		assertEquals(5, Items.at(account.playing, 28).count);
		assertEquals(5, GameState.instance.player.slots[28].count);
		assertNull(GameState.instance.player.slots[21]);
	}

	/**
	 * Splitting a stack: 15 potions (bag slot 20) dragged onto 12 (slot 21) give over as
	 * many as that stack takes (8, ItemPanel.moveStack: no count to type), and 7 stay behind.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.bag.split")
	public void potionsDraggedOntoAStackFillItAndTheRestStay() throws Exception {
		ItemPanel bag = openBag("src/test/resources/host/bag-split.txt");
		assertEquals(15, GameState.instance.player.slots[20].count);
		drag(grid(bag), 0, 1);
		waitFor(() -> Items.at(account.playing, 21).count == 20 && GameState.instance.player.slots[21].count == 20);
		assertEquals(7, Items.at(account.playing, 20).count);
		waitFor(() -> GameState.instance.player.slots[20].count == 7);
		host.turn(500);
		host.play("shot bag-split");
	}

	/** Drags the stack of one cell of the grid onto another. */
	private void drag(ItemGrid grid, int from, int to) throws Exception {
		Widget a = (Widget) grid.getSlot(from), b = (Widget) grid.getSlot(to);
		int[] p = a.getAbsolutePosition(), q = b.getAbsolutePosition();
		host.play("drag " + (p[0] + a.width / 2) + " " + (p[1] + a.height / 2) + " " + (q[0] + b.width / 2) + " "
				+ (q[1] + b.height / 2));
	}

	/** A box (bag slot 23, not to be sold) discarded from its menu: one fewer on both sides. */
	@Test
	@Config(instrumentedPackages = "host.job.bag.discard")
	public void anUnsellableBoxIsDiscarded() throws Exception {
		cellMenu(3, 2); // use, put in the warehouse, sell (here: discard)
		host.turn(1000);
		host.play("shot bag-unsellable"); // it cannot be sold: how many to discard
		// The count dialog starts at one; then the discard is confirmed.
		tapTwice8000();
		waitFor(() -> Items.at(account.playing, 23).count == 1 && GameState.instance.player.slots[23].count == 1);
	}

	/** The sword (bag slot 20) is chosen from its menu and worn: slot 2 in the client and the server. */
	@Test
	@Config(instrumentedPackages = "host.job.bag.equip")
	public void wearingTheSwordPutsItInTheWeaponSlot() throws Exception {
		firstCellMenu(World.DATA, 0); // equip, compare, put in the warehouse, sell
		waitFor(() -> account.playing.worn[2] != null && GameState.instance.player.slots[20] == null);
		assertEquals("Iron Sword", GameState.instance.player.getEquip((short) 2).name);
		assertEquals(1001, account.playing.worn[2].def.id);
		assertNull(Items.at(account.playing, 20));
		host.play("shot bag-equip");
	}

	/** Taken off: the iron sword worn (slot 2) goes from its menu to the first empty bag slot (21) on both sides. */
	@Test
	@Config(instrumentedPackages = "host.job.bag.takeoff")
	public void theSwordWornIsTakenOffIntoTheBag() throws Exception {
		ItemPanel bag = openBag("src/test/resources/host/bag-compare.txt");
		EquipPanel worn = (EquipPanel) StandIns.field(bag, "bagView");
		// The weapon's cell (2) lies under the armour's (5) and the ring's (0) but for its left part.
		int[] at = worn.getSlot(2).getAbsolutePosition();
		for (int i = 0; i < 2; i++) {
			host.play("tap " + (at[0] + 4) + " " + (at[1] + 18));
			host.turn(300);
		}
		tapOption(0); // take off
		waitFor(() -> account.playing.worn[2] == null && GameState.instance.player.getEquip((short) 2) == null);
		assertEquals(1001, Items.at(account.playing, 21).def.id);
		waitFor(() -> GameState.instance.player.slots[21] != null && GameState.instance.player.slots[21].item.id == 1001);
		host.play("shot bag-takeoff");
	}

	/**
	 * Away from a town the potion goes to the warehouse once its remote access is bought
	 * (200 copper); then warehouse page 2 is bought (10 silver) from its tab, and the potion taken
	 * out of page 1 into the bag again.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.bag.warehouse")
	public void theWarehouseTakesThePotionAndGrows() throws Exception {
		ItemPanel bag = cellMenu(1, 1); // put in the warehouse: the remote access is offered first
		tapButton(8000);
		waitFor(() -> account.playing.warehouseField && GameState.instance.player.hasStateBit());
		tapOption(0); // the tip: the remote access is open
		tap(grid(bag).getSlot(1));
		tapOption(1);
		waitFor(() -> Items.at(account.playing, 92) != null);
		assertEquals(5, Items.at(account.playing, 92).count);
		assertNull(Items.at(account.playing, 21));
		assertEquals(5, GameState.instance.player.slots[92].count);
		assertEquals(100, account.playing.money);
		assertEquals(100, GameState.instance.player.getCounterC());
		assertEquals("100", label(bag, "copperLabel")); // the bag's purse, without opening it again
		Object[] tabs = (Object[]) StandIns.field(StandIns.field(bag, "tabBar"), "items");
		tap(tabs[3]); // warehouse page 2, not bought yet: its price is asked
		tapButton(8000);
		waitFor(() -> account.playing.warehouseLevel == 2 && GameState.warehouseLevel == 2);
		assertEquals(190, account.playing.silver);
		assertEquals(190, GameState.instance.player.getCounterB());
		waitFor(() -> "190".equals(label(bag, "silverLabel")));
		// Taken out again: warehouse page 1, its first cell, "put in the bag".
		tapOption(0); // the tip: page 2 is open
		tap(((Object[]) StandIns.field(StandIns.field(bag, "tabBar"), "items"))[2]);
		tap(grid(bag).getSlot(0)); // the first cell is chosen already: its menu opens
		tapOption(0); // put in the bag
		waitFor(() -> Items.at(account.playing, 21) != null && GameState.instance.player.slots[21] != null);
		assertEquals(5, Items.at(account.playing, 21).count);
		assertNull(Items.at(account.playing, 92));
		assertNull(GameState.instance.player.slots[92]);
		host.play("shot bag-warehouse");
	}

	/**
	 * The gift box (bag slot 20) is opened from its menu; what it held shows itself: the
	 * VIP card is used at once from its dialog, the cap worn at once from its own.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.bag.gained")
	public void aGiftShowsWhatItGivesToUseAndWear() throws Exception {
		ItemPanel bag = firstCellMenu("src/test/resources/host/bag-gift.txt", 0); // use
		for (int shown = 0; shown < 2; shown++) { // the cap to wear, the card to use: each its own dialog
			waitFor(() -> TouchDispatcher.topLayer() instanceof EquipGainDialog);
			host.turn(500);
			host.play("shot bag-gained-" + shown);
			Widget wear = find(TouchDispatcher.topLayer(), 1);
			tap(wear != null ? wear : find(TouchDispatcher.topLayer(), 2));
		}
		waitFor(() -> account.playing.worn[1] != null && GameState.instance.player.getEquip((short) 1) != null);
		waitFor(() -> account.playing.bag.stream().noneMatch(s -> s != null && s.def.id == 3003));
		assertEquals(1004, account.playing.worn[1].def.id);
		assertEquals("Leather Cap", GameState.instance.player.getEquip((short) 1).name);
		// Neither the cap nor the card shows in the bag any more.
		waitFor(() -> !shows(bag, 1004) && !shows(bag, 3003));
	}

	/**
	 * Item info: the bronze sword's menu shows the item; "compare" sets it beside the iron
	 * sword worn, with what each gives.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.bag.compare")
	public void aSwordIsComparedWithTheOneWorn() throws Exception {
		ItemPanel bag = openBag("src/test/resources/host/bag-compare.txt");
		assertEquals("Iron Sword", GameState.instance.player.getEquip((short) 2).name);
		tap(grid(bag).getSlot(0));
		host.play("shot bag-sword");
		// The detail's colour codes ("#rrggbb" ... "#") stay whole on each wrapped line: drawn as colours, not as text.
		TextLabel detail = coloured(TouchDispatcher.topLayer());
		assertTrue(detail != null && detail.getText().contains("#2c64c0"));
		for (String line : (String[]) StandIns.field(detail, "lines")) {
			assertEquals(line, -1, mmo3.android.archive.Layout.plainText(line).indexOf('#'));
		}
		tapOption(1); // equip, compare, put in the warehouse, sell
		waitFor(() -> GameState.compareMode && TouchDispatcher.topLayer() instanceof PopupDialog);
		assertEquals("Iron Sword", ((TextLabel) StandIns.field(bag, "beforeEquipLabel")).getText());
		assertEquals("Bronze Sword", ((TextLabel) StandIns.field(bag, "afterEquipLabel")).getText());
		host.turn(500);
		host.play("shot bag-compare");
	}

	/** The first label under w whose text holds a colour code, or null. */
	private static TextLabel coloured(Widget w) {
		if (w instanceof TextLabel && ((TextLabel) w).getText() != null && ((TextLabel) w).getText().matches("(?s).*#[0-9a-fA-F]{6}.*")) {
			return (TextLabel) w;
		}
		for (int i = 0; w instanceof ContainerWidget && ((ContainerWidget) w).getChildAt(i) != null; i++) {
			TextLabel found = coloured(((ContainerWidget) w).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A harmless mistake: a box opened into a full bag shows why, and nothing changes. */
	@Test
	@Config(instrumentedPackages = "host.job.bag.full")
	public void aBoxOpenedIntoAFullBagSaysSo() throws Exception {
		firstCellMenu("src/test/resources/host/bag-full.txt", 0); // use: open the box
		// The tip (one OK button) comes over the bag, in place of the item menu.
		waitFor(() -> TouchDispatcher.topLayer() instanceof PopupDialog
				&& ((PopupDialog) TouchDispatcher.topLayer()).list.getChildCount() == 1);
		host.turn(500);
		host.play("shot bag-full");
		assertEquals(3001, Items.at(account.playing, 20).def.id);
		assertEquals(3001, GameState.instance.player.slots[20].item.id);
		assertEquals(6237, world().items.count(account.playing, 4001));
	}

	private World world() {
		return standIns.server.world();
	}

	/** The button of this id of a dialog (one it listens to itself). */
	private static Widget find(ContainerWidget dialog, int zOrder) throws Exception {
		return find(dialog, dialog, zOrder);
	}

	private static Widget find(Object listener, Widget in, int zOrder) throws Exception {
		if (in instanceof ClickableView && in.zOrder == zOrder
				&& StandIns.field(in, "clickListener") == listener) {
			return in;
		}
		java.util.List<?> children = in instanceof ContainerWidget
				? (java.util.List<?>) StandIns.field(in, "children") : null;
		if (children != null) {
			for (Object child : children) {
				Widget found = find(listener, (Widget) child, zOrder);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Opens the bag, taps this cell twice (its menu) and taps option i of the menu. */
	private ItemPanel cellMenu(int cell, int i) throws Exception {
		ItemPanel bag = openBag();
		tap(grid(bag).getSlot(cell));
		tap(grid(bag).getSlot(cell));
		tapOption(i);
		return bag;
	}

	/** Opens the bag of this data file and taps option i of the first cell's menu (the cell is chosen already: one tap opens it). */
	private ItemPanel firstCellMenu(String data, int i) throws Exception {
		ItemPanel bag = openBag(data);
		tap(grid(bag).getSlot(0));
		tapOption(i);
		return bag;
	}

	/** Taps the OK (8000) of the count dialog, then of the dialog after it. */
	private void tapTwice8000() throws Exception {
		tapButton(8000);
		host.turn(500);
		tapButton(8000);
	}

	/** Opens the bag from the portrait, as a player does. */
	private ItemPanel openBag() throws Exception {
		return openBag(World.DATA);
	}

	private ItemPanel openBag(String data) throws Exception {
		enter(data);
		host.play("tap 30 30");
		host.turn(1500);
		return (ItemPanel) ((TabPanel) TouchDispatcher.topLayer()).getLayout();
	}

	private static ItemGrid grid(ItemPanel bag) throws Exception {
		return (ItemGrid) StandIns.field(bag, "itemGrid");
	}

	/** Taps option i of the menu on top (PopupDialog.addOptions). */
	private void tapOption(int i) throws Exception {
		waitFor(() -> TouchDispatcher.topLayer() instanceof PopupDialog);
		PopupDialog menu = (PopupDialog) TouchDispatcher.topLayer();
		tap(((java.util.List<?>) StandIns.field(menu.list, "children")).get(i));
	}

	/** Taps the button of this id in the dialog on top (8000: its OK button). */
	private void tapButton(int zOrder) throws Exception {
		PopupDialog dialog = (PopupDialog) TouchDispatcher.topLayer();
		for (Object button : (java.util.List<?>) StandIns.field(dialog.list, "children")) {
			if (((Widget) button).zOrder == zOrder) {
				tap(button);
				return;
			}
		}
		throw new AssertionError("no button " + zOrder);
	}

	/** Taps the middle of a widget, where the screen shows it. */
	private void tap(Object widget) throws Exception {
		Widget w = (Widget) widget;
		int[] at = w.getAbsolutePosition();
		host.play("tap " + (at[0] + w.width / 2) + " " + (at[1] + w.height / 2));
		host.turn(300);
	}

	private void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 50 && !done.call(); i++) {
			host.turn(100);
		}
		assertTrue(done.call());
	}
}
