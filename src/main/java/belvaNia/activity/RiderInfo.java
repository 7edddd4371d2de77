/*
 * Shows the rider's details as label and value pairs and lets the rider switch three options. Each
 * resume shows a progress dialog and asks for the order count and the rider info. onRecvRiderInfo
 * fills the fields from mData.ListRiderInfo in order, ticks each option box whose value row holds
 * its exact text, removes the dialog, and passes on to Base. Tapping an option box sends its new
 * state, then shows an alert with the EXIT option.
 */
package belvaNia.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import belvaNia.manager.Protocol;

public class RiderInfo extends Base implements View.OnClickListener
{
	final int DLG_PROGRESS 		= 1;

    TableLayout m_TableLayout;
    Button    	m_BtnClose;
    
    CheckBox   m_ChkAutoCheck; 	  // 오토차량만 운행 체크박스
    CheckBox   m_ChkCardCheck;    // 카드콜안보기 체크박스
    CheckBox   m_ChkCostCheck;   // 만원이하 콜만 보기 체크박스
    
    /**
     * 30 ids forming 15 rows, each a label followed by its value. An even index is a TextView
     * label, an odd index an EditText value. Indexes 25, 27 and 29 are the values of rows 13 to
     * 15.
     */
    int[] InfoRes = 
    {R.id.tv_info_1,R.id.et_info_1,
     R.id.tv_info_2,R.id.et_info_2,
     R.id.tv_info_3,R.id.et_info_3,
     R.id.tv_info_4,R.id.et_info_4,
     R.id.tv_info_5,R.id.et_info_5,
     R.id.tv_info_6,R.id.et_info_6,
     R.id.tv_info_7,R.id.et_info_7,
     R.id.tv_info_8,R.id.et_info_8,
     R.id.tv_info_9,R.id.et_info_9,
     R.id.tv_info_10,R.id.et_info_10,
     R.id.tv_info_11,R.id.et_info_11,
     R.id.tv_info_12,R.id.et_info_12,
     R.id.tv_info_13,R.id.et_info_13,
     R.id.tv_info_14,R.id.et_info_14,
     R.id.tv_info_15,R.id.et_info_15};
    
    

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_riderinfo);
		
		m_TableLayout = (TableLayout) findViewById(R.id.table_layout_info);
		
		m_BtnClose = ((Button)findViewById(R.id.btn_riderInfo_close));
		m_BtnClose.setOnClickListener(this); 
		
		m_ChkAutoCheck  = (CheckBox) findViewById(R.id.ch_info);    
		m_ChkCardCheck  = (CheckBox) findViewById(R.id.ch_info_card);  
		m_ChkCostCheck  = (CheckBox) findViewById(R.id.ch_info_cost); 
		
		autoCheck(); // 옵션 체크박스 클릭 리스너 등록
	}


	@Override
	protected void onResume() 
	{
		onUpdateTheme();
		super.onResume();
		
		// Two requests go out, but the dialog is removed only when the rider info reply arrives,
		// in onRecvRiderInfo.
		showDialog( DLG_PROGRESS );
        mApp.sendCmd(Protocol.CMD_ORDER_COUNT);
        mApp.sendCmd(Protocol.CMD_RIDER_INFO);
	}
	
    private void onUpdateTheme()
    {
    	// A colour outside 0 to 6 leaves this at 0, and setBackgroundResource(0) removes the table
    	// background.
    	int popup_res = 0;
    	
    	switch( mApp.m_OrderColor )
    	{
    	case 0:  popup_res = R.drawable.shape_detail_blue; break;
    	case 1:  popup_res = R.drawable.shape_detail_pink; break;
    	case 2:  popup_res = R.drawable.shape_detail_green; break;
    	case 3:  popup_res = R.drawable.shape_detail_gray; break;
    	case 4:  popup_res = R.drawable.shape_detail_yellow; break;
    	case 5:  popup_res = R.drawable.shape_detail_purple; break;
    	case 6:  popup_res = R.drawable.shape_detail_emerald; break;
    	}
    	
    	m_TableLayout.setBackgroundResource(popup_res);
    	m_BtnClose.setBackgroundResource( mApp.m_BtnShapeResID );
    }

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		switch(id) 
		{
		case DLG_PROGRESS:
		{
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage( "데이타 요청중..." );
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
            return dialog;
		}
		}
		return super.onCreateDialog(id);
	}
	
	  //---------------------------------------------------------------------------
    @Override
    public void onRecvRiderInfo(Message msg)
	{	
		UpdateData();
		dismissDialog(DLG_PROGRESS);
		
		// Base's handler runs after the fields and boxes have been updated.
		super.onRecvRiderInfo(msg);
	}
	
    //--------------------------------------------------------------------------
	private void UpdateData()
	{
		int nDataCnt = mData.ListRiderInfo.size();
		
		for (int i = 0; i < nDataCnt; i++ ) 
		{
			// Entries past the 30th are ignored. With fewer entries, the remaining fields keep
			// their earlier text.
			if( i >= InfoRes.length )
				break;
			
			String data = mData.ListRiderInfo.get(i);

			if( i % 2 == 0 )
			{
				((TextView) findViewById(InfoRes[i])).setText(data);
			}
			else
			{
				EditText editText = ((EditText) findViewById(InfoRes[i])); 
				
				editText.setText(data);
				// These are the option rows. Row 13's value must equal "오토차량만 운행" exactly to tick
				// m_ChkAutoCheck; rows 14 and 15 work the same way for their boxes.
				if( i == 25 )
				{
				   // Reads back the text just set, which is the same string as data.
				   String  ChkFlg = editText.getText().toString(); 
				   if( ChkFlg.equals("오토차량만 운행") == true )
				   {
					   m_ChkAutoCheck.setChecked(true);
				   } 
				}
				else if( i == 27 )
				{
				   String  ChkFlg = editText.getText().toString(); 
				   if( ChkFlg.equals("카드콜 안보기") == true )
				   {
					   m_ChkCardCheck.setChecked(true);
				   } 
				}
				else if( i == 29 )
				{
				   String  ChkFlg = editText.getText().toString(); 
				   if( ChkFlg.equals("만원 이하 콜만 보기") == true )
				   {
					   m_ChkCostCheck.setChecked(true);
				   } 
				} 
			}
		}
		
	}

	// 옵션 체크박스 클릭 리스너 등록
	public void autoCheck()
	{   
		
		// A click listener, not a checked-change listener, so setChecked in UpdateData sends no
		// command; only a user tap does.
		m_ChkAutoCheck.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(m_ChkAutoCheck.isChecked()) // 오토차량만 운행 설정
				{
					// 1 turns the option on and 0 turns it off; the same pattern holds for the
					// other two boxes.
					mApp.sendCmd(Protocol.CMD_RIDER_ONLYAUTO, 1);
				} 
				else // 오토차량만 운행 해제
				{
					mApp.sendCmd(Protocol.CMD_RIDER_ONLYAUTO, 0);
				}
				// The command is sent first, then the alert with the EXIT option is shown.
				mApp.ViewAlert("상태변경", "상태변경으로 인해 앱이 종료됩니다.", Protocol.ALERT_OPTION.EXIT);
			}
		});
		
		
		m_ChkCardCheck.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(m_ChkCardCheck.isChecked()) // 카드콜 안보기 설정
				{
					mApp.sendCmd(Protocol.CMD_RIDER_ONLYNOCARD, 1);
				} 
				else // 카드콜 안보기 해제
				{
					mApp.sendCmd(Protocol.CMD_RIDER_ONLYNOCARD, 0);
				}
				mApp.ViewAlert("상태변경", "상태변경으로 인해 앱이 종료됩니다.", Protocol.ALERT_OPTION.EXIT);
			}
		});
		
		m_ChkCostCheck.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(m_ChkCostCheck.isChecked()) // 만원 이하 콜만 보기 설정
				{
					mApp.sendCmd(Protocol.CMD_RIDER_COSTVIEW, 1);
				} 
				else // 만원 이하 콜만 보기 해제
				{
					mApp.sendCmd(Protocol.CMD_RIDER_COSTVIEW, 0);
				}
				mApp.ViewAlert("상태변경", "상태변경으로 인해 앱이 종료됩니다.", Protocol.ALERT_OPTION.EXIT);
			}
		});

	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.btn_riderInfo_close:
			onBackPressed();
			break;
		}
	}
}
