/*
 * Checks BackgroundService while it is AppManager's mService. It covers the 3501 position reports
 * and the distance and provider rules for which fixes count. It also covers the GPS-off dialog
 * that ends the app, and an order pushed in the background that is brought to OrderDetail through
 * ActivityReceiver.
 */
package belvaNia.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import belvaNia.RiderPhone;
import belvaNia.activity.MainForm;
import belvaNia.activity.OrderDetail;
import belvaNia.manager.AppManager;
import belvaNia.manager.DataManager;
import belvaNia.receiver.ActivityReceiver;

public class BackgroundServiceTest extends RiderPhone {

	private List<String> sent(String prefix) {
		List<String> out = new ArrayList<>();
		// Filters a copy of the server's list, so the loop runs over a snapshot of what had
		// arrived when it was called.
		for (String s : new ArrayList<>(server.received())) if (s.startsWith(prefix)) out.add(s);
		return out;
	}

	private static String pos(double lat, double lon, int bits) {
		// Each coordinate is sent as millionths of a degree from 125° east and 33° north,
		// truncated to int: a longitude of 125.5 gives 500000. The last field is 1 for GPS fixes
		// and 2 for network ones in these tests.
		return "3501 " + (int) ((lon - 125.0) * 1E6) + " " + (int) ((lat - 33.0) * 1E6) + " " + bits;
	}

	private void openOrderTab() {
		((MainForm) front()).getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
		pump();
	}

	@Test
	public void aMoveIsReportedAndTheOrderTabNamesThePlace() {
		login();
		AppManager mApp = AppManager.getInstance();
		assertSame(service(BackgroundService.class), mApp.mService);
		openOrderTab();
		move(35.1895, 128.1135);
		mApp.sendGPSPos();
		waitFor(() -> sent("3501").contains(pos(35.1895, 128.1135, 1)), 10000);
		waitFor(() -> DataManager.getInstance().SaveLocate.m_LocateName.equals("하대동"), 10000);
		// the tab that stays open names the place at once
		waitFor(() -> "하대동".equals(((android.widget.Button) screen().findViewById(belvaNia.activity.R.id.btn_locate_selected)).getText().toString()), 10000);
	}

	@Test
	public void onlyMovesOverTwentyMetresAreSentWithTheirProvider() {
		login();
		AppManager mApp = AppManager.getInstance();
		openOrderTab();
		mApp.sendGPSPos();
		// The expected list holds the start and the 33 m fix but not the 11 m one.
		move(LAT + 0.0001, LON); // 11 m
		mApp.sendGPSPos();
		move(LAT + 0.0003, LON); // 33 m
		mApp.sendGPSPos();
		waitFor(() -> sent("3501").size() >= 2, 10000);
		assertEquals(Arrays.asList(pos(LAT, LON, 1), pos(LAT + 0.0003, LON, 1)), sent("3501"));

		// a network fix counts only after a minute without GPS; it switches the mode and the bits
		move(LAT + 0.001, LON, LocationManager.NETWORK_PROVIDER);
		// The first network fix leaves the stored latitude at the last GPS fix. After 56 more
		// seconds of looper time, the next network fix is taken, with a toast and 2 in the last
		// field.
		assertEquals(LAT + 0.0003, DataManager.getInstance().SaveGPS.m_TempLatitude, 1e-9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(56));
		move(LAT + 0.002, LON, LocationManager.NETWORK_PROVIDER);
		assertEquals("네트워크 위치로 변경되었습니다.", lastToast());
		mApp.sendGPSPos();
		waitFor(() -> sent("3501").size() >= 3, 10000);
		assertEquals(pos(LAT + 0.002, LON, 2), sent("3501").get(2));
	}

	@Test
	public void gpsTurnedOffEndsTheApp() {
		login();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		pump();
		assertTrue(shows("해당 프로그램은 GPS기능이 켜져 있지 않으면 사용하실수 없습니다."));
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> ended(), 5000);
	}

	@Test
	public void anOfferInTheBackgroundComesToTheFront() {
		login();
		home();
		server.push(PHONE, "assign 5001");
		waitFor(() -> front() instanceof OrderDetail, 15000);
		// Checks the most recent broadcast: it names ActivityReceiver explicitly and carries
		// OrderDetail under QReceiverNext.
		Intent b = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(ActivityReceiver.class.getName(), b.getComponent().getClassName());
		assertEquals(OrderDetail.class, b.getSerializableExtra("QReceiverNext"));
	}
}
