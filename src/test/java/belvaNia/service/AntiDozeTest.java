/*
 * Checks myAntiDozeService. After login it runs in the foreground with a notification and holds a
 * wake lock. An onDestroy without the stop call releases the lock, and startForeService brings the
 * service back. With the setting off, stopForeService removes the service, and a later start posts
 * no notification. Comparing lock objects from ShadowPowerManager tells a newly acquired lock from
 * the old one.
 */
package belvaNia.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.os.Bundle;
import android.os.PowerManager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

import belvaNia.RiderPhone;
import belvaNia.activity.MainForm;
import belvaNia.activity.R;

public class AntiDozeTest extends RiderPhone {

	/** A new process: the service's static running flag starts cleared. */
	@Before
	public void newProcess() throws Exception {
		// The static field outlives a single test, so it is set back to false by reflection, and
		// the shadow's wake-lock record is cleared with it.
		Field f = myAntiDozeService.class.getDeclaredField("is_service_running");
		f.setAccessible(true);
		f.setBoolean(null, false);
		ShadowPowerManager.clearWakeLocks();
	}

	private static class TaskCallbacks implements Application.ActivityLifecycleCallbacks {
		/**
		 * Marks ForgroundActivity as not the task root before it is created, as when it opens
		 * above screens already in the task.
		 */
		@Override public void onActivityPreCreated(Activity a, Bundle b) { if (a instanceof ForgroundActivity) shadowOf(a).setIsTaskRoot(false); }
		@Override public void onActivityCreated(Activity a, Bundle b) {}
		@Override public void onActivityStarted(Activity a) {}
		@Override public void onActivityResumed(Activity a) {}
		@Override public void onActivityPaused(Activity a) {}
		@Override public void onActivityStopped(Activity a) {}
		@Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
		@Override public void onActivityDestroyed(Activity a) {}
	}

	private void foregroundSetting(boolean on) {
		// Writes the foreground-service switch to JinJuPrefs under the key from resources. commit
		// writes synchronously, so the value is stored before the next call reads it.
		app.getSharedPreferences("JinJuPrefs", 0).edit().putBoolean(app.getString(R.string.key_foreground_service), on).commit();
	}

	@Test
	public void theAppKeepsTheCpuAwakeUnderItsNotification() throws Exception {
		login();
		myAntiDozeService s = service(myAntiDozeService.class);
		Notification n = shadowOf(s).getLastForegroundNotification();
		assertEquals("실행중입니다", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification's tap intent is set to open ForgroundActivity.
		assertEquals(ForgroundActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// opened from the notification, it joins the app's task on top of the open screen
		app.registerActivityLifecycleCallbacks(new TaskCallbacks());
		n.contentIntent.send();
		pump();
		assertTrue(front() instanceof MainForm);
		assertTrue(lock.isHeld());
	}

	@Test
	public void aServiceTheSystemEndedStartsAgain() {
		login();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		service(myAntiDozeService.class).onDestroy(); // ended without the stop intent, the process lives on
		assertFalse(lock.isHeld());
		((myApp) app).startForeService();
		pump();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// A different lock object shows that the restart acquired a new lock rather than holding
		// the released one again.
		assertNotSame(lock, ShadowPowerManager.getLatestWakeLock());
	}

	@Test
	public void stopEndsItAndWithTheSettingOffNothingStarts() {
		login();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		foregroundSetting(false); // as the app's exit stores it (Loading.initSetData)
		((myApp) app).stopForeService();
		pump();
		assertNull(service(myAntiDozeService.class));
		assertFalse(lock.isHeld());

		((myApp) app).startForeService();
		pump();
		assertNull(shadowOf(service(myAntiDozeService.class)).getLastForegroundNotification());
		// The latest lock being the same object shows that the start with the setting off took no
		// new lock.
		assertSame(lock, ShadowPowerManager.getLatestWakeLock());
	}
}
