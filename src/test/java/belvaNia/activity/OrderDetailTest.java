/*
 * Pushes assign lines from the fake server and follows OrderDetail through an offer, its
 * confirmation, the detail's call buttons and the cancel request. An offer hides phone numbers and
 * fares and counts down on the reorder button. Once the order is confirmed, that button reads 지도
 * and close is enabled. assigned waits for that state to tell a held order from an offer.
 * serverState changes the server's copy of an order, such as an extra memo number or an old
 * acceptance time.
 */
package belvaNia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import belvaNia.RiderPhone;

/** Jobs 13 (offer), 15 (detail and calls) and 17 (cancel my order). */
public class OrderDetailTest extends RiderPhone {
	private Button button(int id) {
		// The id is looked up on the front activity at every call, so each lookup reads the screen
		// currently shown.
		return front().findViewById(id);
	}

	private void offer(String id) {
		server.push(PHONE, "assign " + id);
		// Returns as soon as the offer screen is in front, before its content is checked.
		waitFor(() -> front() instanceof OrderDetail, 10000);
	}

	private void assigned(String id) {
		server.push(PHONE, "assign " + id);
		waitFor(() -> front() instanceof OrderDetail && button(R.id.btn_order_detail_reorder).getText().toString().equals("지도"), 10000);
	}

	@Test
	public void offerIsMaskedAndConfirmTurnsIntoDetail() {
		login();
		offer("5001");
		assertTrue(shows("진주시청") && shows("경상국립대학교") && shows("***-****-****") && shows("*****"));
		// Before confirming, the customer number, the fare and the mileage must not appear at all.
		assertFalse(shows("010-5555-6666") || shows("9,000원") || shows("마일리지"));
		// The decline button shows the remaining seconds in brackets, 12 here. Close is disabled,
		// and Back leaves the offer in front.
		assertEquals("취 소[12]", button(R.id.btn_order_detail_reorder).getText().toString());
		assertFalse(button(R.id.btn_order_detail_close).isEnabled());
		front().onBackPressed();
		pump();
		assertTrue(front() instanceof OrderDetail);

		tap(R.id.btn_order_detail_ok);
		// Confirming sends 3 with the order id and 0, after which the full detail replaces the
		// masked one.
		waitReceived("3 5001 0");
		waitFor(() -> shows("010-5555-6666"), 10000);
		assertTrue(shows("진주센터") && shows("055-700-1234") && shows("9,000원") && shows("900원") && shows("짐 2개"));
		assertEquals("지도", button(R.id.btn_order_detail_reorder).getText().toString());
		assertTrue(button(R.id.btn_order_detail_close).isEnabled());
	}

	@Test
	public void confirmNeedsFixAndCancelOrCountdownDeclines() {
		// With no last known GPS location, confirming only shows a toast and sends nothing.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		login();
		offer("5001");
		tap(R.id.btn_order_detail_ok);
		assertEquals("위치정보 갱신중입니다.", ShadowToast.getTextOfLatestToast());
		assertFalse(received("3 5001"));

		// Declining sends "9 5001 0" and returns to the order list with a re-order toast.
		tap(R.id.btn_order_detail_reorder);
		waitReceived("9 5001 0");
		waitFor(() -> screen() instanceof OrderListNew, 10000);
		assertTrue(ShadowToast.showedToast("[5001] 오더가 재접수 되었습니다."));

		offer("5001");
		// Left alone, the countdown declines by itself and produces a second "9 5001 0". The 30 s
		// wait covers the countdown.
		waitFor(() -> server.received().stream().filter(s -> s.startsWith("9 5001 0")).count() == 2, 30000);
		assertFalse(received("3 5001"));
	}

	@Test
	public void detailShowsOrderAndNumbersDial() {
		// Set before login, so the call list holds a memo row without a title, which must not
		// dial.
		serverState(5003, "memoPhone", "경비실 055-222-3333");
		login();
		assigned("5003");
		assertTrue(shows("[개인]-최손님") && shows("11,000원-특급콜") && shows("1,100원") && shows("진주중앙시장") && shows("경남혁신도시"));
		assertTrue(shows("마일리지") && shows("8,000원") && shows("3,000원"));
		// This order shows mileage and the separate amounts but no total line.
		assertFalse(shows("합계"));

		tap(R.id.tv_order_detail_cotel);
		// The centre phone dials at once, and the last captured intent is ACTION_CALL with a tel:
		// URI.
		Intent call = outside.get(outside.size() - 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:055-700-1234", call.getDataString());

		tap(R.id.tv_order_detail_cutel);
		// The customer phone opens OrderDetailCall, which lists the numbers of the requesting
		// rider and the first-call rider.
		waitFor(() -> front() instanceof OrderDetailCall, 5000);
		assertTrue(shows("요청기사: ") && shows("010-9999-0000") && shows("첫콜기사: ") && shows("010-1234-5678"));
		ListView lv = front().findViewById(R.id.lv_orderd_detail_call);
		// scrolled, a dialling row comes back for the untitled memo number, which does not dial
		View row = lv.getAdapter().getView(2, lv.getChildAt(0), lv);
		assertTrue(shows("경비실 055-222-3333"));
		row.findViewById(R.id.lay_order_detail_call).performClick();
		pump();
		// outside still holds only the earlier call, so the memo row did not dial and the list
		// stays in front.
		assertEquals(1, outside.size());
		assertTrue(front() instanceof OrderDetailCall);
		// Binding position 0 back into the same view restores the first row. Clicking it dials the
		// number without dashes and closes the list.
		lv.getAdapter().getView(0, row, lv);
		lv.getChildAt(0).findViewById(R.id.lay_order_detail_call).performClick();
		pump();
		assertEquals("tel:01099990000", outside.get(outside.size() - 1).getDataString());
		assertTrue(front() instanceof OrderDetail);
	}

	@Test
	public void cancelOpensAfterCountdownAndLocksWhenAccepted() {
		login();
		assigned("5003");
		Button del = button(R.id.btn_order_delete);
		// Cancel starts disabled with a bracketed countdown and must become enabled within 30 s.
		assertFalse(del.isEnabled());
		assertTrue(del.getText().toString().startsWith("오더 취소["));
		waitFor(del::isEnabled, 30000);
		assertEquals("오더 취소", del.getText().toString());

		tap(R.id.btn_order_delete);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shows("취소요청") && shows("고객취소"));
		((Spinner) d.findViewById(R.id.sp_cancel_type)).setSelection(2);
		pump();
		// Spinner position 2 goes out as type 3 followed by its reason text.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitReceived("1025 5003 3 차량 고장");
		waitFor(() -> shows("취소요청 알림"), 10000);
		assertTrue(shows("취소 요청이 처리되었습니다."));
		// Once the request is processed, the reorder button is disabled.
		assertFalse(button(R.id.btn_order_detail_reorder).isEnabled());
	}

	@Test
	public void anOrderTakenLongAgoCanBeCancelledAtOnce() {
		login();
		assigned("5003");
		// Closing goes to DoneList, and the acceptance time is moved two minutes back before the
		// order is reopened from there.
		tap(R.id.btn_order_detail_close);
		serverState(5003, "acceptedAt", System.currentTimeMillis() - 120000); // both countdowns are over
		waitFor(() -> screen() instanceof DoneList && ((ListView) screen().findViewById(R.id.lv_items_nopage)).getCount() > 0, 10000);
		ListView lv = screen().findViewById(R.id.lv_items_nopage);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		waitFor(() -> front() instanceof OrderDetail && button(R.id.btn_order_detail_reorder).getText().toString().equals("지도"), 10000);
		// Reopened after both countdowns, cancel is enabled at once and its text has no bracket.
		assertTrue(button(R.id.btn_order_delete).isEnabled());
		assertEquals("오더 취소", button(R.id.btn_order_delete).getText().toString());
	}
}
