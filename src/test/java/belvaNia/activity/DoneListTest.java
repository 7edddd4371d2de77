package belvaNia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import belvaNia.RiderPhone;
import belvaNia.manager.DataManager;

/** Job 14: the 진행 tab lists my orders and opens one. */
public class DoneListTest extends RiderPhone {
	private ListView inProgress() {
		login();
		server.push(PHONE, "assign 5003");
		waitFor(() -> front() instanceof OrderDetail && shows("지도"), 10000);
		tap(R.id.btn_order_detail_close);
		waitFor(() -> screen() instanceof DoneList && ((ListView) screen().findViewById(R.id.lv_items_nopage)).getCount() > 0, 10000);
		return screen().findViewById(R.id.lv_items_nopage);
	}

	@Test
	public void listsMyOrdersAndOpensOne() {
		ListView lv = inProgress();
		assertTrue(received("1002"));
		assertEquals(1, lv.getCount());
		assertTrue(shows("진행 : 1") && shows("출발 : 진주중앙시장") && shows("도착 : 경남혁신도시"));
		ImageView state = lv.getChildAt(0).findViewById(R.id.iv_item_done_state);
		assertEquals(R.drawable.ic_done_state2, shadowOf(state.getDrawable()).getCreatedFromResId());
		// rows bound again as the list scrolls count nothing: once the office sets it waiting, none is in progress
		lv.getAdapter().getView(0, lv.getChildAt(0), lv);
		lv.getAdapter().getView(0, lv.getChildAt(0), lv);
		server.push(PHONE, "wait 5003");
		waitFor(() -> shadowOf(((ImageView) lv.getChildAt(0).findViewById(R.id.iv_item_done_state)).getDrawable()).getCreatedFromResId() != R.drawable.ic_done_state2, 15000);
		assertTrue(texts().contains("진행"));

		lv.performItemClick(lv.getChildAt(0), 0, 0);
		waitReceived("5 5003 0");
		waitFor(() -> front() instanceof OrderDetail, 10000);
		assertTrue(shows("[개인]-최손님") && shows("010-9999-0000"));
	}

	@Test
	public void detailFailRemovesTheOrder() {
		ListView lv = inProgress();
		// the office takes the order back just as the rider taps it: the server answers 5007
		server.push(PHONE, "reassign 5003");
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		waitReceived("5 5003 0");
		waitFor(() -> ShadowToast.showedToast("오더 정보를 가져올 수 없습니다."), 10000);
		assertTrue(DataManager.getInstance().ListDone.isEmpty());
		assertFalse(front() instanceof OrderDetail);
	}
}
