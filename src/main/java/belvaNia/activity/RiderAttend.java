/*
 * An attendance screen whose OK button sends CMD_ATTEND with no parameters. The reply comes back
 * through onEventMessage. An arg1 of 0 shows the reply text in an alert with the ATTEND option;
 * any other value closes the screen. Other messages go to Base.
 */
package belvaNia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import belvaNia.manager.Protocol;

public class RiderAttend extends Base
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The feature must be requested before setContentView, and its icon set after it.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.screen_attend);

        // 타이틀 영역에 이미지 표시
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_alert);
       
		init();
	}

	private void init()
	{ 
		 ((Button)findViewById(R.id.btn_attend_ok)).setOnClickListener(new View.OnClickListener() 
		 {
			@Override
			public void onClick(View v) 
			{
				mApp.sendCmd(Protocol.CMD_ATTEND); // 기사 출근 서버 파라미터 없음 
			}
		});		 
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@Override
	protected void onEventMessage(Message msg)
	{    
		switch (msg.what) 
		{
		case Protocol.CMD_ATTEND :
			  // arg1 0 keeps the screen open and shows msg.obj as text; any other value ends the
			  // activity.
			  if(msg.arg1 == 0)
			  {
				  mApp.ViewAlert("알림", msg.obj.toString(), Protocol.ALERT_OPTION.ATTEND);
			  }
			  else
			  {
				 finish();
			  }
		      break;
		
		default:
			super.onEventMessage(msg);
      break;
		}
	}

}
