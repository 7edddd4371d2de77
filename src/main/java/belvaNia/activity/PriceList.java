/*
 * Shows a fare list and searches fares by start and destination text. Each resume clears both
 * fields and redraws the list from mData.ListPrice. Pressing Enter in either field, or the search
 * button, calls onSearchPrice. It checks the destination, shows a progress dialog and the title
 * spinner, and sends the request through mApp. The reply reaches onRecvPriceS, which redraws the
 * list and removes both indicators. Tapping a row opens an alert with that fare's details.
 */
package belvaNia.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import belvaNia.manager.DataManager;
import belvaNia.util.Util;

///////////////////////////////////////////////////////////////////////////////
// 요금표
//

public class PriceList extends Base implements AdapterView.OnItemClickListener, View.OnClickListener
{
	/**
	 * Both dialog ids are unique within this screen. DLG_PROGRESS is shown by onSearchPrice and
	 * dismissed in onRecvPriceS.
	 */
	final int DLG_PROGRESS 			= 1;

	/**
	 * The start text is sent as typed, even when empty; only the destination has a length check.
	 */
	EditText	m_EditStart;
	EditText	m_EditDest;
	Button    	m_BtnSearch;
	Button    	m_BtnClose;
	
	/**
	 * Holds references to the entries of mData.ListPrice. DrawList rebuilds it from scratch each
	 * time.
	 */
	ListItemAdapter  m_ListAdapter;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        init();
	}

    private void init()
    {
		// requestWindowFeature must run before setContentView, or Android throws. The spinner
		// stays hidden until a search starts.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false);
		
		setContentView(R.layout.screen_price_list); // 화면 등록

		//{{////////////////////////////////////////////////////
		// 요금 리스트 
		ListView listView = (ListView) findViewById(R.id.lv_items_price);
		// The adapter starts empty; onResume fills it through DrawList. While its count is zero,
		// the android.R.id.empty view shows instead.
		m_ListAdapter = new ListItemAdapter(this);
		listView.setAdapter(m_ListAdapter);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(this);
		listView.setEmptyView((TextView) findViewById(android.R.id.empty));
		
		//-----------------------------------------------
		// 엔터 키 입력 시 검색
		m_EditStart = ((EditText)findViewById(R.id.et_price_start));
		m_EditStart.setOnKeyListener(new android.view.View.OnKeyListener() 
		{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				// Reacting only on key release means one Enter press runs one search, not one for
				// down and one for up. Returning false lets the field still handle the key itself.
				if( event.getAction() == KeyEvent.ACTION_UP)
				{
					if( event.getKeyCode() == KeyEvent.KEYCODE_ENTER )
					{
						onSearchPrice();
					}
				}
				return false;
			}
		});

		//-----------------------------------------------
		// 엔터 키 입력 시 검색
		m_EditDest = ((EditText)findViewById(R.id.et_price_dest));
		// Only the destination field has a watcher, because its length alone decides whether the
		// search button is enabled.
		m_EditDest.addTextChangedListener(new SearchFieldWatcher());
		
		m_EditDest.setOnKeyListener(new android.view.View.OnKeyListener() 
		{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				if( event.getAction() == KeyEvent.ACTION_UP)
				{
					if( event.getKeyCode() == KeyEvent.KEYCODE_ENTER )
					{
						onSearchPrice();
					}
				}
				return false;
			}
		});
		
		m_BtnSearch = (Button)findViewById(R.id.btn_price_search);
		m_BtnSearch.setOnClickListener(this); 
		// Starts disabled; SearchFieldWatcher enables it at two characters. The Enter path skips
		// the button, so onSearchPrice repeats the length check.
		m_BtnSearch.setEnabled(false);
		
		//{{-----------------------------------------
		m_BtnClose = ((Button)findViewById(R.id.btn_price_close));
		m_BtnClose.setOnClickListener(this); 
    }
	
    //-------------------------------------------------------------------------
    @Override
    protected void onResume() 
    {
    	// Clearing the destination fires SearchFieldWatcher with an empty string, which disables
    	// the search button again.
    	m_EditStart.setText("");
    	m_EditDest.setText("");
    	// Applied on every resume, so a theme chosen on another screen shows when the user
    	// returns.
    	onUpdateTheme();
    	
    	DrawList();
    	super.onResume();
	}
   
    //-------------------------------------------------------------------------
    private void onUpdateTheme()
    {
    	m_BtnSearch.setBackgroundResource( mApp.m_BtnShapeResID );
    	m_BtnClose.setBackgroundResource( mApp.m_BtnShapeResID );
    }

    //-------------------------------------------------------------------------
	public void DrawList()
	{
		// Clearing and then re-adding every entry keeps the adapter matching mData.ListPrice. For
		// example, three entries give a title ending in "[요금 : 3건]".
		m_ListAdapter.clear();
		
		for( DataManager.ObjPrice data : mData.ListPrice )
		{
			m_ListAdapter.add(data);
		}

		m_ListAdapter.notifyDataSetChanged();
		String title = String.format("%s [요금 : %d건]", getString(R.string.title_price_list), m_ListAdapter.getCount());
		setTitle(title);
	}

    //---------------------------------------------------------------
    @Override	
    protected Dialog onCreateDialog(int id) 
    {
    	// Only DLG_PROGRESS is built here; any other id goes to the base class.
    	switch(id)
    	{
    	case DLG_PROGRESS:
    	{
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage( "요금 검색중..." );
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
            return dialog;
    	}
    	}//switch(id)	    	

		return super.onCreateDialog(id);
    }

    @Override
    protected void onStop() 
    {
		// Hides the soft keyboard when the screen stops, so it does not stay over the next screen.
		HideKeyBoard();
		super.onStop();
    }

    public void HideKeyBoard()
	{
		try
		{
			// With no focused view there is no window token to pass. Any exception in this block
			// is caught and ignored.
			if( getCurrentFocus() != null )
			{
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		}
		catch(Exception e) {}
	}
    
	    //-------------------------------------------------------------------------
	    @Override
	    public void onClick(View v) 
	    {
	    	switch(v.getId())
	    	{
	    	case R.id.btn_price_close:
	    		onBackPressed();
	    		break;
	    	case R.id.btn_price_search:
	    		onSearchPrice();
	    		break;
	    	}//switch(v.getId())
	    }

		private void onSearchPrice() 
		{
			String smemo = m_EditStart.getText().toString();
			String dmemo = m_EditDest.getText().toString();
			
			// Needs two or more characters, the same limit SearchFieldWatcher uses (length > 1). A
			// one-character destination gets a toast, and focus goes back to the destination
			// field.
			if(dmemo.length() < 2 )
			{
				Toast.makeText(this, "[도착지] 2자 이상 입력하세요!", Toast.LENGTH_SHORT).show();
				m_EditDest.requestFocus();
				return;
			}

			// The progress dialog and the title spinner stay up until onRecvPriceS runs for
			// the server reply.
			showDialog( DLG_PROGRESS );
			// The dialog and the title spinner stay up until onRecvPriceS runs.
			setProgressBarIndeterminateVisibility(true);
			// The request is sent and this method returns; the results arrive later through
			// onRecvPriceS.
			mApp.sendSearchPrice(smemo, dmemo);
			
			HideKeyBoard();
		}

	    //---------------------------------------------------------------------
	    @Override
	    public void onRecvPriceS(Message msg)
		{
			// Redraws from mData.ListPrice, so the list shows whatever that list holds when the
			// reply arrives.
			DrawList();
			setProgressBarIndeterminateVisibility(false);
			dismissDialog(DLG_PROGRESS);
		}


	    //-------------------------------------------------------------------------
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	    {
	    	// A null item ends the handler, so no alert opens.
	    	DataManager.ObjPrice item = m_ListAdapter.getItem(position);
	    	if( item == null )
	    		return;
	    	detail(item); 
	    }
	    
		//-------------------------------------------------------------------------
		private void detail(DataManager.ObjPrice item)
		{
			// Builds a three-part message: start, destination, a blank line, then the amount
			// formatted by Util.formatMoney with the suffix 원.
			String szMemo = String.format("출발:%s\n도착:%s\n\n금액:%s원", item.m_SMemo, item.m_DMemo, Util.formatMoney(item.m_Price));
		
			AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
			alert_confirm.setIcon(R.drawable.ic_cup);
			alert_confirm.setCancelable(true);
	        alert_confirm.setTitle("요금 상세정보");
	        alert_confirm.setMessage(szMemo);
	        alert_confirm.show(); 
		}
	    
		/**
		 * Caches the three TextViews of one row, so findViewById runs only when a row is first
		 * inflated.
		 */
		private static class ViewItem 
		{
			private TextView tv_text1;
			private TextView tv_text2;
			private TextView tv_text3;
		}
		
		/**
		 * A non-static inner class, so getView can read mApp from the activity.
		 */
		private class ListItemAdapter extends ArrayAdapter<DataManager.ObjPrice> 
		{
			private final LayoutInflater	mLayoutInflater;
			
			ListItemAdapter(Context context) 
			{
				super(context, 0);
				mLayoutInflater = LayoutInflater.from(context);
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view = null;
				ViewItem item = null;
				
				// A null convertView means a new row is inflated and its holder is stored as the
				// tag. Otherwise the recycled row and its holder are reused.
				if( convertView == null )
				{
					view = mLayoutInflater.inflate(R.layout.item_price, parent, false);
					
					item = new ViewItem();
					item.tv_text1	= (TextView) view.findViewById(R.id.tv_item_smemo);
					item.tv_text2	= (TextView) view.findViewById(R.id.tv_item_dmemo);
					item.tv_text3	= (TextView) view.findViewById(R.id.tv_item_price);

					view.setTag(item);
				}
				else
				{
					view = convertView;
					item = (ViewItem) view.getTag();
				}

				// The background is set on every bind, because a recycled row still carries the
				// colour of its earlier position. The colour comes from
				// mApp.mActivity.onGetListColor.
				view.setBackgroundResource(mApp.mActivity.onGetListColor(position));
				
				DataManager.ObjPrice data = getItem(position);
				
				item.tv_text1.setText("출발:"+data.m_SMemo);
				item.tv_text2.setText("도착:"+data.m_DMemo);  
				item.tv_text3.setText(Util.formatMoney(data.m_Price)+"원");
				return view;
			}
		}//class ListItemAdapter
		
		
	    public class SearchFieldWatcher implements TextWatcher 
	    {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Enabled only from two characters on: one character disables the button, and two
				// enable it.
				m_BtnSearch.setEnabled(s.length() > 1);
			}

			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	    }
}
