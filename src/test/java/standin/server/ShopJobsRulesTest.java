/*
 * Checks the shop requests of a World. Each test builds a request payload with Wire.Out, sends it
 * through Characters.run as one character, and then checks the reply opcodes, the character's
 * silver, gold and copper, and its bag counts. Before each test, enter builds a fresh World from a
 * data file, logs in, creates a character and enters it, and it stores that state in world,
 * account and hero. Two tests enter a second time with shop-world.txt. Characters.assertRefused
 * checks each refusal by its message.
 */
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

/** The rules of the shop area on the stand-in server: what each request changes, and what it refuses. */
public class ShopJobsRulesTest {
	private World world;
	private Account account;
	private Hero hero;

	@Before
	public void enter() {
		enter(World.DATA);
	}

	/** A new character in the world of this data file. */
	private void enter(String data) {
		world = new World(Paths.get(data));
		// The login answer carries the new account, CREATE adds its first character, and ENTER
		// puts that character in the world by its id.
		account = run(null, World.LOGIN, new Wire.Out().utf("").utf("a").utf("").toBytes()).account;
		run(account, World.CREATE, new Wire.Out().utf("Hero").i8(0).i8(1).i8(0).i8(0).i8(0).i32(0).toBytes());
		// Index 0 relies on CREATE having added exactly one character to a fresh account.
		hero = account.characters.get(0);
		run(account, World.ENTER, new Wire.Out().i32(hero.id).toBytes());
	}

	@Test
	public void buyingTakesThePriceAndRefusesWithoutIt() throws IOException {
		// Buying 3 of item 2101 from shop 9999 into slot 20 lowers silver from 200 to 170, so each
		// one costs 10 silver.
		List<Command> replies = run(account, ShopJobs.BUY, buy(9999, 2101, 3, 20)).commands;
		assertEquals(ShopJobs.BUY, replies.get(0).opcode);
		assertEquals(200 - 30, hero.silver);
		assertEquals(3, world.items.count(hero, 2101));
		// 9998 sells the Elixir for 5 gold: 21 cost 105 of the 100 gold.
		Characters.assertRefused(run(account, ShopJobs.BUY, buy(9998, 2102, 21, 21)), "Not enough money");
		// Item 2101 is not among shop 9998's goods.
		Characters.assertRefused(run(account, ShopJobs.BUY, buy(9998, 2101, 1, 21)), "Not sold here");
		// Gold is still 100 and no Elixir was added, so neither refusal changed anything.
		assertEquals(100, hero.gold);
		assertEquals(0, world.items.count(hero, 2102));
	}

	@Test
	public void sellingTakesTheSlotAndPaysCopper() {
		run(account, ShopJobs.BUY, buy(9999, 2101, 4, 20));
		int slot = 20;
		// The bought stack may land after slot 20, so the loop scans forward to the first slot
		// that holds item 2101.
		while (Items.at(hero, slot) == null || Items.at(hero, slot).def.id != 2101) {
			slot++;
		}
		// The SELL payload names item 2101, the slot found above and a count of 3.
		byte[] sell = new Wire.Out().i16(1).i8(0).i32(2101).i16(slot).i8(3).toBytes();
		assertEquals(ShopJobs.SELL, run(account, ShopJobs.SELL, sell).commands.get(0).opcode);
		assertEquals(1, world.items.count(hero, 2101));
		// The copper starts at 300 and each sold item adds 5, so selling 3 gives 315.
		assertEquals(300 + 3 * 5, hero.money);
		// Only 1 of the 4 is left, so selling 3 again is refused.
		Characters.assertRefused(run(account, ShopJobs.SELL, sell), "Not in the bag");
	}

	@Test
	public void aCalendarRewardIsClaimedOnceAndOnlyAboveItsValue() {
		byte[] claimFirst = new Wire.Out().i8(2).i32(2026).i32(12).i8(1).toBytes();
		// The claim is refused while hero.recharged still has its starting value; setting it to
		// 100 lets the first reward through.
		Characters.assertRefused(run(account, ShopJobs.CALENDAR, claimFirst), "Not to be claimed");
		hero.recharged = 100;
		assertEquals(ShopJobs.CALENDAR, run(account, ShopJobs.CALENDAR, claimFirst).commands.get(0).opcode);
		Characters.assertRefused(run(account, ShopJobs.CALENDAR, claimFirst), "Not to be claimed");
		Characters.assertRefused(run(account, ShopJobs.CALENDAR, new Wire.Out().i8(2).i32(2026).i32(12).i8(2).toBytes()),
				"Not to be claimed");
		// The one accepted claim gave 3 of item 2101.
		assertEquals(3, world.items.count(hero, 2101));
		// Another month's reward is its own.
		run(account, ShopJobs.CALENDAR, new Wire.Out().i8(2).i32(2027).i32(1).i8(1).toBytes());
		// Claimed rewards are kept as year*10000 + month*100 + index, so 2026, 12, 1 becomes
		// 20261201.
		assertEquals(Arrays.asList(20261201, 20270101), Arrays.asList(hero.claimedRewards.toArray()));
	}

	@Test
	public void exchangeKeepsTheRatesAndRefusesWhatIsNotThere() {
		run(account, ShopJobs.EXCHANGE, new Wire.Out().i8(3).i32(2).toBytes());
		// Exchanging 2 silver raises copper from 300 to 500, so 1 silver is worth 100 copper.
		assertEquals(198, hero.silver);
		assertEquals(500, hero.money);
		// Asking to exchange 101 gold while holding 100 is refused, and the gold is unchanged.
		Characters.assertRefused(run(account, ShopJobs.EXCHANGE, new Wire.Out().i8(2).i32(101).toBytes()), "Not enough money");
		assertEquals(100, hero.gold);
	}

	@Test
	public void aGiftCodeCountsOncePerCharacter() {
		byte[] code = new Wire.Out().utf("WELCOME").toBytes();
		// The first use of WELCOME answers CODE_TAKEN and adds 10 gold.
		assertEquals(ShopJobs.CODE_TAKEN, run(account, ShopJobs.GIFT_CODE, code).commands.get(0).opcode);
		assertEquals(110, hero.gold);
		Characters.assertRefused(run(account, ShopJobs.GIFT_CODE, code), "This gift code was used");
		Characters.assertRefused(run(account, ShopJobs.GIFT_CODE, new Wire.Out().utf("").toBytes()), "Unknown gift code");
		assertEquals(110, hero.gold);
	}

	@Test
	public void theDetailOfAnItemIsItsRecord() throws IOException {
		Command detail = run(account, ShopJobs.DETAIL, new Wire.Out().i32(2102).toBytes()).commands.get(0);
		assertEquals(ShopJobs.ITEM, detail.opcode);
		DataInputStream in = detail.in();
		assertEquals(2, in.readByte());
		assertEquals(10, in.readShort());
		assertEquals(2102, in.readInt());
		assertEquals("Elixir", in.readUTF());
		// Item id 9 is not in the data, so DETAIL refuses it.
		Characters.assertRefused(run(account, ShopJobs.DETAIL, new Wire.Out().i32(9).toBytes()), "No such item");
	}

	@Test
	public void aShopNpcOffersItsShopWithTheWorld() throws IOException {
		enter("stubs/server/shop-world.txt");
		DataInputStream in = null;
		// ENTER answers with several commands, and the loop keeps the payload of the last
		// NPC_DETAILS among them.
		for (Command c : run(account, World.ENTER, new Wire.Out().i32(hero.id).toBytes()).commands) {
			in = c.opcode == QuestJobs.NPC_DETAILS ? c.in() : in;
		}
		assertEquals(1, in.readByte());
		assertEquals(2, in.readByte());
		assertEquals("Merchant", in.readUTF());
		// The skipped UTF string and 3 bytes come before the shop count, the shop name and shop id
		// 101.
		in.readUTF();
		in.skipBytes(3);
		assertEquals(1, in.readByte());
		assertEquals("Potion shop", in.readUTF());
		assertEquals(101, in.readShort());
		// Its goods, asked for with the npc's tile (buildShortTwoBytes), are the shop's.
		in = run(account, ShopJobs.LIST, new Wire.Out().i16(101).i8(2).i8(0).toBytes()).commands.get(1).in();
		assertEquals(101, in.readShort());
		assertEquals(2, in.readByte());
		// After the shop id and a byte come 3 goods, and the first is item 2101.
		assertEquals(3, in.readByte());
		assertEquals(2101, in.readInt());
	}

	/** shop-world's Elixir costs two Red Potions (the needed item): the bag pays, or the buy is refused. */
	@Test
	public void aPriceInItemsIsTakenFromTheBag() throws IOException {
		enter("stubs/server/shop-world.txt");
		// Three Elixirs would need 6 Red Potions. Two need 4, which leaves 1, so the bag held 5.
		Characters.assertRefused(run(account, ShopJobs.BUY, buy(101, 2102, 3, 30)), "Not enough items");
		List<Command> replies = run(account, ShopJobs.BUY, buy(101, 2102, 2, 30)).commands;
		// The paying buy answers first with the changed slots and then with BUY.
		assertEquals(Items.SLOTS, replies.get(0).opcode);
		assertEquals(ShopJobs.BUY, replies.get(1).opcode);
		assertEquals(1, world.items.count(hero, 2001));
		assertEquals(2, world.items.count(hero, 2102));
		// The copper stays at 300 because the price is paid only in items.
		assertEquals(300, hero.money);
		// The goods name the needed item: its id, name, quality, icon and the count of one.
		DataInputStream in = run(account, ShopJobs.LIST, new Wire.Out().i16(101).i8(2).i8(0).toBytes()).commands.get(1).in();
		// This skips the shop id (a short) and the two bytes that follow it.
		in.skipBytes(4);
		for (int i = 0; i < 3; i++) {
			int item = in.readInt();
			// This skips past each good's record: 2 bytes, the record of a one-item stack, and 1
			// more byte.
			in.skipBytes(2 + Items.record(new Items.Stack(world.items.def(item), 1)).length + 1);
			String[] price = { "" + in.readInt(), in.readUTF(), "" + in.readByte(), "" + in.readShort(), "" + in.readInt() };
			// Only the third good (the Elixir) is checked against its item price. For the first
			// two the comparison is "" with "", so only the reads are exercised.
			assertEquals(i < 2 ? "" : "2001 Red Potion 0 30 2", i < 2 ? "" : String.join(" ", price));
		}
	}

	private static byte[] buy(int shop, int item, int count, int slot) {
		// The layout is shop (i16), item (i32), count (i16), slot (i16) and a closing byte 0.
		return new Wire.Out().i16(shop).i32(item).i16(count).i16(slot).i8(0).toBytes();
	}

	private World.Answer run(Account who, int opcode, byte[] payload) {
		return Characters.run(world, who, opcode, payload);
	}
}
