/*
 * Drives the map screen opened from the arrival screen's search button. When no saved position
 * exists, the map reverse-looks-up a default point. An address and keyword search opens a result
 * list whose choice goes back to the arrival screen and reprices the order. The tests also check a
 * touch made before the map object exists, and the two-character minimum with results ordered
 * nearest first.
 */
package belvaNia.activity;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import belvaNia.RiderPhone;
import belvaNia.manager.DataManager;

public class ActivityMapTest extends RiderPhone {
	private void search(String text) {
		((EditText) front().findViewById(R.id.et_map_serach)).setText(text);
		tap(R.id.btn_map_search);
	}

	/**
	 * Copies the received list before scanning, because the server appends to it from its own
	 * threads. The part can match anywhere in the line, so a search word inside a query string is
	 * found.
	 */
	private boolean sent(String prefix, String part) {
		for (String s : new ArrayList<>(server.received())) if (s.startsWith(prefix) && s.contains(part)) return true;
		return false;
	}

	@Test
	public void dropOffPickedBySearch() {
		arrive();
		waitReceived("3501"); // the login's position is saved; the map is to open without one
		DataManager.getInstance().SaveLocate.m_X = 0;
		DataManager.getInstance().SaveLocate.m_Y = 0;
		tap(R.id.btn_arrive_search);
		assertTrue(front() instanceof ActivityMap);
		// no saved position: the default point is looked up
		waitFor(() -> shows("경남 진주시 하대동 307-2"), 10000);
		assertTrue(shows("현재 위치를 찾을 수 없습니다."));
		// The default point's longitude and latitude appear in the reverse lookup request.
		assertTrue(received("GET /v2/local/geo/coord2address.json?x=128.120837&y=35.184249"));
		search("진주역");
		waitFor(() -> front() instanceof DialogAddressSearch, 10000);
		assertTrue(sent("GET /v2/local/search/address.json", "진주역"));
		assertTrue(sent("GET /v2/local/search/keyword.json", "진주역"));
		assertTrue(shows("검색 결과 : 2건"));
		((ListView) front().findViewById(R.id.lv_address_search)).getChildAt(0).performClick();
		waitFor(() -> front() instanceof ActivityMap && shows("경남 진주시 가좌동 1851"), 10000);
		tap(R.id.btn_set_smemo);
		assertTrue(front() instanceof Arrive);
		waitFor(() -> sent("5037 5003", "가좌동"), 10000);
		waitFor(() -> shows("5,900원"), 10000);
		assertTrue(shows("경남 진주시 가좌동 1851"));
	}

	@Test
	public void aTouchBeforeTheMapHasComeOnlyDropsThePin() throws Exception {
		arrive();
		tap(R.id.btn_arrive_search);
		ActivityMap a = (ActivityMap) front();
		java.lang.reflect.Field map = ActivityMap.class.getDeclaredField("m_google_map");
		map.setAccessible(true);
		map.set(a, null); // on a phone the map comes a while after the screen: not yet here
		// The touch goes to the centre of the map view's on-screen rectangle, as a down and an up
		// 50 ms apart. The test only asserts that the same screen is still in front afterwards.
		View v = a.findViewById(R.id.lay_map_view);
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		pump();
		assertSame(a, front());
	}

	@Test
	public void shortSearchRefusedAndResultsNearestFirst() {
		arrive();
		waitReceived("3501"); // the saved position the results are measured from
		tap(R.id.btn_arrive_search);
		assertFalse(shows("현재 위치를 찾을 수 없습니다."));
		// A single character is refused with a toast, and no local search request is sent.
		search("진");
		assertEquals("두 글자 이상 검색해주세요.", lastToast());
		assertFalse(received("GET /v2/local/search"));
		search("행정복지센터");
		waitFor(() -> front() instanceof DialogAddressSearch, 10000);
		assertTrue(shows("검색 결과 : 4건"));
		List<String> rows = new ArrayList<>();
		// Only rows ending in the search word are kept. Their order must match the expected list,
		// which is measured from the position that 3501 saved.
		for (String t : texts()) if (t.endsWith("행정복지센터")) rows.add(t);
		assertEquals("[하대동 행정복지센터, 초전동 행정복지센터, 신안동 행정복지센터, 평거동 행정복지센터]", rows.toString());
	}
}
