/*
 * Lets the rider confirm the device's phone number with an SMS code. The first button asks the
 * server to send a code. The server's reply starts a countdown that unlocks the code field, and
 * the second button then submits the code. Replies arrive through onReceiveEvent, which routes
 * them by procedure. m_phone_state, m_set_timer and m_timer are shared by the click handlers, the
 * reply handlers and the timer. A confirmed number is stored on the application object, and the
 * user is then sent back to Loading.
 */
package belvaNia.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import belvaNia.http.Procedure;

public class RiderPhoneUpdate extends Base implements View.OnClickListener {
	private EditText m_et_phone		= null;
	private LinearLayout m_lay_phone= null;
	private Button m_btn_phone		= null;
	
	private EditText m_et_certification		= null;
	private LinearLayout m_lay_certification= null;
	private Button m_btn_certification		= null;
	
	private LinearLayout m_lay_close 		= null;
	private Button m_btn_close				= null;
	
	/**
	 * Seconds left for the current code. It is decremented on the Timer thread and read by
	 * onTimerHandler on the thread that created it.
	 */
	private int 	m_set_timer		= 0;
	private Timer	m_timer			= null;
	/**
	 * 0 means the phone field is cleared and reopened before any request; 1 and 2 both send a
	 * request. onInit starts at 1, and a refused request or an expired countdown sets 2.
	 */
	private int		m_phone_state	= 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_rider_pda_update);
		onInit();
	}
	
	private void onInit() {
		
		m_et_phone 			= (EditText)findViewById(R.id.et_update_phone);
		m_et_certification	= (EditText)findViewById(R.id.et_update_certification);
		
		m_lay_phone			= (LinearLayout)findViewById(R.id.lay_update_phone);
		m_lay_certification	= (LinearLayout)findViewById(R.id.lay_update_certification);
		m_lay_close			= (LinearLayout)findViewById(R.id.lay_update_close);
		
		m_btn_phone			= (Button)findViewById(R.id.btn_update_phone);
		m_btn_certification	= (Button)findViewById(R.id.btn_update_certification);
		m_btn_close			= (Button)findViewById(R.id.btn_update_close);
		
		m_et_certification.setEnabled(false);
		// Prefills the number the device reports, so a code can be requested without typing; the
		// field stays editable.
		m_et_phone.setText(getPhoneNumber());
		m_phone_state = 1;
		m_et_phone.setEnabled(true);
		m_btn_phone.setText(this.getText(R.string.label_rider_update_certification_request));
		
		m_btn_phone			.setOnClickListener(this);
		m_btn_certification	.setOnClickListener(this);
		m_btn_close			.setOnClickListener(this);
	}
	
	public String getPhoneNumber(){
	    TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);	    
	    String strPdaPhone = tm.getLine1Number() ;
	    
	    // getLine1Number can return null when no number is available, and the field then starts
	    // empty.
	    if( strPdaPhone == null ) return "" ;
	    // Every "+82" becomes "0", e.g. "+821012345678" turns into "01012345678".
	    strPdaPhone = strPdaPhone.replace("+82", "0");
	    
	    return strPdaPhone;
	}
	
	@Override
	protected void onResume() {
		onUpdateTheme();
		
		super.onResume();
	}
	
	private void onUpdateTheme() {
		// A resource id of 0 means no shape has been chosen, so the layout's own button
		// backgrounds are kept.
		if(mApp.m_BtnShapeResID != 0) {
			m_btn_phone		.setBackgroundResource(mApp.m_BtnShapeResID);
			m_btn_certification.setBackgroundResource(mApp.m_BtnShapeResID);
			m_btn_close		.setBackgroundResource(mApp.m_BtnShapeResID);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_update_phone:
			onEventUpdatePhone();
			break;
			
		case R.id.btn_update_certification:
			onSendSMSAuthCheck();
			break;
			
		case R.id.btn_update_close:
			// Closing, like the back key, sets the exit flag and hands control to Loading instead
			// of returning to the previous screen.
			mApp.m_bAppExit = true;
			Intent intent = new Intent(this, Loading.class);
			startActivity(intent);
			finish();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// A countdown still running ends with the screen.
		if (m_timer != null)
			m_timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity by default; the Loading start below still runs
		// because finishing only takes effect after this method returns.
		super.onBackPressed();
		mApp.m_bAppExit = true;
		Intent intent = new Intent(this, Loading.class);
		startActivity(intent);
		finish();
	}
	
	private void onEventUpdatePhone() {
		switch (m_phone_state) {
		case 0:
			m_et_phone.setEnabled(true);
			m_phone_state = 1;
			m_btn_phone.setText(this.getText(R.string.label_rider_update_certification_request));
			m_et_phone.setText("");
			m_et_phone.requestFocus();
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			break;
			
		case 1:			
		case 2:
			onSendSMSAuth();
			break;
		}
	}
	
	private void onSendSMSAuth() {
		// The number is sent as typed, with no format check; the reply reaches onEventAuth through
		// onReceiveEvent.
		mApp.m_http_mgr.send(Procedure.ie_App_JinJuRider_MobileAuthSMS,
				"_user_phone_no="+m_et_phone.getText().toString());
	}
	private void onSendSMSAuthCheck() {
		// Sends the number with the entered code; the server's verdict reaches onEventAuthCheck.
		mApp.m_http_mgr.send(Procedure.ie_App_JinJuRider_MobileAuthSMSCheck,
				"_user_phone_no="+m_et_phone.getText().toString(),
				"_rand_no="+m_et_certification.getText().toString());
	}
	
	private void onEventAuth(Message msg) {
		// An arg1 of 0 is a refusal whose text is in msg.obj; the button then offers a new
		// request.
		if(msg.arg1 == 0) {
			Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			
			m_btn_phone.setText(this.getText(R.string.label_rider_update_certification_re_request));
			m_phone_state = 2;
		} else {
			Toast.makeText(this, R.string.label_rider_update_certification_input, Toast.LENGTH_SHORT).show();
			
			// arg1 is the validity period in minutes
			m_set_timer = msg.arg1*60;
			// The number and the request button stay locked while a code is valid, so the number
			// checked later is the one the code was sent to.
			m_btn_phone.setEnabled(false);
			m_et_phone.setEnabled(false);
			m_et_certification.setEnabled(true);
			m_btn_certification.setEnabled(true);
			
			TimerTask task = new TimerTask() {
	            @Override
	            public void run() {
	            	// Runs on the Timer's background thread, so the view update is handed to
	            	// onTimerHandler rather than done here.
	            	m_set_timer--;
	            	Message msg = onTimerHandler.obtainMessage();
	            	onTimerHandler.sendMessage(msg);
	            }
			};
			
			m_timer = new Timer();
			// The first tick comes after one second, then one every second; e.g. an arg1 of 3
			// gives 180, and the first tick shows 179 as "02 : 59".
			m_timer.schedule(task, 1000, 1000);
		}
	}
	
	private void onEventAuthCheck(Message msg) {
		// Both branches show the server text from msg.obj; only a nonzero arg1 counts as a
		// confirmed code.
		if(msg.arg1 == 0) {
			Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			m_btn_certification.setEnabled(false);
			m_btn_certification.setText(this.getText(R.string.label_rider_update_certification_save_success));
			// Stops the countdown so the handler cannot reset the fields after a success.
			m_timer.cancel();
			
			mApp.m_str_save_phone_num = m_et_phone.getText().toString();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("알림");
	        builder.setMessage("앱을 다시 실행해주세요.");
	        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mApp.m_bAppExit = true;
					Intent intent = new Intent(RiderPhoneUpdate.this, Loading.class);
					startActivity(intent);
					finish();
				}
			} );
	        
	        builder.show();
		}
	}
	
	@Override
	public void onReceiveEvent(Message msg, Procedure procedure) {
		switch(procedure) {
		case ie_App_JinJuRider_MobileAuthSMS:
			onEventAuth(msg);
			break;
			
		case ie_App_JinJuRider_MobileAuthSMSCheck:
			onEventAuthCheck(msg);
			break;
		
		// EXCEPTION reports a failed request for either procedure; state and fields are left as
		// they are so the user can retry.
		case EXCEPTION:
			Toast.makeText(this, R.string.alert_network_msg, Toast.LENGTH_SHORT).show();
			break;
		}		
	}
	
	/**
	 * Created as an activity field on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	Handler onTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(m_set_timer > 0) {
				int min = m_set_timer / 60;
				int sec = m_set_timer % 60;
				m_btn_phone.setText(String.format("%02d : %02d", min, sec));
			} else {
				// At zero the code has expired: the number and the request button are unlocked,
				// the code button is disabled and the timer stops.
				m_et_phone.setEnabled(true);
				m_btn_phone.setEnabled(true);
				m_btn_phone.setText(RiderPhoneUpdate.this.getText(R.string.label_rider_update_certification_re_request));
				m_phone_state = 2;
				m_btn_certification.setEnabled(false);
				m_timer.cancel();
			}
		};
    };
}
