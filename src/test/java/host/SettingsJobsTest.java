package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;

import app.android.barrier.SettingMenu;
import game.android.battle.GameState;
import mmo3.android.archive.SoundManager;
import mmo3.android.chatinput.Widget;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.list.ContainerWidget;

/** Settings, rename and the newbie guide, as a player reaches them from the world. */
public class SettingsJobsTest extends InTheWorld {
	@Test
	@Config(instrumentedPackages = "host.job.settings.volumes")
	public void settingsResetSetsTheVolumes() throws Exception {
		// The system tooltip's rows take taps across their width: its hidden scroll arrows
		// neither draw nor take taps.
		assertEquals(15002, tap(710, 30).layer);
		host.play("shot settings_tooltip");
		ContainerWidget top = tap(650, 158);
		assertTrue("the settings, not " + top, top instanceof SettingMenu);
		// A drag along a slider's track sets its volume: music's knob (at 50) to the far right,
		// the effects' to the far left.
		host.play("drag 560 252 720 252");
		host.turn(1000);
		assertEquals(100, SoundManager.getMusicVolume());
		host.play("drag 558 324 300 324");
		host.turn(1000);
		assertEquals(0, SoundManager.getEffectVolume());
		host.play("shot settings_dragged");
		// Reset, then OK: the music and effects sliders go back to 50 and 100.
		tap(506, 386);
		tap(400, 265);
		assertEquals(100, SoundManager.getEffectVolume());
		assertEquals(50, SoundManager.getMusicVolume());
		host.play("shot settings_game");
		// The left column's Other setting row opens its page: its first flow rate (Saver) takes a tap.
		tap(165, 253);
		tap(475, 203);
		host.play("shot settings_other");
		assertEquals(0, GameState.speedIndex);
		assertTrue(option(475, 203, 0x8000).hidden);
	}

	@Test
	@Config(instrumentedPackages = "host.job.settings.toggles")
	public void settingsTogglesAreSavedAndSent() throws Exception {
		// The settings' second tab: on the view page, other players' names Show none (saved); on
		// the battle page, Network battle (sent to the server).
		tap(710, 30);
		tap(650, 158);
		tap(382, 32);
		// The tapped tab, and only it, is marked as the chosen one.
		assertTrue(option(382, 32, 1).hidden);
		assertTrue(!option(282, 32, 0).hidden);
		tap(649, 220);
		assertEquals(2, GameState.screenMode);
		tap(164, 297);
		byte[] before = account.settings;
		tap(688, 214);
		for (int i = 0; i < 30 && account.settings == before; i++) {
			host.turn(100);
		}
		host.play("shot settings_toggles");
		assertTrue(GameState.autoBattle);
		assertEquals("the blob's battle byte on the server", 1, account.settings[7]);
		// The pressed option is marked and its neighbour not.
		assertTrue(option(688, 214, 67108864 | 1).hidden);
		assertTrue(!option(516, 214, 67108864).hidden);
	}

	/** The option button of this id under x, y. */
	private static Widget option(int x, int y, int id) {
		Widget w = TouchDispatcher.topLayer().findChildAt(x, y);
		while (w.zOrder != id && w.parent != null) {
			w = w.parent;
		}
		assertEquals(id, w.zOrder);
		return w;
	}

	/** Taps at x, y and lets the job come in; returns the layer on top. */
	private ContainerWidget tap(int x, int y) throws Exception {
		return StandIns.tap(host, x, y);
	}
}
