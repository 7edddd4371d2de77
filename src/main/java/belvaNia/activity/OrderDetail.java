/*
 * Shows one dispatch order and handles the driver's actions on it, in two modes chosen by the
 * shared flag mData.DataODetail.m_MyOrder. While the flag is false the order is only offered:
 * customer fields are masked and a 12-step countdown runs, and the driver accepts or declines,
 * with a decline sent automatically when the count runs out. Once the flag is true the driver has
 * the order, and the screen shows full fields, call links, a map launch, a cancel request and the
 * arrival flow through the Arrive, optional card billing and CusEval screens. onResume refreshes
 * the screen through initData and then initButton, and server messages switch modes or close the
 * screen. One Handler runnable serves the countdowns of both modes.
 */
package belvaNia.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.kakao.kakaonavi.KakaoNaviParams;
import com.kakao.kakaonavi.KakaoNaviService;
import com.kakao.kakaonavi.Location;
import com.kakao.kakaonavi.NaviOptions;
import com.kakao.kakaonavi.options.CoordType;
import com.kakao.kakaonavi.options.RpOption;
import com.kakao.kakaonavi.options.VehicleType;
import com.skt.Tmap.TMapPoint;
import com.skt.Tmap.TMapTapi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import belvaNia.http.Procedure;
import belvaNia.manager.DataManager;
import belvaNia.manager.Protocol;
import belvaNia.service.LocationFindGoogle;
import belvaNia.sound.SoundManager;
import belvaNia.user.QToast;
import belvaNia.util.Util;

/**
 * 배차정보 화면
 **/
public class OrderDetail extends Base implements View.OnClickListener {
	
	/** 타이머 감지 횟수 */
	static final int TIMEOUT_COUNT = 12;
	
	/** Dialog ID */
	static final int DLG_CANCEL_TYPE = 1;
	/**
	 * IDs for the managed dialogs built in onCreateDialog; showDialog creates each one once and
	 * reuses it after that.
	 */
	static final int DLG_PROGRESS = 2;
	static final int DLG_ORDER_OK = 3;
	static final int DLG_ORDER_CANCEL = 4;
	
	/**
	 * Request codes for startActivityForResult: an OK result from REQUEST_ARRIVE leads to card
	 * billing or evaluation, and any return from REQUEST_EVAL sends the final success report.
	 */
	static final int REQUEST_ARRIVE = 1000;
	static final int REQUEST_EVAL = 1001;
	
	Button m_BtnOK;
	Button m_BtnReOrder;
	Button m_BtnWait;
	Button m_BtnDel;
	Button m_BtnClose;
	Button m_BtnMap;
	TableLayout m_TableLayout;
	TextView m_TvCoName;
	TextView m_TvCoTel;
	TextView m_TvCuTel;
	TextView m_TvCuName;
	TextView m_TvMoney;
	TextView m_TvFee;
	TextView m_TvCuponType;
	TextView m_TvSmemo;
	TextView m_TvDmemo;
	TextView m_TvAccTime;
	TextView m_TvRemark;
	TextView m_TvTitle9;
	
	TextView m_TvMileage;	//마일리지사용
	TextView m_TvRealMoney;	//차감금액
	TextView m_TvWayPoint;	//경유
	TextView m_TvWait; 		//대기
	TextView m_TvSum;		//포함금액
	
	/**
	 * Seconds left on the arrival countdown, copied from m_DoneTimeCheck; the timer counts it down
	 * and shows it on the OK button.
	 */
	int m_nDoneTimeCheck = 0;
	/**
	 * Seconds left before the order-cancel button is enabled, copied from m_RemainSec and counted
	 * down by the timer.
	 */
	int m_nCancelTimeCheck = 0;
	
	boolean m_bWaitStateCheck = false;
	boolean m_bTimerStart = false;
	/**
	 * Copied from the order's m_bCaba; the value 1 selects the "[기사]" label, disables the map
	 * button and makes accepting report success directly.
	 */
	int m_bCaba = 0;
	
	/**
	 * Track whether the confirm or cancel dialog is showing, so the dialog handlers dismiss it
	 * only in that case.
	 */
	boolean m_bDlgOrderOk = false;
	boolean m_bDlgOrderCancel = false;
	/**
	 * One-shot guard: after onDlgAcceptClick or onDlgReOrderClick has sent its command, both
	 * become no-ops for the life of this screen.
	 */
	boolean m_bOrderEvent = false;	
	
	/**
	 * Ticks left in the offer countdown; reset to TIMEOUT_COUNT only when the timer starts from
	 * the stopped state.
	 */
	int m_TimeCount = TIMEOUT_COUNT;
	boolean m_bResumeSkip = false;
	private int m_arv_lat  = 0;
	private int m_arv_lng  = 0;

	TableRow m_TrMileage;
	TableRow m_TrRealMoney;
	TableRow m_TrWaypoint;
	TableRow m_TrWait;
	TableRow m_TrSum;
	EditText mEditCancel;
	Spinner mSpCancel;
		
	/**
	 * Created only when map option 1 is active at onCreate; while it stays null, onOpenTMap falls
	 * back to MapDisplay.
	 */
	private TMapTapi m_tmap_api = null;
	public LocationFindGoogle m_location_find_google = null;
	
	/**
	 * The m_bTimerStart guard keeps one runnable chain alive at a time, because initData and
	 * initButton may each call this on every resume. The first tick runs at once, and later ticks
	 * are posted by the runnable itself.
	 */
	private void TimerStart() {
		if( !m_bTimerStart ) {
			m_bTimerStart = true;
			m_TimeCount = TIMEOUT_COUNT;
			m_TimerRunnable.run();
		}
	}
	
	/**
	 * Removes pending ticks so the countdown stops. It must run before leaving the screen, or the
	 * posted runnable would keep firing.
	 */
	private void TimerStop() {
		m_bTimerStart = false;
		m_Handler.removeCallbacks(m_TimerRunnable);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Option 1 needs the map API authenticated before showMap can route through it.
		if (mApp.m_MapOption == 1) {
			m_tmap_api = new TMapTapi(this);
			m_tmap_api.setSKTMapAuthentication("YOUR_TMAP_API_KEY");
			m_tmap_api.setOnAuthenticationListener(new TMapTapi.OnAuthenticationListenerCallback() {
				@Override
				public void SKTMapApikeySucceed() {
				}
				@Override
				public void SKTMapApikeyFailed(String error) {
					// On failed authentication the shared option drops to 0, so later map requests
					// open MapDisplay instead.
					mApp.m_MapOption = 0;			
				}
			});
		}
		// Only finds views here; the data is filled in onResume, which runs on every return to
		// this screen.
		init();	
	}
	
	public void init() {	
		setContentView(R.layout.screen_order_detail);	
		setTitle(getString(R.string.app_name) + " [ver." + String.valueOf(113) + "]");
		m_BtnClose = (Button) findViewById(R.id.btn_order_detail_close);
		m_BtnClose.setOnClickListener(this);
		m_BtnClose.setText("닫 기");
		m_BtnOK = (Button) findViewById(R.id.btn_order_detail_ok);
		m_BtnOK.setOnClickListener(this);
		m_BtnOK.setText("확 정");
		m_BtnReOrder = (Button) findViewById(R.id.btn_order_detail_reorder);
		m_BtnReOrder.setOnClickListener(this);
		m_BtnReOrder.setText("취 소");
		m_BtnWait = (Button) findViewById(R.id.btn_order_detail_wait);
		m_BtnWait.setOnClickListener(this);
		m_BtnWait.setText("대 기");
		m_BtnDel = (Button) findViewById(R.id.btn_order_delete);
		m_BtnDel.setOnClickListener(this);
		m_BtnDel.setText("오더 취소");
		m_TvCoName = (TextView) findViewById(R.id.tv_order_detail_coname);
		m_TvCoTel = (TextView) findViewById(R.id.tv_order_detail_cotel);
		m_TvCuTel = (TextView) findViewById(R.id.tv_order_detail_cutel);
		m_TvCuName = (TextView) findViewById(R.id.tv_order_detail_cuname);
		m_TvMoney = (TextView) findViewById(R.id.tv_order_detail_money);
		m_TvFee = (TextView) findViewById(R.id.tv_order_detail_fee);
		m_TvCuponType = (TextView) findViewById(R.id.tv_order_detail_cupontype);
		m_TvSmemo = (TextView) findViewById(R.id.tv_order_detail_smemo);
		m_TvSmemo.setSelected(true);
		m_TvDmemo = (TextView) findViewById(R.id.tv_order_detail_dmemo);
		m_TvAccTime = (TextView) findViewById(R.id.tv_order_detail_acctime);
		m_TvRemark = (TextView) findViewById(R.id.tv_order_detail_remark);


		m_TvTitle9 = (TextView) findViewById(R.id.tv_order_detail_title9);
		m_TvMileage = (TextView) findViewById(R.id.tv_order_detail_mile);
		m_TvRealMoney = (TextView) findViewById(R.id.tv_order_detail_real_money);
		m_TvWayPoint = (TextView) findViewById(R.id.tv_order_detail_waypoint);
		m_TvWait = (TextView) findViewById(R.id.tv_order_detail_wait);
		m_TvSum = (TextView) findViewById(R.id.tv_order_detail_sum);
		
		m_TableLayout = (TableLayout) findViewById(R.id.table_layout_detail);
		
		m_TrMileage = (TableRow) findViewById(R.id.tr_mile);
		m_TrWaypoint = (TableRow) findViewById(R.id.tr_waypoint);
		m_TrWait = (TableRow) findViewById(R.id.tr_wait);
		m_TrSum = (TableRow) findViewById(R.id.tr_sum);
		m_TrRealMoney = (TableRow) findViewById(R.id.tr_real_money);		
		
		m_location_find_google = new LocationFindGoogle();
	}
	
	/**
	 * Fills the views from mData. An accepted order (m_MyOrder) is read from DataODetail with full
	 * values. An offered order is read from DataOrder with masked text, and this path starts the
	 * offer countdown.
	 */
	public void initData() {
		String szCuponType = "-특급콜";
		
		if(mData.DataODetail.m_MyOrder) {
			/** Accept 오더상세정보 **/
			m_bCaba = mData.DataODetail.m_bCaba;
			m_nDoneTimeCheck = mData.DataODetail.m_DoneTimeCheck; 
			m_nCancelTimeCheck = mData.DataODetail.m_RemainSec;
			
			// Cost type 1 or 2 appends a call-grade suffix to the fare; 0 and any other value
			// append nothing.
			int nCostType = mData.DataODetail.m_CostType;
			switch( nCostType ) {
				case 0: szCuponType = "";break;
				case 1: szCuponType = "-급콜";break;
				case 2: szCuponType = "-특급콜";break;
				default : szCuponType = "";break;
			}
			
			String szCusNameType = "[기사]";
			// When m_bCaba is 1 the label stays "[기사]" with no name. Otherwise the customer type
			// picks the label, and any value other than 0 or 1 is shown as "[법인]".
			if( m_bCaba != 1 ) {
				switch(mData.DataODetail.m_CType)
				{
				case 0: {
					szCusNameType = "[개인]";
					}break;
				case 1: {
					szCusNameType = "[업소]";
					}break;
				default:{
					szCusNameType = "[법인]";
					}break;
				}
				
				if( mData.DataODetail.m_CuName.length() > 0 )
					szCusNameType = szCusNameType + "-" + mData.DataODetail.m_CuName;
			}			
			
			
			m_TvCuName.setText(szCusNameType);
			
			String szMoney = Util.formatMoney(mData.DataODetail.m_Cost) + "원";
			
			m_TvMoney.setText(szMoney + szCuponType);
			
			String szFee = Util.formatMoney(mData.DataODetail.m_Receipts) + "원";
			m_TvFee.setText(szFee);
			m_TvSmemo.setText(mData.DataODetail.m_SMemo);
			m_TvDmemo.setText(mData.DataODetail.m_DMemo);
			m_TvCoName.setText(mData.DataODetail.m_CoName);
			m_TvCoTel.setText(mData.DataODetail.m_GroupName);
			m_TvCuTel.setText(mData.DataODetail.m_CallNumCus1);
			m_TvRemark.setText(mData.DataODetail.m_SRemark);
			
			// Keeps everything after the first ten characters; for a value in the yyyy-MM-dd
			// HH:mm:ss layout this leaves a space and the time part. Shorter strings would throw.
			String szCallTime = mData.DataODetail.m_CallTime.substring(10) + "(접)";
			
			// Only states 3, 4 and 5 prefix the call time to the accept time.
			if( 3 <= mData.DataODetail.m_State && 6 > mData.DataODetail.m_State )
				m_TvAccTime.setText( szCallTime + "," + mData.DataODetail.m_AccTime);
			else
				m_TvAccTime.setText(mData.DataODetail.m_AccTime);
			
			// With a coupon, the shown total is wait + waypoint + fare − coupon; for example, 2000
			// + 3000 + 15000 − 5000 gives "15,000원"-style text from Util.formatMoney.
			if( mData.DataODetail.m_CouponMoney > 0 ) {
				
				String szCouponMoney = Util.formatMoney(mData.DataODetail.m_CouponMoney) + "원";
				
				int total_money = mData.DataODetail.m_WaitCost+mData.DataODetail.m_WayPointCost+mData.DataODetail.m_Cost-mData.DataODetail.m_CouponMoney;
				String szTotalMoney = Util.formatMoney(total_money) + "원";//포함금액-차감금액;
				
				m_TrMileage.setVisibility(View.VISIBLE);
				m_TrRealMoney.setVisibility(View.VISIBLE);
				m_TvMileage.setText(szCouponMoney);
				m_TvRealMoney.setText(szTotalMoney);
				
			} 
			else {
				m_TrMileage.setVisibility(View.GONE);
				m_TrRealMoney.setVisibility(View.GONE);
			}	
			
			m_TvTitle9.setText(R.string.label_order_detail_title9_1);
			
			String szCuponType2 = null;
			// Payment labels for types 0–4; any other value leaves the view's existing text
			// unchanged.
			switch ( mData.DataODetail.m_CouponType ) {
			case 0: szCuponType2 = "현금"; break;
			case 1: szCuponType2 = "마일리지"; break;
			case 2: szCuponType2 = "신용"; break;
			case 3: szCuponType2 = "후불콜"; break;
			case 4: szCuponType2 = "카드"; break;
			}
			if( szCuponType2 != null )
				m_TvCuponType.setText(szCuponType2);
			

			if(mData.DataODetail.m_WaitCost > 0 ) {
				String szWaitCost = Util.formatMoney(mData.DataODetail.m_WaitCost) + "원";				
				m_TrWait.setVisibility(View.VISIBLE);
				m_TvWait.setText(szWaitCost);
			} else {
				m_TrWait.setVisibility(View.GONE);
			}
			
			if(mData.DataODetail.m_WayPointCost > 0 ) {
				String szWayPointCost = Util.formatMoney(mData.DataODetail.m_WayPointCost) + "원";				
				m_TrWaypoint.setVisibility(View.VISIBLE);
				m_TvWayPoint.setText(szWayPointCost);
			} else {
				m_TrWaypoint.setVisibility(View.GONE);
			}
			
			// The sum row appears only when there is an extra charge, and it shows fare + wait +
			// waypoint; for example, 15000 + 2000 + 3000 = 20000.
			if(mData.DataODetail.m_WaitCost > 0 || mData.DataODetail.m_WayPointCost > 0) {
				m_TrSum.setVisibility(View.VISIBLE);
				int sumcost = mData.DataODetail.m_WaitCost + mData.DataODetail.m_WayPointCost + mData.DataODetail.m_Cost ;
				
				String szSumMoney = Util.formatMoney(sumcost) + "원";
				m_TvSum.setText(szSumMoney);
			} else {
				m_TrSum.setVisibility(View.GONE);
			}
			
		}
		else {
			/** New 오더상세정보 **/
			int nCostType = mData.DataOrder.m_nCostType;
			switch( nCostType ) {
				case 0: szCuponType = "";break;
				case 1: szCuponType = "-급콜";break;
				case 2: szCuponType = "-특급콜";break;
				default : szCuponType = "";break;
			}
			
			m_bCaba = mData.DataOrder.m_bCaba;
			// Offered orders hide customer details behind asterisks; the '*' characters also make
			// the phone checks in initButton reject these values.
			m_TvCuName.setText(m_bCaba == 1 ? "[기사]" : "****");
			m_TvMoney.setText("*****" + szCuponType);
			
			
			m_TvFee.setText("*****");
			
			m_TvSmemo.setText(mData.DataOrder.m_SMemo);
			m_TvDmemo.setText(mData.DataOrder.m_DMemo);
			m_TvCoName.setText("****");
			m_TvCoTel.setText("***-****-****");
			m_TvCuTel.setText("***-****-****");
			
			// A negative distance means no distance is known, so the field is left blank instead
			// of showing a negative number of metres.
			if(mData.DataOrder.m_Distance < 0 ) {				
				m_TvAccTime.setText("");
			}else
				m_TvAccTime.setText(String.valueOf(mData.DataOrder.m_Distance) + " m");
			m_TvTitle9.setText(R.string.label_order_detail_title9_2);			
			
			String szCuponType2 = null;
			switch ( mData.DataOrder.m_nCuponType ) {
			case 0: szCuponType2 = "현금"; break;
			case 1: szCuponType2 = "마일리지"; break;
			case 2: szCuponType2 = "신용"; break;
			case 3: szCuponType2 = "후불콜"; break;
			case 4: szCuponType2 = "카드"; break;
			}
			if( szCuponType2 != null )
				m_TvCuponType.setText(szCuponType2);
			
			//경유와 대기 항목 안보이도록 함
			m_TrWaypoint.setVisibility(View.GONE);
			m_TrWait.setVisibility(View.GONE);
			
			// Begins the offer countdown; when it reaches zero, onReOrderClick declines the order.
			TimerStart();
		} 
	}
	
	/**
	 * Sets button labels, visibility and enabled state from the mode and order state. For an
	 * accepted order it also turns the phone fields into tap targets.
	 */
	public void initButton()
    {
    	// Offer mode disables Close; back presses are also ignored in this mode, so the screen can
    	// only be left by accepting, declining or letting the timer expire.
    	if(mData.DataODetail.m_MyOrder == false)
    	{
    		m_BtnOK.setEnabled(true);
    		m_BtnDel.setVisibility(View.GONE);
    		m_BtnReOrder.setEnabled(true);
    		m_BtnClose.setEnabled(false);
    		m_BtnWait.setEnabled(false);
		}
    	else
    	{
    		// In owned mode the OK button is hidden, and this branch disables the order-cancel
    		// button too, so the timer's cancel branch enables it later.
    		m_BtnOK.setText("도 착");
    		m_BtnOK.setVisibility(View.GONE);
    		m_BtnOK.setEnabled(false);
    		
    		// Only states 4 and 5 keep the cancel and map controls active.
    		if(mData.DataODetail.m_State == 4 || mData.DataODetail.m_State == 5)
    		{
    			if( m_nDoneTimeCheck > 0 )
    			{
    				m_BtnOK.setEnabled(false);
    				m_BtnWait.setEnabled(false);
    				// Records whether the order is in state 4 while the arrival countdown runs.
    				m_bWaitStateCheck = mData.DataODetail.m_State == 4 ? true : false;
    				TimerStart();
    			}
    			else
    			{
    				m_BtnOK.setEnabled(false);
    				m_BtnWait.setEnabled(false);
    			}
    				
	    		// The cancel button stays disabled here. It is hidden only for a negative
	    		// remaining time, and the timer, started here too, enables it once the countdown ends.
	    		if(m_nCancelTimeCheck > 0)
	    		{
	    			m_BtnDel.setEnabled(false);
	    			m_BtnDel.setVisibility(View.VISIBLE);
	    			TimerStart();
	    		}
	    		else if(m_nCancelTimeCheck == 0)
	    		{
	    			m_BtnDel.setEnabled(false);
	    			m_BtnDel.setVisibility(View.VISIBLE);
	    			TimerStart();
	    		}	    		
	    		else
	    		{
	    			m_BtnDel.setEnabled(false);
	    			m_BtnDel.setVisibility(View.GONE);
	    		}
	    		
	    		// The decline button is relabelled "지도" below, so here it acts as the map button,
	    		// which is disabled for m_bCaba 1.
	    		if( mData.DataODetail.m_bCaba == 1 )
    			{
    				m_BtnReOrder.setEnabled(false);
    			}
	    		else
	    		{
	    			m_BtnReOrder.setEnabled(true);
	    		}
    		}    		
    		else
    		{
    			// Any other state disables every action and hides the order-cancel button.
    			m_BtnOK.setEnabled(false);
    			m_BtnWait.setEnabled(false);
        		m_BtnReOrder.setEnabled(false);
        		m_BtnDel.setVisibility(View.GONE);
    		}
    		m_BtnReOrder.setText("지도");
    		m_BtnClose.setEnabled(true);   		
    		/** 핸드폰 아이콘 구성 **/
    		Drawable dr = this.getResources().getDrawable(android.R.drawable.stat_sys_phone_call);
    		/** 텔레폰 Drawble 구성 **/
    		final String tel = mData.DataODetail.m_GroupName;
    		final String tel2 = mData.DataODetail.m_CallNumCus1;
    		// Only an 8–13 character number with no '*' mask becomes a tappable link. The company
    		// number dials directly.
    		if ( tel.length() >= 8 && tel.length() <= 13 && tel.indexOf("*") < 0) {
    			/** 구분자 "-" 들어간 텔레폰 **/
    			final String tel_sepa = Util.formatTelNumber(mData.DataODetail.m_GroupName);
    			/** 전화번호 자동 링크 **/
    			m_TvCoTel.setAutoLinkMask(Linkify.PHONE_NUMBERS);
    			m_TvCoTel.setLinksClickable(false);
    			/** 텔레폰 텍스트 구성 **/
    			m_TvCoTel.setText(tel_sepa);
    			/** 텔레폰 아이콘 구성 **/
    			m_TvCoTel.setCompoundDrawablesWithIntrinsicBounds(null, null, dr, null);
    			m_TvCoTel.setOnClickListener(new View.OnClickListener() {    	
					@Override
					public void onClick(View v) {
						ActionCall(tel_sepa);
					}
				});
    		}
    		if ( tel2.length() >= 8 && tel2.length() <= 13 && tel2.indexOf("*") < 0) {
    			// Fills mData.ListOrderCall before the tap handler can open the OrderDetailCall
    			// popup, which works from that list.
    			SetOrderCallNumber(mData.DataODetail);
    			/** 구분자 "-" 들어간 텔레폰 **/
    			final String tel2_sepa = Util.formatTelNumber(mData.DataODetail.m_CallNumCus1);
    			/** 전화번호 자동 링크 **/
    			m_TvCuTel.setAutoLinkMask(Linkify.PHONE_NUMBERS);
    			m_TvCuTel.setLinksClickable(false);
    			/** 텔레폰 텍스트 구성 **/
    			m_TvCuTel.setText(tel2_sepa);
    			/** 텔레폰 아이콘 구성 **/
    			m_TvCuTel.setCompoundDrawablesWithIntrinsicBounds(null, null, dr, null);
    			m_TvCuTel.setOnClickListener(new View.OnClickListener() {    	
					@Override
					public void onClick(View v) {
						ActionCallPopUp();
					}
				});
    		}
    	}   	
    }
	
	/**
	 * ACTION_CALL places the call at once without a dialer step, and it needs the CALL_PHONE
	 * permission.
	 */
	public void ActionCall(String cotel) {
		/** 전화번호 추가 **/
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + cotel));
	    /** 새로 걸이 Flag **/
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	    
	    startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		onUpdateTheme();		
		super.onResume();
		
		initData();
		initButton();		
	}
	
	/**
	 * Colour indices 0–6 pick a table background; any other value leaves orderRID at 0, and
	 * setBackgroundResource(0) removes the background.
	 */
	private void onUpdateTheme() {
		int orderRID = 0;
		
		switch( mApp.m_OrderColor ) {
		case 0:	orderRID = R.drawable.shape_detail_blue; break;
		case 1:	orderRID = R.drawable.shape_detail_pink; break;
		case 2:	orderRID = R.drawable.shape_detail_green; break;
		case 3:	orderRID = R.drawable.shape_detail_gray; break;
		case 4:	orderRID = R.drawable.shape_detail_yellow; break;
		case 5:	orderRID = R.drawable.shape_detail_purple; break;
		case 6:	orderRID = R.drawable.shape_detail_emerald; break;
		}

		m_TableLayout.setBackgroundResource(orderRID);
		
		m_BtnClose.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnOK.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnReOrder.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnWait.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnDel.setBackgroundResource(mApp.m_BtnShapeResID);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_order_detail_ok:
			onAcceptClick();
			break;
		case R.id.btn_order_detail_reorder:
			onReOrderClick();
			break;
		case R.id.btn_order_detail_wait:
			onWaitOrderClick();
			break;
		case R.id.btn_order_detail_close:
			mApp.m_bScreenChange = true;
			onChangeDoneActivity();
			break;
		case R.id.btn_order_delete:
			onOrdDelete();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Owned mode opens the map, but only when the pickup X coordinate is positive. Offer mode
	 * declines the order with CMD_REORDER_S and disables accept and decline so the driver cannot
	 * send twice; the offer countdown also calls this at zero.
	 */
	public void onReOrderClick() {
		mApp.m_bScreenChange = true;
		
		if(mData.DataODetail.m_MyOrder) {			
			if( mData.DataODetail.m_PosX > 0 ) {
				showMap();
			}else {
				QToast.showToast(this,  "출발지 좌표가 없습니다!");
			}
		}
		else {
			TimerStop();
			m_BtnOK.setEnabled(false);
			m_BtnReOrder.setEnabled(false);
			m_BtnClose.setEnabled(true);
			mApp.sendCmd(Protocol.CMD_REORDER_S, mData.DataOrder.m_OrderID, 0);
		}
	}
	
	/**
	 * An accepted order opens the cancel-reason dialog; an offered order asks for confirmation
	 * before declining.
	 */
	private void onOrdDelete() {
		if( mData.DataODetail.m_MyOrder )	//동의된 일반 오더.
			showDialog(DLG_CANCEL_TYPE);
		else {								//미동의 오더.
			m_bDlgOrderCancel = true;
			showDialog(DLG_ORDER_CANCEL);
		}
	}
	
	/**
	 * Declines using DataODetail's order ID, whereas onReOrderClick uses DataOrder's;
	 * m_bOrderEvent blocks a second send.
	 */
	public void onDlgReOrderClick() {
		if(m_bDlgOrderCancel) {
			m_bDlgOrderCancel = false;
			dismissDialog(DLG_ORDER_CANCEL);
		}
		
		if(m_bOrderEvent) return;
		else m_bOrderEvent = true;
		
		TimerStop();
		m_BtnOK.setEnabled(false);
		m_BtnReOrder.setEnabled(false);
		m_BtnClose.setEnabled(true);
		mApp.sendCmd(Protocol.CMD_REORDER_S, mData.DataODetail.m_OrderID, 0);
	}
	
	/**
	 * Sends the reason chosen in the spinner plus the free-text memo. It returns without sending
	 * when the position lies beyond ListCancelType or the entry is null.
	 */
	public void onCancelRequest() {
		final int pos = mSpCancel.getSelectedItemPosition();
		
		if( mData.ListCancelType.size() <= pos )
			return ;
		
		final DataManager.ObjCancel cancel = mData.ListCancelType.get(pos);
		
		if( cancel == null )
			return ;
		// The progress dialog stays up until the CMD_CANCEL_REQUEST reply reaches
		// onRecvCancelRequest.
		showDialog(DLG_PROGRESS);
		final String Memo = mEditCancel.getText().toString();
		mApp.sendCancelRequest(mData.DataODetail.m_OrderID, cancel.Id, Memo);
	}
	@Override
	protected void onEventMessage(Message msg) {
		switch( msg.what ) {
		case Protocol.CMD_SUCCESS: 
			onChangeDoneActivity();
			break;
		case Protocol.CMD_ODETAIL_FAIL:
		case Protocol.CMD_ORDER_WAIT_PC:
		case Protocol.CMD_ORDER_DONE_PC:
			if( msg.arg1 == mData.DataODetail.m_OrderID ) {
				onChangeDoneActivity();
			}
			break;
		case Protocol.CMD_ORDER_WAIT_REQ:
			mApp.onSoundPlay(SoundManager.SOUND_DONE);
			onChangeDoneActivity();
			break;
		case Protocol.CMD_CANCEL_REQUEST:
			onRecvCancelRequest(msg);
			break;
		case Protocol.CMD_ORDERCANCEL: 
			// A cancel for a different order returns here without being passed to the base class.
			if( msg.arg1 != mData.DataODetail.m_OrderID )
				return;
			onOrderCancel(msg);
			break; 
		case Protocol.CMD_O_DETAIL:
			// Receiving the detail makes this the driver's order, and the screen redraws in owned
			// mode.
			mData.DataODetail.m_MyOrder = true;
			initData();
			initButton();
			break;
		case Protocol.CMD_REORDER_R:
			onChangeOrderActivity();
			break;
		default:
			super.onEventMessage(msg);
			break;
		}
	}
	
	/**
	 * When the server sends a message, a modal dialog shows it, and the screen closes only when OK
	 * is pressed. Without a message it closes at once, going to the done tab for an owned order
	 * and back to the list otherwise.
	 */
	private void onOrderCancel(Message msg) {
		if( msg.obj != null )
		{			
			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View contentView = vi.inflate(R.layout.popup_app_exit, null);
			onSoundPlay(SoundManager.SOUND_MSG);
	        
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_cup);
			builder.setTitle("배차취소");
			builder.setView(contentView);
			builder.setMessage((String)msg.obj);
			
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(mData.DataODetail.m_MyOrder)
					onChangeDoneActivity();
				else
					onChangeOrderActivity();
					}
				});			
			builder.show();	
		} else {
			if(mData.DataODetail.m_MyOrder)
				onChangeDoneActivity();
			else
				onChangeOrderActivity();
			}
	}
	
	/**
	 * arg1 == 1 marks the order by setting m_DLocate2 to 1, which is later sent with the success
	 * report, and disables accept, wait and map.
	 */
	public void onRecvCancelRequest(Message msg) {
		dismissDialog(DLG_PROGRESS);
		onSoundPlay(SoundManager.SOUND_DONE);
		
		if (msg.arg1 == 1) {
			mData.DataODetail.m_DLocate2 = 1;
			m_BtnOK.setEnabled(false);
			m_BtnWait.setEnabled(false);
			m_BtnReOrder.setEnabled(false);
		}
		
		if(msg.obj != null) {			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_check_on);
			builder.setTitle("취소요청 알림");
			builder.setMessage((String)msg.obj);
			builder.setPositiveButton(R.string.ok, null);
			builder.create().show();
		}
	}	
	
	/**
	 * For states 3–5 it builds "대기 N분, HH:mm:ss(접)", where N is the whole minutes since calltime;
	 * for example, 95 seconds gives 1 because integer division truncates. Other states return
	 * btime unchanged.
	 */
	private String getCusWaitTimeString(int nstate, String calltime, String btime)
	{				
		if( 3 <= nstate && 6 > nstate )
		{
			//yyyy-MM-dd HH:mm:ss
			String format = "yyyy-MM-dd HH:mm:ss";
			
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
			Date nowtime = new Date();
			Date accdate = null;
			
			try {
				accdate = sdf.parse(calltime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			long temp = nowtime.getTime() - accdate.getTime();
			
			temp = temp / (1000 * 60);
			
			btime = "대기 " + String.valueOf(temp) + "분";			
			btime = btime + ", " + calltime.substring(11, 19) + "(접)";
		}
		
		return btime;
	}
	
	/**
	 * Rebuilds the shared call list from scratch with up to four entries. The three phone fields
	 * must pass the same 8–13 length and no-'*' check; the memo number only needs to be non-empty.
	 */
	public void SetOrderCallNumber(DataManager.ObjOrderDetail orderdetail)
	{		
		mData.ListOrderCall.clear();
		
		/***** 전화번호 1 *****/
		String Number = orderdetail.m_CallNumCus1;
		
		if (Number.length() >= 8 && Number.length() <= 13 && Number.indexOf("*") < 0)	{
			//전화번호 객체
			DataManager.ObjOrderNumber objON = new DataManager.ObjOrderNumber();
			objON.m_title = "요청기사: ";
			objON.m_call_no = Number;
			//전화번호 리스트에 추가
			mData.ListOrderCall.add(objON);
		}
		
		/***** 전화번호 2 *****/
		Number = orderdetail.m_CallNumCus2;
		
		if (Number.length() >= 8 && Number.length() <= 13 && Number.indexOf("*") < 0)	{
			//전화번호 객체
			DataManager.ObjOrderNumber objON = new DataManager.ObjOrderNumber();
			objON.m_title = "접수고객: ";
			objON.m_call_no = Number;
			//전화번호 리스트에 추가
			mData.ListOrderCall.add(objON);
		}
		
		/***** 전화번호 3 *****/
		Number = orderdetail.m_CallNumRider;
		
		if (Number.length() >= 8 && Number.length() <= 13 && Number.indexOf("*") < 0)	{
			//전화번호 객체
			DataManager.ObjOrderNumber objON = new DataManager.ObjOrderNumber();
			objON.m_title = "첫콜기사: ";
			objON.m_call_no = Number;
			//전화번호 리스트에 추가
			mData.ListOrderCall.add(objON);
		}
		
		/***** 전화번호 4 *****/
		Number = orderdetail.m_CallNumMemo;
		
		if (Number.length() > 0) {
			//전화번호 객체
			DataManager.ObjOrderNumber objON = new DataManager.ObjOrderNumber();
			objON.m_title = "";
			objON.m_call_no = Number;
			//전화번호 리스트에 추가
			mData.ListOrderCall.add(objON);
		}
	}
	
	/**
	 * The popup screen reads the entries that SetOrderCallNumber left in mData.ListOrderCall.
	 */
	public void ActionCallPopUp() {
		/*** 팝업 호출 ***/
		mApp.onChangeNextActivity(OrderDetailCall.class);
	}	
	
   @Override
   protected void onPause() {
      super.onPause();
   }
   
	/**
	 * Created during activity construction, so its ticks run on the main thread and may touch
	 * views directly.
	 */
	private Handler m_Handler = new Handler();
	/**
	 * One tick for both modes. Offer mode ticks every 800 ms and owned mode every 1000 ms, and
	 * each tick posts the next until TimerStop or a return.
	 */
	private Runnable m_TimerRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mData.DataODetail.m_MyOrder) {
				// The count starts at 12 and shows 12 down to 1; the thirteenth tick, about 9.6 s
				// after the first, sees 0 and declines the order.
				if( m_TimeCount <= 0 ) { 
					onReOrderClick();
					return; 
				}
				
				m_BtnReOrder.setText(getString(R.string.label_order_detail_timer, m_TimeCount));
				
				m_TimeCount--;
				
				onSoundPlay(SoundManager.SOUND_COUNTING);
				
				m_Handler.postDelayed(this, 800);
			} else {
				// While the arrival count is positive, each tick decrements both the local copy
				// and the shared m_DoneTimeCheck, so the remaining time survives leaving this
				// screen.
				if( (m_nDoneTimeCheck <= 0) && 
						m_BtnOK.isEnabled() == false ) {
					m_BtnOK.setText("도 착");
					m_BtnOK.setEnabled(false);
					m_BtnWait.setText("대 기");
					m_BtnWait.setEnabled(false);
				} else if( m_nDoneTimeCheck > 0 ) {
					m_nDoneTimeCheck--;
					mData.DataODetail.m_DoneTimeCheck--;
					m_BtnOK.setText(String.format("도 착[%d초]", m_nDoneTimeCheck));
				}
				
				// The enable check comes before this tick's decrement. With 3 seconds left, the
				// text shows [3], [2], [1] on three ticks, and the button is enabled on the
				// fourth, provided the state is below 6.
				if( m_nCancelTimeCheck <= 0 ) {
					m_BtnDel.setText("오더 취소");
					if( 6 > mData.DataODetail.m_State )
						m_BtnDel.setEnabled(true);
					else
						m_BtnDel.setEnabled(false);					
				}
				
				if( mData.DataODetail.m_RemainSec > 0 ) {
					mData.DataODetail.m_RemainSec--;
					m_BtnDel.setText(String.format("오더 취소[%d초]", m_nCancelTimeCheck--));
				}
				m_Handler.postDelayed(this, 1000);
			}
		}
	};
	
    /**
     * Switches to owned mode and redraws; it is used when the order detail is received.
     */
    private void setMyOrder()
    {
    	mData.DataODetail.m_MyOrder = true;    	
    	initData();
		initButton();
    }
    
    /** 지도 표시 **/
	public void showMap() {
		
		// Option 0 opens the built-in MapDisplay, option 1 the TMap route, and option 2 Kakao Navi
		// set to WGS84 coordinates and the shortest route. Other values do nothing.
		if (mApp.m_MapOption == 0) {

			mApp.onChangeNextActivity(MapDisplay.class);
		} else if (mApp.m_MapOption == 1) {
			
			onOpenTMap();
		} else if (mApp.m_MapOption == 2) {

			double lon = Util.getLongitude(mData.DataODetail.m_PosX);
			double lat = Util.getLatitude(mData.DataODetail.m_PosY);
			Location destination = Location.newBuilder(mData.DataODetail.m_SMemo, lon, lat).build();

			NaviOptions option = NaviOptions.newBuilder()
					.setCoordType(CoordType.WGS84)
					.setVehicleType(VehicleType.FIRST)
					.setRpOption(RpOption.SHORTEST).build();

			KakaoNaviService.navigate(this, KakaoNaviParams.newBuilder(destination).setNaviOptions(option).build());
		}
	}
    
	/**
	 * A missing API object falls back to MapDisplay. An installed app gets the route straight
	 * away, and otherwise the driver is offered an install.
	 */
	private void onOpenTMap() {
		double lon = Util.getLongitude(mData.DataODetail.m_PosX);
		double lat = Util.getLatitude(mData.DataODetail.m_PosY);

		TMapPoint tMapPointEnd = new TMapPoint(lat, lon);
		if( m_tmap_api == null ) {
			mApp.onChangeNextActivity(MapDisplay.class);
			return;
		}
		
		if (m_tmap_api.isTmapApplicationInstalled()) {
			// dx holds the latitude and dy the longitude, and invokeRoute receives the longitude
			// first.
			float dx = (float) tMapPointEnd.getLatitude();
			float dy = (float) tMapPointEnd.getLongitude();
	
			m_tmap_api.invokeRoute(mData.DataODetail.m_SMemo, dy, dx);
			m_tmap_api.invokeTmap();
	
		} else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("알림");
			alertDialog.setMessage("티맵을 설치하시겠습니까?");
			alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	
								@Override
								public void onClick(DialogInterface dialog, int which) {
	
									// The download URLs are fetched on a worker thread, not the UI
									// thread. A null list falls back to MapDisplay, and otherwise
									// the first URL is opened.
									Thread trdDown = new Thread() {
	
										@Override
										public void run() {
											
											TMapTapi tmaptapi = new TMapTapi(
													OrderDetail.this);
											ArrayList<String> strURL = tmaptapi
													.getTMapDownUrl();
	
											if(strURL == null )
											{
												mApp.onChangeNextActivity(MapDisplay.class);
											}
											else
											{
												Uri rowUri = Uri.parse(strURL.get(0));
												Intent rowIntent = new Intent(
														Intent.ACTION_VIEW, rowUri);
												startActivity(rowIntent);
											}
										}
									};
									trdDown.start();
								}
							});
	
			alertDialog.setNegativeButton(R.string.cancel, null);
	
			alertDialog.show();
		}
	}
	
	/**
	 * Launches an external map app through a custom URI with the pickup name and coordinates, and
	 * does nothing without an X coordinate.
	 */
	public void onStartSGMobileMap()
	{
		if( mData.DataODetail.m_PosX == 0 )
		{
			return;
		}
		
		String tname = mData.DataODetail.m_SMemo;
		String txt_lat = "";
		String txt_lng = "";
		
		// X is already known to be non-zero here, so the built-in default coordinates are used
		// only when Y is 0.
		if(mData.DataODetail.m_PosY != 0 && mData.DataODetail.m_PosX != 0)
			txt_lat = String.valueOf(getLatitudeFromQTecY(mData.DataODetail.m_PosY));
		else
			txt_lat = "37.566470";

		if(mData.DataODetail.m_PosY != 0 && mData.DataODetail.m_PosX != 0)
			txt_lng = String.valueOf(getLongitudeFromQTecX(mData.DataODetail.m_PosX));
		else
			txt_lng = "126.977963";

		Intent intent = new Intent(Intent.ACTION_VIEW);		
		Uri.Builder builder = Uri.parse("sgmobile://search").buildUpon();
		builder.appendQueryParameter("PCTN", tname);
		builder.appendQueryParameter("PLAT", txt_lat);
		builder.appendQueryParameter("PLON", txt_lng);
		builder.appendQueryParameter("PRMC", "acmesoft");
		builder.appendQueryParameter("PRSC", "call");
		builder.appendQueryParameter("PNME", "acmesoft_app");
		builder.appendQueryParameter("PCDS", "WGS84_D");
		intent.setData(builder.build());
		
		startActivity(intent);
	}
	
	/**
	 * Integer offset to degrees; for example, y = 3566470 gives 3.56647 + 33 = 36.56647. The
	 * string round trip returns the same double.
	 */
	public double getLatitudeFromQTecY(int dWgs84_y){		
		 
		 return Double.parseDouble(String.valueOf((double)dWgs84_y/(double)1000000 + (double)33));		 
	}
	
	public double getLongitudeFromQTecX(int dWgs84_x){		
		 
		return Double.parseDouble(String.valueOf((double)dWgs84_x/(double)1000000 + (double)125));		 
	}
		
	/**
	 * Reports whether that package is installed by catching NameNotFoundException from
	 * getApplicationInfo.
	 */
	boolean checkSGMobilePackage(){
		Boolean is_install=false;
		PackageManager pm = getPackageManager();
		try{
			pm.getApplicationInfo("com.eksys.gis.sgmobile", PackageManager.GET_META_DATA);
			is_install=true;
		}catch(PackageManager.NameNotFoundException e){
			is_install=false;
		}
		return is_install;
	}
		
    // I'm Arrive
    public void onSuccess() {

 		// Asks whether to report arrival at the saved GPS place. Confirming sends CMD_SUCCESS and
 		// leaves, and the neutral button opens Arrive for a result instead.
 		AlertDialog.Builder builder = new AlertDialog.Builder(this);

 		builder.setTitle("위치 확인");
 		builder.setIcon(android.R.drawable.ic_dialog_info);
 		builder.setMessage(mData.SaveGPS.m_Name + " 위치로 완료 보고 하시겠습니까?");
 		
 		builder.setPositiveButton("완료처리", new DialogInterface.OnClickListener() {
 			@Override
 			public void onClick(DialogInterface dialog, int which) {
 				m_BtnOK.setEnabled(false);
 				mApp.m_bDoneCaba = mData.DataODetail.m_bCaba;		
 				int dx = 0;
 		 		int dy = 0;
 		 		
				if(mData.SaveGPS.m_bGPSState) {
		 			// Inverse of the offset conversion; for example, longitude 127.5 gives (127.5
		 			// − 125) × 1000000 = 2500000. The int cast truncates toward zero. Without a
		 			// GPS fix, 0,0 is sent.
		 			dx = (int) ((mData.SaveGPS.m_TempLongitude - 125)*(double)1000000);
		 			dy = (int) ((mData.SaveGPS.m_TempLatitude - 33) *(double)1000000);
		 		}
				
 				mApp.sendCmd(Protocol.CMD_SUCCESS, mData.DataODetail.m_OrderID, mData.DataODetail.m_DLocate, mData.DataODetail.m_DLocate2, dx, dy);
 				onChangeDoneActivity();
 				}
 			});

 		builder.setNeutralButton("지도에서\n위치확인", new DialogInterface.OnClickListener() {
 			@Override
 			public void onClick(DialogInterface dialog, int which) {
 				Intent intent = new Intent(OrderDetail.this, Arrive.class);
 				startActivityForResult(intent, REQUEST_ARRIVE);
 			}
 		});

 		builder.setNegativeButton(R.string.close, null);

 		builder.show();
 	}
		
	/**
	 * Both modes need a positive saved latitude and longitude first. Otherwise it shows a toast
	 * and does nothing.
	 */
	public void onAcceptClick() {	
		if(mData.SaveGPS.m_TempLatitude <= 0 || mData.SaveGPS.m_TempLongitude <= 0) {
			Toast.makeText(this, "위치정보 갱신중입니다.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		mApp.m_bScreenChange = true;
		
		if(mData.DataODetail.m_MyOrder) {
			// m_bCaba 1 reports success at once with zero fares. Other orders go through Arrive,
			// whose result continues in onActivityResult.
			if( mData.DataODetail.m_bCaba == 1 ) { //개별배차
				mApp.sendOrderSuccess(mData.DataODetail.m_OrderID, mData.DataODetail.m_DLocate, mData.DataODetail.m_DLocate2, 
						mData.DataODetail.m_DPosX, mData.DataODetail.m_DPosY, 0, 0, 0, 0, mData.DataODetail.m_DMemo, "");
				onChangeDoneActivity();
			} else {
				Intent intent = new Intent(this, Arrive.class);
				startActivityForResult(intent, REQUEST_ARRIVE);
			}
		}			
		else {
			m_BtnOK.setEnabled(false);
			m_BtnReOrder.setEnabled(false);
			m_BtnClose.setEnabled(true);
			m_BtnDel.setVisibility(View.VISIBLE);
			
			TimerStop();
			
			// Offer mode sets the accepted count to 1 for m_bCaba values 0 and 1 before sending
			// CMD_ACCEPT.
			if( mData.DataOrder.m_bCaba == 0 ||
					mData.DataOrder.m_bCaba == 1)
				mData.DataOCount.m_AccCount = 1;
			
			mApp.sendCmd(Protocol.CMD_ACCEPT, mData.DataOrder.m_OrderID, 0);
		}		
	}
	   
    /**
     * Only an owned order can go to waiting. The timer stops, so the countdown labels freeze until
     * the server answers.
     */
    public void onWaitOrderClick()
    {
    	mApp.m_bScreenChange = true;
    	
    	if(mData.DataODetail.m_MyOrder)
    	{
    		m_BtnWait.setEnabled(false);
    		
    		TimerStop();
    		m_BtnWait.setText("대 기");
    		
    		mApp.sendCmd(Protocol.CMD_ORDER_WAIT_REQ, mData.DataODetail.m_OrderID, 0);
    	}
    }    
    
    /**
     * Matches the event against the ID of the mode now shown; an owned order goes to the done tab
     * and an offered one closes back to the list.
     */
    @Override
    public void onRecvOrderCancel(Message msg)
    {
    	if(mData.DataODetail.m_MyOrder)
    	{
    		if(msg.arg1 == mData.DataODetail.m_OrderID)
    		{
    			mApp.m_bScreenChange = true;
    			onChangeDoneActivity();
    		}
    	}
    	else if(msg.arg1 == mData.DataOrder.m_OrderID)
    	{
    		mApp.m_bScreenChange = true;
    		onChangeOrderActivity();
    	}
    }
    
    /**
     * Accepts a match on either stored ID and closes back to the list, unlike the CMD_ODETAIL_FAIL
     * path in onEventMessage, which goes to the done tab.
     */
    @Override
    public void onRecvODetailFail(Message msg)
    {
    	if(msg.arg1 == mData.DataOrder.m_OrderID || msg.arg1 == mData.DataODetail.m_OrderID)
    	{
    		mApp.m_bScreenChange = true;
    		onChangeOrderActivity();
    	}
    }
    
    /**
     * The base back behaviour is never called. An owned order goes to the done tab, and an offered
     * order ignores the key.
     */
    @Override
	public void onBackPressed() 
    {
    	if(mData.DataODetail.m_MyOrder)
    	{
    		mApp.m_bScreenChange = true;
    		onChangeDoneActivity();
    	}
	}
    
    @Override
    public void onRecvOrderDetail(Message msg)
    {
    	setMyOrder();
    }
    
    @Override
    public void onRecvOrderWaitPC(Message msg)
    {    	
    	if(msg.arg1 == mData.DataODetail.m_OrderID || msg.arg1 == mData.DataOrder.m_OrderID)
    	{    		
    		mApp.m_bScreenChange = true;
    		onChangeDoneActivity();
    	}
    }
    
    @Override
    public void onRecvOrderDonePC(Message msg)
    {
    	if(msg.arg1 == mData.DataODetail.m_OrderID || msg.arg1 == mData.DataOrder.m_OrderID)
    	{
    		mApp.m_bScreenChange = true;
    		onChangeDoneActivity();
    	}
    }
	
	/**
	 * Accepts using DataODetail's order ID, and counts the accept only when DataOrder's m_bCaba is
	 * 0; m_bOrderEvent blocks repeats.
	 */
	public void onDlgAcceptClick() {
		if(m_bDlgOrderOk) {
			m_bDlgOrderOk = false;
			dismissDialog(DLG_ORDER_OK);			
		}

		if(m_bOrderEvent) return;
		else m_bOrderEvent = true;
		
		m_BtnOK.setEnabled(false);
		m_BtnReOrder.setEnabled(false);
		m_BtnClose.setEnabled(true);
		
		TimerStop();
		if(mData.DataOrder.m_bCaba == 0) 
			mData.DataOCount.m_AccCount = 1;
		
		mApp.sendCmd(Protocol.CMD_ACCEPT, mData.DataODetail.m_OrderID, 0);
	}

	/**
	 * Builds each dialog the first time its ID is shown. The cancel-reason spinner is therefore
	 * filled from ListCancelType only once, and later changes to that list do not appear.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DLG_CANCEL_TYPE: {
			LayoutInflater inflater = LayoutInflater.from(this);
			View myView = inflater.inflate(R.layout.popup_cancel_type, null);
			mEditCancel = (EditText)myView.findViewById(R.id.et_cancel_type);
			mSpCancel = (Spinner)myView.findViewById(R.id.sp_cancel_type);
			ArrayAdapter<String> adp = new ArrayAdapter<String>(this, R.layout.spinner_item_order_view);
			adp.setDropDownViewResource(R.layout.spinner_dropdown_item);
			for( DataManager.ObjCancel item : mData.ListCancelType ) {
				adp.add(item.Name);
			}
			
			mSpCancel.setAdapter(adp);
			mSpCancel.setSelection(0);
			mSpCancel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					
					// Choosing a reason copies its name into the memo field, which the driver can
					// then edit before sending.
					if( position >= mData.ListCancelType.size() ) return;
					
					String szMemo = (String) mSpCancel.getItemAtPosition(position);
					mEditCancel.setText(szMemo);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) { }
			});
			
			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_check_on)
					.setTitle("취소요청")
					.setView(myView)
					.setPositiveButton( R.string.label_cancel_type_ok,
								new DialogInterface.OnClickListener() { 
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										// The dialog is dismissed before the request so that the
										// progress dialog shown by onCancelRequest is the one
										// visible.
										dismissDialog(DLG_CANCEL_TYPE);
										onCancelRequest();
									}
								})
					.setNegativeButton( R.string.close,
							 	new DialogInterface.OnClickListener() { 
									@Override 
									public void onClick(DialogInterface dialog, int which) { 
										dismissDialog(DLG_CANCEL_TYPE);
									}
								})
					.create();
			}
			
		case DLG_ORDER_OK: {
			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_check_o)
					.setTitle("진행요청 확인")
					.setMessage("배차 진행을 [확정] 하시겠습니까?")
					.setPositiveButton( R.string.decide,
								new DialogInterface.OnClickListener() { 
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										onDlgAcceptClick();
									}
								})
					.setNegativeButton( R.string.close,
							 	new DialogInterface.OnClickListener() { 
									@Override 
									public void onClick(DialogInterface dialog, int which) { 
										
									}
								})
					.create();
			}
			
		// Shown while a cancel request or card billing is pending; the user can back out of it.
		case DLG_PROGRESS: {
			ProgressDialog dlg = new ProgressDialog(this);
			dlg.setMessage(getString(R.string.label_loading));
			dlg.setIndeterminate(true);
			dlg.setCancelable(true);
			return dlg;
			}
			
		case DLG_ORDER_CANCEL: {
			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_check_x)
					.setTitle("진행취소 확인")
					.setMessage("배차 진행을 [취소] 하시겠습니까?")
					.setPositiveButton( R.string.cancel,
								new DialogInterface.OnClickListener() { 
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										onDlgReOrderClick();
									}
								})
					.setNegativeButton( R.string.close,
							 	new DialogInterface.OnClickListener() { 
									@Override 
									public void onClick(DialogInterface dialog, int which) { 
										
									}
								})
					.create();
			}
		default:
			return null;
		}
	}
	
	/**
	 * REQUEST_EVAL reports success with fare, wait and waypoint amounts whatever the result code.
	 * REQUEST_ARRIVE continues only on RESULT_OK, and a result of 1 just leaves.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if( requestCode == REQUEST_EVAL )
		{
			mApp.sendOrderSuccess(mData.DataODetail.m_OrderID, mData.DataODetail.m_DLocate, mData.DataODetail.m_DLocate2,
					mData.DataODetail.m_DPosX, mData.DataODetail.m_DPosY, 
					mData.DataODetail.m_Cost,
					mData.DataODetail.m_WaitCost, mData.DataODetail.m_WayPointCost, 0, mData.DataODetail.m_DMemo, "");
			
			onChangeDoneActivity();
		}
		else if( requestCode == REQUEST_ARRIVE )
		{
			if( resultCode == RESULT_OK )
			{
				// Card payment, when m_nCredit is not 2, bills first. Its reply reaches
				// onReceiveEvent, and only a positive arg1 moves on to evaluation.
				if(mData.DataODetail.m_CouponType == 4 && mData.DataODetail.m_nCredit != 2) {
					// 카드 처리
					int req_cost = mData.DataODetail.m_Cost + mData.DataODetail.m_WaitCost + mData.DataODetail.m_WayPointCost;
					
					showDialog(DLG_PROGRESS);
					// price is fare + wait + waypoint, and taxfree is that amount minus 2750; for
					// example, 20000 gives taxfree=17250.
					mHttp.onCardSend(this, Procedure.INIRiderAppReqrealbill, false,
							"order_id=" + mData.DataODetail.m_OrderID, "price=" + req_cost, "taxfree=" + (req_cost - 2750));
				} else {
					onSendSuccess();
				}
			}
			else if( resultCode == 1 )
				onChangeDoneActivity();
		}
	}
	
	/**
	 * The evaluation screen comes back through REQUEST_EVAL, which sends the final success report.
	 */
	private void onSendSuccess() {
		Intent intent = new Intent(this, CusEval.class);
		startActivityForResult(intent, REQUEST_EVAL);
	}
	
	/**
	 * HTTP replies: card billing goes to onEventCardSend, and EXCEPTION shows the error text.
	 */
	@Override
	public void onReceiveEvent(Message msg, Procedure proc)
	{
		switch (proc) {
		case INIRiderAppReqrealbill :
			onEventCardSend(msg);
			break;
		case EXCEPTION:
			// dismissDialog throws when the progress dialog was never created, so the catch still
			// shows the toast.
			try {
				dismissDialog(DLG_PROGRESS);
				Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			super.onReceiveEvent(msg, proc);
			break;
		}
	}
	
	/**
	 * A positive arg1 means billing succeeded; otherwise the message text is shown and the driver
	 * stays on this screen.
	 */
	private void onEventCardSend(Message msg) {
		dismissDialog(DLG_PROGRESS);
		if( msg.arg1 > 0 ) {
			onSendSuccess();
		} else {
			Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
		}		
	}
	
	/**
	 * Stops the timer first, then asks the app to restart the main screen on its done tab, and
	 * closes this screen itself when that call returns false.
	 */
	private void onChangeDoneActivity() {
		TimerStop();
		if( !mApp.onChangeRestartMainActivity("TAB_DONE") )
			finish();
	}
	
	/**
	 * Stops the timer and closes this screen to return to what is underneath.
	 */
	private void onChangeOrderActivity() {
		TimerStop();
		finish();
	}
}
