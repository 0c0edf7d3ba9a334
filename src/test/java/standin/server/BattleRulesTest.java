package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

import standin.server.Wire.Command;
import standin.server.World.Account;
import standin.server.World.Hero;

/** The rules of the battle area of the stand-in server: what a battle's report gives, and the auto command. */
public class BattleRulesTest {
	private final World world = new World(Paths.get("stubs/server/battle-world.txt"));
	private final Account account = Characters.enter(world, "u1", "Hero", 1);
	private final Hero hero = account.playing;

	/** The report of a battle left: the two flags, then outcome, fallen, the foes beaten and these orders. */
	private List<Command> report(int outcome, int fell, int[] foes, byte[]... orders) {
		Wire.Out out = new Wire.Out().i8(outcome).i8(fell).i8(foes.length);
		for (int foe : foes) {
			out.i32(foe);
		}
		out.i8(orders.length);
		for (byte[] order : orders) {
			out.i16(order.length).bytes(order);
		}
		Characters.run(world, account, BattleJobs.REPORT_FLAG, new Wire.Out().i32(1).i8(0));
		return Characters.run(world, account, BattleJobs.REPORT, out).commands;
	}

	@Test
	public void aWonBattleGivesTheBeatenFoesExpAndItems() throws Exception {
		List<Command> replies = report(1, 0, new int[] {1});
		assertEquals(40, hero.experience);
		assertEquals(1, world.items.count(hero, 2001));
		// The bag slot that took the item goes to the client (111: i16 n, i16 slot ...).
		assertEquals(Items.SLOTS, replies.get(0).opcode);
		DataInputStream in = replies.get(0).in();
		assertEquals(1, in.readShort());
		assertEquals(20, in.readShort());
		assertFalse(hero.dead);
	}

	@Test
	public void aLostOrStrangeReportGivesNothing() throws Exception {
		// A loss gives nothing; a fallen player is dead.
		assertTrue(report(0, 1, new int[] {1}).isEmpty());
		assertTrue(hero.dead);
		// A foe no fight npc of this map has, and a character on another map, give nothing.
		report(1, 0, new int[] {99});
		hero.mapId = 2;
		report(1, 0, new int[] {1});
		assertEquals(0, hero.experience);
		assertEquals(0, world.items.count(hero, 2001));
	}

	@Test
	public void theAutoCommandIsKept() throws Exception {
		Characters.run(world, account, BattleJobs.AUTO, new Wire.Out().i32(1).i8(1));
		BattleJobs battles = (BattleJobs) world.jobs.stream().filter(j -> j instanceof BattleJobs).findFirst().get();
		assertTrue(battles.auto.get(account));
		Characters.run(world, account, BattleJobs.AUTO, new Wire.Out().i32(0).i8(0));
		assertFalse(battles.auto.get(account));
	}

	@Test
	public void anItemUsedInTheBattleLeavesTheBag() throws Exception {
		world.items.give(hero, 2001, 2);
		// Item orders (34, i16 client slot, i8 target): one from slot 20, one by a pet (slot negated), one from an empty slot.
		List<Command> replies = report(2, 0, new int[0], new Wire.Out().i8(34).i16(20).i8(2).toBytes(),
				new Wire.Out().i8(34).i16(-20).i8(3).toBytes(), new Wire.Out().i8(34).i16(21).i8(2).toBytes());
		assertEquals(0, world.items.count(hero, 2001));
		assertEquals(Items.SLOTS, replies.get(0).opcode);
		// A report with no orders takes nothing.
		world.items.give(hero, 2001, 1);
		report(1, 0, new int[0]);
		assertEquals(1, world.items.count(hero, 2001));
	}

	@Test
	public void theSkillsUsedInTheBattleAreNoted() throws Exception {
		hero.skills.add(103);
		// Skill orders (33, i16 skill, i8 target): the character's, a pet's (negated), one it does not know.
		report(1, 0, new int[0], new Wire.Out().i8(33).i16(103).i8(10).toBytes(), new Wire.Out().i8(33).i16(-103).i8(10).toBytes(),
				new Wire.Out().i8(33).i16(104).i8(10).toBytes());
		assertEquals(java.util.Arrays.asList(103), hero.skillsUsed);
		// The next battle's report notes its own.
		report(2, 0, new int[0]);
		assertTrue(hero.skillsUsed.isEmpty());
	}

	@Test
	public void aPetCalledInTheBattleBecomesTheBattlePet() throws Exception {
		CharacterJobs.Pet wolfie = new CharacterJobs.Pet("Wolfie", 5), tired = new CharacterJobs.Pet("Tired", 5);
		wolfie.hp = tired.hp = 50;
		tired.tired = 100;
		hero.pets.add(wolfie);
		hero.pets.add(tired);
		// Pet orders (117, i16 client slot): a slot with no pet and a tired pet change nothing.
		assertTrue(report(2, 0, new int[0], new Wire.Out().i8(117).i16(86).toBytes(), new Wire.Out().i8(117).i16(85).toBytes()).isEmpty());
		assertEquals(0, hero.battlePet);
		// Wolfie (slot 84) goes to battle: the player record and the pet slots follow.
		List<Command> replies = report(2, 0, new int[0], new Wire.Out().i8(117).i16(84).toBytes());
		assertEquals(wolfie.id, hero.battlePet);
		assertEquals(World.PLAYER, replies.get(0).opcode);
		assertEquals(Items.SLOTS, replies.get(1).opcode);
	}

	/**
	 * A foe the report says was caught (after the orders: i8 n, n x i32 foe) becomes a pet only for a net thrown
	 * (order 114: i8 slot, i32 item, i16 client slot), which leaves the bag, and while the character has room (3).
	 */
	@Test
	public void aFoeCaughtBecomesAPetForEachNetThrown() throws Exception {
		World world = new World(Paths.get("src/test/resources/host/battle-catch-world.txt"));
		Account tamer = Characters.enter(world, "u2", "Tamer", 1);
		byte[] net = new Wire.Out().i8(BattleJobs.CATCH).i8(10).i32(3001).i16(20).toBytes();
		// Caught with no net thrown: nothing.
		Characters.run(world, tamer, BattleJobs.REPORT, new Wire.Out().i8(1).i8(0).i8(0).i8(0).i8(1).i32(2));
		assertTrue(tamer.playing.pets.isEmpty());
		// A net thrown that missed (none caught) is gone all the same.
		world.items.give(tamer.playing, 3001, 1);
		Characters.run(world, tamer, BattleJobs.REPORT, new Wire.Out().i8(1).i8(0).i8(0).i8(1).i16(net.length).bytes(net).i8(0));
		assertEquals(1, world.items.count(tamer.playing, 3001));
		assertTrue(tamer.playing.pets.isEmpty());
		// The net from slot 20: the kitten is the tamer's, the net is gone; its slot, the player and the pet slots follow.
		List<Command> replies = Characters.run(world, tamer, BattleJobs.REPORT,
				new Wire.Out().i8(1).i8(0).i8(0).i8(1).i16(net.length).bytes(net).i8(1).i32(2)).commands;
		assertEquals("Kitten", tamer.playing.pets.get(0).name);
		assertEquals(0, world.items.count(tamer.playing, 3001));
		assertEquals(java.util.Arrays.asList(Items.SLOTS, World.PLAYER, Items.SLOTS), replies.stream().map(c -> c.opcode).collect(java.util.stream.Collectors.toList()));
		// A net from an empty slot, or a foe of no fight here, gives nothing; three pets are all a character keeps.
		Characters.run(world, tamer, BattleJobs.REPORT, new Wire.Out().i8(1).i8(0).i8(0).i8(1).i16(net.length).bytes(net).i8(1).i32(2));
		world.items.give(tamer.playing, 3001, 5);
		Characters.run(world, tamer, BattleJobs.REPORT, new Wire.Out().i8(1).i8(0).i8(0).i8(1).i16(net.length).bytes(net).i8(1).i32(9));
		assertEquals(1, tamer.playing.pets.size());
		for (int i = 0; i < 3; i++) {
			Characters.run(world, tamer, BattleJobs.REPORT, new Wire.Out().i8(1).i8(0).i8(0).i8(1).i16(net.length).bytes(net).i8(1).i32(2));
		}
		assertEquals(BattleJobs.PETS, tamer.playing.pets.size());
		assertEquals(1, world.items.count(tamer.playing, 3001));
	}
}
