/*
 * Runs a withdrawal screen where the user confirms a bank account, asks to withdraw earnings and
 * views past withdrawals. Setup is a chain of replies: onInit requests the bank list over HTTP,
 * the reply fills the spinner, and only then is the account info requested, whose reply prefills
 * the form and shows the amount fields if the account is already confirmed. Account confirmation,
 * withdrawal and history requests go out through mApp and come back as command messages routed by
 * onEventMessage. Shared data lives in mData; the two flags below track list visibility and
 * whether edits must void a confirmation.
 */
package belvaNia.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import belvaNia.http.Procedure;
import belvaNia.manager.DataManager;
import belvaNia.manager.Protocol;
import belvaNia.widget.QSpinner;

public class ActivityBankOut extends Base implements View.OnClickListener
{
	//{{ MEMBER VALUE
	static final int DLG_PROGRESS = 0;
	private QSpinner m_sp_bank_name					= null;
	private EditText m_et_bank_user_name			= null;
	private EditText m_et_bank_user_num				= null;
	private EditText m_et_bank_user_money 			= null;
	private RelativeLayout m_lay_bank_list			= null;
	private LinearLayout m_lay_bank_user_money		= null;
	private LinearLayout m_lay_user_num_check		= null;
	private LinearLayout m_lay_bank_out				= null;
	private TextView m_tv_req						= null;
	private TextView m_tv_list						= null;
	private TextView m_tv_min_out_mileage			= null;
	private String m_progress_text					= "";
	private TextView m_tv_bank_out_tip				= null;
	private ListView m_lv_bank_out					= null;
	private ListItemAdapter m_list_adapter			= null;
	private TextView m_tv_empty						= null;
	
	
	private Button m_btn_user_num_check				= null;
	private Button m_btn_bank_out					= null;
	
	/**
	 * Read by onClickEventShow, which flips it after each call: false means the next call shows
	 * the history list, true means it hides it.
	 */
	private boolean m_flag_show_list_view			= false;
	/**
	 * True only while a confirmed account is prefilled, so mTextWatcher reverts to the unconfirmed
	 * layout on the first edit and then clears it.
	 */
	private boolean m_b_textwatcher					= false;
	ArrayList<String> m_sp_arr_item					= new ArrayList<>();
	//}} MEMBER VALUE
	
	//{{ HANDLER MESSAGE EVENT
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_bank_out_req);
		onInit();
		
	}
	@Override
	protected void onResume()
	{		
		super.onResume();
	}
	
	private void onInit()
	{
		
		m_sp_bank_name				= (QSpinner)findViewById(R.id.sp_bank_name);
		m_et_bank_user_name			=(EditText)findViewById(R.id.et_bank_user_name);
		m_et_bank_user_num			=(EditText)findViewById(R.id.et_bank_user_num);
		m_et_bank_user_money		=(EditText)findViewById(R.id.et_bank_user_money);
		m_lay_bank_list				= (RelativeLayout)findViewById(R.id.lay_bank_list);
		m_lay_bank_user_money		= (LinearLayout)findViewById(R.id.lay_bank_user_money);
		m_lay_user_num_check		= (LinearLayout)findViewById(R.id.lay_user_num_check);
		m_lay_bank_out				= (LinearLayout)findViewById(R.id.lay_bank_out);
		
		m_tv_req = (TextView)findViewById(R.id.tv_bank_req);
		m_tv_list = (TextView)findViewById(R.id.tv_bank_list);
		m_tv_min_out_mileage	= (TextView)findViewById(R.id.tv_bank_out_mileage);
		m_tv_bank_out_tip	= (TextView)findViewById(R.id.tv_bank_out_tip);
		m_btn_user_num_check = (Button)findViewById(R.id.btn_user_num_check);
		m_btn_bank_out = (Button)findViewById(R.id.btn_bank_out);
		
		findViewById(R.id.btn_bank_close).setOnClickListener(this);
		findViewById(R.id.btn_user_num_check).setOnClickListener(this);
		findViewById(R.id.btn_bank_out).setOnClickListener(this);
		
		m_tv_empty = (TextView)findViewById(R.id.tv_empty);
		m_lv_bank_out = (ListView)findViewById(R.id.lv_bank_out);
		m_list_adapter = new ListItemAdapter(this);
		m_lv_bank_out.setAdapter(m_list_adapter);
		m_lv_bank_out.setEmptyView(m_tv_empty);
		
		// Amount entry and the withdraw button stay hidden until onRecvCompanyAccountInfoGet
		// reports a confirmed account.
		m_lay_bank_user_money.setVisibility(View.GONE);
		m_lay_bank_out.setVisibility(View.GONE);
		
		m_et_bank_user_name.addTextChangedListener(mTextWatcher);
		m_et_bank_user_num.addTextChangedListener(mTextWatcher);
		
		// Both tabs call onClickEventShow, which toggles the list; each tab first sets the flag so
		// that the request tab hides the list and the list tab shows it.
		m_tv_req.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_tv_req.setBackgroundResource(R.color.black);
				m_tv_req.setTextColor(getResources().getColor(R.color.white));
				m_tv_list.setBackgroundResource(R.color.btn_state_enabled_start);
				m_tv_list.setTextColor(getResources().getColor(R.color.white));
				
				m_flag_show_list_view = true;
				onClickEventShow();
			}
		});
		
		m_tv_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)	{
				m_tv_req.setBackgroundResource(R.color.btn_state_enabled_start);
				m_tv_req.setTextColor(getResources().getColor(R.color.white));
				m_tv_list.setBackgroundResource(R.color.black);
				m_tv_list.setTextColor(getResources().getColor(R.color.white));
				m_flag_show_list_view = false;
				onClickEventShow();
			}
		});

		// Starts the setup chain; the spinner must be filled before the account reply so the saved
		// bank name can be matched to a position.
		onSendBankList();
	}
	
	private void onSendBankList()
	{
		//수익금 은행목록
		mHttp.send(Procedure.ie_Customer_BankListGet, "_COID="+mData.DataLogin.m_nRMainCoID);
	}
	//보유 마일리지
	private void onAccountInfoGet()
	{
		//수익금 보유계좌정보
		mApp.sendCmd(Protocol.CMD_CARD_ACC_INFO_GET);
		
		
	}
	
	@Override
	protected void onEventMessage(Message msg) {
		switch (msg.what)
		{
			case Protocol.CMD_CARD_MONEY_REQ:// 출금 요청 결과
				onEventBankOutRequest(msg);
				break;
			case Protocol.CMD_CARD_ACC_INFO_CONFIM:// 계정 여부 컨펌
				onRecvBankNumCheck(msg);
				break;
			case Protocol.CMD_CARD_ACC_INFO_GET:// 보유 마일리지 조회
				onRecvCompanyAccountInfoGet(msg);
				break;
			default:
				// 베이스 엑티비티에서 처리
				super.onEventMessage(msg);
				break;
		}
		return;
	}
	
	@Override
	public void onRecvBankOutList(Message msg)
	{
		m_list_adapter.clear();
		for(DataManager.objBankOutListGet item : mData.m_obj_bankout_list)
		{
			m_list_adapter.add(item);
		}
		m_list_adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_bank_close:finish();break;
			case R.id.btn_bank_out:onSendBankOutRequest(); break;
			case R.id.btn_user_num_check:onUserNumCheck();	break;
		}
	}
	
	public void onSendBankOutRequest()
	{
		m_sp_bank_name.getSelectedItem().toString();
		String sMoney = m_et_bank_user_money.getText().toString();
		int nBankPosition = m_sp_bank_name.getSelectedItemPosition();
		
		int nSettleCode = mData.m_obj_bank_list.getList().get(nBankPosition).SettleCD;
		
		int nMoney = 0;

		try{
			nMoney = Integer.parseInt(sMoney);
		}
		catch(NumberFormatException e)
		{
			// Digits past an int are more than any balance.
			if (sMoney.length() > 0) {
				mApp.ViewToast("보유금액 보다 많은 출금액을 입력하셨습니다.");
				return;
			}
		}
		
		
		// For example 2500 % 1000 is 500 and is rejected while 3000 passes; an empty amount gives
		// 0, which passes here and is caught by the empty check below.
		if(nMoney%1000 != 0)
		{
			mApp.ViewToast("출금 금액이 1,000원 단위가 아닙니다.");
			return;
		}
	if(onTextCheck(m_et_bank_user_name, "예금주") == false)
		return;
	
	if(onTextCheck(m_et_bank_user_num, "계좌번호") == false)
		return;

	if(onTextCheck(m_et_bank_user_money, "출금액") == false)
		return;
	
	// Caps the amount at the same nMisu plus nCardCallMoney sum shown as the balance, so a balance
	// of 12,000 allows at most 12,000.
	if(nMoney > ( mData.m_obj_company_Account.nMisu + mData.m_obj_company_Account.nCardCallMoney ))
	{
		mApp.ViewToast("보유금액 보다 많은 출금액을 입력하셨습니다.");
		return;	
	}
	
		mApp.sendCardMoneyReq(nMoney, "출금 요청");
		// Disabled so a second tap cannot send a duplicate request; onEventBankOutRequest enables
		// it again when the reply arrives.
		m_btn_bank_out.setEnabled(false);
	}
	
	/**
	 * Returns false for an empty field after focusing it and showing a toast built from the label
	 * s; whitespace-only text counts as filled.
	 */
	public boolean onTextCheck(EditText et , String s)
	{
		if(et.getText().toString().equals(""))
		{
			et.requestFocus();
			mApp.ViewToast(s+" 내용이 없습니다.");
			return false;
		}
		return true;
	}
	
	private void onUserNumCheck()
	{
		mApp.sendAccConfirm(m_sp_bank_name.getSelectedItem().toString(),m_et_bank_user_num.getText().toString(),m_et_bank_user_name.getText().toString());
	}
	
	@Override
	public void onReceiveEvent(Message msg, Procedure id) 
	{	
		switch (id)
		{
			case ie_Customer_BankListGet:onSpinnerDrawList(); break;
			default:super.onReceiveEvent(msg, id); break;
		}		
	}
	
	private void onRecvBankNumCheck(Message msg)
	{
		if(msg.arg1 > 0)
		{
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle("알림");
			ad.setMessage(msg.obj.toString());
			ad.setCancelable(false);
			ad.setPositiveButton(R.string.label_alert_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			ad.show();
		}
		else
		{
			mApp.ViewToast(msg.obj.toString());
		}
		
	}
	private void onRecvCompanyAccountInfoGet(Message msg)
	{
		// Shows the fee message and the balance, formatted with grouping so 15000 appears as
		// 15,000 followed by the won sign.
		m_tv_bank_out_tip.setText(mData.m_obj_company_Account.REQFEEMSG);
		
		m_tv_min_out_mileage.setText(String.format("%,d원",(mData.m_obj_company_Account.nMisu + mData.m_obj_company_Account.nCardCallMoney)));
		if(mData.m_obj_company_Account.CONFIRMOK == 1)
		{
			
			// These setText calls fire mTextWatcher. m_b_textwatcher is set true only after the
			// fields are filled, so the prefill itself does not undo the confirmed layout.
			m_et_bank_user_name.setText(mData.m_obj_company_Account.ACCOUNTNAME);
			m_et_bank_user_num.setText(mData.m_obj_company_Account.ACCOUNTNUMBER);
			
			// Falls back to position 0 when no bank in the list matches the stored name.
			int bankPos = getPositionOfBankName(mData.m_obj_company_Account.BANKNAME);
			m_sp_bank_name.setSelection(bankPos);
			
			
			m_lay_bank_user_money.setVisibility(View.VISIBLE);
			m_lay_bank_out.setVisibility(View.VISIBLE);
			m_lay_user_num_check.setVisibility(View.GONE);
			m_btn_user_num_check.setEnabled(false);
			m_btn_user_num_check.setTextColor(getResources().getColor(R.color.black));
			m_btn_user_num_check.setText(mData.m_obj_company_Account.CONFIRMMSG);
			
			// Set last so the setText calls above, which also fire mTextWatcher, cannot revert
			// this layout.
			m_b_textwatcher = true; //편집됐을때 다시 확인필요.
		}
		else
		{
			// A message containing the marker word gets a blocking dialog that closes the screen
			// on OK; any other message gets a plain alert and the form stays open.
			if(mData.m_obj_company_Account.CONFIRMMSG.contains("대기"))
			{
				AlertDialog.Builder ad = new AlertDialog.Builder(this);
				ad.setTitle("알림");
				ad.setMessage(mData.m_obj_company_Account.CONFIRMMSG);
				ad.setCancelable(false);
				ad.setPositiveButton(R.string.label_alert_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				ad.show();
			}
			else
			{
				mApp.ViewAlert("알림", mData.m_obj_company_Account.CONFIRMMSG, Protocol.ALERT_OPTION.NONE);
			}
			m_b_textwatcher = false;
		}
	}
	/**
	 * Matches by removing every occurrence of the fixed word passed to replace from each list name
	 * before comparing it to the stored name; the first match wins.
	 */
	private int getPositionOfBankName(String bankName)
	{
		int bankPos = 0;
		
		for(int i=0;i<mData.m_obj_bank_list.getList().size();i++)
		{
			if(mData.m_obj_bank_list.getList().get(i).BankName.replace("은행", "").equals(bankName))
			{
				bankPos =i;
				break;
			}
		}
		return bankPos;
	}
	private void onEventBankOutRequest(Message msg)
	{
		m_btn_bank_out.setEnabled(true);
		if(msg.arg1 == 1)
		{
			// Clearing the cached history makes the next opening of the list tab fetch it again,
			// so the new request appears.
			mData.m_obj_bankout_list.clear();
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle("알림");
			ad.setMessage(msg.obj.toString());
			ad.setCancelable(false);
			ad.setPositiveButton(getText(R.string.label_alert_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			ad.show();
		}
		else
		{
			mApp.ViewAlert("알림", msg.obj.toString(), Protocol.ALERT_OPTION.NONE);
		}
	}
	private void onSpinnerDrawList()
	{
		// Bank names are added in list order, so a spinner position indexes the same entry in
		// mData.m_obj_bank_list that onSendBankOutRequest reads SettleCD from.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_item_locate_view);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		int nSize = mData.m_obj_bank_list.getList().size();
		for(int i=0; i<nSize;i++)
		{
			adapter.add(mData.m_obj_bank_list.getList().get(i).BankName);
		}
		m_sp_bank_name.setAdapter(adapter);
		m_sp_bank_name.setSelection(0);
		// Requested only now so the account reply can select its bank in a filled spinner.
		onAccountInfoGet();
	}
	
	private void onClickEventShow()
	{
		if(m_flag_show_list_view == false)
		{
			m_lay_bank_list.setVisibility(View.VISIBLE);
			
			// An empty cache triggers a server fetch whose reply fills the list later; a filled
			// cache is shown at once without a request.
			if(mData.m_obj_bankout_list.size() <= 0 )
			{
				mApp.sendCmd(Protocol.CMD_CARD_MONEY_LIST);//수익금출금내역
			}
			else
			{
				m_list_adapter.clear();
				for(DataManager.objBankOutListGet item : mData.m_obj_bankout_list)
				{
					m_list_adapter.add(item);
				}
				m_list_adapter.notifyDataSetChanged();
			}
		}
		else
		{
			m_lay_bank_list.setVisibility(View.GONE);
		}
		
		// Flips the flag so the tab click handlers must set it again before each call.
		m_flag_show_list_view = m_flag_show_list_view? false:true;
	}
	
	private TextWatcher mTextWatcher = new TextWatcher()
	{
		//계좌인증 전문 성공일때 아래 true 이면서 값 바뀔시 계좌인증 다시 필요.
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after){
			// Fires on any edit of the holder name or account number; after a confirmed prefill it
			// hides the amount fields and brings back the check button, so a changed account must
			// be confirmed again before withdrawing.
			if(mData.m_obj_company_Account.CONFIRMMSG.contains("성공") && (m_b_textwatcher == true)){
				m_lay_bank_user_money.setVisibility(View.GONE);
				m_lay_bank_out.setVisibility(View.GONE);
				m_lay_user_num_check.setVisibility(View.VISIBLE);
				m_btn_user_num_check.setEnabled(true);
				m_btn_user_num_check.setTextColor(getResources().getColor(R.color.white));
				m_btn_user_num_check.setText("계좌확인");
				m_b_textwatcher = false;
			}
		}
 
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s) {}
 
	};
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int id = item.getItemId();
		if (id == android.R.id.home){
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	//}} HANDLERMESSAGE
	//{{ CLASS
	public class ListItemAdapter extends ArrayAdapter<DataManager.objBankOutListGet>{
		
		private final LayoutInflater mLayoutInflater;
		
		ListItemAdapter(Context context){
			// Resource 0 is never inflated because getView supplies its own row layout.
			super(context, 0);
			mLayoutInflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			ViewItem v;
			// New rows are inflated and their TextViews cached in a ViewItem tag; recycled rows
			// reuse the tag and skip the lookups.
			if (convertView == null){
				convertView = mLayoutInflater.inflate(R.layout.list_item_bank_out, parent, false);
				v = new ViewItem();
				v.m_tv_bank_out_date = (TextView)convertView.findViewById(R.id.tv_bank_out_date);
				v.m_tv_bank_out_money = (TextView)convertView.findViewById(R.id.tv_bank_out_money);
				v.m_tv_bank_out_memo = (TextView)convertView.findViewById(R.id.tv_bank_out_memo);
				convertView.setTag(v);
			}
			else{
				v = (ViewItem)convertView.getTag();
			}

			DataManager.objBankOutListGet item = getItem(position);
			
			// Grouped like the balance, so a ReqCash of 30000 shows as 30,000 followed by the won
			// sign.
			String strMoney	= String.format("%,d원",item.ReqCash);
			
			v.m_tv_bank_out_date.setText(item.RegDate+"");
			v.m_tv_bank_out_money.setText(strMoney);
			// Bank name and memo are joined with a hyphen.
			v.m_tv_bank_out_memo.setText(item.BankName+"-"+item.Memo);
			
			return convertView;
		}
		
		private class ViewItem{
			TextView m_tv_bank_out_date;
			TextView m_tv_bank_out_money;
			TextView m_tv_bank_out_memo;
		}
	}
	//}} CLASS
}
