package standin.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.server.Wire.Command;
import standin.server.World.Account;
import standin.server.World.Answer;
import standin.server.World.Hero;

/**
 * Stands in for the game's server: the contest, the tower challenge, the activities bar, settings and renames.
 * Data lines: "firstcharge itemId count" (up to 3: the first charge's rewards, which a character that has recharged
 * claims once); "levelpack id level gold silver copper school itemId count [itemId count]..." (a level pack: 2 to 4
 * items, which a character of that level claims once; school 99: every school); "lottery index minLevel name price
 * itemId..." (a level of the lottery: its price in gold a draw and the prizes its draws give in turn); "tower level
 * monster skipGold challenges itemId count [itemId count]..." (a level of the tower challenge, map 1501: its guard, the
 * gold a skip costs, the challenges a day, up to 3 rewards); "towerguard level group" (the level's guard: a group of the
 * fight npc on map 1501, BattleJobs' fighter line); "towerreset silver" (what a reset of the day's challenges costs).
 * VIP: a character reaches VIP 1 or 2 by what it recharged this month (Hero.recharged, at least {@link #VIP_TOP_UP},
 * the amounts the client's VIP page names).
 */
final class ActivityJobs extends Jobs {
	/**
	 * The first charge (mmo3.packet.SyncPacket, i8 kind: 1 its rewards, 2 claim them); the reply keeps the opcode.
	 * The other request of this opcode (ofOptionalValue, 7 bytes) is not this area's.
	 */
	static final int FIRST_CHARGE = 199;

	/** The level packs (mmo3.android.ui.ItemDialog; ofLevel: i8 1, i32 level, i8 0 the list; ofBytes: i8 2, level, id claim). */
	static final int LEVEL_PACKS = 200;

	/** The lottery (mmo3.android.ui.LotteryView; ofIntPair: i8 kind, i8 level, i32 cost, i32 draws). */
	static final int LOTTERY = 201;

	/** The tower challenge (app.android.barrier.BarrierChallengeView; createIntIntOptional: i32 kind, i32 level, i32). */
	static final int TOWER = 185;

	/** VIP (mmo3.packet.ProfileRequest: i32 level; reply i64 expiry, i32 level; also sent on entering the world). */
	static final int VIP = 198;
	/** The top-up each VIP level needs (InfoPanel.layoutVipBuy), and the days a VIP lasts. */
	static final int[] VIP_TOP_UP = { 400, 800 };
	static final int VIP_DAYS = 30;

	/** Each character's VIP: level, expiry (epoch ms). */
	final java.util.Map<Hero, long[]> vips = new java.util.HashMap<>();
	/** The tower's levels, their data lines. */
	final List<String[]> tower = new ArrayList<>();
	/** The tower's guards (towerguard level group: the fight group of the tower's door npc, a fighter line of map 1501). */
	final java.util.Map<Integer, Integer> towerGuards = new java.util.HashMap<>();
	/** The silver a reset of the day's tower challenges costs (towerreset silver). */
	int towerResetSilver;
	/** The tower's map (WorldMap.isSpecialZone: the tower's view opens there); the leave (Packet.createPing, no fields). */
	static final int TOWER_MAP = 1501, TOWER_LEAVE = 184;
	/** Where each character entered the last map it stood on out of the tower: map, x, y. */
	final java.util.Map<Hero, int[]> towerCameFrom = new java.util.HashMap<>();
	/** Each character's tower challenges today: the day (epoch days), the challenges made. */
	final java.util.Map<Hero, long[]> towerUsed = new java.util.HashMap<>();
	/** The level each character last fought on the tower; the report of that battle (BattleJobs.reports) says won or lost. */
	final java.util.Map<Hero, Integer> towerFights = new java.util.HashMap<>();
	/** The lottery's levels, their data lines. */
	final List<String[]> lotteries = new ArrayList<>();
	/** The draws each character made (the next prize is the one after). */
	final java.util.Map<Hero, Integer> draws = new java.util.HashMap<>();
	/** The prizes drawn, the newest first: the character's name, the item's name. */
	final List<String[]> wins = new ArrayList<>();
	/** The level packs, their data lines. */
	final List<String[]> packs = new ArrayList<>();
	/** The packs each character claimed: hero id * 1000 + pack id. */
	final Set<Integer> packsClaimed = new HashSet<>();
	/** The first charge's rewards: item id, count. */
	final List<int[]> firstCharge = new ArrayList<>();
	/** The characters that claimed the first charge. */
	final Set<Hero> charged = new HashSet<>();

	/** The contest (mmo3.packet.DataRequest: i8 kind, 1 the standing, 3 the opponents, 4 the challenges made, 6 add time, 7 a challenge); its page is RankScene. */
	static final int CONTEST = 203;
	/** The contest's reward (mmo3.packet.StatusPacket: i8 kind, 1 the reward the rank gives). */
	static final int CONTEST_REWARD = 204;
	/** The contest's round order (mmo3.packet.ShortListRequest: i8 1 ask, i8 2 and five i16 skill ids to keep). */
	static final int CONTEST_ORDER = 202;
	/** The contest's ranking (mmo3.packet.ZoneListPacket: no fields). */
	static final int CONTEST_RANKING = 205;
	/** The copper a day each rank's reward gives: the top one this, each rank below 100 less (not below 100). */
	static final int CONTEST_TOP_REWARD = 5000;
	/** Each character's contest rank: a newcomer ranks after the others. */
	final java.util.Map<Hero, Integer> contestRanks = new java.util.HashMap<>();
	/** Each character's round order: the ids of five of its skills. */
	final java.util.Map<Hero, short[]> contestOrders = new java.util.HashMap<>();
	/** The cooldown after a challenge (RankScene's 10 minutes) and the copper a minute of it that clearing costs. */
	static final long CONTEST_COOLDOWN = 600000L;
	static final int CONTEST_CLEAR_COPPER = 100;
	/**
	 * The characters no account plays (TeamJobs' "player" lines) ranked in the contest before any newcomer, with the
	 * skills they fight with: "contestant playerId skillId...".
	 */
	final List<String[]> contestants = new ArrayList<>();
	/** When each character last challenged (epoch ms; none: not cooling down). */
	final java.util.Map<Hero, Long> contestLast = new java.util.HashMap<>();
	/** The day (epoch days) each character last claimed its rank's reward. */
	final java.util.Map<Hero, Long> contestClaimed = new java.util.HashMap<>();
	/** The challenges made: challenger, challenged, 1 the challenger won; its replay (the rounds' skills, the fighters, the rounds). */
	final List<Object[]> contestLog = new ArrayList<>();
	/** The contest's stages (the reputation window): conteststage id name, the item ids it awards. */
	final List<String[]> contestStages = new ArrayList<>();
	/** The challenges a day (ResourceStats' rank index: RankScene shows it beside the cooldown) and the gold one more costs (add time). */
	static final int CONTEST_TRIES = 5;
	static final int CONTEST_TRY_GOLD = 10;
	/** Each character's tries: the day (epoch days) and the challenges it has left that day. */
	final java.util.Map<Hero, long[]> contestTries = new java.util.HashMap<>();

	ActivityJobs(World world) {
		super(world);
	}

	@Override
	boolean load(String[] f) {
		if (f[0].equals("towerguard")) {
			towerGuards.put(World.num(f[1]), World.num(f[2]));
			return true;
		}
		if (f[0].equals("towerreset")) {
			towerResetSilver = World.num(f[1]);
			return true;
		}
		if (f[0].equals("tower")) {
			tower.add(f);
			return true;
		}
		if (f[0].equals("lottery")) {
			lotteries.add(f);
			return true;
		}
		if (f[0].equals("levelpack")) {
			packs.add(f);
			return true;
		}
		if (f[0].equals("contestant")) {
			contestants.add(f);
			return true;
		}
		if (f[0].equals("conteststage")) {
			contestStages.add(f);
			return true;
		}
		if (!f[0].equals("firstcharge")) {
			return false;
		}
		firstCharge.add(new int[] { World.num(f[1]), World.num(f[2]) });
		return true;
	}

	/**
	 * The contest: its standing (ResourceStats.readFull: i64 the last challenge, i32 rank, i32 the rank shown, i32 page,
	 * i64 now, the cooldown's and the added time's costs a minute, gold silver copper each, i64 0 no avoid item, i64 0;
	 * kind 5 clears the cooldown: the same without the added time's costs and the avoid item),
	 * the stages (kind 8) and their awards (kind 2), the opponents (kind 3, ItemList: the other ranked characters), the log of challenges (kind 4, SectionList), add time (kind 6), the challenge (kind 7), the reward (StatusInfo: i8 kind, bool may claim, [kind 2, the claim: i32 0], i32 rank,
	 * i32 0, i32 copper; claimed once a day, into the purse),
	 * the round order (five Skill2.readSkill records: the character's skills in the order it kept, or as it has them),
	 * the ranking (the top ten).
	 */
	private void contest(Hero hero, Command request, DataInputStream in, Answer answer) throws IOException {
		int kind = request.payload.length > 0 ? in.readByte() : 0;
		for (Jobs area : world.jobs) {
			for (Hero other : area instanceof TeamJobs ? ((TeamJobs) area).standing : new ArrayList<Hero>()) {
				for (String[] f : contestants) {
					if (World.num(f[1]) == other.id && !contestRanks.containsKey(other)) {
						contestRanks.put(other, contestRanks.size() + 1);
						for (int i = 2; i < f.length; i++) {
							other.skills.add(World.num(f[i]));
						}
					}
				}
			}
		}
		int rank = contestRanks.computeIfAbsent(hero, h -> contestRanks.size() + 1);
		if (request.opcode == CONTEST_RANKING) {
			// ZoneInfo.readZones: u8 n, the top ranks in order: name, i32 level, i32 rank, i32 power (the stand-in keeps
			// none: 0), i32 trend (0: none).
			List<Hero> top = new ArrayList<>(contestRanks.keySet());
			top.sort(java.util.Comparator.comparing(contestRanks::get));
			top = top.subList(0, Math.min(10, top.size()));
			Wire.Out out = new Wire.Out().i8(top.size());
			for (Hero ranked : top) {
				out.utf(ranked.name).i32(ranked.level).i32(contestRanks.get(ranked)).i32(0).i32(0);
			}
			World.reply(answer, request, CONTEST_RANKING, out.toBytes());
			return;
		}
		long now = System.currentTimeMillis();
		long last = contestLast.getOrDefault(hero, 0L);
		if (request.opcode == CONTEST && kind == 5) {
			// Clearing the cooldown: its minutes left, rounded as the page rounds them, at the copper a minute.
			int copper = CONTEST_CLEAR_COPPER * Math.round(Math.max(0, CONTEST_COOLDOWN - (now - last)) / 60000f);
			if (copper == 0) {
				World.refuse(answer, request, "No cooldown to clear");
			} else if (hero.money < copper) {
				World.refuse(answer, request, "Not enough copper");
			} else {
				hero.money -= copper;
				contestLast.remove(hero);
				answer.commands.add(new Command(Items.PURSE, 0, 0, world.items.purse(hero)));
				Wire.Out out = new Wire.Out().i8(5).i64(0).i32((int) contestTries(hero)[1]).i32(rank).i32(0).i64(now);
				World.reply(answer, request, CONTEST, out.i32(0).i32(0).i32(CONTEST_CLEAR_COPPER).toBytes());
			}
		} else if (request.opcode == CONTEST && kind == 1) {
			Wire.Out out = new Wire.Out().i8(1).i64(last).i32((int) contestTries(hero)[1]).i32(rank).i32(0).i64(now);
			World.reply(answer, request, CONTEST, out.i32(0).i32(0).i32(CONTEST_CLEAR_COPPER).i32(CONTEST_TRY_GOLD).i32(0).i32(0).i64(0).i64(0).toBytes());
		} else if (request.opcode == CONTEST && kind == 6) {
			contestAddTry(hero, rank, last, now, request, answer);
		} else if (request.opcode == CONTEST && kind == 3) {
			// ItemList, the opponent cards: the other ranked characters that have skills (i32 id, name, i32 level,
			// i32 rank, i32 portrait 0, no data).
			List<Hero> others = new ArrayList<>(contestRanks.keySet());
			others.removeIf(o -> o == hero || o.skills.isEmpty());
			others.sort(java.util.Comparator.comparing(contestRanks::get));
			Wire.Out out = new Wire.Out().i8(3).i32(others.size());
			for (Hero o : others) {
				out.i32(o.id).utf(o.name).i32(o.level).i32(contestRanks.get(o)).i32(0).i32(0);
			}
			World.reply(answer, request, CONTEST, out.toBytes());
		} else if (request.opcode == CONTEST && kind == 8) {
			// LabelEntry.readLabels, the stages: i32 n, per stage i8 id, name.
			Wire.Out out = new Wire.Out().i8(8).i32(contestStages.size());
			contestStages.forEach(f -> out.i8(World.num(f[1])).utf(f[2]));
			World.reply(answer, request, CONTEST, out.toBytes());
		} else if (request.opcode == CONTEST && kind == 2 && request.payload.length == 2) {
			// AwardList, a stage's awards: i32 n, per item (Item.readCompact) i32 id, name, i8 quality, i16 level.
			int id = in.readByte();
			String[] stage = contestStages.stream().filter(f -> World.num(f[1]) == id).findFirst().orElse(null);
			if (stage == null) {
				World.refuse(answer, request, "No such stage");
				return;
			}
			Wire.Out out = new Wire.Out().i8(2).i32(stage.length - 3);
			for (int i = 3; i < stage.length; i++) {
				Items.Def def = world.items.def(World.num(stage[i]));
				out.i32(def.id).utf(def.name).i8(def.num("quality", 0)).i16(def.num("level", 0));
			}
			World.reply(answer, request, CONTEST, out.toBytes());
		} else if (request.opcode == CONTEST && kind == 4) {
			// SectionList, the challenges the character made or met: challenger id and name, the challenged's id and
			// name, 1 the challenger won; its replay (TeamInfo.readBasic).
			Wire.Out out = new Wire.Out();
			int n = 0;
			for (Object[] c : contestLog) {
				if (c[0] == hero || c[1] == hero) {
					Hero by = (Hero) c[0], to = (Hero) c[1];
					out.i32(by.id).i32(by.id).utf(by.name).i32(to.id).utf(to.name).i32((Integer) c[2]).bytes((byte[]) c[3]);
					out.utf((String) c[4]).utf((String) c[5]).i64(0).i32(0).i32(0).i32(0).i32(0);
					n++;
				}
			}
			World.reply(answer, request, CONTEST, new Wire.Out().i8(4).i32(n).bytes(out.toBytes()).toBytes());
		} else if (request.opcode == CONTEST && kind == 7 && request.payload.length == 9) {
			contestChallenge(hero, in.readInt(), rank, last, now, request, answer);
		} else if (request.opcode == CONTEST_REWARD && (kind == 1 || kind == 2)) {
			int copper = Math.max(100, CONTEST_TOP_REWARD - 100 * (rank - 1));
			long today = System.currentTimeMillis() / (24L * 3600 * 1000);
			boolean claimed = contestClaimed.getOrDefault(hero, -1L) == today;
			if (kind == 2 && claimed) {
				World.refuse(answer, request, "The reward of today is claimed already");
				return;
			}
			Wire.Out out = new Wire.Out().i8(kind).i8(claimed || kind == 2 ? 0 : 1);
			if (kind == 2) {
				contestClaimed.put(hero, today);
				hero.money += copper;
				answer.commands.add(new Command(Items.PURSE, 0, 0, world.items.purse(hero)));
				out.i32(0);
			}
			World.reply(answer, request, CONTEST_REWARD, out.i32(rank).i32(0).i32(copper).toBytes());
		} else if (request.opcode == CONTEST_ORDER && kind == 2 && request.payload.length == 11) {
			short[] order = new short[5];
			for (int i = 0; i < order.length; i++) {
				order[i] = in.readShort();
				if (!hero.skills.contains((int) order[i])) {
					World.refuse(answer, request, "You have no such skill");
					return;
				}
			}
			contestOrders.put(hero, order);
			World.done(answer, request);
		} else if (request.opcode == CONTEST_ORDER && kind == 1 && !hero.skills.isEmpty()) {
			Wire.Out out = new Wire.Out().i8(1);
			CharacterJobs skills = (CharacterJobs) world.jobs.stream().filter(CharacterJobs.class::isInstance).findFirst().get();
			for (short id : contestOrder(hero)) {
				out.bytes(skills.skills.get((int) id).record());
			}
			World.reply(answer, request, CONTEST_ORDER, out.toBytes());
		} else {
			World.refuse(answer, request, "Nothing to contest");
		}
	}

	/** The character's tries today: a new day gives {@link #CONTEST_TRIES}. */
	long[] contestTries(Hero hero) {
		long today = System.currentTimeMillis() / (24L * 3600 * 1000);
		long[] tries = contestTries.get(hero);
		if (tries == null || tries[0] != today) {
			contestTries.put(hero, tries = new long[] { today, CONTEST_TRIES });
		}
		return tries;
	}

	/**
	 * Add time (ContestBagCheckAction, kind 6): one more challenge today for its gold; the standing as
	 * ResourceStats.readCompact reads it, the cost of the next one after it.
	 */
	private void contestAddTry(Hero hero, int rank, long last, long now, Command request, Answer answer) {
		if (hero.gold < CONTEST_TRY_GOLD) {
			World.refuse(answer, request, "Not enough gold");
			return;
		}
		hero.gold -= CONTEST_TRY_GOLD;
		long[] tries = contestTries(hero);
		tries[1]++;
		answer.commands.add(new Command(Items.PURSE, 0, 0, world.items.purse(hero)));
		Wire.Out out = new Wire.Out().i8(6).i64(last).i32((int) tries[1]).i32(rank).i32(0).i64(now);
		World.reply(answer, request, CONTEST, out.i32(CONTEST_TRY_GOLD).i32(0).i32(0).toBytes());
	}

	/**
	 * The challenge (kind 7: the opponent by id), as TeamInfo.readDetailed reads it: i64 0, i32 the opponent's level,
	 * i32 the challenger's rank after it, i32 1 won, i64 now, the rounds' skills (Skill2 records), the fighters
	 * (BattleSchedule: "slot|id|2|hp|mp|look in hex|name;", the challenger in slot 2, the opponent in 12) and the
	 * rounds ("round|attacker|0|its mp left|defender|its power|the other's|skill|-damage|0|0|0;"), no award, 0,
	 * state 0 (a ranking). Five rounds, one a skill of each side's round order: the higher skill mp plus level
	 * wins it and takes a third of the other's hp; three rounds lost end the fight. A win takes the opponent's
	 * rank if it is better. It takes one of the day's tries and starts the cooldown.
	 */
	private void contestChallenge(Hero hero, int id, int rank, long last, long now, Command request, Answer answer) {
		Hero o = contestRanks.keySet().stream().filter(h -> h.id == id && h != hero).findFirst().orElse(null);
		long[] tries = contestTries(hero);
		if (o == null || o.skills.isEmpty() || hero.skills.isEmpty()) {
			World.refuse(answer, request, "No such opponent");
			return;
		} else if (now - last < CONTEST_COOLDOWN) {
			World.refuse(answer, request, "The contest is cooling down");
			return;
		} else if (tries[1] <= 0) {
			World.refuse(answer, request, "No challenges left today");
			return;
		}
		CharacterJobs skills = (CharacterJobs) world.jobs.stream().filter(CharacterJobs.class::isInstance).findFirst().get();
		Hero[] side = { hero, o };
		short[][] order = { contestOrder(hero), contestOrder(o) };
		int[] hp = { contestHp(hero), contestHp(o) }, mp = { 100, 100 }, lost = new int[2];
		StringBuilder rounds = new StringBuilder();
		Wire.Out members = new Wire.Out().i32(10);
		for (int i = 0; i < 5; i++) {
			members.bytes(skills.skills.get((int) order[0][i]).record()).bytes(skills.skills.get((int) order[1][i]).record());
			if (lost[0] < 3 && lost[1] < 3) {
				int a = contestPower(hero, order[0][i]) > contestPower(o, order[1][i]) ? 0 : 1, d = 1 - a;
				int damage = Math.min(hp[d], (contestHp(side[d]) + 2) / 3);
				hp[d] -= damage;
				lost[d]++;
				mp[a] = Math.max(0, mp[a] - skills.skills.get((int) order[a][i]).num("mp"));
				rounds.append(i + 1).append('|').append(side[a].id).append("|0|").append(mp[a]).append('|').append(side[d].id).append('|')
						.append(contestPower(side[a], order[a][i])).append('|').append(contestPower(side[d], order[d][i])).append('|')
						.append(order[a][i]).append('|').append(-damage).append("|0|0|0;");
			}
		}
		boolean won = lost[1] >= 3;
		if (won && contestRanks.get(o) < rank) {
			contestRanks.put(hero, contestRanks.put(o, rank));
		}
		tries[1]--;
		contestLast.put(hero, now);
		String fighters = "";
		for (int i = 0; i < 2; i++) {
			StringBuilder look = new StringBuilder();
			for (byte b : Records.look(side[i])) {
				look.append(String.format("%02x", b));
			}
			fighters += (2 + 10 * i) + "|" + side[i].id + "|2|" + contestHp(side[i]) + "|100|" + look + "|" + side[i].name + ";";
		}
		contestLog.add(new Object[] { hero, o, won ? 1 : 0, members.toBytes(), fighters, rounds.toString() });
		Wire.Out out = new Wire.Out().i8(7).i64(0).i32(o.level).i32(contestRanks.get(hero)).i32(won ? 1 : 0).i64(now);
		World.reply(answer, request, CONTEST, out.bytes(members.toBytes()).utf(fighters).utf(rounds.toString()).i32(0).i32(0).i32(0).toBytes());
	}

	/** A contest fighter's hp: 30 for each level and each point of constitution. */
	static int contestHp(Hero hero) {
		return 30 * (hero.level + hero.base[0]);
	}

	/** A round's power: the skill's mp plus the character's level. */
	int contestPower(Hero hero, short skill) {
		CharacterJobs skills = (CharacterJobs) world.jobs.stream().filter(CharacterJobs.class::isInstance).findFirst().get();
		return skills.skills.get((int) skill).num("mp") + hero.level;
	}

	/** The character's round order: the one it kept, else its skills in turn. */
	short[] contestOrder(Hero hero) {
		short[] order = contestOrders.get(hero);
		if (order == null) {
			order = new short[5];
			for (int i = 0; i < order.length; i++) {
				order[i] = (short) (int) hero.skills.get(i % hero.skills.size());
			}
		}
		return order;
	}

	/** A new character: the highest tower level it may challenge is the tower's top (a skip may jump to any above). */
	@Override
	void newHero(Hero hero) {
		for (String[] f : tower) {
			hero.towerTop = Math.max(hero.towerTop, World.num(f[1]));
		}
	}

	/** With the world: the character's VIP (ProfileRequest.handleProfile; none: expiry 0, level 0). */
	@Override
	void enter(Account account, Hero hero, Command request, Answer answer) {
		if (hero.mapId != TOWER_MAP) {
			towerCameFrom.put(hero, new int[] { hero.mapId, hero.x, hero.y });
		}
		if (request.opcode == World.ENTER) {
			long[] vip = vips.getOrDefault(hero, new long[2]);
			World.reply(answer, request, VIP, new Wire.Out().i64(vip[1]).i32((int) vip[0]).toBytes());
		}
	}

	/**
	 * VIP 1 or 2 (the VIP tab's dialogs): reached when the character recharged its top-up this month, not below the
	 * level it holds; it lasts {@link #VIP_DAYS} days from now or from the end of the one it holds.
	 */
	private void vip(Hero hero, Command request, int level, Answer answer) {
		long[] vip = vips.getOrDefault(hero, new long[2]);
		long now = System.currentTimeMillis();
		if (level < 1 || level > VIP_TOP_UP.length) {
			World.refuse(answer, request, "No such VIP level");
		} else if (hero.recharged < VIP_TOP_UP[level - 1]) {
			World.refuse(answer, request, "Top up " + VIP_TOP_UP[level - 1] + " gold to reach VIP " + level);
		} else if (vip[1] > now && vip[0] > level) {
			World.refuse(answer, request, "You are VIP " + vip[0] + " already");
		} else {
			vip = new long[] { level, Math.max(vip[1], now) + VIP_DAYS * 24L * 3600 * 1000 };
			vips.put(hero, vip);
			World.reply(answer, request, VIP, new Wire.Out().i64(vip[1]).i32(level).toBytes());
		}
	}

	@Override
	boolean handle(Account account, Command request, DataInputStream in, Answer answer) throws IOException {
		Hero hero = account.playing;
		if (hero != null && request.opcode == VIP) {
			vip(hero, request, in.readInt(), answer);
			return true;
		}
		if (hero != null && request.opcode == TOWER && request.payload.length == 12) {
			tower(account, hero, request, in, answer);
			return true;
		}
		if (hero != null && request.opcode == TOWER_LEAVE) {
			towerLeave(account, hero, request, answer);
			return true;
		}
		if (hero != null && request.opcode == LOTTERY) {
			lottery(hero, request, in, answer);
			return true;
		}
		if (hero != null && (request.opcode == CONTEST || request.opcode == CONTEST_REWARD || request.opcode == CONTEST_ORDER
				|| request.opcode == CONTEST_RANKING)) {
			contest(hero, request, in, answer);
			return true;
		}
		if (hero != null && request.opcode == LEVEL_PACKS) {
			levelPacks(hero, request, in, answer);
			return true;
		}
		if (hero == null || request.opcode != FIRST_CHARGE || request.payload.length != 1) {
			return false;
		}
		if (in.readByte() == 1) {
			// SettingsInfo.readSettings: bool may claim, bool claimed, per reward (3 at most) i16 length + the item
			// record (Items.record) and i32 count.
			Wire.Out out = new Wire.Out().i8(1).i8(hero.recharged > 0 && !charged.contains(hero) ? 1 : 0);
			out.i8(charged.contains(hero) ? 1 : 0);
			for (int[] reward : firstCharge) {
				byte[] item = Items.record(new Items.Stack(world.items.def(reward[0]), reward[1]));
				out.i16(item.length).bytes(item).i32(reward[1]);
			}
			World.reply(answer, request, FIRST_CHARGE, out.toBytes());
			return true;
		}
		int slots = 0;
		for (Items.Stack stack : hero.bag) {
			slots += stack == null ? 1 : 0;
		}
		if (hero.recharged <= 0) {
			World.refuseShown(answer, request, "The first charge's rewards come with a first recharge");
		} else if (charged.contains(hero)) {
			World.refuseShown(answer, request, "The first charge's rewards are claimed already");
		} else if (slots < firstCharge.size()) {
			World.refuseShown(answer, request, "The bag is full");
		} else {
			for (int[] reward : firstCharge) {
				world.items.give(hero, reward[0], reward[1]);
			}
			charged.add(hero);
			// SyncPacket.handleResponse kind 2: i16 n, the commands it runs (the bag's slots).
			byte[] bag = world.items.slots(hero);
			Wire.Out out = new Wire.Out().i8(2).i16(1).i8(Items.SLOTS).i8(0).i32(0).i16(bag.length).bytes(bag);
			World.reply(answer, request, FIRST_CHARGE, out.toBytes());
		}
		return true;
	}

	/**
	 * The level packs: the list (i8 1), reply 200: i8 1, i8 n, per pack i8 id, i8 level, 4 x (i16 1, the item record
	 * (Items.record), i32 count; or i16 0), i32 gold, silver, copper, i8 school. A claim (i8 2, i8 level, i8 id) of a
	 * pack of the character's level, not claimed before, with room in the bag: its items into the bag, its money into
	 * the purse (the slots and purse pushes), reply 200: u8 n, n stacks (Packet.getItemStacks: n, never 1, is where
	 * the list has its 1).
	 */
	private void levelPacks(Hero hero, Command request, DataInputStream in, Answer answer) throws IOException {
		if (in.readByte() == 1) {
			Wire.Out out = new Wire.Out().i8(1).i8(packs.size());
			for (String[] f : packs) {
				out.i8(World.num(f[1])).i8(World.num(f[2]));
				for (int i = 0; i < 4; i++) {
					if (8 + 2 * i < f.length) {
						out.i16(1).bytes(Items.record(new Items.Stack(world.items.def(World.num(f[7 + 2 * i])), 1)));
						out.i32(World.num(f[8 + 2 * i]));
					} else {
						out.i16(0);
					}
				}
				out.i32(World.num(f[3])).i32(World.num(f[4])).i32(World.num(f[5])).i8(World.num(f[6]));
			}
			World.reply(answer, request, LEVEL_PACKS, out.toBytes());
			return;
		}
		in.readByte();
		int id = in.readByte();
		String[] pack = null;
		for (String[] f : packs) {
			pack = World.num(f[1]) == id ? f : pack;
		}
		int free = 0;
		for (Items.Stack stack : hero.bag) {
			free += stack == null ? 1 : 0;
		}
		if (pack == null) {
			World.refuse(answer, request, "No such pack");
		} else if (hero.level < World.num(pack[2])) {
			World.refuse(answer, request, "Level " + pack[2] + " is needed");
		} else if (!packsClaimed.add(hero.id * 1000 + id)) {
			World.refuse(answer, request, "The pack is claimed already");
		} else if (free < (pack.length - 7) / 2) {
			packsClaimed.remove(hero.id * 1000 + id);
			World.refuse(answer, request, "The bag is full");
		} else {
			Wire.Out out = new Wire.Out().i8((pack.length - 7) / 2);
			for (int i = 7; i + 1 < pack.length; i += 2) {
				world.items.give(hero, World.num(pack[i]), World.num(pack[i + 1]));
				Items.stackRecord(out, new Items.Stack(world.items.def(World.num(pack[i])), World.num(pack[i + 1])));
			}
			hero.gold += World.num(pack[3]);
			hero.silver += World.num(pack[4]);
			hero.money += World.num(pack[5]);
			answer.commands.add(new Command(Items.SLOTS, 0, 0, world.items.slots(hero)));
			answer.commands.add(new Command(Items.PURSE, 0, 0, world.items.purse(hero)));
			World.reply(answer, request, LEVEL_PACKS, out.toBytes());
		}
	}

	/**
	 * The lottery, reply 201: i8 kind, i32 free draws (none), then by kind: 5 the levels (i32 n, per level i32 index,
	 * UTF name, i32 least level); 1 a level's price and prizes (i32 cost, the gold, silver and copper a draw costs,
	 * i32 n, per prize Item.readCompact: i32 id, UTF name, i8 grade, i16 level); 4 the prizes drawn (i32 n, per prize
	 * UTF who, UTF item, i32 count, i64 time); 3 a draw of 1 or 10 (price x draws in gold, a bag slot a draw): u8 n and
	 * the prizes' stacks, after the slots and purse pushes.
	 */
	private void lottery(Hero hero, Command request, DataInputStream in, Answer answer) throws IOException {
		int kind = in.readByte();
		int index = in.readByte();
		in.readInt();
		int times = in.readInt();
		String[] lot = null;
		for (String[] f : lotteries) {
			lot = World.num(f[1]) == index ? f : lot;
		}
		Wire.Out out = new Wire.Out().i8(kind).i32(0);
		if (kind == 5) {
			out.i32(lotteries.size());
			for (String[] f : lotteries) {
				out.i32(World.num(f[1])).utf(f[3]).i32(World.num(f[2]));
			}
		} else if (kind == 4) {
			out.i32(wins.size());
			for (String[] win : wins) {
				out.utf(win[0]).utf(win[1]).i32(1).i64(0);
			}
		} else if (lot == null) {
			World.refuseShown(answer, request, "No such lottery");
			return;
		} else if (kind == 1) {
			int price = World.num(lot[4]);
			out.i32(price).i32(price).i32(0).i32(0).i32(lot.length - 5);
			for (int i = 5; i < lot.length; i++) {
				Items.Def def = world.items.def(World.num(lot[i]));
				out.i32(def.id).utf(def.name).i8(def.num("color", 1)).i16(def.num("level", 1));
			}
		} else {
			int free = 0;
			for (Items.Stack stack : hero.bag) {
				free += stack == null ? 1 : 0;
			}
			int price = World.num(lot[4]) * times;
			if (times != 1 && times != 10) {
				World.refuseShown(answer, request, "One draw or ten");
			} else if (hero.level < World.num(lot[2])) {
				World.refuseShown(answer, request, "Level " + lot[2] + " is needed");
			} else if (hero.gold < price) {
				World.refuseShown(answer, request, "Not enough gold");
			} else if (free < times) {
				World.refuseShown(answer, request, "The bag is full");
			} else {
				hero.gold -= price;
				out.i8(times);
				for (int t = 0; t < times; t++) {
					int n = draws.getOrDefault(hero, 0);
					draws.put(hero, n + 1);
					Items.Def def = world.items.def(World.num(lot[5 + n % (lot.length - 5)]));
					world.items.give(hero, def.id, 1);
					Items.stackRecord(out, new Items.Stack(def, 1));
					wins.add(0, new String[] { hero.name, def.name });
				}
				answer.commands.add(new Command(Items.SLOTS, 0, 0, world.items.slots(hero)));
				answer.commands.add(new Command(Items.PURSE, 0, 0, world.items.purse(hero)));
				World.reply(answer, request, LOTTERY, out.toBytes());
			}
			return;
		}
		World.reply(answer, request, LOTTERY, out.toBytes());
	}

	/**
	 * The tower challenge: the level info (kind 1; level 0 or less: the level the character stands on), reply 185: i32
	 * kind, i32 level, UTF guard, 3 x (i8 1, i16 length, the item record, i32 count; or i8 0), i32 challenges left,
	 * i32 x 2 (unread), i32 bonus count, reset cost, extra count, the gold and diamonds a skipped level costs, the reward
	 * a stage, then i32 the character's rank (0: none). A skip (kind 4, option 2: towerSkip) answers the same for the level
	 * reached, a move (kind 2: towerMove) for the level moved to, a fight (kind 3: towerFight) with the guard's group in
	 * the first unread i32, a reset (kind 4, option 1: towerReset) for the level asked. The challenges left are the
	 * level's challenges a day less those made today; the reset cost is towerreset's silver.
	 */
	private void tower(Account account, Hero hero, Command request, DataInputStream in, Answer answer) throws IOException {
		int kind = in.readInt();
		int level = in.readInt();
		level = level > 0 ? level : hero.towerLevel;
		String[] row = null;
		for (String[] f : tower) {
			row = World.num(f[1]) == level ? f : row;
		}
		int option = in.readInt();
		int standing = hero.towerLevel;
		boolean skip = kind == 4 && option == 2;
		if ((kind < 1 || kind > 4 || kind == 4 && option != 1 && !skip) || row == null) {
			World.refuse(answer, request, row == null ? "No such level of the tower" : "Not served");
			return;
		}
		if (skip && !towerSkip(hero, standing, level, answer)) {
			World.refuse(answer, request, level <= standing ? "That level is reached already" : "Not enough gold");
			return;
		}
		int group = 0;
		if (kind == 2 && !towerMove(account, hero, level, request, answer)
				|| kind == 3 && (group = towerFight(account, hero, level, row, request, answer)) == 0
				|| kind == 4 && option == 1 && !towerReset(hero, request, answer)) {
			return;
		}
		Wire.Out out = new Wire.Out().i32(kind).i32(level).utf(row[2]);
		for (int i = 0; i < 3; i++) {
			if (6 + 2 * i < row.length) {
				byte[] item = Items.record(new Items.Stack(world.items.def(World.num(row[5 + 2 * i])), 1));
				out.i8(1).i16(item.length).bytes(item).i32(World.num(row[6 + 2 * i]));
			} else {
				out.i8(0);
			}
		}
		out.i32(World.num(row[4]) - towerUsed(hero)).i32(group).i32(0).i32(0).i32(towerResetSilver).i32(0);
		out.i32(World.num(row[3])).i32(0).i32(0).i32(0);
		World.reply(answer, request, TOWER, out.toBytes());
	}

	/**
	 * A skip (kind 4, option 2) from the level the character stands on to a higher one: the standing level's skip gold
	 * for each level jumped (what the client's skip dialog shows), and the rewards of the levels passed; false when the
	 * level is not higher or the gold falls short.
	 */
	private boolean towerSkip(Hero hero, int standing, int level, Answer answer) {
		int gold = 0;
		for (String[] f : tower) {
			gold = World.num(f[1]) == standing ? World.num(f[3]) * (level - standing) : gold;
		}
		if (level <= standing || hero.gold < gold) {
			return false;
		}
		hero.gold -= gold;
		for (String[] f : tower) {
			for (int i = 5; World.num(f[1]) >= standing && World.num(f[1]) < level && i + 1 < f.length; i += 2) {
				world.items.give(hero, World.num(f[i]), World.num(f[i + 1]));
			}
		}
		hero.towerLevel = level;
		answer.commands.add(new Command(Items.PURSE, 0, 0, world.items.purse(hero)));
		answer.commands.add(new Command(Items.SLOTS, 0, 0, world.items.slots(hero)));
		return true;
	}

	/** The tower challenges the character made today (a new day starts with none). */
	int towerUsed(Hero hero) {
		long today = System.currentTimeMillis() / (24L * 3600 * 1000);
		long[] used = towerUsed.computeIfAbsent(hero, h -> new long[2]);
		if (used[0] != today) {
			used[0] = today;
			used[1] = 0;
		}
		return (int) used[1];
	}

	/** The battles' area: its reports of the battles left (BattleJobs.reports). */
	BattleJobs battles() {
		return (BattleJobs) world.jobs.stream().filter(BattleJobs.class::isInstance).findFirst().get();
	}

	/**
	 * The fight (kind 3) on the level the character stands on, while a challenge of the day is left (none left: result
	 * -547, the view's own message): one more challenge made, and the report of the battle to come (BattleJobs) is this
	 * fight's. Returns the guard's group, 0 when refused.
	 */
	private int towerFight(Account account, Hero hero, int level, String[] row, Command request, Answer answer) {
		Integer group = towerGuards.get(level);
		if (level != hero.towerLevel || group == null) {
			World.refuse(answer, request, group == null ? "No guard on this level" : "Fight on the level you stand on");
			return 0;
		}
		if (towerUsed(hero) >= World.num(row[4])) {
			World.reply(answer, request, World.RESULT, Records.result(-547, TOWER, "No challenges left today"));
			return 0;
		}
		towerUsed.get(hero)[1]++;
		towerFights.put(hero, level);
		battles().reports.remove(account);
		return group;
	}

	/**
	 * The move (kind 2) to the level above the one the character stands on, once the character's last tower fight, on
	 * the level it stands on, was won (its battle's report): the beaten level's rewards into the bag.
	 */
	private boolean towerMove(Account account, Hero hero, int level, Command request, Answer answer) {
		int[] report = battles().reports.get(account);
		if (level != hero.towerLevel + 1 || !Integer.valueOf(hero.towerLevel).equals(towerFights.get(hero)) || report == null
				|| report[2] != 1) {
			World.refuse(answer, request, "Beat the guard of the level you stand on first");
			return false;
		}
		towerFights.remove(hero);
		for (String[] f : tower) {
			for (int i = 5; World.num(f[1]) == hero.towerLevel && i + 1 < f.length; i += 2) {
				world.items.give(hero, World.num(f[i]), World.num(f[i + 1]));
			}
		}
		hero.towerLevel = level;
		answer.commands.add(new Command(Items.SLOTS, 0, 0, world.items.slots(hero)));
		return true;
	}

	/** The reset (kind 4, option 1: the reset dialog's choice): the day's challenges made back to none, for its silver. */
	private boolean towerReset(Hero hero, Command request, Answer answer) {
		if (towerUsed(hero) == 0 || hero.silver < towerResetSilver) {
			World.refuse(answer, request, towerUsed(hero) == 0 ? "No challenge made today" : "Not enough silver");
			return false;
		}
		hero.silver -= towerResetSilver;
		towerUsed.get(hero)[1] = 0;
		answer.commands.add(new Command(Items.PURSE, 0, 0, world.items.purse(hero)));
		return true;
	}

	/**
	 * The tower left (the view's back button, Packet.createPing): a character on the tower's map goes back to where it
	 * entered the map it came from (none known: the first map's start); the answer is the scene of that map.
	 */
	private void towerLeave(Account account, Hero hero, Command request, Answer answer) {
		if (hero.mapId != TOWER_MAP) {
			World.refuse(answer, request, "Not in the tower");
			return;
		}
		World.MapInfo first = world.map(world.firstMap);
		int[] from = towerCameFrom.getOrDefault(hero, new int[] { first.id, first.startX, first.startY });
		hero.mapId = from[0];
		hero.x = from[1];
		hero.y = from[2];
		world.scene(account, hero, request, answer);
	}
}
