/*
 * Opens rider menu screens through menuCell and checks what each shows from the fake server's
 * replies: the rider-info flags, the report figures, the score history and the fare table. Each
 * test checks which numbered requests reached the server. Where a rule refuses the input, it also
 * checks that no request was sent.
 */
package belvaNia.activity;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;

import belvaNia.RiderPhone;

public class RiderScreensTest extends RiderPhone {
	/**
	 * Reads a view from whichever activity is in front at the time of the call, so it follows
	 * screen changes.
	 */
	private String text(int id) {
		return ((TextView) front().findViewById(id)).getText().toString();
	}

	@Test
	public void riderInfoShowsFlagsAndAToggleEndsTheApp() {
		menuCell(0);
		waitFor(() -> front() instanceof RiderInfo && shows("김라이더"), 10000);
		assertTrue(received("5006") && received("3200"));
		assertEquals("잔액", text(R.id.tv_info_6));
		assertEquals("35,000원", text(R.id.et_info_6));
		assertEquals("카드콜 보기", text(R.id.et_info_14));
		RiderInfo a = (RiderInfo) front();
		assertFalse(((CheckBox) a.findViewById(R.id.ch_info)).isChecked() || ((CheckBox) a.findViewById(R.id.ch_info_card)).isChecked()
				|| ((CheckBox) a.findViewById(R.id.ch_info_cost)).isChecked());
		// Ticking the card checkbox sends "1033 1" and raises a dialog saying the app will close,
		// and confirming that dialog must end the app.
		tap(R.id.ch_info_card);
		assertEquals("1033 1", waitReceived("1033 "));
		assertTrue(shows("상태변경으로 인해 앱이 종료됩니다."));
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> ended(), 5000);
	}

	@Test
	public void reportShowsNineFigures() {
		menuCell(5);
		waitFor(() -> front() instanceof RiderReport && shows(" 건"), 10000);
		assertTrue(received("5006") && received("3001"));
		assertEquals("12,000 원", text(R.id.et_report_3));
		assertEquals("35,000 원", text(R.id.et_report_4));
		assertTrue(text(R.id.et_report_5).matches("\\d+ 건") && text(R.id.et_report_9).matches("\\d+ 건"));
		assertTrue(text(R.id.et_report_1).matches("[\\d,]+ 원") && text(R.id.et_report_8).matches("[\\d,]+ 원"));
	}

	@Test
	public void scoreHistoryRefusesALaterDateAndListsScores() {
		RScoreList a = (RScoreList) menuCell(12);
		// pickDate's last argument counts days back from today, so -1 is tomorrow. The search
		// refuses tomorrow with a toast and sends no 3300 request.
		pickDate(a, R.id.btn_rscore_date, -1);
		tap(R.id.btn_rscore_search);
		assertEquals("이전 날짜를 선택해 주세요.", lastToast());
		assertFalse(received("3300"));
		pickDate(a, R.id.btn_rscore_date, 7);
		assertEquals(LocalDate.now().minusDays(7).toString(), text(R.id.btn_rscore_date));
		tap(R.id.btn_rscore_search);
		// The request carries the picked date as eight digits, since the dashes of LocalDate's ISO
		// text are removed.
		assertEquals("3300 " + LocalDate.now().minusDays(7).toString().replace("-", ""), waitReceived("3300 "));
		waitFor(() -> shows("고객 칭찬"), 10000);
		assertTrue(shows(LocalDate.now().minusDays(1) + " 운행완료 4901"));
		assertEquals("5", text(R.id.tv_total_score));
	}

	@Test
	public void fareTableNeedsTwoLettersAndShowsRows() {
		PriceList a = (PriceList) menuCell(11);
		EditText dest = a.findViewById(R.id.et_price_dest);
		dest.setText("상");
		assertFalse(a.findViewById(R.id.btn_price_search).isEnabled());
		// With a single letter the search button stays disabled, and Enter on the field gives the
		// two-letter toast instead of a request.
		dest.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		pump();
		assertEquals("[도착지] 2자 이상 입력하세요!", lastToast());
		assertFalse(received("1023"));
		dest.setText("상대");
		tap(R.id.btn_price_search);
		// Two spaces follow 1023, so the request has an empty field before the destination.
		assertEquals("1023  상대", waitReceived("1023 "));
		waitFor(() -> shows("9,000원"), 10000);
		assertEquals("요금표 [요금 : 2건]", a.getTitle().toString());
		assertTrue(shows("출발:진주역") && shows("출발:경상국립대학교") && shows("도착:상대동"));
		ListView lv = a.findViewById(R.id.lv_items_price);
		// Clicking the first row opens a detail dialog that puts start, destination and fare on
		// their own lines.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		pump();
		assertTrue(shows("요금 상세정보") && shows("출발:진주역\n도착:상대동\n\n금액:9,000원"));
	}
}
