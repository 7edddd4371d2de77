/*
 * Lets the user pick a from date and a to date, checks the range, and asks mApp to run one of two
 * searches. A progress dialog shows until onRecvTongjangList arrives and DrawList copies
 * mData.ListTongjang into the list. The search button pressed sets the static m_bSearchType, which
 * the adapter reads later to choose how each row is formatted. m_bDate is set by the date buttons
 * before showDialog, and onPrepareDialog and the date listener read it, so one date dialog edits
 * whichever end was tapped. Months stay zero-based as Calendar gives them and only become 1 to 12
 * when shown or packed into yyyyMMdd integers.
 */
package belvaNia.activity;

import android.annotation.SuppressLint;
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
import belvaNia.util.Util;

public class TongjangList extends Base implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	ListView				m_ListView;
	ListItemAdapter			m_ListAdapter;
	Button					m_BtnSearch1, m_BtnSearch2;
	Button					m_BtnDateF, m_BtnDateT;
	Button					m_BtnClose;

	/**
	 * True while the from date is being edited and false for the to date. onClick sets it before
	 * the shared date dialog opens.
	 */
	private boolean			m_bDate = true;
	/**
	 * Today's date, captured once in initControl and used by TongjangSearch as the latest date
	 * either end may take.
	 */
	private int 			mYearNow, mMonthNow, mDayNow;
	private int 			mYearF, mMonthF, mDayF;
	private int 			mYearT, mMonthT, mDayT;
	static final int DATE_DIALOG_ID = 1;
	static final int 		DLG_PROGRESS = 2;

	/**
	 * Static so the static ListItemAdapter can read it. True selects the amount-and-memo row
	 * layout of search type 0, and false selects the count-and-amount layout of type 1.
	 */
	private static boolean	m_bSearchType = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must come first because it sets the content view that the findViewById calls in
		// initControl depend on.
		init();
		initControl();
	}
	
	private void init() {
		setContentView(R.layout.screen_tongjang);
		m_ListView = findViewById(R.id.lv_items_tongjang);
		m_ListAdapter = new ListItemAdapter(this, mApp);
		m_ListView.setAdapter(m_ListAdapter);
		m_ListView.setTextFilterEnabled(true);
		m_ListView.setOnItemClickListener(this);
	}
	
	private void initControl() {
		m_BtnClose			=	(Button) findViewById(R.id.btn_tongjang_close);
		m_BtnClose.setOnClickListener(this);
		
		m_BtnDateF 			=	(Button) findViewById(R.id.btn_tongjang_date_f);
		m_BtnDateF.setOnClickListener(this);
		
		m_BtnDateT 			=	(Button) findViewById(R.id.btn_tongjang_date_t);
		m_BtnDateT.setOnClickListener(this);

		m_BtnSearch1 		=	(Button) findViewById(R.id.btn_tongjang_search1);
		m_BtnSearch1.setEnabled(true);
		m_BtnSearch1.setOnClickListener(this);
		
		m_BtnSearch2 		=	(Button) findViewById(R.id.btn_tongjang_search2);
		m_BtnSearch2.setEnabled(true);
		m_BtnSearch2.setOnClickListener(this);
		
		final Calendar 	c 	= 	Calendar.getInstance();
		mYearNow			= 	c.get(Calendar.YEAR);
		mMonthNow			= 	c.get(Calendar.MONTH);
		mDayNow				= 	c.get(Calendar.DAY_OF_MONTH);
		// Both ends start at today, so an unchanged range passes every check in TongjangSearch
		// with a span of zero days.
		mYearT				= 	mYearF 		= 	mYearNow;
		mMonthT 			= 	mMonthF 	= 	mMonthNow;
		mDayT 				= 	mDayF 		= 	mDayNow;
		
		updateDateDisplay(true);
		updateDateDisplay(false);
	}
	
	@Override
	protected void onResume() {
		// The theme is reapplied on every resume, so a change to mApp.m_BtnShapeResID shows when
		// the screen comes back.
		onUpdateTheme();
		super.onResume();
	}
	
	private void onUpdateTheme(){
		m_BtnSearch1.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnSearch2.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnClose.setBackgroundResource(mApp.m_BtnShapeResID);
	}
	
    private void updateDateDisplay(boolean bFROM) {
    	// Adds one to the zero-based month and pads month and day to two digits, so month index 0
    	// and day 5 show as 01 and 05.
    	if(bFROM)m_BtnDateF.setText(new StringBuilder().append(mYearF).append("-").append(pad(mMonthF + 1)).append("-").append(pad(mDayF)).append(""));
    	else 	m_BtnDateT.setText(new StringBuilder().append(mYearT).append("-").append(pad(mMonthT + 1)).append("-").append(pad(mDayT)).append(""));
    }
    
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        	// m_bDate decides which end gets the picked date. Both search buttons are then
        	// re-enabled, so the new range can be searched even with the type used last time.
        	if(m_bDate){
        		mYearF 		= 	year;
	            mMonthF 	= 	monthOfYear;
	            mDayF 		= 	dayOfMonth;
        	}
        	else{
	        	mYearT 		= 	year;
	            mMonthT 	= 	monthOfYear;
	            mDayT 		= 	dayOfMonth;
        	}
            updateDateDisplay(m_bDate);

    		m_BtnSearch1.setEnabled(true);
    		m_BtnSearch2.setEnabled(true);
        }
    };
    
	protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DATE_DIALOG_ID:
            // Managed dialogs are built once per id and then reused, so this starting from date
            // only counts the first time; onPrepareDialog sets the shown date on every later open.
            return new DatePickerDialog(this, mDateSetListener, mYearF, mMonthF, mDayF);
        case DLG_PROGRESS:
	        ProgressDialog dialog2;
	        dialog2 = new ProgressDialog(this);
	        dialog2.setMessage(getString(R.string.label_loading));
	        dialog2.setIndeterminate(true);
	        dialog2.setCancelable(true);
	        return dialog2;
        }
        return null;
    }
    
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case DATE_DIALOG_ID:
        	// Resets the reused picker to the end being edited, so it does not keep showing the
        	// value last picked for the other end.
        	if(m_bDate)((DatePickerDialog) dialog).updateDate(mYearF, mMonthF, mDayF);
        	else 	((DatePickerDialog) dialog).updateDate(mYearT, mMonthT, mDayT);
            break;
        }
    }
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_tongjang_close:
			onBackPressed();
			break;
		case R.id.btn_tongjang_date_f:
			m_bDate = true;
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.btn_tongjang_date_t:
			m_bDate = false;
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.btn_tongjang_search1:
			// The type flag and the button states change even when TongjangSearch rejects the
			// range; picking a date later re-enables both buttons.
			m_bSearchType = true;
			TongjangSearch(0);
			m_BtnSearch1.setEnabled(false);
			m_BtnSearch2.setEnabled(true);
			break;
		case R.id.btn_tongjang_search2:
			m_bSearchType = false;
			TongjangSearch(1);
			m_BtnSearch1.setEnabled(true);
			m_BtnSearch2.setEnabled(false);
			break;
		default:
			break;
		}
	}
	
	private void TongjangSearch(int Search_TYPE){
		// check date
		int dateToday 	= mYearNow*10000	+ (mMonthNow+1)*100	+ mDayNow;
		int dateFrom	= mYearF * 10000	+ (mMonthF	+ 1) * 100 + mDayF;
		int dateTo		= mYearT * 10000	+ (mMonthT	+ 1) * 100 + mDayT;

		// getDiffByDay returns the first date minus the second in days, so a negative value here
		// means the from date lies after today.
		if(getDiffByDay(dateToday, dateFrom) < 0){
			QToast.showToast(this, "시작일이 잘못되었습니다.\n이전 날짜를 선택해 주세요.");
			return;
		}
		if(getDiffByDay(dateToday, dateTo) < 0){
			QToast.showToast(this, "종료일 잘못되었습니다.\n이전 날짜를 선택해 주세요.");
			return;
		}
		// Type 0 allows at most 3 days between the ends and type 1 allows at most 7. A to date 3
		// days after the from date gives -3 and passes; 4 days gives -4 and is rejected.
		if(Search_TYPE == 0){
			if(getDiffByDay(dateFrom, dateTo) < -3){
				QToast.showToast(this, "3일 이내로 선택해 주세요.");
				return;
			}			
		}else{
			if(getDiffByDay(dateFrom, dateTo) < -7){
				QToast.showToast(this, "7일 이내로 선택해 주세요.");
				return;
			}
		}
		// A positive difference means from is later than to. This check runs after the span check,
		// so a reversed range of any length reaches it.
		if(getDiffByDay(dateFrom, dateTo) > 0){
			QToast.showToast(this, "시작일과 종료일이 잘못되었습니다.");
			return;
		}
		
		// The result comes back later through onRecvTongjangList, which dismisses the progress
		// dialog opened next.
		mApp.sendSearchTongjang(dateFrom, dateTo, Search_TYPE);
		showDialog(DLG_PROGRESS);
		
	}
		
	/**
	 * Parses both yyyyMMdd values and returns (from - to) in whole days by dividing the
	 * millisecond gap by 86,400,000. The integer division truncates toward zero.
	 */
	private long getDiffByDay(long from_date, long to_date){
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat dDateFormat    = new SimpleDateFormat("yyyyMMdd");
		Date tQueryDateFrom = null;
		Date tQueryDateTo   = null;
		
		try   {
			tQueryDateFrom  = dDateFormat.parse(String.valueOf(from_date));
			tQueryDateTo    = dDateFormat.parse(String.valueOf(to_date));
        } catch (ParseException e) {  
        	e.printStackTrace();
        }
		
		return (tQueryDateFrom.getTime() - tQueryDateTo.getTime()) / 86400000;
	}
	
	/**
	 * Zero-pads values below 10 to two digits, so 7 becomes 07; values of 10 and above come back
	 * unchanged.
	 */
	private  static String pad(int c) {
		if(c>=10) return String.valueOf(c);
		else return "0"+String.valueOf(c);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	private static class ViewItem {
		private TextView		tv_text1;
		private TextView		tv_text2;
		private TextView		tv_text3;
	}

	/**
	 * Row adapter backed by the ArrayAdapter's own list, which DrawList refills. Rows are
	 * recycled, with a ViewItem holder kept in each view's tag.
	 */
	private static class ListItemAdapter extends ArrayAdapter<DataManager.ObjTongjang> {
		private final LayoutInflater	mLayoutInflater;
		private final AppManager	mAppMgr;

		ListItemAdapter(Context context, AppManager app) {
			super(context, 0);
			mAppMgr = app;
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewItem holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_tongjang, parent, false);
				holder = new ViewItem();
				holder.tv_text1 = (TextView) convertView.findViewById(R.id.tv_item_date);
				holder.tv_text2 = (TextView) convertView.findViewById(R.id.tv_item_column1);
				holder.tv_text3 = (TextView) convertView.findViewById(R.id.tv_item_column2);
				convertView.setTag(holder);
			} else {
				holder = (ViewItem) convertView.getTag();
			}
			// The row background comes from mAppMgr.mActivity.onGetListColor according to the row
			// position.
			convertView.setBackgroundResource(mAppMgr.mActivity.onGetListColor(position));
			
			DataManager.ObjTongjang item = getItem(position);
			String text1 = null;
			String text2 = null;
			String text3 = null;
			// Reset to black first, because a recycled row may still carry the red set earlier for
			// a negative amount.
			holder.tv_text2.setTextColor(Color.BLACK);
			// Type 0 rows show m_Param1 money-formatted, with m_Memo as the category, in red when
			// the amount is negative. Type 1 rows show m_Param1 as a count and m_Memo as the
			// amount text.
			if(m_bSearchType){
				text1 = item.m_Date;
				text2 = String.format("금액 : %s원", Util.formatMoney(item.m_Param1));
				text3 = String.format("구분 : %s", item.m_Memo);
				if(item.m_Param1 < 0)
					holder.tv_text2.setTextColor(Color.RED);					
			}else{
				text1 = item.m_Date;
				text2 = String.format("완료 : %s건", item.m_Param1);
				
				text3 = String.format("금액 : %s", item.m_Memo);
			}
			holder.tv_text1.setText(text1);
			holder.tv_text2.setText(text2);
			holder.tv_text3.setText(text3);

			return convertView;
		}

	}
	
	@Override
	public void onRecvTongjangList(Message msg) {
		DrawList();
		dismissDialog(DLG_PROGRESS);
	}
	
	public void DrawList() {
		// Clears before adding, so a repeated search replaces the rows instead of appending to
		// them. The count in the title and the toast is the size of mData.ListTongjang.
		m_ListAdapter.clear();
		int size = mData.ListTongjang.size();
		for (int i = 0; i < size; i++) {
			m_ListAdapter.add(mData.ListTongjang.get(i));
		}
		m_ListAdapter.notifyDataSetChanged();
		String title = String.format("%s[검색 : %d 건]", 
			getString(R.string.title_tongjang_list),
			size);
		String m_Msg = String.format("총 [ %d ] 건 조회되었습니다.", size);
		setTitle(title);
		QToast.showToast(this, m_Msg);
	}
}
