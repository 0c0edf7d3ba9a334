package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import app.android.barrier.ChatInfo;
import app.android.barrier.SchedulePanel;
import app.android.barrier.TabPanel;
import app.android.barrier.WorldMapPanel;
import game.android.battle.GameState;
import game.main.GameView;
import mmo3.android.trade.GiftItem;
import mmo3.android.trade.MissionPanel;
import mmo3.android.ui.findway.FindWayPanel;
import mmo3.android.ui.findway.FindWayInfo;
import mmo3.android.ui.findway.TimeTaskScreen;
import mmo3.android.ui.list.ExpandableMenu;
import mmo3.android.ui.PopupDialog;
import mmo3.android.chatinput.Widget;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.screen.TouchDispatcher;
import standin.server.World;

/**
 * The schedule, quest and NPC jobs, the world map and guild war on it, as a player runs them from
 * the world.
 */
public class QuestJobsTest extends InTheWorld {
	/** Each test enters the world of its own data lines. */
	@Override
	String data() {
		return null;
	}

	@Test
	@Config(instrumentedPackages = "host.job.quest.schedule")
	public void scheduleOpensOnTheQuestsTheServerOffers() throws Exception {
		enter(5);
		// The schedule label is the first of the feature row; below level 15 it opens on the quest
		// tab (4, open from level 2) and remembers it.
		ContainerWidget top = tap(30, 450);
		assertTrue("the schedule, not " + top, top instanceof SchedulePanel);
		assertEquals(4, GameState.savedMode);
		MissionPanel quests = (MissionPanel) field(TabPanel.class, top, "layout");
		assertEquals(4, field(MissionPanel.class, quests, "mode"));
		StandIns.until(host, 3000, () -> !field(MissionPanel.class, quests, "loadedCount").equals(0));
		host.play("shot quest-schedule");
		// The quests up to level 5 that the character neither holds nor finished: 1 and 5.
		assertEquals(2, field(MissionPanel.class, quests, "loadedCount"));
		assertEquals(0, account.playing.quests.size());
	}

	@Test
	@Config(instrumentedPackages = "host.job.quest.lists")
	public void dungeonAndActivityListsLeadToTheirMap() throws Exception {
		enter(15);
		ContainerWidget top = tap(30, 450);
		// The dungeon tab (the third of the strip, from level 14): the server's dungeons of level 15,
		// the caves (not the vaults of level 30).
		tap(316, 32);
		MissionPanel dungeons = loaded(top);
		assertEquals(1, dungeons.menuList.getItemCount());
		assertEquals("River caves", field(GiftItem.class, dungeons.menuList.getSelectedItem(), "name"));
		host.play("shot quest-dungeons");
		// The activity tab: the fair of level 1 (not the arena night of level 20), selected; its
		// Participate button (the right pane's bottom row) leads to its map, Riverton.
		tap(416, 32);
		MissionPanel activities = loaded(top);
		assertEquals(1, activities.menuList.getItemCount());
		host.play("shot quest-activities");
		tap(540, 398);
		assertInRiverton();
		host.play("shot quest-activity-map");
	}

	/** The travel to Riverton (map 7) done, on both sides, and the world shown. */
	private void assertInRiverton() throws Exception {
		StandIns.until(host, 5000, () -> GameState.currentMapId == 7);
		assertTrue(StandIns.reach(host, 11, 10000));
		assertEquals(7, account.playing.mapId);
		assertEquals(7, GameState.currentMapId);
	}

	/** The schedule's list page on show, once the server's list is in. */
	private MissionPanel loaded(ContainerWidget schedule) throws Exception {
		MissionPanel page = (MissionPanel) field(TabPanel.class, schedule, "layout");
		StandIns.until(host, 3000, () -> page.menuList != null && page.menuList.getItemCount() != 0);
		return page;
	}

	@Test
	@Config(instrumentedPackages = "host.job.quest.npc")
	public void questTakenAndHandedInAtTheNpc() throws Exception {
		enter(5);
		// The guide (tile 1) gives quests 1, 5 and 30 (level 15): with the world come its quests.
		assertEquals(3, GameState.findNpc(1).tasks.size());
		// It stands on tile 16, 10 (24 px tiles), the view at the map's corner. Its menu offers the
		// two quests of the character's level; the first opens the quest's panel, and its button
		// (352-448, 372-408) takes it.
		assertTrue(tap(396, 255) instanceof PopupDialog);
		host.play("shot quest-npc");
		assertTrue(tap(300, 309) instanceof mmo3.android.ui.MissionPanel);
		host.play("shot quest-offer");
		tap(400, 390);
		StandIns.until(host, 3000, () -> GameState.findQuest((short) 1) != null);
		assertEquals(Arrays.asList(1), account.playing.quests);
		assertNotNull(GameState.findQuest((short) 1));
		// Back at the guide, the held quest heads its menu; done (it asks nothing), it is handed in.
		tap(396, 255);
		assertTrue(tap(300, 309) instanceof mmo3.android.ui.MissionPanel);
		host.play("shot quest-handin");
		tap(400, 390);
		StandIns.until(host, 3000, () -> GameState.isQuestDone(1));
		assertNull(GameState.findQuest((short) 1));
		assertEquals(Arrays.asList(1), account.playing.questsDone);
		assertEquals(0, account.playing.quests.size());
		assertEquals(100, account.playing.experience);
	}

	@Test
	@Config(instrumentedPackages = "host.job.quest.giveup")
	public void questGivenUpInTheSchedule() throws Exception {
		enter(5);
		// Quest 5 (finished at level 6) taken at the guide: its menu's second row.
		tap(396, 255);
		tap(300, 319);
		tap(400, 390);
		StandIns.until(host, 3000, () -> GameState.findQuest((short) 5) != null);
		assertEquals(Arrays.asList(5), account.playing.quests);
		// In the schedule's quest tab the held quest heads the list (the row under "Have accept",
		// 90-338 x 220-260); Delete (350-530 x 380-415) asks, and OK (100-700 x 256-301) gives it up.
		tap(30, 450);
		tap(200, 240);
		assertTrue(tap(440, 398) instanceof PopupDialog);
		tap(400, 278);
		StandIns.until(host, 3000, () -> GameState.findQuest((short) 5) == null);
		host.play("shot quest-given-up");
		assertNull(GameState.findQuest((short) 5));
		assertEquals(0, account.playing.quests.size());
		assertEquals(0, account.playing.questsDone.size());
	}

	@Test
	@Config(instrumentedPackages = "host.job.quest.findnpc")
	public void questNpcFoundFromTheSchedule() throws Exception {
		enter(5);
		// Quests 5 and 1 taken at the guide (its menu's second row, twice); the player stands on 12, 10.
		for (int quest : new int[] {5, 1}) {
			tap(396, 255);
			tap(300, 319);
			tap(400, 390);
			StandIns.until(host, 3000, () -> GameState.findQuest((short) quest) != null);
		}
		assertEquals(Arrays.asList(5, 1), account.playing.quests);
		// The schedule's held quests: the second row (First errand, 90-338 x 265-310) picks quest 1;
		// Find way (530-730 x 380-415) asks, and its one option walks to the quest's NPC, the guide.
		ContainerWidget top = tap(30, 450);
		MissionPanel quests = (MissionPanel) field(TabPanel.class, top, "layout");
		tap(200, 288);
		assertEquals(1, field(MissionPanel.class, quests, "selectedIndex"));
		assertTrue(tap(630, 398) instanceof PopupDialog);
		host.play("shot quest-find-npc");
		tap(400, 335);
		StandIns.until(host, 5000, () -> account.playing.x == 16);
		host.play("shot quest-npc-found");
		// The guide stands on 16, 10: the player stops beside it, in the client and on the server.
		assertEquals(16, GameState.instance.player.posX / 24);
		assertEquals(11, GameState.instance.player.posY / 24);
		assertEquals(16, account.playing.x);
		assertEquals(11, account.playing.y);
	}

	@Test
	@Config(instrumentedPackages = "host.job.quest.daily")
	public void dailyTasksOfTheLevel() throws Exception {
		enter(15);
		// From level 15 the schedule opens on its guide (tab 0); the daily tab is the second of the
		// strip (100 px tabs from x 42).
		ContainerWidget top = tap(30, 450);
		assertEquals(0, GameState.savedMode);
		tap(216, 32);
		TimeTaskScreen daily = (TimeTaskScreen) field(TabPanel.class, top, "layout");
		ContainerWidget list = daily.contentView;
		StandIns.until(host, 3000, () -> ((ExpandableMenu) list).items != null);
		host.play("shot quest-daily");
		// The server's tasks of level 15 (Bandit hunt 10-99, Night watch 15-99; not Herb picking
		// 1-9) and the time task the screen adds second.
		List<?> rows = ((ExpandableMenu) list).items;
		assertEquals(3, rows.size());
		assertEquals("Bandit hunt", task(rows.get(0)));
		assertEquals("Night watch", task(rows.get(2)));
		// Its "Find way" (the open row's button) leads to the map of its way, Riverton.
		StandIns.tapAt(host, daily.findChildById(5));
		assertInRiverton();
		host.play("shot quest-daily-way");
	}

	@Test
	@Config(instrumentedPackages = "host.job.quest.tracker")
	public void followedQuestShowsInTheHudTracker() throws Exception {
		enter(20);
		// Quest 1 taken at the guide (its menu's First errand row, then Accept); the schedule opens
		// on its guide tab at this level: its quest tab (516, 32), then Follow beside the title.
		tap(396, 255);
		tap(400, 263);
		tap(400, 407);
		StandIns.until(host, 3000, () -> GameState.findQuest((short) 1) != null);
		ContainerWidget schedule = tap(30, 450);
		tap(516, 32);
		MissionPanel quests = (MissionPanel) field(TabPanel.class, schedule, "layout");
		StandIns.tapAt(host, (Widget) field(MissionPanel.class, quests, "followButton"));
		assertEquals(Arrays.asList((short) 1), field(ChatInfo.class, null, "followedQuests"));
		// Back in the world, the side bar's button (TS) opens the tracker: the quest's row first.
		host.play("back");
		host.turn(1500);
		StandIns.tapAt(host, (Widget) field(ChatInfo.class, ChatInfo.current, "sideBar"));
		ExpandableMenu tracker = (ExpandableMenu) field(ChatInfo.class, ChatInfo.current, "questTracker");
		host.play("shot quest-tracker");
		assertTrue(tracker.isActive());
		Widget row = (Widget) tracker.items.get(0);
		assertEquals(1, ((ClickableView) row).zOrder);
		// Its tap finds the way to the quest's npc, the guide on this map (tile 16): the hero walks
		// there, and the server keeps where it went.
		StandIns.tapAt(host, row);
		StandIns.until(host, 5000, () -> GameState.instance.player.posX == 16 * 24 && account.playing.x == 16);
		assertEquals(16 * 24, GameState.instance.player.posX);
		assertEquals(16, account.playing.x);
		// The world map to Riverton (as worldMapTravel), away from the guide: there the row's tap
		// takes the map jump to the guide's map (map 1), on both sides.
		tap(770, 30);
		tap(560, 332);
		tap(400, 305);
		assertInRiverton();
		tracker = (ExpandableMenu) field(ChatInfo.class, ChatInfo.current, "questTracker");
		if (!tracker.isActive()) {
			StandIns.tapAt(host, (Widget) field(ChatInfo.class, ChatInfo.current, "sideBar"));
		}
		StandIns.tapAt(host, (Widget) tracker.items.get(0));
		StandIns.until(host, 8000, () -> account.playing.mapId == 1 && GameView.currentState != 11);
		assertTrue(StandIns.reach(host, 11, 10000));
		assertEquals(1, account.playing.mapId);
		assertEquals(1, GameState.currentMapId);
		host.play("shot quest-tracker-jumped");
	}

	@Test
	@Config(instrumentedPackages = "host.job.quest.map")
	public void worldMapTravel() throws Exception {
		enter(15);
		// From level 15 the map button (top right) opens the world map on the character's city,
		// Meadow (400, 300 on the map; the view at 200, 202 at zoom 200 under the 76 px title).
		assertTrue(tap(770, 30) instanceof WorldMapPanel);
		// The panel is drawn: the map's ground, not the Meadow's (0x4a7a3a), lies under the cities.
		StandIns.until(host, 3000, () -> StandIns.pixel(300, 330) != 0x4a7a3a);
		assertEquals(0x314931, StandIns.pixel(300, 330));
		host.play("shot quest-map");
		// Riverton (480, 330) is at 560, 332 on the screen: its dialog's Enter (100-700 x
		// 283-328) travels there.
		tap(560, 332);
		host.play("shot quest-city");
		tap(400, 305);
		assertInRiverton();
		assertEquals("Riverton", GameState.currentMap.name);
		// Its ground is drawn in its own colour (0x3a5a7a, as the frame keeps it).
		StandIns.until(host, 3000, () -> StandIns.pixel(400, 300) == 0x39597b);
		assertEquals(0x39597b, StandIns.pixel(400, 300));
		host.play("shot quest-travelled");
	}

	@Test
	@Config(instrumentedPackages = "host.job.quest.war")
	public void guildFlagPlantedInTheWar() throws Exception {
		enter(15);
		// Riverton, at war, by the world map.
		tap(770, 30);
		tap(560, 332);
		tap(400, 305);
		StandIns.until(host, 5000, () -> GameState.currentMapId == 7);
		assertTrue(StandIns.reach(host, 11, 10000));
		assertEquals(1, mmo3.packet.ResultDispatcher.getState().type);
		// The flag post (tile 8, 5; the map 40 px in from the left) offers Submit flag (80-720 x
		// 305-345); its answer tells the flag planted, and the guild's flag stands there.
		ContainerWidget npc = tap(244, 135);
		assertTrue(npc instanceof PopupDialog);
		host.play("shot quest-war-flag");
		// Without a guild the flag is refused with the server's reason; then the character's guild
		// (joining one is the guild jobs').
		tap(400, 325);
		assertTrue(StandIns.until(host, 5000, () -> "Only a guild's member plants its flag".equals(StandIns.tip())));
		host.play("shot quest-war-no-guild");
		Object quests = ((List<?>) StandIns.field(standIns.server.world(), "jobs")).stream()
				.filter(area -> area.getClass().getSimpleName().equals("QuestJobs")).findFirst().get();
		assertEquals(0, ((java.util.Map<?, ?>) StandIns.field(quests, "wars")).get(7));
		StandIns.tapAt(host, StandIns.byId(TouchDispatcher.topLayer(), 8001));
		assertTrue(TouchDispatcher.topLayer() == npc);
		account.playing.guildId = 1;
		ContainerWidget planted = tap(400, 325);
		assertTrue(planted instanceof PopupDialog && planted != npc);
		host.play("shot quest-war-planted");
		assertEquals(1, ((java.util.Map<?, ?>) StandIns.field(quests, "wars")).get(7));
		// With the flag standing (both dialogs closed by their X), the tent (tile 8, 7) offers Attack
		// tent, and falls to the guild.
		tap(593, 217);
		tap(713, 134);
		assertTrue(tap(244, 183) instanceof PopupDialog);
		host.play("shot quest-war-tent");
		assertTrue(tap(400, 325) instanceof PopupDialog);
		host.play("shot quest-war-tent-taken");
		assertEquals(1, ((java.util.Map<?, ?>) StandIns.field(quests, "tents")).get(7 * 256 + 3));
	}

	/** Enters the world with a new character of this level (the world's data file and a character level line). */
	private void enter(int level) throws Exception {
		enter(World.DATA, "character level " + level);
		assertEquals(level, account.playing.level);
	}

	/** The name of the daily task a row of the daily tab shows. */
	private static Object task(Object row) throws Exception {
		return field(FindWayInfo.class, field(FindWayPanel.class, row, "info"), "name");
	}

	/** A field of the client's model that the test reads where the class has no reader. */
	private static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private ContainerWidget tap(int x, int y) throws Exception {
		return StandIns.tap(host, x, y);
	}
}
