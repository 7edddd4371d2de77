/*
 * Lets the user pick a point on a Google map and return it, with a reverse-geocoded address, to
 * the calling activity. A typed query runs an address search, then a keyword search, and then
 * opens DialogAddressSearch. The picked coordinate moves the camera and is reverse-geocoded.
 * Dragging the map lifts a pin; on release, the camera centre is reverse-geocoded if it moved far
 * enough. Every HTTP reply comes back through onReceiveEvent from the inherited mHttp, and the
 * results are kept in the inherited mData.
 */
package belvaNia.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.net.URL;
import java.net.URLEncoder;

import belvaNia.http.Procedure;
import belvaNia.manager.Protocol;
import belvaNia.util.Util;

public class ActivityMap extends Base implements OnMapReadyCallback {

	/**
	 * Used after a pick in the dialog, and when a reverse-geocode reply arrives while the map is
	 * zoomed out to 7 or less.
	 */
	public final static float DEFAULT_ZOOM = 17f;
	public final static int REQUEST_DIALOG_SEARCH = 111;
	private EditText m_et_search = null;
	private LinearLayout m_lay_list = null;
	private LinearLayout m_lay_map = null;
	private ImageView m_iv_location = null;
	private ImageView m_iv_shadow = null;
	private TextView m_tv_memo = null;
	private GoogleMap m_google_map = null;
	private MapFragment m_search_map = null;
	/**
	 * Set only when a press starts inside the map layout, so a release counts as a drag only if it
	 * began on the map.
	 */
	private boolean m_is_map_touch = false;
	private String m_str_key = "";
	/**
	 * The current chosen point, which is returned by the set button and reverse-geocoded after
	 * moves.
	 */
	private double m_map_lng = 0;
	private double m_map_lat = 0;
	/**
	 * The point the camera was last moved to in code; a drag is measured against it to decide
	 * whether a new lookup is worth sending.
	 */
	private double m_pre_lng = 0;
	private double m_pre_lat = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		onInit();
	}

	private void onInit() {
		String mapKey = getIntent().getStringExtra(getString(R.string.key_map_search));

		m_et_search = (EditText) findViewById(R.id.et_map_serach);
		m_lay_list = (LinearLayout) findViewById(R.id.lay_map_list);
		m_lay_map = (LinearLayout) findViewById(R.id.lay_map_view);

		m_et_search.setText(mapKey);
		m_et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's Done action starts a search; other actions return false so
				// the system handles them.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(m_et_search.getWindowToken(), 0);
					onMapSearchDaum(m_et_search.getText().toString());
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.btn_map_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMapSearchDaum(m_et_search.getText().toString());
			}
		});
		m_tv_memo = (TextView) findViewById(R.id.tv_map_memo);
		m_iv_location = (ImageView) findViewById(R.id.iv_location);
		m_iv_shadow = (ImageView) findViewById(R.id.iv_shadow);
		m_search_map = (MapFragment)getFragmentManager().findFragmentById(R.id.map_choice);
		// The map arrives later in onMapReady, so m_google_map stays null until then and every map
		// use checks for that.
		m_search_map.getMapAsync(this);

		findViewById(R.id.lay_map_init).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCurLocation();
			}
		});
		findViewById(R.id.btn_set_smemo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns the current point and the memo text, which holds the last
				// reverse-geocoded full address.
				onFinish(m_map_lat, m_map_lng, m_tv_memo.getText().toString(), m_str_key);
			}
		});
		findViewById(R.id.lay_map_memo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the memo copies the resolved address into the search box so it can be
				// searched again.
				m_et_search.setText(m_tv_memo.getText().toString());
			}
		});
	}

	private void onFinish(double dbLatitude, double dbLongitude, String strSmemo, String strKeyword) {
		final Intent intent = new Intent();
		intent.putExtra("SMEMO", strSmemo);
		intent.putExtra("KEYWORD", strKeyword);
		intent.putExtra("YPOS", dbLatitude);
		intent.putExtra("XPOS", dbLongitude);
		// Copies the three region levels of the last reverse-geocoded address into shared data
		// before closing.
		mData.m_region_1depth_name = mData.m_obj_map_address.GetDepth1();
		mData.m_region_2depth_name = mData.m_obj_map_address.GetDepth2();
		mData.m_region_3depth_name = mData.m_obj_map_address.GetDepth3();
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void onMapSearchDaum(String address) {
		// Queries shorter than two characters only show a toast, and no request is sent.
		if (address.length() < 2) {
			Toast.makeText(this, "두 글자 이상 검색해주세요.", Toast.LENGTH_SHORT).show();
		} else {
			try {
				// The query is first prefixed by onSearchAdd, then URL-encoded. The reply arrives
				// as PROC_LOCATION_SEARCH_ADDRESS in onReceiveEvent.
				String apiURL = String.format(belvaNia.manager.AppManager.KAKAO_URL + "/v2/local/search/address.json?query=%s&appKey=YOUR_KAKAO_APP_KEY", URLEncoder.encode(onSearchAdd(address), "UTF-8"));
				URL url = new URL(apiURL);
				mHttp.send(Procedure.PROC_LOCATION_SEARCH_ADDRESS, url);
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}

	/**
	 * Second step of a search, started when the address-search reply arrives. It sends the box's
	 * current text as a keyword query.
	 */
	private void onMapSearchKeyWordDaum(String keyword){
		try {
			String apiURL = String.format(belvaNia.manager.AppManager.KAKAO_URL + "/v2/local/search/keyword.json?query=%s&appKey=YOUR_KAKAO_APP_KEY", URLEncoder.encode(onSearchAdd(keyword), "UTF-8"));
			URL url = new URL(apiURL);
			mHttp.send(Procedure.PROC_LOCATION_SEARCH_KEYWORD, url);
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	// Prefixes the saved region name unless the query already names a region
	private String onSearchAdd(String address){
		String str_locate = address;
		// With no saved top-level region, the query is sent unchanged.
		if(mData.SaveLocate.m_LocateDepth1.equals("")){
			str_locate = address;
		} else {
			// If the query contains none of the listed region names, the saved region is added in
			// front. For example, a saved region "R" and a query "Main St" become "R Main St",
			// while a query that already contains a listed name is left alone.
			if(!address.contains("서울") && !address.contains("부산") && !address.contains("인천") && !address.contains("대구") && !address.contains("광주") && !address.contains("대전") &&
				!address.contains("울산") && !address.contains("경기") && !address.contains("강원") && !address.contains("충북") && !address.contains("충남") && !address.contains("전북") &&
				!address.contains("전남") && !address.contains("경북") && !address.contains("경남") && !address.contains("제주") && !address.contains("진주") && !address.contains("거제")){
				str_locate = mData.SaveLocate.m_LocateDepth1 + " " + address;
			}
		}
		return str_locate;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onReceiveEvent(Message msg, Procedure uEvt) {
		switch (uEvt) {
			// Each search reply starts the next step: the address reply runs the keyword search,
			// and the keyword reply opens the result dialog.
			case PROC_LOCATION_SEARCH_ADDRESS:
				onMapSearchKeyWordDaum(m_et_search.getText().toString());
				break;
			case PROC_LOCATION_SEARCH_KEYWORD:
				onEventSearch();
				break;
			case PROC_LOCATION_SEARCH_DAUM_CAMERA:
				// An empty full name means the reverse lookup found nothing, so the memo and
				// camera stay as they are.
				if(!mData.m_obj_map_address.GetFullname().equals("")){
					m_tv_memo.setText(mData.m_obj_map_address.GetFullname());
					// Zoom choice: at a current zoom of 5 the camera goes to 17, at 10 it goes to
					// 12, and at 15 it stays at 15. After this the event is also handed to the
					// base handler.
					float fZoom = 12.f;
					if(m_google_map.getCameraPosition().zoom <= 7.f){
						fZoom = DEFAULT_ZOOM;
					} else if (!(m_google_map.getCameraPosition().zoom < 12.f)) {
						fZoom = m_google_map.getCameraPosition().zoom;
					}
					onMoveCamera(new LatLng(m_map_lat, m_map_lng), fZoom);
				}
			default:
				super.onReceiveEvent(msg, uEvt);
				break;
		}
	}

	private void onEventSearch() {
		if(m_et_search != null){
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_et_search.getWindowToken(), 0);
		}
		// The chosen coordinate comes back in onActivityResult under REQUEST_DIALOG_SEARCH.
		startActivityForResult(new Intent(this, DialogAddressSearch.class), REQUEST_DIALOG_SEARCH);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {

		m_google_map = googleMap;
		onInitControl();
	}

	private void onInitControl() {
		m_google_map.getUiSettings().setZoomGesturesEnabled(true);
		m_google_map.getUiSettings().setScrollGesturesEnabled(true);
		m_google_map.getUiSettings().setMapToolbarEnabled(false);
		m_google_map.setMyLocationEnabled(false);

		try {
			// With a positive saved position the map centres there. Otherwise a toast is shown and
			// a fixed fallback coordinate is reverse-geocoded instead.
			if(mData.SaveLocate.m_X > 0 && mData.SaveLocate.m_Y > 0){
				onCurLocation();
			} else {
				Toast.makeText(this, "현재 위치를 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
				onMapCameraMoveSearchDaum(35.184249,128.120837);
			}
		} catch (NullPointerException e) {
		}
	}

	private void onCurLocation(){
		if(m_google_map != null){
			if(mData.SaveLocate.m_X > 0 && mData.SaveLocate.m_Y > 0){
				// The saved X and Y values are converted through Util before use, so they are not
				// used directly as map degrees.
				m_map_lng = Util.getLongitude(mData.SaveLocate.m_X);
				m_map_lat = Util.getLatitude(mData.SaveLocate.m_Y);
				onMapCameraMoveSearchDaum(m_map_lat, m_map_lng);
			}
		}
	}

	private void onMoveCamera(LatLng latLng, float zoom) {
		if(m_google_map != null){
			final LatLng pos = latLng;
			// A target with a negative latitude or longitude is ignored, and the camera does not
			// move.
			if(pos.latitude >= 0 && pos.longitude >= 0){
				// The baseline for the drag check is the value of m_map_* at this moment, which
				// callers set to the new target just before calling.
				m_pre_lat = m_map_lat;
				m_pre_lng = m_map_lng;
				final CameraPosition cameraPosition = new CameraPosition.Builder().target(pos).zoom(zoom).build();
				m_google_map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			}
		}
	}

	/**
	 * Takes latitude first, but the request puts longitude in x and latitude in y. The reply
	 * arrives as PROC_LOCATION_SEARCH_DAUM_CAMERA.
	 */
	private void onMapCameraMoveSearchDaum(double coordPosY, double coordPosX){
		try {
			String apiURL = String.format(belvaNia.manager.AppManager.KAKAO_URL + "/v2/local/geo/coord2address.json?x=%s&y=%s&input_coord=WGS84&appKey=YOUR_KAKAO_APP_KEY", String.valueOf(coordPosX), String.valueOf(coordPosY));
			URL url = new URL(apiURL);
			mHttp.send(Procedure.PROC_LOCATION_SEARCH_DAUM_CAMERA, url);
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	private void onMotionActionDown(){
		m_is_map_touch = true;
		// Raises the pin by half its own height over 500 ms. Fill-after keeps it raised until the
		// release animation runs.
		TranslateAnimation aniLocation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -0.5f);
		aniLocation.setFillAfter(true);
		aniLocation.setDuration(500);
		m_iv_location.startAnimation(aniLocation);

		// Stretches the shadow to twice its width about its centre while the pin is raised.
		Animation aniShadow = new ScaleAnimation(1.f, 2.f, 1.f, 1.f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		aniShadow.setFillAfter(true);
		aniShadow.setDuration(500);
		m_iv_shadow.startAnimation(aniShadow);
	}

	private void onMotionActionUp(){
		m_is_map_touch = false;
		// Reverses the press animation in 300 ms, so the pin drops back and the shadow returns to
		// normal width.
		TranslateAnimation aniLocation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -0.5f,TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		aniLocation.setFillAfter(true);
		aniLocation.setDuration(300);
		m_iv_location.startAnimation(aniLocation);

		Animation aniShadow = new ScaleAnimation(2.f, 1.f, 1.f, 1.f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		aniShadow.setFillAfter(true);
		aniShadow.setDuration(300);
		m_iv_shadow.startAnimation(aniShadow);
	}
	private boolean isViewInBounds(View v, int x, int y) {
		Rect outRect = new Rect();
		int[] location = new int[2];
		// Shifts the view's local rectangle to screen coordinates so it can be compared with the
		// event's raw screen position.
		v.getDrawingRect(outRect);
		v.getLocationOnScreen(location);
		outRect.offset(location[0], location[1]);
		return outRect.contains(x, y);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int touchX = (int)ev.getRawX();
		int touchY = (int)ev.getRawY();

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// A press outside the map layout is passed on without the pin animation.
			// m_is_map_touch stays false, so the matching release is passed on too.
			if (isViewInBounds(m_lay_map, touchX, touchY) == false) {
				return super.dispatchTouchEvent(ev);
			}
		}

		switch(ev.getAction()){
			case MotionEvent.ACTION_UP:
				if(m_is_map_touch) {
					onMotionActionUp();
					// Before onMapReady there is no camera to read: the pin only drops back.
					if (m_google_map == null)
						return super.dispatchTouchEvent(ev);
					Location preLoc = new Location("PrePoint");
					Location curLoc = new Location("CurPoint");

					m_map_lat = m_google_map.getCameraPosition().target.latitude;
					m_map_lng = m_google_map.getCameraPosition().target.longitude;

					curLoc.setLatitude(m_map_lat);
					curLoc.setLongitude(m_map_lng);

					preLoc.setLatitude(m_pre_lat);
					preLoc.setLongitude(m_pre_lng);
					// distanceTo gives metres. A 50 m drag sends a new reverse lookup, while a 10
					// m drag restores the previous point so small nudges do not change the result.
					if(curLoc.distanceTo(preLoc) > 30){
						onMapCameraMoveSearchDaum(m_map_lat, m_map_lng);
					} else {
						m_map_lat = m_pre_lat;
						m_map_lng = m_pre_lng;
					}
				} else {
					return super.dispatchTouchEvent(ev);
				}
				break;
			case MotionEvent.ACTION_DOWN:
				onMotionActionDown();
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled dialog leaves the map and the chosen point unchanged.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
			case REQUEST_DIALOG_SEARCH:
				if (resultCode == RESULT_OK) {
					m_map_lat = data.getDoubleExtra("ReqLat", 0.0);
					m_map_lng = data.getDoubleExtra("ReqLon", 0.0);
					// The camera moves first, which also sets the drag baseline to this point. The
					// reverse lookup then refreshes the memo text.
					onMoveCamera(new LatLng(m_map_lat, m_map_lng), DEFAULT_ZOOM);
					onMapCameraMoveSearchDaum(m_map_lat, m_map_lng);
				}
				break;
			default:
				return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onEventMessage(Message uMsg) {

		switch (uMsg.what) {
			case Protocol.CMD_O_DETAIL:
				// An order-detail message closes the map without setting a result.
				finish();
				break;
			case Protocol.CMD_ODETAIL_FAIL:
				// The three order-state messages close the map only when arg1 matches the order
				// currently held in mData.
				if(uMsg.arg1 == mData.DataODetail.m_OrderID){
					onChangeDoneActivity();
				}
				break;
			case Protocol.CMD_ORDER_WAIT_PC:
				if(uMsg.arg1 == mData.DataODetail.m_OrderID){
					onChangeDoneActivity();
				}
				break;
			case Protocol.CMD_ORDER_DONE_PC:
				if(uMsg.arg1 == mData.DataODetail.m_OrderID){
					onChangeDoneActivity();
				}
				break;
			default:
				super.onEventMessage(uMsg);
				break;
		}
	}

	private void onChangeDoneActivity(){
		// Result code 1 equals RESULT_FIRST_USER, which lets the caller tell this exit apart from
		// a normal pick (RESULT_OK) and a back press.
		setResult(1);
		finish();
	}

}
