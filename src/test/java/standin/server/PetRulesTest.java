package standin.server;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import standin.server.Wire.Command;
import standin.server.World.Account;
import standin.server.World.Hero;

/** The rules of the HUD pet menu's repair (CharacterJobs.petRepair, opcode 144) and of the pet merge (petFusion, 119). */
public class PetRulesTest {
	private World world;
	private Account account;
	private Hero hero;
	private CharacterJobs.Pet wolfie;

	/** A character of character-world.txt (Wolfie, 100 copper) whose pet wears a collar (level 1) that lost 30 durability. */
	@Before
	public void enter() throws IOException {
		world = new World(Paths.get("stubs/server/character-world.txt"));
		account = Characters.enter(world, "tester", "Hero", 1);
		hero = account.characters.get(0);
		wolfie = hero.pets.get(0);
		wolfie.worn[0] = new Items.Stack(world.items.def(4001), 1);
		wolfie.worn[0].lost = 30;
	}

	private List<Command> repair(int slot) {
		return world.handle(account, Arrays.asList(new Command(CharacterJobs.PET_REPAIR, 9, -1, new Wire.Out().i16(slot).toBytes()))).commands;
	}

	private static int last(List<Command> replies) throws IOException {
		Command c = replies.get(replies.size() - 1);
		return c.opcode == World.RESULT ? c.in().readShort() : c.opcode;
	}

	@Test
	public void aPetsEquipmentIsRepairedForItsLostDurabilityOnlyWithTheCopper() throws IOException {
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
		assertEquals(-1, last(repair(85))); // no second pet
		assertEquals(-1, last(repair(4))); // nothing worn there
		assertEquals(CharacterJobs.PET_REPAIR, last(repair(3)));
		assertEquals(0, worn.lost);
		assertEquals(30, wolfie.worn[0].lost);
		assertEquals(95, hero.money);
		worn.lost = 5;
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
		world.items.costs[7] = new int[] { 0, 0, 40 };
		hero.money = 39;
		assertEquals(-1, last(merge(wolfie.id, kitty.id))); // too little copper
		hero.money = 100;
		assertEquals(-1, last(merge(kitty.id, wolfie.id))); // the battle pet
		assertEquals(-1, last(merge(wolfie.id, wolfie.id)));
		kitty.take = wolfie.take + 1;
		assertEquals(-1, last(merge(wolfie.id, kitty.id))); // another take level
		kitty.take = wolfie.take;
		assertEquals(2, hero.pets.size());
		List<Command> replies = merge(wolfie.id, kitty.id);
		Command reply = replies.get(replies.size() - 1);
		assertEquals(CharacterJobs.PET_FUSION, reply.opcode);
		assertEquals(84, reply.in().readShort());
		assertEquals(Arrays.asList(wolfie), hero.pets);
		assertEquals(30, wolfie.potential);
		assertEquals(1, (int) ((CharacterJobs) world.jobs.stream().filter(j -> j instanceof CharacterJobs).findFirst().get()).fusions.get(wolfie.id));
		assertEquals(60, hero.money);
	}

	private List<Command> merge(int main, int sub) {
		return world.handle(account, Arrays.asList(new Command(CharacterJobs.PET_FUSION, 9, -1, new Wire.Out().i32(main).i32(sub).toBytes()))).commands;
	}
}
