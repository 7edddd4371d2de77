/*
 * Drives the board screen opened from the menu cell at index 9. open waits for 5012 and the rules
 * post before switching tabs. tapRow finds a post by its title among the list's laid-out rows,
 * clicks it and returns the dialog that opens. One test edits and deletes the rider's own post and
 * adds a new one, checking each 5015 and 5017 message. The other checks that another rider's post
 * is read-only and that the server's refusal of an empty title is shown.
 */
package belvaNia.activity;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import belvaNia.RiderPhone;

public class BoardListTest extends RiderPhone {
	private BoardList board;

	private void open(int tab) {
		board = (BoardList) menuCell(9);
		waitReceived("5012");
		waitFor(() -> shows("게시판 이용 규칙"), 10000);
		tap(tab);
	}

	private Dialog tapRow(String title) {
		ListView lv = board.findViewById(R.id.lv_board);
		// Only the rows already laid out as children are searched, so the title has to be on
		// screen. Otherwise the test fails and lists the visible texts.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (((android.widget.TextView) lv.getChildAt(i).findViewById(R.id.tv_item_board)).getText().toString().equals(title)) {
				lv.performItemClick(lv.getChildAt(i), i, i);
				waitFor(() -> ShadowDialog.getLatestDialog().isShowing(), 10000);
				return ShadowDialog.getLatestDialog();
			}
		}
		throw new AssertionError("no row " + title + " in " + texts());
	}

	@Test
	public void ownPostIsEditedAndDeletedAndNewOneAdded() {
		open(R.id.btn_board_type2);
		assertTrue(shows("진주역 주차 정보") && shows("정비소 추천") && !shows("게시판 이용 규칙"));
		Dialog d = tapRow("진주역 주차 정보");
		assertTrue(received("5013 2"));
		assertTrue(shows("글수정 (게시판2)") && shows("김라이더") && shows("역 앞 임시 주차장은 10분까지 무료입니다."));
		((EditText) d.findViewById(R.id.et_board_update_title)).setText("진주역 주차 안내");
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		// The first field is 2 for the edited post, the same one 5013 2 loaded, and 0 for a new
		// post below. The third field is 0 here and 2 when the third expiry button is chosen.
		assertEquals("5015 2 6 0 진주역 주차 안내 역 앞 임시 주차장은 10분까지 무료입니다.", waitReceived("5015 "));
		waitFor(() -> "수정되었습니다!".equals(lastToast()), 10000);
		assertTrue(shows("진주역 주차 안내"));
		tapRow("진주역 주차 안내");
		// The neutral button asks for deletion, a second dialog confirms it, and 5017 carries the
		// post number.
		dialogButton(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(shows("정말 삭제하시겠습니까?"));
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("5017 2", waitReceived("5017 "));
		waitFor(() -> "삭제 되었습니다!".equals(lastToast()), 10000);
		assertFalse(shows("진주역 주차 안내"));
		tap(R.id.btn_board_add);
		Dialog add = ShadowDialog.getLatestDialog();
		assertTrue(shows("글쓰기 (게시판2)"));
		((EditText) add.findViewById(R.id.et_board_add_title)).setText("세차장 추천");
		((EditText) add.findViewById(R.id.et_board_add_body)).setText("평거동 셀프 세차장");
		add.findViewById(R.id.rb_board_add_expiry3).performClick();
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("5015 0 6 2 세차장 추천 평거동 셀프 세차장", waitReceived("5015 0"));
		waitFor(() -> "등록되었습니다!".equals(lastToast()), 10000);
		assertTrue(shows("세차장 추천"));
	}

	@Test
	public void othersPostIsReadOnlyAndRefusalsShow() {
		open(R.id.btn_board_type2);
		Dialog d = tapRow("정비소 추천");
		assertTrue(shows("글보기 (게시판2)") && shows("이기사") && shows("초전동 공단 쪽 정비소가 친절합니다."));
		// The neutral delete button is not shown on another rider's post.
		assertFalse(((ShadowAlertDialog.getLatestAlertDialog())).getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(d.isShowing());
		// a post without a title is refused by the server with its message
		tap(R.id.btn_board_type1);
		tap(R.id.btn_board_add);
		assertTrue(shows("글쓰기 (게시판1)"));
		// The empty form is still sent to the server, so the message ends with an empty title and
		// an empty body.
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("5015 0 5 0  ", waitReceived("5015 "));
		waitFor(() -> "제목을 입력해 주세요.".equals(lastToast()), 10000);
	}
}
