/*
 * Lets the user place a ride or taxi request from a map: the point under the fixed centre pin
 * becomes the departure point, and nearby riders are shown as markers. onInit picks a start
 * position, either the saved GPS fix or fixed fallback coordinates, and loads the map
 * asynchronously. onMapReady then wires the camera and marker listeners. Camera moves and map
 * touches feed onMapGetLocation. It reverse-geocodes the centre into the departure field and, at
 * most once every few seconds, asks the server for rider positions, which onEventRiderPos draws as
 * markers. Typing an address runs the other way, through mPosFindEventHandler, which moves the
 * camera to the found point. Submitting goes through two confirm dialogs and then mApp.sendCaba,
 * using the shared mXPos/mYPos integers.
 */
package belvaNia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import belvaNia.http.Procedure;
import belvaNia.manager.Protocol;
import belvaNia.service.LocationFindGoogle;
import belvaNia.util.Util;

/**
 * Activity that reacts to its own buttons and to the async map load; server replies arrive through
 * the Base callbacks onReceiveEvent and onRecvCabaCancel.
 */
public class CabaAdd extends Base implements View.OnClickListener, OnMapReadyCallback {

	private RelativeLayout m_ray_map = null;	// 지도
	private EditText m_et_dpt_memo = null;		// 출발지
	private EditText m_et_arv_memo = null;		// 도착지
	
	private GoogleMap m_google_map = null;		// google map object
	private SupportMapFragment m_frg_map = null;
	private LinearLayout m_lay_caba_search = null;		// 검색
	private RadioButton m_rb_caba_req = null;			// 콜바요청
	private RadioButton m_rb_taxi_req = null;			// 택시요청
	private LinearLayout m_lay_location = null;
	private ImageView m_iv_location = null;
	private ImageView m_iv_shadow = null;
	private LinearLayout m_lay_dpt_my_locate = null;	// 현재 위치
	private ImageView m_iv_dpt_my_locate = null;
	Button m_BtnCabaAdd = null;
	Button m_BtnCabaClose = null;
	private Button m_btn_caba_time_set = null;	// 요청 시간
	private Button m_btn_caba_cancel = null;
	
	/**
	 * Current departure position in degrees; map lookups, address searches and the locate button
	 * all overwrite it.
	 */
	private double m_cur_lat = 0;
	private double m_cur_lng = 0;
	/**
	 * Integer forms of the current position produced by Util, with X taken from longitude and Y
	 * from latitude; these are what sendCaba receives. They stay 0 when onInit falls back to the
	 * fixed coordinates.
	 */
	private int mXPos = 0;
	private int mYPos = 0;
	/**
	 * Start target read once by onMapReady, so onInit must set it before the map finishes loading.
	 */
	private LatLng m_cur_latlon = null;
	private boolean m_is_my_loc = false;
	/**
	 * True from an ACTION_DOWN inside the map until the matching ACTION_UP; while it is set,
	 * camera changes do not trigger a location lookup.
	 */
	private boolean m_is_map_touch = false;
	/**
	 * Set by the camera listener: true after a change made while no finger was down, false after a
	 * change during a touch. onMotionActionUp reads it to decide whether the lift still needs a
	 * lookup.
	 */
	private boolean m_is_camera_changed = false;
	/**
	 * Wall-clock milliseconds of the last rider-position request; 0 means none has been sent yet,
	 * so the first lookup always sends.
	 */
	private long m_rider_request_time = 0;
	final int DLG_PROGRESS		= 1;
	/**
	 * Number entered in the time dialog; 0 means none is set. When positive it is prefixed to the
	 * departure memo and passed to sendCaba.
	 */
	private int m_req_time = 0;
	
	public LocationFindGoogle m_location_find_google = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.screen_cabaadd);
		onInit();
	}
	
	/**
	 * Binds views and listeners, chooses the start position, then calls onInitMap. The map is
	 * started only after m_cur_latlon is set, because onMapReady centres on it.
	 */
	private void onInit() {
		m_ray_map = (RelativeLayout) findViewById(R.id.ray_map);
		m_et_dpt_memo = (EditText) findViewById(R.id.et_caba_dpt_memo);
		m_et_arv_memo = (EditText) findViewById(R.id.et_caba_arv_memo);
		m_lay_caba_search = (LinearLayout) findViewById(R.id.lay_caba_search);
		m_rb_caba_req = (RadioButton) findViewById(R.id.rb_caba_req);
		m_rb_taxi_req = (RadioButton) findViewById(R.id.rb_taxi_req);
		m_BtnCabaAdd = (Button) findViewById(R.id.btn_caba_add);
		m_BtnCabaClose = (Button) findViewById(R.id.btn_caba_close);
		m_btn_caba_time_set = (Button) findViewById(R.id.btn_caba_time_set);
		m_iv_location = (ImageView) findViewById(R.id.iv_location);
		m_lay_location = (LinearLayout) findViewById(R.id.lay_location);
		m_iv_shadow = (ImageView) findViewById(R.id.iv_shadow);
		
		m_lay_dpt_my_locate = (LinearLayout) findViewById(R.id.lay_dpt_my_locate);
		m_iv_dpt_my_locate = (ImageView) findViewById(R.id.iv_dpt_my_locate);
		m_btn_caba_cancel = (Button) findViewById(R.id.btn_caba_cancel);
		
		m_lay_dpt_my_locate.setOnClickListener(this);
		m_lay_caba_search.setOnClickListener(this);
		m_BtnCabaAdd.setOnClickListener(this);
		m_BtnCabaClose.setOnClickListener(this);
		m_btn_caba_time_set.setOnClickListener(this);
		m_btn_caba_cancel.setOnClickListener(this);

		m_location_find_google = new LocationFindGoogle();
		// Both saved coordinates must be positive to count as a fix, so a saved position with a
		// zero or negative coordinate takes the fallback branch.
		if (mData.SaveGPS.m_TempLatitude > 0 && mData.SaveGPS.m_TempLongitude > 0) {
			m_cur_lat = mData.SaveGPS.m_TempLatitude;
			m_cur_lng = mData.SaveGPS.m_TempLongitude;
			mXPos = Util.getLongitude(m_cur_lng);
			mYPos = Util.getLatitude(m_cur_lat);
			
			m_et_dpt_memo.setText(mData.SaveLocate.m_LocateName);
			m_cur_latlon = new LatLng(m_cur_lat, m_cur_lng);
			m_iv_dpt_my_locate.setBackgroundResource(R.drawable.ic_located_press);
			m_is_my_loc = true;
		} else {
			// Fixed fallback point; mXPos/mYPos stay 0 until a map lookup or search sets them.
			m_cur_lat = 35.2011833190918;
			m_cur_lng = 128.11920166015625;
			mXPos = 0;
			mYPos = 0;
			m_cur_latlon = new LatLng(m_cur_lat, m_cur_lng);
			m_is_my_loc = false;
			m_iv_dpt_my_locate.setBackgroundResource(R.drawable.ic_located);
			
			Toast.makeText(this, getString(R.string.label_caba_no_search_location), Toast.LENGTH_SHORT).show();
		}
		
		// Starts with no time set, matching the branch onTimeSet uses for an entry of 0.
		m_btn_caba_time_set.setText(getString(R.string.label_caba_on_time_set_ok_1));
		m_req_time = 0;
		
		onInitMap();
		
		m_et_dpt_memo.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// The Done key on the departure field starts the same forward address search as tapping
		// the search layout.
		m_et_dpt_memo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (m_et_dpt_memo != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(m_et_dpt_memo.getWindowToken(), 0);
					m_location_find_google.findPos(mPosFindEventHandler, m_et_dpt_memo.getText().toString());
				}
				// Returning false lets the default editor handling still run after the search
				// starts.
				return false;
			}
		});
	}
	
	/**
	 * If the fragment is not found, onMapReady never runs and m_google_map stays null; the methods
	 * that use the map check for that.
	 */
	private void onInitMap() {
		m_frg_map = (SupportMapFragment) this.getSupportFragmentManager()
				.findFragmentById(R.id.map_caba);
		if (m_frg_map != null) {
			m_frg_map.getMapAsync(this);
		}
	}
	
	/**
	 * Shows a confirm dialog; OK starts a direct phone call to pda_num through a tel: URI, and the
	 * close button only dismisses.
	 */
	private void onRiderCall(String title, final String pda_num) {
		final AlertDialog.Builder alert_rider_call_dialog = new AlertDialog.Builder(this);
		alert_rider_call_dialog.setTitle(getString(R.string.label_caba_rider_call_title));
		alert_rider_call_dialog.setIcon(android.R.drawable.ic_dialog_info);
		alert_rider_call_dialog.setMessage(title + getString(R.string.label_caba_rider_call_message));
		alert_rider_call_dialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + pda_num));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		alert_rider_call_dialog.setNegativeButton(R.string.close, null);
		alert_rider_call_dialog.show();
	}
	
	
	@Override
	protected void onResume() {
		// Reapplies the button backgrounds from mApp on every resume, so a theme change made on
		// another screen shows up when the user returns.
		onUpdateTheme();
		super.onResume();
	}

	private void onUpdateTheme() {
		m_BtnCabaAdd.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnCabaClose.setBackgroundResource(mApp.m_BtnShapeResID);
		m_btn_caba_time_set.setBackgroundResource(mApp.m_BtnShapeResID);
		m_btn_caba_cancel.setBackgroundResource(mApp.m_BtnBgResID);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_caba_add:
			// An empty departure field stops the request before any dialog opens.
			if (m_et_dpt_memo.getText().toString().equals("")) {
				Toast.makeText(this, "출발 주소를 입력해주세요.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			final LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			final View popup_add_dialog_layout = inflater.inflate(R.layout.popup_app_exit, null);
			final AlertDialog.Builder alert_append_dialog = new AlertDialog.Builder(this);
			alert_append_dialog.setTitle(getString(R.string.label_caba_pos_find_title));
			alert_append_dialog.setView(popup_add_dialog_layout);
			alert_append_dialog.setIcon(android.R.drawable.ic_dialog_info);
			// First of two confirmations: this one repeats the departure text, and its OK opens
			// the second dialog in onCabaAdd.
			alert_append_dialog.setMessage(m_et_dpt_memo.getText() + getString(R.string.label_caba_pos_find_message));
			alert_append_dialog.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onCabaAdd();
				}
			});
			alert_append_dialog.setNegativeButton(R.string.close, null);
			alert_append_dialog.show();
			break;
		case R.id.btn_caba_time_set:
			onTimeSet();
			break;
		case R.id.lay_dpt_my_locate:
			onMoveMapMyPoint();
			break;
		case R.id.btn_caba_close:
			onBackPressed();
			break;
		case R.id.btn_caba_cancel:
			// The progress dialog stays up until onRecvCabaCancel or the EXCEPTION branch of
			// onReceiveEvent dismisses it.
			showDialog(DLG_PROGRESS);
			mApp.sendCmd(Protocol.CMD_CABA_CANCEL);
			break;
		case R.id.lay_caba_search:
			// Hides the keyboard before searching, so the result toast or camera move is not
			// covered.
			if (m_et_dpt_memo != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(m_et_dpt_memo.getWindowToken(), 0);
				m_location_find_google.findPos(mPosFindEventHandler, m_et_dpt_memo.getText().toString());
			}
			break;
		}
	}
	
	/**
	 * Uses the same positive-coordinates check as onInit. With a fix it recentres at zoom 15,
	 * animated only if the map is ready; otherwise it only shows a toast.
	 */
	private void onMoveMapMyPoint() {
		if (mData.SaveGPS.m_TempLatitude > 0 && mData.SaveGPS.m_TempLongitude > 0) {
			m_cur_lat = mData.SaveGPS.m_TempLatitude;
			m_cur_lng = mData.SaveGPS.m_TempLongitude;
			m_cur_latlon = new LatLng(m_cur_lat, m_cur_lng);
			mXPos = Util.getLongitude(m_cur_lng);
			mYPos = Util.getLatitude(m_cur_lat);
			
			if (m_google_map != null) {
				CameraPosition cp = new CameraPosition.Builder().
						target(m_cur_latlon).
						zoom(15).
						build();
				
				m_google_map.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
			}
			
			m_is_my_loc = true;
			m_iv_dpt_my_locate.setBackgroundResource(R.drawable.ic_located_press);
		} else {
			Toast.makeText(this, getString(R.string.label_caba_onmovemapmypoint), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The dialog title follows the radio choice: the ride title when the ride request is checked,
	 * the taxi title otherwise.
	 */
	private void onCabaAdd() {
		String labelTitle = "";
		if(m_rb_caba_req.isChecked()) {
			labelTitle = getString(R.string.label_caba_add_title);
		} else {
			labelTitle = getString(R.string.label_caba_taxi_add_title);
		}
		
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		final View popup_add_dialog_layout = inflater.inflate(R.layout.popup_app_exit, null);
		final AlertDialog.Builder alert_append_dialog = new AlertDialog.Builder(this);
		alert_append_dialog.setTitle(labelTitle);
		alert_append_dialog.setIcon(android.R.drawable.ic_dialog_info);
		alert_append_dialog.setMessage(labelTitle + getString(R.string.label_caba_add_message));
		alert_append_dialog.setView(popup_add_dialog_layout);
		alert_append_dialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The radio state is read again when OK is pressed, not when the dialog opened.
				boolean is_call = m_rb_caba_req.isChecked();
				showDialog(DLG_PROGRESS);
				String memo = m_et_dpt_memo.getText().toString();
				// Example: m_req_time 10 and memo "A" give "10", then the minutes label, then
				// ")A". A value of 0 leaves the memo unchanged.
				if (m_req_time > 0) {
					memo = m_req_time + getString(R.string.label_caba_minutes_later) + ")" + memo;
				}
				
				// Arguments are passed as departure memo, arrival memo, Y (latitude form), X
				// (longitude form), then the entered number.
				mApp.sendCaba(memo
						, m_et_arv_memo.getText().toString()
						, mYPos
						, mXPos
						, m_req_time);
				
				mApp.ViewToast(getString(R.string.label_caba_send_msg));
				// After sending, the app restarts the main activity on its menu tab instead of
				// waiting for a reply here.
				mApp.onChangeRestartMainActivity("TAB_MENU");
			}
		});
		alert_append_dialog.setNegativeButton(R.string.close, null);
		alert_append_dialog.show();
	}
	
	/**
	 * Reads a number in a dialog. An empty entry counts as 0 and clears the setting. Text that
	 * fails to parse, including a number too large for int, closes the dialog and keeps the
	 * previous value.
	 */
	private void onTimeSet() {
		final AlertDialog.Builder alert_append_dialog = new AlertDialog.Builder(CabaAdd.this);
		alert_append_dialog.setTitle(getString(R.string.label_caba_on_time_set_title));
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setHint(getString(R.string.label_caba_on_time_set_hint));
		alert_append_dialog.setView(input);
		alert_append_dialog.setNegativeButton(getString(R.string.label_alert_cancel), null);
		alert_append_dialog.setPositiveButton(getString(R.string.label_alert_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int req_time_temp = 0;
				if (!input.getText().toString().equals("")) {
					try {
						req_time_temp = Integer.parseInt(input.getText().toString());
					} catch (NumberFormatException e) {
						return;
					}
				}
				
				if (req_time_temp == 0) {
					m_req_time = 0;
					m_btn_caba_time_set.setText(getString(R.string.label_caba_on_time_set_ok_1));
				} else {
					m_req_time = req_time_temp;
					m_btn_caba_time_set.setText(m_req_time + getString(R.string.label_caba_on_time_set_ok_2));
				}
			}
		});
		alert_append_dialog.show();
	}
	
	/**
	 * Offsets the view's local drawing rectangle by its screen position, so it can be compared
	 * with raw screen coordinates from a MotionEvent.
	 */
	private boolean isViewInBounds(View view, int x, int y) {
		Rect outRect = new Rect();
		int[] location = new int[2];
		view.getDrawingRect(outRect);
		view.getLocationOnScreen(location);
		outRect.offset(location[0], location[1]);
		return outRect.contains(x, y);
	}

	@Override
    public boolean dispatchTouchEvent(MotionEvent event) {
		int X = (int)event.getRawX();
		int Y = (int)event.getRawY();
	    
		// A down outside the map skips the pin animation and leaves m_is_map_touch false, so the
		// later ACTION_UP returns early in onMotionActionUp.
		if (event.getAction() == MotionEvent.ACTION_DOWN &&
				!isViewInBounds(m_ray_map, X, Y)) {
			return super.dispatchTouchEvent( event );
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onMotionActionDown();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			onMotionActionUp();
			break;
		default:
			break;
		}
		
		return super.dispatchTouchEvent(event);
	} 
	
	/**
	 * Lifts the centre pin by half its own height and stretches its shadow to twice its width over
	 * 500 ms. setFillAfter keeps both in that state until the up animation replaces them.
	 */
	private void onMotionActionDown() {
		m_is_map_touch = true;
        TranslateAnimation ta = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, (float) 0.0,
                Animation.RELATIVE_TO_SELF, (float) 0.0,
                Animation.RELATIVE_TO_SELF, (float) 0.0,
                Animation.RELATIVE_TO_SELF, (float) -0.5);
        ta.setFillAfter(true);
        ta.setDuration(500);		
		m_iv_location.startAnimation(ta);

		ScaleAnimation sa = new ScaleAnimation(
				(float) 1.0, (float) 2.0,
				(float) 1.0, (float) 1.0,
				Animation.RELATIVE_TO_SELF,
				(float) 0.5, Animation.RELATIVE_TO_SELF,
				(float) 0.5);
        sa.setFillAfter(true);
        sa.setDuration(500);		
		m_iv_shadow.startAnimation(sa);
	}
	
	private void onMotionActionUp() {
		// Ignores an up whose down started outside the map.
		if (!m_is_map_touch) {
			return;
		}
		
		m_is_map_touch = false;
        // Reverses the lift over 300 ms, starting from the same offsets the down animation ended
        // on.
        TranslateAnimation ta = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, (float) 0.0,
                Animation.RELATIVE_TO_SELF, (float) 0.0,
                Animation.RELATIVE_TO_SELF, (float) -0.5,
                Animation.RELATIVE_TO_SELF, (float) 0.0);
        ta.setFillAfter(true);
        ta.setDuration(300);		
		m_iv_location.startAnimation(ta);

		ScaleAnimation sa = new ScaleAnimation(
				(float) 2.0, (float) 1.0,
				(float) 1.0, (float) 1.0,
				Animation.RELATIVE_TO_SELF,
				(float) 0.5, Animation.RELATIVE_TO_SELF,
				(float) 0.5);
        sa.setFillAfter(true);
        sa.setDuration(300);		
		m_iv_shadow.startAnimation(sa);

		// A drag sets m_is_camera_changed to false through camera changes during the touch, so the
		// lift does the lookup. A tap with no camera change keeps the true left by the last
		// settled move, whose lookup already ran.
		if (!m_is_camera_changed) {
			onMapGetLocation();
		}
	}
	
	/**
	 * Camera moves not made by a finger, such as the start animation, the locate button or a
	 * search result, do the lookup immediately. Moves during a touch wait for the lift.
	 */
	GoogleMap.OnCameraChangeListener mCameraChangeListener = new GoogleMap.OnCameraChangeListener() {
		@Override
		public void onCameraChange(CameraPosition camera_position) {
			if (!m_is_map_touch) {
				onMapGetLocation();
				m_is_camera_changed = true;
			}  else {
				m_is_camera_changed = false;
			}
		}
	};
	
	/**
	 * Reads the camera centre, starts the asynchronous reverse geocode into the departure field,
	 * and updates the integer position. It then sends a rider-position request if enough time has
	 * passed; the reply comes back through onReceiveEvent.
	 */
	private void onMapGetLocation() {
		if(m_google_map == null)
    		return;
		
		m_cur_lat = m_google_map.getCameraPosition().target.latitude;
		m_cur_lng = m_google_map.getCameraPosition().target.longitude;
		getAddressGeoCoding(m_cur_lat, m_cur_lng);
		mXPos = Util.getLongitude(m_cur_lng);
		mYPos = Util.getLatitude(m_cur_lat);
		
		long now_time = System.currentTimeMillis(); 
		// Elapsed seconds are truncated to int and must exceed 3. For example, 3.9 s gives 3 and
		// is skipped, while 4.0 s gives 4 and sends, so requests are at least four seconds apart.
		if (0 == m_rider_request_time || (int)((now_time - m_rider_request_time) / 1000.0) > 3) { 
			m_rider_request_time = now_time;
			int LatitudeY = Util.getLatitude(m_cur_lat);
			int LongitudeX = Util.getLongitude(m_cur_lng);
			mApp.m_http_mgr.send(Procedure.ie_App_Rider_GetRiderPos,
					"MainID=" + mData.DataLogin.m_nRMainCoID,
					"Xpos=" + LongitudeX,
					"Ypos=" + LatitudeY);
		}
	}
	
	/**
	 * Created on the thread that builds the activity, so it updates the departure field on that
	 * thread's looper. An empty result is ignored, keeping the previous text.
	 */
	private Handler mAddressFindEventHandler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			if (!message.obj.toString().equals("")) {
				m_et_dpt_memo.setText(message.obj.toString());
			}
		}
	};
	
	public void getAddressGeoCoding(double lat, double lng) {
		if (m_location_find_google != null) {
			m_location_find_google.find(mAddressFindEventHandler, lat, lng);
		}
	}
	
	/**
	 * Handles forward search results as integer coordinates in arg1 (latitude) and arg2
	 * (longitude). A non-positive arg1, or no map yet, shows the not-found toast. Otherwise it
	 * clears the locate icon and moves the camera without animation. That move fires the camera
	 * listener, which refreshes the address and the riders.
	 */
	private Handler mPosFindEventHandler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			if (m_google_map != null && message.arg1 > 0) {
				m_iv_dpt_my_locate.setBackgroundResource(R.drawable.ic_located);
				m_cur_lat = Util.getLatitude(message.arg1);
				m_cur_lng = Util.getLongitude(message.arg2);
				mXPos = Util.getLongitude(m_cur_lng);
				mYPos = Util.getLatitude(m_cur_lat);
				
				CameraPosition cp = new CameraPosition.Builder().
						target(new LatLng(m_cur_lat, m_cur_lng)).
						zoom(15).
						build();

				m_google_map.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
			} else { 
				Toast.makeText(CabaAdd.this, getString(R.string.label_caba_pos_find_toast), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Handles rider-position replies and request errors here; every other procedure goes to the
	 * Base handling.
	 */
	@Override
	public void onReceiveEvent(Message m, Procedure type)
	{
		switch (type) {
    		case ie_App_Rider_GetRiderPos:
    			onEventRiderPos();
    			break;
    		case EXCEPTION:
    			// The rider-position request fails without a progress dialog ever shown.
    			try {
    				dismissDialog(DLG_PROGRESS);
    			} catch (IllegalArgumentException e) {
    			}
    			// The error text is taken from the message object.
    			Toast.makeText(this, m.obj.toString(), Toast.LENGTH_SHORT).show();
    			break;
    		default:
    			super.onReceiveEvent(m, type);
    			break;
		}
	}
	
	/**
	 * Replaces every marker on the map, not just rider markers, with one marker per entry in the
	 * shared rider list. It does nothing until the map is ready.
	 */
	private void onEventRiderPos() {
		if(m_google_map == null)
    		return;
		
		m_google_map.clear();
		for (int i = 0; i < mData.ListGetRiderPos.getList().size(); i++) {
			Location location = new Location("");
	    	Location location_r = new Location("");
	    	location.setLatitude(m_cur_lat);
	    	location.setLongitude(m_cur_lng);
	    	location_r.setLatitude(Util.getLatitude(mData.ListGetRiderPos.getList().get(i).y_pos));
	    	location_r.setLongitude(Util.getLongitude(mData.ListGetRiderPos.getList().get(i).x_pos));
	    	
	    	LatLng latLng = new LatLng(location_r.getLatitude(), location_r.getLongitude());
	    	MarkerOptions options = new MarkerOptions();
			options.position(latLng);
			options.alpha(0.7f);
			// A car_type of 0 gets the ride icon; any other value gets the taxi icon.
			if (mData.ListGetRiderPos.getList().get(i).car_type == 0) {
				options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_caba_rider));
			} else {
				options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_taxi));
			}
			
			// Stores the map's marker id back on the list entry, so the marker click listener can
			// find the entry again.
			mData.ListGetRiderPos.getList().get(i).marker_id = m_google_map.addMarker(options).getId();
		}
	}

	@Override
	public void onRecvCabaCancel(Message m) {
		dismissDialog(DLG_PROGRESS);
		if (m.arg1 > 0) {
			mApp.ViewAlert(getString(R.string.label_caba_cancel_title)
				 , getString(R.string.label_caba_cancel_message1)
				 , Protocol.ALERT_OPTION.NONE);
		} else {
			mApp.ViewAlert(getString(R.string.label_caba_cancel_title)
					 , getString(R.string.label_caba_cancel_message2)
					 , Protocol.ALERT_OPTION.NONE);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != DLG_PROGRESS)
			return super.onCreateDialog(id);
		
		ProgressDialog dlg = new ProgressDialog(this);
		dlg.setMessage(getString(R.string.label_caba_data));
		dlg.setIndeterminate(true);
		dlg.setCancelable(true);
		return dlg;
	}

	@Override
	public void onMapReady(GoogleMap map) {
		m_google_map = map;
		
		m_google_map.setOnCameraChangeListener(mCameraChangeListener);
		CameraPosition cp = new CameraPosition.Builder().
				target(m_cur_latlon).
				zoom(15).
				build();

		m_google_map.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
		m_google_map.getUiSettings().setMyLocationButtonEnabled(true);
		m_google_map.getUiSettings().setZoomControlsEnabled(true);
		m_google_map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
		    @Override
		    public boolean onMarkerClick(final Marker marker) {
		    	// Linear search of the latest rider list by marker id. A match opens the call
		    	// dialog and returns true, which consumes the click. An unknown marker returns
		    	// false and keeps the map's default click behaviour.
		    	for (int i = 0; i < mData.ListGetRiderPos.getList().size(); i++) {
		    		if (mData.ListGetRiderPos.getList().get(i).marker_id.equals(marker.getId())) {
		    			String title = "";
		    			if (mData.ListGetRiderPos.getList().get(i).car_type == 0) {
		    				title = getString(R.string.label_caba) + ") ";
		    			} else {
		    				title = getString(R.string.label_caba_taxi) + ") ";
		    			}
		    			
		    			onRiderCall(title + mData.ListGetRiderPos.getList().get(i).r_num, mData.ListGetRiderPos.getList().get(i).r_pda);
		    			return true;
		    		}
		    	}
		       
		        return false;
		    }
		});
	}
}
