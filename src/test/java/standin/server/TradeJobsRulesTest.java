package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;

import standin.server.Wire.Command;
import standin.server.World.Account;
import standin.server.World.Hero;

/** The rules of the trade area on the stand-in server: supplying purchase orders and the booths. */
public class TradeJobsRulesTest {
	private World world;
	private Account account, rival;
	private Hero hero, other;

	@Before
	public void enter() {
		world = new World(Paths.get(World.DATA));
		account = player("a", "Hero");
		rival = player("b", "Rival");
		hero = account.playing;
		other = rival.playing;
	}

	/** A new account with a new character (the data file's bag and money) in the world. */
	private Account player(String name, String character) {
		Account who = run(null, World.LOGIN, new Wire.Out().utf("").utf(name).utf("").toBytes()).account;
		run(who, World.CREATE, new Wire.Out().utf(character).i8(0).i8(1).i8(0).i8(0).i8(0).i32(0).toBytes());
		run(who, World.ENTER, new Wire.Out().i32(who.characters.get(0).id).toBytes());
		return who;
	}

	@Test
	public void supplyingAPurchaseOrderMovesItemsAndMoney() throws IOException {
		// The rival asks for 4 stones (its bag's slot 24 holds the pattern) at 1 gold each: 4 gold and a fee of 1 gold
		// (1% of 4 gold, rounded up, as the form shows it).
		run(rival, TradeJobs.PURCHASE, new Wire.Out().i32(4001).i16(24).i16(4).i32(1).i32(0).toBytes());
		assertEquals(95, other.gold);
		assertEquals(300, other.money);
		TradeJobs.Order order = other.orders.get(0);
		byte[] three = new Wire.Out().i32(order.id).i16(3).toBytes();
		Characters.assertRefused(run(rival, TradeJobs.BUY, three), "This is your own order");
		DataInputStream in = reply(run(account, TradeJobs.BUY, three), TradeJobs.SUPPLIED).in();
		assertEquals(order.id, in.readInt());
		assertEquals(3, in.readInt());
		assertEquals(7, world.items.count(hero, 4001));
		assertEquals(103, hero.gold);
		assertEquals(13, world.items.count(other, 4001));
		assertEquals(1, order.stack.count);
		Characters.assertRefused(run(account, TradeJobs.BUY, three), "The order is gone");
		// The last one: the order is gone (105).
		reply(run(account, TradeJobs.BUY, new Wire.Out().i32(order.id).i16(1).toBytes()), TradeJobs.BUY);
		assertTrue(other.orders.isEmpty());
		assertEquals(104, hero.gold);
		world.items.take(hero, 4001, 6);
		Characters.assertRefused(run(account, TradeJobs.BUY, new Wire.Out().i32(3).i16(1).toBytes()), "Not in the bag");
	}

	@Test
	public void aBoothSellsItsLotsToOthers() throws IOException {
		// The rival shelves 3 red potions of its slot 21 for 2 gold 50 copper.
		byte[] open = new Wire.Out().utf("Rival").i8(1).i8(0).i32(2001).i16(21).i16(3).i32(2).i32(0).i32(50).i8(0)
				.toBytes();
		reply(run(rival, TradeJobs.OPEN_BOOTH, open), TradeJobs.OPEN_BOOTH);
		assertEquals(2, world.items.count(other, 2001));
		Characters.assertRefused(run(rival, TradeJobs.OPEN_BOOTH, open), "The booth is open");
		// The hero sees the booth in the rival's record, and looks at it.
		assertTrue(world.drain(account).stream().anyMatch(c -> c.opcode == TeamJobs.UNIT_IN));
		DataInputStream in = reply(run(account, TradeJobs.BOOTH, new Wire.Out().i32(other.id).toBytes()), TradeJobs.BOOTH).in();
		assertEquals(other.id, in.readInt());
		assertEquals(1, in.readByte());
		assertEquals(0, in.readByte());
		assertEquals(2001, in.readInt());
		byte[] lot = new Wire.Out().i32(other.id).i16(1).i32(2001).i16(21).i16(3).i32(2).i32(0).i32(50).toBytes();
		Characters.assertRefused(run(rival, TradeJobs.BOOTH_BUY, lot), "This is your own booth");
		hero.money = 10;
		Characters.assertRefused(run(account, TradeJobs.BOOTH_BUY, lot), "Not enough money");
		hero.money = 300;
		reply(run(account, TradeJobs.BOOTH_BUY, lot), TradeJobs.BOOTH_BUY);
		assertEquals(98, hero.gold);
		assertEquals(250, hero.money);
		assertEquals(8, world.items.count(hero, 2001));
		assertEquals(102, other.gold);
		assertEquals(350, other.money);
		assertTrue(other.booth.isEmpty());
		Characters.assertRefused(run(account, TradeJobs.BOOTH_BUY, lot), "The lot is gone");
		Characters.assertRefused(run(account, TradeJobs.BOOTH, new Wire.Out().i32(other.id).toBytes()), "No booth here");
	}

	/** The answer's command of this opcode (asserting there is one). */
	private static Command reply(World.Answer answer, int opcode) {
		return answer.commands.stream().filter(c -> c.opcode == opcode).findFirst().orElseThrow(AssertionError::new);
	}

	private World.Answer run(Account who, int opcode, byte[] payload) {
		return Characters.run(world, who, opcode, payload);
	}
}
