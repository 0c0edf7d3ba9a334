/*
 * Drives the bag requests through World.handle on a character that is logged in, created and
 * entered before each test, then checks slot counts, item ids, worn gear and purse fields. Every
 * request goes through send, which keeps only the last reply with a nonzero serial, so pushes that
 * follow a reply are ignored. A refusal is a generic result (opcode 0), and code reads its short,
 * which these tests expect to be -1.
 */
package standin.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import standin.server.Wire.Command;
import standin.server.World.Account;
import standin.server.World.Hero;

/**
 * The rules of the bag jobs on the stand-in server (BagJobs), with the default data file's new
 * character: sword 20, potions 21, armour 22, boxes 23, stones 24, bronze sword 25, rename cards
 * 26 and 27; 100 gold, 200 silver, 300 copper.
 */
public class BagJobsRulesTest {
	private World world;
	private Account account;
	private Hero hero;

	/**
	 * Runs before each test, so every test starts from the data file's new character and not from
	 * changes left by another test.
	 */
	@Before
	public void enter() throws IOException {
		world = new World(Paths.get(World.DATA));
		// The login reply carries the account that the create and enter requests below are made
		// for.
		account = world.handle(null, List.of(command(World.LOGIN, new Wire.Out().utf("").utf("tester").utf("pw")))).account;
		world.handle(account, List.of(command(World.CREATE,
				new Wire.Out().utf("Hero").i8(0).i8(1).i8(0).i8(0).i8(0).i32(1))));
		hero = account.characters.get(0);
		world.handle(account, List.of(command(World.ENTER, new Wire.Out().i32(hero.id))));
	}

	@Test
	public void movesSplitMergeSwapAndDiscard() throws IOException {
		// Moving 3 of the 10 stones from slot 24 to the empty slot 30 splits the stack into 7 and
		// 3; moving them back merges it to 10 and frees slot 30.
		assertEquals(BagJobs.MOVE, send(BagJobs.MOVE, new Wire.Out().i16(24).i16(30).i16(3)).opcode);
		assertEquals(7, count(24));
		assertEquals(3, count(30));
		send(BagJobs.MOVE, new Wire.Out().i16(30).i16(24).i16(3));
		assertEquals(10, count(24));
		assertNull(Items.at(hero, 30));
		// Two different items swap places: the sword and the potions trade slots 20 and 21.
		send(BagJobs.MOVE, new Wire.Out().i16(20).i16(21).i16(1));
		assertEquals(2001, Items.at(hero, 20).def.id);
		assertEquals(1001, Items.at(hero, 21).def.id);
		// A target of -1 discards: 2 stones go, so 10 leaves 8.
		send(BagJobs.MOVE, new Wire.Out().i16(24).i16(-1).i16(2));
		assertEquals(8, count(24));
		// A stack moved onto itself, or to a warehouse page not bought: refused, nothing changes.
		assertEquals(-1, code(send(BagJobs.MOVE, new Wire.Out().i16(24).i16(24).i16(8))));
		assertEquals(-1, code(send(BagJobs.MOVE, new Wire.Out().i16(24).i16(130).i16(8))));
		assertEquals(8, count(24));
	}

	@Test
	public void aDrugIsUsedOnAPetOfTheCharactersOnly() throws IOException {
		CharacterJobs.Pet pet = hero.pets.get(0);
		pet.tired = 40;
		// Using the potion on a pet id the character does not own is refused and the potion is
		// kept.
		assertEquals(-1, code(send(BagJobs.USE, new Wire.Out().i32(pet.id + 1).i16(21))));
		assertEquals(5, count(21));
		send(BagJobs.USE, new Wire.Out().i32(pet.id).i16(21));
		assertEquals(4, count(21));
		assertEquals(40, pet.tired); // a potion heals: no rest
		// The biscuit's value=30 takes away tiredness: 40 becomes 10, then the second biscuit
		// leaves 0, not -20, and its stack of 2 is used up.
		Items.put(hero, 28, new Items.Stack(new Items.Def(World.fields("item 2002 2 Biscuit 5 20 buff=96 value=30")), 2));
		send(BagJobs.USE, new Wire.Out().i32(pet.id).i16(28));
		assertEquals(10, pet.tired);
		send(BagJobs.USE, new Wire.Out().i32(pet.id).i16(28));
		assertEquals(0, pet.tired);
		assertNull(Items.at(hero, 28));
	}

	@Test
	public void sellsForThePriceButNotWhatCannotBeSold() throws IOException {
		Command sold = send(BagJobs.SELL, new Wire.Out().i16(-999).i8(25).i32(4001).i16(24).i16(2));
		assertEquals(BagJobs.MONEY, sold.opcode); // the money: gold, silver, copper, honor
		assertEquals(8, count(24));
		// Two stones sold raise money from 300 to 304, which is 2 copper a stone.
		assertEquals(304, hero.money);
		// The MONEY reply is four i32 values (gold, silver, copper), so copper starts at byte
		// offset 8.
		assertEquals(304, java.nio.ByteBuffer.wrap(sold.payload).getInt(8));
		Command refused = send(BagJobs.SELL, new Wire.Out().i16(-999).i8(25).i32(3001).i16(23).i16(1));
		assertEquals(-1, code(refused));
		assertEquals(2, count(23));
		assertEquals(304, hero.money);
	}

	@Test
	public void boxesGiveWhatTheyHoldUnlessTheBagIsFull() throws IOException {
		// The box in slot 23 gives 2 stones (10 to 12) and 1 potion (5 to 6), and its stack of
		// boxes drops to 1.
		Command gained = send(BagJobs.OPEN_BOX, new Wire.Out().i8(1).i32(3001).i32(1).i16(23));
		assertEquals(BagJobs.OPEN_BOX, gained.opcode);
		DataInputStream in = gained.in();
		assertEquals(2, in.readByte());
		assertEquals(2, in.readShort()); // 2 stones first
		assertEquals(1, count(23));
		assertEquals(12, count(24));
		assertEquals(6, count(21));
		// Gives single stones, then single potions, until neither can be placed anywhere in the
		// bag.
		while (world.items.give(hero, 4001, 1) || world.items.give(hero, 2001, 1)) {
			// fill the bag: only the box's own slot frees when it is opened
		}
		// With the bag full, opening is refused and the box, potions and stones stay as they were.
		assertEquals(-1, code(send(BagJobs.OPEN_BOX, new Wire.Out().i8(1).i32(3001).i32(1).i16(23))));
		assertEquals(1, count(23));
		assertEquals(20, count(21));
		assertEquals(99, count(24));
	}

	@Test
	public void equipmentIsWornSwappedAndTakenOff() throws IOException {
		assertEquals(BagJobs.EQUIP, send(BagJobs.EQUIP, new Wire.Out().i16(2).i16(20).i8(3)).opcode);
		assertEquals(1001, hero.worn[2].def.id);
		assertNull(Items.at(hero, 20));
		// Equipping the bronze sword over the worn sword swaps them, and the old sword takes the
		// bronze sword's bag slot, 25.
		send(BagJobs.EQUIP, new Wire.Out().i16(2).i16(25).i8(1));
		assertEquals(1003, hero.worn[2].def.id);
		assertEquals(1001, Items.at(hero, 25).def.id);
		// Armour is not worn in the weapon's slot.
		assertEquals(-1, code(send(BagJobs.EQUIP, new Wire.Out().i16(2).i16(22).i8(1))));
		assertEquals(BagJobs.TAKE_OFF, send(BagJobs.TAKE_OFF, new Wire.Out().i16(2).i16(20).i8(2)).opcode);
		assertNull(hero.worn[2]);
		assertEquals(1003, Items.at(hero, 20).def.id);
	}

	@Test
	public void warehouseStoresTakesAndExpandsForItsPrice() throws IOException {
		// Slot 92 lies in the warehouse, so the moves there and back work like bag moves.
		send(BagJobs.MOVE, new Wire.Out().i16(24).i16(92).i16(10));
		assertEquals(10, count(92));
		assertNull(Items.at(hero, 24));
		send(BagJobs.MOVE, new Wire.Out().i16(92).i16(24).i16(4));
		assertEquals(4, count(24));
		// Buying page 2 costs 10 silver (200 to 190), and page 3 costs 50 more (190 to 140).
		Command opened = send(BagJobs.WAREHOUSE, new Wire.Out().i8(1).i8(2));
		assertArrayEquals(new byte[] { 1, 2 }, opened.payload);
		assertEquals(2, hero.warehouseLevel);
		assertEquals(190, hero.silver);
		send(BagJobs.MOVE, new Wire.Out().i16(92).i16(130).i16(6));
		assertEquals(6, count(130));
		send(BagJobs.WAREHOUSE, new Wire.Out().i8(1).i8(3));
		assertEquals(140, hero.silver);
		// Page 4 does not exist.
		assertEquals(-1, code(send(BagJobs.WAREHOUSE, new Wire.Out().i8(1).i8(4))));
		// Kind 2 sets the warehouse field and takes 200 copper (300 to 100).
		send(BagJobs.WAREHOUSE, new Wire.Out().i8(2).i8(0));
		assertEquals(100, hero.money);
		assertEquals(true, hero.warehouseField);
	}

	private int count(int slot) {
		return Items.at(hero, slot).count;
	}

	/** Sends a request with a listener (serial 1) and returns the last reply. */
	private Command send(int opcode, Wire.Out payload) {
		List<Command> replies = world.handle(account, Collections.singletonList(command(opcode, payload))).commands;
		// Takes the last reply with a nonzero serial, since pushes after the reply carry serial 0.
		return replies.stream().filter(c -> c.serial != 0).reduce((a, b) -> b).get(); // the reply, not the pushes after it
	}

	private static Command command(int opcode, Wire.Out payload) {
		// Serial 1 marks the command as one that expects a reply, which send relies on to tell the
		// reply from pushes.
		return new Command(opcode, 1, -1, payload.toBytes());
	}

	/** The code of a generic result (opcode 0), 0 for any other reply. */
	private static int code(Command reply) throws IOException {
		return reply.opcode == 0 ? reply.in().readShort() : 0;
	}
}
