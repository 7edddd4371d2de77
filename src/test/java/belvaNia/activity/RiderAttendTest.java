/*
 * Clocks the rider in and out from the order tab, checking the lines sent, the list shown and the
 * screen left in front. Some tests first set server state: a negative balance makes clock-in fail,
 * and an order held by PHONE in state 4 blocks clock-out. The exit variant of clock-out must also
 * end the app.
 */
package belvaNia.activity;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import belvaNia.RiderPhone;

/** Jobs 7 and 8: clock in (RiderAttend, 5004) and clock out (RiderWorkOff, 5019) from the order tab. */
public class RiderAttendTest extends RiderPhone {
	@Test
	public void clockInSetsWorkingAndFetchesTheList() {
		orderTab();
		assertTrue(shows("출근처리 하시겠습니까?"));
		clockIn();
		List<String> got = new ArrayList<>(server.received());
		// Looks only at lines after 5004, and the next three must be an 8 line, 5006 and 1001, in
		// that order. If 5004 never arrived, indexOf returns -1 and subList throws.
		List<String> after = got.subList(got.indexOf("5004"), got.size());
		assertTrue(after.toString(), after.get(1).startsWith("8 ") && after.get(2).equals("5006") && after.get(3).equals("1001"));
		assertTrue(shows("퇴근하기"));
		// Once clocked in, the mode button becomes visible.
		assertEquals(View.VISIBLE, screen().findViewById(R.id.btn_order_type_02).getVisibility());
		waitFor(() -> ((ListView) screen().findViewById(R.id.lv_items)).getAdapter().getCount() == 2, 10000);
	}

	@Test
	public void clockInRefusalShowsTheServerText() {
		// A balance of -1000 makes the server refuse clock-in with its own text.
		serverState(PHONE, "money", -1000);
		orderTab();
		screen().findViewById(R.id.btn_order_type_01).performClick();
		pump();
		tap(R.id.btn_attend_ok);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		assertTrue(shows("잔액이 부족합니다. 입금 후 출근해 주세요."));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump();
		assertTrue(front() instanceof MainForm);
		assertTrue(shows("다시 출근처리 하시겠습니까?"));
		// The refusal means no 1001 line follows.
		assertFalse(received("1001"));
	}

	@Test
	public void clockOutEmptiesTheListAndItsExitVariantEndsTheApp() {
		orderTab();
		clockIn();
		// While working, this button opens RiderWorkOff instead of clock-in.
		screen().findViewById(R.id.btn_order_type_01).performClick();
		pump();
		assertTrue(front() instanceof RiderWorkOff);
		tap(R.id.btn_attend_ok);
		waitReceived("5019");
		waitFor(() -> front() instanceof MainForm && shows("다시 출근처리 하시겠습니까?"), 10000);
		// Clocking out leaves the list empty without ending the app.
		assertEquals(0, ((ListView) screen().findViewById(R.id.lv_items)).getAdapter().getCount());
		assertFalse(ended());
		// Clearing the received lines ensures the second waitReceived("5019") can only match the
		// new clock-out.
		server.received().clear();
		clockIn();
		screen().findViewById(R.id.btn_order_type_01).performClick();
		pump();
		tap(R.id.btn_attend_ok_exit);
		waitReceived("5019");
		waitFor(() -> ended(), 10000);
	}

	@Test
	public void clockOutIsRefusedWithAnOrderInProgress() {
		// Holding 5003 in state 4 makes both clock-out buttons show only msg_done_check, and no
		// 5019 line is sent.
		serverState(5003, "holder", PHONE);
		serverState(5003, "state", 4);
		orderTab();
		clockIn();
		screen().findViewById(R.id.btn_order_type_01).performClick();
		pump();
		tap(R.id.btn_attend_ok);
		assertEquals(app.getString(R.string.msg_done_check), lastToast());
		tap(R.id.btn_attend_ok_exit);
		assertEquals(app.getString(R.string.msg_done_check), lastToast());
		pump();
		assertFalse(received("5019"));
		assertTrue(front() instanceof RiderWorkOff);
	}
}
