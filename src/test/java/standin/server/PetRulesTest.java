/*
 * Checks pet repair, merge, grade, advance, rest and the pet keeper against a world loaded from
 * character-world.txt. Before each test a character "Hero" is entered, and its first pet, Wolfie,
 * is given a collar (item 4001) that has lost 30 durability. Requests go through world.handle with
 * serial 9. The helper last turns the final reply into a number: a RESULT gives its code, so -1
 * means refused, and any other reply gives its opcode, which signals success. Some tests find the
 * CharacterJobs and ActivityJobs instances in world.jobs to set prices, slots, VIP or keeper lines
 * directly, or to read the fusion counts.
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

/**
 * The rules of the HUD pet menu's repair (CharacterJobs.petRepair, opcode 144), of the pet merge
 * (petFusion, 119), and of the pet list's grade (petGrade, 10) and advance (petAdvance, 196 and 10).
 */
public class PetRulesTest {
	private World world;
	private Account account;
	private Hero hero;
	private CharacterJobs.Pet wolfie;

	/** A character of character-world.txt (Wolfie, 100 copper) whose pet wears a collar (level 1) that lost 30 durability. */
	@Before
	public void enter() throws IOException {
		// A new World for each test, so changes to prices, the item table or jobs in one test do
		// not reach another.
		world = new World(Paths.get("stubs/server/character-world.txt"));
		account = Characters.enter(world, "tester", "Hero", 1);
		hero = account.characters.get(0);
		wolfie = hero.pets.get(0);
		// worn[0] is the pet's first equipment place; the repair tests read its lost durability.
		wolfie.worn[0] = new Items.Stack(world.items.def(4001), 1);
		wolfie.worn[0].lost = 30;
	}

	private List<Command> repair(int slot) {
		// The slot is a short: 84 and 85 address the pets, small numbers the character's worn
		// places, and -1 everything.
		return world.handle(account, Arrays.asList(new Command(CharacterJobs.PET_REPAIR, 9, -1, new Wire.Out().i16(slot).toBytes()))).commands;
	}

	private static int last(List<Command> replies) throws IOException {
		Command c = replies.get(replies.size() - 1);
		// A RESULT becomes its short code; any other last reply is reported by its opcode.
		return c.opcode == World.RESULT ? c.in().readShort() : c.opcode;
	}

	@Test
	public void aPetsEquipmentIsRepairedForItsLostDurabilityOnlyWithTheCopper() throws IOException {
		// Repair costs one copper per lost point: 29 copper cannot pay for 30, 100 pays and leaves
		// 70.
		hero.money = 29;
		assertEquals(-1, last(repair(84)));
		assertEquals(30, wolfie.worn[0].lost);
		hero.money = 100;
		List<Command> replies = repair(84);
		// The pets' slots and the purse, then the reply.
		assertEquals(Items.SLOTS, replies.get(0).opcode);
		assertEquals(Items.PURSE, replies.get(1).opcode);
		assertEquals(CharacterJobs.PET_REPAIR, last(replies));
		assertEquals(0, wolfie.worn[0].lost);
		assertEquals(70, hero.money);
		assertEquals(-1, last(repair(84))); // nothing left to repair
		assertEquals(70, hero.money);
	}

	@Test
	public void oneOfTheCharactersItemsOrMinusOneEverythingIsRepaired() throws IOException {
		Items.Stack worn = new Items.Stack(world.items.def(4001), 1);
		worn.lost = 5;
		hero.worn[3] = worn;
		// Slot 85 has no pet, and worn[4] holds nothing; repairing worn[3] costs 5, so 100 becomes
		// 95.
		assertEquals(-1, last(repair(85))); // no second pet
		assertEquals(-1, last(repair(4))); // nothing worn there
		assertEquals(CharacterJobs.PET_REPAIR, last(repair(3)));
		assertEquals(0, worn.lost);
		assertEquals(30, wolfie.worn[0].lost);
		assertEquals(95, hero.money);
		worn.lost = 5;
		// -1 repairs all: 30 for the collar plus 5 for the character's item, so 95 becomes 60.
		assertEquals(CharacterJobs.PET_REPAIR, last(repair(-1)));
		assertEquals(0, wolfie.worn[0].lost);
		assertEquals(0, worn.lost);
		assertEquals(60, hero.money);
	}

	@Test
	public void aMergeEatsTheSubPetForTheMainOnesPotentialAndCount() throws IOException {
		CharacterJobs.Pet kitty = new CharacterJobs.Pet("Kitty", 3);
		kitty.take = wolfie.take;
		kitty.potential = 10;
		hero.pets.add(kitty);
		// Sets the merge price to 40 copper, so 39 is refused and 100 leaves 60.
		world.items.costs[7] = new int[] { 0, 0, 40 };
		hero.money = 39;
		assertEquals(-1, last(merge(wolfie.id, kitty.id))); // too little copper
		hero.money = 100;
		// Kitty as main with Wolfie as sub is refused, because Wolfie is the battle pet.
		assertEquals(-1, last(merge(kitty.id, wolfie.id))); // the battle pet
		assertEquals(-1, last(merge(wolfie.id, wolfie.id)));
		kitty.take = wolfie.take + 1;
		assertEquals(-1, last(merge(wolfie.id, kitty.id))); // another take level
		kitty.take = wolfie.take;
		assertEquals(2, hero.pets.size());
		List<Command> replies = merge(wolfie.id, kitty.id);
		Command reply = replies.get(replies.size() - 1);
		assertEquals(CharacterJobs.PET_FUSION, reply.opcode);
		// The reply carries the main pet's slot, 84; Kitty is gone, and Wolfie's potential and
		// fusion count are expected to rise.
		assertEquals(84, reply.in().readShort());
		assertEquals(Arrays.asList(wolfie), hero.pets);
		assertEquals(30, wolfie.potential);
		assertEquals(1, (int) ((CharacterJobs) world.jobs.stream().filter(j -> j instanceof CharacterJobs).findFirst().get()).fusions.get(wolfie.id));
		assertEquals(60, hero.money);
	}

	@Test
	public void atVip2TheMergeGoesBySlotsAndTheRecordCarriesThem() throws IOException {
		CharacterJobs.Pet kitty = new CharacterJobs.Pet("Kitty", 3);
		kitty.take = wolfie.take;
		hero.pets.add(kitty);
		world.items.costs[7] = new int[] { 0, 0, 0 };
		((CharacterJobs) world.jobs.stream().filter(j -> j instanceof CharacterJobs).findFirst().get()).petSlots(hero);
		assertEquals(85, kitty.slot);
		byte[] slots = { 84, 85 };
		assertEquals(-1, last(send(CharacterJobs.PET_FUSION_VIP, slots))); // no VIP
		((ActivityJobs) world.jobs.stream().filter(j -> j instanceof ActivityJobs).findFirst().get()).vips.put(hero,
				new long[] { 2, System.currentTimeMillis() + 60000 });
		assertEquals(-1, last(send(CharacterJobs.PET_FUSION_VIP, new byte[] { 84, 86 }))); // an empty slot
		assertEquals(CharacterJobs.PET_FUSION_VIP, last(send(CharacterJobs.PET_FUSION_VIP, slots)));
		assertEquals(Arrays.asList(wolfie), hero.pets);
	}

	private List<Command> merge(int main, int sub) {
		return world.handle(account, Arrays.asList(new Command(CharacterJobs.PET_FUSION, 9, -1, new Wire.Out().i32(main).i32(sub).toBytes()))).commands;
	}

	/** Two items of the world's line in the bag; the client slot of the first. */
	private int give(String item) {
		// Adds the line to the item table, parses the item id from its second field and gives two
		// of it.
		world.items.load(World.fields(item));
		Items.Def def = world.items.def(World.num(World.fields(item)[1]));
		world.items.give(hero, def.id, 2);
		// The loop has no end test; it relies on the given stack being in the bag.
		for (int i = 0;; i++) {
			if (hero.bag.get(i) != null && hero.bag.get(i).def == def) {
				return Items.BAG_FIRST + i;
			}
		}
	}

	private List<Command> send(int opcode, byte[] payload) {
		return world.handle(account, Arrays.asList(new Command(opcode, 9, -1, payload))).commands;
	}

	@Test
	public void theGradeStoneRaisesTheGradeTo100AtMost() throws IOException {
		// Grade 60 per stone: the first use gives 60, the second would give 120 but stops at 100.
		int stone = give("item 4902 9 Stone 10 5 category=12 grade=60");
		assertEquals(-1, last(send(CharacterJobs.USE, new Wire.Out().i32(1).i16(stone).toBytes()))); // no such pet
		assertEquals(CharacterJobs.RELEASE, last(send(CharacterJobs.USE, new Wire.Out().i32(wolfie.id).i16(stone).toBytes())));
		assertEquals(60, wolfie.grade);
		assertEquals(CharacterJobs.RELEASE, last(send(CharacterJobs.USE, new Wire.Out().i32(wolfie.id).i16(stone).toBytes())));
		assertEquals(100, wolfie.grade);
		assertEquals(null, Items.at(hero, stone)); // both used up
	}

	@Test
	public void anAdvanceMakesANewPetForItsPriceOrTheItemThreeTimesAtMost() throws IOException {
		List<Command> replies = send(CharacterJobs.ADVANCE, new Wire.Out().i8(1).i32(wolfie.id).toBytes());
		DataInputStream price = replies.get(replies.size() - 1).in();
		assertEquals(1, price.readByte());
		// Price query (kind 1): three ints summing to 250, Wolfie's level 5 times 50 copper.
		assertEquals(250, price.readInt() + price.readInt() + price.readInt()); // level 5 x 50 copper
		replies = send(CharacterJobs.ADVANCE, new Wire.Out().i8(2).i32(wolfie.id).toBytes());
		// Paying 250 with 100 copper fails: a tip, then a reply whose first byte is 0, and Wolfie
		// stays.
		assertEquals(World.RESULT, replies.get(0).opcode); // the tip: 100 copper is not enough
		assertEquals(0, replies.get(1).in().readByte());
		assertEquals(Arrays.asList(wolfie), hero.pets);
		int item = give("item 4903 9 Horn 10 5 category=4");
		for (int i = 1; i <= 3; i++) {
			CharacterJobs.Pet old = hero.pets.get(0);
			// Uses one Horn for each of the first two advances and copper for the third; after the
			// item advance the level is 1, so the copper advance costs 50, leaving 50 of the 100.
			replies = send(i == 3 ? CharacterJobs.ADVANCE : CharacterJobs.USE, i == 3 ? new Wire.Out().i8(2).i32(old.id).toBytes()
					: new Wire.Out().i32(old.id).i16(item).toBytes());
			// Payload byte 1 counts the advances so far; each new pet has six fifths of the old
			// one's hp and becomes the battle pet.
			assertEquals(i, replies.get(replies.size() - 1).payload[1]);
			CharacterJobs.Pet pet = hero.pets.get(0);
			assertEquals(old.hp * 6 / 5, pet.hp);
			assertEquals(1, pet.level); // the item's advance starts again at level 1; the copper's keeps it
			assertEquals(pet.id, hero.battlePet);
		}
		assertEquals(50, hero.money);
		assertEquals(null, Items.at(hero, item));
		replies = send(CharacterJobs.ADVANCE, new Wire.Out().i8(1).i32(hero.pets.get(0).id).toBytes());
		// After three advances the price query answers 0.
		assertEquals(0, replies.get(replies.size() - 1).payload[0]); // advanced 3 times
	}

	@Test
	public void aTiredPetRestsForItsTirednessTimesItsLevelAndAnEggEnhancesIt() throws IOException {
		// Payload: a kind byte, the pet slot 84 as an int, and a byte.
		byte[] rest = new Wire.Out().i8(0).i32(84).i8(12).toBytes();
		assertEquals(-1, last(send(CharacterJobs.RECOVER, rest))); // not tired
		wolfie.tired = 30;
		// Rest costs tiredness times level: 30 times 5 is 150, more than the 100 held; 20 times 5
		// is exactly 100.
		assertEquals(-1, last(send(CharacterJobs.RECOVER, rest))); // 150 copper, 100 in the purse
		wolfie.tired = 20;
		assertEquals(CharacterJobs.PET_REPAIR, last(send(CharacterJobs.RECOVER, rest)));
		assertEquals(0, wolfie.tired);
		assertEquals(0, hero.money);
		int egg = give("item 4904 9 Egg 10 5 category=9 value=5");
		// An egg with value 5 raises potential to 25, uses one of the two eggs and counts as one
		// fusion.
		assertEquals(CharacterJobs.USE, last(send(CharacterJobs.USE, new Wire.Out().i32(wolfie.id).i16(egg).toBytes())));
		assertEquals(25, wolfie.potential);
		assertEquals(1, Items.at(hero, egg).count);
		assertEquals(1, (int) ((CharacterJobs) world.jobs.stream().filter(j -> j instanceof CharacterJobs).findFirst().get()).fusions.get(wolfie.id));
	}

	/**
	 * The pet keeper's rest (petRest, 118 of 4 bytes): the Brawler (tile 2) keeps pets once its line
	 * says so; one pet (its slot) or all (-1) rest for tiredness x level in copper. What is refused
	 * changes nothing.
	 */
	@Test
	public void thePetKeeperRestsOnePetOrAllForTirednessTimesLevel() throws IOException {
		wolfie.tired = 10;
		assertEquals(-1, last(rest(1, -1))); // the Brawler keeps no pets yet
		((CharacterJobs) world.jobs.stream().filter(j -> j instanceof CharacterJobs).findFirst().get()).load(new String[] { "character", "keeper", "1", "2" });
		hero.money = 49;
		// 10 tiredness times level 5 needs 50 copper, so 49 is refused.
		assertEquals(-1, last(rest(0, 84))); // 10 x level 5 copper
		hero.money = 100;
		assertEquals(-1, last(rest(0, 85))); // no second pet
		// Kind 1 means all and takes only slot -1; with 84 it is refused and tiredness stays 10.
		assertEquals(-1, last(rest(1, 84))); // all is -1
		assertEquals(10, wolfie.tired);
		List<Command> replies = rest(1, -1);
		assertEquals(Items.SLOTS, replies.get(0).opcode);
		assertEquals(Items.PURSE, replies.get(1).opcode);
		assertEquals(CharacterJobs.BATTLE_PET, last(replies));
		assertEquals(0, wolfie.tired);
		assertEquals(50, hero.money);
		assertEquals(-1, last(rest(0, 84))); // not tired now
		assertEquals(50, hero.money);
	}

	private List<Command> rest(int kind, int slot) {
		// Rest request: kind byte, slot short, then tile 2, the Brawler.
		return world.handle(account, Arrays.asList(new Command(CharacterJobs.BATTLE_PET, 9, -1, new Wire.Out().i8(kind).i16(slot).i8(2).toBytes()))).commands;
	}
}
