/*
 * Exercises the pickup-request screen CabaAdd through the rider phone harness: each test logs in,
 * opens the screen from the options menu with open(), then drives its views and checks the stub
 * server's recorded requests, dialogs and toasts. tapMap turns a latitude and longitude into a
 * window pixel so a test can hit a map marker. The first test runs its steps in order: map load,
 * marker call, address search, request, then cancel. The other two tests cover an unreachable web
 * address and an empty start.
 */
package belvaNia.activity;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import belvaNia.RiderPhone;

public class CabaAddTest extends RiderPhone {
	private CabaAdd open() {
		screen().onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_caba));
		waitFor(() -> front() instanceof CabaAdd, 5000);
		return (CabaAdd) front();
	}

	/** Taps the map where this point shows (Web Mercator, 256 dp world at zoom 0, camera target at the view's centre). */
	private void tapMap(CabaAdd c, double lat, double lon) {
		View map = c.getSupportFragmentManager().findFragmentById(R.id.map_caba).getView();
		// Pixels across the whole world at zoom 15: at density 1 that is 256 × 32768 = 8,388,608.
		double scale = 256 * map.getResources().getDisplayMetrics().density * Math.pow(2, 15);
		int[] at = new int[2];
		map.getLocationInWindow(at);
		// Longitude maps linearly: for 128.0845 the offset is −0.0025 / 360 × 8,388,608 ≈ −58 px
		// at density 1, left of the centre.
		float x = (float) (at[0] + map.getWidth() / 2.0 + ((lon - 128.0870) / 360) * scale);
		// At density 1, latitude 35.1862 lies about 34 px above 35.1850 on the Mercator scale, and
		// the final −10 moves the tap 10 pixels higher.
		float y = (float) (at[1] + map.getHeight() / 2.0 + (mercator(lat) - mercator(35.1850)) * scale) - 10;
		long t = SystemClock.uptimeMillis();
		c.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		c.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		pump();
	}

	/**
	 * Normalised Mercator y is 0.5 at the equator and shrinks going north, so it grows downwards
	 * like screen y.
	 */
	private static double mercator(double lat) {
		double s = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	@Test
	public void pickupRequestShowsRidersAndSendsRequest() {
		login();
		gps(35.1850, 128.0870);
		CabaAdd c = open();
		EditText start = c.findViewById(R.id.et_caba_dpt_memo);
		// the map opens on my position: its address and the riders near it are asked for
		assertEquals("GET /ie_App_Rider_GetRiderPos?MainID=1&Xpos=3086999&Ypos=2185000", waitReceived("GET /ie_App"));
		assertTrue(received("GET /maps/api/geocode/json?latlng=35.185,128.087&"));
		waitFor(() -> start.length() > 0, 10000);
		// 이기사 stands at 35.1862, 128.0845: his marker offers a call
		waitFor(() -> { // his marker shows once the positions have come
			tapMap(c, 35.1862, 128.0845);
			return shows("택시) 102 에게 전화하시겠습니까?");
		}, 10000);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_CALL, outside.get(outside.size() - 1).getAction());
		assertEquals("tel:01023456789", outside.get(outside.size() - 1).getDataString());
		// a search moves the map; the start follows the new centre
		String here = start.getText().toString();
		start.setText("진주역");
		tap(R.id.lay_caba_search);
		waitReceived("GET /maps/api/geocode/json?sensor=true&address=");
		waitFor(() -> !start.getText().toString().equals("진주역") && !start.getText().toString().equals(here), 10000);
		String place = start.getText().toString();
		((EditText) c.findViewById(R.id.et_caba_arv_memo)).setText("진주시청");
		tap(R.id.btn_caba_add);
		assertTrue(shows(place + " 주소로 요청합니다."));
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(shows("콜바 요청을 하시겠습니까?"));
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		// The request line must hold two positive numbers without leading zeros, then a 0, then
		// the chosen start and the typed destination.
		assertTrue(waitReceived("14 ").matches("14 [1-9]\\d* [1-9]\\d* 0 " + place + " 진주시청"));
		waitFor(() -> screen() instanceof MainMenu, 5000);
		assertEquals("요청하였습니다.", lastToast());
		// 취소 takes the open request back
		((MainForm) front()).getTabHost().getTabWidget().getChildTabViewAt(2).performClick();
		pump();
		open();
		tap(R.id.btn_caba_cancel);
		waitReceived("6002");
		waitFor(() -> shows("요청이 취소되었습니다."), 10000);
	}

	@Test
	public void failedRiderPositionsShowTheNetworkMessage() {
		login();
		String web = System.getProperty("belvania.web");
		System.setProperty("belvania.web", "http://127.0.0.1:1"); // nothing answers there
		try {
			open();
			waitFor(() -> "네트워크 연결이 원활하지 않습니다. 잠시 후 다시 시도해주세요.".equals(lastToast()), 10000);
			assertTrue(front() instanceof CabaAdd);
		} finally {
			// Restored in finally, so a failed wait still leaves later tests pointed at the stub
			// server.
			System.setProperty("belvania.web", web);
		}
	}

	@Test
	public void emptyStartIsRefusedAndCancelAnswers() {
		login();
		CabaAdd c = open();
		EditText start = c.findViewById(R.id.et_caba_dpt_memo);
		waitFor(() -> start.length() > 0, 10000);
		start.setText("");
		tap(R.id.btn_caba_add);
		assertEquals("출발 주소를 입력해주세요.", lastToast());
		// The empty start is refused on the phone, so no line starting with 14 reaches the server.
		assertFalse(received("14 "));
		tap(R.id.btn_caba_cancel);
		waitReceived("6002");
		waitFor(() -> shows("취소할 요청이 없습니다."), 10000);
	}
}
