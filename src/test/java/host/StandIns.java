package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import game.main.GameView;
import lantenor.services.ServicesStandIn;
import mmo3.android.chatinput.Widget;
import mmo3.android.net.NetRequest;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.TextLabel;
import standin.server.GameServer;
import standin.server.World;

/**
 * The stand-in game server and pay/log services on free loopback ports, with the settings that point
 * the client at them, for the tests that run the program in its host.
 */
final class StandIns {
	final GameServer server;
	final ServicesStandIn services;
	/** Read once, when the class loads: another test of this JVM may have loaded it already. */
	private final String override = NetRequest.serverOverride;

	/** The stand-ins, the game server's world from its default data file. */
	StandIns() throws Exception {
		this(World.DATA);
	}

	/** The stand-ins, the game server's world from this data file (relative to the repository root) and these lines after it. */
	StandIns(String data, String... more) throws Exception {
		if (more.length > 0) {
			java.nio.file.Path both = java.nio.file.Files.createTempFile("world", ".txt");
			java.nio.file.Files.copy(java.nio.file.Paths.get(data), both, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			java.nio.file.Files.write(both, java.util.Arrays.asList(more), java.nio.file.StandardOpenOption.APPEND);
			both.toFile().deleteOnExit();
			data = both.toString();
		}
		System.setProperty("standin.server.data", data);
		server = GameServer.start();
		services = new ServicesStandIn(0);
		System.setProperty("game.server", server.address());
		NetRequest.serverOverride = server.address();
		System.setProperty("lantenor.pay.url", services.baseUrl() + "gs/");
		System.setProperty("lantenor.cdkey.url", services.baseUrl() + "gamelog/usecdkey.do");
		System.setProperty("lantenor.log.url", services.baseUrl() + "gamelog/gamelog.do");
	}

	/** The game thread stays, idle; the stand-ins stop and the settings go. */
	void stop() {
		GameView.paused = true;
		server.stop();
		services.stop();
		NetRequest.serverOverride = override;
		System.clearProperty("game.server");
		System.clearProperty("standin.server.data");
		System.clearProperty("lantenor.pay.url");
		System.clearProperty("lantenor.cdkey.url");
		System.clearProperty("lantenor.log.url");
	}

	/**
	 * Walks the start flow as a player does (the title, the sign-in, a new character named Hero, its
	 * login) until the world with its HUD is up, and returns the account that plays it. The events
	 * given are played on the create screen first (a school's tab).
	 */
	World.Account enterWorld(Start host, String... onCreate) throws Exception {
		host.launch();
		assertTrue("title", reach(host, 1, 20000));
		host.turn(2000);
		host.play("tap 400 300");
		assertTrue("create, not " + GameView.currentState, reach(host, 16, 15000));
		host.turn(2000);
		for (String event : onCreate) {
			host.play(event);
		}
		host.play("tap 230 330");
		host.turn(500);
		host.play("text Hero");
		host.turn(500);
		host.play("tap 260 375");
		assertTrue("list, not " + GameView.currentState, reach(host, 6, 5000));
		host.turn(2000);
		host.play("tap 655 388");
		assertTrue("world, not " + GameView.currentState, reach(host, 11, 15000));
		host.turn(2000);
		assertTrue("the HUD (or the newbie guide's finger) on top", TouchDispatcher.topLayer().layer == 20000 || TouchDispatcher.topLayer().layer == 15001);
		return server.world().accounts().get(0);
	}

	/** Lets time go by in the host until the game view is in this state, at most ms. */
	static boolean reach(Start host, int state, long ms) throws InterruptedException {
		for (long waited = 0; waited < ms && GameView.currentState != state; waited += 100) {
			host.turn(100);
		}
		return GameView.currentState == state;
	}

	/** Lets time go by in the host, 100 ms a turn, until the condition holds, at most ms; whether it holds. */
	static boolean until(Start host, long ms, java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (long waited = 0; waited < ms && !done.call(); waited += 100) {
			host.turn(100);
		}
		return done.call();
	}

	/** A copy of the frame last shown, or null before the surface is made. */
	static android.graphics.Bitmap frame() {
		for (Start.HostSurface s : Start.surfaces) {
			if (s.created) {
				return s.snapshot();
			}
		}
		return null;
	}

	/** The colour (RGB) of the frame last shown at x, y. */
	static int pixel(int x, int y) {
		android.graphics.Bitmap frame = frame();
		return frame == null ? -1 : frame.getPixel(x, y) & 0xffffff;
	}

	/** Taps this point of the screen, lets 1.5 s go by and gives the layer on top then. */
	static ContainerWidget tap(Start host, int x, int y) throws Exception {
		host.play("tap " + x + " " + y);
		host.turn(1500);
		ContainerWidget top = TouchDispatcher.topLayer();
		assertNotNull(top);
		return top;
	}

	/** The Society button of the HUD (token 6), then the Society window's tab at this x: the panel it shows. */
	static Object society(Start host, int tab) throws Exception {
		tap(host, 150, 450);
		return layout(tap(host, tab, 32));
	}

	/** The panel a tab panel shows. */
	static Object layout(ContainerWidget panel) throws Exception {
		return field(panel, app.android.barrier.TabPanel.class, "layout");
	}

	/** The server holds this and the client shows it (money or a count of items, on both sides). */
	static void assertBoth(int expected, int server, int client) {
		assertEquals(expected, server);
		assertEquals(expected, client);
	}

	/** The active clickable widget of this id (zOrder) in the layer, or null. */
	static ClickableView byId(ContainerWidget layer, int id) {
		for (int i = 0; layer.getChildAt(i) != null; i++) {
			Widget child = layer.getChildAt(i);
			ClickableView found = child instanceof ClickableView && ((ClickableView) child).zOrder == id
					&& child.isActive() ? (ClickableView) child
							: child instanceof ContainerWidget ? byId((ContainerWidget) child, id) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The widget of the layer whose text is this (a label or a button), or null. */
	static Widget byText(ContainerWidget layer, String text) {
		for (int i = 0; layer.getChildAt(i) != null; i++) {
			Widget child = layer.getChildAt(i);
			Widget found = child instanceof TextLabel && text.equals(((TextLabel) child).getText()) ? child
					: child instanceof ContainerWidget ? byText((ContainerWidget) child, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the middle of the widget's part that its containers let a touch reach. */
	static void tapAt(Start host, Widget widget) throws Exception {
		assertNotNull(widget);
		int[] at = widget.getAbsolutePosition();
		int left = at[0], top = at[1], right = left + widget.width, bottom = top + widget.height;
		for (Widget outer = widget.parent; outer != null; outer = outer.parent) {
			int[] o = outer.getAbsolutePosition();
			left = Math.max(left, o[0]);
			top = Math.max(top, o[1]);
			right = Math.min(right, o[0] + outer.width);
			bottom = Math.min(bottom, o[1] + outer.height);
		}
		assertTrue("reachable: " + widget, left < right && top < bottom);
		host.play("tap " + (left + right) / 2 + " " + (top + bottom) / 2);
		host.turn(1000);
	}

	/** The value of the object's field of this name, declared in its class or a superclass. */
	static Object field(Object owner, String name) throws Exception {
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException ex) {
				// on to the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** The value of the object's field of this name, declared in this class. */
	static Object field(Object owner, Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The first active widget whose click listener is of this class (by simple name). */
	static Widget byListener(Object w, String listener) throws Exception {
		if (w instanceof ClickableView) {
			Object l = field(w, ClickableView.class, "clickListener");
			if (l != null && l.getClass().getSimpleName().equals(listener) && ((Widget) w).isActive()) {
				return (Widget) w;
			}
		}
		if (w instanceof ContainerWidget) {
			java.util.List<?> children = (java.util.List<?>) field(w, ContainerWidget.class, "children");
			for (Object child : children == null ? java.util.Collections.emptyList() : children) {
				Widget found = byListener(child, listener);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The text of the dialog on top (a tip or a server dialog), null if none is open. */
	static String tip() {
		// Between two layers (a screen's change on the game thread) none may be on top.
		ContainerWidget top = TouchDispatcher.topLayer();
		return top != null && top.layer == 15001 ? text(top) : null;
	}

	/** The first text of more than one character in the widget or its children (not the close button's). */
	static String text(Widget widget) {
		if (widget instanceof TextLabel && ((TextLabel) widget).getText() != null
				&& ((TextLabel) widget).getText().length() > 1 && widget.zOrder != 8003) {
			return ((TextLabel) widget).getText();
		}
		if (widget instanceof ContainerWidget) {
			ContainerWidget container = (ContainerWidget) widget;
			for (int i = 0; i < container.getChildCount(); i++) {
				String text = text(container.getChildAt(i));
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}
}
