/*
 * Lets the user pick up to four destination areas. Choosing a district in the spinner sends a
 * request for its areas, and the reply redraws the area list. Tapping a list row offers to add
 * that area to a free slot, or to remove it if it already fills one. The four slots live in
 * mData.DataCaba as ids and names, are mirrored into four text fields, and drive the list
 * checkboxes. The OK button makes the slots the order location, restarts the main screen on its
 * order tab and writes the slots to shared preferences; the GPS button switches to GPS location
 * instead.
 */
package belvaNia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import belvaNia.manager.AppManager;
import belvaNia.manager.DataManager;
import belvaNia.manager.Protocol;
import belvaNia.user.QToast;
import belvaNia.widget.QSpinner;

public class CabaLocate extends Base implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * One text field per destination slot; index i shows mData.DataCaba.mArName[i], so the size
	 * must match the four-step loops used throughout the class.
	 */
	EditText		m_DestName[] = new EditText[4];

	QSpinner		m_SpGuList;
	Button			m_BtnOk;
	Button			m_BtnDel;
	Button			m_BtnGPS;
	Button			m_BtnClose;

	ListItemAdapter m_ListAdapter;

	/**
	 * Layout ids in slot order; init binds m_DestName[i] to m_DestRes[i], so reordering these
	 * reorders the slots on screen.
	 */
	int m_DestRes[] = {
			R.id.et_caba_name1,	R.id.et_caba_name2,
			R.id.et_caba_name3,	R.id.et_caba_name4};

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		init();
		initGuList();
	}

    /**
     * The window feature has to be requested before setContentView or Android throws; the
     * title-bar spinner starts hidden and is shown only while areas load.
     */
    private void init(){
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false);

        setContentView(R.layout.screen_caba_locate);
		ListView listView = findViewById(R.id.lv_items_caba);
		listView.setAdapter((m_ListAdapter = new ListItemAdapter(this)));
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(this);

		m_BtnOk		= findViewById(R.id.btn_caba_ok);		m_BtnOk.setOnClickListener(this);
		m_BtnDel	= findViewById(R.id.btn_caba_del);		m_BtnDel.setOnClickListener(this);
		m_BtnClose	= findViewById(R.id.btn_caba_close);	m_BtnClose.setOnClickListener(this);
		m_BtnGPS	= findViewById(R.id.btn_caba_gps);		m_BtnGPS.setOnClickListener(this);

		for(int i=0; i<4 ; i++)
			m_DestName[i] = findViewById(m_DestRes[i]);
    }

	private void initGuList(){
		m_SpGuList = findViewById(R.id.sp_caba_gu);

		ArrayAdapter<String> sGuListAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_locate_view);
		sGuListAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

		// Position 0 of the spinner is a prompt label, so each district sits one place after its
		// list index. Example: with three districts where index 1 matches mGuId, select_pos
		// becomes 2; with no match it stays -1 and no selection is set.
		int select_pos = -1, _pos = 0;
		sGuListAdapter.add(getString(R.string.label_caba_locate_gu));
		for (DataManager.ObjGu _gu : mData.ListCabaGu) {
			sGuListAdapter.add(_gu.m_Name);
			if(_gu.m_ID == mData.DataCaba.mGuId)
				select_pos = _pos + 1;
			_pos++;
		}
		m_SpGuList.setAdapter(sGuListAdapter);
		if (select_pos > -1) m_SpGuList.setSelection(select_pos);

		m_SpGuList.setOnDialogDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface arg0) {
				int _guSelPos = mData.DataCaba.mGuId;
			}
		});
		m_SpGuList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// the first selection event comes from the initial setup and is skipped
				if(!m_bGuSelected){
					m_bGuSelected = true;
				} else {
					// Picking the prompt clears the district id without sending a request, so the
					// current area list stays as it is.
					if(position == 0){
						mData.DataCaba.mGuId = 0;
					} else {
						showDialog(DLG_PROGRESS);
						setProgressBarIndeterminateVisibility(true);
						setTitle(R.string.label_data_loading);

						// position - 1 undoes the prompt offset. The progress dialog opened above
						// is closed in onRecvCabaAreaS when the reply arrives.
						DataManager.ObjGu _gu = mData.ListCabaGu.get(position - 1);
						mData.DataCaba.mGuId = _gu.m_ID;
						mApp.sendCmd(Protocol.CMD_CABA_MIDDLE_AREAS, _gu.m_ID);
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	final int DLG_PROGRESS = 1;
	@Override
	protected Dialog onCreateDialog(int dlgctl){
		if(dlgctl == DLG_PROGRESS){
			ProgressDialog dlg = new ProgressDialog(this);
			dlg.setMessage(getString(R.string.label_data_loading));
			dlg.setIndeterminate(true);
			dlg.setCancelable(true);
			return dlg;
		}

		return super.onCreateDialog(dlgctl);
	}

	@Override
	protected void onResume() {
		// Each time the screen returns, the list and the four text fields are refilled from shared
		// data, so slot changes made elsewhere show up. The GPS button follows the saved GPS
		// state.
		onUpdateTheme();
		drawList();
		m_BtnOk.setEnabled(true);
		m_BtnDel.setEnabled(true);
		m_BtnGPS.setEnabled(mData.SaveGPS.m_bGPSState);

		for(int i=0; i<4 ; i++){
			m_DestName[i].setText(mData.DataCaba.mArName[i]);
		}

		super.onResume();
	}

	private void onUpdateTheme(){
		m_SpGuList.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnOk.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnDel.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnGPS.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnClose.setBackgroundResource(mApp.m_BtnShapeResID);
	}

	/**
	 * Read by the spinner listener; once it is set it stays true for the life of the activity.
	 */
	private boolean m_bGuSelected = false;

	@Override
	public void onRecvCabaAreaS(Message msg){
		drawList();

		dismissDialog(DLG_PROGRESS);
		setProgressBarIndeterminateVisibility(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		DataManager.ObjArea _Area = m_ListAdapter.getItem(position);
		if(_Area == null) return;

		// An id of 0 marks an empty slot. If the tapped area already fills a slot, the tap offers
		// removal instead of adding the area twice.
		for(int i=0; i<4; i++){
			int ar_id = mData.DataCaba.mArId[i];
			if(ar_id != 0){
				if(ar_id == _Area.m_ID){
					deleteAlert(i);
					return;
				}
			}
		}

		// When getAddIdIndex returns -1 no slot can take the area, so a toast is shown instead of
		// the add prompt.
		int _addIdx = mData.DataCaba.getAddIdIndex();
		if(_addIdx == -1){
			QToast.showToast(this, "더이상 [추가] 하실수 없습니다!");
		} else {
			addAlert(_Area, _addIdx);
		}
	}

	/**
	 * Writes one slot, or clears slots, in both DataCaba and the text fields. With a null area,
	 * _idx -1 clears all four and any other index clears only that one; with an area, _idx must be
	 * 0-3. The adapter refresh makes getView recompute the checkboxes from the new ids.
	 */
	public void setDestFilter(DataManager.ObjArea _Area, int _idx){
		if(_Area == null){
			if(_idx == -1){
				for(int i=0; i<4; i++){
					mData.DataCaba.mArId[i] = 0;
					mData.DataCaba.mArName[i] = "";
                	m_DestName[i].setText("");
				}
			} else {
				mData.DataCaba.mArId[_idx] = 0;
				mData.DataCaba.mArName[_idx] = "";
				m_DestName[_idx].setText("");
			}
		} else {
			mData.DataCaba.mArId[_idx] = _Area.m_ID;
			mData.DataCaba.mArName[_idx] = _Area.m_Name;
			m_DestName[_idx].setText(_Area.m_Name);
		}

		m_ListAdapter.notifyDataSetChanged();
	}

	/**
	 * Asks before storing the area in slot _addIdx; nothing changes unless the positive button is
	 * pressed.
	 */
	public void addAlert(final DataManager.ObjArea _Area, final int _addIdx){
    	AlertDialog.Builder	alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.label_caba_locate_dlg_title);
       	alert.setIcon(android.R.drawable.ic_dialog_info);

    	String msg = "[" + _Area.m_Name + "] 도착지를 선택창에 추가하시겠습니까?";
    	alert.setMessage(msg);

    	alert.setPositiveButton(R.string.dlg_caba_ok, new DialogInterface.OnClickListener() {
        	@Override
			public void onClick(DialogInterface dialog, int whichButton){
	       		setDestFilter(_Area, _addIdx);
    		}
    	});
    	alert.setNegativeButton(R.string.close, null);
    	alert.show();    		
	}

	/**
	 * Asks before clearing slot idx; the name in the message is read when the dialog opens.
	 */
	public void deleteAlert(final int idx){
		String ArName = mData.DataCaba.mArName[idx];

    	AlertDialog.Builder		alert = new AlertDialog.Builder(this);
		alert.setTitle("선택삭제");
       	alert.setIcon(android.R.drawable.ic_dialog_info);

       	String msg = "선택된 도착지 [" + ArName + "]\n삭제 하시겠습니까?";
       	alert.setMessage(msg);

       	alert.setPositiveButton("선택삭제", new DialogInterface.OnClickListener() {
        	@Override
			public void onClick(DialogInterface dialog, int whichButton){
				setDestFilter(null, idx);
    		}
    	});
    	alert.setNegativeButton(R.string.close, null);
    	alert.show();    		
	}

	/**
	 * Asks before clearing all four slots through setDestFilter(null, -1).
	 */
	public void deleteAlert(){
    	AlertDialog.Builder		alert = new AlertDialog.Builder(this);
		alert.setTitle("도착지 전체삭제");
       	alert.setIcon(android.R.drawable.ic_delete);

       	String msg = "선택된 도착지를 [전체삭제] 하시겠습니까?";
       	alert.setMessage(msg);

       	alert.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
        	@Override
			public void onClick(DialogInterface dialog, int whichButton){
				setDestFilter(null, -1);
    		}
    	});
    	alert.setNegativeButton(R.string.close, null);
    	alert.show();    		
	}

	/**
	 * Rebuilds the adapter from mData.ListCabaArea in order and puts the count in the title; for
	 * example, 12 areas add a count of 12 after the title label.
	 */
	public void drawList(){
		m_ListAdapter.clear();

		int cnt = mData.ListCabaArea.size();
		for(int i=0; i<cnt; i++){
			DataManager.ObjArea _Area = mData.ListCabaArea.get(i);
			m_ListAdapter.add(_Area);
		}

    	m_ListAdapter.notifyDataSetChanged();

		setTitle(String.format("%s [도착지 : %d건]", getString(R.string.title_caba_locate), cnt));
    }

    public void sendDestFilter(){
    	// Stops with a toast when isIdUsing reports that no slot is chosen.
    	if(!mData.DataCaba.isIdUsing()){
			QToast.showToast(this, "도착지를 [선택]해 주세요!");
			return;
		}

    	// Stores fixed coordinates of 1 and the slot text from DataCaba.getString() as the order
    	// location.
    	mData.SaveLocate.m_X = 1;
    	mData.SaveLocate.m_Y = 1;
    	mData.SaveLocate.m_LocateName = mData.DataCaba.getString();

    	mData.SaveLocate.m_bGPSUse	  = false;
		// Resets the recall flags and turns off auto call before the main activity restarts on its
		// order tab.
		mApp.m_bReCallReSet = true;
	   	mApp.m_bReCallMode = false;
	   	mApp.m_bReCallReOrder = false;
	   	mData.SaveLocate.m_bAutoCall = false;
	   	mApp.onChangeRestartMainActivity("TAB_ORDER");
    }

	/**
	 * Switches to GPS location only while m_bGPSState is set: it flags the next GPS reply for
	 * update, sends the current position, resets the recall flags and restarts on the order tab.
	 * Otherwise the button stays disabled until onResume reads the state again.
	 */
	private void onGpsUse(){
    	if(mData.SaveGPS.m_bGPSState){
    		mData.SaveGPS.m_bGPSRecvUpdate = true;
    		mData.SaveLocate.m_bGPSUse = true;
    		mApp.sendGPSPos();
    		mApp.m_bReCallReSet = true;
    		mApp.m_bReCallMode = false;
    		mApp.m_bReCallReOrder = false;
    		mApp.onChangeRestartMainActivity("TAB_ORDER");
    	} else {
    		QToast.showToast(this, R.string.msg_gps_not_use);
    		m_BtnGPS.setEnabled(false);
    	}
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
		 	case R.id.btn_caba_close:	onBackPressed();	break;
			// The slots are written to preferences after sendDestFilter returns, including when it
			// returned early because no slot was chosen.
			case R.id.btn_caba_ok:		sendDestFilter();
										setSharedDataRiderLocate();	break;
			case R.id.btn_caba_del:		deleteAlert();		break;
			case R.id.btn_caba_gps:		onGpsUse();			break;
		}
	}

	/**
	 * Saves each slot under keys built from its index; slot 2, for example, uses
	 * qtec_caba_area_2_id and qtec_caba_area_2_nm. commit writes synchronously before returning.
	 */
	public void setSharedDataRiderLocate(){
		int tot_cnt = 4;

		SharedPreferences pref = getSharedPreferences("JinJuPrefs", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		for(int i = 0; i < tot_cnt; i++){
			editor.putInt("qtec_caba_area_" + i + "_id", mData.DataCaba.mArId[i]);
			editor.putString("qtec_caba_area_" + i + "_nm", mData.DataCaba.mArName[i]);
		}

		editor.commit();
	}

	/**
	 * Row view holder stored in each row's tag, so a recycled row skips findViewById.
	 */
	private static class ViewItem {
		private CheckBox cb_select;
		private TextView tv_text1;
	}

	private static class ListItemAdapter extends  ArrayAdapter<DataManager.ObjArea> {
		private final AppManager	mApp;
		private final DataManager 	mData;

		private final LayoutInflater mLayoutInflater;

		/**
		 * Passes 0 as the layout resource because getView inflates the rows itself.
		 */
		ListItemAdapter(Context context) {
			super(context, 0);

			mApp = AppManager.getInstance();
			mData = DataManager.getInstance();

			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			ViewItem	item;
			if(convertView == null){
				convertView = mLayoutInflater.inflate(R.layout.item_caba_locate, parent, false);
				item = new ViewItem();
				item.cb_select = convertView.findViewById(R.id.cb_item_caba);
				item.tv_text1  = convertView.findViewById(R.id.tv_item_caba);
				convertView.setTag(item);
			} else {
				item = (ViewItem)convertView.getTag();
			}

			// The background depends on position, so it is set on every bind, recycled rows
			// included.
			convertView.setBackgroundResource(mApp.mActivity.onGetListColor(position));

			DataManager.ObjArea _Area = getItem(position);
			// A name of exactly two space-separated words shows only the first, so "A B" shows
			// "A". One word, or three or more, shows the full name.
			String ar_name[] = _Area.m_Name.split(" ");
			if(ar_name.length == 2){
				item.tv_text1.setText(ar_name[0]);
			} else {
				item.tv_text1.setText(_Area.m_Name);
			}
			// The box is checked when the area's id is in any slot. It is set on every bind so a
			// recycled row does not keep its old state.
			boolean bCheck = mData.DataCaba.isIdCheck(_Area.m_ID);
			item.cb_select.setChecked(bCheck);

			return convertView;
		}
	}
}
