package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import standin.server.Wire.Command;
import standin.server.World.Account;
import standin.server.World.Hero;

/** The rules of the character area of the stand-in server (CharacterJobs), request by request. */
public class CharacterJobsRulesTest {
	private World world;
	private Account account;
	private Hero hero;

	/** A character of character-world.txt (5 free points, the reset item in slot 20, potions in 21), in the world. */
	@Before
	public void enter() throws IOException {
		world = new World(Paths.get("stubs/server/character-world.txt"));
		account = Characters.enter(world, "tester", "Hero", 1);
		hero = account.characters.get(0);
	}

	private List<Command> send(int opcode, byte[] payload) {
		return world.handle(account, Arrays.asList(new Command(opcode, 9, -1, payload))).commands;
	}

	private static byte[] points(int... row) {
		Wire.Out out = new Wire.Out().i8(2).i8(row.length);
		for (int v : row) {
			out.i32(v);
		}
		return out.i8(6).i32(0).i32(0).i32(0).i32(0).i32(0).i32(0).toBytes();
	}

	private static int result(List<Command> replies) throws IOException {
		for (Command c : replies) {
			if (c.opcode == World.RESULT) {
				return c.in().readShort();
			}
		}
		return 0;
	}

	@Test
	public void pointsMoveBetweenTheFreeOnesAndTheBases() throws IOException {
		List<Command> replies = send(CharacterJobs.DISTRIBUTE, points(2, 0, 1, 0, 0, 0));
		assertEquals("[12, 10, 11, 10, 10, 10]", Arrays.toString(hero.base));
		assertEquals(2, hero.freePoints);
		// The character's record, then the reply that the panel waits on.
		assertEquals(World.PLAYER, replies.get(0).opcode);
		assertEquals(CharacterJobs.DISTRIBUTE, replies.get(1).opcode);
		assertEquals(9, replies.get(1).serial);
		// Taken back (buildStatBlock): to the free points again.
		send(CharacterJobs.TAKE_BACK, points(-2, 0, 0, 0, 0, 0));
		assertEquals(10, hero.base[0]);
		assertEquals(4, hero.freePoints);
	}

	@Test
	public void moreThanTheFreePointsOrBelowZeroIsRefused() throws IOException {
		assertEquals(-1, result(send(CharacterJobs.DISTRIBUTE, points(3, 3, 0, 0, 0, 0))));
		assertEquals(-1, result(send(CharacterJobs.TAKE_BACK, points(0, -11, 0, 0, 0, 0))));
		assertEquals("[10, 10, 10, 10, 10, 10]", Arrays.toString(hero.base));
		assertEquals(5, hero.freePoints);
	}

	@Test
	public void theResetItemIsUsedUpAndOtherItemsAreTheBags() throws IOException {
		send(CharacterJobs.DISTRIBUTE, points(0, 0, 0, 4, 0, 0));
		List<Command> replies = send(CharacterJobs.USE, new Wire.Out().i32(-1).i16(20).toBytes());
		assertEquals(5, hero.freePoints);
		assertEquals(10, hero.base[3]);
		assertEquals(null, Items.at(hero, 20));
		assertEquals(Items.SLOTS, replies.get(0).opcode);
		// The potion is not the reset item: the bag uses it, the points stay.
		send(CharacterJobs.DISTRIBUTE, points(1, 0, 0, 0, 0, 0));
		send(CharacterJobs.USE, new Wire.Out().i32(-1).i16(21).toBytes());
		assertEquals(4, Items.at(hero, 21).count);
		assertEquals(4, hero.freePoints);
		// No reset item left: the slot is empty, the bag refuses.
		assertEquals(-1, result(send(CharacterJobs.USE, new Wire.Out().i32(-1).i16(20).toBytes())));
		assertEquals(11, hero.base[0]);
	}

	@Test
	public void theSignIsKeptShortAndComesBackInTheRecord() throws IOException {
		List<Command> replies = send(CharacterJobs.SIGN, new Wire.Out().utf("A sign of more than twenty letters").toBytes());
		assertEquals("A sign of more than ", hero.sign);
		assertEquals(CharacterJobs.SIGN_REPLY, replies.get(1).opcode);
		assertTrue(new String(replies.get(0).payload, "UTF-8").contains("A sign of more than "));
	}

	/**
	 * The skills of character-world.txt: Fire Bolt (101, type 1: may be activated) and Iron Skin (102, type 2)
	 * known; the book of Frost Bolt (103) in bag slot 22. Learnt once, activated (an active skill
	 * only), upgraded (101 becomes 104) and forgotten; the replies carry what PetSkillView reads.
	 */
	@Test
	public void skillsAreLearntActivatedUpgradedAndForgotten() throws IOException {
		assertEquals(Arrays.asList(101, 102), hero.skills);
		List<Command> replies = send(CharacterJobs.LEARN, new Wire.Out().i32(-1).i16(3001).i16(103).i8(2).toBytes());
		assertEquals(Arrays.asList(101, 102, 103), hero.skills);
		assertEquals(null, Items.at(hero, 22));
		assertEquals(Items.SLOTS, replies.get(0).opcode);
		assertEquals(CharacterJobs.LEARN, replies.get(1).opcode);
		assertEquals(0, replies.get(1).in().readByte()); // no old skill, then the new one
		assertEquals(-1, result(send(CharacterJobs.LEARN, new Wire.Out().i32(-1).i16(3001).i16(103).i8(2).toBytes())));
		send(CharacterJobs.SKILL, new Wire.Out().i32(0).i16(101).toBytes());
		assertEquals(101, hero.activeSkill);
		assertEquals(-1, result(send(CharacterJobs.SKILL, new Wire.Out().i32(0).i16(102).toBytes())));
		replies = send(CharacterJobs.UPGRADE, new Wire.Out().i16(hero.id).i8(1).toBytes());
		assertEquals(Arrays.asList(104, 102, 103), hero.skills);
		assertEquals(104, hero.activeSkill);
		assertEquals(CharacterJobs.SKILL, replies.get(0).opcode);
		replies = send(CharacterJobs.FORGET, new Wire.Out().i32(0).i16(104).toBytes());
		assertEquals(Arrays.asList(102, 103), hero.skills);
		assertEquals(0, hero.activeSkill);
		assertEquals(104, java.nio.ByteBuffer.wrap(replies.get(0).payload).getInt(24));
		assertEquals(-1, result(send(CharacterJobs.FORGET, new Wire.Out().i32(0).i16(104).toBytes())));
	}

	/**
	 * A teacher's list (16 1: Fire Bolt's line and Iron Skin's): the reply 68 shows each line at its
	 * next lesson (Fire Bolt II, level 2) or at its top (level 0); the lesson costs 20 copper, takes
	 * Fire Bolt's place (the active skill follows) and is refused at the top or without the money;
	 * the battle pet's list (10000 36) teaches the pet.
	 */
	@Test
	public void aTeacherTeachesTheNextOfALineForItsCost() throws IOException {
		java.io.DataInputStream in = send(CharacterJobs.TEACHER, new Wire.Out().i16(16).i8(1).toBytes()).get(0).in();
		assertEquals(16, in.readShort());
		assertEquals(1, in.readByte());
		assertEquals(2, in.readByte());
		assertEquals(104, in.readShort()); // the brief record: id, name, school, mp, level, weapon, costs ...
		assertEquals("Fire Bolt II", in.readUTF());
		send(CharacterJobs.SKILL, new Wire.Out().i32(0).i16(101).toBytes());
		assertEquals(-1, result(send(CharacterJobs.LEARN, new Wire.Out().i32(-1).i16(16).i16(102).i8(1).toBytes())));
		List<Command> replies = send(CharacterJobs.LEARN, new Wire.Out().i32(-1).i16(16).i16(104).i8(1).toBytes());
		assertEquals(Arrays.asList(104, 102), hero.skills);
		assertEquals(104, hero.activeSkill);
		assertEquals(80, hero.money);
		assertEquals(Arrays.asList(Items.PURSE, CharacterJobs.SKILL, CharacterJobs.LEARN),
				Arrays.asList(replies.get(0).opcode, replies.get(1).opcode, replies.get(2).opcode));
		assertEquals(-1, result(send(CharacterJobs.LEARN, new Wire.Out().i32(-1).i16(16).i16(104).i8(1).toBytes())));
		// The battle pet's list (10000 36): its Fire Bolt, taught up for the character's money.
		CharacterJobs.Pet pet = hero.pets.get(0);
		replies = send(CharacterJobs.LEARN, new Wire.Out().i32(pet.id).i16(10000).i16(104).i8(36).toBytes());
		assertEquals(Arrays.asList(104), pet.skills);
		assertEquals(60, hero.money);
		assertEquals(pet.id, java.nio.ByteBuffer.wrap(replies.get(2).payload, replies.get(2).payload.length - 6, 4).getInt());
		hero.skills.set(0, 101);
		hero.money = 10;
		assertEquals(-1, result(send(CharacterJobs.LEARN, new Wire.Out().i32(-1).i16(16).i16(104).i8(1).toBytes())));
		assertEquals(Arrays.asList(101, 102), hero.skills);
	}

	/** The pet of character-world.txt comes in its slot (84) on entering; its name changes, within 1 to 20 characters, for the rename's cost. */
	@Test
	public void thePetComesWithTheCharacterAndIsRenamed() throws IOException {
		CharacterJobs.Pet pet = hero.pets.get(0);
		assertEquals("Wolfie", pet.name);
		assertEquals(Arrays.asList(101), pet.skills);
		List<Command> entered = world.handle(account, Arrays.asList(new Command(World.ENTER, 3, -1,
				new Wire.Out().i32(hero.id).toBytes()))).commands;
		assertTrue(entered.stream().anyMatch(c -> c.opcode == Items.SLOTS && c.payload.length > 4
				&& java.nio.ByteBuffer.wrap(c.payload).getShort(2) == CharacterJobs.PET_FIRST));
		assertEquals(-1, result(send(CharacterJobs.RENAME, new Wire.Out().utf("Wolfie").utf("A name of more than twenty").toBytes())));
		List<Command> replies = send(CharacterJobs.RENAME, new Wire.Out().utf("Wolfie").utf("Rex").toBytes());
		assertEquals("Rex", pet.name);
		assertEquals(50, hero.money); // the cost table's row 3
		assertEquals(Items.PURSE, replies.get(0).opcode);
		assertEquals(CharacterJobs.RENAMED, replies.get(1).opcode);
		assertEquals(CharacterJobs.PET_FIRST, replies.get(1).in().readShort());
	}

	/** The collar (bag slot 23) onto the pet and off again; a piece for no pet slot, or a full bag slot, is refused. */
	@Test
	public void aPetPutsOnAndTakesOffItsEquipment() throws IOException {
		CharacterJobs.Pet pet = hero.pets.get(0);
		assertEquals(-1, result(send(CharacterJobs.PET_EQUIP, new Wire.Out().i32(pet.id).i32(-1).i16(20).i32(2001).i16(21).toBytes())));
		send(CharacterJobs.PET_EQUIP, new Wire.Out().i32(pet.id).i32(-1).i16(20).i32(4001).i16(23).toBytes());
		assertEquals(4001, pet.worn[0].def.id);
		assertEquals(null, Items.at(hero, 23));
		assertEquals(-1, result(send(CharacterJobs.PET_TAKE_OFF, new Wire.Out().i32(pet.id).i32(4001).i16(20).i32(-1).i16(21).toBytes())));
		send(CharacterJobs.PET_TAKE_OFF, new Wire.Out().i32(pet.id).i32(4001).i16(20).i32(-1).i16(30).toBytes());
		assertEquals(null, pet.worn[0]);
		assertEquals(4001, Items.at(hero, 30).def.id);
	}

	/**
	 * The pet list: the battle pet (Wolfie here) cannot be set again nor released; recalled, it can
	 * be set again, and once recalled it is released; a slot with no pet is refused.
	 */
	@Test
	public void theBattlePetIsRecalledSetAndReleased() throws IOException {
		CharacterJobs.Pet pet = hero.pets.get(0);
		assertEquals(pet.id, hero.battlePet);
		assertEquals(-1, result(send(CharacterJobs.BATTLE_PET, new Wire.Out().i16(84).toBytes())));
		assertEquals(-1, result(send(CharacterJobs.BATTLE_PET, new Wire.Out().i16(-85).toBytes())));
		assertEquals(-1, result(send(CharacterJobs.RELEASE, new Wire.Out().i32(84).i16(-1).i16(1).toBytes())));
		List<Command> replies = send(CharacterJobs.BATTLE_PET, new Wire.Out().i16(-84).toBytes());
		assertEquals(0, hero.battlePet);
		assertEquals(Arrays.asList(World.PLAYER, CharacterJobs.BATTLE_PET), Arrays.asList(replies.get(0).opcode, replies.get(1).opcode));
		replies = send(CharacterJobs.BATTLE_PET, new Wire.Out().i16(84).toBytes());
		assertEquals(pet.id, hero.battlePet);
		assertEquals(CharacterJobs.BATTLE_PET, replies.get(replies.size() - 1).opcode);
		send(CharacterJobs.BATTLE_PET, new Wire.Out().i16(-84).toBytes());
		assertEquals(-1, result(send(CharacterJobs.RELEASE, new Wire.Out().i32(85).i16(-1).i16(1).toBytes())));
		replies = send(CharacterJobs.RELEASE, new Wire.Out().i32(84).i16(-1).i16(1).toBytes());
		assertEquals(0, hero.pets.size());
		assertEquals(CharacterJobs.RELEASE, replies.get(replies.size() - 1).opcode);
	}
}
