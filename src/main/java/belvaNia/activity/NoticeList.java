/*
 * Shows notices of one category in a list, with three buttons that switch the category and a
 * dialog that shows one notice's detail. The chosen category is stored in
 * mData.SaveNotice.m_ViewType, which is shared by SetButton and DrawList, so a category change
 * must set it before calling both. onResume sends requests through mApp, and the onRecv handlers
 * react to replies: they redraw the list, open the detail dialog, or reset the bottom menu count.
 * The detail dialog is built once in onCreateDialog and refilled from mData.DataNotice in
 * onPrepareDialog each time it is shown.
 */
package belvaNia.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import belvaNia.manager.AppManager;
import belvaNia.manager.DataManager;
import belvaNia.manager.Protocol;

public class NoticeList extends Base implements AdapterView.OnItemClickListener, View.OnClickListener{
	ListItemAdapter m_ListAdapter;
	Button m_BtnNoticeJob;
	Button m_BtnNoticeBoHum;
	Button m_BtnNoticeCaba;
	Dialog m_DlgNotice;
	Menu m_Menu;
	
	/**
	 * Managed dialog ids passed to showDialog; onCreateDialog and onPrepareDialog switch on them.
	 */
	final int DLG_NOTICE = 1;
	final int DLG_PROGRESS = 2;
	MainForm m_TabMain = null;
	
	//공지사항
	private static class ViewItem{
		TextView tv_text;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		init();
		initNoticeView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		onLoginOK();
		SetButton();

		// The list is not redrawn here; DrawList runs from onRecvNoticeS or from a category
		// button.
		mApp.sendCmd(Protocol.CMD_NOTICES);
		mApp.sendCmd(Protocol.CMD_DONES);
	}
	
	private void init(){
		setContentView(R.layout.screen_notice);
		
		ListView lv  = (ListView) findViewById(R.id.lv_items);
		// The adapter starts empty and is filled only by DrawList.
		m_ListAdapter = new ListItemAdapter(this, mApp);
		lv.setAdapter(m_ListAdapter);
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(this);
		
		// This can still be null at this point, so the onRecv handlers fetch it again before use.
		m_TabMain = mApp.getTabMain();
	}
	
	private void initNoticeView(){
		
		m_BtnNoticeJob = (Button) findViewById(R.id.btn_notice_job);
		m_BtnNoticeJob.setOnClickListener(this);
		m_BtnNoticeBoHum = (Button) findViewById(R.id.btn_notice_bohum);
		m_BtnNoticeBoHum.setOnClickListener(this);
		m_BtnNoticeCaba = (Button) findViewById(R.id.btn_notice_caba);
		m_BtnNoticeCaba.setOnClickListener(this);
		
	}
	
	/**
	 * Maps the colour index 0 to 6 to a button drawable; any other index leaves SelectButton at 0,
	 * which is then passed to setBackgroundResource.
	 */
	private void SetButton(){
		int SelectButton = 0;
		
		switch (mApp.m_OrderColor) {
		case 0:
			SelectButton = R.drawable.button_bg_blue;
			break;
		case 2:
			SelectButton = R.drawable.button_bg_green;
			break;
		case 1:
			SelectButton = R.drawable.button_bg_pink;
			break;
		case 6:
			SelectButton = R.drawable.button_bg_emerald;
			break;
		case 3:
			SelectButton = R.drawable.button_bg_gray;
			break;
		case 5:
			SelectButton = R.drawable.button_bg_purple;
			break;
		case 4:
			SelectButton = R.drawable.button_bg_yellow;
			break;
		default:
			break;
		}
		// View type 0 highlights the job button, 1 the caba button, and every other value the
		// bohum button; this matches onClick, which sets bohum to 2 and caba to 1.
		if(mData.SaveNotice.m_ViewType == 0){
			m_BtnNoticeJob.setBackgroundResource(SelectButton);
			m_BtnNoticeBoHum.setBackgroundResource(R.drawable.button_shape_white);
			m_BtnNoticeCaba.setBackgroundResource(R.drawable.button_shape_white);
		}else if(mData.SaveNotice.m_ViewType == 1){
			m_BtnNoticeJob.setBackgroundResource(R.drawable.button_shape_white);
			m_BtnNoticeBoHum.setBackgroundResource(R.drawable.button_shape_white);
			m_BtnNoticeCaba.setBackgroundResource(SelectButton);
		}else{
			m_BtnNoticeJob.setBackgroundResource(R.drawable.button_shape_white);
			m_BtnNoticeBoHum.setBackgroundResource(SelectButton);
			m_BtnNoticeCaba.setBackgroundResource(R.drawable.button_shape_white);		
		}
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		DataManager.ObjNotice item = m_ListAdapter.getItem(position);
		// Sends only the request; the dialog opens later, when onRecvNoticeDetail runs, and shows
		// whatever mData.DataNotice then holds.
		mApp.sendCmd(Protocol.CMD_N_DETAIL, item.m_ID, 0);
	}	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
		// Runs only the first time DLG_NOTICE is shown; it keeps the inflated text views in fields
		// so that onPrepareDialog can refill them on every later show.
		case DLG_NOTICE:
			LayoutInflater inflater = LayoutInflater.from(getBaseContext());
			final View titleLayout = inflater.inflate(R.layout.popup_notice_title, null);
			final View mainLayout = inflater.inflate(R.layout.popup_notice_body, null);
			m_TvNoticeTitle = (TextView) titleLayout.findViewById(R.id.tv_notice_title);
			m_TvNoticeDate = (TextView) titleLayout.findViewById(R.id.tv_notice_date);
			m_TvNoticeBody = (TextView) mainLayout.findViewById(R.id.tv_notice_body);
			m_LinearLayoutBody = (LinearLayout) mainLayout.findViewById(R.id.linear_layout_body);
			
			AlertDialog.Builder m_DlgBuilder = new AlertDialog.Builder(this);
			m_DlgBuilder.setCustomTitle(titleLayout);
			m_DlgBuilder.setView(mainLayout);
			m_DlgBuilder.setIcon(android.R.drawable.ic_dialog_info);
			m_DlgBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					// dismissDialog keeps the managed dialog cached, so the next showDialog reuses
					// it and only onPrepareDialog runs again.
					dismissDialog(DLG_NOTICE);
				}
			});
			m_DlgBuilder.setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface dialog) {
					dismissDialog(DLG_NOTICE);
				}
			});
			m_DlgBuilder.setCancelable(true);
			
			return m_DlgBuilder.create();
		// An indeterminate, cancelable loading spinner.
		case DLG_PROGRESS:
			ProgressDialog progress = new ProgressDialog(NoticeList.this);
			progress.setMessage(getString(R.string.label_data_loading));
			progress.setIndeterminate(true);
			progress.setCancelable(true);
			return progress;
		default:
			return super.onCreateDialog(id);
		}		
	}
	
	TextView m_TvNoticeTitle;
	TextView m_TvNoticeDate;
	TextView m_TvNoticeBody;
	LinearLayout m_LinearLayoutBody;
		
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		
		switch(id) {
		case DLG_NOTICE:
			// The dialog passed in is stored in m_DlgNotice before its views are filled from the
			// notice detail data.
			m_DlgNotice = dialog;
			String title = mData.DataNotice.m_Title;
			String date = "날짜 : "+mData.DataNotice.m_Date;
			String body = mData.DataNotice.m_Body;
			
			m_TvNoticeTitle.setText(title);
			m_TvNoticeDate.setText(date);			
			m_TvNoticeBody.setText(body);
			// Uses the same colour index as SetButton, but maps it to a colour resource for the
			// body background; an index outside 0 to 6 leaves 0.
			int m_OrderColor = 0;
			switch (mApp.m_OrderColor)
			{
				case 0: //파랑색
					m_OrderColor = R.color.blue1;
					break;
				case 1: //분홍색
					m_OrderColor = R.color.pink1;
					break;
				case 2: //초록색
					m_OrderColor = R.color.green1;
					break;
				case 3: //회색
					m_OrderColor = R.color.gray1;
					break;
				case 4: //노랑색
					m_OrderColor = R.color.yellow1;
					break;
				case 5: //보라색
					m_OrderColor = R.color.purple1;
					break;
				case 6: //청록색
					m_OrderColor = R.color.emerald1;
					break;
			}
			m_LinearLayoutBody.setBackgroundResource(m_OrderColor);
			
			break;
		}
		
		super.onPrepareDialog(id, dialog);
	}
	
	public void onRecvDoneS(Message msg) {
		super.onRecvDoneS(msg);
		
		// Fetched lazily because init may have stored null.
		if (m_TabMain == null) m_TabMain = mApp.getTabMain();
		m_TabMain.onCountReset(); //하단메뉴 카운트 세팅		
	}
	
	public void onRecvNoticeS(Message msg){		
		DrawList();
	}
	
	public void onRecvNoticeDetail(Message msg) {
		showDialog(DLG_NOTICE);
	}
	
	/**
	 * Rebuilds the adapter from mData.ListNotice, keeping only items whose m_Type equals the
	 * current view type. Each match is inserted at position 0, so the shown order is the reverse
	 * of the list order. For example, with [A type 0, B type 1, C type 0] and view type 0, the
	 * adapter holds [C, A].
	 */
	public void DrawList(){
		m_ListAdapter.clear();
		
		DataManager.ObjNotice item;
		
		int size = mData.ListNotice.size();
		for (int i=0; i<size; i++) {
			item = mData.ListNotice.get(i);
			if(item.m_Type == mData.SaveNotice.m_ViewType)
				m_ListAdapter.insert(item, 0);
		}
		
		ListSort();
	}
	
	public void onRecvCabaChange(Message msg){
		super.onRecvCabaChange(msg);
		if (m_TabMain == null) m_TabMain = mApp.getTabMain();
		m_TabMain.onCountReset(); //하단메뉴 카운트 세팅			
	}
	
	public void ListSort(){
		// No reordering happens; this only tells the ListView that the adapter contents changed.
		m_ListAdapter.notifyDataSetChanged();		
	}
	
	//////////////////////////////////////////////////////////////////
	// 옵션 메뉴
	//////////////////////////////////////////////////////////////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is kept in m_Menu, and main_menu is inflated into it.
		m_Menu = menu;
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem){
		switch (menuItem.getItemId()) {
			case R.id.menu_item_riderinfo: //내정보
				mApp.onChangeNextActivity(RiderInfo.class);
				break;
			case R.id.menu_item_caba: //배차리스트
				mApp.onChangeNextActivity(CabaAdd.class);
				break;
			case R.id.menu_item_tongjang: //운행통장
				mApp.onChangeNextActivity(TongjangList.class);
				break;
			case R.id.menu_item_money: //수금관리
				mApp.onChangeNextActivity(MoneyList.class);
				break;
			case R.id.menu_item_rider_report: //라이더장부
				mApp.onChangeNextActivity(RiderReport.class);
				break;
			case R.id.menu_item_option: //환경설정
				mApp.onChangeNextActivity(Option.class);
				break;
			default:
				break;
		}
		
		// Returns false even when an item was handled and an activity change was requested.
		return false;
	}
		
	public void onClick(View v){
		switch(v.getId()){
		case R.id.btn_notice_job:
			// Each button sets the view type, then repaints the buttons, then refilters the
			// already loaded list; no new request is sent.
			mData.SaveNotice.m_ViewType = 0;
			SetButton();
			DrawList();
			break;
		case R.id.btn_notice_bohum:
			mData.SaveNotice.m_ViewType = 2;
			SetButton();
			DrawList();
			break;
		case R.id.btn_notice_caba:
			mData.SaveNotice.m_ViewType = 1;
			SetButton();
			DrawList();
			break;
		default:
			break;

		}
		
	}
	
	//////////////////////////////////////////////////////////////////
	// 환경 설정 메뉴 끝
	//////////////////////////////////////////////////////////////////	
	
	public void onBackPressed(){
		// Back does not close this screen directly; it goes through AlertAppExit.
		AlertAppExit();
	}

	private static class ListItemAdapter extends ArrayAdapter<DataManager.ObjNotice> {
		private final LayoutInflater mLayoutInflater;
		private final AppManager mAppMgr;

		ListItemAdapter(Context context, AppManager appMgr) {
			// Resource id 0 is passed because getView inflates item_notice itself.
			super(context, 0);
			mAppMgr = appMgr;
			mLayoutInflater	= LayoutInflater.from(context);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewItem holder;

			// A new row inflates the layout and keeps its TextView in a ViewItem tag, and a
			// recycled row reads the tag back; this avoids calling findViewById on each bind.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_notice, parent, false);
				holder = new ViewItem();
				holder.tv_text = (TextView) convertView.findViewById(R.id.tv_item_notice);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewItem) convertView.getTag();
			}

			// 리스트 배경 색상설정
			convertView.setBackgroundResource(mAppMgr.mActivity.onGetListColor(position));

			// Before this, the row background is set by position through the current activity's
			// onGetListColor; the title of the notice at this position is then written into the
			// row.
			DataManager.ObjNotice item= this.getItem(position);
			holder.tv_text.setText(item.m_Title);
			return convertView;
		}
		
		
	}
}
