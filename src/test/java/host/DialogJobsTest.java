package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import game.main.GameView;
import game.main.MainActivity;
import mmo3.android.chatinput.Widget;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.TextLabel;
import standin.server.OtherClient;
import standin.server.Wire.Command;
import standin.server.World;

/**
 * Jobs that a shared field or a dialog's button id kept from their work: a guild leader's rank
 * (the record's state, which isDead reads) and the dialogs whose OK acted on another id.
 */
public class DialogJobsTest extends InTheWorld {
	/** Each test enters the world of its own data lines. */
	@Override
	String data() {
		return null;
	}

	/**
	 * The leader of Oakshield (state 100, its rank, not dead) finds the guide from the schedule and
	 * walks there, then, at level 16, attacks a rival from the nearby list: the fight starts.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.dialog.leader")
	public void aGuildLeaderFindsTheNpcAndStartsAPk() throws Exception {
		enter(World.DATA, "character level 5");
		account.playing.guildId = 1;
		account.playing.guildName = "Oakshield";
		account.playing.guildPosition = 100;
		tap(770, 90); // the refresh brings the record
		assertTrue("the leader", waitFor(() -> GameState.instance.player.guildRank == 100));
		assertTrue(GameState.instance.player.isDead());
		// Quest 1 taken at the guide (16, 10); the schedule's held quest, Find way, its one option.
		tap(396, 255);
		tap(300, 309);
		tap(400, 390);
		assertTrue("taken", waitFor(() -> GameState.findQuest((short) 1) != null));
		tap(30, 450);
		tap(200, 240);
		assertTrue(tap(630, 398) instanceof PopupDialog);
		tap(400, 335);
		assertTrue("walked to the guide", waitFor(() -> account.playing.x == 16));
		assertEquals(16, GameState.instance.player.posX / 24);
		assertEquals(11, account.playing.y);
		host.play("shot leader_walked");
		account.playing.level = 16;
		tap(770, 90);
		assertTrue("level 16", waitFor(() -> GameState.instance.player.level == 16));
		OtherClient rival = new OtherClient(standIns.server.world(), "Rival", 100099);
		rival.standAt(14, 11);
		assertTrue("the rival comes", waitFor(() -> GameState.findUnit(100099) != null && GameState.findUnit(100099).getTileX() == 14));
		ContainerWidget nearby = TouchDispatcher.topLayer();
		for (int i = 0; i < 3 && nearby.layer != 12019; i++) {
			nearby = tap(560, 180); // HUD 11, the players tab
		}
		final ContainerWidget players = nearby;
		assertTrue("its cell", waitFor(() -> label(players, "Rival") != null));
		StandIns.tapAt(host, label(players, "Rival").parent);
		StandIns.tapAt(host, label(TouchDispatcher.topLayer(), MainActivity.instance.getString(R.string.pk)));
		assertTrue("the fight", waitFor(() -> GameView.activeScene != null && GameView.currentState == 20));
		host.play("shot leader_pk");
		boolean heard = false;
		for (Command command : rival.send(136, new byte[0])) {
			heard |= command.opcode == 210;
		}
		assertTrue("the server tells the rival", heard);
	}

	/**
	 * The settings' second tab (SettingsScreen): its Reset asks, and the OK puts the page's options
	 * back; on the battle chat page a line's edit takes the typed text at its OK.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.dialog.settings")
	public void settingsResetAndBattleChatLineTakeTheirOk() throws Exception {
		enter(World.DATA);
		tap(710, 30);
		tap(650, 158);
		ContainerWidget settings = tap(382, 32);
		tap(649, 220); // the view page: other players' names, Show none
		assertEquals(2, GameState.screenMode);
		StandIns.tapAt(host, label(settings, MainActivity.instance.getString(R.string.reset_status)));
		host.play("shot settings_reset_asked");
		StandIns.tapAt(host, label(TouchDispatcher.topLayer(), MainActivity.instance.getString(R.string.ok)));
		assertEquals(0, GameState.screenMode);
		tap(164, 343); // the battle chat page
		host.play("shot settings_chat_page");
		StandIns.tapAt(host, byId(settings, 16384));
		tap(400, 231); // its field
		host.play("text Hold the line");
		host.turn(500);
		StandIns.tapAt(host, label(TouchDispatcher.topLayer(), MainActivity.instance.getString(R.string.ok)));
		assertEquals("Hold the line", GameState.instance.player.chatMessagesAlt[0]);
		host.play("shot settings_chat_edited");
	}

	/**
	 * Above level 20 the guide's quest opens in a dialog (not the quest panel): its accept button
	 * takes the quest, in the client and on the server.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.dialog.mission")
	public void aQuestAcceptedFromTheNpcsDialogAboveLevel20() throws Exception {
		enter(World.DATA, "character level 25");
		assertTrue(tap(396, 255) instanceof PopupDialog); // the guide's menu
		tap(300, 315); // its second quest, Meadow walk (the first has the newbie guide's finger)
		host.play("shot mission_dialog");
		StandIns.tapAt(host, label(TouchDispatcher.topLayer(), MainActivity.instance.getString(R.string.accept_mission)));
		assertTrue("taken", waitFor(() -> account.playing.quests.size() == 1));
		assertNotNull(GameState.findQuest(account.playing.quests.get(0).shortValue()));
		host.play("shot mission_accepted");
	}

	/** The visible active clickable widget of this id (zOrder) inside the widget, or null. */
	private static Widget byId(Widget widget, int id) {
		if (widget.zOrder == id && widget instanceof ClickableView && widget.isActive() && widget.isVisibleNow()) {
			return widget;
		}
		for (int i = 0; widget.isVisibleNow() && widget instanceof ContainerWidget && ((ContainerWidget) widget).getChildAt(i) != null; i++) {
			Widget found = byId(((ContainerWidget) widget).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The first text label inside the widget whose text starts so, or null. */
	private static TextLabel label(Widget widget, String start) {
		if (widget instanceof TextLabel && String.valueOf(((TextLabel) widget).getText()).startsWith(start)) {
			return (TextLabel) widget;
		}
		for (int i = 0; widget instanceof ContainerWidget && ((ContainerWidget) widget).getChildAt(i) != null; i++) {
			TextLabel found = label(((ContainerWidget) widget).getChildAt(i), start);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A condition of the client's or the server's state. */
	private interface Condition {
		boolean holds() throws Exception;
	}

	private boolean waitFor(Condition condition) throws Exception {
		return StandIns.until(host, 6000, condition::holds);
	}

	private ContainerWidget tap(int x, int y) throws Exception {
		return StandIns.tap(host, x, y);
	}
}
