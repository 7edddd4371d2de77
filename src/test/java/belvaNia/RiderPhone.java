package belvaNia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import belvaNia.activity.Loading;
import belvaNia.manager.AppManager;
import stubserver.StubServer;

/**
 * The phone the app runs on in tests and in the start: what a phone gives it (permissions, GPS
 * with a fix, automatic time, a line-1 number), the server replacement, and a small activity
 * manager that brings each started screen to the front, finishes screens, returns results and
 * runs started services.
 */
@RunWith(RiderRunner.class)
@Config(shadows = { RealTabs.RealActivityGroup.class, RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class,
		RealTabs.RealTabSpec.class, RealTabs.TabScreens.class, ProcessEnd.class })
public abstract class RiderPhone {
	public static final String PHONE = "01012345678";
	public static final double LAT = 35.1800, LON = 128.1076;

	protected Application app;
	protected StubServer server;
	protected final List<Intent> outside = new ArrayList<>();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<ActivityController<? extends Activity>> finished = new ArrayList<>();
	private final List<Intent> stackIntents = new ArrayList<>();
	private final List<Integer> stackRequests = new ArrayList<>();
	private final List<ServiceController<? extends Service>> services = new ArrayList<>();
	/** 2 resumed, 1 paused, 0 stopped. */
	private final java.util.Map<ActivityController<? extends Activity>, Integer> state = new java.util.HashMap<>();

	@Before
	public void phone() {
		server = RiderRunner.restart();
		ProcessEnd.ended = false;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		app = RuntimeEnvironment.getApplication();
		if (AppManager.getInstance().mSock == null) throw new IllegalStateException("a thread of the last test made the app again");
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
		Settings.System.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(PHONE);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LAT, LON));
	}

	@After
	public void powerOff() throws Exception {
		AppManager mApp = AppManager.g_AppMgr;
		if (mApp != null) {
			mApp.m_bLoginOK = false; // no reconnect from a thread left over
			mApp.stopTimer();
			if (mApp.mSock != null) mApp.mSock.disConnect(); // before the server goes: no error storm into the next test
		}
		if (server != null) server.stop();
		for (int i = stack.size() - 1; i >= 0; i--) {
			try { drop(i); } catch (RuntimeException e) { /* already gone */ }
		}
		for (ServiceController<? extends Service> s : services) {
			try { s.destroy(); } catch (RuntimeException e) { /* already gone */ }
		}
		Thread.sleep(100);
		for (String c : new String[] { "belvaNia.manager.AppManager:g_AppMgr", "belvaNia.manager.DataManager:mThis",
				"belvaNia.order.OrderManager:mThis", "belvaNia.order.ReCallManager:mThis",
				"belvaNia.network.SocketManager:mThis", "belvaNia.network.ErrorManager:mThis",
				"belvaNia.http.HttpManager:instance", "belvaNia.http.SendManager:instance",
				"belvaNia.http.ReceiveManager:instance", "belvaNia.manager.ConfigManager:instance" }) {
			Field f = Class.forName(c.split(":")[0]).getDeclaredField(c.split(":")[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	public static Location fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** A new position from the GPS receiver. */
	protected void gps(double lat, double lon) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix(lat, lon));
		pump();
	}

	/** A new fix of this provider 5 s after the last one (the app asks for one every 5 s). */
	protected void move(double lat, double lon, String provider) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Location l = fix(lat, lon);
		l.setProvider(provider);
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		pump();
	}

	protected void move(double lat, double lon) {
		move(lat, lon, LocationManager.GPS_PROVIDER);
	}

	/** Starts the launcher as the phone does. */
	protected Activity launch() {
		open(new Intent(app, Loading.class), -1);
		pump();
		return front();
	}

	/** Starts the launcher and waits for the main screen after login. */
	protected Activity login() {
		launch();
		waitFor(() -> front() != null && front().getClass().getSimpleName().equals("MainForm"), 20000);
		pump();
		return front();
	}

	/** Logs in and opens the 오더 tab as the rider does. */
	protected void orderTab() {
		login();
		((android.app.TabActivity) front()).getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
		pump();
	}

	/** On the 오더 tab: 출근하기, OK on RiderAttend, then the working list (1001) is back on the tab. */
	protected void clockIn() {
		screen().findViewById(belvaNia.activity.R.id.btn_order_type_01).performClick();
		pump();
		org.junit.Assert.assertTrue(front() instanceof belvaNia.activity.RiderAttend);
		front().findViewById(belvaNia.activity.R.id.btn_attend_ok).performClick();
		waitReceived("1001");
		waitFor(() -> front() instanceof android.app.TabActivity && shows("콜 대기중")
				&& ((android.widget.ListView) screen().findViewById(belvaNia.activity.R.id.lv_items)).getCount() > 0, 10000);
	}

	/** Sets a field of the server's rider (by phone) or order (by id), as the office would. */
	protected void serverState(Object key, String field, Object value) {
		try {
			Field d = StubServer.class.getDeclaredField("d");
			d.setAccessible(true);
			Object data = d.get(server);
			Field t = data.getClass().getDeclaredField(key instanceof String ? "riders" : "orders");
			t.setAccessible(true);
			Object row = ((java.util.Map<?, ?>) t.get(data)).get(key);
			Field f = row.getClass().getDeclaredField(field);
			f.setAccessible(true);
			f.set(row, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public Activity front() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The screen the rider sees: inside MainForm, the tab's own activity. */
	public Activity screen() {
		Activity a = front();
		if (a instanceof android.app.TabActivity) {
			Activity c = ((android.app.TabActivity) a).getCurrentActivity();
			if (c != null) return c;
		}
		return a;
	}

	/** Runs the main thread and the app's clock for a while, bringing started screens up. */
	public void pump() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			manage();
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); } // a reply on its way comes in
		}
	}

	/** Pumps until the condition holds, the app's clock running with real time. */
	public void waitFor(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			pump();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out; front: " + front() + " texts: " + texts());
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Waits until the server has received a command starting with this text. */
	public String waitReceived(String prefix) {
		String[] hit = new String[1];
		waitFor(() -> {
			for (String s : new ArrayList<>(server.received()))
				if (s.startsWith(prefix)) { hit[0] = s; return true; }
			return false;
		}, 15000);
		return hit[0];
	}

	public boolean received(String prefix) {
		for (String s : new ArrayList<>(server.received())) if (s.startsWith(prefix)) return true;
		return false;
	}

	@SuppressWarnings("unchecked")
	private void manage() {
		for (int guard = 0; guard < 20; guard++) {
			boolean changed = false;
			ShadowActivity.IntentForResult next = null;
			Activity top = front();
			if (top != null) next = shadowOf(top).getNextStartedActivityForResult();
			Intent started = shadowOf(app).getNextStartedActivity();
			if (next == null && started != null) next = new ShadowActivity.IntentForResult(started, -1, null);
			if (next != null) { open(next.intent, next.requestCode); changed = true; }
			Intent svc = shadowOf(app).getNextStartedService();
			if (svc != null) { startService(svc); changed = true; }
			Intent stopped = shadowOf(app).getNextStoppedService();
			if (stopped != null) { stopService(stopped); changed = true; }
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().isFinishing()) { close(i); changed = true; }
			}
			if (!changed) return;
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void open(Intent intent, int request) {
		ComponentName cn = intent.getComponent();
		Class<? extends Activity> cls = null;
		try {
			if (cn != null && cn.getPackageName().equals(app.getPackageName()))
				cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
		} catch (ClassNotFoundException e) {
			cls = null;
		}
		if (cls == null) { outside.add(intent); return; }
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().getClass() == cls) {
					while (stack.size() - 1 > i) drop(stack.size() - 1);
					ActivityController<? extends Activity> c = stack.get(i);
					if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && !c.get().isFinishing()) {
						to(c, 1);
						c.newIntent(intent);
						to(c, 2);
						return;
					}
					drop(i);
					break;
				}
			}
		}
		ActivityController<? extends Activity> b = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (b != null) to(b, 1);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		stack.add(c);
		stackIntents.add(intent);
		stackRequests.add(request);
		state.put(c, 2);
		c.setup();
		if (b != null && !c.get().getWindow().isFloating()) to(b, 0);
	}

	/** Moves a screen down to paused or stopped, or back up to resumed. */
	private void to(ActivityController<? extends Activity> c, int want) {
		int now = state.getOrDefault(c, 2);
		if (now == 2 && want < 2) c.pause();
		if (now > 0 && want == 0) c.stop();
		if (now == 0 && want > 0) c.restart();
		if (now < 2 && want == 2) c.resume();
		state.put(c, want);
	}

	private void drop(int i) {
		ActivityController<? extends Activity> c = stack.remove(i);
		stackIntents.remove(i);
		stackRequests.remove(i);
		to(c, 0);
		state.remove(c);
		c.destroy();
	}

	private void close(int i) {
		boolean wasTop = i == stack.size() - 1;
		ActivityController<? extends Activity> c = stack.get(i);
		Intent intent = stackIntents.get(i);
		int request = stackRequests.get(i);
		drop(i);
		finished.add(c);
		if (wasTop && !stack.isEmpty()) {
			ActivityController<? extends Activity> b = stack.get(stack.size() - 1);
			if (request >= 0) {
				ShadowActivity sa = shadowOf(c.get());
				shadowOf(b.get()).receiveResult(intent, sa.getResultCode(), sa.getResultIntent());
			}
			if (!b.get().isFinishing()) to(b, 2);
		}
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		try {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			for (ServiceController<? extends Service> s : services) {
				if (s.get().getClass() == cls) { s.withIntent(intent).startCommand(0, 1); return; }
			}
			ServiceController<? extends Service> s = Robolectric.buildService(cls, intent).create();
			services.add(s);
			s.startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			outside.add(intent);
		}
	}

	private void stopService(Intent intent) {
		for (int i = 0; i < services.size(); i++) {
			if (services.get(i).get().getClass().getName().equals(intent.getComponent().getClassName())) {
				services.remove(i).destroy();
				return;
			}
		}
	}

	public <T extends Service> T service(Class<T> cls) {
		for (ServiceController<? extends Service> s : services) if (cls.isInstance(s.get())) return cls.cast(s.get());
		return null;
	}

	/** Every text the rider sees now: the screen, the dialog on top and the last toast. */
	public List<String> texts() {
		List<String> out = new ArrayList<>();
		Activity a = front();
		if (a != null) collect(a.getWindow().getDecorView(), out);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) collect(d.getWindow().getDecorView(), out);
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null) out.add(toast);
		return out;
	}

	public static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) out.add(t.toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}

	public boolean shows(String text) {
		for (String t : texts()) if (t.contains(text)) return true;
		return false;
	}

	/** Whether the app ended its process. */
	public static boolean ended() {
		return ProcessEnd.ended;
	}

	public static String lastToast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ShadowToast.getTextOfLatestToast();
	}

	/** Logs in, has order 5003 (normal, mileage) assigned and opens Arrive as OrderDetail does; waits for its fare (5037). */
	protected Activity arrive() {
		login();
		server.push(PHONE, "assign 5003");
		waitFor(() -> front() instanceof belvaNia.activity.OrderDetail, 15000);
		((belvaNia.activity.OrderDetail) front()).onAcceptClick();
		pump();
		waitReceived("5037 5003");
		waitFor(() -> shows("3,600원"), 15000);
		return front();
	}

	/** Taps the view of this id on the front screen. */
	protected void tap(int id) {
		front().findViewById(id).performClick();
		pump();
	}

	/** Taps a button of the latest alert dialog. */
	protected void dialogButton(int which) {
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		pump();
	}

	/** Logs in, opens the menu tab and taps its grid cell at this position; returns the front screen. */
	protected Activity menuCell(int position) {
		login();
		((belvaNia.activity.MainForm) front()).getTabHost().getTabWidget().getChildTabViewAt(3).performClick();
		pump();
		android.widget.GridView gv = screen().findViewById(belvaNia.activity.R.id.gv_menu);
		gv.performItemClick(gv.getAdapter().getView(position, null, gv), position, position);
		pump();
		return front();
	}

	/** The line-1 number the phone reports (null: none). */
	protected void line1(String number) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
	}

	/** Taps a date button and sets the picker it opens to today less this many days, then OK. */
	protected void pickDate(Activity a, int buttonId, int daysAgo) {
		a.findViewById(buttonId).performClick();
		pump();
		android.app.DatePickerDialog d = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.add(java.util.Calendar.DAY_OF_MONTH, -daysAgo);
		d.updateDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
		d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		pump();
	}

	/** The rider presses Home: the front screen is paused and stopped, the app is in the background. */
	protected void home() {
		if (!stack.isEmpty()) to(stack.get(stack.size() - 1), 0);
		pump();
	}
}
