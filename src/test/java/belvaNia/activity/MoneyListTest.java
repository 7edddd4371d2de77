/*
 * Drives the MoneyList screen opened from menu cell 1, checking both the lines the fake server
 * receives and what the screen shows. The first test follows the opening date request, a wider
 * search, the row icons, a deposit request made through the entry dialog and its confirmation, and
 * an account-name edit. The second test walks through refused date ranges and amounts that must
 * send nothing. ymd builds the yyyyMMdd dates expected in 5001 lines, and count tallies received
 * lines by prefix so a test can prove no extra request went out.
 */
package belvaNia.activity;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import belvaNia.RiderPhone;

public class MoneyListTest extends RiderPhone {
	/**
	 * Formats today minus daysAgo days as yyyyMMdd in the default time zone, and Calendar.add
	 * rolls months and years over. A negative argument gives a future date, as the -1 cases below
	 * use.
	 */
	static String ymd(int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	private int count(String prefix) {
		int n = 0;
		// The loop runs over a copy of the received list, so lines added while it runs cannot
		// disturb it. Only lines starting with prefix are counted.
		for (String s : new java.util.ArrayList<>(server.received())) n += s.startsWith(prefix) ? 1 : 0;
		return n;
	}

	/**
	 * Clicks the add button and returns the newest AlertDialog, which after pump() is taken to be
	 * the entry dialog. Callers keep this reference across the dialog's later steps.
	 */
	private AlertDialog entry(Activity a) {
		a.findViewById(R.id.btn_add_money).performClick();
		pump();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void depositsListRequestAndNameEdit() {
		Activity a = menuCell(1);
		assertTrue(a instanceof MoneyList);
		// Opening the screen requests today's range at once, so both dates in the line are ymd(0).
		waitReceived("5001 " + ymd(0) + " " + ymd(0));
		assertFalse(a.findViewById(R.id.btn_money_search).isEnabled()); // until a date changes
		// Moving the start date five days back enables the search button, and the next request
		// carries ymd(5) to ymd(0).
		pickDate(a, R.id.btn_money_date_f, 5);
		a.findViewById(R.id.btn_money_search).performClick();
		waitReceived("5001 " + ymd(5) + " " + ymd(0));
		// A title count of 2 shows that both rows of the reply are listed before the row checks
		// below.
		waitFor(() -> a.getTitle().toString().endsWith("[검색 : 2 건]"), 5000);
		assertTrue(shows("30000원(입금확인)"));
		assertTrue(shows("20000원(입금요청)"));
		ListView lv = a.findViewById(R.id.lv_items_money);
		// Each row's icon is checked by the resource id its drawable was created from: ic_check_o
		// for row 0 and ic_check_x for row 1.
		assertEquals(R.drawable.ic_check_o, shadowOf(((ImageView) lv.getChildAt(0).findViewById(R.id.iv_check)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ic_check_x, shadowOf(((ImageView) lv.getChildAt(1).findViewById(R.id.iv_check)).getDrawable()).getCreatedFromResId());
		// Tapping a row opens its detail, showing amount, holder and date.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		pump();
		assertTrue(shows("금액 : 30000원\n예금주 : 김라이더\n날짜 : "));

		// Spinner position 2 fills in the amount 20000 and the account name, which are read back
		// below.
		AlertDialog d = entry(a);
		((Spinner) d.findViewById(R.id.sp_money)).setSelection(2);
		pump();
		assertEquals("20000", ((EditText) d.findViewById(R.id.et_money)).getText().toString());
		assertEquals("김라이더", ((EditText) d.findViewById(R.id.et_accname)).getText().toString());
		// Positive on the entry dialog opens a separate confirmation naming amount and holder.
		// Nothing is sent until that confirmation is accepted.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shows("[금액] : 20000원\n[예금주] : 김라이더\n\n입금요청 하시겠습니까?"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting the confirmation sends the 5000 line with amount and name, and a 5006 line
		// follows. The list then holds three rows, in the title and in the adapter.
		waitReceived("5000 20000 김라이더");
		waitReceived("5006");
		waitFor(() -> a.getTitle().toString().endsWith("[검색 : 3 건]"), 5000);
		assertTrue(lastToast().startsWith("입금요청이 접수되었습니다."));
		assertEquals(3, lv.getAdapter().getCount());

		d = entry(a);
		((EditText) d.findViewById(R.id.et_accname)).setText("김새이름");
		// The name-edit button sends 5003 with the new name straight from the entry dialog,
		// without its positive button, and a toast reports the change.
		d.findViewById(R.id.btn_accname_edit).performClick();
		waitReceived("5003 김새이름");
		waitFor(() -> "입금자명이 [김새이름](으)로 변경되었습니다.".equals(lastToast()), 5000);
	}

	@Test
	public void dateRangeAndAmountRules() {
		Activity a = menuCell(1);
		// Records how many 5001 lines exist after the opening request, so the loop can be shown to
		// add none.
		waitReceived("5001 ");
		int sent = count("5001 ");
		// Eight days back is one more than the seven accepted further below. A -1 puts the start
		// or the end in the future, and a start of 0 with an end of 1 puts the start after the
		// end.
		String[][] cases = { // start days ago, end days ago, toast
				{ "8", "0", "7일 이내로 선택해 주세요." },
				{ "-1", "0", "시작일이 잘못되었습니다.\n이전 날짜를 선택해 주세요." },
				{ "0", "-1", "종료일 잘못되었습니다.\n이전 날짜를 선택해 주세요." },
				{ "0", "1", "시작일과 종료일이 잘못되었습니다." } };
		for (String[] c : cases) {
			pickDate(a, R.id.btn_money_date_f, Integer.parseInt(c[0]));
			pickDate(a, R.id.btn_money_date_t, Integer.parseInt(c[1]));
			a.findViewById(R.id.btn_money_search).performClick();
			pump();
			assertEquals(c[2], lastToast());
			// After every refusal the search button is disabled again, so each pass re-enables it
			// by picking dates.
			assertFalse(a.findViewById(R.id.btn_money_search).isEnabled());
		}
		// None of the refused ranges reached the server.
		assertEquals(sent, count("5001 "));
		// Seven days back to today is accepted and sent as ymd(7) to ymd(0).
		pickDate(a, R.id.btn_money_date_f, 7);
		pickDate(a, R.id.btn_money_date_t, 0);
		a.findViewById(R.id.btn_money_search).performClick();
		waitReceived("5001 " + ymd(7) + " " + ymd(0));

		// under four characters: refused before the confirmation
		AlertDialog d = entry(a);
		((EditText) d.findViewById(R.id.et_money)).setText("999");
		// The assertSame check below proves the entry is still the newest dialog, so no
		// confirmation was created.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump();
		assertEquals("금액입력이 잘못되었습니다.", lastToast());
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
		// four characters that are no number pass to the confirmation, and nothing is sent
		d = entry(a);
		((EditText) d.findViewById(R.id.et_money)).setText("1a2b");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// A different newest dialog means the four-character text got past the length check to the
		// confirmation.
		assertNotSame(d, confirm);
		// cancelling reopens the entry with what was typed
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		pump();
		assertTrue(d.isShowing());
		assertEquals("1a2b", ((EditText) d.findViewById(R.id.et_money)).getText().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump();
		// This accepts the confirmation itself, the same step that sent the 5000 line in the first
		// test.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump();
		assertFalse(received("5000 "));
	}
}
