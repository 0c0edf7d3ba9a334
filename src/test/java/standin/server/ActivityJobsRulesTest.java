package standin.server;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import standin.server.Wire.Command;
import standin.server.World.Account;
import standin.server.World.Hero;

/** The rules of the activities bar on the stand-in server: the first charge and the level packs. */
public class ActivityJobsRulesTest {
	private final World world = new World(Paths.get(World.DATA));
	private final Account account = new Account("a", "u1");
	private final Hero hero = new Hero(1, "Hero", 0, 1, 0, 0, 0);

	public ActivityJobsRulesTest() {
		account.playing = hero;
		for (Jobs area : world.jobs) {
			area.newHero(hero);
		}
	}

	/** Runs one request; returns the replies. */
	private List<Command> ask(int opcode, byte[] payload) {
		return world.handle(account, Arrays.asList(new Command(opcode, 0, -1, payload))).commands;
	}

	/** The last reply (opcode 0: the generic result, a refusal). */
	private static Command last(List<Command> replies) {
		return replies.get(replies.size() - 1);
	}

	@Test
	public void theFirstChargeComesWithARechargeOnce() throws Exception {
		// Not recharged: shown, not claimable; the claim is refused and gives nothing.
		DataInputStream in = last(ask(ActivityJobs.FIRST_CHARGE, new byte[] { 1 })).in();
		assertEquals(1, in.readByte());
		assertEquals(0, in.readByte());
		assertEquals(0, last(ask(ActivityJobs.FIRST_CHARGE, new byte[] { 2 })).opcode);
		assertEquals(5, world.items.count(hero, 2001));
		// Recharged: claimable once; its rewards come into the bag.
		hero.recharged = 100;
		in = last(ask(ActivityJobs.FIRST_CHARGE, new byte[] { 1 })).in();
		in.readByte();
		assertEquals(1, in.readByte());
		assertEquals(ActivityJobs.FIRST_CHARGE, last(ask(ActivityJobs.FIRST_CHARGE, new byte[] { 2 })).opcode);
		assertEquals(15, world.items.count(hero, 2001));
		assertEquals(0, last(ask(ActivityJobs.FIRST_CHARGE, new byte[] { 2 })).opcode);
		assertEquals(15, world.items.count(hero, 2001));
	}

	@Test
	public void theContestRanksNewcomersLastGivesTheRewardOnceClearsTheCooldownAndKeepsOnlyOwnSkills() throws Exception {
		// A second character asks first: this one ranks 2nd, its reward 100 copper less than the top's.
		Hero other = new Hero(2, "Other", 0, 1, 0, 0, 0);
		ActivityJobs area = world.jobs.stream().filter(ActivityJobs.class::isInstance).map(ActivityJobs.class::cast).findFirst().get();
		area.contestRanks.put(other, 1);
		DataInputStream in = last(ask(ActivityJobs.CONTEST, new byte[] { 1 })).in();
		assertEquals(1, in.readByte());
		in.readLong();
		assertEquals(ActivityJobs.CONTEST_TRIES, in.readInt());
		assertEquals(2, in.readInt());
		in = last(ask(ActivityJobs.CONTEST_REWARD, new byte[] { 1 })).in();
		in.skipBytes(2);
		assertEquals(2, in.readInt());
		in.readInt();
		assertEquals(ActivityJobs.CONTEST_TOP_REWARD - 100, in.readInt());
		// The ranking: the ranked characters in order.
		in = last(ask(ActivityJobs.CONTEST_RANKING, new byte[0])).in();
		assertEquals(2, in.readByte());
		assertEquals("Other", in.readUTF());
		in.readInt();
		assertEquals(1, in.readInt());
		// The reward: claimed once a day, into the purse.
		int money = hero.money;
		assertEquals(ActivityJobs.CONTEST_REWARD, last(ask(ActivityJobs.CONTEST_REWARD, new byte[] { 2 })).opcode);
		assertEquals(0, last(ask(ActivityJobs.CONTEST_REWARD, new byte[] { 2 })).opcode);
		assertEquals(money + ActivityJobs.CONTEST_TOP_REWARD - 100, hero.money);
		assertEquals(0, last(ask(ActivityJobs.CONTEST_REWARD, new byte[] { 1 })).payload[1]);
		// Clearing the cooldown: refused without one; 7 minutes left cost 700 copper and end it.
		assertEquals(0, last(ask(ActivityJobs.CONTEST, new byte[] { 5 })).opcode);
		area.contestLast.put(hero, System.currentTimeMillis() - 180000);
		money = hero.money;
		assertEquals(ActivityJobs.CONTEST, last(ask(ActivityJobs.CONTEST, new byte[] { 5 })).opcode);
		assertEquals(money - 7 * ActivityJobs.CONTEST_CLEAR_COPPER, hero.money);
		assertEquals(0, last(ask(ActivityJobs.CONTEST, new byte[] { 5 })).opcode);
		// The round order: a skill the character lacks is refused, its own are kept and sent back first.
		assertEquals(0, last(ask(ActivityJobs.CONTEST_ORDER, new Wire.Out().i8(2).i16(102).i16(101).i16(999).i16(101).i16(101).toBytes())).opcode);
		ask(ActivityJobs.CONTEST_ORDER, new Wire.Out().i8(2).i16(102).i16(101).i16(102).i16(101).i16(101).toBytes());
		in = last(ask(ActivityJobs.CONTEST_ORDER, new byte[] { 1 })).in();
		assertEquals(1, in.readByte());
		assertEquals(102, in.readShort());
	}

	@Test
	public void aContestChallengeListsTheOthersWinsByTheRoundsTakesTheBetterRankCoolsDownAndIsLogged() throws Exception {
		Hero other = new Hero(2, "Other", 0, 1, 0, 0, 0);
		other.skills.add(101);
		ActivityJobs area = world.jobs.stream().filter(ActivityJobs.class::isInstance).map(ActivityJobs.class::cast).findFirst().get();
		area.contestRanks.put(other, 1);
		// The opponents: the other ranked character, its rank and its five rounds.
		DataInputStream in = last(ask(ActivityJobs.CONTEST, new Wire.Out().i8(3).i32(1).i8(0).toBytes())).in();
		assertEquals(3, in.readByte());
		assertEquals(1, in.readInt());
		assertEquals(2, in.readInt());
		assertEquals("Other", in.readUTF());
		in.readInt();
		assertEquals(1, in.readInt());
		// No such opponent, then a win (a higher level wins every round): the ranks swap; a second one cools down.
		assertEquals(0, last(ask(ActivityJobs.CONTEST, new Wire.Out().i8(7).i32(9).i32(0).toBytes())).opcode);
		hero.level = 20;
		in = last(ask(ActivityJobs.CONTEST, new Wire.Out().i8(7).i32(2).i32(0).toBytes())).in();
		assertEquals(7, in.readByte());
		in.readLong();
		in.readInt();
		assertEquals(1, in.readInt());
		assertEquals(1, in.readInt());
		assertEquals(1, (int) area.contestRanks.get(hero));
		assertEquals(2, (int) area.contestRanks.get(other));
		assertEquals(0, last(ask(ActivityJobs.CONTEST, new Wire.Out().i8(7).i32(2).i32(0).toBytes())).opcode);
		// The log: the one challenge, won.
		in = last(ask(ActivityJobs.CONTEST, new byte[] { 4 })).in();
		in.skipBytes(1);
		assertEquals(1, in.readInt());
		in.skipBytes(8);
		assertEquals("Hero", in.readUTF());
		assertEquals(2, in.readInt());
		assertEquals("Other", in.readUTF());
		assertEquals(1, in.readInt());
	}

	@Test
	public void theContestStagesAndTheAwardsOfAStage() throws Exception {
		DataInputStream in = last(ask(ActivityJobs.CONTEST, new byte[] { 8 })).in();
		assertEquals(8, in.readByte());
		assertEquals(2, in.readInt());
		assertEquals(1, in.readByte());
		assertEquals("Bronze", in.readUTF());
		// Stage 2: its three items (Item.readCompact); no stage 9.
		in = last(ask(ActivityJobs.CONTEST, new byte[] { 2, 2 })).in();
		assertEquals(2, in.readByte());
		assertEquals(3, in.readInt());
		assertEquals(1003, in.readInt());
		assertEquals("Bronze Sword", in.readUTF());
		assertEquals(2, in.readByte());
		assertEquals(0, last(ask(ActivityJobs.CONTEST, new byte[] { 2, 9 })).opcode);
	}

	@Test
	public void aLevelPackOfTheLevelOnce() throws Exception {
		// The list: both packs, whatever the level.
		DataInputStream in = last(ask(ActivityJobs.LEVEL_PACKS, new Wire.Out().i8(1).i32(1).i8(0).toBytes())).in();
		assertEquals(1, in.readByte());
		assertEquals(2, in.readByte());
		// Pack 1 (level 10): refused at level 1; claimed at 10, once (its items and silver).
		byte[] claim = new byte[] { 2, 10, 1 };
		assertEquals(0, last(ask(ActivityJobs.LEVEL_PACKS, claim)).opcode);
		hero.level = 10;
		int silver = hero.silver;
		Command got = last(ask(ActivityJobs.LEVEL_PACKS, claim));
		assertEquals(ActivityJobs.LEVEL_PACKS, got.opcode);
		assertEquals(2, got.payload[0]);
		assertEquals(10, world.items.count(hero, 2001));
		assertEquals(silver + 50, hero.silver);
		assertEquals(0, last(ask(ActivityJobs.LEVEL_PACKS, claim)).opcode);
		assertEquals(0, last(ask(ActivityJobs.LEVEL_PACKS, new byte[] { 2, 10, 9 })).opcode);
		assertEquals(10, world.items.count(hero, 2001));
	}

	@Test
	public void aLotteryDrawTakesItsPriceAndGivesThePrizesInTurn() throws Exception {
		DataInputStream in = last(ask(ActivityJobs.LOTTERY, new Wire.Out().i8(5).i8(1).i32(0).i32(0).toBytes())).in();
		assertEquals(5, in.readByte());
		in.readInt();
		assertEquals(2, in.readInt());
		// Ten draws of the Iron wheel (10 gold each): 100 gold, the Stone, Potion and Cap in turn.
		hero.gold = 100;
		Command got = last(ask(ActivityJobs.LOTTERY, new Wire.Out().i8(3).i8(1).i32(10).i32(10).toBytes()));
		assertEquals(ActivityJobs.LOTTERY, got.opcode);
		assertEquals(10, got.payload[5]);
		assertEquals(0, hero.gold);
		assertEquals(10 + 4, world.items.count(hero, 4001));
		assertEquals(5 + 3, world.items.count(hero, 2001));
		// No gold left, a level above the character's, a count other than 1 or 10: refused, nothing taken.
		assertEquals(0, last(ask(ActivityJobs.LOTTERY, new Wire.Out().i8(3).i8(1).i32(10).i32(1).toBytes())).opcode);
		hero.gold = 500;
		assertEquals(0, last(ask(ActivityJobs.LOTTERY, new Wire.Out().i8(3).i8(2).i32(50).i32(1).toBytes())).opcode);
		assertEquals(0, last(ask(ActivityJobs.LOTTERY, new Wire.Out().i8(3).i8(1).i32(10).i32(3).toBytes())).opcode);
		assertEquals(500, hero.gold);
		// The prizes drawn, for the other players' list.
		in = last(ask(ActivityJobs.LOTTERY, new Wire.Out().i8(4).i8(1).i32(0).i32(0).toBytes())).in();
		in.readByte();
		in.readInt();
		assertEquals(10, in.readInt());
		assertEquals("Hero", in.readUTF());
	}

	@Test
	public void theTowerTellsALevel() throws Exception {
		// Level 0: the one the character stands on (1), its guard, rewards and challenges a day.
		DataInputStream in = last(ask(ActivityJobs.TOWER, new Wire.Out().i32(1).i32(0).i32(0).toBytes())).in();
		assertEquals(1, in.readInt());
		assertEquals(1, in.readInt());
		assertEquals("Bandit chief", in.readUTF());
		in = last(ask(ActivityJobs.TOWER, new Wire.Out().i32(1).i32(2).i32(0).toBytes())).in();
		in.readInt();
		assertEquals(2, in.readInt());
		// A level the tower has not, and a kind not served here, are refused.
		assertEquals(0, last(ask(ActivityJobs.TOWER, new Wire.Out().i32(1).i32(99).i32(0).toBytes())).opcode);
		assertEquals(0, last(ask(ActivityJobs.TOWER, new Wire.Out().i32(5).i32(1).i32(0).toBytes())).opcode);
	}

	@Test
	public void theTowerSkipsALevelForGoldWithItsRewards() throws Exception {
		// Level 1's skip costs 20 gold a level jumped: short of it, refused; paid, the character stands on level 2
		// with level 1's rewards (2001 x 2, 4001 x 5) in the bag; a level reached already is refused.
		byte[] skip = new Wire.Out().i32(4).i32(2).i32(2).toBytes();
		hero.gold = 19;
		assertEquals(0, last(ask(ActivityJobs.TOWER, skip)).opcode);
		hero.gold = 30;
		int potions = world.items.count(hero, 2001);
		int stones = world.items.count(hero, 4001);
		DataInputStream in = last(ask(ActivityJobs.TOWER, skip)).in();
		assertEquals(4, in.readInt());
		assertEquals(2, in.readInt());
		assertEquals("Stone golem", in.readUTF());
		assertEquals(10, hero.gold);
		assertEquals(potions + 2, world.items.count(hero, 2001));
		assertEquals(stones + 5, world.items.count(hero, 4001));
		assertEquals(0, last(ask(ActivityJobs.TOWER, skip)).opcode);
		assertEquals(10, hero.gold);
		in = last(ask(ActivityJobs.TOWER, new Wire.Out().i32(1).i32(0).i32(0).toBytes())).in();
		in.readInt();
		assertEquals(2, in.readInt());
	}

	@Test
	public void vipByTheMonthsTopUp() throws Exception {
		// Nothing recharged: VIP 1 refused, as an unknown level.
		assertEquals(0, last(ask(ActivityJobs.VIP, new Wire.Out().i32(1).toBytes())).opcode);
		assertEquals(0, last(ask(ActivityJobs.VIP, new Wire.Out().i32(3).toBytes())).opcode);
		// 800 recharged: VIP 2 for 30 days; renewed, it lasts 30 days more; VIP 1 below it is refused.
		hero.recharged = 800;
		DataInputStream in = last(ask(ActivityJobs.VIP, new Wire.Out().i32(2).toBytes())).in();
		long expiry = in.readLong();
		assertEquals(2, in.readInt());
		assertEquals(30, Math.round((expiry - System.currentTimeMillis()) / 86400000.0));
		in = last(ask(ActivityJobs.VIP, new Wire.Out().i32(2).toBytes())).in();
		assertEquals(expiry + 30 * 86400000L, in.readLong());
		assertEquals(0, last(ask(ActivityJobs.VIP, new Wire.Out().i32(1).toBytes())).opcode);
		assertEquals(2, world.jobs.stream().filter(ActivityJobs.class::isInstance).map(a -> ((ActivityJobs) a).vips.get(hero)[0])
				.findFirst().get().longValue());
	}

	@Test
	public void aChallengeIsReplayedRoundByRoundTakesATryAndAddTimeBuysOneForGold() throws Exception {
		// Fire Bolt every round against this character's Fire Bolt, Iron Skin...: a tie loses, so three rounds lost
		// take its hp (30 a level and a point of constitution: 330) a third at a time; no rank changes.
		Hero other = new Hero(2, "Other", 0, 1, 0, 0, 0);
		other.skills.add(101);
		ActivityJobs area = world.jobs.stream().filter(ActivityJobs.class::isInstance).map(ActivityJobs.class::cast).findFirst().get();
		CharacterJobs skills = world.jobs.stream().filter(CharacterJobs.class::isInstance).map(CharacterJobs.class::cast).findFirst().get();
		area.contestRanks.put(other, 1);
		DataInputStream in = last(ask(ActivityJobs.CONTEST, new Wire.Out().i8(7).i32(2).i32(0).toBytes())).in();
		assertEquals(7, in.readByte());
		in.skipBytes(12);
		assertEquals(2, in.readInt());
		assertEquals(0, in.readInt());
		in.skipBytes(8);
		assertEquals(10, in.readInt());
		in.skipBytes(8 * skills.skills.get(101).record().length + 2 * skills.skills.get(102).record().length);
		String fighters = in.readUTF();
		assertEquals(fighters, true, fighters.matches("2\\|1\\|2\\|330\\|100\\|[0-9a-f]*\\|Hero;12\\|2\\|2\\|330\\|100\\|[0-9a-f]*\\|Other;"));
		assertEquals("1|2|0|90|1|11|11|101|-110|0|0|0;2|2|0|80|1|11|1|101|-110|0|0|0;3|2|0|70|1|11|11|101|-110|0|0|0;", in.readUTF());
		assertEquals(2, (int) area.contestRanks.get(hero));
		assertEquals(ActivityJobs.CONTEST_TRIES - 1, area.contestTries.get(hero)[1]);
		// Out of tries: refused, even after the cooldown; add time without the gold refused, with it one try more.
		area.contestLast.remove(hero);
		area.contestTries.get(hero)[1] = 0;
		assertEquals(0, last(ask(ActivityJobs.CONTEST, new Wire.Out().i8(7).i32(2).i32(0).toBytes())).opcode);
		hero.gold = 5;
		assertEquals(0, last(ask(ActivityJobs.CONTEST, new byte[] { 6 })).opcode);
		hero.gold = 100;
		in = last(ask(ActivityJobs.CONTEST, new byte[] { 6 })).in();
		assertEquals(6, in.readByte());
		in.readLong();
		assertEquals(1, in.readInt());
		assertEquals(2, in.readInt());
		assertEquals(100 - ActivityJobs.CONTEST_TRY_GOLD, hero.gold);
		assertEquals(ActivityJobs.CONTEST, last(ask(ActivityJobs.CONTEST, new Wire.Out().i8(7).i32(2).i32(0).toBytes())).opcode);
		assertEquals(0, area.contestTries.get(hero)[1]);
	}

	/** A tower request's reply, read to its challenges left and the i32 after it (a fight's guard group). */
	private int[] towerLeft(int kind, int level, int option) throws Exception {
		DataInputStream in = last(ask(ActivityJobs.TOWER, new Wire.Out().i32(kind).i32(level).i32(option).toBytes())).in();
		assertEquals(kind, in.readInt());
		assertEquals(level, in.readInt());
		in.readUTF();
		for (int i = 0; i < 3; i++) {
			if (in.readByte() == 1) {
				in.skipBytes(in.readShort() + 4);
			}
		}
		return new int[] { in.readInt(), in.readInt() };
	}

	/** The battle's report (BattleJobs.REPORT): won or lost, the foes beaten. */
	private void report(boolean won, int... beaten) {
		Wire.Out out = new Wire.Out().i8(won ? 1 : 0).i8(won ? 0 : 1).i8(beaten.length);
		for (int foe : beaten) {
			out.i32(foe);
		}
		ask(BattleJobs.REPORT, out.i8(0).toBytes());
	}

	@Test
	public void theTowerFightTakesAChallengeAWonOneMovesOnAndTheResetGivesTheDayBack() throws Exception {
		// Only the level stood on is fought, and no move before its guard is beaten.
		assertEquals(0, last(ask(ActivityJobs.TOWER, new Wire.Out().i32(3).i32(2).i32(0).toBytes())).opcode);
		assertEquals(0, last(ask(ActivityJobs.TOWER, new Wire.Out().i32(2).i32(2).i32(0).toBytes())).opcode);
		// A fight: a challenge of the day's 3 taken, the guard's group named; lost, no move.
		assertEquals(2, towerLeft(3, 1, 0)[0]);
		report(false);
		assertEquals(0, last(ask(ActivityJobs.TOWER, new Wire.Out().i32(2).i32(2).i32(0).toBytes())).opcode);
		assertEquals(1, hero.towerLevel);
		// Won: the move to level 2 gives level 1's rewards, once.
		int[] fight = towerLeft(3, 1, 0);
		assertEquals(1, fight[0]);
		assertEquals(1501, fight[1]);
		int potions = world.items.count(hero, 2001);
		report(true, 1501);
		assertEquals(1, towerLeft(2, 2, 0)[0]);
		assertEquals(2, hero.towerLevel);
		assertEquals(potions + 2, world.items.count(hero, 2001));
		assertEquals(0, last(ask(ActivityJobs.TOWER, new Wire.Out().i32(2).i32(3).i32(0).toBytes())).opcode);
		// The last challenge taken, the next fight hears -547 (the view's own message of none left).
		assertEquals(0, towerLeft(3, 2, 0)[0]);
		DataInputStream in = last(ask(ActivityJobs.TOWER, new Wire.Out().i32(3).i32(2).i32(0).toBytes())).in();
		assertEquals(-547, in.readShort());
		assertEquals(ActivityJobs.TOWER, in.readUnsignedByte());
		// The reset costs 50 silver: short of it, refused; paid, the day's 3 challenges are back.
		hero.silver = 49;
		assertEquals(0, last(ask(ActivityJobs.TOWER, new Wire.Out().i32(4).i32(2).i32(1).toBytes())).opcode);
		hero.silver = 50;
		assertEquals(3, towerLeft(4, 2, 1)[0]);
		assertEquals(0, hero.silver);
	}

	@Test
	public void theTowerIsLeftForTheMapCameFrom() throws Exception {
		// Out of the tower the leave is refused; in it, the character goes back to where it entered the map it came
		// from (none known: the first map's start), the answer the scene ending in the map's load.
		assertEquals(0, last(ask(ActivityJobs.TOWER_LEAVE, new byte[0])).opcode);
		ActivityJobs area = world.jobs.stream().filter(ActivityJobs.class::isInstance).map(ActivityJobs.class::cast).findFirst().get();
		hero.mapId = ActivityJobs.TOWER_MAP;
		assertEquals(World.STATE, last(ask(ActivityJobs.TOWER_LEAVE, new byte[0])).opcode);
		assertEquals(world.firstMap, hero.mapId);
		area.towerCameFrom.put(hero, new int[] { 7, 3, 4 });
		hero.mapId = ActivityJobs.TOWER_MAP;
		ask(ActivityJobs.TOWER_LEAVE, new byte[0]);
		assertEquals(7, hero.mapId);
		assertEquals(3, hero.x);
	}
}
