/*
 * STAND-IN, not part of the app: the host's part of a device, for the start command and the tests.
 *
 * Robolectric is the Android this app runs in here. A device would mount its external storage,
 * launch the activity that another starts for a result and hand the result back, and run its
 * loopers; this class does that and nothing more. The app's own classes do the rest.
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import jp.co.dalvozo.mcmagazine.trigger.MainActivity;
import stub.server.ContentServer;

public class Host {

	public ContentServer server;
	public ActivityController<MainActivity> main;
	public ActivityController<? extends Activity> viewer;

	/** Serves stubs/content/SAMPLE at the app's content URL and mounts the external storage. */
	public Host(String sample) throws Exception {
		this(new File("stubs/content", sample));
	}

	/** Serves the issue in FOLDER (e.g. a test's modified copy of a sample). */
	public Host(File folder) throws Exception {
		server = ContentServer.start(folder);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The ended process's singletons. A device drops them with that process; left to this JVM's garbage
	 * collector, their finalize() (MagazineLibrary's, PageRenderer's) would empty the statics the new
	 * process's instances share, at a random moment.
	 */
	private static final java.util.List<Object> ended = new java.util.ArrayList<>();

	/**
	 * Empties the singletons that keep an Activity, a Context or a finished state, as a new process
	 * would: on a device each launch runs in a new process (the viewer ends its process on destroy).
	 */
	public static void freshProcess() throws ReflectiveOperationException {
		// A new process would start every static of every class afresh; this resets only the
		// fields listed here (instances to null, the three IssueDownloader flags to the booleans
		// given), plus the database and AppSettings' instance fields, so any other static keeps
		// its value from an earlier launch in this JVM.
		String[][] statics = {{"MagazineLauncher", "instance", null}, {"IssueDownloader", "instance", null}, {"IssueDownloader", "complete", "false"},
				{"IssueDownloader", "pendingResume", "false"}, {"IssueDownloader", "downloadAllowed", "true"},
				{"MagazineLibrary", "instance", null}, {"PageRenderer", "instance", null}, {"ReaderSettings", "instance", null}};
		for (String[] s : statics) {
			Field field = Class.forName("jp.co.dalvozo.mcmagazine." + s[0]).getDeclaredField(s[1]);
			field.setAccessible(true);
			ended.add(field.get(null));
			field.set(null, s[2] == null ? null : Boolean.valueOf(s[2]));
		}
		jp.co.dalvozo.mcmagazine.db.MagazineDatabase.close();
		Class<?> type = Class.forName("jp.co.dalvozo.mcmagazine.AppSettings");
		Constructor<?> create = type.getDeclaredConstructor();
		create.setAccessible(true);
		Object fresh = create.newInstance();
		Object settings = type.getMethod("getInstance").invoke(null);
		for (Field field : type.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				field.set(settings, field.get(fresh));
			}
		}
	}

	/** Launches MainActivity, then the activity it starts for a result, as the system would. */
	public Activity launch() {
		try {
			freshProcess();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		main = Robolectric.buildActivity(MainActivity.class).setup();
		viewer = startNext(main.get());
		return viewer == null ? null : viewer.get();
	}

	/** Builds the activity that FROM last started for a result, or null when it started none. */
	@SuppressWarnings("unchecked")
	public static ActivityController<? extends Activity> startNext(Activity from) {
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		if (next == null) {
			return null;
		}
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, next.intent).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Hands a finished activity's result back to the one that started it. */
	public static void deliverResult(Activity from, Activity to, int requestCode) {
		ShadowActivity shadow = shadowOf(from);
		Intent data = shadow.getResultIntent();
		// requestCode is never read; Robolectric takes the request code from the earlier
		// startActivityForResult whose intent matches the one built here, while a device returns
		// the code the starter passed.
		shadowOf(to).receiveResult(new Intent().setClassName(to, from.getClass().getName()), shadow.getResultCode(), data);
		idle();
	}

	/** Runs the main looper (its clock keeping pace) while background work posts back, until DONE holds or SECONDS pass. */
	public static boolean idleUntil(BooleanSupplier done, int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			// Unlike a device's looper, the main looper moves only when this loop idles it, 20 ms
			// of its clock per step, while the real clock bounds the wait.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** A touch of one or more fingers at window points XY (x, y pairs), as the screen reports it. */
	public static MotionEvent fingers(long downTime, long time, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(downTime, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view of the given class name in the activity's window, or null. */
	public static View find(Activity activity, String simpleName) {
		return find(activity.getWindow().getDecorView(), simpleName);
	}

	private static View find(View view, String simpleName) {
		if (view.getClass().getSimpleName().equals(simpleName)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), simpleName);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The viewer's page count for its orientation, read from the app's MagazineLibrary. */
	public static int pageCount(Activity activity) throws Exception {
		Class<?> type = Class.forName("jp.co.dalvozo.mcmagazine.MagazineLibrary");
		java.lang.reflect.Method getInstance = type.getDeclaredMethod("getInstance");
		java.lang.reflect.Method getPageCount = type.getDeclaredMethod("getPageCount", boolean.class);
		getInstance.setAccessible(true);
		getPageCount.setAccessible(true);
		boolean landscape = activity.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
		return (Integer) getPageCount.invoke(getInstance.invoke(null), landscape);
	}

	/** Draws the activity's window into a PNG file (needs @GraphicsMode(NATIVE) on the caller). */
	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Stops the server, and destroys the viewer as the system does once it is gone from the screen. */
	public void close() {
		if (viewer != null && !viewer.get().isDestroyed()) {
			viewer.pause().stop().destroy();
		}
		server.stop();
	}
}
