package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowUiAutomation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The program's host, not a test: it launches the launcher activity under Robolectric with native
 * graphics on an 800x480 landscape screen, gives each SurfaceView in the window (the game's GameView)
 * an 800x480 surface, keeps the main looper turning in step with the wall clock while the game
 * thread runs, runs the services the program starts, and plays input events read one per line from the file named by -Dstart.events
 * (standard input when that is not set):
 *
 * <pre>
 *   tap X Y              touch down and up at X,Y (screen pixels)
 *   drag X1 Y1 X2 Y2     touch down at X1,Y1, move to X2,Y2 over 400 ms, up
 *   text STRING          fill the open text input (the game's input bar or a dialog's) and confirm it
 *   back                 the back key, down and up
 *   wait MS              let MS milliseconds go by
 *   shot NAME            write the current frame to NAME.png in -Dstart.out (default target/shots)
 *   state                print the game view's state id
 * </pre>
 *
 * Blank lines and lines starting with # are skipped. Surefire's default includes don't match this
 * class, so it runs only when asked: start.sh at the repo root runs it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = {Start.HostSurfaceView.class, Start.HostClock.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Start {
	static final int WIDTH = 800, HEIGHT = 480;
	/** Named, not linked, so the host compiles while the game's classes are still left out of the build. */
	static final String LAUNCHER = "com.lantenor.game.uc.MainActivity";
	static final String GAME_VIEW = "game.main.GameView";
	private static final String END = new String("end of events");

	/** Every surface made since the run began, in the order the views were built. */
	static final List<HostSurface> surfaces = new CopyOnWriteArrayList<HostSurface>();

	private Activity activity;
	private long clockStart, realStart;
	/** The services that startService started, by class name. */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private int startId;

	@Test
	public void run() throws Exception {
		launch();
		BlockingQueue<String> lines = readLines();
		while (true) {
			String line = lines.poll();
			if (line == END)
				break;
			if (line == null)
				turn(10);
			else if (line.trim().length() > 0 && !line.trim().startsWith("#"))
				play(line.trim());
		}
		turn(100);
	}

	/** The status of the program's last System.exit, caught by the host; -1 while there was none. */
	static volatile int exitStatus = -1;

	/**
	 * The program's own System.exit (a call from game.main) does not end the host: it is caught,
	 * its status kept, and the thread that called it ends there; the run goes on until its events
	 * end, so the frames after it can still be written. Any other exit passes.
	 */
	static final class ExitCatcher extends SecurityManager {
		@Override
		public void checkPermission(java.security.Permission permission) {
		}

		@Override
		public void checkPermission(java.security.Permission permission, Object context) {
		}

		@Override
		public void checkExit(int status) {
			for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
				if (frame.getClassName().startsWith("game.main.")) {
					exitStatus = status;
					throw new SecurityException("exit " + status + " caught by the host");
				}
			}
		}
	}

	/** Starts the launcher activity and gives the shown SurfaceViews their surfaces. */
	@SuppressWarnings({ "unchecked", "removal" })
	void launch() throws Exception {
		if (!(System.getSecurityManager() instanceof ExitCatcher))
			System.setSecurityManager(new ExitCatcher());
		exitStatus = -1;
		realStart = System.nanoTime();
		clockStart = SystemClock.uptimeMillis();
		runServices();
		// The device plays every sound and tune: a short clip, as the silent placeholders are.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(LAUNCHER)).setup().get();
		// The window is laid out: the platform now gives each shown SurfaceView its surface.
		for (HostSurface s : surfaces) {
			if (s.view.isShown())
				s.create();
		}
	}

	/** Lines are read on their own thread, so the looper goes on turning while input is awaited. */
	private static BlockingQueue<String> readLines() throws Exception {
		String name = System.getProperty("start.events");
		final InputStream in = name == null || name.isEmpty() ? System.in : new FileInputStream(name);
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread("start-events") {
			public void run() {
				try {
					BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					for (String line; (line = r.readLine()) != null;)
						lines.add(line);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					lines.add(END);
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		return lines;
	}

	void play(String line) throws Exception {
		String[] w = line.split("\\s+");
		switch (w[0]) {
			case "tap":
				touch(f(w[1]), f(w[2]), f(w[1]), f(w[2]), 0, 80);
				break;
			case "drag":
				touch(f(w[1]), f(w[2]), f(w[3]), f(w[4]), 10, 400);
				break;
			case "text":
				type(line.substring(4).trim());
				break;
			case "back":
				long down = SystemClock.uptimeMillis();
				ShadowUiAutomation.injectInputEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
				turn(50);
				ShadowUiAutomation.injectInputEvent(
						new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
				break;
			case "wait":
				turn(Long.parseLong(w[1]));
				break;
			case "shot":
				shot(w[1]);
				break;
			case "state":
				System.out.println("state " + Class.forName(GAME_VIEW).getField("currentState").get(null));
				break;
			default:
				System.out.println("unknown event: " + line);
		}
	}

	private static float f(String s) { return Float.parseFloat(s); }

	/**
	 * Keeps the main looper turning for ms of wall time. The looper's clock is paused, so it is moved
	 * on to match the wall time gone by since the start; posted and delayed work then runs when due.
	 */
	void turn(long ms) throws InterruptedException {
		long end = System.nanoTime() + ms * 1000000L;
		do {
			Thread.sleep(5);
			long behind = clockStart + (System.nanoTime() - realStart) / 1000000L - SystemClock.uptimeMillis();
			if (behind > 0)
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(behind));
			else
				shadowOf(Looper.getMainLooper()).idle();
			runServices();
		} while (System.nanoTime() < end);
	}

	/** Creates and starts the services asked for with startService, and destroys the stopped ones. */
	@SuppressWarnings("unchecked")
	private void runServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
			try {
				ServiceController<? extends Service> service = services.get(name);
				if (service == null) {
					service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
					services.put(name, service);
				}
				service.withIntent(intent).startCommand(0, ++startId);
			} catch (ClassNotFoundException e) {
				System.out.println("no service " + name);
			}
		}
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
			ServiceController<? extends Service> service = intent.getComponent() == null ? null
					: services.remove(intent.getComponent().getClassName());
			if (service != null)
				service.destroy();
		}
	}

	/** Down at (x1,y1), steps moves on the way to (x2,y2) spread over ms, and up at (x2,y2). */
	private void touch(float x1, float y1, float x2, float y2, int steps, long ms) throws InterruptedException {
		long down = SystemClock.uptimeMillis();
		inject(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= steps; i++) {
			turn(ms / (steps + 1));
			inject(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps, 0));
		}
		turn(ms / (steps + 1));
		inject(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
		turn(20);
	}

	/** The event goes to the topmost window under it, as the platform's input dispatch sends it. */
	private static void inject(MotionEvent e) {
		e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
		ShadowUiAutomation.injectInputEvent(e);
		e.recycle();
	}

	/**
	 * Types into the shown text field of the topmost window (a dialog if one is showing, else the
	 * activity) and presses the keyboard's action key; a dialog's field is then confirmed with its
	 * positive button. Waits up to 3 s for a field to show.
	 */
	private void type(String text) throws InterruptedException {
		for (int tries = 0; tries < 300; tries++) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			boolean inDialog = dialog != null && dialog.isShowing();
			EditText field = findField(inDialog ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView());
			if (field != null) {
				field.requestFocus();
				field.setText(text);
				field.setSelection(field.getText().length());
				int action = field.getImeActionLabel() != null ? field.getImeActionId()
						: field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
				if (action == EditorInfo.IME_ACTION_UNSPECIFIED || action == EditorInfo.IME_ACTION_NONE)
					action = EditorInfo.IME_ACTION_DONE;
				field.onEditorAction(action);
				if (inDialog && dialog.isShowing() && dialog instanceof AlertDialog)
					((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				turn(20);
				return;
			}
			turn(10);
		}
		System.out.println("text: no text input is open");
	}

	/** The shown EditText under v, looking at the views drawn last (on top) first. */
	private static EditText findField(View v) {
		if (!v.isShown())
			return null;
		if (v instanceof EditText)
			return (EditText) v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				EditText found = findField(g.getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Writes the last frame posted to the game's surface. */
	private void shot(String name) throws Exception {
		File dir = new File(System.getProperty("start.out", "target/shots"));
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		Bitmap frame = null;
		for (HostSurface s : surfaces) {
			if (s.created)
				frame = s.snapshot();
		}
		if (frame == null) {
			System.out.println("shot: no surface yet");
			return;
		}
		try (OutputStream out = new FileOutputStream(file)) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("shot " + file);
	}

	/**
	 * SystemClock.sleep sleeps, as on a device. (Robolectric's only moves its paused clock on, so a
	 * thread sleeping in a loop would race the clock ahead and never wait; the clock follows the wall
	 * clock through turn.)
	 */
	@Implements(SystemClock.class)
	public static class HostClock extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long ms) {
			long end = System.nanoTime() + ms * 1000000L;
			boolean interrupted = false;
			for (long left = ms; left > 0; left = (end - System.nanoTime()) / 1000000L) {
				try {
					Thread.sleep(left);
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
			if (interrupted)
				Thread.currentThread().interrupt();
		}
	}

	/** Gives each SurfaceView a host surface: a bitmap the size of the screen. */
	@Implements(SurfaceView.class)
	public static class HostSurfaceView extends ShadowSurfaceView {
		@RealObject
		private SurfaceView surfaceView;
		private HostSurface surface;

		@Override
		@Implementation
		protected SurfaceHolder getHolder() {
			if (surface == null) {
				surface = new HostSurface(surfaceView);
				surfaces.add(surface);
			}
			return surface;
		}
	}

	/**
	 * The surface behind a SurfaceView: lockCanvas hands out a canvas on the screen bitmap and holds
	 * the surface until unlockCanvasAndPost, as a real surface does, so a shot never sees half a frame.
	 */
	static final class HostSurface implements SurfaceHolder {
		final SurfaceView view;
		final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<Callback>();
		final ReentrantLock lock = new ReentrantLock();
		volatile boolean created;
		Bitmap screen;
		int format = PixelFormat.OPAQUE;

		HostSurface(SurfaceView view) {
			this.view = view;
		}

		/** surfaceCreated, then surfaceChanged with the fixed size, as the platform calls them. */
		void create() {
			if (view.getWidth() != WIDTH || view.getHeight() != HEIGHT)
				System.out.println("surface " + WIDTH + "x" + HEIGHT + " for a view laid out at "
						+ view.getWidth() + "x" + view.getHeight());
			screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
			created = true;
			for (Callback c : callbacks)
				c.surfaceCreated(this);
			for (Callback c : callbacks)
				c.surfaceChanged(this, format, WIDTH, HEIGHT);
		}

		Bitmap snapshot() {
			lock.lock();
			try {
				return screen.copy(Bitmap.Config.ARGB_8888, false);
			} finally {
				lock.unlock();
			}
		}

		public Canvas lockCanvas() { return lockCanvas(null); }

		public Canvas lockCanvas(Rect dirty) {
			if (!created)
				return null;
			lock.lock();
			Canvas canvas = new Canvas(screen);
			if (dirty != null)
				canvas.clipRect(dirty);
			return canvas;
		}

		public void unlockCanvasAndPost(Canvas canvas) {
			if (lock.isHeldByCurrentThread())
				lock.unlock();
		}

		public Rect getSurfaceFrame() { return new Rect(0, 0, WIDTH, HEIGHT); }

		public void addCallback(Callback callback) { callbacks.addIfAbsent(callback); }
		public void removeCallback(Callback callback) { callbacks.remove(callback); }
		public void setFormat(int format) { this.format = format; }
		public boolean isCreating() { return false; }
		public Surface getSurface() { return null; }
		public void setType(int type) {}
		public void setFixedSize(int width, int height) {}
		public void setSizeFromLayout() {}
		public void setKeepScreenOn(boolean screenOn) {}
	}
}
