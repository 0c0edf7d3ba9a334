/*
 * Builds a BattleSchedule from two strings, one of battles and one of rounds, calls loadBattles,
 * then reads the battles back by id, by index and by polling rounds. An unknown battle id makes
 * the lookup throw.
 */
package mmo3.main.contest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The contest replay data: battles and rounds parsed from ';'-terminated entries. */
public class BattleScheduleTest {

	@Test
	public void parsesBattlesAndRoundsInOrder() {
		// The text "tail" after the last ';' is not a battle, so the size is 2. The round entry
		// ends with "2|5|6|1|9", which gives the skills {5, 6} and the item {9}.
		BattleSchedule schedule = new BattleSchedule("1|7|2|10|20|0a0|North;2|8|3|30|40|ff|South;tail",
				"1|7|3|4|8|50|60|2|9|11|2|5|6|1|9;");
		schedule.loadBattles();

		assertEquals(2, schedule.size());
		BattleData north = schedule.findBattle(7);
		assertEquals("North", north.name);
		assertEquals(10, north.curX);
		assertArrayEquals(new byte[] {0x0a, 0x00}, north.mapData);
		assertEquals(8, schedule.getBattle(1).id);

		BattleRound round = schedule.pollRound();
		assertEquals(2, round.teamId);
		assertEquals(8, round.rightId);
		assertArrayEquals(new byte[] {5, 6}, round.skillIds);
		assertArrayEquals(new byte[] {9}, round.itemIds);
		// The single round has been taken, so the next poll is null.
		assertNull(schedule.pollRound());
	}

	/**
	 * findBattle throws on an id that no battle has rather than returning null.
	 */
	@Test(expected = RuntimeException.class)
	public void unknownBattleIdThrows() {
		BattleSchedule schedule = new BattleSchedule("1|7|2|10|20|00|North;", "");
		schedule.loadBattles();
		schedule.findBattle(99);
	}
}
