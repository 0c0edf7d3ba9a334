package standin.server;

import java.util.Arrays;
import java.util.List;

import standin.server.Wire.Command;
import standin.server.World.Account;
import standin.server.World.Hero;

/**
 * Another player, for the host tests: an account of the stand-in server whose requests a test
 * sends straight to the world (as its client would), beside the client that the host runs.
 */
public final class OtherClient {
	public final World world;
	public final Account account;

	/** A new account with one character of this name and id, in the world on the first map. */
	public OtherClient(World world, String name, int id) {
		this.world = world;
		account = new Account(name, "other-" + id);
		Hero hero = new Hero(id, name, 0, 1, 1, 1, 0);
		hero.mapId = world.firstMap;
		hero.level = 20;
		account.characters.add(hero);
		synchronized (world) {
			world.byName.put(name, account);
		}
		send(World.ENTER, new Wire.Out().i32(id).toBytes());
	}

	/** The character leaves the world and comes back on this tile, as the others on its map see. */
	public void standAt(int x, int y) {
		Hero hero = account.playing;
		send(7, new byte[0]);
		hero.x = x;
		hero.y = y;
		send(World.ENTER, new Wire.Out().i32(hero.id).toBytes());
	}

	/** The character gets a pet of this name and level, its battle pet. */
	public void battlePet(String name, int level) {
		CharacterJobs.Pet pet = new CharacterJobs.Pet(name, level);
		account.playing.pets.add(pet);
		account.playing.battlePet = pet.id;
	}

	/** Sends one request (serial 1) and returns the replies, with the account's outbox. */
	public List<Command> send(int opcode, byte[] payload) {
		return world.handle(account, Arrays.asList(new Command(opcode, 1, -1, payload))).commands;
	}
}
