/*
 * Confirms the end of the rider's shift. Two buttons send the same CMD_WORKOFF command and differ
 * only in m_is_exit, which onEventMessage reads when the reply arrives. With it set, the app exit
 * flag is raised and Loading is brought to the top; otherwise the screen just closes.
 */
package belvaNia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import belvaNia.manager.Protocol;
import belvaNia.user.QToast;

public class RiderWorkOff extends Base{
	
	/**
	 * Set just before each send, so it holds the choice of the last button pressed until the reply
	 * is handled.
	 */
	private boolean m_is_exit = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.screen_workoff);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_alert);
		init();
	}
	
	private void init() {
		((Button)findViewById(R.id.btn_attend_ok)).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// When isAccOrderCheck returns true, a notice is shown and no command is sent.
				if (isAccOrderCheck()) {
					QToast.showToast(RiderWorkOff.this, getString(R.string.msg_done_check));					
				}else{
					m_is_exit = false;
					mApp.sendCmd(Protocol.CMD_WORKOFF);
				}
			}
		});
		
		findViewById(R.id.btn_attend_ok_exit).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (isAccOrderCheck()) {
					QToast.showToast(RiderWorkOff.this, getString(R.string.msg_done_check));					
				}else{
					m_is_exit = true;
					mApp.sendCmd(Protocol.CMD_WORKOFF);
				}
			}
		});
		
		findViewById(R.id.btn_attend_close).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onEventMessage(Message msg) {
		switch (msg.what) {
			case Protocol.CMD_WORKOFF: {
				
				if (m_is_exit) {
					mApp.m_bAppExit = true;
					final Intent intent = new Intent(this, Loading.class);
					// CLEAR_TOP with SINGLE_TOP reuses an existing Loading and removes the
					// activities above it in the task.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				}
				else{
					finish();
				}
				break;
			}
			default:
				super.onEventMessage(msg);
				break;
		}
	}
}
