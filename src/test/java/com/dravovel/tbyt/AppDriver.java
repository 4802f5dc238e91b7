/*
 * Helpers that job tests use to run the app under Robolectric. freshApp closes the screens opened
 * earlier and resets static state. open starts screens and records them so that freshApp can close
 * them. waitFor and runFor advance the main looper in step with real time while worker threads
 * run. The rest read on-screen texts, tap rows and dialogs, and call the stub ContentServer
 * directly over HTTP to set up data.
 */
package com.dravovel.tbyt;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dravovel.tbyt.mode.DeviceDisplay;
import com.dravovel.tbyt.service.FrameService;
import com.dravovel.tbyt.util.DialogUtils;
import com.dravovel.tbyt.view.DialogShow;

import stubs.server.ContentServer;

/**
 * Test support (not a test): drives the app as a user does for the job tests. FrameService keeps its
 * devices in static lists, DialogShow its "a dialog is up" flag and CloudBoxDatabaseUtil its open database
 * in static fields, which outlive a test in Robolectric's sandbox, so {@link #freshApp()} clears them.
 */
public final class AppDriver {

	private AppDriver() {
	}

	/**
	 * Holds every controller that open has built since the last freshApp; freshApp destroys them
	 * and empties the list.
	 */
	private static final List<ActivityController<?>> OPENED = new ArrayList<ActivityController<?>>();

	/**
	 * forgets what an earlier test left: closes its screens (their receivers and handlers would
	 * otherwise still see this test's broadcasts) and clears the app's static state (devices, dialog flags)
	 */
	public static void freshApp() {
		for (ActivityController<?> c : OPENED) {
			try {
				// Only screens not yet destroyed are paused, stopped and destroyed, so a screen a
				// test already closed is not driven through its lifecycle again.
				if (!c.get().isDestroyed()) {
					c.pause().stop().destroy();
				}
			} catch (RuntimeException e) {
				// a screen that cannot close cleanly is left as it is
			}
		}
		OPENED.clear();
		FrameService.deviceList.clear();
		FrameService.playInfoList.clear();
		try {
			// Reflection reaches the fields by name; if one is renamed, the lookup throws and the
			// AssertionError fails the test at once.
			Field f = DialogShow.class.getDeclaredField("isShowing");
			f.setAccessible(true);
			f.setBoolean(null, false);
			// the database singleton would keep the last test's database open (speakers, messages)
			f = com.dravovel.tbyt.db.CloudBoxDatabaseUtil.class.getDeclaredField("mInstance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// A wait dialog left open by the previous test is dismissed.
		if (DialogUtils.isShowWaitDialog()) {
			DialogUtils.dismissDialog();
		}
	}

	/** starts FrameService as StartActivity does and waits until it sees this speaker online */
	public static ServiceController<FrameService> startFrameService(String speakerId) {
		// Only create is called on the service, with no start command; the test then waits up to
		// 10 seconds of real time for the speaker to come online.
		ServiceController<FrameService> service = Robolectric.buildService(FrameService.class).create();
		waitFor("speaker " + speakerId + " online in FrameService", () -> online(speakerId));
		return service;
	}

	public static boolean online(String speakerId) {
		DeviceDisplay d = FrameService.getCurrentDevice(speakerId, false);
		return d != null && !d.isOffLine();
	}

	/** runs the main looper's due tasks */
	public static void idle() {
		// Runs only tasks already due at the current fake time; delayed tasks wait for waitFor or
		// runFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** idles the main looper (fake clock following real time) until the condition holds */
	public static void waitFor(String what, BooleanSupplier condition) {
		waitFor(what, 10000, condition);
	}

	public static void waitFor(String what, long millis, BooleanSupplier condition) {
		// Each pass advances the fake clock by the real time elapsed since the last pass, so
		// posted delays fire about when they would on a device while worker threads run in real
		// time; e.g. if 35 ms passed, tasks due within those 35 ms run before the condition is
		// checked.
		long end = System.currentTimeMillis() + millis;
		long last = System.currentTimeMillis();
		while (true) {
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last));
			last = now;
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is checked before the deadline, so it gets one last look after time
			// runs out, and then the assertion fails with what was awaited.
			assertTrue("timed out waiting for " + what, now < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait quietly, with the interrupt flag set again and
				// without a further check of the condition.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** lets the app run for a while (worker threads, timers) */
	public static void runFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		// The extra 5000 ms keeps the waitFor limit from firing first; e.g. runFor(1000) ends once
		// 1000 ms have passed, well before the 6000 ms limit.
		waitFor("time", millis + 5000, () -> System.currentTimeMillis() >= end);
	}

	/** builds, creates, starts and resumes an activity as the system does for this intent */
	public static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
		// setup creates, starts and resumes the activity and makes it visible. The controller is
		// then recorded for freshApp, and tasks posted during startup are run.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		OPENED.add(c);
		idle();
		return c;
	}

	public static <T extends Activity> ActivityController<T> open(Class<T> cls) {
		// This default intent only names the class and carries no extras.
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** waits for the next activity the app starts, and returns its intent */
	public static Intent nextStarted(String what) {
		final Intent[] got = new Intent[1];
		// Each getNextStartedActivity call removes the oldest recorded start, so every start is
		// returned once; the array lets the lambda hand the intent out.
		waitFor(what + " started", () -> (got[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null);
		return got[0];
	}

	/** the next started activity must be of this class */
	public static Intent nextStarted(Class<? extends Activity> cls) {
		Intent i = nextStarted(cls.getSimpleName());
		assertNotNull(i.getComponent());
		// Compares full class names, so an intent for another class fails the test with both names
		// in the message.
		assertTrue("started " + i.getComponent().getClassName() + ", not " + cls.getName(),
				cls.getName().equals(i.getComponent().getClassName()));
		return i;
	}

	/** clears the record of started activities */
	public static void forgetStarted() {
		// Each check in the condition pops one recorded start, so the loop needs no body.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** texts of the shown TextViews under this view */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// An invisible or gone view hides its whole subtree, so none of its texts are collected.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) v;
			// Adapters with at most 500 items have every row built anew with getView(i, null, av),
			// so rows scrolled out of view count too; larger adapters contribute only their
			// laid-out children.
			if (av.getAdapter() != null && av.getAdapter().getCount() <= 500) {
				for (int i = 0; i < av.getAdapter().getCount(); i++) {
					View row = ((android.widget.Adapter) av.getAdapter()).getView(i, null, av);
					if (row != null) {
						collect(row, out);
					}
				}
			} else {
				// a banner flow's adapter is endless: what it shows counts
				for (int i = 0; i < av.getChildCount(); i++) {
					collect(av.getChildAt(i), out);
				}
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** whether a shown TextView on the activity's screen has this text */
	public static boolean shows(Activity a, String text) {
		// Matches whole texts only, so a TextView whose text merely contains the given text does
		// not count.
		return texts(a.getWindow().getDecorView()).contains(text);
	}

	/** the view of an adapter's row, laid out by the adapter itself */
	public static View row(ListAdapter adapter, int position, ViewGroup parent) {
		// A null convertView makes the adapter inflate a new row instead of reusing a shown one.
		return adapter.getView(position, null, parent);
	}

	/** texts of every row the adapter holds (whether scrolled into view or not) */
	public static List<String> rowTexts(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		// Unlike collect, every row is built regardless of the count, and the list's own
		// visibility is not checked.
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, list);
			if (v != null) {
				collect(v, out);
			}
		}
		return out;
	}

	/** the message of the AlertDialog on screen (DialogShow), or null */
	public static String alertMessage() {
		// Only the latest dialog is looked at, and only while it is showing; any other dialog type
		// or a closed dialog gives null.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d instanceof AlertDialog && d.isShowing()) {
			return String.valueOf(shadowOf((AlertDialog) d).getMessage());
		}
		return null;
	}

	/** presses the positive button of the AlertDialog on screen */
	public static void confirmAlert() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Fails the test when the latest dialog is not a showing AlertDialog.
		assertTrue("no alert on screen", d instanceof AlertDialog && d.isShowing());
		((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the button's click posted.
		idle();
	}

	/** a form POST straight to the content server (to set up what a test starts from) */
	public static String post(ContentServer server, String path, String... keyValues) {
		try {
			StringBuilder body = new StringBuilder();
			// Arguments are key and value pairs, each URL-encoded as UTF-8; a trailing key without
			// a value is skipped, e.g. ("a","1","b") sends a=1.
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(server.baseAddress() + "/" + path).openConnection();
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream os = c.getOutputStream()) {
				os.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			return read(c);
		} catch (Exception e) {
			// Any connection or I/O error fails the test, with the method and path in the message.
			throw new AssertionError("POST " + path, e);
		}
	}

	/** a GET straight to the content server */
	public static String get(ContentServer server, String path) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server.baseAddress() + "/" + path).openConnection();
			return read(c);
		} catch (Exception e) {
			throw new AssertionError("GET " + path, e);
		}
	}

	private static String read(HttpURLConnection c) throws Exception {
		// Responses with status 400 or above are read from the error stream, so the test gets the
		// server's error body instead of an exception.
		try (InputStream is = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reading stops when read returns 0 or -1, and the whole body is then decoded as
			// UTF-8.
			while ((n = is.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/** logs in as StartActivity's auto-login does: the server's login answer fills Constants.userMode */
	public static void logIn(ContentServer server, String phone, String password, String nickName) {
		// The user is added to the stub server first, so the login POST can find it.
		server.addUser(phone, password, nickName);
		try {
			// The answer's "con" holds a json list of users. The first one becomes
			// Constants.userMode, and isLogin is set only after that parse succeeds.
			org.json.JSONObject answer = new org.json.JSONObject(post(server, "phoneUser/login", "phone", phone, "password", password));
			List<com.dravovel.tbyt.mycloudbox.UserMode> users = new com.google.gson.Gson().fromJson(answer.getString("con"),
					new com.google.gson.reflect.TypeToken<List<com.dravovel.tbyt.mycloudbox.UserMode>>() {
					}.getType());
			com.dravovel.tbyt.constant.Constants.userMode = users.get(0);
			com.dravovel.tbyt.constant.Constants.isLogin = true;
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** subscribes an album (or "-1" a live channel) on a speaker as the app's subscribe call does; returns its id */
	public static String subscribe(ContentServer server, String deviceId, String providerCode, String columnId,
			String columnName) {
		try {
			// Sends an empty playUrl and phone, and returns the subscribeId key of the server's
			// json answer.
			return new org.json.JSONObject(post(server, "subscribe/add", "deviceId", deviceId, "providerCode", providerCode,
					"columnId", columnId, "columnName", columnName, "playUrl", "", "phone", "")).getString("subscribeId");
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** the home screen as StartActivity opens it */
	public static ActivityController<com.dravovel.tbyt.main1.MainActivity> openHome() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), com.dravovel.tbyt.main1.MainActivity.class);
		i.putExtra("version", "1.0");
		i.putExtra("showHint", true);
		i.putExtra("isFirstLogin", false);
		i.putExtra("isLoginSuc", true);
		i.putExtra("devlist", true);
		return open(com.dravovel.tbyt.main1.MainActivity.class, i);
	}

	/** the fragment the home screen shows */
	public static android.support.v4.app.Fragment homeFragment(com.dravovel.tbyt.main1.MainActivity home) {
		// Returns whatever fragment sits in R.id.mainFragment, or null when none has been added
		// there.
		return home.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
	}

	/** the drawer (SlidingMenu) attached to an activity */
	public static com.jeremyfeinstein.slidingmenu.lib.SlidingMenu drawer(Activity a) {
		// Searches down from the decor view with find, and fails the test when no SlidingMenu is
		// there.
		View v = find(a.getWindow().getDecorView(), com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.class);
		assertNotNull("no drawer on " + a, v);
		return (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu) v;
	}

	/** the first view of this class under root */
	public static <V extends View> V find(View root, Class<V> cls) {
		if (cls.isInstance(root)) {
			return cls.cast(root);
		}
		// Searches depth first and returns the first match in child order; it never descends into
		// AdapterViews, so views inside list rows are never returned.
		if (root instanceof ViewGroup && !(root instanceof AdapterView)) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				V v = find(g.getChildAt(i), cls);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** the row view at this adapter position: the shown child when laid out, else one the adapter makes */
	public static View rowAt(AdapterView<?> list, int position) {
		// Shown children are indexed from the first visible position, e.g. first visible 3 and
		// position 5 give child 2; outside that range the adapter builds a new row.
		int child = position - list.getFirstVisiblePosition();
		if (child >= 0 && child < list.getChildCount()) {
			return list.getChildAt(child);
		}
		return ((ListAdapter) list.getAdapter()).getView(position, null, list);
	}

	/** taps a list row as a user does */
	public static void tapRow(AdapterView<?> list, int position) {
		View v = rowAt(list, position);
		// performItemClick calls the list's item click listener with the row's adapter id, and
		// idle then runs what the listener posted.
		list.performItemClick(v, position, list.getAdapter().getItemId(position));
		idle();
	}

	/** long-presses a laid-out row and drags it onto another row's place, as a finger does */
	public static void dragRow(android.widget.ListView list, int from, int to) {
		// Both rows must be laid out, because the touch points come from their on-screen bounds.
		View a = list.getChildAt(from - list.getFirstVisiblePosition());
		View b = list.getChildAt(to - list.getFirstVisiblePosition());
		assertNotNull("row " + from + " not laid out", a);
		assertNotNull("row " + to + " not laid out", b);
		float x = list.getWidth() / 2f;
		float y0 = (a.getTop() + a.getBottom()) / 2f;
		float y1 = (b.getTop() + b.getBottom()) / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y0, 0));
		// Holding past the long-press timeout plus 200 ms lets the long press fire before any
		// move.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(
				android.view.ViewConfiguration.getLongPressTimeout() + 200));
		long now = android.os.SystemClock.uptimeMillis();
		// Ten moves, 16 ms apart, go in equal steps from the middle of one row to the middle of
		// the other; e.g. going from y 100 to y 300, the fifth move is at 200.
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, now + i * 16, android.view.MotionEvent.ACTION_MOVE, x,
					y0 + (y1 - y0) * i / 10, 0));
		}
		// The up event comes 200 ms after the hold ended, at the middle of the target row.
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, now + 200, android.view.MotionEvent.ACTION_UP, x, y1, 0));
		idle();
	}

	/** whether the server served a request whose log line starts with this */
	public static boolean requested(ContentServer server, String start) {
		// Compares by prefix: true for the first log line that starts with start, and false when
		// none does.
		for (String line : server.requests()) {
			if (line.startsWith(start)) {
				return true;
			}
		}
		return false;
	}
}
