package host;

import static host.CharacterJobsTest.find;
import static host.StandIns.byListener;
import static host.StandIns.field;
import static host.StandIns.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import app.android.barrier.PetMenu;
import app.android.barrier.TabPanel;
import game.android.battle.EquipItem;
import game.android.battle.GameState;
import game.android.battle.Item2;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.chatinput.Widget;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.trade.ItemPanel;
import mmo3.android.trade.PetEnhanceWindow;
import mmo3.android.trade.PetInfoPanel;
import mmo3.android.trade.PetScreen;
import mmo3.android.trade.PetSkillView;
import mmo3.android.trade.SkillSlotPanel;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ItemGrid;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.MarqueeView;
import mmo3.android.ui.list.MenuList;
import mmo3.android.ui.list.TextLabel;
import standin.server.World;

/** The pet list (HUD 24, PetScreen) from the world: the battle pet set and recalled, a pet released. */
public class PetJobsTest extends InTheWorld {
	/**
	 * world.txt with a second pet, Kitty, so one stays in the list after a release; her collar (of her
	 * kind, 2: byte 0 of her look; drawn on her look's layer 14) has lost 40 durability, she is tired (30) and of grade 5; a merge costs 50 copper; the character is VIP 2; the bag holds a grade stone (grade 10) and a pet egg (potential 7);
	 * the Keeper (tile 2, on 20, 12) keeps the pets' rest.
	 */
	@Override
	@Before
	public void enterWorld() throws Exception {
		enter(World.DATA, "item 4901 1 \"Wolf Collar\" 10 1 icon=31 slot=20 sub=14 school=2 desc= \"A pet's collar\"",
				"character pet Kitty 3 icon=31 take=1 potential=10 grade=5 tired=30 look=2 wears=4901:40", "cost 7 0 0 50", "character vip 2",
				"item 4902 9 \"Grade Stone\" 10 5 icon=50 category=12 grade=10", "character item 4902 1",
				"item 4903 9 \"Pet Egg\" 10 5 icon=50 category=9 value=7", "character item 4903 1",
				"npc 1 2 1 Keeper 20 12 2 1", "character keeper 1 2");
	}

	/** Wolfie (world.txt) goes to battle from the list, then is recalled: the client's partner and the server's battle pet follow. */
	@Test
	@Config(instrumentedPackages = "host.job.pet.battle")
	public void theBattlePetIsSetAndRecalled() throws Exception {
		PlayerCharacter player = GameState.instance.player;
		assertNull(player.partner);
		PetScreen list = press("battleButton");
		for (int i = 0; i < 30 && player.partner == null; i++) {
			host.turn(100);
		}
		host.play("shot pet-battle");
		World.Hero hero = account.playing;
		assertEquals(hero.pets.get(0).id, hero.battlePet);
		assertNotNull(player.partner);
		assertEquals(hero.battlePet, player.partner.tileId);
		assertEquals(84, player.targetSlot);
		assertEquals("Wolfie", ((TextLabel) field(list, PetScreen.class, "nameLabel")).getText()); // her "Name:"
		assertNotNull(labelWith(list, "Kitty")); // the other row's name
		tap((Widget) field(list, PetScreen.class, "battleButton")); // now the recall
		for (int i = 0; i < 30 && player.partner != null; i++) {
			host.turn(100);
		}
		assertEquals(0, hero.battlePet);
		assertNull(player.partner);
		assertEquals(0, player.targetSlot);
		MenuList rows = (MenuList) field(list, PetScreen.class, "petList");
		for (int i = 0; i < rows.getItemCount(); i++) { // each row's name drawn once: a marquee that fits does not scroll
			MarqueeView name = find(rows.getItem(i), MarqueeView.class, -2);
			assertEquals(hero.pets.get(i).name, name.getText());
			assertFalse((boolean) field(name, MarqueeView.class, "stopped"));
			assertTrue((int) field(name, TextLabel.class, "measuredWidth") <= name.width);
		}
		TextLabel[][] stats = (TextLabel[][]) field(list, PetScreen.class, "statCells");
		assertTrue(stats[0][1].y >= stats[0][0].y + stats[0][0].height); // the stat rows stand apart
		// Wolfie's skill tab (the list's Skill button): its first page, Active, lists Bite (type 3)
		tap((Widget) field(list, PetScreen.class, "skillButton"));
		host.turn(1000);
		PetSkillView skills = (PetSkillView) field(TouchDispatcher.topLayer(), TabPanel.class, "layout");
		assertEquals(1, skills.listView.getItemCount());
		assertEquals("Bite", ((SkillSlotPanel) skills.listView.getItem(0)).getSkill().name);
		// Its data tab: renamed Rex (the field, ok, sure); the list opened again shows Rex
		tap(find(field(TouchDispatcher.topLayer(), TabPanel.class, "tabs"), ClickableView.class, 1));
		host.turn(1000);
		tap(labelWith((Widget) field(TouchDispatcher.topLayer(), TabPanel.class, "layout"), game.main.MainActivity.instance.getString(com.lantenor.game.uc.R.string.rename)));
		tap(byListener(TouchDispatcher.topLayer(), "UseItemAction"));
		host.play("text Rex");
		host.turn(500);
		tap(find(TouchDispatcher.topLayer(), ClickableView.class, 8000)); // ok
		tap(find(TouchDispatcher.topLayer(), ClickableView.class, 8000)); // sure
		for (int i = 0; i < 30 && !"Rex".equals(hero.pets.get(0).name); i++) {
			host.turn(100);
		}
		for (int i = 0; i < 30 && tip() == null; i++) {
			host.turn(100);
		}
		assertEquals(game.main.MainActivity.instance.getString(com.lantenor.game.uc.R.string.tip_pet_rename_finish), tip());
		tap(find(TouchDispatcher.topLayer(), ClickableView.class, 8001)); // the tip's ok
		host.play("back");
		host.turn(1000);
		list = openList();
		host.play("shot pet-list-renamed");
		assertEquals("Rex", hero.pets.get(0).name);
		assertEquals("Rex", ((TextLabel) field(list, PetScreen.class, "nameLabel")).getText());
		assertEquals("Rex", find(((MenuList) field(list, PetScreen.class, "petList")).getItem(0), MarqueeView.class, -2).getText());
	}

	/**
	 * The release asks for the typed word: a wrong one is refused with the code's tip, "DELETE"
	 * drops Wolfie; Kitty stays, in the list and in slot 84.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.pet.release")
	public void aPetIsReleasedOnlyWithTheWord() throws Exception {
		PetScreen list = openList();
		release("keep");
		assertEquals("Pet not discard", tip());
		assertEquals(2, account.playing.pets.size());
		tap(find(TouchDispatcher.topLayer(), ClickableView.class, 8001)); // the tip's ok
		release("DELETE");
		PlayerCharacter player = GameState.instance.player;
		for (int i = 0; i < 30 && player.getPetTag((short) 85) != null; i++) {
			host.turn(100);
		}
		host.turn(500);
		host.play("shot pet-released");
		assertEquals(1, account.playing.pets.size());
		assertEquals("Kitty", account.playing.pets.get(0).name);
		assertEquals("Kitty", player.getPetTag((short) 84).label);
		assertNull(player.getPetTag((short) 85));
		assertEquals(1, ((mmo3.android.ui.list.MenuList) field(list, PetScreen.class, "petList")).getItemCount());
		assertEquals(list, field(TouchDispatcher.topLayer(), TabPanel.class, "layout"));
	}

	/**
	 * The HUD pet menu (the carried pet's name), its repair row, Kitty, ok: her collar is mended for
	 * what the client shows, level 1 x 40 copper, in the client's pet record and purse and in the server.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.pet.repair")
	public void aPetsEquipmentIsRepairedFromTheHudMenu() throws Exception {
		PlayerCharacter player = GameState.instance.player;
		openRepair();
		assertNotNull(labelWith(TouchDispatcher.topLayer(), "Wolfie")); // the rows name the pets
		tap(((MenuList) find(TouchDispatcher.topLayer(), MenuList.class, -2)).getItem(1)); // Kitty
		assertEquals(40, ((Item2) player.getItem((short) 85)).pet.totalPower());
		int copper = player.getCounterC();
		tap(find(TouchDispatcher.topLayer(), ClickableView.class, 8000));
		for (int i = 0; i < 30 && ((Item2) player.getItem((short) 85)).pet.totalPower() != 0; i++) {
			host.turn(100);
		}
		host.play("shot pet-repaired");
		assertEquals(0, ((Item2) player.getItem((short) 85)).pet.totalPower());
		assertEquals(copper - 40, player.getCounterC());
		assertEquals(copper - 40, account.playing.money);
		assertEquals(0, account.playing.pets.get(1).worn[0].lost);
	}

	/**
	 * The HUD pet menu's repair row, its repair button (PetCheckReply): all that the character and
	 * the pets wear is mended, here Kitty's collar, for what the client counts (getTotalPower).
	 */
	@Test
	@Config(instrumentedPackages = "host.job.pet.repairall")
	public void everythingIsRepairedByTheRepairButton() throws Exception {
		PlayerCharacter player = GameState.instance.player;
		int copper = player.getCounterC();
		assertEquals(40, player.getTotalPower());
		openRepair();
		tap(find(TouchDispatcher.topLayer(), ClickableView.class, 8000)); // repair
		for (int i = 0; i < 30 && (player.getTotalPower() != 0 || player.getCounterC() == copper); i++) {
			host.turn(100);
		}
		assertEquals(0, player.getTotalPower());
		assertEquals(0, account.playing.pets.get(1).worn[0].lost);
		assertEquals(copper - 40, player.getCounterC());
		assertEquals(copper - 40, account.playing.money);
	}

	/**
	 * The merge from the pet list: Wolfie (selected) the main pet, Kitty's slot, start, ok, and ok to
	 * the warning that she wears a collar: Kitty is eaten for 50 copper, Wolfie gains her potential.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.pet.merge")
	public void theSubPetIsMergedIntoTheMainOne() throws Exception {
		PlayerCharacter player = GameState.instance.player;
		int copper = player.getCounterC();
		press("mergeButton");
		host.turn(500);
		PetEnhanceWindow window = (PetEnhanceWindow) field(TouchDispatcher.topLayer(), TabPanel.class, "layout");
		ItemSlot[] slots = (ItemSlot[]) field(window, PetEnhanceWindow.class, "petSlots");
		tap(slots[1]); // Kitty
		tap(find(window, ClickableView.class, 1)); // start
		tap(find(TouchDispatcher.topLayer(), ClickableView.class, 8000)); // the rate and cost
		tap(find(TouchDispatcher.topLayer(), ClickableView.class, 8000)); // she wears a collar
		for (int i = 0; i < 30 && player.getPetTag((short) 85) != null; i++) {
			host.turn(100);
		}
		host.turn(300);
		host.play("shot pet-merged");
		assertNull(player.getPetTag((short) 85));
		assertNull(slots[1].getItem());
		assertEquals(copper - 50, player.getCounterC());
		World.Hero hero = account.playing;
		assertEquals(1, hero.pets.size());
		assertEquals(30, hero.pets.get(0).potential);
		assertEquals(30, player.getPetTag((short) 84).potential);
		assertEquals(copper - 50, hero.money);
	}

	/**
	 * Identify, ok: the grade stone is used up on Wolfie (selected), whose grade rises from 0 to 10.
	 * Then Kitty, her tired button, ok: she rests for 30 x level 3 copper; the detail button beside
	 * (once under the tired button) opens her detail.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.pet.grade")
	public void thePetsGradeRisesWithTheGradeStoneAndATiredPetRests() throws Exception {
		PlayerCharacter player = GameState.instance.player;
		short stone = player.findSlotType12();
		PetScreen list = press("identifyButton");
		tap(find(TouchDispatcher.topLayer(), ClickableView.class, 0)); // ok
		for (int i = 0; i < 30 && player.getPetTag((short) 84).grade == 0; i++) {
			host.turn(100);
		}
		host.turn(300);
		host.play("shot pet-graded");
		assertEquals(10, player.getPetTag((short) 84).grade);
		assertEquals(10, account.playing.pets.get(0).grade);
		assertNull(player.getItem(stone));
		assertEquals(-1, player.findSlotType12());
		tap(find(TouchDispatcher.topLayer(), ClickableView.class, 8002)); // the identify dialog stays open for another stone: x
		int copper = player.getCounterC();
		tap(((MenuList) field(list, PetScreen.class, "petList")).getItem(1)); // Kitty
		tap((Widget) field(list, PetScreen.class, "tiredButton"));
		kittyRests(copper, "pet-rested");
		tap((Widget) field(list, PetScreen.class, "detailButton")); // below the tired button, not under it
		assertEquals(account.playing.pets.get(1).id, ((EquipItem) field(TouchDispatcher.topLayer(), PetMenu.class, "pet")).tileId);
		// Her detail's equip tab: the collar taken off, put on from the bag's menu (Equip), taken off, put on from the empty slot's list
		ItemPanel equip = (ItemPanel) field(TouchDispatcher.topLayer(), TabPanel.class, "layout");
		ItemSlot worn = ((ItemSlot[]) field(equip, ItemPanel.class, "petSlots"))[0];
		EquipItem kitty = player.getPetTag((short) 85);
		standin.server.CharacterJobs.Pet kept = account.playing.pets.get(1);
		collarOff(worn, kitty, kept);
		ItemGrid grid = (ItemGrid) field(equip, ItemPanel.class, "itemGrid");
		int collar = 0;
		while (grid.getSlot(collar).getStack() == null || grid.getSlot(collar).getStack().item.id != 4901) {
			collar++;
		}
		tap(grid.getSlot(collar));
		tap(grid.getSlot(collar));
		tapRow(com.lantenor.game.uc.R.string.equip);
		collarOn(kitty, kept, "pet-collar-on-again");
		collarOff(worn, kitty, kept);
		tap(worn); // the empty slot: its item list (a second tap where the slot was not selected yet)
		if (!(TouchDispatcher.topLayer() instanceof PopupDialog)) {
			tap(worn);
		}
		tap(find(TouchDispatcher.topLayer(), ClickableView.class, 0)); // the list's Wolf Collar
		collarOn(kitty, kept, "pet-collar-on-from-list");
	}

	/** The worn collar's menu, take off: in the bag, off the pet on both sides, the pet's kind (byte 0 of its look) kept. */
	private void collarOff(ItemSlot worn, EquipItem pet, standin.server.CharacterJobs.Pet kept) throws Exception {
		tap(worn);
		tap(worn);
		tapRow(com.lantenor.game.uc.R.string.take_off);
		for (int i = 0; i < 30 && kept.worn[0] != null; i++) {
			host.turn(100);
		}
		assertNull(kept.worn[0]);
		assertNull(pet.equipped[0]);
		assertEquals(2, pet.equipBits[0]);
		assertTrue(GameState.instance.player.findItemSlot(4901) >= 20); // in the bag
	}

	/** The collar on the pet again, on both sides; the pet's kind kept. */
	private void collarOn(EquipItem pet, standin.server.CharacterJobs.Pet kept, String shot) throws Exception {
		for (int i = 0; i < 30 && kept.worn[0] == null; i++) {
			host.turn(100);
		}
		host.play("shot " + shot);
		assertEquals(4901, kept.worn[0].def.id);
		assertEquals(4901, pet.equipped[0].item.id);
		assertEquals(2, pet.equipBits[0]);
	}

	/** Taps the row of the menu on top that reads this string. */
	private void tapRow(int string) throws Exception {
		String text = game.main.MainActivity.instance.getString(string);
		for (Object row : (java.util.List<?>) field(((PopupDialog) TouchDispatcher.topLayer()).list, ContainerWidget.class, "children")) {
			if (text.equals(((ClickableView) row).getText())) {
				tap((Widget) row);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/**
	 * Advance, keeping the level: the price (Wolfie's level 5 x 50 copper), ok: Wolfie is a new pet
	 * in her slot, level kept, a fifth more hp, and the screen shows her attributes.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.pet.advance")
	public void thePetAdvancesKeepingItsLevelForCopper() throws Exception {
		PlayerCharacter player = GameState.instance.player;
		int copper = player.getCounterC(), wolfie = player.getPetTag((short) 84).tileId;
		press("advanceButton");
		tap(find(TouchDispatcher.topLayer(), ClickableView.class, 0)); // keep the level
		host.turn(500);
		tap(find(TouchDispatcher.topLayer(), ClickableView.class, 8000)); // the price, ok
		for (int i = 0; i < 30 && player.getPetTag((short) 84).tileId == wolfie; i++) {
			host.turn(100);
		}
		host.turn(300);
		host.play("shot pet-advanced");
		World.Hero hero = account.playing;
		assertEquals(hero.pets.get(0).id, player.getPetTag((short) 84).tileId);
		assertEquals(5, player.getPetTag((short) 84).level);
		assertEquals(120, player.getPetTag((short) 84).maxHp);
		assertEquals(copper - 250, player.getCounterC());
		assertEquals(copper - 250, hero.money);
		assertTrue(TouchDispatcher.topLayer() instanceof PopupDialog); // her attributes: name, level, grade
		assertNotNull(labelWith(TouchDispatcher.topLayer(), hero.pets.get(0).name));
		assertNotNull(labelWith(TouchDispatcher.topLayer(), "5"));
		assertNotNull(labelWith(TouchDispatcher.topLayer(), game.main.MainActivity.instance.getString(com.lantenor.game.uc.R.string.not_identity)));
	}

	/**
	 * At VIP 2 Kitty (grade 5) eats Wolfie (grade 0) with no warning of his lower grade: Kitty, merge,
	 * Wolfie's slot, start, ok; the merge goes by the pets' slots (113).
	 */
	@Test
	@Config(instrumentedPackages = "host.job.pet.vipmerge")
	public void atVip2TheLowerPetIsMergedBySlotsWithNoWarning() throws Exception {
		PetScreen list = openList();
		PlayerCharacter player = GameState.instance.player;
		int copper = player.getCounterC();
		tap(((MenuList) field(list, PetScreen.class, "petList")).getItem(1)); // Kitty
		tap((Widget) field(list, PetScreen.class, "mergeButton"));
		host.turn(500);
		PetEnhanceWindow window = (PetEnhanceWindow) field(TouchDispatcher.topLayer(), TabPanel.class, "layout");
		tap(((ItemSlot[]) field(window, PetEnhanceWindow.class, "petSlots"))[0]); // Wolfie
		tap(find(window, ClickableView.class, 1)); // start
		tap(find(TouchDispatcher.topLayer(), ClickableView.class, 8000)); // the rate and cost
		for (int i = 0; i < 30 && account.playing.pets.size() > 1; i++) {
			host.turn(100);
		}
		host.turn(300);
		host.play("shot pet-vip-merged");
		assertEquals(1, account.playing.pets.size());
		assertEquals(30, account.playing.pets.get(0).potential);
		assertEquals(copper - 50, account.playing.money);
		assertEquals(30, player.getPetTag((short) 84).potential);
		assertEquals(copper - 50, player.getCounterC());
	}

	/**
	 * Wolfie to battle from the list; his detail (HUD 25), its equip tab: the pet egg, tapped twice, use, enhance: Wolfie's
	 * potential rises by the egg's 7 (his enhancements by one on the server).
	 */
	@Test
	@Config(instrumentedPackages = "host.job.pet.egg")
	public void anEggUsedFromThePetsEquipTabEnhancesIt() throws Exception {
		press("battleButton"); // Wolfie to battle
		for (int i = 0; i < 30 && GameState.instance.player.partner == null; i++) {
			host.turn(100);
		}
		host.play("back");
		host.turn(500);
		host.play("tap 150 90"); // HUD 25 (Pet)
		host.turn(1500);
		TextLabel name = (TextLabel) field(field(TouchDispatcher.topLayer(), TabPanel.class, "layout"), PetInfoPanel.class, "nameLabel");
		assertEquals("Wolfie", name.getText()); // the data tab's name, drawn from the left
		assertEquals(1, (int) field(name, TextLabel.class, "alignment") & 7);
		tap(find(field(TouchDispatcher.topLayer(), TabPanel.class, "tabs"), ClickableView.class, 0)); // equip
		host.turn(1000);
		ItemPanel equip = (ItemPanel) field(TouchDispatcher.topLayer(), TabPanel.class, "layout");
		ItemGrid grid = (ItemGrid) field(equip, ItemPanel.class, "itemGrid");
		int egg = 0;
		while (grid.getSlot(egg).getStack() == null || grid.getSlot(egg).getStack().item.id != 4903) {
			egg++;
		}
		tap(grid.getSlot(egg));
		tap(grid.getSlot(egg));
		String use = game.main.MainActivity.instance.getString(com.lantenor.game.uc.R.string.use);
		for (Object row : (java.util.List<?>) field(((PopupDialog) TouchDispatcher.topLayer()).list, ContainerWidget.class, "children")) {
			if (use.equals(((ClickableView) row).getText())) {
				tap((Widget) row);
				break;
			}
		}
		tap(find(TouchDispatcher.topLayer(), ClickableView.class, 8000)); // enhance
		PlayerCharacter player = GameState.instance.player;
		for (int i = 0; i < 30 && player.getPetTag((short) 84).potential == 20; i++) {
			host.turn(100);
		}
		host.play("shot pet-egg");
		assertEquals(27, player.getPetTag((short) 84).potential);
		assertEquals(27, account.playing.pets.get(0).potential);
	}

	/**
	 * The Keeper, tapped in the world: all, ok to the price: Kitty, the one tired pet, rests for 30 x
	 * level 3 copper (PetRecoverAction, PetSendReply). Then one, Kitty, ok (PetSelectListener,
	 * PetActionReply): she is not tired now, the server says so and takes nothing.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.pet.keeper")
	public void theKeeperRestsTheTiredPets() throws Exception {
		PlayerCharacter player = GameState.instance.player;
		int copper = player.getCounterC();
		host.play("tap 492 303"); // the Keeper
		host.turn(1500);
		host.play("shot pet-keeper");
		tap(find(TouchDispatcher.topLayer(), ClickableView.class, 0)); // all
		kittyRests(copper, "pet-keeper-rested"); // ok to the price
		host.play("tap 492 303");
		host.turn(1000);
		// one: the button beside all (a scroll panel's hidden up arrow, before them, has the same id)
		tap(find(find(TouchDispatcher.topLayer(), ClickableView.class, 0).parent, ClickableView.class, 1));
		tap(((MenuList) find(TouchDispatcher.topLayer(), MenuList.class, -2)).getItem(1)); // Kitty
		tap(find(TouchDispatcher.topLayer(), ClickableView.class, 8000));
		for (int i = 0; i < 30 && tip() == null; i++) {
			host.turn(100);
		}
		host.play("shot pet-keeper-not-tired");
		assertEquals("No pet is tired", tip());
		assertEquals(copper - 90, account.playing.money);
		assertEquals(copper - 90, player.getCounterC());
	}

	/** The HUD pet menu (the carried pet's name), its repair row: the pets' list. */
	private void openRepair() throws Exception {
		host.play("tap 180 135"); // the carried pet's name, under HUD 25
		host.turn(500);
		tap(((MenuList) find(TouchDispatcher.topLayer(), MenuList.class, -2)).getItem(2));
		host.turn(300);
	}

	/** Ok to the price: Kitty rests, in the client and on the server, for 30 x level 3 copper (both purses). */
	private void kittyRests(int copper, String shot) throws Exception {
		PlayerCharacter player = GameState.instance.player;
		tap(find(TouchDispatcher.topLayer(), ClickableView.class, 8000));
		for (int i = 0; i < 30 && player.getPetTag((short) 85).enhanceLevel != 0; i++) {
			host.turn(100);
		}
		host.play("shot " + shot);
		assertEquals(0, player.getPetTag((short) 85).enhanceLevel);
		assertEquals(0, account.playing.pets.get(1).tired);
		assertEquals(copper - 90, player.getCounterC());
		assertEquals(copper - 90, account.playing.money);
	}

	private PetScreen openList() throws Exception {
		host.play("tap 30 90"); // HUD 24, the pet portrait
		host.turn(1500);
		return (PetScreen) field(TouchDispatcher.topLayer(), TabPanel.class, "layout");
	}

	/** The pet list opened (HUD 24) and this button of it tapped. */
	private PetScreen press(String button) throws Exception {
		PetScreen list = openList();
		tap((Widget) field(list, PetScreen.class, button));
		return list;
	}

	/** The list row's release button, the word typed in the dialog's field, ok. */
	private void release(String word) throws Exception {
		tap(find(TouchDispatcher.topLayer(), ClickableView.class, 0x8000));
		tap(byListener(TouchDispatcher.topLayer(), "UseItemAction"));
		host.play("text " + word);
		host.turn(500);
		tap(find(TouchDispatcher.topLayer(), ClickableView.class, 8000));
	}

	/** The label of this text in the widget's tree, or null. */
	private static TextLabel labelWith(Widget w, String text) throws Exception {
		if (w instanceof TextLabel && text.equals(((TextLabel) w).getText())) {
			return (TextLabel) w;
		}
		java.util.List<?> children = w instanceof ContainerWidget ? (java.util.List<?>) field(w, ContainerWidget.class, "children") : null;
		for (Object child : children == null ? java.util.Collections.emptyList() : children) {
			TextLabel found = labelWith((Widget) child, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void tap(Widget w) throws Exception {
		assertNotNull(w);
		int[] at = w.getAbsolutePosition();
		host.play("tap " + (at[0] + w.width / 2) + " " + (at[1] + w.height / 2));
		host.turn(300);
	}

}
