/*
 * Checks the tabbed main screen. tab clicks a tab by index. opens asserts which screen is in
 * front, finishes it and expects the tabs back. The first test walks each list tab's options item
 * and every menu-grid cell. The second covers a restricted rider's alerts and the hidden bank-out
 * cell.
 */
package belvaNia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import belvaNia.RiderPhone;
import belvaNia.manager.AppManager;

public class MainFormTest extends RiderPhone {
	private void tab(int i) {
		((MainForm) front()).getTabHost().getTabWidget().getChildTabViewAt(i).performClick();
		pump();
	}

	/** The front screen is this one; it goes back to the tabs. */
	private void opens(Class<?> cls) {
		assertEquals(cls, front().getClass());
		front().finish();
		pump();
		assertTrue(front() instanceof MainForm);
	}

	/** Job 6: the four tabs in the chosen theme, the list tabs' options menu and the menu grid open their screens. */
	@Test
	public void tabsAndMenusOpenTheirScreens() {
		app.getSharedPreferences(Loading.PREFS_NAME, 0).edit().putInt("key_order_color", 2).commit();
		login();
		assertTrue(front().getTitle().toString().endsWith("[ver.113]"));
		// Colour choice 2, saved before login, selects the green button background.
		assertEquals(R.drawable.button_bg_green, AppManager.getInstance().m_BtnBgResID);
		Class<?>[] tabs = { OrderListNew.class, DoneList.class, NoticeList.class };
		int[] items = { R.id.menu_item_riderinfo, R.id.menu_item_money, R.id.menu_item_option };
		Class<?>[] opened = { RiderInfo.class, MoneyList.class, Option.class };
		for (int i = 0; i < 3; i++) {
			tab(i);
			assertEquals(tabs[i], screen().getClass());
			screen().onOptionsItemSelected(new RoboMenuItem(items[i]));
			pump();
			opens(opened[i]);
		}
		tab(3);
		assertEquals(MainMenu.class, screen().getClass());
		// Indexes match grid positions. Cell 8 opens a dialog rather than a screen, so it is
		// skipped here and tried after the loop.
		Class<?>[] cells = { RiderInfo.class, MoneyList.class, ActivityBankOut.class, TongjangList.class, CardCallList.class,
				RiderReport.class, Option.class, CabaAdd.class, null, BoardList.class, SiteCall.class, PriceList.class, RScoreList.class };
		for (int i = 0; i < cells.length; i++) {
			if (cells[i] == null) continue;
			((GridView) screen().findViewById(R.id.gv_menu)).performItemClick(null, i, i);
			pump();
			opens(cells[i]);
		}
		((GridView) screen().findViewById(R.id.gv_menu)).performItemClick(null, 8, 8);
		waitFor(() -> shows("받은 쪽지가 없습니다."), 10000);
		// Dismissed so the exit cell's dialog becomes the latest one.
		ShadowDialog.getLatestDialog().dismiss();
		((GridView) screen().findViewById(R.id.gv_menu)).performItemClick(null, 13, 13);
		pump();
		assertTrue(shows("프로그램을 종료하시겠습니까?"));
	}

	/** A restricted rider (RState 1) gets the login alert, is kept off the 오더 tab, and has no bank-out. */
	@Test
	public void restrictedRiderKeptOffOrderTabAndBankOut() {
		line1("01034567890");
		login();
		waitFor(() -> shows("배차 제한 안내"), 5000);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump();
		tab(0);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// A new dialog proves the tab click itself raised the alert again, rather than the login
		// alert still showing.
		assertNotSame(first, again);
		assertTrue(again.isShowing());
		assertEquals("센터에 의해 배차가 제한되었습니다.\n센터로 문의해 주세요.", shadowOf(again).getMessage().toString());
		assertEquals("TAB_NOTICE", ((MainForm) front()).getTabHost().getCurrentTabTag());
		again.dismiss();
		tab(3);
		GridView gv = screen().findViewById(R.id.gv_menu);
		// The cell is hidden, yet a click on its position still gets a toast instead of a screen.
		assertEquals(View.GONE, gv.getAdapter().getView(2, null, gv).getVisibility());
		gv.performItemClick(null, 2, 2);
		pump();
		assertEquals("준비중입니다.", lastToast());
		assertTrue(front() instanceof MainForm);
	}
}
