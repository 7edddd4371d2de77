/*
 * A location picker: the user narrows a list of areas by choosing a district in the spinner or by
 * sending a text search, or switches to GPS instead. Choosing a district sends a middle-areas
 * command through mApp. When the reply arrives, onRecvAreaS redraws the list from mData.ListArea.
 * Confirming an area in the dialog copies its coordinates and ids into mData.SaveLocate, calls
 * sendLocate, resets the recall flags and restarts the main activity on the order tab.
 * mData.SaveLocate also carries the search text, the chosen district id and the m_bSearch flag
 * between a search and the spinner's dismissal.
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

import belvaNia.manager.AppManager;
import belvaNia.manager.DataManager;
import belvaNia.manager.Protocol;
import belvaNia.user.QToast;
import belvaNia.widget.QSpinner;

public class LocateList extends Base implements AdapterView.OnItemClickListener, View.OnClickListener {

	ListItemAdapter m_ListAdapter;
	EditText m_EditSearch;
	Button m_BtnGPSUse, m_BtnSearch, m_BtnClose;
	QSpinner m_SpGuList;

	/**
	 * Set on item click and read later by the dialog's confirm button, which returns early if it
	 * is still null.
	 */
	DataManager.ObjArea m_SelectedArea = null;
	
	/**
	 * Starts false so the spinner's first selection callback, fired as the spinner initialises, is
	 * swallowed instead of sending a request.
	 */
	boolean m_bGuSelected = false;
	int m_nGuId = 0;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init();
		initGuList();
	}
	
	private void init() {
		// requestWindowFeature must run before setContentView, or Android throws; the progress
		// spinner starts hidden.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false);
		
		setContentView(R.layout.screen_locate);		
		
		ListView m_ListArea = (ListView)findViewById(R.id.lv_items_locate);
		m_ListAdapter = new ListItemAdapter(this, mApp);
		m_ListArea.setAdapter(m_ListAdapter);
		m_ListArea.setTextFilterEnabled(true);
		m_ListArea.setOnItemClickListener(this);		
		
		m_EditSearch = (EditText)findViewById(R.id.et_area_search);		
		m_EditSearch.setText(mData.SaveLocate.m_SearchData);
		m_EditSearch.addTextChangedListener(new SearchFieldWatcher());
		
		m_BtnSearch = (Button)findViewById(R.id.btn_area_search);
		m_BtnSearch.setOnClickListener(this);
		
		// Search needs at least two characters, the same rule SearchFieldWatcher applies: "ab"
		// enables the button, "a" disables it.
		if( mData.SaveLocate.m_SearchData.length() > 1 ) {
			m_BtnSearch.setEnabled(true);
		}
		else {
			m_BtnSearch.setEnabled(false);
		}
		
		m_BtnGPSUse = (Button)findViewById(R.id.btn_locate_gps_use);
		m_BtnGPSUse.setOnClickListener(this);
		
		m_BtnClose = (Button)findViewById(R.id.btn_locate_close);
		m_BtnClose.setOnClickListener(this);
		
		EditText edit = (EditText)findViewById(R.id.et_locate_name);
		// An empty saved name shows the placeholder label instead of a blank field.
		if( "".equals(mData.SaveLocate.m_LocateName))
			edit.setText(R.string.label_locate_selected);
		else
			edit.setText(mData.SaveLocate.m_LocateName);
	}
	
	private void initGuList() {
		
		m_SpGuList = (QSpinner)findViewById(R.id.sp_locate_gu);
	
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_locate_view);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		
		// Stays -1 if no district matches the saved m_GID, and the spinner then stays on the
		// header label.
		int nIndex = -1;
		int nSize = mData.ListGu.size();
		
		adapter.add(getString(R.string.label_gu));		
				
		for(int i = 0; i < nSize; i++) {
			DataManager.ObjGu data = mData.ListGu.get(i);
			adapter.add(data.m_Name);
			
			// position 0 is the header label, so districts start at 1
			if( data.m_ID == mData.SaveLocate.m_GID) {
				nIndex = i + 1;
			}
		}
		m_SpGuList.setAdapter(adapter);  
		
		if( nIndex > -1) m_SpGuList.setSelection(nIndex);
		
		m_SpGuList.setOnDialogDismissListener(new DialogInterface.OnDismissListener() {			
			@Override
			public void onDismiss(DialogInterface dialog) {
				
				// With no district chosen, nothing is reloaded. A pending search flag (set by
				// onSearchArea) reloads that district's middle areas once, because the flag is
				// cleared first.
				if( mData.SaveLocate.m_GID == 0 ) return;
				
				if(mData.SaveLocate.m_bSearch == true) {
					mData.SaveLocate.m_bSearch = false;
					setProgressBarIndeterminateVisibility(true);
					setTitle(R.string.label_data_loading);
					mApp.sendCmd(Protocol.CMD_MIDDLE_AREAS, mData.SaveLocate.m_GID);
				}
			}
		});
		
		m_SpGuList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// ignore the first callback fired when the spinner is initialised
				if(m_bGuSelected == false) {
					m_bGuSelected = true;
					return;
				}
				// The header row sets m_GID to 0 without sending a request, so the list is not
				// cleared.
				if( position == 0 ) {
					mData.SaveLocate.m_GID = 0;
				}
				else {
					// Clearing the flag stops the dismiss listener from sending a second request
					// for the same district.
					mData.SaveLocate.m_bSearch = false;
					setProgressBarIndeterminateVisibility(true);
					setTitle(R.string.label_data_loading);
					// Subtracting one undoes the header offset: spinner position 3 maps to ListGu
					// index 2.
					DataManager.ObjGu data = mData.ListGu.get(position-1);					
					mData.SaveLocate.m_GID = data.m_ID;					
					
					mApp.sendCmd(Protocol.CMD_MIDDLE_AREAS, data.m_ID);
				}				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	@Override
	protected void onResume() {
		// Runs after onCreate too, so the search field is empty on every resume, and the watcher
		// then disables the search button.
		m_EditSearch.setText("");
		
		// The GPS button is enabled only while the saved GPS state is on.
		m_BtnGPSUse.setEnabled(mData.SaveGPS.m_bGPSState);
		
		onUpdateTheme();
		DrawLocateList();
		super.onResume();
	}	
	private void onUpdateTheme() {
		m_SpGuList.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnSearch.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnGPSUse.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnClose.setBackgroundResource(mApp.m_BtnShapeResID);
	}
	
	
	@Override
	public void onRecvAreaS(Message _msg) {
		// Rebuilds the rows from the updated mData.ListArea and hides the progress indicator shown
		// when the request was sent.
		DrawLocateList();
		setProgressBarIndeterminateVisibility(false);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		m_SelectedArea = m_ListAdapter.getItem(position);		
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Base.LAYOUT_INFLATER_SERVICE);
		View content = inflater.inflate(R.layout.popup_app_exit, null);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.label_locate_dlg_title);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage( m_SelectedArea.m_Name );
		builder.setView( content );
		
		builder.setPositiveButton( R.string.label_locate_dlg_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if( m_SelectedArea == null ) return;				
				
				mData.SaveLocate.m_X = m_SelectedArea.m_X;
				mData.SaveLocate.m_Y = m_SelectedArea.m_Y;
				
				// A name with exactly one space, such as "A B", keeps only "A" as the locate name.
				// Names with no space or several spaces are kept whole.
				String[] value = m_SelectedArea.m_Name.split(" ");
				
				if(value.length == 2) {
					mData.SaveLocate.m_LocateName = value[0];
				}
				else {
					mData.SaveLocate.m_LocateName = m_SelectedArea.m_Name;
				}
				
				mData.SaveLocate.m_bGPSUse = false;				
				// m_Locate takes the district id and m_Locate2 the area id; all fields are set
				// before sendLocate is called.
				mData.SaveLocate.m_Locate = mData.SaveLocate.m_GID;
				mData.SaveLocate.m_Locate2 = m_SelectedArea.m_ID;
				
				mApp.sendLocate();				
				
				// Recall flags are reset and auto-call is turned off before the main activity
				// restarts on the order tab.
				mApp.m_bReCallReSet = true;
                mApp.m_bReCallMode = false;
                mApp.m_bReCallReOrder = false;
                mData.SaveLocate.m_bAutoCall = false;
                mApp.onChangeRestartMainActivity("TAB_ORDER");        
	        }
		});
		
		builder.setNegativeButton(R.string.label_locate_dlg_close, null);
		builder.show();
	}

	public void DrawLocateList() {
		// Clearing first keeps the adapter an exact copy of mData.ListArea, with no leftover rows
		// from an earlier district.
		m_ListAdapter.clear();
		
		int nSize = mData.ListArea.size();
		for(int i = 0; i < nSize; i++) {
			DataManager.ObjArea item = mData.ListArea.get(i);
			m_ListAdapter.add(item);
		}
		
		m_ListAdapter.notifyDataSetChanged();
		
		// The title appends the row count; with 5 areas it shows 5.
		setTitle(String.format("%s [지명 : %d건]", getString(R.string.title_locate_list), nSize));
	}

	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btn_area_search:
			onSearchArea();		
			break;
		case R.id.btn_locate_close:	
			onBackPressed();
			break;
		case R.id.btn_locate_gps_use:
			// If GPS is off, a toast is shown and the button is disabled rather than switching
			// modes.
			if(mData.SaveGPS.m_bGPSState) {
				mData.SaveGPS.m_bGPSRecvUpdate = true;
				mData.SaveLocate.m_bGPSUse = true;
				// The location manager is set up before the current position is sent.
				mApp.mService.setLocationManager();
				mApp.sendGPSPos();
				mApp.m_bReCallReSet = true;
				mApp.m_bReCallMode = false;
				mApp.m_bReCallReOrder = false;				
				mApp.onChangeRestartMainActivity("TAB_ORDER");								
			}
			else {
				QToast.showToast(this, R.string.msg_gps_not_use);
				m_BtnGPSUse.setEnabled(false);	
			}				
			break;
		}
	}

	public void onSearchArea() {		
		String strSearch = m_EditSearch.getText().toString();
		// The text and m_bSearch are saved so that the spinner's dismiss listener can reload the
		// district list after the search.
		mData.SaveLocate.m_SearchData = strSearch;
		mData.SaveLocate.m_bSearch  = true;
		mApp.sendSearchArea(mData.SaveLocate.m_GID, 1, strSearch);		
						
		HideKeyBoard();
	}
	
	@Override
	protected void onStop() {
		// Hides the soft keyboard so it does not stay open after the screen stops.
		HideKeyBoard();
		super.onStop();
	}	

	@Override
	public void onRecvRiderPos(Message _msg) {
		// Only a GPS failure reply raises an alert, and that alert uses the EXIT option.
		if(_msg.arg1 ==Protocol.GPS_LOCATE_FAIL) {
			mApp.ViewAlert("GPS 사용확인", "해당 프로그램은 GPS기능이 켜져 있지 않으면 사용하실수 없습니다.", Protocol.ALERT_OPTION.EXIT);
		}
	}

	/**
	 * Holds a row's two TextViews, stored as the view tag, so recycled rows skip findViewById.
	 */
	private static class ViewItem {
		private TextView tv_text1;
		private TextView tv_text2;
	}
	
	private static class ListItemAdapter extends ArrayAdapter<DataManager.ObjArea> {
		private final LayoutInflater mLayoutInflater;
		private final AppManager mAppMgr;
		
		ListItemAdapter(final Context context, final AppManager app) {
			// Passes resource 0 because getView inflates item_locate itself.
			super(context, 0);
			mAppMgr = app;
			mLayoutInflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewItem item;
			
			if(convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_locate, parent, false);
				item = new ViewItem();
				item.tv_text1 = (TextView)convertView.findViewById(R.id.tv_item_locate);
				item.tv_text2 = (TextView)convertView.findViewById(R.id.tv_item_locate2);
				convertView.setTag(item);
			}
			else {
				item = (ViewItem)convertView.getTag();
			}
			// The row background comes from the main activity's onGetListColor for this position.
			convertView.setBackgroundResource(mAppMgr.mActivity.onGetListColor(position));
			
			DataManager.ObjArea obj = getItem(position);			
			
			// Uses the same one-space rule as the dialog: "A B" fills both columns, and any other
			// name goes whole into the first column with the second left blank.
			String[] value = obj.m_Name.split(" ");
			
			if(value.length == 2) {
				item.tv_text1.setText(value[0]);
				item.tv_text2.setText(value[1]);
			}
			else {
				item.tv_text1.setText(obj.m_Name);
				item.tv_text2.setText("");			
			}
						
			return convertView;			
		}
		
	}
	
	public class SearchFieldWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {						
			// The search button needs at least two characters; deleting back to one disables it
			// again.
			if( s.length() > 1 ) {
				m_BtnSearch.setEnabled(true);
			}
			else {
				m_BtnSearch.setEnabled(false);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {			
		}
	}
	
	public void HideKeyBoard() { 		
		try {
			// With no focused view there is no window token, so nothing is done; any exception
			// from the input manager is swallowed.
			if( getCurrentFocus() != null) {
				InputMethodManager inputManager = (InputMethodManager)getSystemService(Base.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		}
		catch(Exception e) { } 		
	}
}
