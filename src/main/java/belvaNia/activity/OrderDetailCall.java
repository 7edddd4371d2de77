/*
 * Screen that lists the call numbers in DataManager's ListOrderCall and lets the user dial one by
 * tapping its row. init binds the list to a ListItemAdapter and the close button to finish, then
 * DrawList copies the shared list into the adapter. The adapter's getView fills each row. For rows
 * with a title, it sets a tap handler that places the call with ACTION_CALL and closes the screen.
 */
package belvaNia.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import belvaNia.manager.AppManager;
import belvaNia.manager.DataManager;
import belvaNia.util.Util;

public class OrderDetailCall extends Base implements AdapterView.OnItemClickListener, View.OnClickListener {

	ListItemAdapter m_ListAdapter;
	ListView listview = null;
	Button	mCallClose = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_order_detail_call);
		init();
	}

	public void init()
	{
		listview = (ListView) findViewById(R.id.lv_orderd_detail_call);
		mCallClose = (Button) findViewById(R.id.btn_order_call_close);
   		m_ListAdapter = new ListItemAdapter(this, mApp); /* 커런트 객체및 목록 */
		listview.setAdapter(m_ListAdapter);
		listview.setTextFilterEnabled(false);
		listview.setOnItemClickListener(this);
		mCallClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		DrawList();
	}
	/**
	 * Rebuilds the adapter from scratch. The shared list is locked while it is copied, so other
	 * code synchronizing on the same list cannot change it mid-loop. Calling this again after the
	 * list changes refreshes the rows.
	 */
	public void DrawList()
	{
		m_ListAdapter.clear();
		synchronized (mData.ListOrderCall)
		{
			for (DataManager.ObjOrderNumber item : mData.ListOrderCall)
			{
				m_ListAdapter.add(item);
			}
		}
		m_ListAdapter.notifyDataSetChanged();
	}
	/**
	 * Taps are handled by the listener set on each row's layout in getView, so this callback and
	 * onClick below do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Holds a row's views so a recycled row skips the findViewById lookups; it is stored as the
	 * row's tag.
	 */
	private static class ViewItem {
		LinearLayout lay_call;
		TextView tv_title;
		TextView tv_call_no;
		ImageView iv_image;
		
	}
	private static class ListItemAdapter extends ArrayAdapter<DataManager.ObjOrderNumber> {
		
		private final LayoutInflater mLayoutInflater;
		OrderDetailCall	mContext;
		AppManager	mApp = null;	
		DataManager	mData = DataManager.getInstance();
		
		/**
		 * The context must be an OrderDetailCall, because it is cast here and later used for
		 * startActivity and finish in the row handler. Any other context throws
		 * ClassCastException.
		 */
		ListItemAdapter(Context context, AppManager mApp) {
			super(context, 0);
			mLayoutInflater = LayoutInflater.from(context);
			mContext = (OrderDetailCall)context;
			this.mApp = mApp;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewItem viewItem = null;
			// New rows are inflated and given a ViewItem tag. Recycled rows reuse the views from
			// their tag, which is why every field is set again below.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_order_detail_call, parent, false);
				viewItem = new ViewItem();
				viewItem.lay_call = (LinearLayout)convertView.findViewById(R.id.lay_order_detail_call);
				viewItem.tv_title = (TextView) convertView.findViewById(R.id.tv_order_detail_title);
				viewItem.tv_call_no = (TextView) convertView.findViewById(R.id.tv_order_detail_number);
				viewItem.iv_image = (ImageView) convertView.findViewById(R.id.iv_order_detail_icon);
				convertView.setTag(viewItem);
			} else {
				viewItem = (ViewItem) convertView.getTag();
			}
			final DataManager.ObjOrderNumber obj = getItem(position);
			viewItem.tv_title.setText(obj.m_title);
			// An empty title marks a row that cannot be called. Its number is shown unformatted,
			// its icon is hidden, and a recycled row's click listener is taken off.
			if (obj.m_title.length() > 0)
			{
				viewItem.tv_call_no.setText(Util.formatTelNumber(obj.m_call_no));
				viewItem.iv_image.setVisibility(View.VISIBLE);
				viewItem.lay_call.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(android.content.Intent.ACTION_CALL, 
								Uri.parse("tel:"+obj.m_call_no));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
						// The screen closes right after the call starts.
						mContext.finish();
					}
				});
				
			}
			else
			{
				viewItem.tv_call_no.setText(obj.m_call_no);
				viewItem.iv_image.setVisibility(View.GONE);
				viewItem.lay_call.setOnClickListener(null);
			}
			
			return convertView;
		}
	}
}
