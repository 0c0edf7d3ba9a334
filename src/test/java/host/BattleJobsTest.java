package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;

import game.android.battle.GameState;
import game.main.BattleScreen;
import game.main.GameView;
import mmo3.android.actor.Role;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.list.ContainerWidget;
import standin.server.World;

/** The battle jobs as a player runs them from the world: a fight at an NPC, its commands, its report. */
public class BattleJobsTest extends InTheWorld {
	/** The battle's commands: attack, item, escape, auto (BattleScreen's buttons 7, 9, 12, 13). */
	private static final String ATTACK = "tap 326 388", ITEM = "tap 460 400", ESCAPE = "tap 720 400", AUTO = "tap 790 448";

	@Override
	String data() {
		return null;
	}

	/** Enters the world of this data file (and more lines) and starts the brawler's fight (tile 2, on 20, 12) by its menu. */
	private BattleScreen fight(String data, String... more) throws Exception {
		enter(data, more);
		assertNotNull(GameState.findNpc(2).itemNames);
		tap(492, 303);
		host.play("shot battle-npc");
		tap(400, 316);
		assertTrue("in the battle, not " + GameView.currentState, StandIns.reach(host, 20, 20000));
		host.turn(1000);
		return GameView.activeScene;
	}

	@Test
	@Config(instrumentedPackages = "host.job.battle.npc")
	public void fightAtTheNpcEndsBackInTheWorld() throws Exception {
		BattleScreen battle = fight("stubs/server/battle-world.txt");
		host.play("shot battle-in");
		// The foe of the brawler's group stands on the other side, as the data file gives it.
		assertEquals("Slime", battle.allBattlers[10].label);
		assertEquals(30, battle.allBattlers[10].maxHp);
		assertEquals(GameState.instance.player, battle.allBattlers[2]);
		// The player's own figure stands at its slot: its look's animation, of a size, drawn over the ground.
		Role me = battle.allBattlers[2];
		assertTrue(me.getPlayer() != null && me.width > 0 && me.height > 0);
		assertTrue(StandIns.pixel(me.posX - 5, me.posY - 15) != StandIns.pixel(me.posX - 45, me.posY - 15));
		// The battle opens with the attack aimed; a tap on the slime (slot 10) confirms it, each turn the attack
		// command and the slime again, until it falls.
		String slime = "tap " + battle.slotPositions[20] + " " + battle.slotPositions[21];
		for (int round = 0; round < 12 && GameView.currentState == 20; round++) {
			if (TouchDispatcher.topLayer().layer != 21000) {
				host.play(ATTACK);
				host.turn(300);
			}
			host.play(slime);
			host.turn(300);
			host.play(slime);
			host.turn(3000);
		}
		assertTrue("back in the world, not " + GameView.currentState, StandIns.reach(host, 11, 15000));
		host.turn(1000);
		host.play("shot battle-won");
		// The server gave the slime's exp and its potion, which the client's bag shows.
		assertEquals(40, account.playing.experience);
		assertEquals(1, standIns.server.world().items.count(account.playing, 2001));
		assertEquals(2001, GameState.instance.player.slots[20].item.id);
		assertFalse(account.playing.dead);
	}

	@Test
	@Config(instrumentedPackages = "host.job.battle.escape")
	public void anEscapeLeavesWithNothing() throws Exception {
		fight("stubs/server/battle-world.txt");
		// An escape succeeds one time in two: tried each turn until the player is out.
		for (int round = 0; round < 12 && GameView.currentState == 20; round++) {
			host.play(ESCAPE);
			host.turn(3000);
		}
		assertTrue("back in the world, not " + GameView.currentState, StandIns.reach(host, 11, 15000));
		host.turn(1000);
		host.play("shot battle-escaped");
		assertEquals(0, account.playing.experience);
		assertEquals(0, standIns.server.world().items.count(account.playing, 2001));
		assertFalse(account.playing.dead);
		assertFalse(((Role) GameState.instance.player).isDead());
	}

	@Test
	@Config(instrumentedPackages = "host.job.battle.loss")
	public void aLossReachesTheReviveWindow() throws Exception {
		BattleScreen battle = fight("src/test/resources/host/battle-loss-world.txt");
		// The player attacks the ogre (slot 10), which the player does not stand up to.
		String ogre = "tap " + battle.slotPositions[20] + " " + battle.slotPositions[21];
		for (int round = 0; round < 6 && GameView.currentState == 20; round++) {
			if (TouchDispatcher.topLayer().layer != 21000) {
				host.play(ATTACK);
				host.turn(300);
			}
			host.play(ogre);
			host.turn(300);
			host.play(ogre);
			host.turn(3000);
		}
		assertTrue("back in the world, not " + GameView.currentState, StandIns.reach(host, 11, 20000));
		host.turn(2000);
		host.play("shot battle-lost");
		// The loss's result: the revive window over the world; the server has the character dead, no exp.
		assertEquals(17001, TouchDispatcher.topLayer().layer);
		assertTrue(account.playing.dead);
		assertEquals(0, account.playing.experience);
	}

	/**
	 * The auto command (BattleScreen's button 13, bottom right): the escape button, laid out after it, covers all
	 * but its right edge. Auto on, the player attacks by itself (no active skill: the plain attack) each turn to
	 * the win; the server gives the slime's exp and potion.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.battle.auto")
	public void autoFightsTheBattleToItsEnd() throws Exception {
		fight("stubs/server/battle-world.txt");
		host.play(AUTO);
		host.turn(300);
		assertTrue(GameState.isAutoBattle());
		host.play("shot battle-auto");
		assertTrue("back in the world, not " + GameView.currentState, StandIns.reach(host, 11, 40000));
		for (int i = 0; i < 30 && account.playing.experience == 0; i++) {
			host.turn(100); // the report on the way
		}
		assertEquals(40, account.playing.experience);
		assertEquals(1, standIns.server.world().items.count(account.playing, 2001));
	}

	/**
	 * The item command (button 9): the menu of the bag's battle items (use 2), the potion chosen, aimed at the player
	 * and confirmed. The battle used one from the client's bag; its report tells the server, which takes it too.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.battle.item")
	public void aPotionIsUsedFromTheItemMenu() throws Exception {
		BattleScreen battle = fight("stubs/server/battle-world.txt", "start 2001 2");
		host.play(ITEM);
		host.turn(500);
		host.play("shot battle-items");
		pickFirst();
		String me = "tap " + battle.slotPositions[4] + " " + (battle.slotPositions[5] + 22);
		host.play(me);
		host.turn(300);
		host.play(me);
		host.turn(300);
		for (int i = 0; i < 50 && GameState.instance.player.sumCount(2001) == 2; i++) {
			host.turn(100);
		}
		host.play("shot battle-item-used");
		assertEquals(1, GameState.instance.player.sumCount(2001));
		escape();
		assertEquals(1, standIns.server.world().items.count(account.playing, 2001));
		assertEquals(1, GameState.instance.player.sumCount(2001));
	}

	/**
	 * The skill command (button 8): the menu of the player's usable skills (a type 3 skill the character knows),
	 * the blaze chosen, aimed at the slime and confirmed; the battle queues it (order 33) and its report tells the
	 * server, which notes the skill used.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.battle.skill")
	public void aSkillIsUsedOnTheFoe() throws Exception {
		BattleScreen battle = fight("stubs/server/battle-world.txt", "character skill 103 3 Blaze icon=1 level=1 category=1", "character knows 103");
		StandIns.tapAt(host, (mmo3.android.chatinput.Widget) StandIns.field(battle, "skillButton"));
		host.turn(500);
		host.play("shot battle-skills");
		pickFirst();
		String slime = "tap " + battle.slotPositions[20] + " " + battle.slotPositions[21];
		host.play(slime);
		host.turn(300);
		host.play(slime);
		host.turn(3000);
		host.play("shot battle-skill-used");
		escape();
		assertEquals(java.util.Arrays.asList(103), account.playing.skillsUsed);
	}

	/**
	 * The swap command (button 10, "Change pet"): the menu of the pets that may go to battle, Wolfie chosen; it comes
	 * to the player's side on the turn. The report's order 117 makes it the battle pet on the server, whose player
	 * record and pet slots make it the client's partner in the world.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.battle.swap")
	public void aPetIsCalledIntoTheBattle() throws Exception {
		BattleScreen battle = fight("stubs/server/battle-world.txt", "character pet Wolfie 5 icon=30 take=1 hp=50 potential=20");
		StandIns.tapAt(host, (mmo3.android.chatinput.Widget) StandIns.field(battle, "itemButton"));
		host.turn(500);
		host.play("shot battle-pets");
		pickFirst();
		for (int i = 0; i < 100 && battle.allBattlers[3] == null; i++) {
			host.turn(100);
		}
		host.turn(2000);
		host.play("shot battle-pet-called");
		assertEquals("Wolfie", battle.slots[3].label);
		// The summon's event (114) brings it on the screen too: the drawn battlers hold it at its slot's place.
		assertEquals(battle.slotPositions[6], battle.allBattlers[3].posX);
		// It is drawn there with its look (its animation, of a size), as the player is.
		assertTrue(StandIns.until(host, 3000, () -> battle.allBattlers[3].getPlayer() != null && battle.allBattlers[3].width > 0));
		escape();
		assertEquals(account.playing.pets.get(0).id, account.playing.battlePet);
		for (int i = 0; i < 30 && GameState.instance.player.targetSlot != 84; i++) {
			host.turn(100);
		}
		assertEquals(84, GameState.instance.player.targetSlot);
	}

	/** Taps the first row of the battle's open menu (the skill or the item menu). */
	private void pickFirst() throws Exception {
		mmo3.android.ui.list.KineticPanel menu = (mmo3.android.ui.list.KineticPanel) StandIns.field(TouchDispatcher.topLayer(), "contentLayout");
		StandIns.tapAt(host, ((mmo3.android.ui.list.MenuList) menu.getContent()).getItem(0));
	}

	/** Escapes (each turn, until it succeeds), back to the world, then waits for the battle's report to be served. */
	private void escape() throws Exception {
		for (int round = 0; round < 12 && GameView.currentState == 20; round++) {
			host.play(ESCAPE);
			host.turn(3000);
		}
		assertTrue("back in the world, not " + GameView.currentState, StandIns.reach(host, 11, 15000));
		for (int i = 0; i < 30 && account.playing.experience == 0 && standIns.server.world().items.count(account.playing, 2001) == 2; i++) {
			host.turn(100); // the report on the way
		}
		host.turn(300);
	}

	private ContainerWidget tap(int x, int y) throws Exception {
		return StandIns.tap(host, x, y);
	}

	/**
	 * The catch (button 11, "Hunt pet") in a fight from the world, whose kitten may be caught: the net chosen from
	 * the hunt menu, thrown at the kitten (two taps). The battle rolls the net's grade (100: caught); the kitten
	 * is out and the battle won. The report's net (order 114) and the kitten caught make it the character's pet
	 * on the server, whose pet slots the client's pet list shows; the net is gone on both sides.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.battle.catch")
	public void aPetIsCaughtInTheFight() throws Exception {
		BattleScreen battle = fight("src/test/resources/host/battle-catch-world.txt");
		host.play("shot battle-catch-in");
		StandIns.tapAt(host, (mmo3.android.chatinput.Widget) StandIns.field(battle, "catchButton"));
		host.turn(500);
		host.play("shot battle-catch-nets");
		pickFirst();
		host.turn(300);
		String kitten = "tap " + battle.slotPositions[20] + " " + battle.slotPositions[21];
		host.play(kitten);
		host.turn(300);
		host.play(kitten);
		assertTrue("back in the world, not " + GameView.currentState, StandIns.reach(host, 11, 20000));
		for (int i = 0; i < 30 && account.playing.pets.isEmpty(); i++) {
			host.turn(100); // the report on the way
		}
		host.turn(1000);
		assertEquals("Kitten", account.playing.pets.get(0).name);
		assertEquals(0, standIns.server.world().items.count(account.playing, 3001));
		assertEquals(0, GameState.instance.player.sumCount(3001));
		assertEquals("Kitten", GameState.instance.player.slots[84].item.name);
		host.play("tap 30 90"); // HUD 24, the pet list
		host.turn(1500);
		host.play("shot battle-catch-pets");
	}

	/**
	 * The battle's chat buttons: "Battle chat" (14) offers the quick phrases, and the one chosen is the player's
	 * line on the battle's message line; "Quick chat" (16) takes a typed line to the chat channel (the server has
	 * it); "Chat" (15) opens the chat window.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.battle.chat")
	public void thePhrasesAndTheChatWorkInTheBattle() throws Exception {
		BattleScreen battle = fight("stubs/server/battle-world.txt");
		// Battle chat (240-324 x 445-477) lies under the attack command's panel (from x 282): its part left of that
		// is tapped, then quick chat (99-232 x 447-475).
		host.play("tap 260 461");
		host.turn(500);
		host.play("shot battle-phrases");
		pickFirst();
		for (int i = 0; i < 30 && battle.lastMessage == null; i++) {
			host.turn(100);
		}
		host.play("shot battle-phrase-said");
		assertEquals(GameState.instance.player.label + ": " + GameState.instance.player.chatMessagesAlt[0], battle.lastMessage);
		host.play("tap 165 461");
		host.turn(500);
		host.play("text well met");
		for (int i = 0; i < 50 && account.chat.isEmpty(); i++) {
			host.turn(100);
		}
		assertEquals("[well met]", account.chat.toString());
		StandIns.tapAt(host, (mmo3.android.chatinput.Widget) StandIns.field(battle, "chatButton"));
		host.turn(1000);
		host.play("shot battle-chat");
		assertEquals(12015, TouchDispatcher.topLayer().layer);
		assertEquals(20, GameView.currentState);
	}
}
