/*
 * Shows the arrival screen for the current order: a fixed map preview of the destination, the
 * start and destination memos, and the fare breakdown read from the shared mData.DataODetail. The
 * destination comes from the latest GPS fix, from the order's stored destination, or from a point
 * picked in ActivityMap. A GPS or picked point is reverse-geocoded, and the region names in that
 * reply feed a fare request to the server. Server replies arrive in onEventMessage, update the
 * shared order fields, and onSetText redraws the amounts. Completing goes through a fee lookup,
 * then a mileage check and a confirm dialog that sends the cost change; a positive reply closes
 * with RESULT_OK.
 */
package belvaNia.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.net.URL;

import belvaNia.http.Procedure;
import belvaNia.manager.Protocol;
import belvaNia.util.Util;

/**
 * Receives button taps, the asynchronous map handle, GPS position events, server command messages
 * and HTTP replies, all of which act on the same m_lat/m_lng destination and DataODetail fields.
 */
public class Arrive extends Base implements View.OnClickListener, OnMapReadyCallback {	

	/**
	 * Dialog id shared by showDialog, onCreateDialog and dismissDialog; the progress dialog shown
	 * before sending the cost change is closed only by the CMD_ORDER_COST_CHANGE reply.
	 */
	final int DLG_PROGRESS = 1;    
    /**
     * Request codes for child screens; onActivityResult reads extras only for START_ACTIVITY_MAP,
     * while a result code of 1 from either child is handled the same way.
     */
    final int START_ACTIVITY_MAP = 101; 
    final int START_ACTIVITY_COST = 102;
    
	private TextView m_tv_arrive_smemo = null;
	private TextView m_tv_arrive_dmemo = null;
	private TextView m_tv_cost = null;
	private TextView m_tv_waypoint = null;
	private TextView m_tv_wait = null;
	private TextView m_tv_sum = null;
	private TextView m_tv_cupontype = null;
	private TextView m_tv_arrive_fee = null;
	private Button m_btn_arrive_success = null;
	private Button m_btn_arrive_close = null;
	/**
	 * Destination in degrees; every check requires both values to be greater than zero, so zero or
	 * negative coordinates are treated as no destination.
	 */
	public double m_lat = 0;
	public double m_lng = 0;
	private GoogleMap m_google_map = null;
	private MapFragment m_search_map = null;
	/**
	 * Set once a point is picked in ActivityMap; from then on onMapReady and GPS events no longer
	 * move the camera.
	 */
	public boolean m_is_choice_map = false;
	/**
	 * Gate for the first completion tap; set by either cost reply and never cleared in this class.
	 */
	private boolean m_is_cost_req = false;	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_map_arrive);

		
		onInit();
	}

	private void onInit() {
		m_btn_arrive_success = (Button) findViewById(R.id.btn_arrive_success);
		m_btn_arrive_close = (Button) findViewById(R.id.btn_arrive_close);
		m_tv_arrive_smemo = (TextView) findViewById(R.id.tv_arrive_smemeo);
		m_tv_arrive_dmemo = (TextView) findViewById(R.id.tv_arrive_dmemeo);
		
		m_tv_cost = (TextView)findViewById(R.id.tv_arrive_cost);
		m_tv_waypoint = (TextView)findViewById(R.id.tv_arrive_waypoint);
		m_tv_wait = (TextView)findViewById(R.id.tv_arrive_wait);
		m_tv_sum = (TextView)findViewById(R.id.tv_arrive_sum);
		m_tv_cupontype = (TextView)findViewById(R.id.tv_arrive_cupontype);
		m_tv_arrive_fee = (TextView)findViewById(R.id.tv_arrive_fee);
		m_btn_arrive_success.setOnClickListener(this);
		m_btn_arrive_close.setOnClickListener(this);
		findViewById(R.id.tv_arrive_dmemeo).setOnClickListener(this);
		findViewById(R.id.btn_arrive_search).setOnClickListener(this);
		findViewById(R.id.lay_arrive_waypoint_set).setOnClickListener(this);
		findViewById(R.id.btn_arrive_waypoint_set).setOnClickListener(this);
		findViewById(R.id.lay_arrive_wait_set).setOnClickListener(this);
		findViewById(R.id.btn_arrive_wait_set).setOnClickListener(this);
		findViewById(R.id.btn_arrive_cupon_set).setOnClickListener(this);
		findViewById(R.id.lay_arrive_cupon_set).setOnClickListener(this);
		// Both start coordinates at zero show a placeholder text instead of the start memo.
		if (mData.DataODetail.m_PosX == 0 && mData.DataODetail.m_PosY == 0) {
			m_tv_arrive_smemo.setText("출발지 좌표가 없습니다.");
		} else {
			m_tv_arrive_smemo.setText(mData.DataODetail.m_SMemo);
		}

		// GPS fix takes priority over the stored destination. Only this branch reverse-geocodes,
		// and that reply calls onFeeRequest, so a fare lookup starts as soon as the screen opens.
		if(mData.SaveGPS.m_TempLatitude > 0 && mData.SaveGPS.m_TempLongitude > 0) {
			m_lat = mData.SaveGPS.m_TempLatitude;
			m_lng = mData.SaveGPS.m_TempLongitude;
			m_tv_arrive_dmemo.setText(mData.SaveLocate.m_LocateName);

			onMapSearchDaum(m_lat, m_lng);

		} else if (mData.DataODetail.m_DPosX > 0 && mData.DataODetail.m_DPosY > 0) {
			// Stored Y is converted to latitude and X to longitude; onArriveSuccess writes them
			// back the other way round through the same Util methods.
			m_lat = Util.getLatitude(mData.DataODetail.m_DPosY);
			m_lng = Util.getLongitude(mData.DataODetail.m_DPosX);
			m_tv_arrive_dmemo.setText(mData.DataODetail.m_DMemo);
		} else {
			m_lat = 0;
			m_lng = 0;
			m_tv_arrive_dmemo.setText("");
		}

		// The map arrives asynchronously, so the first camera move happens in onMapReady, not
		// here.
		onInitMap();
		onSetText();
	}

	/**
	 * Shown cost is m_Cost + m_CostAdd and the sum adds waypoint and wait costs: with 10000, 2000,
	 * 3000 and 1000 the cost field reads 12000 and the sum 16000, each passed through
	 * Util.formatMoney with the currency suffix.
	 */
	private void onSetText() {
		if (m_tv_waypoint != null)
			m_tv_waypoint.setText(Util.formatMoney(mData.DataODetail.m_WayPointCost) + "원");
		if (m_tv_wait != null)
			m_tv_wait.setText(Util.formatMoney(mData.DataODetail.m_WaitCost) + "원");
		if (m_tv_cost != null)
			m_tv_cost.setText(Util.formatMoney(mData.DataODetail.m_Cost + mData.DataODetail.m_CostAdd ) + "원");
		if (m_tv_sum != null)
			m_tv_sum.setText(Util.formatMoney(mData.DataODetail.m_Cost + mData.DataODetail.m_WayPointCost
					+ mData.DataODetail.m_WaitCost + mData.DataODetail.m_CostAdd) + "원");
		if (m_tv_arrive_fee != null)
			m_tv_arrive_fee.setText(Util.formatMoney(mData.DataODetail.m_Receipts) + "원");

		if(m_tv_cupontype != null){
			// Coupon types 0 to 5 each get a label; any other value leaves the previous text in
			// place.
			switch (mData.DataODetail.m_CouponType) {
				case 0:
					m_tv_cupontype.setText("현금");
					break;
				case 1:
					m_tv_cupontype.setText("마일리지");
					break;
				case 2:
					m_tv_cupontype.setText("신용콜");
					break;
				case 3:
					m_tv_cupontype.setText("후불콜");
					break;
				case 4:
					m_tv_cupontype.setText("카드");
					break;
				case 5:
					m_tv_cupontype.setText("쿠폰");
					break;
			}
		}
	}

	private void onInitMap() {
		m_search_map = (MapFragment) getFragmentManager().findFragmentById(R.id.map_arrive);
		if (m_search_map != null) {
		    m_search_map.getMapAsync(this);
		}
	}

	

	@Override
	protected void onResume() {
		// Amounts are redrawn on every resume because CostUpdate can change the waypoint and wait
		// costs while this screen is paused.
		onUpdateTheme();
		super.onResume();
		onSetText();
	}
	
	
	private void onUpdateTheme() {
		m_btn_arrive_success.setBackgroundResource(mApp.m_BtnShapeResID);
		m_btn_arrive_close.setBackgroundResource(mApp.m_BtnShapeResID);
	}

	@Override
	public void onClick(View v) {
		// Each action is bound to both a layout and a button, so tapping either row or its button
		// does the same thing.
		switch (v.getId()) {
			case R.id.tv_arrive_dmemeo:
			case R.id.btn_arrive_search:
				Intent intent = new Intent(this, ActivityMap.class);				
				// The current destination text is handed to the map screen as its search term.
				intent.putExtra(getString(R.string.key_map_search), m_tv_arrive_dmemo.getText().toString());
				startActivityForResult(intent, START_ACTIVITY_MAP);	//지도 창 띄우기
				break;
	
			case R.id.btn_arrive_success:
				onMileageCheck();
				break;
				
			case R.id.btn_arrive_close:
				finish();
				break;
			case R.id.btn_arrive_cupon_set:
			case R.id.lay_arrive_cupon_set:
				onCuponSet();
				break;
			case R.id.lay_arrive_waypoint_set:
			case R.id.btn_arrive_waypoint_set: 			
				onCostAdd(0);
				break;
			case R.id.lay_arrive_wait_set:
			case R.id.btn_arrive_wait_set:
				onCostAdd(1);
				break;
		}
	}
	private void onMileageCheck(){
    	// The first tap only starts a fee lookup from the current GPS fix and returns, so the
    	// driver has to tap again. m_is_cost_req becomes true only after a 5033 or 5037 reply.
    	// Without a positive GPS latitude this step is skipped and the destination already on
    	// the screen stays.
    	if (!m_is_cost_req){
    		if(mData.SaveGPS.m_TempLatitude > 0){
    			m_lat = mData.SaveGPS.m_TempLatitude;
    			m_lng = mData.SaveGPS.m_TempLongitude;
    			Toast.makeText(this, "요금 조회 중 입니다.. 조회 완료 후 도착 버튼을 눌러주세요.", Toast.LENGTH_LONG).show();
    			onFeeRequest();
    			return;
    		}
			
		}
		//마일리지 결제는 잔액 확인 후 완료 처리
		    if ( mData.DataODetail.m_CouponType == 1){
		    	// The compared total leaves out m_CostAdd. When it equals the coupon money the
		    	// order completes at once, e.g. 10000 + 0 + 0 against 10000; any other amount asks
		    	// the server to check the mileage balance first.
		    	int nMaxMoney = mData.DataODetail.m_Cost + mData.DataODetail.m_WayPointCost + mData.DataODetail.m_WaitCost;
		    	if ( nMaxMoney == mData.DataODetail.m_CouponMoney ) {
		    		onArriveSuccess();
				} else {
					mApp.sendCmd(Protocol.CMD_MILEAGE_CHECK ,mData.DataODetail.m_OrderID , nMaxMoney);
				}	  		 	
		    } 
		    else
		    	onArriveSuccess();		
    }
    private void onRecvMileageCheck(Message msg) {		
		// arg1 2 completes directly, arg1 1 opens a choice dialog with the server's text, and any
		// other value only shows that text.
		if(msg.arg1 == 2 ){
			onArriveSuccess();
		}
        else if (msg.arg1 == 1){
    		AlertDialog.Builder builder = new AlertDialog.Builder(Arrive.this);			
    		builder.setTitle("포인트 잔액 부족");
    		builder.setMessage(msg.obj.toString());
    		// The positive choice completes with the current payment type; the negative one
    		// requests coupon type 0, the value onSetText labels for case 0, and waits for the
    		// CMD_CUPON_UPDATE reply.
    		builder.setPositiveButton("마일리지일부결제", new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				onArriveSuccess();
    			}
    		});
    		
    		builder.setNegativeButton("현금결제로변경", new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				mApp.sendCmd(Protocol.CMD_CUPON_UPDATE, mData.DataODetail.m_OrderID, 0);
    			}
    		});
    		builder.show();		
        }
        else 
            mApp.ViewAlert("알림", msg.obj.toString(), Protocol.ALERT_OPTION.NONE);
    }
    
    private void onCostAdd(int idx){
    	Intent intent = new Intent(this, CostUpdate.class);
		// idx 0 opens the waypoint cost editor and 1 the wait cost editor, passed under
		// key_cost_title.
		intent.putExtra(getString(R.string.key_cost_title), idx);
		startActivityForResult(intent, START_ACTIVITY_COST);
    }
    
    private void onCuponSet() {
    	int requestCuponType;
    	String strMsg;
    	// Toggles the payment type: any positive type requests 0, and 0 or below requests 4. The
    	// choice is applied only after the server's CMD_CUPON_UPDATE reply.
    	if ( mData.DataODetail.m_CouponType > 0 ) {
    		requestCuponType = 0;
    		strMsg = "현금 결제로 변경하시겠습니까?";
    	} else {
    		requestCuponType = 4;
    		strMsg = "카드 결제로 변경하시겠습니까?(고객님 카드가 등록 되어 있어야합니다.)";
    	}
		AlertDialog.Builder builder = new AlertDialog.Builder(Arrive.this);			
		builder.setTitle(R.string.label_cupon_update_title);
		builder.setMessage(strMsg);
		builder.setPositiveButton(R.string.label_cupon_update_btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mApp.sendCmd(Protocol.CMD_CUPON_UPDATE, mData.DataODetail.m_OrderID, requestCuponType);
			}
		});
		builder.setNegativeButton(R.string.label_cupon_update_cancel, null);
		builder.show();		
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 is passed straight up to this screen's caller whatever the request code
		// was.
		if(resultCode == 1)
		{
			onChangeDoneActivity();
			return;
		}
		
		if ( resultCode == RESULT_OK && requestCode == START_ACTIVITY_MAP ) {
			m_is_choice_map = true;
			// Missing coordinate extras default to 0, which makes onMoveMapMyPoint skip the camera
			// move and onFeeRequest skip the request.
			String sendMsg = data.getStringExtra("SMEMO");
			m_lat = data.getDoubleExtra("YPOS", 0);
			m_lng = data.getDoubleExtra("XPOS", 0);

			m_tv_arrive_dmemo.setText(sendMsg);
			onMoveMapMyPoint();
			
			// The picked point is reverse-geocoded too, so a new fare lookup follows once the
			// address reply arrives.
			onMapSearchDaum(m_lat, m_lng);

		}
	}

	private void onMoveMapMyPoint() {
		if (m_google_map != null) {
			// Fixed zoom level 15; the camera stays put while either coordinate is not positive.
			if ( m_lat > 0 && m_lng > 0 ) {
				CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(m_lat, m_lng)).zoom(15).build();
				m_google_map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			}
		}
	}

	private void onArriveSuccess() {
		AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
		alert_confirm.setTitle(R.string.msg_alert_gps_title);
		alert_confirm.setIcon(android.R.drawable.ic_dialog_info);
		alert_confirm.setMessage("도착지 " + m_tv_arrive_dmemo.getText().toString() + "로 완료보고 하시겠습니까?");
		alert_confirm.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Shared order fields are overwritten before sending, so they keep the new
				// destination even if the server later rejects it; a non-positive coordinate is
				// stored as 0.
				mData.DataODetail.m_DMemo = m_tv_arrive_dmemo.getText().toString();
				mData.DataODetail.m_DPosX = (m_lng > 0) ? Util.getLongitude(m_lng) : 0; 
				mData.DataODetail.m_DPosY = (m_lat > 0) ? Util.getLatitude(m_lat) : 0;
				showDialog(DLG_PROGRESS);
				mApp.sendOrderCostChange(mData.DataODetail.m_OrderID, mData.DataODetail.m_DLocate, mData.DataODetail.m_DLocate2,
								mData.DataODetail.m_DPosX, mData.DataODetail.m_DPosY, mData.DataODetail.m_Cost, mData.DataODetail.m_WaitCost,
								mData.DataODetail.m_WayPointCost, mData.DataODetail.m_CouponMoney, mData.DataODetail.m_DMemo);
			}
		});
		alert_confirm.setNegativeButton(R.string.close,null);
		alert_confirm.show();
	}

    private void onFeeRequest(){
		// Region names are filled only by a reverse-geocode reply and are cleared after every call
		// below, so each fee request needs a fresh address reply first; without one this branch
		// closes the screen.
		if (mData.m_region_1depth_name.equals("")) {
			Toast.makeText(this,"다시 시도해주세요.", Toast.LENGTH_SHORT).show();
			mData.m_region_1depth_name = "";
			mData.m_region_2depth_name = "";
			mData.m_region_3depth_name = "";
			finish();
			return;
		}
		// The request needs a start (a locate code or both start coordinates) and a positive
		// destination; otherwise nothing is sent, yet the region names are still cleared.
		if ((mData.DataODetail.m_Locate > 0 || (mData.DataODetail.m_PosX > 0 && mData.DataODetail.m_PosY > 0)) && m_lat > 0 && m_lng > 0) {
			mApp.sendOrderCostRequest(
					mData.DataODetail.m_OrderID,
					mData.DataODetail.m_Locate,
					Util.getLongitude(m_lng),
					Util.getLatitude(m_lat),
					mData.m_region_1depth_name,
					mData.m_region_2depth_name,
					mData.m_region_3depth_name);
		}
		mData.m_region_1depth_name = "";
		mData.m_region_2depth_name = "";
		mData.m_region_3depth_name = "";
    }

    
	@Override
	protected void onEventMessage(Message msg) {
		switch (msg.what) {
		case Protocol.CMD_O_DETAIL:
			// Closes without setting a result, so the caller sees the default cancelled result.
			finish();
			break;
			
		case Protocol.CMD_ODETAIL_FAIL:
		case Protocol.CMD_ORDER_WAIT_PC:
		case Protocol.CMD_ORDER_DONE_PC:
			// Only events for the order on this screen close it, with result code 1.
			if(msg.arg1 == mData.DataODetail.m_OrderID)
				onChangeDoneActivity();
			break;
			
		case Protocol.CMD_COST_REQUEST:
			// A non-positive arg1 keeps the old cost, but the flag is still set, so the next
			// completion tap goes on to the mileage check.
			if (msg.arg1 > 0) {
				mData.DataODetail.m_Cost = msg.arg1;
			}
			m_is_cost_req = true;
			onSetText();
			break;
			
		case Protocol.CMD_CUPON_UPDATE:
			// A negative arg1 leaves the payment type unchanged. Otherwise coupon money is reset
			// to 0, which changes the equality test in onMileageCheck.
			if ( msg.arg1 >= 0) {
				mData.DataODetail.m_CouponType = msg.arg1;
				mData.DataODetail.m_CouponMoney = 0;
			}
			mApp.ViewAlert("알림", msg.obj.toString(), Protocol.ALERT_OPTION.NONE);
			onSetText();
			break;
			
		case Protocol.CMD_COST_REQUEST2:
			if (msg.arg1 > 0) {
				mData.DataODetail.m_Cost = msg.arg1;
			}
			// This reply can also carry the receipts amount in arg2, applied only when positive.
			if (msg.arg2 > 0) mData.DataODetail.m_Receipts = msg.arg2;
			m_is_cost_req = true;
			onSetText();
			break;
			
		case Protocol.CMD_MILEAGE_CHECK:
			onRecvMileageCheck(msg);
			break;
			
		case Protocol.CMD_ORDER_COST_CHANGE:
			// The progress dialog is closed before the branch, so a failed reply leaves the screen
			// usable for another try.
			dismissDialog(DLG_PROGRESS);
			if (msg.arg1 > 0) {
				setResult(RESULT_OK);
				finish();
				break;
			}
			Toast.makeText(this, "다시 시도해주세요.", Toast.LENGTH_SHORT).show();
			break;
			
		default:
			super.onEventMessage(msg);		
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
    	case DLG_PROGRESS:
    		ProgressDialog dlgProgress = new ProgressDialog(this);
    		dlgProgress.setMessage("데이타 요청중...");
    		dlgProgress.setIndeterminate(true);
    		// Cancelable, so the driver can dismiss the wait without the server replying.
    		dlgProgress.setCancelable(true);
    		return dlgProgress;

	   	default:
    		return super.onCreateDialog(id);
		}	
	}

	@Override
	public void onBackPressed() {
		// Leaves without setting a result, unlike the paths that call onChangeDoneActivity.
		finish();
	}
	

	@Override
	public void onMapReady(GoogleMap googleMap) {
		m_google_map = googleMap;
		// All camera gestures are off, so the map is a fixed preview that only code can move.
		m_google_map.getUiSettings().setMyLocationButtonEnabled(true);
		m_google_map.getUiSettings().setZoomControlsEnabled(false);
		m_google_map.getUiSettings().setMapToolbarEnabled(false);
		m_google_map.getUiSettings().setRotateGesturesEnabled(false);		//카메라 회전 기능 불가
		m_google_map.getUiSettings().setScrollGesturesEnabled(false);	//카메라 이동 기능 불가
		m_google_map.getUiSettings().setZoomControlsEnabled(false);			//카메라 확대 축소 기능 불가
		m_google_map.getUiSettings().setZoomGesturesEnabled(false);			//카메라 확대/축소 불가

		if (!m_is_choice_map) {
			onMoveMapMyPoint();
		}
	}

	@Override
	public void onRecvRiderPos(Message msg) {
		//내위치 변경시
		switch (msg.arg1) {
	    // Position events recenter on the stored destination in m_lat/m_lng, not on the new GPS
	    // fix.
	    case Protocol.GPS_LOCATE_UPDATE:
	    	if ( !m_is_choice_map ) {
				onMoveMapMyPoint();
			}
	    	break;
	    case Protocol.GPS_LOCATE_FAIL:	
	    	// GPS failure shows an alert with the EXIT option.
	    	mApp.ViewAlert("GPS 사용확인", "해당 프로그램은 GPS기능이 켜져 있지 않으면 사용하실수 없습니다.", Protocol.ALERT_OPTION.EXIT);
		    break;
	    case Protocol.GPS_MODE_UPDATE:
	    case Protocol.NETWORK_MODE_UPDATE:
	    	if ( !m_is_choice_map ) {
				onMoveMapMyPoint();	    	
			}
	    	break;
	    	
		default:
			break;
			
		}
	}

	private void onChangeDoneActivity() {
		setResult(1);
		finish();
	}
	
	@Override
	public void onRecvOrderWaitPC(Message msg) {
		// Matches either the detail's or the order's id and sets m_bScreenChange before closing
		// with result code 1.
		if(msg.arg1 == mData.DataODetail.m_OrderID || msg.arg1 == mData.DataOrder.m_OrderID) {
			mApp.m_bScreenChange = true;
			onChangeDoneActivity();
		}
	}

	@Override
	public void onRecvOrderDonePC(Message msg) {
		if(msg.arg1 == mData.DataODetail.m_OrderID || msg.arg1 == mData.DataOrder.m_OrderID)
		{
			mApp.m_bScreenChange = true;
			onChangeDoneActivity();
		}
	}
	private void onMapSearchDaum(double _latitude, double _longitude){
		try{
			// Longitude is passed as x and latitude as y. Any exception is only printed, so no
			// reply arrives and the memo and region names stay as they were.
			String strUrl = String.format(belvaNia.manager.AppManager.KAKAO_URL + "/v2/local/geo/coord2address.json?x=%s&y=%s&input_coord=WGS84&appKey=YOUR_KAKAO_APP_KEY", String.valueOf(_longitude) , String.valueOf(_latitude));
			URL url =new URL(strUrl);
			mHttp.send(Procedure.PROC_LOCATION_SEARCH_DAUM_CAMERA, url);
		 }catch(Exception ex){
			 System.out.println(ex);
		}
	}

	@Override
	public void onReceiveEvent(Message msg, Procedure proc) {
    	switch (proc) {
    
		case PROC_LOCATION_SEARCH_DAUM_CAMERA: {
			// An empty full address leaves the memo unchanged and starts no fee request.
			if(!mData.m_obj_map_address.GetFullname().equals("")) {
				m_tv_arrive_dmemo.setText(mData.m_obj_map_address.GetFullname());
				mData.m_region_1depth_name = mData.m_obj_map_address.GetDepth1();
				mData.m_region_2depth_name = mData.m_obj_map_address.GetDepth2();
				mData.m_region_3depth_name = mData.m_obj_map_address.GetDepth3();
				onFeeRequest();
			}
			}
			break;
		
		default:
			break;
		}
    	
    	// The base handler runs after this one for every procedure, including the address reply.
    	super.onReceiveEvent(msg, proc);
	}
	
}
