/*
 * Checks the notice list shown after login, notices and memos pushed by the fake server, and
 * admin, lock and kick messages. Acknowledgements are read as received lines starting with 2003 or
 * 6. count tallies those lines by prefix, so a test can show each notice is acknowledged only
 * once. ok clicks the OK button of the newest dialog and pumps, the close step shared by the
 * notice and memo dialogs.
 */
package belvaNia.activity;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;

import java.time.LocalDate;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import belvaNia.RiderPhone;

public class NoticeTest extends RiderPhone {
	private int count(String prefix) {
		int n = 0;
		// Iterates over a copy of the received lines, so lines added during the loop cannot
		// disturb it.
		for (String s : new ArrayList<>(server.received())) n += s.startsWith(prefix) ? 1 : 0;
		return n;
	}

	private void ok() {
		// Precondition: the newest dialog must hold btn_dlg_ok, which means it must be a notice or
		// memo dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dlg_ok).performClick();
		pump();
	}

	@Test
	public void noticesListByTypeAndOpen() {
		login();
		// Login ends on NoticeList, and waiting for a known title ensures the list has loaded.
		waitFor(() -> shows("설 연휴 운행 안내"), 10000);
		NoticeList n = (NoticeList) screen();
		String all = String.join("|", texts());
		// Joined with "|", the default list holds these two titles next to each other in this
		// order, and leaves out the title that only the caba button shows.
		assertTrue(all.contains("카드콜 수수료 안내|설 연휴 운행 안내") && !all.contains("합류 오더 안내"));
		n.findViewById(R.id.btn_notice_bohum).performClick();
		pump();
		// No shown text contains the substring, so this type lists none of the titles above.
		assertFalse(shows("안내"));
		n.findViewById(R.id.btn_notice_caba).performClick();
		pump();
		assertTrue(shows("합류 오더 안내") && !shows("설 연휴 운행 안내"));
		ListView lv = n.findViewById(R.id.lv_items);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// Opening the first row sends its request, and the whole line must be exactly "6 3 0".
		assertEquals("6 3 0", waitReceived("6 "));
		// The detail date is yesterday, in the form LocalDate prints it.
		waitFor(() -> shows("날짜 : " + LocalDate.now().minusDays(1)), 10000);
		assertTrue(shows("합류 오더는 확정 후 30초가 지나면 취소할 수 있습니다."));
	}

	@Test
	public void pushedNoticeShowsOnceAndIsAcknowledged() {
		login();
		// After the notice keyword, the first word is shown as the title and the rest of the line
		// as the body.
		server.push(PHONE, "notice 휴무안내 내일은 센터 휴무입니다");
		waitFor(() -> shows("내일은 센터 휴무입니다"), 15000);
		assertTrue(shows("휴무안내") && shows("날짜 : " + LocalDate.now()) && shows("읽음"));
		// The first dialog is kept so the test can show the second notice does not replace it
		// while it is open.
		Dialog first = ShadowDialog.getLatestDialog();
		server.push(PHONE, "notice 두번째 이건 겹쳐서 안 보입니다");
		long end = System.currentTimeMillis() + 7000; // the app shows a notice 5 s after it comes
		// Waits past that delay, with margin, before checking that no new dialog appeared.
		waitFor(() -> System.currentTimeMillis() > end, 10000);
		assertSame(first, ShadowDialog.getLatestDialog());
		ok();
		assertEquals("2003 4 0", waitReceived("2003 "));
		// OK both acknowledges and dismisses the dialog.
		assertFalse(first.isShowing());
		// Back acknowledges as well, once
		server.push(PHONE, "notice 세번째 뒤로가기로 닫습니다");
		waitFor(() -> shows("뒤로가기로 닫습니다"), 15000);
		ShadowDialog.getLatestDialog().onBackPressed();
		pump();
		assertEquals("2003 6 0", waitReceived("2003 6"));
		// There are two 2003 lines in all, so the second notice, which never showed, was not
		// acknowledged on its own.
		assertEquals(2, count("2003 "));
	}

	@Test
	public void memoAdminLockAndKick() {
		// Menu cell 8 asks for memos with 5020, and with none held the empty-memo dialog appears.
		menuCell(8);
		assertEquals("5020", waitReceived("5020"));
		waitFor(() -> shows("받은 쪽지가 없습니다."), 10000);
		assertTrue(shows("확인"));
		ok();
		// Closing even the empty-memo dialog sends its own acknowledgement, "2003 0 0".
		assertEquals("2003 0 0", waitReceived("2003 "));
		server.push(PHONE, "memo 오늘은 일찍 마감합니다");
		waitFor(() -> shows("오늘은 일찍 마감합니다"), 10000);
		ok();
		// the kept memo shows again without asking
		((android.widget.GridView) screen().findViewById(R.id.gv_menu)).performItemClick(null, 8, 8);
		pump();
		assertTrue(shows("오늘은 일찍 마감합니다") && shows("관리자 쪽지"));
		assertEquals(1, count("5020"));
		ok();
		server.push(PHONE, "admin 오후 비 예보, 안전운행");
		waitFor(() -> shows("오후 비 예보, 안전운행"), 10000);
		assertTrue(shows("관리자 메시지"));
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		// Accepting the admin message leaves the app running, and so does the lock message below.
		// Only the kick message ends the app.
		assertFalse(ended());
		server.push(PHONE, "lock 다른 단말기에서 로그인");
		waitFor(() -> shows("다른 단말기에서 로그인") && shows("단말기 변경"), 10000);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(ended());
		server.push(PHONE, "kick 관리자 요청으로 종료합니다");
		waitFor(() -> shows("관리자 요청으로 종료합니다"), 10000);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> ended(), 5000);
	}
}
