/*
 * Runs the app inside Robolectric as a single JUnit test and drives it with text commands, each
 * answered with a text dump of the screen or of what changed. open() points the app's hosts at a
 * base URL, starting a local StubServer when the host is this machine, resets the app's static
 * state and launches LoginActivity. command() acts on views, then settle() idles the main looper,
 * turns started activities and services into live controllers and waits until looper, helper
 * threads, request queue and server stay quiet. The stack list mirrors the back stack, top last;
 * followScreens, launch and close keep lifecycles and result delivery in step with it. The static
 * services map is shared with PhoneActivityManager, which reports its keys as running services.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.app.ApiConfig;
import com.app.AppManager;
import com.minedex.bbpos.activity.LoginActivity;
import com.minedex.bbpos.utils.UserServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The start: the app under Robolectric, driven by typed commands (see README). Settings, as system
 * properties: server (base URL of the replacement servers, default http://127.0.0.1:8080/; a local
 * one is started here). Tests drive the app through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * Static so one stub server serves every open() in the same JVM; it is created on the first
	 * local open and only reset afterwards.
	 */
	public static StubServer server;

	/** An open screen, with what started it. */
	static class Screen {
		ActivityController<? extends Activity> controller;
		Activity activity;
		Intent intent;
		/**
		 * -1 when the screen was not started for a result; close() delivers a result to parent
		 * only when this is 0 or more.
		 */
		int requestCode = -1;
		Screen parent;
		/**
		 * Whether this harness last moved the screen to resumed; launch, followScreens and close
		 * read it so that each pause and resume happens once.
		 */
		boolean resumed;
	}

	/**
	 * Open screens in start order, bottom first; the last entry is current().
	 */
	final List<Screen> stack = new ArrayList<Screen>();
	/** The app's running services, by class name; the phone answers them (PhoneActivityManager). */
	static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
	/** The screens' connections to services seen so far. */
	final Set<ServiceConnection> bound = new HashSet<ServiceConnection>();
	/** A request for a result that no screen of the app answers (the camera). */
	Intent pendingExternal;
	/**
	 * Request code and requesting screen, kept with pendingExternal until photo() or back answers
	 * the request.
	 */
	int pendingExternalCode;
	Screen pendingExternalParent;
	String lastToast;

	/**
	 * Runs Start as a JUnit test so RobolectricTestRunner builds the Android environment before
	 * run(); failures are printed and the process exits with status 0 either way.
	 */
	public static void main(String[] args) {
		for (Failure f : JUnitCore.runClasses(Start.class).getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(0);
	}

	/** The interactive start: reads commands from standard input until quit or its end. */
	@Test
	public void run() throws Exception {
		// The app's own prints go to standard error; the answers to the commands to standard output.
		java.io.PrintStream out = System.out;
		System.setOut(System.err);
		// Without the property the base is port 8080 on this machine, so a StubServer is started
		// there.
		open(System.getProperty("server", "http://127.0.0.1:8080/"));
		out.println(screen());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		// One command per line; blank lines are skipped and each command is echoed as "> line"
		// before its answer. End of input acts like quit.
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty()) continue;
			if (line.equals("quit")) break;
			out.println("> " + line);
			out.println(command(line));
		}
		// Closes every screen and destroys every service before the test ends.
		stopAll();
	}

	/** Starts the stub server (when the base URL is on this machine), points the hosts at it and opens the launcher. */
	public void open(String base) throws Exception {
		URI uri = URI.create(base);
		// Only a loopback host starts the stub server; any other base is used as given, with no
		// server reset unless an earlier call started one.
		boolean local = uri.getHost().equals("127.0.0.1") || uri.getHost().equals("localhost");
		if (local && server == null) {
			// A URL without a port, where getPort() is -1, uses 80.
			server = new StubServer(uri.getPort() < 0 ? 80 : uri.getPort(), new File("stubs/data"));
		}
		if (server != null) {
			server.reset();
			server.smsCodes.clear();
			// Port 0 asks for a free port, so the real base comes from the server; the tests'
			// open() relies on this.
			if (uri.getPort() == 0) base = server.baseUrl();
		}
		ApiConfig.SERVER_MERCHANT_HOST = base + "merchant/";
		ApiConfig.SERVER_SMS_HOST = base + "sms";
		ApiConfig.SERVER_PAY_HOST = base + "pay/";
		ApiConfig.SERVER_BAT_HOST = base + "bat";
		ApiConfig.SERVER_UNION_PAY_HOST = base + "unionpay";
		com.minedex.bbpos.utils.BusinessUtils.APP_Service_agreement = ApiConfig.SERVER_MERCHANT_HOST + "agreement.html";
		// The phone has its readers paired and its storage card in.
		pairReaders();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// As a new process: nobody logged in, no screen open, no click yet.
		UserServer.exit();
		com.minedex.bbpos.utils.BusinessUtils.bind_key = "";
		com.minedex.bbpos.utils.BusinessUtils.id_device = "";
		com.minedex.bbpos.utils.BusinessUtils.DeviceHere = false;
		com.minedex.bbpos.utils.BusinessUtils.TY_BLUE_TOOTH_ADDRESS = "";
		com.cylalix.bluetooth.util.BlueToothUtil.items.clear();
		services.clear();
		com.minedex.bbpos.ReceiverAudioBroadcast.mIsHeadSetPlugged = false;
		AppManager.getAppManager().finishAllActivity();
		// lastClickTime is private, so it is zeroed through reflection.
		java.lang.reflect.Field lastClick = com.app.util.Utils.class.getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		lastClick.setLong(null, 0);
		// LoginActivity is launched with no request code and no parent, as the bottom of the
		// stack.
		launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), -1, null);
		settle();
	}

	/** Opens the app on a free port of this machine: the tests' start. */
	public void open() throws Exception {
		open("http://127.0.0.1:0/");
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
	}

	/** Runs one typed command, lets the app settle and answers what changed. */
	public String command(String line) throws Exception {
		// The screen before the command is kept so changes() can answer only what differs.
		String before = screen();
		// At most three words, so the last keeps its spaces: type et 138 0000 gives w[2] = 138
		// 0000. arg is the rest of the line from the second word, so tap "Log in" gives arg "Log
		// in" with its quotes.
		String[] w = line.split("\\s+", 3);
		String arg = w.length > 1 ? line.substring(line.indexOf(w[1])) : "";
		try {
			if (!w[0].equals("screen")) {
				// A person takes about a second a step: the app's time moves on as much.
				ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
			}
			// Commands that act break out to the settle and diff after the switch; screen, shot
			// and unknown words answer directly.
			switch (w[0]) {
			case "screen":
				settle();
				return screen();
			case "type": {
				// type with no text clears the view; a view that is not a TextView throws
				// ClassCastException, answered as an error.
				TextView v = (TextView) view(w[1]);
				v.setText(w.length > 2 ? w[2] : "");
				break;
			}
			case "tap":
				tap(arg);
				break;
			case "item":
				// item id n, where n is a zero-based row or page.
				item(view(w[1]), Integer.parseInt(w[2]));
				break;
			case "back": {
				// Order matters: a pending camera request takes back first, then the dialog on
				// top, then the screen itself.
				Dialog d = dialog();
				if (pendingExternal != null) { // leaving the camera answers its request as cancelled
					pendingExternal = null;
					deliver(pendingExternalParent.activity, pendingExternalCode, Activity.RESULT_CANCELED, null);
				} else if (d != null) d.onBackPressed();
				else current().onBackPressed();
				break;
			}
			case "wait":
				settle();
				// Settles before moving the clock, so wait 2.5 runs queued work first and then
				// advances the main looper 2500 ms.
				ShadowLooper.idleMainLooper((long) (Double.parseDouble(w[1]) * 1000), java.util.concurrent.TimeUnit.MILLISECONDS);
				break;
			case "broadcast":
				broadcast(line.split("\\s+"));
				break;
			case "open": // another app opens one of the app's screens, as WeChat does its callback
				// Started from the application, so followScreens picks it up with no request code,
				// its parent being the current top.
				RuntimeEnvironment.getApplication().startActivity(new Intent().setClassName(
						RuntimeEnvironment.getApplication(), w[1]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				break;
			case "photo":
				// photo takes the whole rest of the line as a path, so the path may hold spaces;
				// shot takes only the second word.
				photo(new File(arg));
				break;
			case "shot":
				shot(new File(w[1]));
				return "saved " + w[1];
			default:
				return "unknown command: " + w[0];
			}
		} catch (Exception e) {
			// Exceptions from the app's own code go to the crash handler and the answer is the
			// screen diff; those from this harness or the framework are answered as error: text.
			if (!crashed(e)) {
				settle();
				return "error: " + e;
			}
		}
		settle();
		return changes(before, screen());
	}

	/**
	 * An exception the app's own code threw on the main thread goes to the thread's default handler, as
	 * on Android; true when it did.
	 */
	static boolean crashed(Throwable e) {
		// Frames are read from the throw point outward, so the first frame in either this harness
		// or the app decides; a harness frame means the command itself failed.
		for (StackTraceElement f : e.getStackTrace()) {
			String c = f.getClassName();
			if (c.startsWith("start.")) return false;
			// Platform classes under com.android. are not the app's; com., ralberio. and lib.
			// frames are.
			if (c.startsWith("com.") && !c.startsWith("com.android.") || c.startsWith("ralberio.") || c.startsWith("lib.")) {
				Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				return true;
			}
		}
		return false;
	}

	/**
	 * With no screen before, or a different screen class, the whole new screen is the answer.
	 * Otherwise lines new to it are marked ~ and lines no longer present are listed as gone:,
	 * trimmed; a toast appearing gives ~ toast: Saved. Matching is by whole line, so a line shown
	 * twice counts as present.
	 */
	static String changes(String before, String after) {
		String[] a = after.split("\n");
		if (before.isEmpty() || !before.split("\n")[0].equals(a[0])) return after;
		List<String> old = java.util.Arrays.asList(before.split("\n"));
		StringBuilder sb = new StringBuilder(a[0]).append('\n');
		int n = 0;
		for (String l : a) {
			if (!old.contains(l)) {
				sb.append("~ ").append(l).append('\n');
				n++;
			}
		}
		List<String> now = java.util.Arrays.asList(a);
		for (String l : old) {
			if (!now.contains(l)) {
				sb.append("gone: ").append(l.trim()).append('\n');
				n++;
			}
		}
		// Neither loop found a line, as after a tap that changed nothing shown.
		if (n == 0) sb.append("(no change)\n");
		return sb.toString();
	}

	// ------------------------------------------------------------------ settling

	/** Runs the main looper and follows screens and services until the app and the server are quiet. */
	/** Pairs the Bluetooth readers of stubs/data/readers.json with the phone, Bluetooth on. */
	void pairReaders() throws Exception {
		// Bluetooth is switched on and every reader with an address becomes a bonded device with
		// its name; entries without an address are left out.
		android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		java.util.Set<android.bluetooth.BluetoothDevice> paired = new java.util.HashSet<android.bluetooth.BluetoothDevice>();
		org.json.JSONArray readers = stubsdk.Reader.readers().getJSONArray("readers");
		for (int i = 0; i < readers.length(); i++) {
			org.json.JSONObject r = readers.getJSONObject(i);
			if (r.has("address")) {
				android.bluetooth.BluetoothDevice d = adapter.getRemoteDevice(r.getString("address"));
				shadowOf(d).setName(r.getString("name"));
				shadowOf(d).setBondState(android.bluetooth.BluetoothDevice.BOND_BONDED);
				paired.add(d);
			}
		}
		shadowOf(adapter).setBondedDevices(paired);
	}

	/** Lets pagers finish turning, as drawing the screen would. */
	void turnPages(View v) {
		if (v instanceof android.support.v4.view.ViewPager) {
			android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) v;
			// Steps the clock 25 ms at a time, at most 40 steps or one second, until the scroll
			// sits on the current page: width 720, margin 0 and page 2 stop at scrollX 1440.
			for (int i = 0; i < 40 && pager.getScrollX() != pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin()); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
				pager.computeScroll();
			}
		}
		if (v instanceof ViewGroup) {
			// Recurses into every child, so pagers nested inside other layouts are reached too.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) turnPages(((ViewGroup) v).getChildAt(i));
		}
	}

	/**
	 * Loops until five rounds in a row find nothing to do, or 60 seconds of wall time pass; each
	 * round sleeps 30 ms, so settling takes at least about 150 ms. A round is busy when the looper
	 * had work, a screen or service changed, requests are open, an app thread runs, or the server
	 * is handling a request or has served another since the last round.
	 */
	public void settle() throws Exception {
		// served starts at -1 so the first round with a server compares against no earlier count.
		int quiet = 0, served = -1;
		long end = System.nanoTime() + 60_000_000_000L;
		while (quiet < 5 && System.nanoTime() < end) {
			boolean busy = false;
			ShadowLooper main = shadowOf(Looper.getMainLooper());
			if (!main.isIdle()) {
				try {
					main.idle();
				} catch (RuntimeException e) {
					// An app crash while idling goes to the crash handler and settling goes on;
					// any other failure ends it.
					if (!crashed(e)) throw e;
				}
				busy = true;
			}
			busy |= followScreens();
			busy |= followServices();
			// Turning pagers after the looper ran lets dump() see the page the app selected.
			if (current() != null) turnPages(current().getWindow().getDecorView());
			busy |= pendingRequests() > 0 || helperThreadRunning();
			if (server != null) {
				busy |= server.active() > 0 || server.served() != served;
				served = server.served();
			}
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(30);
		}
	}

	boolean followScreens() throws Exception {
		boolean changed = false;
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			changed = true;
			int code = -1;
			// The parent is the screen on top when the intent is taken, and it is the only one
			// checked for a for-result request.
			Screen parent = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			if (parent != null) {
				ShadowActivity.IntentForResult forResult = shadowOf(parent.activity).peekNextStartedActivityForResult();
				// Matched by identity: the for-result record must hold this same Intent object,
				// and the record is then consumed to read its code.
				if (forResult != null && forResult.intent == next) {
					code = shadowOf(parent.activity).getNextStartedActivityForResult().requestCode;
				}
			}
			// An intent the app cannot open itself, such as a camera capture, is kept only when a
			// result is awaited; otherwise it is dropped.
			if (!launch(next, code, parent) && code >= 0) {
				pendingExternal = next;
				pendingExternalCode = code;
				pendingExternalParent = parent;
			}
		}
		// Copied because close() removes from stack; closing and delivering results happen before
		// the top is resumed below.
		for (Screen s : new ArrayList<Screen>(stack)) {
			if (s.activity.isFinishing()) {
				changed = true;
				close(s);
			}
		}
		if (!stack.isEmpty()) {
			Screen top = stack.get(stack.size() - 1);
			if (!top.resumed) {
				// A screen uncovered by a close was paused and stopped by launch, so it is
				// restarted before resuming.
				top.controller.restart().resume();
				top.resumed = true;
				changed = true;
			}
		}
		return changed;
	}

	/** Opens the app's screen for the intent; false when no screen of the app answers it. */
	boolean launch(Intent intent, int code, Screen parent) throws Exception {
		// Implicit intents are resolved through the package manager and accepted only when the
		// match is in the app's own package.
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			if (info == null || info.activityInfo == null
					|| !info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
				return false;
			}
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
		// CLEAR_TOP finishes the topmost screen of the same class and all above it; the next
		// followScreens closes them, and the new instance is still launched.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).activity.getClass() == cls) {
					for (Screen s : new ArrayList<Screen>(stack.subList(i, stack.size()))) {
						s.activity.finish();
					}
					break;
				}
			}
		}
		// The visible screen is paused before the new one resumes, and those beneath are stopped
		// only after, in the order Android uses.
		for (Screen s : stack) {
			if (s.resumed && !s.activity.isFinishing()) {
				s.controller.pause();
				s.resumed = false;
			}
		}
		Screen s = new Screen();
		s.intent = intent;
		s.requestCode = code;
		s.parent = parent;
		s.controller = Robolectric.buildActivity(cls, intent);
		s.activity = s.controller.get();
		stack.add(s);
		// setup() takes the activity through create, start and resume, so it is marked resumed.
		s.controller.setup();
		s.resumed = true;
		for (Screen below : stack) {
			if (below != s && !below.activity.isFinishing()) below.controller.stop();
		}
		return true;
	}

	void close(Screen s) throws Exception {
		// Removed first, so stack.contains(s.parent) tells whether the parent is still open to
		// receive the result; a closed parent gets nothing.
		stack.remove(s);
		if (s.requestCode >= 0 && s.parent != null && stack.contains(s.parent)) {
			deliver(s.parent.activity, s.requestCode, shadowOf(s.activity).getResultCode(),
					shadowOf(s.activity).getResultIntent());
		}
		// Only a screen still resumed needs pausing before stop and destroy.
		if (s.resumed) s.controller.pause();
		s.controller.stop().destroy();
	}

	static void deliver(Activity to, int requestCode, int resultCode, Intent data) throws Exception {
		// onActivityResult is protected, so it is called through reflection on the receiving
		// activity.
		Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		m.setAccessible(true);
		m.invoke(to, requestCode, resultCode, data);
	}

	boolean followServices() throws Exception {
		boolean changed = false;
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent next;
		// Robolectric lists a bindService among the started services: a new connection marks one that only binds.
		int binds = 0;
		for (ServiceConnection sc : app.getBoundServiceConnections()) {
			if (bound.add(sc)) binds++;
		}
		while ((next = app.getNextStartedService()) != null) {
			changed = true;
			String name = next.getComponent().getClassName();
			// One controller per class name: a second start of a running service reuses it and
			// gets another startCommand.
			ServiceController<? extends Service> c = services.get(name);
			if (c == null) {
				@SuppressWarnings("unchecked")
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
				c = Robolectric.buildService(cls, next).create();
				services.put(name, c);
				// A screen that binds to the running service gets its binder.
				app.setComponentNameAndServiceForBindServiceForIntent(next, next.getComponent(), c.get().onBind(next));
			}
			if (binds > 0) binds--;
			else c.withIntent(next).startCommand(0, 1);
		}
		while ((next = app.getNextStoppedService()) != null) {
			changed = true;
			ServiceController<? extends Service> c = services.remove(next.getComponent().getClassName());
			if (c != null) c.destroy();
		}
		for (Map.Entry<String, ServiceController<? extends Service>> e : new ArrayList<Map.Entry<String, ServiceController<? extends Service>>>(services.entrySet())) {
			// A service that stopped itself is destroyed and dropped here, so PhoneActivityManager
			// stops reporting it.
			if (shadowOf(e.getValue().get()).isStoppedBySelf()) {
				services.remove(e.getKey());
				e.getValue().destroy();
				changed = true;
			}
		}
		return changed;
	}

	void stopAll() throws Exception {
		// Closed bottom first, so each screen's parent is already gone and no results are
		// delivered while shutting down.
		for (Screen s : new ArrayList<Screen>(stack)) close(s);
		for (ServiceController<? extends Service> c : services.values()) c.destroy();
		services.clear();
	}

	// ------------------------------------------------------------------ finding and acting

	/** The dialog showing on top of the current screen, or null. */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Newest shown dialog first; only one still showing whose context unwraps to the current
		// activity counts.
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (d.isShowing() && owner(d.getContext()) == current()) return d;
		}
		return null;
	}

	static Activity owner(android.content.Context context) {
		// Unwraps ContextWrapper layers, such as a themed dialog context, until an Activity or a
		// context that wraps nothing further is reached; null when no Activity is found.
		while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
			context = ((android.content.ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : null;
	}

	/** Volley requests of the app not yet delivered. */
	static int pendingRequests() throws Exception {
		// No application instance yet means no queue to wait on.
		if (com.app.ApplicationCustom.getInstance() == null) return 0;
		Object queue = com.app.ApplicationCustom.getInstance().getRequestQueue();
		// The queue's private mCurrentRequests set is read through reflection and locked while its
		// size is read, as other threads change it.
		java.lang.reflect.Field current = queue.getClass().getDeclaredField("mCurrentRequests");
		current.setAccessible(true);
		java.util.Set<?> requests = (java.util.Set<?>) current.get(queue);
		synchronized (requests) {
			return requests.size();
		}
	}

	/** True while a thread of the app's own network helpers runs (they post from their own threads). */
	/** True while another thread runs the app's own code (its requests, background tasks, reader calls). */
	static boolean helperThreadRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			// The calling thread and threads parked in WAITING or TIMED_WAITING, such as idle pool
			// workers, are not counted; any other thread with a frame from the app's packages
			// keeps settle() busy.
			if (e.getKey() == Thread.currentThread() || e.getKey().getState() == Thread.State.WAITING
					|| e.getKey().getState() == Thread.State.TIMED_WAITING) continue;
			for (StackTraceElement frame : e.getValue()) {
				String c = frame.getClassName();
				if (c.startsWith("com.app.") || c.startsWith("com.minedex.bbpos.") || c.startsWith("com.cylalix.")
						|| c.startsWith("com.dalledor.")) {
					return true;
				}
			}
		}
		return false;
	}

	List<View> roots() {
		List<View> roots = new ArrayList<View>();
		Dialog d = dialog();
		// The dialog root comes first, so lookups prefer a view in the dialog over one with the
		// same id on the screen beneath.
		if (d != null) roots.add(d.getWindow().getDecorView());
		if (current() != null) roots.add(current().getWindow().getDecorView());
		return roots;
	}

	/** The visible view with that id name, in the dialog first, then the screen. */
	public View view(String idName) {
		for (View root : roots()) {
			View v = find(root, idName, null);
			if (v != null) return v;
		}
		// command() turns this into an error: answer.
		throw new IllegalArgumentException("no view " + idName);
	}

	/** A view that follows the finger (a signature pad) gets a stroke across it; others a click. */
	void touchOrClick(View v) throws Exception {
		// The touch listener sits privately in View's mListenerInfo, which stays null until some
		// listener is set.
		java.lang.reflect.Field info = View.class.getDeclaredField("mListenerInfo");
		info.setAccessible(true);
		Object listeners = info.get(v);
		Object touch = null;
		if (listeners != null) {
			java.lang.reflect.Field f = listeners.getClass().getDeclaredField("mOnTouchListener");
			f.setAccessible(true);
			touch = f.get(listeners);
		}
		if (touch == null) {
			v.performClick();
			return;
		}
		long t = android.os.SystemClock.uptimeMillis();
		// Sizes under 4 pixels, as on a view never laid out, become 4 so the stroke points still
		// differ. On a 400 by 200 view the stroke goes down at 100,100, through 200,66.7, and up
		// at 300,100.
		float w = Math.max(v.getWidth(), 4), h = Math.max(v.getHeight(), 4);
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, w / 4, h / 2, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, w / 2, h / 3, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, w * 3 / 4, h / 2, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, w * 3 / 4, h / 2, 0));
	}

	boolean found(String idName) {
		for (View root : roots()) {
			if (find(root, idName, null) != null) return true;
		}
		return false;
	}

	/** The view of that id in row n of the list that shows it. */
	View rowView(String idName, int n) {
		for (View root : roots()) {
			for (AdapterView<?> list : lists(root, new ArrayList<AdapterView<?>>())) {
				// Lists shorter than n+1 rows are skipped. A row on screen is taken from the
				// list's children; one out of view is built from the adapter instead.
				if (n >= list.getAdapter().getCount()) continue;
				View row = list.getChildAt(n - list.getFirstVisiblePosition());
				if (row == null) row = list.getAdapter().getView(n, null, list);
				View v = find(row, idName, null);
				if (v != null) return v;
			}
		}
		throw new IllegalArgumentException("no view " + idName + " in row " + n);
	}

	View find(View v, String idName, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		// The id name is tested before the text, and the text must match exactly, not in part.
		if (idName != null && idName.equals(idName(v))) return v;
		if (text != null && v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		// Rows of lists are not searched here; rowView and lists handle them.
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), idName, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** tap id, or tap "text": a view, dialog button or list row. */
	void tap(String arg) throws Exception {
		if (!arg.startsWith("\"")) {
			// tap id clicks the view when visible; tap id n, or an id not found outside lists,
			// clicks that view in row n, row 0 by default.
			String[] idRow = arg.split(" ");
			if (idRow.length == 1 && found(idRow[0])) {
				touchOrClick(view(arg));
			} else {
				rowView(idRow[0], idRow.length > 1 ? Integer.parseInt(idRow[1]) : 0).performClick();
			}
			return;
		}
		// Strips the opening quote and a closing one when present, so tap "OK and tap "OK" both
		// look for OK.
		String text = arg.substring(1, arg.endsWith("\"") && arg.length() > 1 ? arg.length() - 1 : arg.length());
		// Within each root an exact visible text is clicked first; failing that, the first list
		// row whose joined text contains the words.
		for (View root : roots()) {
			View v = find(root, null, text);
			if (v != null) {
				v.performClick();
				return;
			}
			for (AdapterView<?> list : lists(root, new ArrayList<AdapterView<?>>())) {
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					if (rowText(list, i).contains(text)) {
						item(list, i);
						return;
					}
				}
			}
		}
		throw new IllegalArgumentException("nothing shows \"" + text + "\"");
	}

	List<AdapterView<?>> lists(View v, List<AdapterView<?>> found) {
		if (v.getVisibility() != View.VISIBLE) return found;
		if (v instanceof AdapterView) {
			// Only lists with an adapter are collected, and lists are not searched inside each
			// other.
			if (((AdapterView<?>) v).getAdapter() != null) found.add((AdapterView<?>) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), found);
		}
		return found;
	}

	/** Row n of a list, spinner or grid, or page n of a pager. */
	void item(View v, int n) {
		if (v instanceof android.support.v4.view.ViewPager) {
			((android.support.v4.view.ViewPager) v).setCurrentItem(n);
			return;
		}
		AdapterView<?> list = (AdapterView<?>) v;
		// Spinners select the row instead of clicking it.
		if (list instanceof AbsSpinner) {
			list.setSelection(n);
			return;
		}
		// getChildAt gives null when row n is scrolled out of view; the row is then built from the
		// adapter for the click.
		View row = list.getChildAt(n - list.getFirstVisiblePosition());
		if (row == null) row = list.getAdapter().getView(n, null, list);
		list.performItemClick(row, n, list.getAdapter().getItemId(n));
	}

	void broadcast(String[] w) {
		Intent intent = new Intent(w[1]);
		for (int i = 2; i < w.length; i++) {
			// key=value pairs: values of up to nine digits with an optional minus go as int
			// extras, which always fit an int; others go as strings. A pair with no = throws,
			// answered as an error.
			String[] kv = w[i].split("=", 2);
			if (kv[1].matches("-?\\d{1,9}")) intent.putExtra(kv[0], Integer.parseInt(kv[1]));
			else intent.putExtra(kv[0], kv[1]);
		}
		// For a headset plug broadcast, state=1 also turns the AudioManager's wired headset on,
		// and any other state turns it off.
		if (Intent.ACTION_HEADSET_PLUG.equals(w[1])) {
			AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
			audio.setWiredHeadsetOn(intent.getIntExtra("state", 0) == 1);
		}
		RuntimeEnvironment.getApplication().sendStickyBroadcast(intent); // as the phone's headset state
	}

	/** Answers the pending camera request with the picture, as the phone's camera would. */
	void photo(File file) throws Exception {
		if (pendingExternal == null) throw new IllegalStateException("no camera request is pending");
		// With EXTRA_OUTPUT the picture is written to that URI, a file path directly and other
		// schemes through the content resolver, and the URI is the result data; without it the
		// decoded bitmap goes in the data extra.
		android.net.Uri output = pendingExternal.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		Intent data = new Intent();
		if (output != null) {
			java.io.OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
					: RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output);
			java.nio.file.Files.copy(file.toPath(), out);
			out.close();
			data.setData(output);
		} else {
			data.putExtra("data", android.graphics.BitmapFactory.decodeFile(file.getPath()));
		}
		Screen parent = pendingExternalParent;
		// Clearing the request means it is answered once: a second photo throws until the app asks
		// again.
		pendingExternal = null;
		deliver(parent.activity, pendingExternalCode, Activity.RESULT_OK, data);
	}

	void shot(File file) throws Exception {
		View root = current().getWindow().getDecorView();
		// Bitmap sizes must be at least 1, so a window not yet laid out gives a 1 by 1 picture.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	// ------------------------------------------------------------------ the screen as text

	/** The current screen's class and visible views, then the dialog showing and the latest toast. */
	public String screen() {
		if (current() == null) return "(no screen)";
		// The first line is the screen class's simple name, which changes() compares to detect a
		// new screen.
		StringBuilder sb = new StringBuilder(current().getClass().getSimpleName()).append('\n');
		dump(current().getWindow().getDecorView(), "  ", sb);
		Dialog d = dialog();
		if (d != null) {
			sb.append("dialog:\n");
			dump(d.getWindow().getDecorView(), "  ", sb);
		}
		String toast = ShadowToast.getTextOfLatestToast();
		// A toast with its own view has no text for Robolectric; its tv_title text stands in when
		// that view has one.
		if (toast == null && ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null) {
			View title = ShadowToast.getLatestToast().getView().findViewById(com.minedex.bbpos.R.id.tv_title);
			if (title instanceof TextView) toast = ((TextView) title).getText().toString(); // a screen's own toast view
		}
		if (toast != null) sb.append("toast: ").append(toast).append('\n');
		return sb.toString();
	}

	void dump(View v, String indent, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		// Pages of a pager lie side by side; only a page overlapping the window from scrollX to
		// scrollX plus width is printed.
		if (v.getParent() instanceof android.support.v4.view.ViewPager) {
			View pager = (View) v.getParent(); // pages other than the current one lie beside it
			if (v.getRight() <= pager.getScrollX() || v.getLeft() >= pager.getScrollX() + pager.getWidth()) return;
		}
		String id = idName(v);
		// Web views show their URL as their text.
		String text = v instanceof TextView ? ((TextView) v).getText().toString()
				: v instanceof android.webkit.WebView && ((android.webkit.WebView) v).getUrl() != null ? ((android.webkit.WebView) v).getUrl() : "";
		// A view is printed only with an id or text, for example btn_ok [Button] "OK" (disabled)
		// or - [TextView] "Hello".
		if (id != null || !text.isEmpty()) {
			sb.append(indent).append(id == null ? "-" : id).append(" [").append(v.getClass().getSimpleName()).append(']');
			if (!text.isEmpty()) sb.append(" \"").append(text.replace("\n", "\\n")).append('"');
			if (v instanceof EditText && text.isEmpty() && ((EditText) v).getHint() != null) {
				sb.append(" (hint \"").append(((EditText) v).getHint()).append("\")");
			}
			if (v instanceof CompoundButton) sb.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
			if (!v.isEnabled()) sb.append(" (disabled)");
			sb.append('\n');
		}
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			Adapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				// Rows are numbered from 0, the selected row of a spinner marked with * instead of
				// :, each showing its texts joined by |.
				sb.append(indent).append("  ").append(i).append(list instanceof AbsSpinner && list.getSelectedItemPosition() == i ? "* " : ": ")
						.append(rowText(list, i)).append('\n');
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// Children of a printed id are indented two more spaces; views without an id keep the
			// indent, so bare layouts add no depth.
			for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + (id == null ? "" : "  "), sb);
		}
	}

	String rowText(AdapterView<?> list, int i) {
		List<String> texts = new ArrayList<String>();
		// The row is built fresh from the adapter with no recycled view, so rows out of view read
		// the same as visible ones.
		texts(list.getAdapter().getView(i, null, list), texts);
		return String.join(" | ", texts);
	}

	static void texts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		// Invisible branches and empty texts are left out.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** The id's name when it is the app's own or a dialog part the user acts on, else null. */
	static String idName(View v) {
		// Ids that are unset or not positive have no name.
		if (v.getId() == View.NO_ID || v.getId() <= 0) return null;
		try {
			String pkg = v.getResources().getResourcePackageName(v.getId());
			String name = v.getResources().getResourceEntryName(v.getId());
			// Framework ids are hidden except the alert dialog buttons, message, title and text1,
			// so dialogs still show their parts.
			if (pkg.equals("android") && !name.matches("button[123]|message|alertTitle|text1")) return null;
			return name;
		} catch (Exception e) {
			return null;
		}
	}
}
