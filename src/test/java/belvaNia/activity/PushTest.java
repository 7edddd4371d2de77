/*
 * Sends server pushes to the app and checks where each leaves it: cancel, reassign, delete, office
 * wait and done, auto-dispatch failure and join-state changes. assigned logs in and waits for the
 * detail of a held order, and progressTab closes that detail into DoneList. popups reads the
 * overlay views in ListBaechaView that are still attached to a window. Results are read from the
 * front screen, toasts, received lines and DataManager's lists.
 */
package belvaNia.activity;

import static org.junit.Assert.*;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import belvaNia.RiderPhone;
import belvaNia.manager.DataManager;

/** Job 21: the dispatcher's pushes reach whichever screen is in front. */
public class PushTest extends RiderPhone {
	private void assigned() {
		login();
		server.push(PHONE, "assign 5003");
		// 지도 appears only once the order is held, so an offer does not satisfy the wait.
		waitFor(() -> front() instanceof OrderDetail && shows("지도"), 10000);
	}

	private void progressTab() {
		tap(R.id.btn_order_detail_close);
		waitFor(() -> screen() instanceof DoneList && ((ListView) screen().findViewById(R.id.lv_items_nopage)).getCount() > 0, 10000);
	}

	/** The texts of the overlay popups still on screen. */
	private List<String> popups() {
		List<String> out = new ArrayList<>();
		// Iterates over a copy and skips detached views, so popups already removed are not
		// counted.
		for (DataManager.ObjBaechaAlert p : new ArrayList<>(DataManager.getInstance().ListBaechaView))
			if (p.m_View.isAttachedToWindow()) collect(p.m_View, out);
		return out;
	}

	@Test
	public void cancelClosesTheDetail() {
		assigned();
		server.push(PHONE, "cancel 5003");
		waitFor(() -> screen() instanceof DoneList, 10000);
		assertTrue(ShadowToast.showedToast("배차가 취소되었습니다."));
		// After cancel the done list is empty and a 5006 line goes out.
		assertTrue(DataManager.getInstance().ListDone.isEmpty());
		waitReceived("5006");
	}

	@Test
	public void reassignGoesBackToOrdersOnTheSameLink() {
		assigned();
		progressTab();
		server.push(PHONE, "reassign 5003");
		waitFor(() -> screen() instanceof OrderListNew, 10000);
		assertTrue(ShadowToast.showedToast("[5003] 오더가 재접수 되었습니다."));
		// Exactly one 23 line was sent across the whole run.
		assertEquals(1, server.received().stream().filter(s -> s.startsWith("23 ")).count());
	}

	@Test
	public void deleteRemovesTheListedOrder() {
		login();
		((MainForm) front()).getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
		pump();
		// On tab 0, the pushed order appears by its destination text.
		server.push(PHONE, "order 5001");
		waitFor(() -> shows("도착 : 경상국립대학교"), 10000);
		server.push(PHONE, "delete 5001");
		waitFor(() -> !shows("도착 : 경상국립대학교"), 10000);
		assertTrue(DataManager.getInstance().ListOrder.isEmpty());
	}

	@Test
	public void officeWaitAndDoneUpdateTheState() {
		assigned();
		server.push(PHONE, "wait 5003");
		waitFor(() -> screen() instanceof DoneList && shows("출발 : 진주중앙시장"), 15000);
		assertTrue(ShadowToast.showedToast("접수대기로 변경되었습니다."));
		// The wait push sets the held order to state 5, and the done push sets it to 6.
		assertEquals(5, DataManager.getInstance().ListDone.get(0).m_State);
		server.push(PHONE, "done 5003");
		waitFor(() -> DataManager.getInstance().ListDone.get(0).m_State == 6, 15000);
		assertTrue(ShadowToast.showedToast("완료 처리되었습니다."));
	}

	@Test
	public void autoDispatchFailAndLateOfferShowPopups() {
		login();
		// The extra 90 leads to a 5023 reply carrying a number in the nineties, and to a network
		// warning popup.
		server.push(PHONE, "assign 5003 90");
		assertTrue(waitReceived("5023 5003 ").matches("5023 5003 9\\d"));
		waitFor(() -> popups().contains("네트워크가 불안정합니다!"), 5000);
		server.push(PHONE, "autofail 5001");
		waitFor(() -> popups().contains("[진행건있음]->진주시청>경상국립대학교"), 5000);
		assertTrue(popups().contains("자동배차실패"));
		// The popups remove themselves within 10 s.
		waitFor(() -> popups().isEmpty(), 10000);
	}

	@Test
	public void joinStateChangeShowsItsDialogs() {
		login();
		server.push(PHONE, "change 5002 7");
		// State 7 shows the join-cancel dialog and sends 5006, and state 6 then shows the
		// completion dialog.
		waitFor(() -> shows("합류 요청 취소"), 15000);
		assertTrue(shows("합류 오더가 취소되었습니다.") && shows("진주역"));
		waitReceived("5006");
		server.push(PHONE, "change 5002 6");
		waitFor(() -> shows("합류 오더 완료"), 15000);
	}
}
