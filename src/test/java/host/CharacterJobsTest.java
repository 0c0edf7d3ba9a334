package host;

import static host.StandIns.byListener;
import static host.StandIns.byText;
import static host.StandIns.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import game.android.battle.GameState;
import game.main.GameView;
import app.android.barrier.TabPanel;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.chatinput.Widget;
import mmo3.android.trade.ItemPanel;
import mmo3.android.trade.PetSkillView;
import mmo3.android.trade.PetInfoPanel;
import mmo3.android.trade.RankingPanel;
import app.android.barrier.PetMenu;
import game.android.battle.EquipItem;
import standin.server.CharacterJobs;
import mmo3.android.ui.InfoPanel;
import mmo3.android.ui.list.TextLabel;
import game.android.battle.Skill2;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.TabStrip;
import mmo3.android.trade.ShortcutPanel;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ItemGrid;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.list.ContainerWidget;
import standin.server.World;

public class CharacterJobsTest extends InTheWorld {
	@Rule
	public final TestName test = new TestName();

	/**
	 * The empty board's test enters a world where no character has a pet (pk-world.txt), the
	 * swordsman's enters its own, the others character-world.txt.
	 */
	@Override
	String data() {
		String name = test.getMethodName();
		return name.startsWith("empty") ? "src/test/resources/host/pk-world.txt" : name.startsWith("weaponless") ? null : "stubs/server/character-world.txt";
	}

	@Test
	@Config(instrumentedPackages = "host.job.character.points")
	public void freePointsGoToAnAttribute() throws Exception {
		tap(30, 30); // the portrait: the character menu
		tap(479, 32); // tab 2, the attributes
		tap(706, 223); // + constitution
		host.turn(500);
		tap(706, 223); // + constitution again
		host.turn(500);
		tap(664, 223); // - constitution: the second point undone
		host.turn(500);
		tap(706, 247); // + strength
		Object points = field(TouchDispatcher.topLayer(), TabPanel.class, "layout");
		Object before = field(points, "draft");
		tap(528, 378); // distribute
		tap(find(TouchDispatcher.topLayer(), ClickableView.class, 8000)); // sure
		World.Hero hero = account.playing;
		PlayerCharacter player = GameState.instance.player;
		for (int i = 0; i < 30 && (player.pendingBonus != 3 || field(points, "draft") == before); i++) {
			host.turn(100);
		}
		// The reply (80, its serial) reached the panel, which took the new values (its draft), and
		// nothing else: no item-gained dialog over it.
		assertTrue("the panel's reply", field(points, "draft") != before);
		assertEquals(11, ((PlayerCharacter) field(points, "draft")).baseConstitution);
		assertTrue(TouchDispatcher.topLayer() instanceof TabPanel);
		host.play("shot character-points");
		assertEquals("[11, 11, 10, 10, 10, 10]", Arrays.toString(hero.base));
		assertEquals(3, hero.freePoints);
		assertEquals(11, player.baseConstitution);
		assertEquals(11, player.baseStrength);
		assertEquals(3, player.pendingBonus);
	}

	@Test
	@Config(instrumentedPackages = "host.job.character.sign")
	public void signIsKept() throws Exception {
		tap(30, 30);
		tap(379, 32); // tab 1, the data
		// The HP and MP rows read the hero's current values (Role's) out of the maximum: full.
		PetInfoPanel data = (PetInfoPanel) field(TouchDispatcher.topLayer(), TabPanel.class, "layout");
		int maxHp = GameState.instance.player.maxHp, maxMp = GameState.instance.player.maxMp;
		assertNotNull(byText(data, maxHp + "/" + maxHp));
		assertNotNull(byText(data, maxMp + "/" + maxMp));
		tap(590, 299); // edit the sign
		tap(398, 231); // its input field
		host.play("text Brave one");
		host.turn(500);
		tap(400, 330); // ok
		PlayerCharacter player = GameState.instance.player;
		for (int i = 0; i < 30 && !"Brave one".equals(player.label2); i++) {
			host.turn(100);
		}
		host.play("shot character-sign");
		assertEquals("Brave one", account.playing.sign);
		assertEquals("Brave one", player.label2);
		// The sign box shows it: its label holds the text and draws it (dark brown strokes on the box).
		TextLabel sign = (TextLabel) field(field(TouchDispatcher.topLayer(), TabPanel.class, "layout"), PetInfoPanel.class, "signButton");
		assertEquals("Brave one", sign.getText());
		// The frames shown next draw it: the count is taken until it shows, for at most 3 s.
		int[] at = sign.getAbsolutePosition();
		int[] strokes = new int[1];
		StandIns.until(host, 3000, () -> {
			android.graphics.Bitmap frame = StandIns.frame();
			strokes[0] = 0;
			for (int x = at[0]; x < at[0] + sign.width; x++) {
				for (int y = at[1]; y < at[1] + sign.height; y++) {
					int c = frame.getPixel(x, y);
					strokes[0] += (c >> 16 & 0xff) < 80 && (c >> 8 & 0xff) < 70 && (c & 0xff) < 40 ? 1 : 0;
				}
			}
			return strokes[0] > 20;
		});
		assertTrue("the sign drawn: " + strokes[0], strokes[0] > 20);
	}

	/**
	 * The reset item (client slot 20 in character-world.txt), used from the bag: the points given
	 * before go back to the free points, in the server and the client, and the item is used up.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.character.reset")
	public void theResetItemGivesThePointsBack() throws Exception {
		freePointsGoToAnAttribute();
		tap(279, 32); // tab 0, the bag
		ItemPanel bag = (ItemPanel) field(TouchDispatcher.topLayer(), TabPanel.class, "layout");
		ItemGrid grid = (ItemGrid) field(bag, ItemPanel.class, "itemGrid");
		tap(grid.getSlot(0));
		tap(grid.getSlot(0));
		PopupDialog menu = (PopupDialog) TouchDispatcher.topLayer();
		tap((Widget) ((java.util.List<?>) field(menu.list, ContainerWidget.class, "children")).get(0)); // use
		PlayerCharacter player = GameState.instance.player;
		for (int i = 0; i < 30 && player.pendingBonus != 5; i++) {
			host.turn(100);
		}
		host.turn(1000);
		host.play("shot character-reset");
		assertEquals("[10, 10, 10, 10, 10, 10]", Arrays.toString(account.playing.base));
		assertEquals(5, account.playing.freePoints);
		assertEquals(10, player.baseConstitution);
		assertEquals(5, player.pendingBonus);
		assertNull(account.playing.bag.get(0));
		assertNull(player.slots[20]);
	}

	/** Taps the middle of a widget, where the screen shows it. */
	private void tap(Widget w) throws Exception {
		int[] at = w.getAbsolutePosition();
		host.play("tap " + (at[0] + w.width / 2) + " " + (at[1] + w.height / 2));
		host.turn(300);
	}

	/**
	 * Shortcut slot 1 takes the potion (a drug of the bag); leaving the tab keeps it in the
	 * player's table, the tab shows it again when it opens anew, and so does the battle's bar.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.character.shortcut")
	public void aShortcutKeepsTheDrug() throws Exception {
		tap(30, 30);
		tap(679, 32); // tab 4, the shortcuts
		tap(525, 198); // slot 1
		tap(298, 107); // the drugs of the choice
		tap(300, 171); // the first: the potion
		tap(279, 32); // tab 0: the shortcuts are kept
		int[][] table = GameState.instance.player.teamTable;
		assertEquals(2, table[0][1]);
		assertEquals(2001, table[1][1]);
		ContainerWidget top = tap(679, 32);
		host.play("shot character-shortcut");
		ShortcutPanel panel = (ShortcutPanel) field(top, TabPanel.class, "layout");
		assertEquals(2001, ((ItemSlot[]) field(panel, ShortcutPanel.class, "slotViews"))[1].getTile().id);
		// In a fight (the brawler's, by its menu) the battle's bar shows it in slot 1.
		tap(((TabPanel) top).getBackButton());
		host.turn(1000);
		tap(492, 303);
		tap(400, 316);
		assertTrue("in the battle, not " + GameView.currentState, StandIns.reach(host, 20, 20000));
		host.turn(1000);
		host.play("shot character-shortcut-battle");
		assertEquals(2001, ((ItemSlot[]) field(GameView.activeScene, game.main.BattleScreen.class, "skillSlots"))[1].getTile().id);
	}

	private ContainerWidget tap(int x, int y) throws Exception {
		return StandIns.tap(host, x, y);
	}

	/** The first widget of this class (and z-order, -2: any) under a widget, depth first; null if none. */
	static <T> T find(Object w, Class<T> type, int z) throws Exception {
		if (type.isInstance(w) && (z == -2 || ((Widget) w).zOrder == z) && ((Widget) w).isActive()) {
			return type.cast(w);
		}
		if (w instanceof ContainerWidget) {
			java.util.List<?> children = (java.util.List<?>) field(w, ContainerWidget.class, "children");
			for (Object child : children == null ? java.util.Collections.emptyList() : children) {
				T found = find(child, type, z);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static java.util.List<Short> skillIds(java.util.Vector<?> skills) {
		java.util.List<Short> ids = new java.util.ArrayList<>();
		for (Object skill : skills) {
			ids.add(((Skill2) skill).skillId);
		}
		return ids;
	}

	/**
	 * The skills (tab 3): the book of Frost Bolt (bag slot 22) is used from the bag and teaches it, an
	 * active skill that the first page lists; on the third page Fire Bolt is activated, then given
	 * up. The client's skills and activated skill agree with the server's.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.character.skills")
	public void skillsAreLearntActivatedAndForgotten() throws Exception {
		tap(30, 30);
		ItemPanel bag = (ItemPanel) field(TouchDispatcher.topLayer(), TabPanel.class, "layout");
		ItemGrid grid = (ItemGrid) field(bag, ItemPanel.class, "itemGrid");
		tap(grid.getSlot(2));
		tap(grid.getSlot(2));
		PopupDialog menu = (PopupDialog) TouchDispatcher.topLayer();
		tap((Widget) ((java.util.List<?>) field(menu.list, ContainerWidget.class, "children")).get(0)); // use
		PlayerCharacter player = GameState.instance.player;
		for (int i = 0; i < 30 && player.findSkill((short) 103) == null; i++) {
			host.turn(100);
		}
		assertEquals(Arrays.asList(101, 102, 103), account.playing.skills);
		ContainerWidget menuPage = tap(579, 32); // tab 3, the skills
		PetSkillView view = (PetSkillView) field(menuPage, TabPanel.class, "layout");
		// Its first page, the active skills (type 3), lists the one learnt: Frost Bolt.
		assertEquals((byte) 3, field(view, PetSkillView.class, "skillMode"));
		assertEquals(1, view.listView.getItemCount());
		host.play("shot character-skills-active");
		tap(find(find(view, TabStrip.class, -2), ClickableView.class, 2)); // the third page: the skills that may be activated (type 1)
		assertEquals((byte) 1, field(view, PetSkillView.class, "skillMode"));
		tap((Widget) field(view, PetSkillView.class, "activateButton")); // Fire Bolt, the first row
		for (int i = 0; i < 30 && player.activeSkillId != 101; i++) {
			host.turn(100);
		}
		assertEquals(101, account.playing.activeSkill);
		assertEquals(101, player.activeSkillId);
		tap((Widget) field(view, PetSkillView.class, "giveUpButton"));
		tap(find(TouchDispatcher.topLayer(), ClickableView.class, 8000)); // sure
		for (int i = 0; i < 30 && player.findSkill((short) 101) != null; i++) {
			host.turn(100);
		}
		host.play("shot character-skills");
		assertEquals(Arrays.asList(102, 103), account.playing.skills);
		assertEquals(0, account.playing.activeSkill);
		assertEquals(Arrays.asList((short) 102, (short) 103), skillIds(player.skills));
		assertEquals(0, view.listView.getItemCount()); // none left on the page: Frost Bolt is an active skill
	}

	/**
	 * The combat power (HUD 34): the person's power as GameState.playerPower computes it from the
	 * character's values with the formula the server sent (bare hands, character-world.txt:
	 * attack + defense + a tenth of the hp); the battle pet's (its hp) on the pet's tab, and the
	 * total of both; the society's tab opens the society on its ranking.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.character.power")
	public void combatPowerFollowsTheWorldsFormula() throws Exception {
		InfoPanel panel = find(tap(530, 30), InfoPanel.class, -2);
		host.play("shot character-power");
		PlayerCharacter player = GameState.instance.player;
		int power = player.attack + (int) (player.defense + player.maxHp * 0.1f);
		assertTrue(power > 0);
		assertEquals("1,0,0,0,0,1,0,0,0,0,0,0,1,0,0,0.1,0,0,0,1", GameState.instance.combatFormulas.get("12"));
		assertEquals(power, GameState.instance.playerPower());
		assertEquals("" + power, ((TextLabel) field(panel, InfoPanel.class, "personValueLabel")).getText());
		int pet = player.carried.maxHp; // the pet's formula: its hp (Wolfie, 100)
		assertEquals(100, pet);
		assertEquals("" + (power + pet), ((TextLabel) field(panel, InfoPanel.class, "totalValueLabel")).getText());
		assertEquals(10, account.playing.base[0]); // the server's constitution, whence the hp
		tap(find(panel, ClickableView.class, 101)); // the pet's tab
		host.play("shot character-power-pet");
		assertEquals("" + pet, ((TextLabel) field(panel, InfoPanel.class, "petValueLabel")).getText());
		assertTrue(((Widget) field(panel, InfoPanel.class, "actionPanel")).isVisibleNow());
		assertTrue("the pet's page is drawn", ((Widget) field(panel, InfoPanel.class, "actionPanel")).isActive());
		tap(find(panel, ClickableView.class, 102)); // the society's tab: the society on its ranking
		host.turn(1000);
		ContainerWidget society = TouchDispatcher.topLayer();
		assertTrue(society instanceof app.android.barrier.SocietyPanel);
		assertTrue(field(society, TabPanel.class, "layout") instanceof mmo3.android.trade.RankingPanel);
	}

	/**
	 * The society's ranking, its pets' board (the third tab) where no character has a pet: the
	 * server's page is empty (total 0), and the board shows its empty-list tip, not "Loading".
	 */
	@Test
	@Config(instrumentedPackages = "host.job.character.emptyboard")
	public void emptyPetsBoardSaysSo() throws Exception {
		RankingPanel board = (RankingPanel) StandIns.society(host, 684);
		tap(find(find(board, TabStrip.class, -2), ClickableView.class, 2)); // the pets' board
		TextLabel tip = (TextLabel) field(board, "tipLabel");
		String none = game.main.MainActivity.instance.getString(com.lantenor.game.uc.R.string.tip_no_ranking_in_list);
		StandIns.until(host, 3000, () -> none.equals(tip.getText()));
		host.play("shot character-ranking-empty");
		assertTrue(account.playing.pets.isEmpty());
		assertEquals(none, tip.getText());
		assertTrue(tip.isActive());
		assertEquals(0, ((mmo3.android.ui.list.MenuList) field(board, "scrollBar")).getItemCount());
	}
	/** Taps tab i of a TabPanel. */
	private ContainerWidget tab(ContainerWidget panel, int i) throws Exception {
		tap(find(field(panel, TabPanel.class, "tabs"), ClickableView.class, i));
		host.turn(1000);
		return TouchDispatcher.topLayer();
	}

	/**
	 * The battle pet's data (HUD 25, PetMenu on its data tab): it is renamed (typed name, then
	 * sure) for the rename's cost; the pet's name changes in the client and the server.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.character.rename")
	public void theBattlePetIsRenamed() throws Exception {
		ContainerWidget menu = tap(150, 105); // HUD 25 (below the pet's name)
		assertTrue(menu instanceof PetMenu);
		PetInfoPanel data = (PetInfoPanel) field(menu, TabPanel.class, "layout");
		assertNotNull(data);
		tap(500, 386); // rename
		tap(byListener(TouchDispatcher.topLayer(), "UseItemAction")); // the name field
		host.play("text Rex");
		host.turn(500);
		tap(find(TouchDispatcher.topLayer(), ClickableView.class, 8000)); // ok
		tap(find(TouchDispatcher.topLayer(), ClickableView.class, 8000)); // sure
		PlayerCharacter player = GameState.instance.player;
		for (int i = 0; i < 30 && !"Rex".equals(player.getPetTag((short) 84).label); i++) {
			host.turn(100);
		}
		host.play("shot character-rename");
		assertEquals("Rex", account.playing.pets.get(0).name);
		assertEquals(50, account.playing.money);
		assertEquals("Rex", player.carried.label);
		assertEquals("Rex", player.getPetTag((short) 84).label);
	}

	/**
	 * The battle pet's detail (HUD 25, PetMenu): the pet the server keeps, its skill on the skill
	 * tab (activated), and on the equip tab the collar from the bag goes onto it (EquipItem.equipFromSlot) and off again.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.character.petdetail")
	public void theBattlePetsDetailAndItsCollar() throws Exception {
		ContainerWidget menu = tap(150, 105); // HUD 25 (below the pet's name)
		PlayerCharacter player = GameState.instance.player;
		EquipItem pet = player.carried;
		CharacterJobs.Pet kept = account.playing.pets.get(0);
		assertEquals(kept.id, pet.tileId);
		assertEquals("Wolfie", pet.label);
		PetSkillView skills = (PetSkillView) field(tab(menu, 2), TabPanel.class, "layout");
		assertEquals(Arrays.asList((short) 101), skillIds(pet.skills));
		assertEquals(Arrays.asList(101), kept.skills);
		tap(find(find(skills, TabStrip.class, -2), ClickableView.class, 2)); // the third page
		tap((Widget) field(skills, PetSkillView.class, "activateButton")); // its Fire Bolt
		for (int i = 0; i < 30 && pet.activeSkillId != 101; i++) {
			host.turn(100);
		}
		assertEquals(101, kept.activeSkill);
		assertEquals(101, pet.activeSkillId);
		ItemPanel equip = (ItemPanel) field(tab(menu, 0), TabPanel.class, "layout");
		ItemGrid grid = (ItemGrid) field(equip, ItemPanel.class, "itemGrid");
		tap(grid.getSlot(3));
		tap(grid.getSlot(3));
		tapRow(com.lantenor.game.uc.R.string.equip);
		for (int i = 0; i < 30 && kept.worn[0] == null; i++) {
			host.turn(100);
		}
		host.play("shot character-pet");
		assertNotNull(skills);
		assertEquals(4001, kept.worn[0].def.id);
		assertNull(account.playing.bag.get(3));
		assertEquals(4001, pet.equipped[0].item.id);
		assertNull(player.slots[23]);
		// Taken off again (its slot, then "take off"): into the first free bag slot.
		ItemSlot worn = ((ItemSlot[]) field(equip, ItemPanel.class, "petSlots"))[0];
		tap(worn);
		tap(worn);
		tapRow(com.lantenor.game.uc.R.string.take_off);
		for (int i = 0; i < 30 && kept.worn[0] != null; i++) {
			host.turn(100);
		}
		assertEquals(4001, account.playing.bag.get(3).def.id);
		assertNull(pet.equipped[0]);
		assertEquals(4001, player.slots[23].item.id);
		// The item menu is gone and the tab shows the pet's figure anew (the look its container's sheet gives a size).
		host.play("shot character-pet-takenoff");
		assertTrue(TouchDispatcher.topLayer() instanceof TabPanel);
		assertTrue(((mmo3.android.chatinput.EffectView) field(equip, ItemPanel.class, "petSpriteView")).width > 0);
	}

	/**
	 * The pet's skill tab (HUD 25, PetMenu tab 2): its upgrade button asks for the battle pet's
	 * teacher (10000 36), a PetSkillView of mode 5, where the pet's Fire Bolt is taught up to Fire
	 * Bolt II for 20 copper; closed, the pet's skill tab shows it.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.character.petteacher")
	public void theBattlePetsTeacherUpgradesItsSkill() throws Exception {
		ContainerWidget menu = tap(150, 105); // HUD 25 (below the pet's name)
		PetSkillView skills = (PetSkillView) field(tab(menu, 2), TabPanel.class, "layout");
		tap(skills.upgradeButton);
		for (int i = 0; i < 30 && TouchDispatcher.topLayer().getClass() != TabPanel.class; i++) {
			host.turn(100);
		}
		ContainerWidget teacher = TouchDispatcher.topLayer();
		PetSkillView taught = (PetSkillView) field(teacher, TabPanel.class, "layout");
		assertEquals((byte) 5, field(taught, PetSkillView.class, "displayMode"));
		tap(find(find(taught, TabStrip.class, -2), ClickableView.class, 2)); // the third page: Fire Bolt II
		tap(taught.teachButton);
		tap(find(TouchDispatcher.topLayer(), ClickableView.class, 8000)); // upgrade
		EquipItem pet = GameState.instance.player.carried;
		for (int i = 0; i < 30 && pet.findSkill((short) 104) == null; i++) {
			host.turn(100);
		}
		tap(((TabPanel) teacher).getBackButton());
		host.turn(1000);
		PetSkillView shown = (PetSkillView) field(TouchDispatcher.topLayer(), TabPanel.class, "layout");
		tap(find(find(shown, TabStrip.class, -2), ClickableView.class, 2)); // the pet's skill tab, built anew: its third page
		host.play("shot character-pet-taught");
		assertEquals(Arrays.asList(104), account.playing.pets.get(0).skills);
		assertEquals(80, account.playing.money);
		assertEquals(Arrays.asList((short) 104), skillIds(pet.skills));
		assertTrue(shown != skills);
		assertEquals("Fire Bolt II", ((mmo3.android.trade.SkillSlotPanel) shown.listView.getSelectedItem()).getSkill().name);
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
	 * The skill tab's upgrade button asks for the teacher's list of the character's school (the fan of
	 * Cloud Valley, SchoolMenuBuilder): it opens in a PetSkillView of mode 3, where Fire Bolt is
	 * taught up to Fire Bolt II for 20 copper. Closed, the skill tab shows the character's skills anew.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.character.teacher")
	public void theTeacherUpgradesASkill() throws Exception {
		tap(30, 30);
		PetSkillView skills = (PetSkillView) field(tap(579, 32), TabPanel.class, "layout"); // tab 3, the skills
		tap(skills.upgradeButton);
		host.turn(1000);
		if (TouchDispatcher.topLayer() instanceof PopupDialog) { // a school of two weapons (or one): the first
			tap(find(TouchDispatcher.topLayer(), mmo3.android.ui.list.MenuList.class, -2).getItem(0));
		}
		for (int i = 0; i < 30 && TouchDispatcher.topLayer().getClass() != TabPanel.class; i++) {
			host.turn(100);
		}
		ContainerWidget teacher = TouchDispatcher.topLayer();
		PetSkillView taught = (PetSkillView) field(teacher, TabPanel.class, "layout");
		assertEquals((byte) 3, field(taught, PetSkillView.class, "displayMode"));
		tap(find(find(taught, TabStrip.class, -2), ClickableView.class, 2)); // the third page: Fire Bolt II
		tap(taught.teachButton);
		host.play("shot character-teacher");
		tap(find(TouchDispatcher.topLayer(), ClickableView.class, 8000)); // upgrade
		PlayerCharacter player = GameState.instance.player;
		for (int i = 0; i < 60 && (player.findSkill((short) 104) == null || taught.listView.getItemCount() > 0); i++) {
			host.turn(100); // the skill is the player's before the page takes the reply
		}
		assertEquals(0, taught.listView.getItemCount()); // at its top: no more to teach on the page
		tap(((TabPanel) teacher).getBackButton());
		if (TouchDispatcher.topLayer() instanceof PopupDialog) {
			tap(find(TouchDispatcher.topLayer(), ClickableView.class, 8002)); // the school's weapons: closed (X)
			host.turn(500);
		}
		PetSkillView shown = (PetSkillView) field(TouchDispatcher.topLayer(), TabPanel.class, "layout");
		tap(find(find(shown, TabStrip.class, -2), ClickableView.class, 2)); // the skill tab, built anew: its third page
		host.play("shot character-taught");
		assertEquals(Arrays.asList(104, 102), account.playing.skills);
		assertEquals(80, account.playing.money);
		assertNull(player.findSkill((short) 101));
		assertEquals(2, player.findSkill((short) 104).currentSkillLevel);
		assertEquals(80, player.getCounterC());
		assertTrue(shown != skills);
		assertEquals("Fire Bolt II", ((mmo3.android.trade.SkillSlotPanel) shown.listView.getSelectedItem()).getSkill().name);
	}

	/**
	 * Without a weapon the skill tab's upgrade button leaves the choice to the player: a swordsman
	 * (the Sword school) picks between his school's two weapons, sword and fist.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.character.weaponless")
	public void weaponlessSwordsmanPicksOneOfHisSchoolsWeapons() throws Exception {
		standIns = new StandIns("stubs/server/character-world.txt");
		account = standIns.enterWorld(host, "tap 463 145"); // the Sword tab
		tap(30, 30);
		PetSkillView skills = (PetSkillView) field(tap(579, 32), TabPanel.class, "layout"); // tab 3, the skills
		tap(skills.upgradeButton);
		host.turn(1000);
		assertEquals(2, find(TouchDispatcher.topLayer(), mmo3.android.ui.list.MenuList.class, -2).getItemCount());
	}
}
