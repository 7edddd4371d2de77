/*
 * Drives the phone-number update screen under Robolectric through the RiderPhone base class, which
 * supplies the fake server, the toast and dialog checks and the waiting helpers. Both tests start
 * from noNumber, which lands on RiderPhoneUpdate. One test walks a code request, a wrong code and
 * then the right one, which ends with a dialog and the number saved. The other stops the server
 * before asking for a code.
 */
package belvaNia.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import belvaNia.RiderPhone;

public class RiderPhoneUpdateTest extends RiderPhone {
	/**
	 * Passes null to line1 before launch, and fails the test at once if any other screen comes to
	 * the front.
	 */
	private Activity noNumber() {
		line1(null);
		launch();
		assertTrue(front() instanceof RiderPhoneUpdate);
		return front();
	}

	/** Job 3: with no number a code comes by SMS; a wrong code gets the server's word, the right one saves the number and ends. */
	@Test
	public void riderVerifiesNumberBySmsCode() {
		Activity a = noNumber();
		EditText code = a.findViewById(R.id.et_update_certification);
		Button request = a.findViewById(R.id.btn_update_phone);
		assertFalse(code.isEnabled());
		((EditText) a.findViewById(R.id.et_update_phone)).setText(PHONE);
		request.performClick();
		String sms = waitReceived("SMS " + PHONE);
		// Waits until the request button's label matches digit pairs such as "02 : 59", which
		// shows that the request went through.
		waitFor(() -> request.getText().toString().matches("0\\d : \\d\\d"), 5000);
		assertEquals("인증번호를 입력하세요.", lastToast());
		assertFalse(request.isEnabled());
		assertFalse(a.findViewById(R.id.et_update_phone).isEnabled());
		assertTrue(code.isEnabled());

		// The third space-separated word of the received SMS line is taken as the code, and an "x"
		// in front makes it wrong.
		code.setText("x" + sms.split(" ")[2]);
		a.findViewById(R.id.btn_update_certification).performClick();
		waitFor(() -> "인증번호가 일치하지 않습니다.".equals(lastToast()), 10000);

		code.setText(sms.split(" ")[2]);
		a.findViewById(R.id.btn_update_certification).performClick();
		waitFor(() -> shows("앱을 다시 실행해주세요."), 10000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ended(), 5000);
		assertEquals(PHONE, app.getSharedPreferences(Loading.PREFS_NAME, 0).getString("key_save_phone_num", ""));
		// No message beginning "23 " may reach the server at any point in the flow.
		assertFalse(received("23 "));
	}

	/** A web call that fails gets the network message and leaves the screen as it was. */
	@Test
	public void failedCallShowsNetworkMessage() {
		Activity a = noNumber();
		server.stop();
		((EditText) a.findViewById(R.id.et_update_phone)).setText(PHONE);
		a.findViewById(R.id.btn_update_phone).performClick();
		waitFor(() -> "네트워크 오류입니다.".equals(lastToast()), 10000);
		assertTrue(a.findViewById(R.id.btn_update_phone).isEnabled());
		assertFalse(a.findViewById(R.id.et_update_certification).isEnabled());
	}
}
