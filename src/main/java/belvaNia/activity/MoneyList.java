/*
 * Shows money records for a chosen date range and lets the user send a deposit request. onCreate
 * builds the list and buttons. Each onResume reapplies the button theme and runs MoneySearch,
 * which checks the from/to dates and sends CMD_MONEY_LIST through mApp. When onRecvMoneyListS is
 * called, DrawList copies mData.ListMoney into the adapter. The date fields are shared with the
 * date picker, and m_bDate selects which end of the range a picked date fills. Adding goes from
 * the DLG_NAME_EDIT dialog to a confirmation in onAddMoney and then to sendMoneyAdd, and
 * onRecvMoneyAdd runs the search again.
 */
package belvaNia.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import belvaNia.manager.AppManager;
import belvaNia.manager.DataManager;
import belvaNia.manager.Protocol;
import belvaNia.user.QToast;

public class MoneyList extends Base implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Ids passed to showDialog and dispatched in onCreateDialog and onPrepareDialog.
	 */
	static final int DLG_NAME_EDIT = 1;
	static final int DLG_PROGRESS = 2;
	static final int DATE_DIALOG_ID = 3;
	
	Button m_BtnAdd;
	Button m_BtnAccEdit;
	Button m_BtnClose;
	Button m_BtnDateF;
	Button m_BtnDateT;
	Button m_BtnMoneySearch;
	EditText m_EditMoney;
	EditText m_EditName;
	
	ListView m_ListView;
	ListItemAdapter	m_ListAdapter;
	
	/**
	 * Today's date is assigned only in initMoney, so it stays the date the screen was created and
	 * is the upper bound MoneySearch checks against.
	 */
	private int mYearNow;
	private int mMonthNow;
	private int mDayNow;
	/**
	 * The F fields hold the start of the range and the T fields hold the end; months are
	 * zero-based, as Calendar gives them.
	 */
	private int mYearF;
    private int mMonthF;
    private int mDayF;
    private int mYearT;
    private int mMonthT;
    private int mDayT;
    /**
     * True while the start button opened the picker, false for the end button; read by
     * onPrepareDialog and the date-set listener.
     */
    private boolean m_bDate = true;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // setContentView runs inside init, so it must come before initMoney looks up the buttons.
        init();
        initMoney();
    }

    @Override
    protected void onResume()
    {
		// The theme is applied before the search, so buttons pick up the current
		// mApp.m_BtnShapeResID on every resume.
		onUpdateTheme();
    	
    	super.onResume();
    	
    	MoneySearch();
    }
    
    private void onUpdateTheme()
	{
		m_BtnAdd.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnClose.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnMoneySearch.setBackgroundResource(mApp.m_BtnShapeResID);
	}
    
    private void init()
    {
        setContentView(R.layout.screen_money);
        
		m_ListView = (ListView) findViewById(R.id.lv_items_money);
		
		m_ListAdapter = new ListItemAdapter(this, mApp);
		m_ListView.setAdapter(m_ListAdapter);
		m_ListView.setTextFilterEnabled(true);
		m_ListView.setOnItemClickListener(this);
    }
    
    private void initMoney()
    {
    	m_BtnAdd = (Button) findViewById(R.id.btn_add_money);
    	m_BtnAdd.setOnClickListener(this);
    	m_BtnClose = (Button) findViewById(R.id.btn_close_money);
    	m_BtnClose.setOnClickListener(this);
    	m_BtnDateF = (Button) findViewById(R.id.btn_money_date_f);
    	m_BtnDateF.setOnClickListener(this);
    	m_BtnDateT = (Button) findViewById(R.id.btn_money_date_t);
    	m_BtnDateT.setOnClickListener(this);
    	m_BtnMoneySearch = (Button) findViewById(R.id.btn_money_search);
    	// The search button stays disabled until a date is picked, because onDateSet enables it; a
    	// search click disables it again.
    	m_BtnMoneySearch.setEnabled(false);
    	m_BtnMoneySearch.setOnClickListener(this);
    	
    	final Calendar c = Calendar.getInstance();
      
		// Both range ends start at today, so the first search covers a single day and every
		// difference MoneySearch computes is 0.
		mYearNow  = mYearT  = mYearF  = c.get(Calendar.YEAR);
		mMonthNow = mMonthT = mMonthF = c.get(Calendar.MONTH);
		mDayNow   = mDayT   = mDayF   = c.get(Calendar.DAY_OF_MONTH);
		
		updateDateDisplay(true);
		updateDateDisplay(false);
	}
    
    private void updateDateDisplay(boolean bMode) 
    {
    	// Formats the chosen end as year-MM-dd; the month gets +1 because it is stored zero-based,
    	// so a stored 2 shows as "03".
    	if( bMode )
        	m_BtnDateF.setText(new StringBuilder().append(mYearF).append("-") 
        			.append(pad(mMonthF + 1)).append("-").append(pad(mDayF)).append(""));
    	else
        	m_BtnDateT.setText(new StringBuilder().append(mYearT).append("-") 
        			.append(pad(mMonthT + 1)).append("-").append(pad(mDayT)).append(""));
    }
    
    protected Dialog onCreateDialog(int id)
    {
    	switch (id)
    	{
    	case DLG_NAME_EDIT:
    	{
    		LayoutInflater li = LayoutInflater.from(this);
			// The popup view is built once, because showDialog caches the dialog, so m_EditMoney
			// and m_EditName keep pointing at these same views afterwards.
			View view = li.inflate(R.layout.popup_money_add, null);
    		
    		m_EditMoney = (EditText)view.findViewById(R.id.et_money);
    		
    		Spinner sp = (Spinner) view.findViewById(R.id.sp_money);
    		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    			{
    				if( m_EditMoney == null )
                    	return;
    				
    				// Position 0 leaves the typed amount untouched; any later entry replaces it
    				// with the array text minus commas and the "원" suffix, and the cursor moves to
    				// the end.
    				if( position > 0 )
    				{
    					String[] strMoneys = getResources().getStringArray(R.array.arr_money_select);
    					String strMoney = strMoneys[position].replace(",", "").replace("원", "");
    					m_EditMoney.setText(strMoney);
                    	m_EditMoney.setSelection(strMoney.length());
    				}
                }

    			public void onNothingSelected(AdapterView<?> parent)
    			{
                }
            });

    		m_EditName = (EditText)view.findViewById(R.id.et_accname);
    		// The account holder field is prefilled from the stored login name each time the
    		// dialog is built.
    		m_EditName.setText(mData.DataLogin.m_AccName);
    		m_EditName.setOnClickListener(this);
    		
    		m_BtnAccEdit = (Button)view.findViewById(R.id.btn_accname_edit);
    		m_BtnAccEdit.setOnClickListener(this);
    		
    		return new AlertDialog.Builder(this)
    		.setIcon(R.drawable.ic_s_money)
            .setTitle("입금요청")
            .setView(view)
            .setPositiveButton(R.string.label_money_btn_add, new DialogInterface.OnClickListener()
            {
				public void onClick(DialogInterface dialog, int which)
				{
					// Rejects amounts shorter than four characters, so "999" shows a toast and
					// keeps the dialog open, while "1000" passes.
					if( m_EditMoney.getText().toString().length() < 4 )
                    {
						QToast.showToast(MoneyList.this, "금액입력이 잘못되었습니다.");
						return;
                    }
					
                    // dismissDialog keeps the dialog cached, so onAddMoney can still read the two
                    // fields, and a later showDialog shows the same text again.
                    dismissDialog(DLG_NAME_EDIT);
                    
					onAddMoney();
				}
            })
            .setNegativeButton(R.string.label_money_edit_btn_cancel, new DialogInterface.OnClickListener()
            {
            	public void onClick(DialogInterface dialog, int which)
            	{
            		dismissDialog(DLG_NAME_EDIT);
            	}
            }).create();
    	}
    	case DLG_PROGRESS:
    	{
            ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage(getString(R.string.label_loading));
            pd.setIndeterminate(true);
            pd.setCancelable(true);
    		
    		return pd;
    	}
    	case DATE_DIALOG_ID:
    	{
            // Created with the start date; onPrepareDialog moves it to whichever end is being
            // edited each time it is shown.
            return new DatePickerDialog(this, mDateSetListener, mYearF, mMonthF, mDayF);
        }
    	}
    	
    	return null;
    }
    
    protected void onPrepareDialog(int id, Dialog dialog)
    {
    	switch (id)
    	{
        case DATE_DIALOG_ID:
        {
        	if( m_bDate )
                ((DatePickerDialog) dialog).updateDate(mYearF, mMonthF, mDayF);
        	else
                ((DatePickerDialog) dialog).updateDate(mYearT, mMonthT, mDayT);
        	
            break;
        }
    	}
    }
    
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		DataManager.ObjMoney item = m_ListAdapter.getItem(position);
   	
   		// The format resource receives amount, name, date and memo in that order.
   		String msg = getString(R.string.label_money_select_item_text, 
   				item.m_Money, item.m_Name, item.m_Date, item.m_Memo);
   		
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setIcon(android.R.drawable.ic_menu_info_details);
		alertbox.setTitle(R.string.label_money_list_title);
		alertbox.setMessage(msg);
		alertbox.setPositiveButton(R.string.label_alert_ok, null);
		alertbox.create().show();
   	}
	
	public void onRecvAccNameEdit(Message msg)
	{
		
	}

	public void onRecvMoneyListS(Message msg)
	{
		// Redraws from mData.ListMoney; this method reads nothing from the message itself.
		DrawList();
	}

	public void onRecvMoneyAdd(Message msg)
	{
		// Re-runs the search with the current range so a newly added request can appear in the
		// list.
		MoneySearch();
	}

	public void onClick(View v)
	{
		switch (v.getId())
        {
        case R.id.btn_close_money:
        	onBackPressed();
            break;
        case R.id.btn_add_money:
        	showDialog(DLG_NAME_EDIT);
            break;
        case R.id.btn_money_date_f:
        	// The flag must be set before showDialog so onPrepareDialog loads the matching date.
        	m_bDate = true;
        	showDialog(DATE_DIALOG_ID);
            break;
        case R.id.btn_money_date_t:
        	m_bDate = false;
        	showDialog(DATE_DIALOG_ID);
            break;
        case R.id.btn_money_search:
        	MoneySearch();
        	m_BtnMoneySearch.setEnabled(false);
            break;
        case R.id.btn_accname_edit:
        	// Saves the edited name locally and sends it, then falls into the et_accname case,
        	// which only breaks; tapping the name field itself does nothing here.
        	String strName = m_EditName.getText().toString();
        	mData.DataLogin.m_AccName = strName;
        	
        	mApp.sendAccName(strName);
		case R.id.et_accname:
			break;
        }
	}

	/**
	 * Validates the range before asking for data; any failed check shows a toast and sends
	 * nothing.
	 */
	private void MoneySearch()
	{
		// dates encoded as yyyyMMdd numbers
		int dateNow = mYearNow * 10000 + (mMonthNow + 1) * 100 + mDayNow;
		int dateF = mYearF * 10000 + (mMonthF + 1) * 100 + mDayF;
		int dateT = mYearT * 10000 + (mMonthT + 1) * 100 + mDayT;
		
		// getDiffByDay(a, b) is a minus b in days, so a negative result here means the start lies
		// after today.
		if( getDiffByDay(dateNow, dateF) < 0 )
		{
			QToast.showToast(this, "시작일이 잘못되었습니다.\n이전 날짜를 선택해 주세요.");
			return;
		}
		
		if( getDiffByDay(dateNow, dateT) < 0 )
		{
			QToast.showToast(this, "종료일 잘못되었습니다.\n이전 날짜를 선택해 주세요.");
			return;
		}
		
		// For example, a start on the 1st and an end on the 10th of the same month give -9, which
		// is more than seven days apart and is rejected; a start on the 3rd gives -7 and passes.
		if( getDiffByDay(dateF, dateT) < -7 )
		{
			QToast.showToast(this, "7일 이내로 선택해 주세요.");
			return;
		}
		
		// A positive result means the start comes after the end.
		if( getDiffByDay(dateF, dateT) > 0 )
		{
			QToast.showToast(this, "시작일과 종료일이 잘못되었습니다.");
			return;
		}
		
		// The request carries both dates as yyyyMMdd ints; the reply is expected through
		// onRecvMoneyListS.
		mApp.sendCmd(Protocol.CMD_MONEY_LIST, dateF, dateT);
	}
	
	/**
	 * Parses both numbers as yyyyMMdd and divides the millisecond difference by 86,400,000,
	 * truncating toward zero.
	 */
	private long getDiffByDay(long nowDay, long beforeDay)
	{ 
		SimpleDateFormat smdt = new SimpleDateFormat("yyyyMMdd");
        Date nDate = null;
        Date oDate = null;
        
		try {
			nDate = smdt.parse(String.valueOf(nowDay));
			oDate = smdt.parse(String.valueOf(beforeDay));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
        long diff = nDate.getTime() - oDate.getTime();
		
        return diff / (24*60*60*1000);
	}
	
    /**
     * Zero-pads to two digits: pad(3) gives "03" and pad(12) gives "12".
     */
    private static String pad(int c)
    {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }
    
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener()
        {

            public void onDateSet(DatePicker view, int year, 
                                  int monthOfYear, int dayOfMonth)
            {
            	// Stores the picked date into the start or end fields, chosen by m_bDate, then
            	// refreshes only that button and enables the search.
            	if( m_bDate )
            	{
                	mYearF = year;
                	mMonthF = monthOfYear;
                	mDayF = dayOfMonth;
            	}
            	else
            	{
                	mYearT = year;
                	mMonthT = monthOfYear;
                	mDayT = dayOfMonth;
            	}
            	
                updateDateDisplay(m_bDate);
                m_BtnMoneySearch.setEnabled(true);
            }
        };
    
	private void onAddMoney()
	{
		// The confirmation text is built from the field contents as they are now; the positive
		// button reads them again when it is clicked.
		String strMsg = String.format("[금액] : %s원\n[예금주] : %s\n\n입금요청 하시겠습니까?",
				m_EditMoney.getText().toString(), m_EditName.getText().toString());

		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle("입금요청 확인");
		alertbox.setIcon(R.drawable.ic_s_money);
		alertbox.setMessage(strMsg);
		alertbox.setPositiveButton("입금하기", new DialogInterface.OnClickListener()
        {
			public void onClick(DialogInterface dialog, int which)
			{
				String strMoney = m_EditMoney.getText().toString();
				String strName = m_EditName.getText().toString();
				
	        	mApp.sendMoneyAdd(strMoney, strName);
			}
        });
		alertbox.setNegativeButton("입금취소", new DialogInterface.OnClickListener()
        {
        	public void onClick(DialogInterface dialog, int which)
        	{
        		// Cancelling the confirmation reopens the cached entry dialog with the earlier
        		// input still in place.
        		showDialog(DLG_NAME_EDIT);
        	}
        });
     
		alertbox.show();
	}

	public void HideKeyBoard() 
	{
        // Hides the soft keyboard for the window that holds the current focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
	
    public void DrawList()
	{
    	// Clearing first means the list always mirrors mData.ListMoney exactly, with nothing left
    	// over from an earlier search.
    	m_ListAdapter.clear();
    	
    	int count = mData.ListMoney.size();
    	
     	for( int i = 0; i < count; i++ )
     	{
     		DataManager.ObjMoney item = mData.ListMoney.get(i);
     		m_ListAdapter.add(item);
     	}

		m_ListAdapter.notifyDataSetChanged();
	
		// The title adds the number of records, for example 5 rows give the title text followed by
		// "[검색 : 5 건]".
		setTitle(String.format("%s[검색 : %d 건]", 
				getString(R.string.title_money_list), count));
	}
    
    /**
     * Holder cached in each row's tag so getView skips repeated findViewById calls.
     */
    private static class ViewItem {
        private ImageView	iv_check;
        private TextView	tv_text1;
        private TextView	tv_text2;
    }
    
    /**
     * Rows come from DataManager.ObjMoney items; the resource id passed to super is 0 because
     * getView inflates item_money itself.
     */
    private static class ListItemAdapter extends ArrayAdapter<DataManager.ObjMoney> 
    {
		private final LayoutInflater mLayoutInflater;
		private final Context m_context;
		private final AppManager mAppMgr;
		
		ListItemAdapter(Context context, AppManager appMgr) 
        {
            super(context, 0);
            
            m_context = context;
            mAppMgr = appMgr;
            mLayoutInflater = LayoutInflater.from(context);
        }
		
		@Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
        	ViewItem holder;
        	
        	View view = convertView;

        	// A new row is inflated only when there is no recycled view; otherwise the holder
        	// stored in the tag is reused.
        	if (view == null)
        	{
        		view = mLayoutInflater.inflate(R.layout.item_money, parent, false);

        		holder = new ViewItem();
        		holder.iv_check = (ImageView) view.findViewById(R.id.iv_check);
        		holder.tv_text1 = (TextView) view.findViewById(R.id.tv_item_money);
        		holder.tv_text2 = (TextView) view.findViewById(R.id.tv_item_accname);
        		
        		view.setTag(holder);
			} 
        	else 
        	{
        		holder = (ViewItem) view.getTag();
			}
        	
        	// Row colour comes from the position through mAppMgr.mActivity.onGetListColor.
        	view.setBackgroundResource(mAppMgr.mActivity.onGetListColor(position));
        	
        	DataManager.ObjMoney item = getItem(position);
        	
        	int imgID = 0;
        	// The icon shows a check or a cross depending on m_bChecked.
        	if( item.m_bChecked )
        		imgID = R.drawable.ic_check_o;
        	else
        		imgID = R.drawable.ic_check_x;
        	
        	holder.iv_check.setImageResource(imgID);

    		// The first line holds the formatted amount followed by the memo in parentheses, and
    		// the second line holds name and date.
    		String strText1 = m_context.getString(R.string.label_money_item_text1, 
    				item.m_Money) + "(" + item.m_Memo + ")";
    				
    		String strText2 = m_context.getString(R.string.label_money_item_text2,
    				item.m_Name, item.m_Date);
    		
        	holder.tv_text1.setText(strText1);
        	holder.tv_text2.setText(strText2);
        	
        	return view;
        }
    }
}
