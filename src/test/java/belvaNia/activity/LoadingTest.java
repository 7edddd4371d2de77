package belvaNia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.provider.Settings;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import belvaNia.RiderPhone;
import belvaNia.manager.DataManager;

public class LoadingTest extends RiderPhone {
	private SharedPreferences prefs() {
		return app.getSharedPreferences(Loading.PREFS_NAME, 0);
	}

	/** Job 1: the start passes the checks, logs in, opens the 공지 tab and sends 3401 once. */
	@Test
	public void startLogsInAndOpensNoticeTab() {
		prefs().edit().putInt("key_try_update_cnt", 2).commit();
		login();
		MainForm main = (MainForm) front();
		assertEquals("TAB_NOTICE", main.getTabHost().getCurrentTabTag());
		assertTrue(screen() instanceof NoticeList);
		waitFor(() -> shows("설 연휴 운행 안내"), 10000);
		assertTrue(received("23 " + PHONE));
		assertNotNull(service(belvaNia.service.BackgroundService.class));
		for (String c : new String[] { "1024", "6000 0", "1013 0" })
			assertTrue(c, received(c));
		assertFalse(received("5006")); // not at work
		assertEquals(0, prefs().getInt("key_try_update_cnt", -1));
		waitReceived("3401");
		main.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		pump();
		assertTrue(screen() instanceof DoneList);
		waitReceived("1002");
		int n = 0;
		for (String s : new ArrayList<>(server.received()))
			if (s.equals("3401")) n++;
		assertEquals(1, n);
	}

	/** An unknown number gets the server's 2005 alert, whose OK ends the app. */
	/** Job 1: a rider at work with an order in progress starts on the 진행 tab. */
	@Test
	public void orderInProgressOpensTheDoneTab() {
		serverState(5003, "holder", "01023456789");
		serverState(5003, "state", 4);
		line1("01023456789");
		login();
		assertEquals("TAB_DONE", ((MainForm) front()).getTabHost().getCurrentTabTag());
		waitFor(() -> shows("진행 : 1"), 10000);
	}

	@Test
	public void unknownRiderGetsAlertAndExits() {
		line1("01099998888");
		launch();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000);
		assertTrue(shows("로그인 실패"));
		assertTrue(shows("등록되지 않은 전화번호입니다."));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ended(), 5000);
		assertFalse(received("1013"));
		assertFalse(DataManager.getInstance().DataLogin.m_bLogin);
	}

	/** GPS off: a toast and no connect, the app stays; automatic time off: a toast and the end. */
	@Test
	public void deviceChecksStopTheStart() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		launch();
		assertEquals("[GPS 위성 사용]을 체크해주세요.", lastToast());
		assertFalse(ended());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Settings.System.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);
		launch();
		assertEquals("시간을 자동설정으로 변경해주세요.", lastToast());
		waitFor(() -> ended(), 5000);
		assertTrue(server.received().isEmpty());
	}

	/** Job 2: another version on the server: the rider is told to update, gets the store page, the app ends. */
	@Test
	public void otherVersionMustUpdateAndExit() {
		server.setVersion(114);
		launch();
		waitFor(() -> shows("업데이트 안내"), 15000);
		assertEquals(1, prefs().getInt("key_try_update_cnt", 0));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(d).isCancelable());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ended(), 5000);
		assertEquals("market://details?id=" + app.getPackageName(), outside.get(outside.size() - 1).getDataString());
		assertFalse(DataManager.getInstance().DataLogin.m_bLogin);
		assertFalse(received("1013"));
	}
}
