/*
 * Runs date-range searches on TongjangList (menu cell 3) and CardCallList (menu cell 4). Both send
 * 5008 requests with two dates and a trailing kind: 0 for the passbook list, 1 for its daily
 * summary and 99 for the card-call summary. Each screen checks its date rules before anything is
 * sent. Results fill a ListView, whose rows the tests find by their exact text.
 */
package belvaNia.activity;

import static belvaNia.activity.MoneyListTest.ymd;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import belvaNia.RiderPhone;

/** Jobs 32 (passbook, TongjangList) and 33 (card-call summary, CardCallList). */
public class TongjangListTest extends RiderPhone {
	/**
	 * Looks only through the list's current child rows and their direct children. It returns the
	 * first TextView whose whole text matches, or null if none does.
	 */
	private TextView row(Activity a, int list, String text) {
		ListView lv = a.findViewById(list);
		for (int i = 0; i < lv.getChildCount(); i++) {
			ViewGroup g = (ViewGroup) lv.getChildAt(i);
			for (int k = 0; k < g.getChildCount(); k++) {
				View v = g.getChildAt(k);
				if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
			}
		}
		return null;
	}

	/** Sets both dates, taps the search button and returns the toast. */
	private String search(Activity a, int[] ids, int from, int to, int button) {
		// from and to count days back from today, so 3, 0 picks the three days ending today.
		pickDate(a, ids[0], from);
		pickDate(a, ids[1], to);
		a.findViewById(button).performClick();
		pump();
		return lastToast();
	}

	@Test
	public void passbookLedgerAndDailySummary() {
		Activity a = menuCell(3);
		assertTrue(a instanceof TongjangList);
		int[] ids = { R.id.btn_tongjang_date_f, R.id.btn_tongjang_date_t };
		search(a, ids, 3, 0, R.id.btn_tongjang_search1);
		waitReceived("5008 " + ymd(3) + " " + ymd(0) + " 0");
		waitFor(() -> "총 [ 3 ] 건 조회되었습니다.".equals(lastToast()), 5000);
		assertTrue(a.getTitle().toString().endsWith("[검색 : 3 건]"));
		// A negative amount is drawn in red and a positive one in black.
		assertEquals(Color.RED, row(a, R.id.lv_items_tongjang, "금액 : -600원").getCurrentTextColor());
		assertEquals(Color.BLACK, row(a, R.id.lv_items_tongjang, "금액 : 9,000원").getCurrentTextColor());
		assertNotNull(row(a, R.id.lv_items_tongjang, "구분 : 카드콜 4902"));
		// The first search button stays disabled after its own search, until the summary search
		// enables it again.
		assertFalse(a.findViewById(R.id.btn_tongjang_search1).isEnabled());

		a.findViewById(R.id.btn_tongjang_search2).performClick();
		waitReceived("5008 " + ymd(3) + " " + ymd(0) + " 1");
		waitFor(() -> "총 [ 1 ] 건 조회되었습니다.".equals(lastToast()), 5000);
		pump();
		assertNotNull(row(a, R.id.lv_items_tongjang, "완료 : 2건"));
		assertNotNull(row(a, R.id.lv_items_tongjang, "금액 : 15,000원"));
		assertTrue(a.findViewById(R.id.btn_tongjang_search1).isEnabled());
	}

	@Test
	public void passbookDateRules() {
		Activity a = menuCell(3);
		int[] ids = { R.id.btn_tongjang_date_f, R.id.btn_tongjang_date_t };
		int s1 = R.id.btn_tongjang_search1, s2 = R.id.btn_tongjang_search2;
		// The list allows at most three days back, so four is refused. The summary refuses eight
		// but accepts seven. A start after today, an end after today, and a start after the end
		// each get their own message.
		assertEquals("3일 이내로 선택해 주세요.", search(a, ids, 4, 0, s1));
		assertEquals("시작일이 잘못되었습니다.\n이전 날짜를 선택해 주세요.", search(a, ids, -1, 0, s2));
		assertEquals("종료일 잘못되었습니다.\n이전 날짜를 선택해 주세요.", search(a, ids, 0, -1, s1));
		assertEquals("시작일과 종료일이 잘못되었습니다.", search(a, ids, 0, 1, s2));
		assertEquals("7일 이내로 선택해 주세요.", search(a, ids, 8, 0, s2));
		// None of the refused searches may reach the server.
		assertFalse(received("5008 "));
		search(a, ids, 7, 0, s2); // seven days pass for the daily summary
		waitReceived("5008 " + ymd(7) + " " + ymd(0) + " 1");
	}

	@Test
	public void cardCallSummary() {
		Activity a = menuCell(4);
		assertTrue(a instanceof CardCallList);
		int[] ids = { R.id.btn_cardcall_date_f, R.id.btn_cardcall_date_t };
		search(a, ids, 2, 0, R.id.btn_cardcall_search1);
		waitReceived("5008 " + ymd(2) + " " + ymd(0) + " 99");
		waitFor(() -> "총 [ 1 ] 건 조회되었습니다.".equals(lastToast()), 5000);
		pump();
		assertTrue(a.getTitle().toString().endsWith("[검색 : 1 건]"));
		assertNotNull(row(a, R.id.lv_items_cardcall, "완료 : 1건"));
		assertNotNull(row(a, R.id.lv_items_cardcall, "금액 : 9,000원"));
	}

	@Test
	public void cardCallDateRules() {
		Activity a = menuCell(4);
		int[] ids = { R.id.btn_cardcall_date_f, R.id.btn_cardcall_date_t };
		int s = R.id.btn_cardcall_search1;
		// The card-call summary allows 30 days, so 31 back is refused and 30 back sends the
		// request with kind 99.
		assertEquals("30일 이내로 선택해 주세요.", search(a, ids, 31, 0, s));
		assertEquals("시작일이 잘못되었습니다.\n이전 날짜를 선택해 주세요.", search(a, ids, -1, 0, s));
		assertEquals("종료일 잘못되었습니다.\n이전 날짜를 선택해 주세요.", search(a, ids, 0, -1, s));
		assertEquals("시작일과 종료일이 잘못되었습니다.", search(a, ids, 0, 1, s));
		assertFalse(received("5008 "));
		search(a, ids, 30, 0, s);
		waitReceived("5008 " + ymd(30) + " " + ymd(0) + " 99");
	}
}
