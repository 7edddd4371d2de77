/*
 * Merges the address results and the keyword results held in the shared mData into one list of
 * ObjItem entries and shows them in a ListView. When a saved location exists, each entry gets a
 * distance from it, and the list is sorted by that distance. Tapping a row returns the row's
 * coordinates to the caller as "ReqLat"/"ReqLon" with RESULT_OK and closes the screen. The close
 * layout finishes the screen without setting a result.
 */
package belvaNia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import belvaNia.manager.DataManager;
import belvaNia.util.Util;

/**
 * The screen's work happens once, in init() called from onCreate after the layout is set, because
 * init looks up views from R.layout.dialog_address_search.
 */
public class DialogAddressSearch extends Base implements View.OnClickListener {

	private ListView m_lv_address_search = null;
	private ListItemAdapter m_adapter = null;
	private LinearLayout m_lay_msa_close = null;
	private TextView m_tv_empty = null;
	private TextView m_tv_address_title = null;
	
	/**
	 * Built in init() from both result lists, then copied into m_adapter; the title's count is
	 * read from this list.
	 */
	Vector<ObjItem> mList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_address_search);
		setTitle("");
        
		init();
	}

	private void init(){
		
		mList = new Vector<ObjItem>();
		mList.clear();
		
		ObjItem _tmpObj = null;
		
		// Address results get an empty keyword, and getView uses that empty keyword to tell them
		// apart from keyword results.
		for(DataManager.objGetDaumMapAddress.Item item:mData.m_obj_address_list.getList()){
			_tmpObj = new ObjItem();
			_tmpObj.address = item.formatted_address;
			_tmpObj.keyword = "";
			_tmpObj.lat = item.lat;
			_tmpObj.lng = item.lng;
			// A distance is computed only when both saved coordinates are positive; otherwise dis
			// keeps its default of 0. m_X goes through Util.getLongitude and m_Y through
			// Util.getLatitude before the call.
			if(mData.SaveLocate.m_X > 0 &&
					mData.SaveLocate.m_Y > 0){
				_tmpObj.dis = Util.getDistance(
						Util.getLongitude(mData.SaveLocate.m_X),
						Util.getLatitude(mData.SaveLocate.m_Y),
						item.lng,
						item.lat);
			}
			mList.add(_tmpObj);
		}
		
		// Keyword results carry place_name as their keyword, so their rows show the place name
		// with the address in parentheses.
		for(DataManager.objGetDaumMapKeyWord.Item item:mData.m_obj_keyword_list.getList()){
			_tmpObj = new ObjItem();
			_tmpObj.address = item.formatted_address;
			_tmpObj.keyword = item.place_name;
			_tmpObj.lat = item.lat;
			_tmpObj.lng = item.lng;
			if(mData.SaveLocate.m_X > 0 &&
					mData.SaveLocate.m_Y > 0){
				_tmpObj.dis = Util.getDistance(
						Util.getLongitude(mData.SaveLocate.m_X),
						Util.getLatitude(mData.SaveLocate.m_Y),
						item.lng,
						item.lat);
			}
			mList.add(_tmpObj);
		}
		
		// nearest results first
		Collections.sort(mList,new Comparator<ObjItem>() {

			@Override
			public int compare(ObjItem arg0, ObjItem arg1) {
				// When no saved location exists, every dis is 0 and all compares return 0.
				// Collections.sort is stable, so address results then stay ahead of keyword
				// results in their source order.
				if(arg0.dis < arg1.dis) {return -1;}
				if(arg0.dis > arg1.dis) {return 1;}
				return 0;
			}
		});
		
		m_lay_msa_close = (LinearLayout) findViewById(R.id.lay_msa_close);
		m_lay_msa_close.setOnClickListener(this);
		
		m_tv_empty = (TextView) findViewById(R.id.tv_empty);
		m_tv_address_title = (TextView) findViewById(R.id.tv_address_title);
		
		m_lv_address_search = (ListView) findViewById(R.id.lv_address_search);
		
		m_adapter = new ListItemAdapter(DialogAddressSearch.this);
		m_lv_address_search.setAdapter(m_adapter);
		// The empty view is shown in place of the list when the adapter holds no rows.
		m_lv_address_search.setEmptyView(m_tv_empty);
		
		// The count comes from mList, which holds the same entries that are added to the adapter
		// next.
		m_tv_address_title.setText("검색 결과 : " + mList.size() + "건");
		
		for(ObjItem item:mList) {
			m_adapter.add(item);
		}
		m_adapter.notifyDataSetChanged();
	}
	
	private class ListItemAdapter extends ArrayAdapter<ObjItem> {

		LayoutInflater mLayoutInflater;
		DialogAddressSearch mContext;
		
		public ListItemAdapter(Context context) {
			super(context, 0);
			// The cast requires the adapter to be built with a DialogAddressSearch; any other
			// Context throws ClassCastException.
			mContext = (DialogAddressSearch) context;
			mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewItem mViewItem = null;
			
			// A row is inflated only when no recycled view is given. Its child views are cached in
			// a ViewItem tag so later binds skip findViewById.
			if(convertView == null){
				convertView = mLayoutInflater.inflate(R.layout.list_item_address, parent,false);
				mViewItem = new ViewItem();
				
				mViewItem.tvMapAddress = (TextView) convertView.findViewById(R.id.tv_map_address);
				mViewItem.tvMapKeyWord = (TextView) convertView.findViewById(R.id.tv_map_keyword);
				mViewItem.lay_address_item = (LinearLayout) convertView.findViewById(R.id.lay_address_item);
				convertView.setTag(mViewItem);
			}else{
				mViewItem = (ViewItem) convertView.getTag();
			}
			
			final ObjItem item = getItem(position);
			
			// An empty keyword marks an address result, shown alone. A keyword result shows the
			// place name plus its address wrapped in parentheses. VISIBLE must be set again
			// because a recycled row may have been set to GONE.
			if(item.keyword.equals("")){
				mViewItem.tvMapAddress.setText(item.address);
				mViewItem.tvMapKeyWord.setVisibility(View.GONE);
			}else{
				mViewItem.tvMapAddress.setText("(" + item.address + ")");
				mViewItem.tvMapKeyWord.setText(item.keyword);
				mViewItem.tvMapKeyWord.setVisibility(View.VISIBLE);
			}
			
			// The listener is set again on every bind, so a recycled row returns the item now at
			// its position, not the one it was inflated for.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent data = new Intent();					
					data.putExtra("ReqLat",item.lat);
					data.putExtra("ReqLon",item.lng);
					setResult(RESULT_OK,data);
					finish();
				}
			});
			
			return convertView;
		}
		
		class ViewItem {
			TextView tvMapAddress;
			TextView tvMapKeyWord;
			LinearLayout lay_address_item;
		}
	}
	
	/**
	 * dis stays 0 unless init computes a distance, so a 0 sorts first.
	 */
	public static class ObjItem{
		public String address = "";
		public String keyword = "";
		public double lat = 0;
		public double lng = 0;
		public double dis = 0;
	}
	@Override
	public void onClick(View v) {
		// Only the close layout is registered with this listener.
		switch (v.getId()) {
		case R.id.lay_msa_close:
			finish();
			break;
		}
	}

}
