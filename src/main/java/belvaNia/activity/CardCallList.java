/*
 * Shows a call-list summary screen for a chosen date range. The From and To buttons share one
 * DatePickerDialog, and m_bDate records which of the two dates it is editing. The search button
 * checks the range against today's date and a 30-day limit. It then sends the request through
 * mApp.sendSearchTongjang and shows a progress dialog. When onRecvTongjangList runs, DrawList
 * refills the adapter from mData.ListTongjang and the progress dialog is dismissed.
 */
package belvaNia.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import belvaNia.manager.AppManager;
import belvaNia.manager.DataManager;
import belvaNia.user.QToast;

/****************************************
 * 콜리스트( 요약 )
 ****************************************/
public class CardCallList extends Base implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Ids passed to showDialog. Only one date dialog exists, and onPrepareDialog switches it
	 * between the From and To dates.
	 */
	static final int DATE_DIALOG_ID = 1;
	final static int DLG_PROGRESS = 2;
	ListView m_ListView;
	ListItemAdapter m_ListAdapter;
	
	/**
	 * The From (F) and To (T) dates. Months are zero-based, as Calendar returns them, so display
	 * and search add 1.
	 */
	private int mYearF;
    private int mMonthF;
    private int mDayF;
    private int mYearT;
    private int mMonthT;
    private int mDayT;
    
    /**
     * Today's date, taken once in initControl. It is not refreshed, so "today" stays the day this
     * screen was opened.
     */
    private int mYearNow;
    private int mMonthNow;
    private int mDayNow;
    
    /**
     * True while the picker edits the From date and false for the To date. onClick sets it before
     * showDialog, and the listener and onPrepareDialog read it.
     */
    private boolean m_bDate = true;
    
    Button m_BtnDateF, m_BtnDateT, m_BtnSearch1, m_BtnClose;
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initControl();
    }
    
    private void init() {
    	setContentView(R.layout.screen_cardcall);
		m_ListView = (ListView) findViewById(R.id.lv_items_cardcall);
		m_ListAdapter = new ListItemAdapter(this, mApp);
		m_ListView.setAdapter(m_ListAdapter);
		m_ListView.setTextFilterEnabled(true);
		m_ListView.setOnItemClickListener(this);
    }
    
    private void initControl(){
    	m_BtnClose = (Button) findViewById(R.id.btn_cardcall_close);
    	m_BtnClose.setOnClickListener(this);
    	m_BtnDateF = (Button) findViewById(R.id.btn_cardcall_date_f);
        m_BtnDateF.setOnClickListener(this);
        m_BtnDateT = (Button) findViewById(R.id.btn_cardcall_date_t);
        m_BtnDateT.setOnClickListener(this);
        m_BtnSearch1 = (Button) findViewById(R.id.btn_cardcall_search1);
        m_BtnSearch1.setEnabled(true);
        m_BtnSearch1.setOnClickListener(this);
        
        // 현재 날짜/시간 셋팅.
        final Calendar c = Calendar.getInstance();
        // All three dates start at today, so the default search covers a single day.
        mYearNow = mYearF = mYearT = c.get(Calendar.YEAR);
        mMonthNow = mMonthF = mMonthT = c.get(Calendar.MONTH);
        mDayNow = mDayF = mDayT = c.get(Calendar.DAY_OF_MONTH);
        
        // 화면에 현재 날짜/시간 표시
        updateDateDisplay(true);
        updateDateDisplay(false);
        
    }
    
    @Override
	protected void onResume() {
		onUpdateTheme();
		super.onResume();
	}
	
	private void onUpdateTheme() {
		m_BtnSearch1.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnClose.setBackgroundResource(mApp.m_BtnShapeResID);
	}
    
    /**
     * Writes either the From or the To date (chosen by bDate) into its button as year-MM-dd. For
     * example, mMonthF 2 and mDayF 5 end in "-03-05".
     */
    private void updateDateDisplay( boolean bDate ) {
    	if(bDate){
    		m_BtnDateF.setText(
        			new StringBuilder()
        					.append(mYearF).append("-")
        					.append(pad(mMonthF + 1)).append("-")
        					.append(pad(mDayF)).append(""));
    	}else{
    		m_BtnDateT.setText(
        			new StringBuilder()
        					.append(mYearT).append("-")
        					.append(pad(mMonthT + 1)).append("-")
        					.append(pad(mDayT)).append(""));
    	}
    }

 // 날짜/시간 셋팅 리스너
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
        	// Stores the picked date into whichever pair m_bDate selects.
        	if(m_bDate){
        		mYearF = year;
                mMonthF = monthOfYear;
                mDayF   = dayOfMonth;
        	}else{
        		mYearT = year;
                mMonthT = monthOfYear;
                mDayT   = dayOfMonth;
        	}
            updateDateDisplay(m_bDate);
            // Re-enables searching, which onClick turns off after each search attempt.
            m_BtnSearch1.setEnabled(true);
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
    	switch (id) {
        case DATE_DIALOG_ID:
            // The dialog is built once and then reused, so these From values only seed the first
            // display. onPrepareDialog sets the real date on every show.
            return new DatePickerDialog(this,
                        mDateSetListener,
                        mYearF, mMonthF, mDayF);
        case DLG_PROGRESS:
        	ProgressDialog dialog = new ProgressDialog(this);
    		dialog.setMessage(getString(R.string.label_loading));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);

        	return dialog;
    	}
        return null;
    }

    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Needed because the cached date dialog would otherwise keep the date from its previous
        // use.
        switch (id) {
        case DATE_DIALOG_ID:
        	if(m_bDate){
                ((DatePickerDialog) dialog).updateDate(mYearF, mMonthF, mDayF);	
        	}else{
        		((DatePickerDialog) dialog).updateDate(mYearT, mMonthT, mDayT);	
        	}
            break;
        }
    }
    

	/**
	 * List rows take no action when tapped.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.btn_cardcall_date_f:
			m_bDate = true;
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.btn_cardcall_date_t:
			m_bDate = false;
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.btn_cardcall_search1:
			// The 99 is passed unchanged to sendSearchTongjang. The button stays disabled even if
			// validation rejects the range, until a date is picked again.
			cardcallSearch( 99 );
			m_BtnSearch1.setEnabled(false);
			break;
		case R.id.btn_cardcall_close:
			onBackPressed();
			break;
		default:
			break;
		}	
	}
	
	private void cardcallSearch( int nShowCount )
	{
		// Packs each date as a yyyyMMdd integer. For example, month index 11 and day 31 add 1231
		// to year*10000.
		int iSysDate = mYearNow*10000+(mMonthNow+1)*100+mDayNow;
		int iFromDate = mYearF*10000+(mMonthF+1)*100+mDayF;
		int iToDate  = mYearT*10000+(mMonthT+1)*100+mDayT;
		
        // 현재날짜와 시작날짜 비교
        if(getDiffByDay((long)iSysDate, (long)iFromDate)<0)
        {
		    QToast.showToast(this, "시작일이 잘못되었습니다.\n이전 날짜를 선택해 주세요.");
		    return;
        }
        
        // 현재날짜와 종료일 비교
        if(getDiffByDay((long)iSysDate, (long)iToDate)<0)
        {
		    QToast.showToast(this, "종료일 잘못되었습니다.\n이전 날짜를 선택해 주세요.");
		    return;
        }
        
        // 시작일과 종료일 비교
        long diffDay = getDiffByDay((long)iFromDate, (long)iToDate);
        
        // 최대 검색 날짜 초과시
        if(diffDay<-30)
        {
		    QToast.showToast(this, "30일 이내로 선택해 주세요.");
		    return;
        }
        // 시작일과 종료일이 잘못된 경우
		else if(diffDay>0)
		{
		    QToast.showToast(this, "시작일과 종료일이 잘못되었습니다.");
		    return;
		}
		
		// The progress dialog stays up until onRecvTongjangList dismisses it.
		mApp.sendSearchTongjang(iFromDate,iToDate,nShowCount);

		showDialog(DLG_PROGRESS);
	}
	
	// 날짜의 차이값 리턴.
	private long getDiffByDay(long sysDay, long toDay){			
		// Parses both yyyyMMdd numbers as dates in the default time zone, subtracts the
		// milliseconds and divides by 86,400,000. The integer division truncates toward zero.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");		
		Date sysDate = null;
		Date toDate = null;
		try {
	    	sysDate = sdf.parse(String.valueOf(sysDay));
	    	toDate = sdf.parse(String.valueOf(toDay));
	    } catch (ParseException e) {
	     	e.printStackTrace();
	    }
	    return (sysDate.getTime() - toDate.getTime()) / 86400000;
	}
	
	/**
	 * Zero-pads to two digits: 7 becomes "07", while 12 stays "12".
	 */
	private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }
	
	///////////////////////////////////////////////
	// 수신 메시지 구현
	///////////////////////////////////////////////			
	public void onRecvTongjangList(final Message msg){
		// The list is drawn first, then the loading dialog opened by cardcallSearch is closed.
		DrawList();
		dismissDialog(DLG_PROGRESS);
	}
			
	/////////////////////////////
	// 콜리스트 (요약) 화면
	/////////////////////////////
	public void DrawList()
	{
		int i, nCnt;
		nCnt = 0;			
			
		// ListView 정리.
		m_ListAdapter.clear();
			
		DataManager.ObjTongjang item;

		// Copies every entry of mData.ListTongjang. Clearing first keeps repeated searches from
		// appending to old rows.
		nCnt = mData.ListTongjang.size();
		
		for( i=0; i<nCnt; i++ ) {
			item = mData.ListTongjang.get(i);
			m_ListAdapter.add(item);
		}

		// 목록 갱신.
		m_ListAdapter.notifyDataSetChanged();
		// The title and the toast both report the row count, so an empty result still shows 0.
		String str_title = String.format("%s[검색 : %d 건]", getString(R.string.title_card_list), nCnt);
		String str_msg = String.format("총 [ %d ] 건 조회되었습니다.", nCnt);
		this.setTitle(str_title);
		QToast.showToast(this, str_msg);
	}
		
	// ListView에 사용할 Item 클래스 정의입니다.
	private static class ListItemAdapter extends ArrayAdapter<DataManager.ObjTongjang>
	{
		private final LayoutInflater mLayoutInflater;
		private final AppManager mAppMgr;

		ListItemAdapter(Context context, AppManager appMgr) 
		{
			super(context, 0);
			mAppMgr = appMgr;
			mLayoutInflater = LayoutInflater.from(context);
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewItem viewItem = null;

			// Recycles row views. The first inflation stores a ViewItem in the view's tag, and
			// later calls reuse it instead of calling findViewById again.
			if (convertView == null) 
			{
				convertView = mLayoutInflater.inflate(R.layout.item_tongjang,parent, false);
				viewItem = new ViewItem();
				viewItem.tv_text1 = (TextView)convertView.findViewById(R.id.tv_item_date);
				viewItem.tv_text2 = (TextView)convertView.findViewById(R.id.tv_item_column1);
				viewItem.tv_text3 = (TextView)convertView.findViewById(R.id.tv_item_column2);
				convertView.setTag(viewItem);
			} 
			else 
			{
				viewItem = (ViewItem) convertView.getTag();
			}
			
			// Each row's background comes from the position via mAppMgr.mActivity.onGetListColor.
			convertView.setBackgroundResource(mAppMgr.mActivity.onGetListColor(position));

			DataManager.ObjTongjang item = getItem(position);
				
			viewItem.tv_text2.setTextColor(Color.BLACK);
				
			
			// Row shows the date, then item.m_Param2 as the completed count, then item.m_Memo as
			// the amount.
			String strMsg1 = item.m_Date;
			String strMsg2 = String.format("완료 : %s건", item.m_Param2);
			String strMsg3 = String.format("금액 : %s", item.m_Memo);
				
			viewItem.tv_text1.setText(strMsg1);
			viewItem.tv_text2.setText(strMsg2);
			viewItem.tv_text3.setText(strMsg3);
				
			return convertView;
		}
	}
		
	/**
	 * Holder for one row's three TextViews, kept in the row view's tag.
	 */
	private static class ViewItem 
	{
		private TextView tv_text1;
		private TextView tv_text2;
		private TextView tv_text3;
	}
}
