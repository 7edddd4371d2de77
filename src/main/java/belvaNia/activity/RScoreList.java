/*
 * Shows the score entries for a chosen date. The date starts as today and can be changed with a
 * date picker. onPrepareDialog syncs the picker to the current choice, and its listener stores the
 * new choice and relabels the button. A search packs today and the chosen date as yyyyMMdd numbers
 * and turns away dates after today. Otherwise it sends CMD_RSCORE_LIST and shows a progress
 * dialog. onRecvRScoreList then fills the list from mData.ListRScore, shows the total, and removes
 * the dialog.
 */
package belvaNia.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import belvaNia.manager.Protocol;
import belvaNia.user.QToast;

///////////////////////////////////////////////////////////////////////////////
// 점수 내역

public class RScoreList extends Base implements View.OnClickListener
{
	/**
	 * Differs from DATE_DIALOG_ID, so onCreateDialog can tell the two dialogs apart.
	 */
	final static int DLG_PROGRESS  = 2; // 프로그래스 바 생성코드

	static final int DATE_DIALOG_ID = 1; // 날짜 설정 다이얼로그 생성 코드
	/**
	 * The chosen date. The month is 0-based, as Calendar uses it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	
	// 현재 년 월 일 초기값 설정용
	private int mYearNow;
	/**
	 * Set once in init and not updated afterwards; RScoreSearch measures the chosen date against
	 * these.
	 */
	private int mMonthNow;
	private int mDayNow;

	TextView  m_tv_total_score;
	Button    m_btn_rscore_date;
	Button    m_btn_rscore_search;
	Button    m_btn_rscore_close;
	
	TextView m_tv_rscore_memo;
	TextView m_tv_rscore_add;
	TextView m_tv_rscore_sub;
	TextView m_tv_total_score_text;
	
	
	ListView 		m_lv_items_rscore;
	ListItemAdapter m_ListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_rscore_list);
		init();
	}
	
	private void init()
	{
		m_tv_total_score	 	 = (TextView)findViewById(R.id.tv_total_score);
		m_btn_rscore_date     	 = (Button)findViewById(R.id.btn_rscore_date);
		m_btn_rscore_search   	 = (Button)findViewById(R.id.btn_rscore_search);
		m_btn_rscore_close       = (Button)findViewById(R.id.btn_rscore_close);
		m_lv_items_rscore        = (ListView) findViewById(R.id.lv_items_rscore);
		// The adapter starts empty; DrawList fills it when a reply arrives.
		m_ListAdapter            = new ListItemAdapter(this, mApp);
		m_lv_items_rscore.setAdapter(m_ListAdapter);  	
		m_lv_items_rscore.setTextFilterEnabled(true);
	 	
		m_tv_rscore_memo 	     = (TextView) findViewById(R.id.tv_rscore_memo);
		m_tv_rscore_add 	     = (TextView) findViewById(R.id.tv_rscore_add);
		m_tv_rscore_sub 	     = (TextView) findViewById(R.id.tv_rscore_sub);
		m_tv_total_score_text    = (TextView) findViewById(R.id.tv_total_score_text);
		
    	//이벤트 리스너들을 등록
	    m_btn_rscore_date.setOnClickListener(this);
	    m_btn_rscore_search.setOnClickListener(this);
	    m_btn_rscore_close.setOnClickListener(this);
	   
	   // 최초 한번 초기값 설정용, 현재 년 월 일 
	    final Calendar c = Calendar.getInstance();
        mYearNow = c.get(Calendar.YEAR);
        mMonthNow = c.get(Calendar.MONTH);
        mDayNow = c.get(Calendar.DAY_OF_MONTH);
        
        // 현재 날짜를 변수에 저장
        mYear = mYearNow;
        mMonth = mMonthNow;
        mDay = mDayNow;
        
        // 버튼의 텍스트 변경
        updateDateDisplay();
        
        // Theme 색상
        m_btn_rscore_search.setBackgroundResource( mApp.m_BtnShapeResID );
        m_btn_rscore_close.setBackgroundResource( mApp.m_BtnShapeResID );
        // 목록 헤더 테마 
        m_tv_rscore_memo.setBackgroundResource( mApp.m_BtnShapeResID );
        m_tv_rscore_add.setBackgroundResource( mApp.m_BtnShapeResID );
        m_tv_rscore_sub.setBackgroundResource( mApp.m_BtnShapeResID );
	}

	 // 날짜 버튼의 텍스트를 선택된 날짜로 갱신
	private void updateDateDisplay() 
	{
		// The label is year-month-day. For example, mMonth 2 and mDay 5 give "-03-05" after the
		// year.
		m_btn_rscore_date.setText(
						new StringBuilder()
                        // Month is 0 based so add 1
                        .append(mYear).append("-")
                        .append(pad(mMonth + 1)).append("-")
                        .append(pad(mDay)).append(""));
    }
 
	
	
	// 한자릿수를 두자릿수로 바꾸는 메소드
    private static String pad(int c) 
    {
        // Adds a leading zero below 10: 7 becomes "07", and 12 stays "12".
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }
    
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog;
		switch(id) 
		{
		case DATE_DIALOG_ID:
			// Android creates this dialog once and then reuses it; onPrepareDialog resets its date
			// before each showing.
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
		case DLG_PROGRESS:
		{
	       ProgressDialog dialog1 = new ProgressDialog(this);
	        dialog1.setMessage( getString(R.string.label_loading) );
	        dialog1.setIndeterminate(true);
	        dialog1.setCancelable(true);
	        dialog = dialog1;		
	        break;
		}
		// Other ids return null, so showDialog with such an id shows nothing.
		default:
			dialog = null;
			break;
		}
		
		return dialog;
	}
	
	
	// 날짜를 수정했을 때, 날짜 설정한 값을 사용하기 위해 필요한 내부함수 처럼 만들어 놓은 것
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() 
    {

		@Override
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) 
		{
            // 이 part에서 날짜 변수를 저장.
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDateDisplay();
        }
    };
    
	// 날짜 다이얼로그를 열 때 선택된 날짜로 설정
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
    {
        switch (id) {
        case DATE_DIALOG_ID:
            ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
            break;
        }


	}  	     
    
	//-------------------------------------------------------------------------
	// 점수 내역 검색
	private void RScoreSearch()
	{
	// Packs a date as year*10000 + (month+1)*100 + day; month index 0 with day 9 adds 109. The +1
	// turns Calendar's 0-based month into 1 to 12.
	int nowDate		= mYearNow*10000+(mMonthNow+1)*100+mDayNow;
	int selectedDate= mYear*10000+(mMonth+1)*100+mDay;
    // Gives today minus the chosen date in days; a negative result means the chosen date is after
    // today.
    long diffDay = getDiffByDay(nowDate, selectedDate);
	
		// Choosing today gives 0 and is allowed.
		if( diffDay < 0)
		{
			QToast.showToast(this,"이전 날짜를 선택해 주세요." );
			return;
		}

		// Sends the packed chosen date; the entries arrive later through onRecvRScoreList.
		mApp.sendCmd(Protocol.CMD_RSCORE_LIST, selectedDate);
		showDialog( DLG_PROGRESS );
	}
	// 두 날짜(yyyyMMdd)의 일수 차이 (stDate - edDate)
	private long getDiffByDay(long stDate, long edDate) {

	    // This pattern matches the packing in RScoreSearch. With a four-digit year, String.valueOf
	    // gives eight digits that parse back to the same day.
	    SimpleDateFormat myFormat = new SimpleDateFormat("yyyyMMdd" ); // 날짜 형식

	     

	    Date ed = null; // 초기화
	    Date st = null; // 초기화

	    

	    try{
	        st = myFormat.parse(String.valueOf(stDate)); // Date 형으로 변환
	        ed = myFormat.parse(String.valueOf(edDate)); // Date 형으로 변환
	    }catch(ParseException e){
	        e.printStackTrace();
	    }

	    

	    // Both values parse to midnight local time, so dividing by 86,400,000 ms gives whole days.
	    // Choosing yesterday gives 1.
	    long diff = (st.getTime() - ed.getTime()) / (24 * 60 * 60 * 1000); // 연산
	    return diff;
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{  
		case R.id.btn_rscore_date :
			 showDialog(DATE_DIALOG_ID); // 날짜 설정 창
			break;
		case R.id.btn_rscore_search:
			RScoreSearch();
			break;
		case R.id.btn_rscore_close:
			onBackPressed(); // 종료
			break;
		}
		
	}
	@Override
	public void onRecvRScoreList(Message msg)
	{
		// Redraw first, then remove the progress dialog shown by RScoreSearch.
		DrawList();
		dismissDialog(DLG_PROGRESS);
	}

	
	private void DrawList()
	{
		m_ListAdapter.clear();
		 // 리스트 만드는 함수 .
		int i =0;
		int size = mData.ListRScore.size();

		// Starts at zero on each call, so the total counts only the current list.
		int Total = 0;
		for(i=0;i<size;i++)
        {
			DataManager.ObjRScore data = mData.ListRScore.get(i);
        	Total = Total +  data.m_Add;
        	// m_Sub is added, not subtracted, so it lowers the total only when it holds a negative
        	// value. Rows (10, -3) and (5, 0) give 12.
        	Total = Total +  data.m_Sub;
        	
        	m_ListAdapter.add(data);
        }
		
		m_ListAdapter.notifyDataSetChanged();
		// Concatenating with "" turns the int into text for the TextView.
		m_tv_total_score.setText(""+Total);
		

	}

	
	//-------------------------------------------------------------------------------
	// 점수 내역 목록
	//-------------------------------------------------------------------------------
	private static class ViewItem 
	{
		private TextView tv_text1;
		private TextView tv_text2;
		private TextView tv_text3;
	}
 	/**
 	 * A static class, so it holds no reference to the activity; it keeps the passed AppManager in
 	 * mAppMgr.
 	 */
 	private static class ListItemAdapter extends ArrayAdapter<DataManager.ObjRScore> 
	{
		private final LayoutInflater	mLayoutInflater;
		private final AppManager mAppMgr;
		
		ListItemAdapter(Context context, AppManager appMgr) 
		{
			super(context, 0);
			mAppMgr = appMgr;
			mLayoutInflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int nPosition, View convertView, ViewGroup parent) 
		{
			View view = null;
			ViewItem item = null;
			
			// A null convertView means a new row is inflated and its holder is stored as the tag.
			// Otherwise the recycled row and its holder are reused.
			if( convertView == null )
			{
				view = mLayoutInflater.inflate(R.layout.item_rscore, parent, false);
				
				item = new ViewItem();
				item.tv_text1	= (TextView) view.findViewById(R.id.tv_szMemo);
				item.tv_text2	= (TextView) view.findViewById(R.id.tv_Add);
				item.tv_text3	= (TextView) view.findViewById(R.id.tv_Sub);
				view.setTag(item);
			}
			else
			{
				view = convertView;
				item = (ViewItem) view.getTag();
				
			}
			
			DataManager.ObjRScore data = this.getItem(nPosition);
			item.tv_text1.setText(data.m_szMemo);
			// Numbers are written as plain text, for example 10 and -3.
			item.tv_text2.setText(""+data.m_Add);
			item.tv_text3.setText(""+data.m_Sub);
			return view;
		}
		
	}

}
