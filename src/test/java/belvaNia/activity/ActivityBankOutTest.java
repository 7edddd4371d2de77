/*
 * Drives the bank withdrawal screen through its widgets and checks both the requests the server
 * replacement received and the texts on screen. Each test starts from open, which waits until the
 * screen's data has arrived. The tests cover a withdrawal to an already confirmed account, the
 * client-side amount rules and a server refusal, the account check for a rider with no registered
 * account, and a rider for whom the screen is not offered. Which rider the server sees follows the
 * phone's line number, which rider sets before the screen opens.
 */
package belvaNia.activity;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import belvaNia.RiderPhone;

public class ActivityBankOutTest extends RiderPhone {
	/**
	 * Waits for three things in order: the bank list web request, then the 7002 message, then the
	 * expected available amount on screen. Only after that does a test touch the fields.
	 */
	private Activity open(String available) {
		Activity a = menuCell(2);
		assertTrue(a instanceof ActivityBankOut);
		waitReceived("GET /ie_Customer_BankListGet?_COID=1");
		waitReceived("7002");
		waitFor(() -> shows(available), 5000);
		return a;
	}

	private void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Types the amount, presses withdraw, pumps once and returns the latest toast. This is where
	 * the client-side refusals appear when the request never leaves the phone.
	 */
	private String withdraw(Activity a, String amount) {
		set(a, R.id.et_bank_user_money, amount);
		a.findViewById(R.id.btn_bank_out).performClick();
		pump();
		return lastToast();
	}

	/**
	 * Tests that don't call this use the default line number. That rider shows 47,000 won and a
	 * confirmed account, while 01023456789 shows 50,000 won and no account.
	 */
	private void rider(String phone) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(phone);
	}

	@Test
	public void withdrawToConfirmedAccount() {
		Activity a = open("47,000원");
		assertEquals(4, ((Spinner) a.findViewById(R.id.sp_bank_name)).getCount());
		assertTrue(shows("국민은행"));
		assertTrue(shows("123-456-789012"));
		assertTrue(shows("출금 수수료 500원이 함께 차감됩니다."));
		assertEquals(View.GONE, a.findViewById(R.id.lay_user_num_check).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.lay_bank_out).getVisibility());

		// Tapping the list label asks for the history with 7004. The 10,000 won row only appears
		// after the reply.
		a.findViewById(R.id.tv_bank_list).performClick();
		waitReceived("7004");
		waitFor(() -> shows("10,000원"), 5000);
		assertTrue(shows("국민-출금 요청"));

		set(a, R.id.et_bank_user_money, "20000");
		a.findViewById(R.id.btn_bank_out).performClick();
		assertFalse(a.findViewById(R.id.btn_bank_out).isEnabled()); // until the answer
		waitReceived("7003 20000 출금 요청");
		waitFor(() -> shows("출금 요청이 접수되었습니다. (20,000원)"), 5000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> front() instanceof MainForm, 5000);
	}

	@Test
	public void withdrawalRulesAndServerRefusal() {
		Activity a = open("47,000원");
		// 1500 breaks the 1,000 won unit rule, the empty amount fails the presence check, and
		// 48000 is above the 47,000 shown. The assert after these proves that none of them sent a
		// 7003.
		assertEquals("출금 금액이 1,000원 단위가 아닙니다.", withdraw(a, "1500"));
		assertEquals("출금액 내용이 없습니다.", withdraw(a, ""));
		assertEquals("보유금액 보다 많은 출금액을 입력하셨습니다.", withdraw(a, "48000"));
		assertFalse(received("7003"));
		// within the amount shown, but not with the fee: the server refuses, the screen stays
		withdraw(a, "47000");
		waitReceived("7003 47000");
		waitFor(() -> shows("출금 가능 금액이 부족합니다."), 5000);
		// After the refusal the button is usable again and the same activity is still in front.
		assertTrue(a.findViewById(R.id.btn_bank_out).isEnabled());
		assertSame(a, front());
		// editing the confirmed account asks for the account check again
		set(a, R.id.et_bank_user_num, "123-456-789013");
		assertEquals(View.GONE, a.findViewById(R.id.lay_bank_out).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.lay_user_num_check).getVisibility());
		assertTrue(a.findViewById(R.id.btn_user_num_check).isEnabled());
	}

	@Test
	public void unconfirmedAccountIsCheckedFirst() {
		rider("01023456789");
		Activity a = open("50,000원");
		waitFor(() -> shows("등록된 계좌가 없습니다. 계좌 확인 후 출금해 주세요."), 5000);
		assertEquals(View.GONE, a.findViewById(R.id.lay_bank_out).getVisibility());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump();
		((Spinner) a.findViewById(R.id.sp_bank_name)).setSelection(1);
		set(a, R.id.et_bank_user_num, "110-222-333444");
		set(a, R.id.et_bank_user_name, "김라이더");
		// The first check uses a holder name the server rejects as not the rider's. Only the retry
		// with the matching name succeeds, and its dialog leads back to MainForm.
		a.findViewById(R.id.btn_user_num_check).performClick();
		waitReceived("7001 신한은행 110-222-333444 김라이더");
		waitFor(() -> "예금주가 기사님 성함과 다릅니다.".equals(lastToast()), 5000);
		set(a, R.id.et_bank_user_name, "이기사");
		a.findViewById(R.id.btn_user_num_check).performClick();
		waitFor(() -> shows("계좌 확인에 성공하였습니다.\n신한 110-222-333444 이기사"), 5000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> front() instanceof MainForm, 5000);
	}

	@Test
	public void riderWithoutBankOutGetsNoScreen() {
		// For this number the menu cell at index 2 opens nothing: MainForm stays, a not-ready
		// toast shows, and the grid's view for that cell is GONE.
		rider("01034567890");
		Activity a = menuCell(2);
		assertTrue(a instanceof MainForm);
		assertEquals("준비중입니다.", lastToast());
		GridView gv = screen().findViewById(R.id.gv_menu);
		assertEquals(View.GONE, gv.getAdapter().getView(2, null, gv).getVisibility());
	}
}
