/*
 * Takes order 5003 from the arrival screen through fare confirmation, customer evaluation and
 * completion, and checks the order of the messages the server receives. Several tests hold the
 * server's monitor around a tap, so the replies wait until the app has moved on, as they would on
 * a phone. Other tests switch the payment method between cash and card, tap arrival before the
 * fare lookup has answered, and find where the mileage balance is exceeded.
 */
package belvaNia.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import belvaNia.RiderPhone;

public class ArriveTest extends RiderPhone {
	@Test
	public void arriveEvaluateAndComplete() {
		arrive();
		assertTrue(shows("진주중앙시장"));
		assertTrue(shows("경남 진주시 상대동 284"));
		assertTrue(received("GET /v2/local/geo/coord2address.json?x=128.1076&y=35.18"));
		tap(R.id.btn_arrive_success);
		waitReceived("5038 5003 3600");
		waitFor(() -> shows("도착지 경남 진주시 상대동 284로 완료보고 하시겠습니까?"), 10000);
		dialogButton(BUTTON_POSITIVE);
		waitFor(() -> front() instanceof CusEval, 10000);
		// The evaluation message carries the 3,600 fare and the drop-off address. For cash it
		// comes after 5038.
		assertTrue(waitReceived("5039 5003").contains(" 3600 0 0 8000 경남 진주시 상대동 284"));
		((android.widget.RadioButton) front().findViewById(R.id.rb_cus_eval3)).setChecked(true);
		((android.widget.EditText) front().findViewById(R.id.et_cus_eavl)).setText("친절한 '고객'");
		synchronized (server) { // the completion reply comes after OrderDetail is back, as on a phone
			tap(R.id.btn_cus_eval);
		}
		// The quote marks typed in the comment are sent as spaces, so 친절한 '고객' arrives as "친절한  고객
		// ".
		assertEquals("5036 5003 1 친절한  고객 ", waitReceived("5036 5003"));
		assertTrue(waitReceived("4 5003").contains(" 3600 0 0 0 경남 진주시 상대동 284"));
		waitFor(() -> "완료 처리되었습니다.".equals(lastToast()), 10000);
		// A cash order sends no web payment request.
		assertFalse(received("POST /INIRiderAppReqrealbill"));
		assertTrue(screen() instanceof DoneList);
		assertTrue(texts().contains("진행")); // no order in progress any more
		// A 1002 message arrives after the completion message, not before it.
		assertTrue(server.received().lastIndexOf("1002") > server.received().indexOf(waitReceived("4 5003")));
	}

	@Test
	public void cardOrderIsPaidOnTheWebBeforeEvaluation() {
		arrive();
		// The first toggle switches the order to cash with 5035 ... 0, and the second switches it
		// back to card with 5035 ... 4. Each change is confirmed in a dialog.
		tap(R.id.btn_arrive_cupon_set);
		dialogButton(BUTTON_POSITIVE);
		waitReceived("5035 5003 0");
		waitFor(() -> shows("결제방식이 현금(으)로 변경되었습니다."), 10000);
		dialogButton(BUTTON_POSITIVE);
		tap(R.id.btn_arrive_cupon_set);
		assertTrue(shows("카드 결제로 변경하시겠습니까?"));
		dialogButton(BUTTON_POSITIVE);
		waitReceived("5035 5003 4");
		waitFor(() -> shows("결제방식이 카드(으)로 변경되었습니다."), 10000);
		dialogButton(BUTTON_POSITIVE);
		assertTrue(shows("카드"));
		tap(R.id.btn_arrive_success);
		dialogButton(BUTTON_POSITIVE);
		waitFor(() -> front() instanceof CusEval, 10000);
		// For card, the web payment request is sent with the order, its price and a tax-free part,
		// and no 5038 fare check is made.
		assertTrue(received("POST /INIRiderAppReqrealbill order_id=5003&price=3600&taxfree=850"));
		assertFalse(received("5038"));
		synchronized (server) {
			tap(R.id.btn_cus_eval);
		}
		waitReceived("5036 5003 0");
		waitReceived("4 5003");
		waitFor(() -> "완료 처리되었습니다.".equals(lastToast()), 10000);
	}

	@Test
	public void firstTapBeforeTheFareOnlyLooksItUp() {
		login();
		server.push(PHONE, "assign 5003");
		waitFor(() -> front() instanceof OrderDetail, 15000);
		synchronized (server) { // the address and fare replies wait
			((OrderDetail) front()).onAcceptClick();
			pump();
			assertTrue(front() instanceof Arrive);
			// While the lock is held, neither the fare nor the address has arrived, so this tap
			// cannot report arrival.
			tap(R.id.btn_arrive_success);
			assertTrue(ShadowToast.showedToast("요금 조회 중 입니다.. 조회 완료 후 도착 버튼을 눌러주세요."));
			// no address known yet either: the screen asks to try again and closes
			assertEquals("다시 시도해주세요.", lastToast());
			assertTrue(front() instanceof OrderDetail);
		}
		// Releasing the lock lets the held replies through, yet none of the fare, fare check or
		// evaluation messages follows.
		pump();
		assertFalse(received("5037")); // no fare asked for without the place names
		assertFalse(received("5038"));
		assertFalse(received("5039"));
	}

	@Test
	public void mileageBalanceDecidesTheWay() {
		arrive();
		// cost 3,600 + waypoint 4,400 = the 8,000 mileage held: no balance check
		tap(R.id.btn_arrive_waypoint_set);
		// The keypad presses 4, 4, 0, 0 enter a 4,400 won waypoint charge.
		for (int id : new int[] { R.id.btn_fee_input_04, R.id.btn_fee_input_04, R.id.btn_fee_input_00, R.id.btn_fee_input_00 })
			front().findViewById(id).performClick();
		tap(R.id.btn_fee_input_ok);
		waitFor(() -> front() instanceof Arrive && shows("4,400원"), 10000);
		tap(R.id.btn_arrive_success);
		assertTrue(shows("완료보고 하시겠습니까?"));
		// A total at or below the balance skips the 5038 check and goes straight to the confirm
		// dialog.
		assertFalse(received("5038"));
		dialogButton(BUTTON_NEGATIVE);
		// 5,000 waypoint: 8,600 is more than the balance
		tap(R.id.btn_arrive_waypoint_set);
		for (int id : new int[] { R.id.btn_fee_input_05, R.id.btn_fee_input_00, R.id.btn_fee_input_00, R.id.btn_fee_input_00 })
			front().findViewById(id).performClick();
		tap(R.id.btn_fee_input_ok);
		waitFor(() -> front() instanceof Arrive && shows("8,600원"), 10000);
		tap(R.id.btn_arrive_success);
		waitReceived("5038 5003 8600");
		waitFor(() -> shows("포인트 잔액 부족"), 10000);
		assertTrue(shows("잔액 : 8000원 / 요금 : 8600원"));
		// Declining in the shortage dialog switches the order to cash with 5035 ... 0 instead of
		// continuing to evaluation, so no 5039 follows.
		dialogButton(BUTTON_NEGATIVE);
		waitReceived("5035 5003 0");
		waitFor(() -> shows("결제방식이 현금(으)로 변경되었습니다."), 10000);
		dialogButton(BUTTON_POSITIVE);
		assertTrue(shows("현금"));
		assertFalse(received("5039"));
	}
}
