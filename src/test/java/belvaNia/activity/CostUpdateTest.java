/*
 * Tests the fee keypad CostUpdate, opened from the arrive screen. keys presses keypad buttons in
 * order and pumps once at the end. The tests check the amount shown, the requests sent, and the
 * totals seen back on the arrive screen.
 */
package belvaNia.activity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;

import org.junit.Test;

import belvaNia.RiderPhone;

public class CostUpdateTest extends RiderPhone {
	private void keys(int... ids) {
		for (int id : ids) front().findViewById(id).performClick();
		pump();
	}

	@Test
	public void waypointAndWaitFeesAndPaymentType() {
		arrive();
		tap(R.id.btn_arrive_waypoint_set);
		assertTrue(front() instanceof CostUpdate);
		assertTrue(shows("경유비를 입력해주세요."));
		keys(R.id.btn_fee_input_01, R.id.btn_fee_input_02, R.id.btn_fee_input_03, R.id.btn_fee_input_04, R.id.btn_fee_input_05);
		assertTrue(shows("12,345원"));
		assertTrue(shows("일만이천삼백사십오원"));
		tap(R.id.btn_fee_input_ok);
		waitReceived("5034 5003 0 12345 3600");
		// The total rises from 3,600 to 15,945 = 3,600 + 12,345. The same 3,600 ends the line sent
		// above.
		waitFor(() -> front() instanceof Arrive && shows("15,945원"), 10000);
		assertTrue(shows("12,345원"));
		tap(R.id.btn_arrive_wait_set);
		assertTrue(shows("대기료를 입력해주세요."));
		keys(R.id.btn_fee_input_02, R.id.btn_fee_input_00, R.id.btn_fee_input_00, R.id.btn_fee_input_00);
		tap(R.id.btn_fee_input_ok);
		waitReceived("5034 5003 1 2000 3600");
		// Adding 2,000 to 15,945 gives 17,945.
		waitFor(() -> front() instanceof Arrive && shows("17,945원"), 10000);
		assertTrue(shows("마일리지"));
		tap(R.id.btn_arrive_cupon_set);
		assertTrue(shows("현금 결제로 변경하시겠습니까?"));
		dialogButton(BUTTON_POSITIVE);
		waitReceived("5035 5003 0");
		waitFor(() -> shows("결제방식이 현금(으)로 변경되었습니다."), 10000);
		dialogButton(BUTTON_POSITIVE);
		assertTrue(shows("현금"));
	}

	@Test
	public void keypadStopsAtOneHundredThousand() {
		arrive();
		tap(R.id.btn_arrive_waypoint_set);
		keys(R.id.btn_fee_input_01, R.id.btn_fee_input_00, R.id.btn_fee_input_00, R.id.btn_fee_input_00, R.id.btn_fee_input_00);
		assertTrue(shows("10,000원"));
		keys(R.id.btn_fee_input_00, R.id.btn_fee_input_09); // 10,000 still takes a digit, 100,000 none
		assertTrue(shows("100,000원"));
		assertTrue(shows("일십만원"));
		tap(R.id.btn_fee_input_ok);
		assertEquals("금액을 10만원 이상 설정 할 수 없습니다.", lastToast());
		assertTrue(front() instanceof CostUpdate);
		// Delete drops the last digit, so 100,000 goes back to 10,000.
		tap(R.id.btn_fee_input_del);
		assertTrue(shows("10,000원"));
		// Tapping the amount itself clears it to 0.
		tap(R.id.tv_fee_input_num);
		assertTrue(shows("0원"));
		tap(R.id.btn_fee_input_cancel);
		assertTrue(front() instanceof Arrive);
		assertFalse(received("5034"));
	}
}
