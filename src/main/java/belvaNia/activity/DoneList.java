/*
 * Shows the order list kept in mData.ListDone. Each time the screen resumes, it calls onLoginOK
 * and sends CMD_DONES. The reply and later order events arrive through the onRecv* callbacks, and
 * each of those rebuilds the list with DrawList. Tapping a row stores that order in mData.DataDone
 * and requests its detail. DrawList also recounts state-0x04 orders into countOrder and asks the
 * main tab to reset its counts. The options menu switches to other screens, and Back asks to exit
 * the app.
 */
package belvaNia.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Comparator;

import belvaNia.manager.AppManager;
import belvaNia.manager.DataManager;
import belvaNia.manager.Protocol;

public class DoneList extends Base implements AdapterView.OnItemClickListener {
	/**
	 * Dialog id handled by onCreateDialog.
	 */
	final int DLG_PROGRESS = 1;

	ListItemAdapter m_ListAdapter;
	Dialog m_DlgOrder;
	Menu m_Menu;
	/**
	 * Set in init from mApp.getTabMain(). DrawList calls onCountReset on it, so init must run
	 * before any DrawList.
	 */
	MainForm m_TabMain = null;
	
    /**
     * Sorts ascending by m_State, so states 5, 3, 4 become 3, 4, 5. Equal states compare 0, and
     * since the sort is stable they keep their previous relative order.
     */
    public static final Comparator<DataManager.ObjOrder> SortDone = new Comparator<DataManager.ObjOrder>() {
        @Override
        public int compare(DataManager.ObjOrder _left, DataManager.ObjOrder _right) {

            if (_right.m_State == _left.m_State) {
                return 0;
            }
            return _left.m_State > _right.m_State ? 1 : -1;
        }
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs before the CMD_DONES request every time the screen comes back.
		onLoginOK();
		
		mApp.sendCmd(Protocol.CMD_DONES);
	}

	private void init() {
		
		setContentView(R.layout.screen_done);
		
		ListView lstItem = (ListView) findViewById(R.id.lv_items_nopage);
		lstItem.setAdapter(m_ListAdapter = new ListItemAdapter(this,mApp));
		lstItem.setTextFilterEnabled(true);
		lstItem.setOnItemClickListener(this);
		
		m_TabMain = mApp.getTabMain();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The chosen order goes into shared mData.DataDone, and m_MyOrder is set to true before
		// CMD_O_DETAIL is sent with the order id and 0.
		mData.DataDone = m_ListAdapter.getItem(position);
		mData.DataODetail.m_MyOrder = true;
		mApp.sendCmd(Protocol.CMD_O_DETAIL,mData.DataDone.m_OrderID,0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DLG_PROGRESS:
			ProgressDialog dialog = new ProgressDialog(DoneList.this);

			dialog.setMessage(getString(R.string.label_data_loading));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);

			return dialog;
		}

		return super.onCreateDialog(id);
	}

	@Override
	public void onRecvDoneS(Message msg) {
		// Base handling runs first, then the list is rebuilt from mData.ListDone.
		super.onRecvDoneS(msg);
		DrawList();
	}
	
	/**
	 * These order replies need no extra handling here and only redraw the list.
	 */
	@Override
	public void onRecvODetailFail(Message m){
		DrawList();
	}
	
	@Override
	public void onRecvOrder(Message m) {
		DrawList();
	}

	@Override
	public void onRecvOrderDel(Message m) {
		DrawList();
	}

	@Override
	public void onRecvOrderCancel(Message m) {
		DrawList();
	}
	
	@Override
	public void onRecvOrderWaitPC(Message m){
		// arg1 carries the order id and arg2 the new state.
		onOrderDoneUpdate(m.arg1,m.arg2);
	}
	
	@Override
	public void onRecvOrderDonePC(Message m){
		onOrderDoneUpdate(m.arg1,m.arg2);
	}
	
	@Override
	public void onRecvCabaChange(Message m) {
		super.onRecvCabaChange(m);
		DrawList();
	}
	
	/**
	 * Searches ListDone by id and updates only the first match, then redraws and stops. An unknown
	 * id changes nothing and does not redraw.
	 */
	public void onOrderDoneUpdate(int orderID,int state){
		for(DataManager.ObjOrder data:mData.ListDone){
			if(orderID == data.m_OrderID){
				data.m_State = state;
				DrawList();
				break;
			}
		}
	}
	
	public void DrawList() {
		m_ListAdapter.clear();
		// Reset before the loop so the count covers only this pass.
		countOrder = 0;
		// Locks the shared list object while it is read.
		synchronized (mData.ListDone) {
			for (DataManager.ObjOrder item : mData.ListDone) {
				
				// State 0x07 orders are left out. insert(item, 0) reverses source order before the
				// sort. For example, ListDone A(4), B(3), C(4) becomes C, B, A, and sorting by
				// state gives B, C, A.
				if(item.m_State != 0x07){
					m_ListAdapter.insert(item, 0);
				}
				// Only state 0x04 entries are counted, whether or not they are shown.
				if(item.m_State == 0x04)
					countOrder++;
			}
		}
		m_ListAdapter.sort(SortDone);
		m_ListAdapter.notifyDataSetChanged();
		// Called after countOrder is final, so the tab sees this pass's count.
		m_TabMain.onCountReset();
	}

	private static class ViewItem {
		ImageView iv_state;
		TextView tv_text1;
		TextView tv_text2;
	}

	/**
	 * Static, so it keeps AppManager to reach mActivity for the per-row background color.
	 */
	private static class ListItemAdapter extends ArrayAdapter<DataManager.ObjOrder> {
		private final LayoutInflater mLayoutInflater;
		private final Context m_context;
		private final AppManager mAppMgr;

		ListItemAdapter(Context context,AppManager AppMgr) {
			super(context, 0);
			m_context = context;
			mAppMgr = AppMgr;
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewItem mViewItem = null;
			int icon = 0;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_done,parent, false);
				mViewItem = new ViewItem();
				mViewItem.iv_state = (ImageView) convertView.findViewById(R.id.iv_item_done_state);
				mViewItem.tv_text1 = (TextView) convertView.findViewById(R.id.tv_item_done_smemo);
				mViewItem.tv_text2 = (TextView) convertView.findViewById(R.id.tv_item_done_dmemo);
				
				convertView.setTag(mViewItem);
			} else {
				mViewItem = (ViewItem) convertView.getTag();
			}

			DataManager.ObjOrder mDataDone = getItem(position);
			// The background is chosen by position, so row colors follow position after sorting
			// rather than the order itself.
			convertView.setBackgroundResource(mAppMgr.mActivity.onGetListColor(position));
			
			// Four states have their own icons, with 0x05 mapped to ic_done_state4 and 0x06 to
			// ic_done_state3. Any other state, such as one set by onOrderDoneUpdate, falls back to
			// the platform help icon.
			switch (mDataDone.m_State) {
				case 0x03:
					icon = R.drawable.ic_done_state1;
					break;
				case 0x04:
					icon = R.drawable.ic_done_state2;
					break;
				case 0x05:
					icon = R.drawable.ic_done_state4;
					break;
				case 0x06:
					icon = R.drawable.ic_done_state3;
					break;

				default:
					icon = android.R.drawable.ic_menu_help;
					break;
			}
				
			mViewItem.iv_state.setImageResource(icon);
			
			// Both memos are placed into formatted string resources, which add the surrounding
			// label text.
			String smemo = m_context.getString(R.string.label_done_list_smemo,mDataDone.m_SMemo);
			String dmemo = m_context.getString(R.string.label_done_list_dmemo,mDataDone.m_DMemo);
			
			mViewItem.tv_text1.setText(smemo);
			mViewItem.tv_text2.setText(dmemo);
			
			return convertView;
		}

	
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// The inflated menu is kept in m_Menu.
		m_Menu = menu;
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.main_menu, menu);

        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Each matched item switches screens through mApp.onChangeNextActivity, and unmatched ids
    	// do nothing.
    	switch(item.getItemId()) {
    		case R.id.menu_item_caba:
    			mApp.onChangeNextActivity(CabaAdd.class);
    			break;
    		case R.id.menu_item_money:
    			mApp.onChangeNextActivity(MoneyList.class);
    			break;
    		case R.id.menu_item_tongjang:
    			mApp.onChangeNextActivity(TongjangList.class);
    			break;
    		case R.id.menu_item_riderinfo:
    			mApp.onChangeNextActivity(RiderInfo.class);
    			break;
    		case R.id.menu_item_rider_report:
    			mApp.onChangeNextActivity(RiderReport.class);
    			break;
    		case R.id.menu_item_option:
    			mApp.onChangeNextActivity(Option.class);
    			break;

    	}
    	return false;
    }

    @Override
    public void onBackPressed() {
    	
    	// super.onBackPressed is not called, so Back does not close this screen directly.
    	// AlertAppExit runs instead.
    	AlertAppExit();
    	
    	return;
    }
    
    
}
