/*
 * Covers the order tab: the live list and how pushed orders change it, a request by hand and its
 * refusals, the mode button and radius spinner with the 8 lines they send, and the automatic
 * re-call. Most tests run orderTab, clockIn and manual before touching the list. ids reads the
 * order ids in list order, listed reads the shared DataManager list under its lock, and last
 * returns the newest received line with a given prefix. serverOrder marks an order as held by
 * OTHER.
 */
package belvaNia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import belvaNia.RiderPhone;
import belvaNia.manager.DataManager;
import belvaNia.manager.DataManager.ObjOrder;

/** Jobs 9-11 on the order tab (OrderListNew): the live list, a request by hand, auto/manual mode, radius and re-call. */
public class OrderListNewTest extends RiderPhone {
	/**
	 * A rider number other than PHONE, used as another holder of an order.
	 */
	static final String OTHER = "01023456789";

	@Test
	public void liveListShowsCabaOrdersAndFollowsPushes() {
		// Written before the tab opens, so the setting is already off when the pushes below
		// arrive.
		app.getSharedPreferences("JinJuPrefs", 0).edit().putBoolean(app.getString(R.string.key_reorder_view), false).commit();
		orderTab();
		clockIn();
		manual();
		assertEquals("[5001, 5002]", ids().toString()); // 5003 is not a caba order
		List<String> row = new ArrayList<>();
		// getView with no recycled view builds row 1 fresh, and collect gathers its texts in
		// order.
		collect(list().getAdapter().getView(1, null, list()), row);
		assertEquals("[(합), 진주역, 도착 : 진주중앙시장]", row.toString()); // caba rows hide the stars and 카드
		server.push(PHONE, "order 5010 진주시청>진주역");
		waitFor(() -> ids().contains(5010), 10000);
		server.push(PHONE, "delete 5001");
		// A delete push removes the order from the list.
		waitFor(() -> !ids().contains(5001), 10000);
		server.push(PHONE, "reassign 5002");
		waitFor(() -> !ids().contains(5002), 10000);
		server.push(PHONE, "order 5002"); // listed again: with 재접수오더 off, a re-ordered id stays off
		server.push(PHONE, "order 5011 진주역>진주시청");
		waitFor(() -> ids().contains(5011), 10000);
		// 5002 stays out, and the new orders appear in the order they were pushed.
		assertEquals("[5010, 5011]", ids().toString());
	}

	@Test
	public void requestFromTheListOpensTheOffer() {
		orderTab();
		clockIn();
		manual();
		request(0);
		// The offer dialog shows the route, and "--Km" for the distance.
		assertTrue(shows("진주시청") && shows("경상국립대학교") && shows("거리 : --Km"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Positive sends 11 with the order id and 0, and the offer screen follows.
		waitReceived("11 5001 0");
		waitFor(() -> front() instanceof OrderDetail, 10000);
	}

	@Test
	public void requestRefusalsShowTheReasonAndDropOnlyRetryableRows() {
		orderTab();
		clockIn();
		manual();
		// The trailing number travels with the pushed order, and the request for this order draws
		// the second refusal below.
		server.push(PHONE, "order 5020 진주시청>진주역 500000");
		waitFor(() -> ids().contains(5020), 10000);
		serverOrder(5001, OTHER); // taken by another rider meanwhile
		request(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "다른기사배차".equals(lastToast()), 10000);
		// The order taken by another rider leaves the list after the refusal.
		waitFor(() -> !ids().contains(5001), 5000);
		request(ids().indexOf(5020));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "잔액부족".equals(lastToast()), 10000);
		// After the second refusal 5020 is still listed, so only the first refusal dropped its
		// row.
		assertEquals("[5002, 5020]", ids().toString());
	}

	@Test
	public void modeButtonAndRadiusSendTheirSettings() {
		orderTab();
		clockIn();
		manual();
		assertTrue(shows("수동") && shows("자동 전환"));
		// Waits for the 3501 line that follows the switch before changing the radius.
		waitReceived("3501 ");
		Spinner radius = screen().findViewById(R.id.sp_radius);
		// In manual mode the line carries 100 and then 0 in these fields. After switching to
		// automatic, position 4 sends 2000 and 1, matching the 2 Km toast. The two \d+ fields are
		// not checked.
		radius.setSelection(3);
		waitFor(() -> last("8 ").matches("8 0 \\d+ \\d+ 3000 100 0 0 0"), 10000);
		assertEquals("모드 : [ 수동콜 ] 변경", ((OrderListNew) screen()).m_TvToastLocate.getText().toString());
		pump();
		// The same button now switches to automatic mode.
		screen().findViewById(R.id.btn_order_type_02).performClick();
		pump();
		assertTrue(shows("자동") && shows("전체콜보기(수동)"));
		radius.setSelection(4);
		waitFor(() -> last("8 ").matches("8 0 \\d+ \\d+ 3000 2000 1 0 0"), 10000);
		assertEquals("모드 : [ 자동콜 ] 변경!\n반경 : [ 2 Km ] 설정됨", ((OrderListNew) screen()).m_TvToastLocate.getText().toString());
		screen().findViewById(R.id.btn_locate_selected).performClick(); // leaving stops the re-call
		pump();
		waitReceived("3400");
		waitReceived("3410");
		// Waits 3.5 s, longer than the 3 s between requests, to show that no 11 request follows.
		long end = System.currentTimeMillis() + 3500;
		waitFor(() -> System.currentTimeMillis() > end, 5000);
		assertFalse(received("11 "));
	}

	@Test
	public void autoReCallRequestsTheNearestThenTheNextAndEndsWaiting() throws InterruptedException {
		orderTab();
		// Pushed before clocking in, so 5010 is among the orders the re-call can take.
		server.push(PHONE, "order 5010 진주시청>진주역");
		// clocking in, the work list is in before the tab is back: the re-call, wherever it starts, has it whole
		screen().findViewById(R.id.btn_order_type_01).performClick();
		pump();
		front().findViewById(R.id.btn_attend_ok).performClick();
		long until = System.currentTimeMillis() + 10000;
		// Busy-waits on the test thread without pumping, because listed reads the list filled by
		// the socket thread.
		while (!listed(5001) && System.currentTimeMillis() < until)
			Thread.sleep(10);
		waitFor(() -> front() instanceof android.app.TabActivity && shows("콜 대기중") && list().getCount() > 0, 10000);
		// With both orders held by OTHER, each request is refused and the re-call moves on to the
		// next order.
		serverOrder(5001, OTHER);
		serverOrder(5010, OTHER);
		waitFor(() -> received("3410"), 40000); // 3501 at clock-in or with the GPS timer (10 s), then 3 s per request
		List<String> got = new ArrayList<>(server.received());
		// Keeps only the 3400, 3410 and 11 lines, in the order they were received.
		got.removeIf(s -> !s.matches("3400|3410|11 .*"));
		assertEquals("[3400, 11 5001 0, 11 5010 0, 3410]", got.toString()); // 5002 is outside 100 m
		// Both refused orders drop out, leaving only 5002.
		waitFor(() -> ids().toString().equals("[5002]"), 5000);
	}

	@Test
	public void withoutAFixModeAndGpsAreRefused() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Without a last known GPS location the app has no fix.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		orderTab();
		screen().findViewById(R.id.btn_order_auto).performClick();
		pump();
		assertEquals("GPS위치를 받은 후 설정이 가능합니다.", lastToast());
		screen().findViewById(R.id.btn_locate_selected).performClick();
		pump();
		assertTrue(front() instanceof CabaLocate);
		assertFalse(front().findViewById(R.id.btn_caba_gps).isEnabled());
		// No 3501 line was sent while the app was refusing.
		assertFalse(received("3501"));
	}



	/** The mode button to manual calls (no re-call), which also switches to GPS. */
	private void manual() {
		screen().findViewById(R.id.btn_order_type_02).performClick();
		pump();
		pump();
	}

	private ListView list() {
		return screen().findViewById(R.id.lv_items);
	}

	private List<Integer> ids() {
		List<Integer> out = new ArrayList<>();
		// Reads adapter items rather than row views, so positions off screen are counted too.
		for (int i = 0; i < list().getCount(); i++) out.add(((ObjOrder) list().getItemAtPosition(i)).m_OrderID);
		return out;
	}

	/** Whether the app holds this order, as the socket thread puts it in (the screen not run meanwhile). */
	private static boolean listed(int id) {
		List<ObjOrder> orders = DataManager.getInstance().ListOrder;
		// Holds the list's own monitor while iterating over it.
		synchronized (orders) {
			for (ObjOrder o : orders) if (o.m_OrderID == id) return true;
		}
		return false;
	}

	private void request(int position) {
		ListView lv = list();
		// The row view is built fresh for the click, so a position that is not laid out still
		// works.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		pump();
	}

	private String last(String prefix) {
		String hit = null;
		// hit is overwritten on every match, so the newest line wins. The result is null when
		// nothing matches.
		for (String s : new ArrayList<>(server.received())) if (s.startsWith(prefix)) hit = s;
		return hit;
	}

	/** The server's order, held (offered) by another rider. */
	private void serverOrder(int id, String holder) {
		serverState(id, "holder", holder);
		serverState(id, "state", 3);
	}
}
