/*
 * Registers field calls from SiteCall and follows the 5032 request to where the app lands
 * afterwards. The first test keeps the call and ends on the DoneList tab with the call in
 * progress. The second checks the input rules, which send nothing, and then hands the call over.
 */
package belvaNia.activity;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import belvaNia.RiderPhone;

public class SiteCallTest extends RiderPhone {
	@Test
	public void fieldCallOnOwnCarGoesToProgressTab() {
		SiteCall s = (SiteCall) menuCell(10);
		EditText start = s.findViewById(R.id.et_site_call_start);
		// Waits until the start field has been filled in before typing the number.
		waitFor(() -> start.length() > 0, 10000);
		((EditText) s.findViewById(R.id.et_site_call_number)).setText("010-2222-3333");
		tap(R.id.btn_site_call_ok);
		// The request carries the number without dashes, the start text, two positive whole
		// numbers, the 8000 fare and a trailing 0.
		assertTrue(waitReceived("5032 ").matches("5032 01022223333 " + start.getText() + " [1-9]\\d* [1-9]\\d* 8000 0"));
		waitFor(() -> shows("현장콜이 등록되었습니다."), 10000);
		assertTrue(shows("현장 콜 접수"));
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(front() instanceof MainForm);
		assertTrue(screen() instanceof DoneList);
		assertTrue(shows("진행 : 1"));
		assertTrue(shows("출발 : " + start.getText()));
	}

	@Test
	public void refusesBadInputAndHandsTaCallOver() {
		SiteCall s = (SiteCall) menuCell(10);
		EditText number = s.findViewById(R.id.et_site_call_number), start = s.findViewById(R.id.et_site_call_start),
				money = s.findViewById(R.id.et_site_call_money);
		number.setText("01022223333");
		start.setText("진주역");
		money.setText("7900");
		tap(R.id.btn_site_call_ok);
		// 7900 is refused with an 8,000 minimum. Each later case corrects the field that failed
		// before, so only one rule is checked at a time.
		assertEquals("요금은 8,000원 이상 입력하세요.", lastToast());
		money.setText("9000");
		number.setText("010-1234");
		tap(R.id.btn_site_call_ok);
		assertEquals("고객의 전화번호를 입력하여 주십시오.", lastToast());
		number.setText("01022223333");
		start.setText("a");
		tap(R.id.btn_site_call_ok);
		assertEquals("출발지를  입력하여 주십시오.", lastToast());
		assertFalse(received("5032"));
		// a typed start sends no coordinates; 타 hands the call to other riders and only closes
		start.setText("진");
		tap(R.id.rb_site_call_ta);
		tap(R.id.btn_site_call_ok);
		// With the 타 button chosen, the last field is 1, where the first test sent 0.
		assertEquals("5032 01022223333 진 0 0 9000 1", waitReceived("5032 "));
		waitFor(() -> shows("현장콜을 다른 기사님께 넘겼습니다."), 10000);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen() instanceof MainMenu);
		assertFalse(shows("진행 : 1"));
	}
}
