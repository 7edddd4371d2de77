/*
 * Lets the user key in an amount in won on a numeric pad and sends it for the current order. An
 * int extra picks the type: 0 shows one prompt, any other value shows the second. Digits build
 * m_fee_sum, and every change redraws it as grouped digits and as Korean numerals. OK sends
 * CMD_COST_ADD, and the CMD_COST_ADD reply closes the screen on success or shows a toast on
 * failure. The screen also closes when order detail or order state messages arrive for this order.
 */
package belvaNia.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import belvaNia.manager.Protocol;

public class CostUpdate extends Base implements View.OnClickListener {

	final int DLG_PROGRESS = 1;

	private Button m_btn_num_00 = null;
	private Button m_btn_num_01 = null;
	private Button m_btn_num_02 = null;
	private Button m_btn_num_03 = null;
	private Button m_btn_num_04 = null;
	private Button m_btn_num_05 = null;
	private Button m_btn_num_06 = null;
	private Button m_btn_num_07 = null;
	private Button m_btn_num_08 = null;
	private Button m_btn_num_09 = null;
	private Button m_btn_num_clear = null;
	private Button m_btn_num_del = null;
	private Button m_btn_fee_ok = null;
	private Button m_btn_fee_cancel = null;
	private TextView m_tv_cost_title = null;
	private TextView m_tv_num = null;
	private TextView m_tv_incode_num = null;
	/**
	 * Amount in won, built one digit at a time. m_n_type holds the intent extra, which defaults to
	 * 0 when absent.
	 */
	private int m_fee_sum = 0;
	private int m_n_type = 0;

	public CostUpdate() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onInit();
	}

	private void onInit() {
		setContentView(R.layout.screen_cost_add);

		m_fee_sum = 0;
		m_btn_num_00 = (Button) findViewById(R.id.btn_fee_input_00);
		m_btn_num_01 = (Button) findViewById(R.id.btn_fee_input_01);
		m_btn_num_02 = (Button) findViewById(R.id.btn_fee_input_02);
		m_btn_num_03 = (Button) findViewById(R.id.btn_fee_input_03);
		m_btn_num_04 = (Button) findViewById(R.id.btn_fee_input_04);
		m_btn_num_05 = (Button) findViewById(R.id.btn_fee_input_05);
		m_btn_num_06 = (Button) findViewById(R.id.btn_fee_input_06);
		m_btn_num_07 = (Button) findViewById(R.id.btn_fee_input_07);
		m_btn_num_08 = (Button) findViewById(R.id.btn_fee_input_08);
		m_btn_num_09 = (Button) findViewById(R.id.btn_fee_input_09);
		m_btn_num_clear = (Button) findViewById(R.id.btn_fee_input_clear);
		m_btn_num_del = (Button) findViewById(R.id.btn_fee_input_del);
		m_btn_fee_ok = (Button) findViewById(R.id.btn_fee_input_ok);
		m_btn_fee_cancel = (Button) findViewById(R.id.btn_fee_input_cancel);
		m_tv_num = (TextView)findViewById(R.id.tv_fee_input_num);
		
		m_tv_incode_num = (TextView)findViewById(R.id.tv_fee_input_incode_num);
		
		m_tv_cost_title = (TextView) findViewById(R.id.tv_cost_title);
		m_n_type = getIntent().getIntExtra(getString(R.string.key_cost_title), 0);
		if (m_n_type == 0) {
			m_tv_cost_title.setText("경유비를 입력해주세요.");
		} else {
			m_tv_cost_title.setText("대기료를 입력해주세요.");
		}
		m_btn_num_00.setOnClickListener(this);
		m_btn_num_01.setOnClickListener(this);
		m_btn_num_02.setOnClickListener(this);
		m_btn_num_03.setOnClickListener(this);
		m_btn_num_04.setOnClickListener(this);
		m_btn_num_05.setOnClickListener(this);
		m_btn_num_06.setOnClickListener(this);
		m_btn_num_07.setOnClickListener(this);
		m_btn_num_08.setOnClickListener(this);
		m_btn_num_09.setOnClickListener(this);
		m_btn_num_clear.setOnClickListener(this);
		m_btn_num_del.setOnClickListener(this);
		m_btn_fee_ok.setOnClickListener(this);
		m_btn_fee_cancel.setOnClickListener(this);
		// Tapping the amount text clears it, just like the clear button.
		m_tv_num.setOnClickListener(this);
		// On the first draw the amount is 0, shown as "0원" and, since convertHangul("0") returns
		// an empty string, as "원".
		onSetFeeText();
	}
	
	@Override
	protected void onResume() {
		onUpdateTheme();
		super.onResume();
	}
	
	private void onUpdateTheme() {
		int nColor = mApp.m_OrderColor;
		
		m_btn_num_00.setBackgroundResource(mApp.m_BtnShapeResID);
		m_btn_num_01.setBackgroundResource(mApp.m_BtnShapeResID);
		m_btn_num_02.setBackgroundResource(mApp.m_BtnShapeResID);
		m_btn_num_03.setBackgroundResource(mApp.m_BtnShapeResID);
		m_btn_num_04.setBackgroundResource(mApp.m_BtnShapeResID);
		m_btn_num_05.setBackgroundResource(mApp.m_BtnShapeResID);
		m_btn_num_06.setBackgroundResource(mApp.m_BtnShapeResID);
		m_btn_num_07.setBackgroundResource(mApp.m_BtnShapeResID);
		m_btn_num_08.setBackgroundResource(mApp.m_BtnShapeResID);
		m_btn_num_09.setBackgroundResource(mApp.m_BtnShapeResID);
		m_btn_num_clear.setBackgroundResource(mApp.m_BtnShapeResID);
		m_btn_num_del.setBackgroundResource(mApp.m_BtnShapeResID);
		m_btn_fee_ok.setBackgroundResource(mApp.m_BtnShapeResID);
		m_btn_fee_cancel.setBackgroundResource(mApp.m_BtnShapeResID);
	}

	private void onRecvCostUpdate( final Message msg ) {
		// arg1 above zero means the server accepted the change.
		if( msg.arg1 > 0 ) {
			finish();
		}else{
			Toast.makeText(this, "요금 변경에 실패하였습니다.", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_fee_input_00:
			onClickEventNum( 0 );
			break;
		case R.id.btn_fee_input_01:
			onClickEventNum( 1 );
			break;
		case R.id.btn_fee_input_02:
			onClickEventNum( 2 );
			break;
		case R.id.btn_fee_input_03:
			onClickEventNum( 3 );
			break;
		case R.id.btn_fee_input_04:
			onClickEventNum( 4 );
			break;
		case R.id.btn_fee_input_05:
			onClickEventNum( 5 );
			break;
		case R.id.btn_fee_input_06:
			onClickEventNum( 6 );
			break;
		case R.id.btn_fee_input_07:
			onClickEventNum( 7 );
			break;
		case R.id.btn_fee_input_08:
			onClickEventNum( 8 );
			break;
		case R.id.btn_fee_input_09:
			onClickEventNum( 9 );
			break;
		// Falls through, so both ids clear the amount.
		case R.id.tv_fee_input_num:
		case R.id.btn_fee_input_clear:
			onClickEventClear();
			break;
		case R.id.btn_fee_input_del:
			onClickEventDel();
			break;
		case R.id.btn_fee_input_ok:
			onClickEventInputOk();
			break;
		case R.id.btn_fee_input_cancel:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void onClickEventInputOk() {
		// Amounts of 100,000 or more are refused here rather than sent.
		if(m_fee_sum>=100000) {
			Toast.makeText(this,"금액을 10만원 이상 설정 할 수 없습니다.", Toast.LENGTH_SHORT).show();
			return ;
		}
		onFeeChangeOk();
	}

	private void onClickEventNum( int nNum )
	{
		// Digits are accepted only while the sum is at most 10,000. For example, 1234 followed by
		// 5 becomes 12345, after which input stops. 10000 followed by 9 reaches 100009, which OK
		// then refuses, so the int cannot grow large.
		if(m_fee_sum > 10000) {
			return;
		}
		
		m_fee_sum = (m_fee_sum*10)+nNum;
		onSetFeeText();
	}
	
		
	private void onClickEventDel() {
		// Integer division drops the last digit: 1234 becomes 123, and 0 stays 0.
		m_fee_sum = m_fee_sum/10;
		onSetFeeText();
	}
	
	private void onClickEventClear() {
		m_fee_sum = 0;
		onSetFeeText();
	}

	private void onFeeChangeOk() {
		// The reply comes back as message 5034 and is handled by onRecvCostUpdate. The current
		// m_Cost is sent along with the new amount.
		mApp.sendCmd(Protocol.CMD_COST_ADD, 
					 mData.DataODetail.m_OrderID, 
					 m_n_type, 
					 m_fee_sum, 
					 mData.DataODetail.m_Cost);
	}
	
	private void onSetFeeText(){
		// %,d groups the thousands, so 12345 shows as "12,345원".
		m_tv_num.setText(String.format("%,d원", m_fee_sum ));
		m_tv_incode_num.setText( convertHangul(""+m_fee_sum) + "원" );
	}

	/**
	 * Reads digits left to right, with i as the place value (power of ten) of the current digit. A
	 * nonzero digit adds its name plus 십, 백 or 천 from i%4, and every i divisible by 4 adds 만, 억, 조
	 * or 경. For example, "12345" gives 일만 + 이천 + 삼백 + 사십 + 오. Zeros add nothing, so "10000" gives
	 * "일만".
	 */
	public String convertHangul(String szNum) {
		String[] first = {"", "일", "이", "삼", "사", "오", "육", "칠", "팔", "구"};
		String[] names = new String[] {"", "십", "백", "천"};
		String[] bigNames = new String[] {"", "만", "억", "조", "경"};
		StringBuffer szRt = new StringBuffer();
		
		int lng_len = szNum.length();
		for (int i = lng_len-1; i >= 0; i--) {
			szRt.append(first[Integer.parseInt(szNum.substring(lng_len-i-1, lng_len-i))]);
			if(Integer.parseInt(szNum.substring(lng_len-i-1, lng_len-i)) > 0) szRt.append(names[i%4]);
			if(i%4 == 0) szRt.append(bigNames[i/4]);
		}
		return szRt.toString();
	}

	@Override
	protected Dialog onCreateDialog(int id) {		
		switch (id) {
		case DLG_PROGRESS:
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.label_data_loading));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			return dialog;
		}
		
		return null;
	}

	@Override
	protected void onEventMessage(Message msg) {
		switch (msg.what) {
		case Protocol.CMD_O_DETAIL:
			finish();
			break;
		case Protocol.CMD_ODETAIL_FAIL:
		case Protocol.CMD_ORDER_WAIT_PC:				
		case Protocol.CMD_ORDER_DONE_PC:
			if(msg.arg1 == mData.DataODetail.m_OrderID) {
				onChangeDoneActivity();
			}
			break;
		case Protocol.CMD_COST_ADD:
			onRecvCostUpdate(msg);
			break;
		default:
			super.onEventMessage(msg);
			break;
		}
	}
	
	private void onChangeDoneActivity() {
		// Result 1 tells the calling activity that the order changed while this screen was open.
		setResult(1);
		finish();
	}
	
	@Override
	public void onRecvOrderWaitPC( final Message msg ) {
		// Matches either the detail order or the current order, and sets m_bScreenChange before
		// closing.
		if(msg.arg1 == mData.DataODetail.m_OrderID
		|| msg.arg1 == mData.DataOrder.m_OrderID ) {
			mApp.m_bScreenChange = true;
			onChangeDoneActivity();
		}
	};
	
	@Override
	public void onRecvOrderDonePC( final Message msg ) {
		if(msg.arg1 == mData.DataODetail.m_OrderID
		|| msg.arg1 == mData.DataOrder.m_OrderID ) {
			mApp.m_bScreenChange = true;
			onChangeDoneActivity();
		}
	};
}
