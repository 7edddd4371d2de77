/*
 * Tests the 지도 button on an order's detail screen under each map setting. assigned saves the
 * setting, logs in, and pushes an order so its detail opens. Setting 0 uses the in-app map with
 * pickup and rider markers, tracking, taps, calls and listener cleanup. Settings 1 and 2 hand off
 * to outside apps through recorded intents. An order without start coordinates gets only a toast.
 */
package belvaNia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import belvaNia.RiderPhone;

/** Job 16: "지도" by the map setting (MapDisplay, TMap, Kakao Navi). */
public class MapDisplayTest extends RiderPhone {
	private void assigned(int mapOption) {
		app.getSharedPreferences("JinJuPrefs", 0).edit().putInt("key_map_option", mapOption).commit();
		login();
		server.push(PHONE, "assign 5003");
		waitFor(() -> front() instanceof OrderDetail && shows("지도"), 10000);
	}

	@Test
	public void mapShowsPickupAndRider() {
		assigned(0);
		tap(R.id.btn_order_detail_reorder);
		// Waits for the pickup marker, which exists only after the map is ready.
		waitFor(() -> front() instanceof MapDisplay && ((MapDisplay) front()).mMarkerS != null, 5000);
		MapDisplay m = (MapDisplay) front();
		assertEquals(35.1925, m.mMarkerS.getPosition().latitude, 1e-6);
		assertEquals("전화 : 01099990000", m.mMarkerS.getSnippet());
		gps(35.1935, 128.0855);
		assertEquals(35.1935, m.mMarkerR.getPosition().latitude, 1e-6);
		assertNotNull(m.mLine);
		// The rider sits 0.001° of latitude north of the pickup, about 111 m, so the distance must
		// read 11x.x metres.
		assertTrue(m.getTitle().toString().matches(".*\\[총 거리 : 11\\d\\.\\d 미터\\]"));

		com.google.android.gms.maps.SupportMapFragment f = (com.google.android.gms.maps.SupportMapFragment) m.getSupportFragmentManager().findFragmentById(R.id.map_def);
		// A one-slot array lets the callback lambda hand back the map.
		com.google.android.gms.maps.GoogleMap[] g = new com.google.android.gms.maps.GoogleMap[1];
		f.getMapAsync(ready -> g[0] = ready);
		pump();
		Button rider = m.findViewById(R.id.btn_map_rider_pos);
		assertEquals("위치추적", rider.getText().toString());
		tap(R.id.btn_map_rider_pos);
		assertEquals("위치고정", rider.getText().toString());
		// tracking: the rider's marker and the camera follow the next fix
		move(35.1960, 128.0855);
		assertEquals(35.1960, m.mMarkerR.getPosition().latitude, 1e-6);
		assertEquals(35.1960, g[0].getCameraPosition().target.latitude, 1e-6);
		tap(R.id.btn_map_start_pos);
		assertEquals("위치추적", rider.getText().toString());

		// a tap on the map away from the markers centres it there
		com.google.android.gms.maps.model.LatLng before = g[0].getCameraPosition().target;
		android.view.View map = f.getView();
		long t = android.os.SystemClock.uptimeMillis();
		// A tap at (5, 5) lands in the corner, away from both markers.
		map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
		map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
		pump();
		assertNotEquals(before.latitude, g[0].getCameraPosition().target.latitude, 1e-9);

		m.onInfoWindowClick(m.mMarkerS);
		assertTrue(shows("[전화 : 01099990000] 으로 전화연결 하시겠습니까?"));
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent call = outside.get(outside.size() - 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01099990000", call.getDataString());
		tap(R.id.btn_map_close);
		assertTrue(front() instanceof OrderDetail);
		// closed, the map no longer listens for fixes
		java.util.List<android.location.LocationListener> listening = shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).getLocationUpdateListeners();
		// Neither location listener may still be registered once the map closes.
		assertFalse(listening.contains(m.GPS_LocationListener) || listening.contains(m.NETWORK_LocationListener));
	}

	@Test
	public void withoutASavedPositionTheFirstFixEnablesTheRiderButton() {
		assigned(0);
		waitReceived("3501"); // the login's position is saved; the map is to open without one
		// Zeroing the saved position makes the map open without a rider fix.
		belvaNia.manager.DataManager.getInstance().SaveLocate.m_X = 0;
		belvaNia.manager.DataManager.getInstance().SaveLocate.m_Y = 0;
		tap(R.id.btn_order_detail_reorder);
		Button rider = front().findViewById(R.id.btn_map_rider_pos);
		assertFalse(rider.isEnabled());
		gps(35.1935, 128.0855);
		assertTrue(rider.isEnabled());
		assertEquals("위치추적", rider.getText().toString());
	}

	@Test
	public void tmapRoutesOrOffersInstall() {
		assigned(1);
		tap(R.id.btn_order_detail_reorder);
		assertTrue(shows("티맵을 설치하시겠습니까?"));
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> !outside.isEmpty(), 5000);
		// With TMap missing, the only recorded intent is the store page, so the route intent below
		// is the second one.
		assertEquals("market://details?id=com.skt.tmap.ku", outside.get(0).getDataString());

		PackageInfo tmap = new PackageInfo();
		tmap.packageName = "com.skt.tmap.ku";
		shadowOf(app.getPackageManager()).installPackage(tmap);
		tap(R.id.btn_order_detail_reorder);
		Intent route = outside.get(1);
		assertEquals("com.skt.tmap.ku", route.getPackage());
		assertEquals("진주중앙시장", route.getData().getQueryParameter("goalname"));
		// goalx carries the longitude and goaly the latitude.
		assertEquals(128.0855, Double.parseDouble(route.getData().getQueryParameter("goalx")), 1e-4);
		assertEquals(35.1925, Double.parseDouble(route.getData().getQueryParameter("goaly")), 1e-4);
		assertTrue(front() instanceof OrderDetail);
	}

	@Test
	public void kakaoNaviNavigatesToPickup() {
		assigned(2);
		tap(R.id.btn_order_detail_reorder);
		Intent navi = outside.get(outside.size() - 1);
		assertEquals("kakaonavi", navi.getData().getScheme());
		assertEquals("진주중앙시장", navi.getData().getQueryParameter("name"));
		assertEquals("shortest", navi.getData().getQueryParameter("rp_option"));
		// For Kakao Navi, y is the latitude.
		assertEquals(35.1925, Double.parseDouble(navi.getData().getQueryParameter("y")), 1e-4);
	}

	@Test
	public void orderWithoutStartCoordinatesHasNoMap() {
		SiteCall s = (SiteCall) menuCell(10);
		((EditText) s.findViewById(R.id.et_site_call_number)).setText("01022223333");
		((EditText) s.findViewById(R.id.et_site_call_start)).setText("진주성 정문");
		tap(R.id.btn_site_call_ok);
		waitFor(() -> shows("현장콜이 등록되었습니다."), 10000);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> screen() instanceof DoneList && ((ListView) screen().findViewById(R.id.lv_items_nopage)).getCount() > 0, 10000);
		ListView lv = screen().findViewById(R.id.lv_items_nopage);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		waitFor(() -> front() instanceof OrderDetail && shows("지도"), 10000);
		tap(R.id.btn_order_detail_reorder);
		assertEquals("출발지 좌표가 없습니다!", lastToast());
		assertTrue(front() instanceof OrderDetail);
		// No intent is sent at all: no map, no navigation app, no store page.
		assertTrue(outside.isEmpty());
	}
}
