/*
 * Takes a walk-up call: the customer's phone, a start address, a fare and one of two types picked
 * by radio buttons. When the address is empty, it is filled from the last saved location, both at
 * start and on each location update through onRecvRiderPos. sendData checks the input, packs it
 * into a fixed 116-byte buffer and sends CMD_RIDER_FIELD_CALL. The reply comes to
 * onRecvRiderFieldCall, which shows the server text in a dialog.
 */
package belvaNia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

import belvaNia.manager.Protocol;
import belvaNia.sound.SoundManager;
import belvaNia.user.QToast;
import belvaNia.util.Util;

public class SiteCall extends Base implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	EditText mSiteNumber 			= null;
	EditText mSiteAddress			= null;
	EditText mSiteMoney				= null;
	RadioGroup mSiteRadioGroup		= null;
	RadioButton mSiteRadioJa		= null;
	RadioButton mSiteRadioTa		= null;
	Button mSiteBtnOk				= null;
	Button mSiteBtnClose			= null;

	/**
	 * 0 for the ja button and 1 for the ta button; it stays 0 until the radio group reports a
	 * check.
	 */
	int mSiteBaechaType				= 0;
	Boolean mSiteRefresh 			= true;
	String m_smemo					= "";
	int m_x_pos						= 0;
	int m_y_pos						= 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_site_call);

		init();
		setGeoLocation();
	}

	public void init(){
		mSiteNumber			= (EditText)findViewById(R.id.et_site_call_number);
		mSiteAddress		= (EditText)findViewById(R.id.et_site_call_start);
		mSiteMoney			= (EditText)findViewById(R.id.et_site_call_money);
		mSiteRadioGroup		= (RadioGroup)findViewById(R.id.rb_site_call_rbgroup);
		mSiteRadioJa		= (RadioButton)findViewById(R.id.rb_site_call_ja);
		mSiteRadioTa		= (RadioButton)findViewById(R.id.rb_site_call_ta);
		mSiteBtnOk			= (Button)findViewById(R.id.btn_site_call_ok);
		mSiteBtnClose		= (Button)findViewById(R.id.btn_site_call_close);

		// The fare starts at 8000, the smallest amount sendData accepts.
		mSiteMoney.setText("8000");
		mSiteRefresh = true;

		// Tapping the phone or fare field clears it for fresh input.
		mSiteNumber		.setOnClickListener(this);
		mSiteMoney		.setOnClickListener(this);
		mSiteBtnOk		.setOnClickListener(this);
		mSiteBtnClose	.setOnClickListener(this);

		mSiteRadioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}




	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_site_call_number:
			mSiteNumber.setText(null);
			break;

		case R.id.et_site_call_money:
			mSiteMoney.setText(null);
			break;

		case R.id.btn_site_call_ok:
			sendData();
			break;

		case R.id.btn_site_call_close:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onRecvRiderPos(Message msg) {
		switch (msg.arg1) {
		case Protocol.GPS_LOCATE_STAY:
		case Protocol.GPS_LOCATE_UPDATE:
			setGeoLocation();
			break;
		case Protocol.NETWORK_MODE_UPDATE: {
			setGeoLocation();
			break;
		}
		case Protocol.GPS_LOCATE_FAIL: {
			mApp.ViewAlert("GPS 사용확인",
					"해당 프로그램은 GPS기능이 켜져 있지 않으면 사용하실수 없습니다.",
					Protocol.ALERT_OPTION.EXIT);

			break;
		}

		case Protocol.GPS_MODE_UPDATE: {
			QToast.showToast(getBaseContext(), R.string.msg_alert_gps_msg);
			if (mApp.m_bSoundGPS) {
				onSoundPlay(SoundManager.SOUND_GPS);
			}
			setGeoLocation();
			break;
		}
		}
	}

	public void setGeoLocation() {
		// An address already in the field, typed or filled earlier, is never overwritten by later
		// location updates.
		if (mSiteAddress.getText().toString().length() > 0)
			return;
		m_smemo  = mData.SaveLocate.m_LocateName;
		m_x_pos = mData.SaveLocate.m_X;
		m_y_pos = mData.SaveLocate.m_Y;
		// An X of 0 means no saved location yet; the field stays empty, but m_smemo still takes
		// the saved name.
		if (m_x_pos != 0){
			mSiteAddress.setText(m_smemo);
		}
	}

	public void sendData() {
		int nMoney = 0;
		try {
			nMoney = Integer.parseInt(mSiteMoney.getText().toString());
		} catch (NumberFormatException e) {
			nMoney = 0;
		}
		// Unparsable text counts as 0, so an empty or non-numeric fare gets the same refusal as
		// one below 8000.
		if(nMoney < 8000) {
			Toast.makeText(this, this.getText(R.string.label_site_call_not), Toast.LENGTH_SHORT).show();
			return;
		}

		// coordinates are sent only while the address is still the located one
		int x = 0, y = 0;
		// Any edit makes the two strings differ, and x and y then go out as 0.
		if (m_smemo.equals(mSiteAddress.getText().toString())) {
			x = m_x_pos;
			y = m_y_pos;
		}

		int nPrice = Integer.valueOf(mSiteMoney.getText().toString().trim().replace(",", ""));

		// phone (20 bytes), address (80 bytes), then four ints
		int nMax = 20 + 80 + 4 * 4;
		int nPos = 0;
		byte[] buf = new byte[nMax];
		// The offset lives in a one-element array so that a called method can change it between
		// writes.
		int[] pos = { nPos };

		try {
			// Hyphens are dropped before encoding, e.g. "010-1234-5678" gives 11 bytes; fewer than
			// 9 bytes is refused. The new buffer is zeroed, so bytes 11 to 19 stay 0 as padding.
			byte[] src = mSiteNumber.getText().toString().trim().replace("-", "")
					.getBytes("euc-kr");
			if (9 > src.length) {
				QToast.showToast(this, "고객의 전화번호를 입력하여 주십시오.");
				return;
			}

			// Longer input is cut at 20 bytes, and the offset always moves by the full 20, so the
			// address starts at byte 20.
			System.arraycopy(src, 0, buf, pos[0], Math.min(src.length, 20));
			pos[0] += 20;

			src = mSiteAddress.getText().toString().trim().getBytes("euc-kr");
			if (2 > src.length) {
				QToast.showToast(this, "출발지를  입력하여 주십시오.");
				return;
			}
			// Cut at 80 bytes in the same way, so the four ints start at byte 100.
			System.arraycopy(src, 0, buf, pos[0], Math.min(src.length, 80));
			pos[0] += 80;

			Util.setByteWithInt(buf, pos, x);
			Util.setByteWithInt(buf, pos, y);
			Util.setByteWithInt(buf, pos, nPrice);
			Util.setByteWithInt(buf, pos, mSiteBaechaType);

			mApp.sendData(Protocol.CMD_RIDER_FIELD_CALL, buf);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRecvRiderFieldCall(Message msg) {
		final int result_cd = msg.arg1;
		String msgStr = null;
		if (msg.obj != null) {
			msgStr = (String) msg.obj;
		} else {
			msgStr = "";
		}
		
		// A result of 1 with type 0 records one accepted order locally before the dialog is shown.
		if (mSiteBaechaType == 0 && 1 == result_cd) {
			mData.DataOCount.m_AccCount = 1;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("현장 콜 접수");
		builder.setIcon(R.drawable.ic_s_info);
		builder.setMessage(msgStr);
		builder.setPositiveButton("확인",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only a result of 1 closes the screen, and type 0 also restarts the main
						// activity on the TAB_DONE tab. On any other result the form stays open
						// for another try.
						if (1 == result_cd) {
							if( mSiteBaechaType == 0 )
								mApp.onChangeRestartMainActivity("TAB_DONE");
							SiteCall.this.finish();

						}
					}
				});

		builder.show();
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int checkedId) {
		if (mSiteRadioGroup.getCheckedRadioButtonId() == R.id.rb_site_call_ja) {
			mSiteBaechaType = 0;
		} else if (mSiteRadioGroup.getCheckedRadioButtonId() == R.id.rb_site_call_ta) {
			mSiteBaechaType = 1;
		}
	}
}
