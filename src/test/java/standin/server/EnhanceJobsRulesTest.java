package standin.server;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import standin.server.Wire.Command;
import standin.server.World.Account;
import standin.server.World.Hero;

/** The rules of the forge (EnhanceJobs): make takes the materials and gives the item, or changes nothing. */
public class EnhanceJobsRulesTest {
	private World world;
	private Account account;
	private Hero hero;

	/** A character of enhance-world.txt (5 iron ore, 2 coal; the blade takes 3 ore and 2 coal), in the world. */
	@Before
	public void enter() throws IOException {
		world = new World(Paths.get("stubs/server/enhance-world.txt"));
		account = Characters.enter(world, "tester", "Hero", 1);
		hero = account.characters.get(0);
	}

	/** Packet.create(version, equipId, 1, bagSlot, 0). */
	private List<Command> make(int equip) {
		byte[] payload = new Wire.Out().i16(0).i32(equip).i16(1).i16(30).i8(0).toBytes();
		return world.handle(account, Arrays.asList(new Command(EnhanceJobs.FORGE, 9, -1, payload))).commands;
	}

	@Test
	public void makeTakesTheMaterialsOnceAndThenIsRefused() throws IOException {
		List<Command> replies = make(5001);
		assertEquals(Items.SLOTS, replies.get(0).opcode);
		assertEquals(EnhanceJobs.FORGE_MADE, replies.get(1).opcode);
		assertEquals(9, replies.get(1).serial);
		assertEquals(16, replies.get(1).payload.length); // the money (Packet.execute 84)
		assertEquals(1, world.items.count(hero, 5001));
		assertEquals(2, world.items.count(hero, 4101));
		assertEquals(0, world.items.count(hero, 4102));
		// No coal left: refused, nothing changes.
		replies = make(5001);
		assertEquals(World.RESULT, replies.get(0).opcode);
		assertEquals(-1, replies.get(0).in().readShort());
		assertEquals(1, world.items.count(hero, 5001));
		assertEquals(2, world.items.count(hero, 4101));
	}

	/** Packet.buildShortPairInt / create(-1|-2, ...): opcode 67, i16 gem slot or -1/-2, i16 equipment slot, i32 id. */
	private List<Command> gems(int gem, int slot, int id) {
		byte[] payload = new Wire.Out().i16(gem).i16(slot).i32(id).toBytes();
		return world.handle(account, Arrays.asList(new Command(EnhanceJobs.GEMS, 9, -1, payload))).commands;
	}

	/** The sword (slot 22, two sockets), rubies (23), one charm of one gem (24): the refusals change nothing. */
	@Test
	public void gemsFitTheSocketsAndComeOutOnlyForTheirCharm() throws IOException {
		assertEquals(World.RESULT, gems(21, 22, 5101).get(0).opcode); // coal is no gem
		assertEquals(World.RESULT, gems(23, 22, 5001).get(0).opcode); // not the sword's id
		assertEquals(World.RESULT, gems(-1, 22, 5101).get(0).opcode); // no gem set yet
		assertEquals(EnhanceJobs.GEMS, gems(23, 22, 5101).get(1).opcode);
		assertEquals(EnhanceJobs.GEMS, gems(23, 22, 5101).get(1).opcode);
		assertEquals(0, world.items.count(hero, 7001));
		assertEquals(2, Items.at(hero, 22).def.num("gems", 0));
		assertEquals(10, Items.at(hero, 22).def.num("gemValue", 0));
		assertEquals(World.RESULT, gems(-2, 22, 5101).get(0).opcode); // no charm for all
		assertEquals(2, Items.at(hero, 22).def.num("gems", 0));
		assertEquals(EnhanceJobs.GEMS, gems(-1, 22, 5101).get(1).opcode);
		assertEquals(1, world.items.count(hero, 7001));
		assertEquals(0, world.items.count(hero, EnhanceJobs.ONE_CHARM));
		assertEquals(1, Items.at(hero, 22).def.num("gems", 0));
		assertEquals(5, Items.at(hero, 22).def.num("gemValue", 0));
		assertEquals(World.RESULT, gems(-1, 22, 5101).get(0).opcode); // the charm is spent
	}

	/** Packet.buildIdentify: opcode 87, i16 slot, i16 -1, i8 count. */
	private List<Command> identify(int slot, int count) {
		byte[] payload = new Wire.Out().i16(slot).i16(-1).i8(count).toBytes();
		return world.handle(account, Arrays.asList(new Command(EnhanceJobs.IDENTIFY, 9, -1, payload))).commands;
	}

	/** The ring (slot 25, two unknown attributes), two identify stones: one a time, in the order of its hidden list. */
	@Test
	public void identifyShowsTheHiddenAttributesInOrderForAStoneEach() throws IOException {
		assertEquals(World.RESULT, identify(22, 1).get(0).opcode); // the sword has none
		assertEquals(World.RESULT, identify(25, 3).get(0).opcode); // more than it has
		assertEquals(EnhanceJobs.IDENTIFY, identify(25, 1).get(1).opcode);
		assertEquals("1:12", Items.at(hero, 25).def.more.get("attrs"));
		assertEquals(1, Items.at(hero, 25).def.num("unknown", 0));
		assertEquals(1, world.items.count(hero, EnhanceJobs.IDENTIFY_ITEM));
		world.items.take(hero, EnhanceJobs.IDENTIFY_ITEM, 1);
		assertEquals(World.RESULT, identify(25, 1).get(0).opcode); // no stone left
		assertEquals(1, Items.at(hero, 25).def.num("unknown", 0));
	}

	/** Packet.ofShortListText: opcode 194, i8 kind, i16 slot, UTF locks, i32, u8 0. */
	private List<Command> again(int kind, int slot, String locks) {
		byte[] payload = new Wire.Out().i8(kind).i16(slot).utf(locks).i32(0).i8(0).toBytes();
		return world.handle(account, Arrays.asList(new Command(EnhanceJobs.REIDENTIFY, 9, -1, payload))).commands;
	}

	/**
	 * The ring once identified: its costs and ranges, then a draw with the first attribute locked
	 * (a stone and a scroll: the lock's extra), which changes the ring only once it is taken; a draw
	 * without stones, or with every attribute locked, is refused and takes nothing.
	 */
	@Test
	public void identifyAgainDrawsWithinTheRangesAndKeepsTheLockedAttribute() throws IOException {
		assertEquals(World.RESULT, again(1, 25, "").get(0).opcode); // not identified yet
		identify(25, 2);
		DataInputStream in = again(1, 25, "").get(0).in();
		assertEquals(1, in.readByte());
		assertEquals(1, in.readInt()); // a stone
		in.skipBytes(11 * 4);
		assertEquals(2, in.readInt());
		assertEquals(1, in.readByte());
		assertEquals(12, in.readShort());
		assertEquals(10, in.readShort());
		assertEquals(20, in.readShort());
		in.skipBytes(7);
		assertEquals("Recast Stone", in.readUTF());
		assertEquals(World.RESULT, again(2, 25, "1,1").get(0).opcode); // all locked
		in = again(2, 25, "1,0").get(1).in();
		assertEquals(2, in.readByte());
		assertEquals("1,0", in.readUTF());
		assertEquals(2, in.readByte());
		assertEquals(12, in.readShort());
		int drawn = in.readShort();
		assertEquals(true, drawn >= 5 && drawn <= 9);
		assertEquals(1, world.items.count(hero, 9201));
		assertEquals(0, world.items.count(hero, 9202));
		assertEquals("1:12/2:7", Items.at(hero, 25).def.more.get("attrs"));
		assertEquals(World.RESULT, again(2, 25, "1,0").get(0).opcode); // no scroll left
		assertEquals(1, world.items.count(hero, 9201));
		assertEquals(EnhanceJobs.REIDENTIFY, again(3, 25, "1,0").get(1).opcode);
		assertEquals("1:12/2:" + drawn, Items.at(hero, 25).def.more.get("attrs"));
		assertEquals(World.RESULT, again(3, 25, "1,0").get(0).opcode); // nothing drawn now
	}

	/** Packet.ofOptionalValue / create(byte, byte, byte, int): opcode 195, i8 kind, i8 mode, i8 category, i32 entry. */
	private List<Command> mix(int kind, int mode, int category, int entry) {
		byte[] payload = new Wire.Out().i8(kind).i8(mode).i8(category).i32(entry).toBytes();
		return world.handle(account, Arrays.asList(new Command(EnhanceJobs.MIX, 9, -1, payload))).commands;
	}

	/**
	 * Fashion (mode 2) lists its own category, the thread bought for copper and the robe mixed from
	 * two threads; a mount's mix needs its tokens.
	 */
	@Test
	public void mixingListsTheModesEntriesAndTakesTheTokens() throws IOException {
		DataInputStream in = mix(1, 2, 0, 0).get(0).in();
		assertEquals(1, in.readByte());
		assertEquals(1, in.readInt());
		assertEquals(2, in.readByte());
		assertEquals(0, in.readByte());
		assertEquals("Robes", in.readUTF());
		in = mix(2, 2, 0, 0).get(0).in();
		assertEquals(2, in.readByte());
		assertEquals(2, in.readInt());
		assertEquals(62, in.readInt());
		assertEquals(World.RESULT, mix(3, 2, 0, 63).get(0).opcode); // one thread of two
		assertEquals(EnhanceJobs.MIX, mix(3, 2, 0, 62).get(2).opcode);
		assertEquals(70, hero.money);
		assertEquals(EnhanceJobs.MIX, mix(3, 2, 0, 63).get(2).opcode);
		assertEquals(1, world.items.count(hero, 6201));
		assertEquals(0, world.items.count(hero, 6102));
		hero.money = 29;
		assertEquals(World.RESULT, mix(3, 2, 0, 62).get(0).opcode); // too little copper
		assertEquals(0, world.items.count(hero, 6102));
		assertEquals(World.RESULT, mix(3, 2, 0, 61).get(0).opcode); // the horse is no fashion
		world.items.take(hero, 6101, 1);
		assertEquals(World.RESULT, mix(3, 1, 0, 61).get(0).opcode); // two tokens of three
		assertEquals(2, world.items.count(hero, 6101));
		assertEquals(0, world.items.count(hero, 6001));
	}

	/**
	 * A search's page (Packet.ofTextAndShorts(2, keyword, offset, count), reply 187 state 2): i32 the
	 * total found, i16 the page's offset, i32 its rows; past the end a page of none, and a keyword
	 * that finds nothing a total of 0 (the client empties its list).
	 */
	@Test
	public void aSearchAnswersItsPageAndTheTotal() throws IOException {
		int[][] pages = { { 0, 1, 0, 1 }, { 20, 1, 1, 0 }, { 0, 0, 0, 0 } };
		for (int[] page : pages) {
			byte[] payload = new Wire.Out().i8(2).utf(page[1] == 0 ? "Axe" : "Blade").i16(page[0]).i16(20).toBytes();
			DataInputStream in = world.handle(account, Arrays.asList(new Command(EnhanceJobs.FORGE_LIST, 9, -1, payload))).commands.get(0).in();
			assertEquals(2, in.readByte());
			assertEquals(page[1], in.readInt());
			assertEquals(page[2], in.readShort());
			assertEquals(page[3], in.readInt());
		}
	}
}
