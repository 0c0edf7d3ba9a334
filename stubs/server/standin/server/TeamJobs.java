package standin.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import standin.server.Wire.Command;
import standin.server.World.Account;
import standin.server.World.Answer;
import standin.server.World.Hero;

/**
 * Stands in for the game's server: the other characters on the map (other accounts' characters
 * in the world, and the characters of the data file, who stand where it puts them), the team and
 * the nearby lists.
 * <p>
 * Data line: {@code player id name level gender school map x y} (a character no account plays).
 */
final class TeamJobs extends Jobs {
	/** Commands to the client: another character comes onto its map (28), or leaves it (29). */
	static final int UNIT_IN = 208, UNIT_OUT = 209;
	/** Requests (game.main.Packet's builders), answered under the same opcode. */
	static final int ARENA_RANKS = 176, RANKING = 182, MATCH = 178, QUEUE = 177, INVITE = 50, APPLY = 58, INVITED = 59, APPLIED = 76,
			KICK = 51, LEAVE = 52, FIGHT = 122, DUEL_ANSWER = 48, FOLLOW = 54, PET_VIEW = 110;
	/** Commands to the client: another character asks about a team (206) or a duel (207). */
	static final int TEAM_ASK = 206, DUEL_ASK = 207;
	/** Command to the client: a fight with another character starts (210). */
	static final int FIGHT_START = 210;
	/** The fights started: a character's id, the id of the one it fights. */
	final java.util.Map<Integer, Integer> fights = new java.util.HashMap<>();
	/** The most in a team. */
	static final int TEAM_SIZE = 5;
	/** The rows a ranking page holds. */
	static final int RANK_PAGE = 20;

	private int arrivals;

	/** The characters of the data file. */
	final List<Hero> standing = new ArrayList<>();
	/** The arena's rewards of the data file: type, rank, rank limit, then item id and count pairs. */
	final List<int[]> arenaRewards = new ArrayList<>();

	TeamJobs(World world) {
		super(world);
	}

	@Override
	boolean load(String[] f) {
		if (f[0].equals("arenareward")) {
			int[] row = new int[f.length - 1];
			for (int i = 0; i < row.length; i++) {
				row[i] = World.num(f[i + 1]);
			}
			arenaRewards.add(row);
			return true;
		}
		if (!f[0].equals("player")) {
			return false;
		}
		Hero hero = new Hero(World.num(f[1]), f[2], World.num(f[4]), World.num(f[5]), 1, 1, 0);
		hero.level = World.num(f[3]);
		hero.mapId = World.num(f[6]);
		hero.x = World.num(f[7]);
		hero.y = World.num(f[8]);
		standing.add(hero);
		return true;
	}

	/** The one who enters sees the others on the map; they see it come. */
	@Override
	void enter(Account account, Hero hero, Command request, Answer answer) {
		for (Hero other : onMap(hero.mapId)) {
			if (other != hero) {
				answer.commands.add(new Command(UNIT_IN, 0, 0, Records.player(other)));
			}
		}
		for (Account other : world.accounts()) {
			if (other != account && other.playing != null && other.playing.mapId == hero.mapId) {
				world.push(other, UNIT_IN, 0, Records.player(hero));
			}
		}
	}

	@Override
	void leave(Account account) {
		account.arenaSince = 0;
		Hero hero = account.playing;
		for (Account other : world.accounts()) {
			if (hero != null && other != account && other.playing != null && other.playing.mapId == hero.mapId) {
				world.push(other, UNIT_OUT, 0, new Wire.Out().i32(hero.id).toBytes());
			}
		}
	}

	@Override
	boolean handle(Account account, Command request, DataInputStream in, Answer answer) throws IOException {
		switch (request.opcode) {
		case ARENA_RANKS:
			World.reply(answer, request, ARENA_RANKS, arenaRanks(account.playing, in.readByte(), in.readShort(), in.readShort()));
			return true;
		case RANKING:
			World.reply(answer, request, RANKING, ranking(in.readByte(), in.readShort()));
			return true;
		case INVITE:
		case APPLY:
			ask(account, request, request.opcode == INVITE ? 58 : 50, in.readInt(), TEAM_ASK, answer);
			return true;
		case FIGHT: {
			int kind = in.readByte();
			Hero target = hero(in.readInt());
			if (kind == 3 || target == null) {
				ask(account, request, 0, target == null ? 0 : target.id, DUEL_ASK, answer);
			} else {
				// PK: both at least level 15, at most 5 levels apart; the fight is the battles' own.
				Hero hero = account.playing;
				String refused = hero.level < 15 || target.level < 15 ? "Both need level 15"
						: Math.abs(hero.level - target.level) > 5 ? "More than 5 levels apart" : target == hero ? "That is you" : null;
				if (refused != null) {
					World.refuse(answer, request, refused);
				} else {
					fight(account, target, 2, answer);
					World.done(answer, request);
				}
			}
			return true;
		}
		case PET_VIEW: {
			// createPetView (i32 the character): its battle pet's record (EquipItem.readFields, id
			// first), or nothing when it has none.
			Hero other = hero(in.readInt());
			CharacterJobs.Pet pet = other == null ? null : CharacterJobs.pet(other, other.battlePet);
			CharacterJobs area = (CharacterJobs) world.jobs.stream().filter(jobs -> jobs instanceof CharacterJobs).findFirst().get();
			World.reply(answer, request, PET_VIEW, pet == null ? new byte[0] : pet.record(area));
			return true;
		}
		case INVITED:
		case APPLIED:
			answer(account, request, in.readInt(), in.readByte() == 1, request.opcode == INVITED, answer);
			return true;
		case DUEL_ANSWER: {
			Hero asker = hero(in.readInt());
			boolean yes = in.readByte() == 1;
			Account other = asker == null ? null : playedBy(asker);
			if (other == null || asker.id != account.playing.askedBy) {
				World.refuse(answer, request, "Nobody asked");
			} else {
				account.playing.askedBy = 0;
				world.push(other, World.RESULT, 0, Records.result(0, FIGHT,
						account.playing.name + (yes ? " takes the duel" : " refuses the duel")));
				if (yes) {
					fight(other, account.playing, 3, null);
					fight(account, asker, 3, answer);
				}
				World.done(answer, request);
			}
			return true;
		}
		case KICK: {
			in.readInt();
			Hero member = hero(in.readInt());
			Hero leader = account.playing;
			if (member == null || member.teamId != leader.id || leader.teamId != leader.id || member == leader) {
				World.refuse(answer, request, "Not in your team");
			} else if (account.arenaSince > 0) {
				World.refuse(answer, request, "Not while in the arena");
			} else {
				leaveTeam(member);
				World.done(answer, request);
			}
			return true;
		}
		case FOLLOW: {
			// Packet.setFollow: i32 the team, i8 1 follow / 0 stop; a member (not the leader) follows
			// its leader, and its record (8) carries the follower's bit.
			in.readInt();
			Hero hero = account.playing;
			if (hero.teamId == 0 || hero.teamId == hero.id) {
				World.refuse(answer, request, "Only a team's member follows its leader");
			} else {
				hero.following = in.readByte() == 1;
				answer.commands.add(new Command(World.PLAYER, 0, 0, Records.player(hero)));
				World.done(answer, request);
			}
			return true;
		}
		case LEAVE:
			if (account.playing.teamId == 0) {
				World.refuse(answer, request, "You are in no team");
			} else {
				leaveTeam(account.playing);
				World.done(answer, request);
			}
			return true;
		case MATCH:
			if (request.payload.length == 1) {
				match(account, request, in.readByte(), answer);
				return true;
			}
			World.reply(answer, request, MATCH, arenaRewards());
			return true;
		case QUEUE:
			// The reward tab (makeMatchCommand, i8 1): the table ArenaPage reads from 178.
			in.readByte();
			World.reply(answer, request, MATCH, arenaRewards());
			return true;
		default:
			return false;
		}
	}

	/**
	 * A character asks another (an invitation into its team, a request to join the other's team, a
	 * duel): the other's account hears it (206: i16 kind, i32 id, UTF name; 207: i32 id, UTF name).
	 * A character that no account plays cannot answer.
	 */
	private void ask(Account account, Command request, int kind, int targetId, int push, Answer answer) {
		Hero hero = account.playing;
		Hero target = hero(targetId);
		Account other = target == null ? null : playedBy(target);
		String refused = target == null ? "No such character" : target == hero ? "That is you"
				: other == null ? target.name + " does not answer"
						: push == TEAM_ASK && kind == 58 && target.teamId != 0 ? target.name + " is in a team"
								: push == TEAM_ASK && kind == 50 && target.teamId == 0 ? target.name + " has no team"
										: push == TEAM_ASK && kind == 58 && members(teamOf(hero)).size() >= TEAM_SIZE
												? "Your team is full" : null;
		if (refused != null) {
			World.refuse(answer, request, refused);
			return;
		}
		target.askedBy = hero.id;
		Wire.Out out = new Wire.Out();
		if (push == TEAM_ASK) {
			out.i16(kind);
		}
		world.push(other, push, 0, out.i32(hero.id).utf(hero.name).toBytes());
		World.done(answer, request);
	}

	/**
	 * The answer to a team question (59: i32 the inviter, i8 1 yes; 76: i32 the applicant, i8 1
	 * yes): on yes the one invited (or the applicant) joins the team; both sides get their record
	 * (8) with the team's leader in it.
	 */
	private void answer(Account account, Command request, int askerId, boolean yes, boolean invited, Answer answer) {
		Hero hero = account.playing;
		Hero asker = hero(askerId);
		if (asker == null || hero.askedBy != askerId) {
			World.refuse(answer, request, "Nobody asked");
			return;
		}
		hero.askedBy = 0;
		Account other = playedBy(asker);
		if (!yes) {
			if (other != null) {
				world.push(other, World.RESULT, 0, Records.result(0, request.opcode, hero.name + " says no"));
			}
			World.done(answer, request);
			return;
		}
		Hero leader = invited ? asker : hero;
		Hero joining = invited ? hero : asker;
		leader.teamId = teamOf(leader);
		joining.teamId = leader.teamId;
		for (Hero member : members(leader.teamId)) {
			Account played = playedBy(member);
			if (played == account) {
				answer.commands.add(new Command(World.PLAYER, 0, 0, Records.player(member)));
			} else if (played != null) {
				world.push(played, World.PLAYER, 0, Records.player(member));
			}
		}
		World.done(answer, request);
	}

	/**
	 * A fight between two characters starts (a PK, or a duel taken): the account's client hears it
	 * (210: i8 2 PK / 3 duel, i32 the other's id), in its answer or pushed (answer null), and so
	 * does the other's player, if one plays it. The battle is the clients' own, as an npc's is;
	 * the server keeps who fights whom.
	 */
	private void fight(Account account, Hero foe, int kind, Answer answer) {
		Hero hero = account.playing;
		fights.put(hero.id, foe.id);
		byte[] start = new Wire.Out().i8(kind).i32(foe.id).toBytes();
		if (answer != null) {
			answer.commands.add(new Command(FIGHT_START, 0, 0, start));
		} else {
			world.push(account, FIGHT_START, 0, start);
		}
		Account other = playedBy(foe);
		if (kind == 2 && other != null) {
			fights.put(foe.id, hero.id);
			world.push(other, FIGHT_START, 0, new Wire.Out().i8(kind).i32(hero.id).toBytes());
		}
	}

	/** The team of a character: its leader's id, or its own when it has none yet. */
	private static int teamOf(Hero hero) {
		return hero.teamId != 0 ? hero.teamId : hero.id;
	}

	/** The characters of a team. */
	List<Hero> members(int teamId) {
		List<Hero> members = new ArrayList<>();
		for (Hero hero : all()) {
			if (hero.teamId == teamId) {
				members.add(hero);
			}
		}
		return members;
	}

	/** A character leaves its team; the last one left has no team either. */
	private void leaveTeam(Hero hero) {
		int team = hero.teamId;
		hero.teamId = 0;
		hero.following = false;
		List<Hero> rest = members(team);
		if (rest.size() == 1) {
			rest.get(0).teamId = 0;
		} else if (team == hero.id) {
			for (Hero member : rest) {
				member.teamId = rest.get(0).id;
			}
		}
		for (Hero member : all()) {
			Account played = playedBy(member);
			if (played != null && (member == hero || rest.contains(member))) {
				world.push(played, World.PLAYER, 0, Records.player(member));
			}
		}
	}

	/**
	 * Arena matching (178: i8 1 join the queue, 2 leave it): answered with the queue (177: i32
	 * waiting, i8 1 waiting / 2 out of it). Two waiting make a match: both leave the queue, and
	 * hear it (177, 2).
	 */
	private void match(Account account, Command request, int kind, Answer answer) {
		if (kind != 1) {
			account.arenaSince = 0;
		} else if (account.arenaSince == 0) {
			account.arenaSince = ++arrivals;
		}
		List<Account> queue = queue();
		World.reply(answer, request, QUEUE, new Wire.Out().i32(queue.size()).i8(kind == 1 ? 1 : 2).toBytes());
		if (queue.size() >= 2) {
			for (Account matched : queue.subList(0, 2)) {
				matched.arenaSince = 0;
				world.push(matched, QUEUE, 0, new Wire.Out().i32(queue.size() - 2).i8(2).toBytes());
			}
		}
	}

	/**
	 * The arena's reward table (178): i32 rows, each i32 type (1, 3 daily; 2, 4 weekly), i32 rank,
	 * i32 rank limit, then three slots, each i8 1, i16 length, the item record, i32 count, or i8 0.
	 */
	byte[] arenaRewards() {
		Wire.Out out = new Wire.Out().i32(arenaRewards.size());
		for (int[] row : arenaRewards) {
			out.i32(row[0]).i32(row[1]).i32(row[2]);
			for (int slot = 3; slot < 9; slot += 2) {
				if (slot + 1 < row.length && world.items.def(row[slot]) != null) {
					byte[] item = Items.record(new Items.Stack(world.items.def(row[slot]), row[slot + 1]));
					out.i8(1).i16(item.length).bytes(item).i32(row[slot + 1]);
				} else {
					out.i8(0);
				}
			}
		}
		return out.toBytes();
	}

	/** The accounts waiting for an arena match, first come first. */
	List<Account> queue() {
		List<Account> queue = new ArrayList<>();
		for (Account account : world.accounts()) {
			if (account.arenaSince > 0) {
				queue.add(account);
			}
		}
		queue.sort(Comparator.comparingInt(account -> account.arenaSince));
		return queue;
	}

	/**
	 * A page of the arena ranking (176: i8 1 daily / 2 weekly / 3 all, i16 offset, i16 count): i32
	 * the asker's daily and weekly score, i32 its daily and weekly rank, i16 ranked, i16 offset,
	 * i8 -, i8 n, n x (i32 id, UTF name, i32 score, i32 level, i8 school). No arena fight is kept
	 * here: every score is 0, and the characters rank by level.
	 */
	byte[] arenaRanks(Hero asker, int kind, int offset, int count) {
		List<Hero> ranked = all();
		ranked.sort(Comparator.comparingInt((Hero hero) -> -hero.level).thenComparingInt(hero -> hero.id));
		int rank = ranked.indexOf(asker) + 1;
		offset = Math.max(0, Math.min(offset, ranked.size()));
		List<Hero> page = ranked.subList(offset, Math.min(ranked.size(), offset + Math.max(0, Math.min(count, 50))));
		Wire.Out out = new Wire.Out().i32(0).i32(0).i32(rank).i32(rank).i16(ranked.size()).i16(offset).i8(kind);
		out.i8(page.size());
		for (Hero hero : page) {
			out.i32(hero.id).utf(hero.name).i32(0).i32(hero.level).i8(hero.school);
		}
		return out.toBytes();
	}

	/**
	 * A page of a leaderboard (182: i8 kind, i16 offset): i16 ranked, i16 offset, i8 kind, i8 n,
	 * then by kind 1, 2 (power) n x (i32 id, UTF name, i32 power, i32 figure) and 4 (level) n x
	 * (i32 id, UTF name, i32 level). The server knows levels only: a character's power is its
	 * level. Boards 3 and 5 go to {@link #petRanking} and {@link #towerRanking}.
	 */
	byte[] ranking(int kind, int offset) {
		if (kind == 3 || kind == 5) {
			return kind == 3 ? petRanking(offset) : towerRanking(offset);
		}
		List<Hero> ranked = kind == 1 || kind == 2 || kind == 4 ? all() : new ArrayList<>();
		ranked.sort(Comparator.comparingInt((Hero hero) -> -hero.level).thenComparingInt(hero -> hero.id));
		offset = Math.max(0, Math.min(offset, ranked.size()));
		List<Hero> page = ranked.subList(offset, Math.min(ranked.size(), offset + RANK_PAGE));
		Wire.Out out = new Wire.Out().i16(ranked.size()).i16(offset).i8(kind).i8(page.size());
		for (Hero hero : page) {
			out.i32(hero.id).utf(hero.name).i32(hero.level);
			if (kind != 4) {
				out.i32(0);
			}
		}
		return out.toBytes();
	}

	/**
	 * The pets' board (182 kind 3): every character's pets by their power, a pet's power being its
	 * level as a character's is (then the owner's id, then the pet's order), n x (i32 the owner's
	 * id, UTF its name, i32 its level, i32 figure 0, UTF the pet's name, i32 the pet's power).
	 */
	byte[] petRanking(int offset) {
		List<Object[]> ranked = new ArrayList<>();
		for (Hero hero : all()) {
			for (CharacterJobs.Pet pet : hero.pets) {
				ranked.add(new Object[] { hero, pet });
			}
		}
		ranked.sort(Comparator.comparingInt((Object[] row) -> -((CharacterJobs.Pet) row[1]).level).thenComparingInt(row -> ((Hero) row[0]).id));
		offset = Math.max(0, Math.min(offset, ranked.size()));
		List<Object[]> page = ranked.subList(offset, Math.min(ranked.size(), offset + RANK_PAGE));
		Wire.Out out = new Wire.Out().i16(ranked.size()).i16(offset).i8(3).i8(page.size());
		for (Object[] row : page) {
			Hero hero = (Hero) row[0];
			CharacterJobs.Pet pet = (CharacterJobs.Pet) row[1];
			out.i32(hero.id).utf(hero.name).i32(hero.level).i32(0).utf(pet.name).i32(pet.level);
		}
		return out.toBytes();
	}

	/**
	 * The tower's board (182 kind 5): the characters by the tower level they stand on (Hero.towerLevel,
	 * then by id), n x (i32 id, UTF name, i32 the time it took, 0: the server keeps none, i32 -, i32 the level).
	 */
	byte[] towerRanking(int offset) {
		List<Hero> ranked = all();
		ranked.sort(Comparator.comparingInt((Hero hero) -> -hero.towerLevel).thenComparingInt(hero -> hero.id));
		offset = Math.max(0, Math.min(offset, ranked.size()));
		List<Hero> page = ranked.subList(offset, Math.min(ranked.size(), offset + RANK_PAGE));
		Wire.Out out = new Wire.Out().i16(ranked.size()).i16(offset).i8(5).i8(page.size());
		for (Hero hero : page) {
			out.i32(hero.id).utf(hero.name).i32(0).i32(0).i32(hero.towerLevel);
		}
		return out.toBytes();
	}

	/** The characters on a map: those of the data file, and those that accounts play there. */
	List<Hero> onMap(int mapId) {
		List<Hero> heroes = new ArrayList<>();
		for (Hero hero : standing) {
			if (hero.mapId == mapId) {
				heroes.add(hero);
			}
		}
		for (Account account : world.accounts()) {
			if (account.playing != null && account.playing.mapId == mapId) {
				heroes.add(account.playing);
			}
		}
		return heroes;
	}

	/** Every character the server knows (of accounts and of the data file). */
	List<Hero> all() {
		List<Hero> heroes = new ArrayList<>(standing);
		for (Account account : world.accounts()) {
			heroes.addAll(account.characters);
		}
		return heroes;
	}

	/** A character by id, or null. */
	Hero hero(int id) {
		for (Hero hero : all()) {
			if (hero.id == id) {
				return hero;
			}
		}
		return null;
	}

	/** A character by name, or null. */
	Hero hero(String name) {
		for (Hero hero : all()) {
			if (hero.name.equals(name)) {
				return hero;
			}
		}
		return null;
	}

	/** Whether the character is in the world: played by an account, or standing from the data file. */
	boolean online(Hero hero) {
		if (standing.contains(hero)) {
			return true;
		}
		for (Account account : world.accounts()) {
			if (account.playing == hero) {
				return true;
			}
		}
		return false;
	}

	/** The account that plays this character now, or null. */
	Account playedBy(Hero hero) {
		for (Account account : world.accounts()) {
			if (account.playing == hero) {
				return account;
			}
		}
		return null;
	}
}
