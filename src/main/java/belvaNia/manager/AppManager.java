/*
 * Runs the client side of an order-dispatch protocol as one shared instance. It connects through
 * SocketManager and logs in, then decodes each incoming packet in onReceive and stores the results
 * in DataManager. Results reach the current Base activity through its Handler fields. Each Recv
 * handler reads its own payload from mSock in strict field order, so each must consume exactly its
 * command's bytes or every later packet is misparsed. Outgoing requests go through sendCmd or
 * sendData, which add the socket header and refuse everything but two commands until login. After
 * login a Timer sends keep-alive and GPS packets, while the ReCall helpers run an automatic
 * order-request loop through ReCallManager.
 */
package belvaNia.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import belvaNia.activity.Base;
import belvaNia.activity.DoneList;
import belvaNia.activity.Loading;
import belvaNia.activity.MainForm;
import belvaNia.activity.MainMenu;
import belvaNia.activity.NoticeList;
import belvaNia.activity.OrderDetail;
import belvaNia.activity.OrderListNew;
import belvaNia.activity.R;
import belvaNia.http.HttpManager;
import belvaNia.http.IHttpEvent;
import belvaNia.http.Procedure;
import belvaNia.network.ErrorManager;
import belvaNia.network.SocketManager;
import belvaNia.order.OrderManager;
import belvaNia.order.ReCallManager;
import belvaNia.service.BackgroundService;
import belvaNia.sound.SoundManager;
import belvaNia.util.Util;

public class AppManager {
	
	static final String TAG = AppManager.class.getSimpleName();
	
	/** Application Version **/
	public static final int VERSION = 113;
	/** WAS Server IP and Port **/
	public static final String ServerIP = System.getProperty("belvania.server", "203.0.113.10"); 
	/**
	 * Integer.getInteger reads the system property and falls back to 9080 when it is absent or not
	 * a valid integer; ServerIP uses the same property-with-default pattern, and doConnect passes
	 * both to SocketManager.connect.
	 */
	public static final int PORT = Integer.getInteger("belvania.port", 9080);
	public static final String KAKAO_URL = System.getProperty("belvania.kakao", "https://dapi.kakao.com");
	/** timer interval **/
	public static final int TM_ALIVECHECK = 8 * 1000;
	
	/**
	 * ViewError allows a reconnect while m_nReConnectedCnt is below this bound, so counts 0
	 * through 9 give ten automatic reconnect attempts before the error screen is shown.
	 */
	final static int MAX_RECONNECTED_COUNT = 10;
	
	/**
	 * TMapAPI Key
	 * **/
	public static final String mTMAPApiKey = "YOUR_TMAP_API_KEY";
	
	
	/** GPS Setting **/
	public static final int GPS_UPDATE_RADIUS = 20;
	/**
	 * Period and first delay of the GPS timer task in milliseconds; each tick calls sendGPSPos,
	 * which sends only when the fix moved more than GPS_UPDATE_RADIUS (as measured by
	 * Util.ComparePositionRange) or a forced update is pending.
	 */
	public static final int TM_GPSCHECK = 10 * 1000;
	
	/** Re-Call Setting **/
	public static final int TM_SEND_RECALL = 3000;
	
	/**
	 * Singlton Object
	 * **/
	public static AppManager g_AppMgr = null;
	/**
	 * Creates the instance lazily on the first call and runs initApp once on it; later calls
	 * return the same object, even after destroyApp, which clears its managers but keeps g_AppMgr.
	 */
	public static AppManager getInstance(){
		if ( g_AppMgr == null ){
			g_AppMgr = new AppManager();
			g_AppMgr.initApp();
		}
		return g_AppMgr;
	}

	/**
	 * DataManager
	 * */	
	public String m_next_tab_tag = "";
	/**
	 * Shared data store filled by the Recv handlers and read by the send methods; most methods
	 * dereference it without a null check, so it must be set by initApp before any packet is
	 * handled.
	 */
	public DataManager  mData   = null;
	public ConfigManager mConfig = null;
	public int m_NoticeMsgId  = 0;
	public int m_OrderCount   = 0;
	public int m_CabaCount    = 0;
	public int m_CabaOrderCount  = 0;
	public int m_SoundAutoOrder  = 0;
	public int m_SoundSuDongOrder = 0;
	public int m_OrderTextSize   = 0;
	public int m_OrderColor      = 0;
	public int m_OrderSort       = 0;
	public int m_BtnBgResID      = 0;
	public int m_BtnShapeResID   = 0;
	public int m_MapRadius       = 0;
	/**
	 * Local clock minus server clock in seconds, set in RecvLoginOK and subtracted in RecvOrderOK
	 * to measure delivery delay against the server's call time.
	 */
	public int m_DiffSecond      = 0;
	public int m_MapOption       = 0;
	public String m_PhoneNumber  = "";
	public String m_PhoneModel   = "";
	public String m_SelectTabName = "";
	public boolean m_bAutoUpdate = false;
	public boolean m_bAppExit    = false;
	public boolean m_bReOrderView          = false;
	public boolean m_bOutsiderOrder        = false;
	public boolean m_bOrderDistanceView    = false;
	public boolean m_bOrderDMemoView       = false;
	public boolean m_bOrderOnlyMyCenter    = false;
	/**
	 * Set from the auto-call flag in the login reply; when false, ReCallOrderCheck always fails
	 * and the automatic request loop never starts.
	 */
	public boolean m_bReCallUse            = false;

	/**
	 * True between sending CMD_WAIT and CMD_WAIT_CANCEL; ReCallWaitState uses it so each of these
	 * commands goes out once per wait period.
	 */
	public boolean m_bWaitState            = false;
	public boolean m_bReCallMode           = false;
	public boolean m_bReCallStop           = false;
	public boolean m_bReCallReOrder        = false;
	public boolean m_bReCallReSet          = false;
	
	public boolean m_bLoginFail   = false;
	public boolean m_bLoginOK     = false;
	public boolean m_bBoardList   = false;
	public boolean m_bThemeUpdate = false;
	public boolean m_bDoneCheck   = false;
	public int     m_bDoneCaba    = 0;
	
	public boolean m_bSoundLogin  = false;
	public boolean m_bSoundAutoFail  = false;
	public boolean m_bSoundGPS    = false;
	public boolean m_bScreenChange = true;
	public boolean m_bErrorView   = false;
	public boolean m_bPause       = false;
	public boolean m_bGPSGoogleAPI = true;
	
	public boolean m_bSuccessCheck   = false;
	public boolean m_bForegroundCheck  = true;
	public boolean m_bOrderDoneAuto   = false;
	public boolean m_bSoundNotModel  = false;
	
	public String m_str_save_phone_num  = "";
	
	/**
	 * Counts automatic reconnects triggered by ViewError; RecvLoginOK resets it to 0 only when a
	 * resumed session is confirmed.
	 */
	public int m_nReConnectedCnt  = 0;
	/**
	 * Set by doReConnect so the next login reply takes the resume branch instead of reinitialising
	 * the session data.
	 */
	public boolean m_bReConnected = false;
		
	/**
	 * Set when RecvMemo stores the last memo in the three fields below, so the memo stays readable
	 * after the view event is handled.
	 */
	public boolean m_bRecvMemo = false;
	public String  m_sMemoTitle = "";
	public String  m_sMemoDate  = "";
	public String  m_sMemoBody  = "";
	public String  mNextTabTag = "";
	public String m_window_popup_title = "";
	public String m_window_popup_content = "";
	public int m_window_popup_count = 0;
	public boolean m_bBackgroundCheck = true;
	
	public BackgroundService   mService = null;
	
	/**
	 * TCP/IP - Manager & Socket - Manager
	 * */
	public  SocketManager mSock = null;
	 
 	public HttpManager m_http_mgr = null;
	
	/**
	 * Application Data
	 * */
	OrderManager mOrder;
	/**
	 * Queue of candidate order IDs for the automatic request loop, filled by ReCallOrderAdd and
	 * consumed by ReCallOrderSend and TimerSendReCall.
	 */
	ReCallManager mReCall;
	
	/**
	 * TabManager
	 * */
	private MainForm m_TabMain  = null;
	
	/**
	 * Base Activity - Using Multi-Activity
	 * */
	public Base mActivity  = null;
	
	/**
	 * System Timer
	 * */
	Timer     mTimer;
	/**
	 * Both tasks share the single mTimer thread, so a slow send in one delays the other.
	 */
	TimerTask mTaskAlive;
	TimerTask mTaskGPS;
	
	/**
	 * Creates an empty instance; getInstance is the path that also calls initApp to wire the
	 * managers.
	 */
	public AppManager(){}
	
	/**
	 * Application Init & destroy
	 * */
	public void initApp(){
		// Binds the shared singletons of the data, re-call, order, socket and HTTP managers; every
		// Recv and send method relies on these references.
		mData    = DataManager.getInstance();
		mReCall  = ReCallManager.getInstance();
		mOrder   = OrderManager.getInstance();		
		mSock = SocketManager.getInstance();
		m_http_mgr = HttpManager.getInstance();
	}
	/**
	 * Stops the timers before disconnecting so no keep-alive or GPS send runs against a closed
	 * socket; the cleared references make later handlers throw NullPointerException if any packet
	 * is still processed.
	 */
	public void destroyApp(){
		stopTimer();
		if (mSock != null )  mSock.disConnect();
		if (mData != null )  mData = null;
		if (mReCall != null ) mReCall = null;
		if (mOrder != null )  mOrder = null;
	}
	
	/**
	 * Activity - Set & Get
	 * */
	public void setActivity( Base pActivity ){
		// All view and receive events are posted to this activity's handlers, so each screen
		// registers itself here to receive them.
		mActivity = pActivity;
	}
	public Base getActivity(){
		return mActivity;
	}
	
	public void setTabMain(MainForm mTabMain){
		m_TabMain = mTabMain;
	}
	public MainForm getTabMain(){
		return m_TabMain;
	}
	
	/**
	 * service - Set
	 * */
	public void setService( BackgroundService pService ){
		mService = pService;
	}
	/**
	 * Starts BackgroundService; the running service is expected to hand itself back through
	 * setService so doStopService and RecvRiderPos can reach it.
	 */
	public void doStartService(Context context){
		Log.d("Location","백그라운드 서비스 실행");
		context.startService(new Intent(context, BackgroundService.class));
	}
	public void doStopService(Context context){
		// Does nothing until a service has been registered with setService; otherwise it leaves
		// the foreground state before asking the system to stop the service.
		if (mService != null ){
			mService.onStopForeground();
			context.stopService(new Intent(context, BackgroundService.class));
		}
	}
	
	public void startTimer(){
		// Cancels any previous timer first so repeated logins never leave two sets of keep-alive
		// and GPS tasks running.
		stopTimer();
		mTimer     = new Timer();
		
		mTaskAlive = new TimerTask() {
			@Override
			public void run() {
				sendCmd(Protocol.CMD_ALIVE);
			}
		};
		
		mTaskGPS = new TimerTask() {
			@Override
			public void run() {
				sendGPSPos();
			}
		};
		
		// First run comes one full period after scheduling: keep-alive at 8 s, 16 s and so on, GPS
		// at 10 s, 20 s and so on.
		mTimer.schedule(mTaskAlive, TM_ALIVECHECK, TM_ALIVECHECK);
		mTimer.schedule(mTaskGPS, TM_GPSCHECK, TM_GPSCHECK);
	}
	
	public void stopTimer(){
		// Cancels the tasks and the timer and drops the references, so calling it twice or before
		// startTimer is harmless.
		if ( mTaskAlive != null ) mTaskAlive.cancel();
		if ( mTaskGPS   != null ) mTaskGPS.cancel();
		if ( mTimer != null ) mTimer.cancel();
		mTaskAlive = null;
		mTaskGPS   = null;
		mTimer     = null;
	}	
	
	public void doConnect(){
		// Skips the connect when the socket is already up, which keeps doReConnect from opening a
		// second connection.
		if (mSock.isConnected() ) return;
		
		new Thread( new Runnable() {
			@Override
			public void run() {
				// Connect and login run on a new thread so the caller is never blocked by the
				// network; the login packet is sent only when connect reports success.
				if ( mSock.connect(ServerIP, PORT)){
					sendLogin();
				}
			}
		}).start();
	}
	
	public boolean IsConnected(){
		// Returns false rather than throwing when destroyApp or initApp has not set the socket
		// manager.
		if (mSock == null) return false;
		return mSock.isConnected();
	}
	
	public void doReConnect(){
		// The flag must be set before connecting because RecvLoginOK checks it to decide between
		// resuming and a fresh login.
		m_bReConnected = true;
		doConnect();
	}
	
	/** Dispatches a received packet by its command code (bytes 4..7 of the header) **/
	public void onReceive(byte[] pBuffer){
		// The first header int is read and ignored; only the command code at offset 4 drives
		// dispatch, and the payload is read later from mSock by the handler.
		Util.intFromByte( pBuffer, 0);
		int cmd = Util.intFromByte( pBuffer, 4);
		Log("RecvCmd","-----------CMD="+cmd+"-----------");
		
		// Several codes share a handler: orders/dones, middle/search areas, the two rider position
		// codes, order OK/priority, the two cost codes and the two card-account codes.
		switch( cmd ){
			case Protocol.CMD_SUCCESS: RecvOrderSuccess( cmd ); break;
			case Protocol.CMD_O_DETAIL: RecvOrderDetail( cmd ); break;
			case Protocol.CMD_N_DETAIL: RecvNoticeDetail( cmd ); break;
			case Protocol.CMD_ORDERS:
			case Protocol.CMD_DONES: RecvOrderS( cmd ); break;
			case Protocol.CMD_NOTICES: RecvNoticeS( cmd ); break;
			case Protocol.CMD_GUS: RecvGuS( cmd ); break;
			case Protocol.CMD_MIDDLE_AREAS:
			case Protocol.CMD_SEARCH_AREAS: RecvAreaS( cmd ); break;
			case Protocol.CMD_PRICE_LIST: RecvPriceS( cmd ); break;
			case Protocol.CMD_CANCEL_TYPE: RecvCancelType( cmd ); break;
			case Protocol.CMD_CANCEL_REQUEST: RecvCancelRequest( cmd ); break;
			case Protocol.CMD_ORDER: RecvOrder( true, false, cmd ); break;
			case Protocol.CMD_ORDERPRI:
			case Protocol.CMD_ORDEROK: RecvOrderOK( cmd ); break;
			case Protocol.CMD_NOTICE_MSG: RecvNoticeMsg( cmd ); break;
			case Protocol.CMD_LOGINFAIL: RecvLoginFail( cmd ); break;
			case Protocol.CMD_ALIVE: RecvAlive( cmd ); break;
			case Protocol.CMD_REPORT: RecvReport( cmd ); break;
			case Protocol.CMD_RIDER_INFO: RecvRiderInfo( cmd ); break;
			case Protocol.CMD_RSCORE_LIST: RecvRScoreListS( cmd ); break;
			case Protocol.CMD_WAIT: RecvWait( cmd ); break;
			case Protocol.CMD_WAIT_CANCEL: RecvWaitCancel( cmd ); break;
			case Protocol.CMD_RIDER_POS:
			case Protocol.CMD_RIDER_POS_NEW: RecvRiderPos( cmd ); break;
			case Protocol.CMD_LOGINOK: RecvLoginOK( cmd ); break;
			case Protocol.CMD_ORDERDEL: RecvOrderDel( cmd ); break;
			case Protocol.CMD_ORDERFAIL: RecvOrderFail( cmd ); break;
			case Protocol.CMD_ORDERCANCEL: RecvOrderCancel( cmd ); break;
			case Protocol.CMD_REORDER_R: RecvReOrder( cmd ); break;
			case Protocol.CMD_LOCK_MSG: RecvLockMsg( cmd ); break;
			case Protocol.CMD_MONEY_ADD: RecvMoneyAdd( cmd ); break;
			case Protocol.CMD_MONEY_LIST: RecvMoneyListS( cmd ); break;
			case Protocol.CMD_ACCNAME_EDIT: RecvAccNameEdit( cmd ); break;
			case Protocol.CMD_ATTEND: RecvAttend( cmd ); break;
			case Protocol.CMD_AUTO_ORDERFAIL: RecvAutoOrderFail( cmd ); break;
			case Protocol.CMD_ORDER_COUNT: RecvOrderCount( cmd ); break;
			case Protocol.CMD_ODETAIL_FAIL: RecvODetailFail( cmd ); break;
			case Protocol.CMD_TONGJANG_LIST: RecvTongjangListS( cmd ); break;
			case Protocol.CMD_ORDER_WAIT_PC: RecvOrderWaitPC( cmd ); break;
			case Protocol.CMD_ORDER_WAIT_REQ: RecvOrderWaitReq( cmd ); break;
			case Protocol.CMD_ORDER_DONE_PC: RecvOrderDonePC( cmd ); break;
			case Protocol.CMD_BOARD_LIST: RecvBoardListS( cmd ); break;
			case Protocol.CMD_BOARD_DETAIL: RecvBoardDetail( cmd ); break;
			case Protocol.CMD_BOARD_DETAIL_FAIL: RecvBoardDetailFail( cmd ); break;
			case Protocol.CMD_BOARD_ADD: RecvBoardAdd( cmd ); break;
			case Protocol.CMD_BOARD_ADD_FAIL: RecvBoardAddFail( cmd ); break;
			case Protocol.CMD_BOARD_DELETE: RecvBoardDelete( cmd ); break;
			case Protocol.CMD_CABA_CHANGE: RecvCabaChange( cmd ); break;
			case Protocol.CMD_WORKOFF: RecvWorkOff( cmd ); break;
			case Protocol.CMD_MEMO: RecvMemo( cmd ); break;
			case Protocol.CMD_SERVER_COUNTING: RecvServerCounting( cmd ); break;
			case Protocol.CMD_RIDER_FIELD_CALL: RecvRiderFieldCall( cmd ); break;
			case Protocol.CMD_COST_REQUEST:
			case Protocol.CMD_COST_ADD: RecvCostRequest( cmd ); break;
			case Protocol.CMD_CUPON_UPDATE: RecvCuponUpdate( cmd ); break;
			case Protocol.CMD_COST_REQUEST2: RecvCostRequest2( cmd ); break;
			case Protocol.CMD_MILEAGE_CHECK: RecvMileageCheck( cmd ); break;
			case Protocol.CMD_ORDER_COST_CHANGE: RecvOrderCostChange( cmd ); break;
			case Protocol.CMD_CABA_GUS: RecvCabaGuS( cmd ); break;
			case Protocol.CMD_CABA_MIDDLE_AREAS: RecvCabaAreaS( cmd ); break;
			case Protocol.CMD_CABA_CANCEL: RecvCabaCancel( cmd ); break;
			case Protocol.CMD_CARD_ACC_INFO_CONFIM:
			case Protocol.CMD_CARD_MONEY_REQ: RecvAccResult( cmd ); break;
			case Protocol.CMD_CARD_ACC_INFO_GET: RecvAccInfoGet( cmd ); break;
			case Protocol.CMD_CARD_MONEY_LIST: RecvBankOutList( cmd ); break;
			// This handler takes no command argument and reads its own payload before showing the
			// alert.
			case Protocol.CMD_ADMIN_MESSAGE: RecvAdminMessage(); break;
			// An unknown command reads no payload, so any body it carries stays in the stream for
			// the next read.
			default:   RecvError( cmd ); break;
		}
	}
	
	public void RecvError(int cmd){
		// Only logs the code; nothing is consumed from the socket.
		Log.e("ERROR", "CMD : " + cmd);
	}
	
	public void RecvLoginOK(int cmd) { 
		// The reply starts with the server's version; when it differs from VERSION the method
		// flags exit and auto-update, sends event 7777 to the screen and returns before timers
		// start.
		int iVersion = Util.intFromByte(mSock.read(4), new int[]{ 0 });
		if (iVersion != VERSION) {
			
			m_bAppExit     = true;
			m_bAutoUpdate  = true;
			
			SendRecvEvent( 7777 );
			
			return;
		}
		
		// Reads the 18 four-byte fields in one block, then decodes them in order; the last two
		// give the byte lengths of the title and body read below.
		byte[] nBuffer = mSock.read(18 * 4);
		int[] nPosition = { 0 };
		
		int nRCenterCoID    = Util.intFromByte(nBuffer, nPosition); 	
		int nRMainCoID      = Util.intFromByte(nBuffer, nPosition); 
		int nReOrderTime    = Util.intFromByte(nBuffer, nPosition); 
		int nServerTime     = Util.intFromByte(nBuffer, nPosition);
		int nDelayLogTime   = Util.intFromByte(nBuffer, nPosition);
		int nWork           = Util.intFromByte(nBuffer, nPosition); 
		int nRState         = Util.intFromByte(nBuffer, nPosition); 
		int nAutoCallUse    = Util.intFromByte(nBuffer, nPosition); 
		int nCabaUse        = Util.intFromByte(nBuffer, nPosition); 
		int nVaccUse        = Util.intFromByte(nBuffer, nPosition); 
		int nNocardyn       = Util.intFromByte(nBuffer, nPosition); 
		int nCostUse        = Util.intFromByte(nBuffer, nPosition); 
		int nWorkoff        = Util.intFromByte(nBuffer, nPosition);
		int nOrderDelayTime = Util.intFromByte(nBuffer, nPosition); 
		int nRiderGrade     = Util.intFromByte(nBuffer, nPosition);
		int nRiderFakeGps   = Util.intFromByte(nBuffer, nPosition);
		int dTitle          = Util.intFromByte(nBuffer, nPosition);
		int dBody           = Util.intFromByte(nBuffer, nPosition);
		
		// account name is a fixed 20-byte field
		byte[] nAccBuffer   = mSock.read(20);
		byte[] nTitleBuffer = mSock.read(dTitle);
		byte[] nBodyBuffer  = mSock.read(dBody);
		
		String sAccName = Util.stringFromByte( nAccBuffer );
		String sTitle  = Util.stringFromByte( nTitleBuffer );
		String sBody   = Util.stringFromByte( nBodyBuffer );
		
		// Example: local time 1000 and server time 990 give m_DiffSecond 10, so local times are
		// corrected by 10 seconds later.
		m_DiffSecond = Util.GetTimeSecond() - nServerTime;
		// Resume branch for a reconnect during an active, working session: only location, order
		// count and order list are refreshed, and the reconnect counter and flag are cleared.
		if ( m_bReConnected && mData.DataLogin.m_bLogin && mData.DataLogin.m_bWork && !mData.DataLogin.m_bWorkOff) {
			sendLocate();
			// 접수가능 건수
			sendCmd( Protocol.CMD_ORDER_COUNT ); 
			sendCmd( Protocol.CMD_ORDERS );
			
			m_nReConnectedCnt = 0;
			m_bReConnected = false;
		} else {
			
			// Fresh login: copies every field into DataLogin; flags are stored as true only when
			// their server value is greater than 0.
			mData.DataLogin.m_bLogin         = true;
			mData.DataLogin.m_nRCenterCoID    = nRCenterCoID;
			mData.DataLogin.m_nRMainCoID      = nRMainCoID;

			mData.DataLogin.m_bCabaRider     = false;
			if (nCabaUse > 0) mData.DataLogin.m_bCabaRider  = true;
			mData.DataLogin.m_bVaccUse       = false;
			if (nVaccUse > 0) mData.DataLogin.m_bVaccUse = true;
			mData.DataLogin.m_ReOrderTime     = nReOrderTime;
			mData.DataLogin.m_nServerTime     = nServerTime;
			mData.DataLogin.m_nDelayLogTime   = nDelayLogTime;
			
			mData.DataLogin.m_nRState         = nRState;
			mData.DataLogin.m_bNoCardView     = false;
			if (nNocardyn >  0) mData.DataLogin.m_bNoCardView = true;
			
			mData.DataLogin.m_bCostView       = false;
			if (nCostUse > 0) mData.DataLogin.m_bCostView = true;
			
			m_bReCallUse				      = false;
			if (nAutoCallUse > 0) m_bReCallUse = true;
			
			mData.DataLogin.m_AccName  = sAccName;
			mData.DataLogin.m_Title    = sTitle;
			mData.DataLogin.m_Body     = sBody;
			
			mData.DataLogin.m_bWork = false;
			if (nWork > 0) mData.DataLogin.m_bWork = true;
			
			mData.DataLogin.m_bWorkOff = false;
			if (nWorkoff > 0) mData.DataLogin.m_bWorkOff = true;		
			
			mData.DataLogin.m_nOrderDelay = nOrderDelayTime;
			mData.DataLogin.m_nRiderGrade = nRiderGrade;
			mData.DataLogin.m_nRiderFakeGps = nRiderFakeGps;
			
			// Only a rider who is working and not off-duty has auto-call enabled and gets the
			// location and order requests.
			if ( mData.DataLogin.m_bWork && !mData.DataLogin.m_bWorkOff ){
				mData.SaveLocate.m_bAutoCall  = true;
				sendLocate();
				// 접수가능 건수
				sendCmd( Protocol.CMD_ORDER_COUNT ); 
				sendCmd( Protocol.CMD_ORDERS );
			}
			// Cancel reasons and both district lists are requested on every fresh login, working
			// or not.
			sendCmd( Protocol.CMD_CANCEL_TYPE );
			sendCmd( Protocol.CMD_CABA_GUS, 0);
			sendCmd( Protocol.CMD_GUS, 0);
		}
		
		// Sends an immediate position when GPS is on and in use instead of waiting for the first
		// GPS tick.
		if ( mData.SaveGPS.m_bGPSState && mData.SaveLocate.m_bGPSUse )
			sendGPSPos();
		
		// Runs on both branches, restarting the keep-alive and GPS tasks for the new connection.
		startTimer();
	}
	
	/**
	 * LoginFail 
	 * */
	public void RecvLoginFail(int cmd) {
		int dTitle, dBody    = 0;
		
		byte[] nBuffer = mSock.read(8);
		int[] nPosition = { 0 };
		dTitle = Util.intFromByte(nBuffer, nPosition);
		dBody  = Util.intFromByte(nBuffer, nPosition);
		
		// Title and body arrive in one block: with dTitle 6 and dBody 30 it reads 36 bytes, title
		// from 0 and body from 6.
		nBuffer = mSock.read(dTitle+dBody);

		String szTitle = Util.stringFromByte( nBuffer, 0, dTitle );
		String szMsg   = Util.stringFromByte( nBuffer, dTitle, dBody );
		
		// Marks the failure so ViewError does not try to reconnect after the server refuses the
		// login.
		m_bLoginFail = true;
		ViewAlert(szTitle, szMsg, Protocol.ALERT_OPTION.EXIT);
	}
	
	/**
	 * LockMessage
	 * */
	public void RecvLockMsg(int cmd) {
		int dTitle, dBody    = 0;
		
		byte[] nBuffer = mSock.read(8);
		int[] nPosition = { 0 };
		dTitle = Util.intFromByte(nBuffer, nPosition);
		dBody  = Util.intFromByte(nBuffer, nPosition);
		
		// Same layout as the login-failure message: two lengths, then title and body in one block.
		nBuffer = mSock.read(dTitle+dBody);
		
		String szTitle = Util.stringFromByte( nBuffer, 0, dTitle );
		String szMsg   = Util.stringFromByte( nBuffer, dTitle, dBody );
		
		ViewAlert(szTitle, szMsg, Protocol.ALERT_OPTION.NONE);
		// Ends any running wait state, sending CMD_WAIT_CANCEL when one is active.
		ReCallWaitState(false);
	}
	
	public void RecvNoticeMsg(int cmd){
		// Four ints: type and the lengths of title, body and data, each string then read in that
		// order.
		byte[] nBuffer = mSock.read(16);
		int nType      = 0;
		int dTitle     = 0;
		int dBody      = 0;		
		int dData      = 0;		 

		int[] nPosition = { 0 };
		
		nType  = Util.intFromByte(nBuffer, nPosition);
		dTitle = Util.intFromByte(nBuffer, nPosition);
		dBody  = Util.intFromByte(nBuffer, nPosition);
		dData  = Util.intFromByte(nBuffer, nPosition);

		byte[] nTitleBuffer = mSock.read(dTitle);
		byte[] nBodyBuffer  = mSock.read(dBody);
		byte[] nDataBuffer  = mSock.read(dData);
		
		String szTitle = Util.stringFromByte( nTitleBuffer );
		String szBody  = Util.stringFromByte( nBodyBuffer  );
		String szData  = Util.stringFromByte( nDataBuffer );

		// ViewNotice sleeps five seconds on the calling thread before posting, so reads after this
		// packet are delayed too.
		ViewNotice( szTitle, szBody, szData, nType);
	}
	
	public void RecvNoticeS( int cmd ){
		// The list is cleared first, so an empty reply with count 0 leaves it empty and still
		// sends the event.
		mData.ListNotice.removeAllElements();
		int pos_0 = 0;
		byte[] nBuffer = mSock.read(4);
		
		int nCount = Util.intFromByte( nBuffer, pos_0 );
		for(int i=0; i < nCount; i++){
			RecvNotice();
		}
		SendRecvEvent( cmd );
	}
	public void RecvNotice(){
		// Each notice record is ID, type and title length, followed by the title bytes.
		byte[] nBuffer = mSock.read(12);
		int nID              = 0;
		int nType			 = 0;
		int dTitle			 = 0;		

		int[] nPosition = { 0 };
		
		nID    = Util.intFromByte(nBuffer, nPosition);
		nType  = Util.intFromByte(nBuffer, nPosition);
		dTitle = Util.intFromByte(nBuffer, nPosition);
	
		byte[] nTitleBuffer = mSock.read(dTitle);
				
		String szTitle = Util.stringFromByte( nTitleBuffer );
		
		DataManager.ObjNotice objData = new DataManager.ObjNotice();
		objData.m_ID    = nID;
		objData.m_Type  = nType;
		objData.m_Title = szTitle;
		mData.ListNotice.add(objData);
	}
	
	public void RecvNoticeDetail( int cmd ){
		// Five ints, then title, date and body bytes; the detail replaces the single DataNotice
		// object.
		byte[] nBuffer = mSock.read(20);
		int nID              = 0;
		int nType			 = 0;
		int dTitle			 = 0;
		int dDate			 = 0;
		int dBody			 = 0;

		int[] nPosition = { 0 };
		
		nID    = Util.intFromByte(nBuffer, nPosition);
		nType  = Util.intFromByte(nBuffer, nPosition);
		dTitle = Util.intFromByte(nBuffer, nPosition);
		dDate  = Util.intFromByte(nBuffer, nPosition);
		dBody  = Util.intFromByte(nBuffer, nPosition);
		
		byte[] nTitleBuffer = mSock.read(dTitle);
		byte[] nDateBuffer  = mSock.read(dDate);
		byte[] nBodyBuffer  = mSock.read(dBody);
		
		String szTitle = Util.stringFromByte( nTitleBuffer );
		String szDate  = Util.stringFromByte( nDateBuffer );
		String szBody  = Util.stringFromByte( nBodyBuffer );
				
		mData.DataNotice.m_ID     = nID;
		mData.DataNotice.m_Type   = nType;
		mData.DataNotice.m_Title  = szTitle;
		mData.DataNotice.m_Date   = szDate;
		mData.DataNotice.m_Body   = szBody;
		SendRecvEvent( cmd );
	}
	
	/**
	 * Serves both CMD_ORDERS and CMD_DONES; only the order list resets the order map and both
	 * counters, while the done list clears ListDone only.
	 */
	public void RecvOrderS( int cmd ){
		boolean bOrderList = false;		
		if( Protocol.CMD_ORDERS == cmd ){
			bOrderList = true;
		}
		// Clearing mOrder as well as ListOrder keeps the lookup map and the visible list in step
		// before reloading.
		if (bOrderList ){
			mOrder.clear();
			mData.ListOrder.clear();
			m_OrderCount = 0;
			m_CabaCount  = 0;
		} else {
			mData.ListDone.clear();
		}
		int[] nPosition = { 0 };
		byte[] nBuffer = mSock.read(4);
		int nCount = Util.intFromByte( nBuffer, nPosition );
		for(int i=0; i < nCount; i++){
			RecvOrder( bOrderList, true, cmd );
		}
		SendRecvEvent( cmd );
	}
	
	public void RecvOrder( boolean bWorkList, boolean bLoop, int cmd){
		int[] nPosition = { 0 };
		
		// Fixed 80-byte header: four ints, four single bytes, ten ints, four ignored ints and the
		// reserve-date length.
		byte[] nBuffer = mSock.read(80);

		int nOrderID       = 0;
		int nCenterID      = 0;
		int nMainID        = 0;
		int nCost          = 0;
		byte	nState        = 0;
		byte	nCaba         = 0;
		byte	nCostType     = 0;
		byte	nCuponType    = 0;
		int nSMemoSize     = 0;
		int nDMemoSize     = 0;
		int nX             = 0;
		int nY             = 0;
		int nLocate        = 0;
		int nLocate2       = 0;
		int ncallNumSize   = 0;
		int nCoID          = 0;
		int nCostAdd       = 0;
		int nCostAddSec    = 0;
		int nresrvDateSize = 0;
		
		nOrderID       = Util.intFromByte(nBuffer, nPosition);
		nCenterID      = Util.intFromByte(nBuffer, nPosition);
		nMainID        = Util.intFromByte(nBuffer, nPosition);
		nCost          = Util.intFromByte(nBuffer, nPosition);
		nState         = nBuffer[nPosition[0]++]; 
		nCaba          = nBuffer[nPosition[0]++]; 
		nCostType      = nBuffer[nPosition[0]++]; 
		nCuponType     = nBuffer[nPosition[0]++];
		nSMemoSize     = Util.intFromByte(nBuffer, nPosition);
		nDMemoSize     = Util.intFromByte(nBuffer, nPosition);
		nX             = Util.intFromByte(nBuffer, nPosition); 
		nY             = Util.intFromByte(nBuffer, nPosition); 
		nLocate        = Util.intFromByte(nBuffer, nPosition); 
		nLocate2       = Util.intFromByte(nBuffer, nPosition);
		ncallNumSize   = Util.intFromByte(nBuffer, nPosition);
		nCoID          = Util.intFromByte(nBuffer, nPosition);
		nCostAdd       = Util.intFromByte(nBuffer, nPosition);
		nCostAddSec    = Util.intFromByte(nBuffer, nPosition);
		Util.intFromByte(nBuffer, nPosition);
		Util.intFromByte(nBuffer, nPosition);
		Util.intFromByte(nBuffer, nPosition);
		Util.intFromByte(nBuffer, nPosition);
		nresrvDateSize = Util.intFromByte(nBuffer, nPosition);
		
		// Variable part holds four strings back to back; with sizes 10, 6, 11 and 19, nDMemoPos is
		// 16, nCallNumEnd 27 and 46 bytes are read.
		int nDMemoPos   = nSMemoSize + nDMemoSize;
		int nCallNumEnd = nDMemoPos + ncallNumSize;
		nBuffer = mSock.read(nCallNumEnd + nresrvDateSize);
		
		String szSMemo = Util.stringFromByte(nBuffer, 0 , nSMemoSize);
		String szDMemo = Util.stringFromByte(nBuffer, nSMemoSize , nDMemoSize);
		String sz_call_num = Util.stringFromByte(nBuffer, nDMemoPos , ncallNumSize);
		String sz_order_date = Util.stringFromByte(nBuffer, nCallNumEnd, nresrvDateSize);
		
		if (bWorkList)
		{
			// The whole record has already been read, so dropping it here keeps the stream aligned
			// while off duty.
			if (mData.DataLogin.m_bWorkOff) return;
			
			boolean bFind = mOrder.find(nOrderID);
			DataManager.ObjOrder obj  = null;
			
			// An order already in the map is updated in place on the same object, so screens
			// holding it see the new values.
			obj = mOrder.get(nOrderID);
			if (obj == null){
				obj = new DataManager.ObjOrder();
			}
			obj.m_OrderID     = nOrderID;
			obj.m_CenterID    = nCenterID;
			obj.m_MainID      = nMainID;
			obj.m_SMemo       = szSMemo;
			obj.m_DMemo       = szDMemo;
			obj.m_State       = nState;
			obj.m_bCaba       = nCaba;
			obj.m_X           = nX;
			obj.m_Y           = nY;
			obj.m_Locate      = nLocate;
			obj.m_Locate2     = nLocate2;
			obj.m_bOutsider   = false;
			obj.m_bFreeCall   = false;
			// An X of 0 marks a free call, which gets the fixed sort distance 100000 below.
			if ( nX == 0 )    obj.m_bFreeCall = true;
			obj.m_nCost       = nCost;
			obj.m_CostAdd     = nCostAdd;
			obj.m_PerCost     = nCostAddSec;
			obj.m_nCostType   = nCostType;
			obj.m_nCuponType  = nCuponType;
			obj.m_CallNum     = sz_call_num;
			obj.m_CoID     = nCoID;
			obj.m_OrderDate     = sz_order_date;
			
			obj.m_Distance = 0;
			// Caba orders get 100000000 minus the order ID, so order 1234 sorts at 99998766 and
			// newer, larger IDs sort first.
			if ( obj.m_bCaba == 1 ){
				obj.m_Distance = 100000000 - obj.m_OrderID;
			} else {
				if ( obj.m_bOutsider )
					obj.m_Distance = -2;
				else if (obj.m_bFreeCall)
					obj.m_Distance = 100000;
				else{
					obj.m_Distance = 0;
					// Distance is computed only when the rider's own X is positive; otherwise it
					// stays 0.
					if ( mData.SaveLocate.m_X > 0 && !obj.m_bFreeCall ){
						obj.m_Distance = Util.ComparePositionRange(mData.SaveLocate.m_X,
								mData.SaveLocate.m_Y,
								nX,
								nY);
					}
				}
			}
			// Stores the arrival time in whole seconds.
			obj.m_DelayCheckTime = System.currentTimeMillis()/1000;
			// Known orders fire an update event with arg 1; new ones are counted by type and added
			// to the map.
			if (bFind){
				SendRecvEvent( cmd, obj, 1 );
			} else {
				if ( obj.m_bCaba == 1 ){
					m_CabaCount ++;
				} else {
					m_OrderCount ++;
				}	
				mOrder.add( nOrderID, obj);
				
				// Bulk loads append and rely on RecvOrderS for one event; a single pushed order
				// goes to the top of the list with its own event, arg 0.
				if ( bLoop )
					mData.ListOrder.add(obj);
				else{
					mData.ListOrder.add(0,obj);
					SendRecvEvent( cmd, obj, 0 );
				}
			}	
		} else {
			// Done-list entries are built fresh each time and never enter the order map or
			// counters.
			DataManager.ObjOrder ord = new DataManager.ObjOrder();
			ord.m_OrderID  = nOrderID;
			ord.m_CenterID  = nCenterID;
			ord.m_MainID = nMainID;
			ord.m_SMemo    = szSMemo;
			ord.m_DMemo     = szDMemo;
			ord.m_State     = nState;
			ord.m_bCaba     = nCaba;
			ord.m_X         = nX;
			ord.m_Y         = nY;
			ord.m_Locate    = nLocate;
			ord.m_nCost     = nCost;
			ord.m_CostAdd   = nCostAdd;
			ord.m_nCostType = nCostType;
			ord.m_nCuponType = nCuponType;
			ord.m_CallNum   = sz_call_num;
			ord.m_CoID     = nCoID;
			
			mData.ListDone.add( ord );
			
		}
	}
	
	public void RecvOrderOK( int cmd ){
		int[] nPosition = { 0 };
		
		// Fixed 88-byte header: four ints, four bytes, six ints, seven ints with two ignored, and
		// four trailing ignored ints.
		byte[] nBuffer = mSock.read(88);
		
		int  nOrderID    = Util.intFromByte(nBuffer, nPosition);
		int  nCenterID   = Util.intFromByte(nBuffer, nPosition);
		int  nMainID     = Util.intFromByte(nBuffer, nPosition);
		int  nCost       = Util.intFromByte(nBuffer, nPosition);
		byte nState      = nBuffer[nPosition[0]++];
		byte nCaba       = nBuffer[nPosition[0]++];
		byte nCostType   = nBuffer[nPosition[0]++];
		byte nCuponType  = nBuffer[nPosition[0]++];
		int  nSMemoSize  = Util.intFromByte(nBuffer, nPosition);
		int  nDMemoSize  = Util.intFromByte(nBuffer, nPosition);
		int  nX          = Util.intFromByte(nBuffer, nPosition);
		int  nY          = Util.intFromByte(nBuffer, nPosition);
		int  nLocate     = Util.intFromByte(nBuffer, nPosition);
		int  nLocate2    = Util.intFromByte(nBuffer, nPosition);
		Util.intFromByte(nBuffer, nPosition);
		int  nCType      = Util.intFromByte(nBuffer, nPosition);
		Util.intFromByte(nBuffer, nPosition);
		int  nReceipts   = Util.intFromByte(nBuffer, nPosition);
		int  nDistance   = Util.intFromByte(nBuffer, nPosition);
		int  nCallTime   = Util.intFromByte(nBuffer, nPosition);
		int  nCostAdd    = Util.intFromByte(nBuffer, nPosition);
		Util.intFromByte(nBuffer, nPosition);
		Util.intFromByte(nBuffer, nPosition);
		Util.intFromByte(nBuffer, nPosition);
		Util.intFromByte(nBuffer, nPosition);
		
		// Only the two memo strings follow the header.
		nBuffer = mSock.read(nSMemoSize + nDMemoSize);
		String szSMemo = Util.stringFromByte(nBuffer, 0, nSMemoSize);
		String szDMemo = Util.stringFromByte(nBuffer, nSMemoSize, nDMemoSize);
		
		mData.DataOrder.m_OrderID    = nOrderID;
		mData.DataOrder.m_CenterID   = nCenterID;
		mData.DataOrder.m_MainID     = nMainID;
		mData.DataOrder.m_SMemo      = szSMemo;
		mData.DataOrder.m_DMemo      = szDMemo;
		mData.DataOrder.m_State      = nState;
		mData.DataOrder.m_bCaba      = nCaba;
		mData.DataOrder.m_X          = nX;
		mData.DataOrder.m_Y          = nY;
		mData.DataOrder.m_Locate     = nLocate;
		mData.DataOrder.m_Locate2    = nLocate2;
		mData.DataOrder.m_CType      = nCType;
		mData.DataOrder.m_Cost       = nCost;
		mData.DataOrder.m_CostAdd    = nCostAdd;
		mData.DataOrder.m_Receipts   = nReceipts;
		mData.DataOrder.m_Distance   = nDistance;
		mData.DataOrder.m_nCuponType = nCuponType;
		mData.DataOrder.m_nCostType  = nCostType;
		// The assigned order is not treated as the rider's own detail until RecvOrderDetail
		// decides it.
		mData.DataODetail.m_MyOrder  = false;
		
		// A caba order opens the detail screen at once with the configured sound; other orders
		// only check delivery delay.
		if ( mData.DataOrder.m_bCaba == 1 ){
			m_bScreenChange = false;
			onChangeNextActivity(OrderDetail.class);
			onSoundPlayOrder( m_SoundAutoOrder );
		} else {
			// delay between the server's call time and now, corrected by the clock difference
			int nDelay = Util.GetTimeSecond() - nCallTime - m_DiffSecond;
			// Example: now 1020, call time 1000 and m_DiffSecond 10 give a delay of 10 s; above
			// m_nDelayLogTime it plays a sound, notifies and reports order ID and delay.
			if ( nDelay > mData.DataLogin.m_nDelayLogTime ){
				onSoundPlay( SoundManager.SOUND_AUTOORDER_FAIL );
				ViewNotification( "네트워크가 불안정합니다!",
						"네트워크 장애",
						"네트워크가 불안정합니다!" );
				sendCmd( Protocol.CMD_ORDER_DELAY_LOG, nOrderID, nDelay );
			}
		}
	}
	
	public void RecvOrderCancel(int cmd){
		int[] nPosition = { 0 };
		int nOrderID    = 0;
		int nTmCnt      = 0;
		
		byte[] nBuffer = mSock.read(8);
		
		// Second int is the count that selects the penalty toast below.
		nOrderID = Util.intFromByte(nBuffer, nPosition);
		nTmCnt   = Util.intFromByte(nBuffer, nPosition);
		int nListSize = mData.ListDone.size();
		// Removes by index and breaks at once, so the loop never reads past the changed list.
		for(int i=0; i < nListSize; i++){
			DataManager.ObjOrder obj = mData.ListDone.elementAt(i);
			if ( obj.m_OrderID == nOrderID){
				mData.ListDone.removeElementAt(i);
				addDelOrder( nOrderID );
				break;
			}
		}
		// Order count is refreshed on every cancel, even when the order was not in the done list.
		sendCmd(Protocol.CMD_ORDER_COUNT); 
		if (ReCallOrderCheck()) {		
			ReCallOrderUpdate(nOrderID, true);
		}
		// Clears the in-progress count locally until the CMD_ORDER_COUNT reply arrives.
		mData.DataOCount.m_AccCount = 0;
		if ( nTmCnt > 0 )
			ViewToast(mActivity.getString(R.string.label_order_cancel_fenalty));
		else
			ViewToast(mActivity.getString(R.string.label_order_cancel));
		
		// Flags the re-call queue for a reset on the next position update when it is not restarted
		// here.
		m_bReCallReSet = true;
		SendRecvEvent( cmd, nOrderID );
	}
	
	public void RecvODetailFail(int cmd){
		int[] nPosition = { 0 };
		int nOrderID    = 0;
		byte[] nBuffer = mSock.read(8);
		
		nOrderID = Util.intFromByte(nBuffer, nPosition);
		Util.intFromByte(nBuffer, nPosition);
		
		ViewToast(mActivity.getString(R.string.label_odetail_fail));
		
		// Removing inside the for-each is followed by break, so the iterator is not advanced after
		// the change.
		for ( DataManager.ObjOrder obj : mData.ListDone ){
			if ( obj.m_OrderID == nOrderID ){
				mData.ListDone.remove(obj);
				break;
			}
		}
		
		mData.DataOCount.m_AccCount = 0; 
		
		SendRecvEvent( cmd, nOrderID );
	}
	
	
	public void RecvOrderDel(int cmd){
		int[] nPosition = { 0 };
		int nOrderID    = 0;
		byte[] nBuffer = mSock.read(8);
		
		// The second int is read and unused, keeping the 8-byte payload consumed.
		nOrderID = Util.intFromByte(nBuffer, nPosition);
		Util.intFromByte(nBuffer, nPosition);
		DeleteOrderList( nOrderID, cmd);
		ReCallOrderDelete( nOrderID );
	}
	
	/**
	 * Removes an order from the map and, under the ListOrder lock, from the list; counters drop
	 * and the event fires only when the list removal succeeds.
	 */
	public void DeleteOrderList( int nOrderID, int cmd ){
		
		if (mOrder.find(nOrderID))
		{
			DataManager.ObjOrder ord = mOrder.get(nOrderID);
			if ( ord != null )
			{
				mOrder.remove(nOrderID);
				
				// Locks the same monitor as ReCallOrderAdd so the list is not changed while it is
				// scanned.
				synchronized (mData.ListOrder) {
					if ( mData.ListOrder.remove(ord)){	
						if ( ord.m_bCaba == 1 ){
							m_CabaCount --;
						} else {
							m_OrderCount --;
						}
						SendRecvEvent( cmd, nOrderID );
					}
				}
			}
		}
	}
	
	/**
	 * Reads the result code and a length-prefixed text and posts both to the screen as arg1 and
	 * obj.
	 */
	public void RecvCancelRequest(int cmd){
		int nResult = 0;
		String szData   = "";
		
		byte[] nBuffer = mSock.read(8);
		int[] nPosition = { 0 };
		nResult = Util.intFromByte(nBuffer, nPosition);
		
		int nCount = Util.intFromByte(nBuffer, nPosition);
		nBuffer = mSock.read(nCount);
		
		szData = Util.stringFromByte(nBuffer);
		Message msg = getMessage(cmd);
		msg.obj  = szData;
		msg.arg1 = nResult;
		sendMessage( msg );
	}
	
	public void RecvCancelType(int cmd){
		int nCount = 0;
		
		// Cancel types are replaced on each reply; each item is an ID and length, then the name
		// bytes.
		mData.ListCancelType.clear();
		byte[] nBuffer = mSock.read(4);
		int[] nPosition = { 0 };
		nCount = Util.intFromByte(nBuffer, nPosition);
		for(int i=0;i<nCount; i++){
			// A fresh position array per item keeps the item header decoding independent of the
			// outer count.
			nBuffer = mSock.read(8);
			int[] nItemPosition = { 0 };
			int nID   = Util.intFromByte(nBuffer, nItemPosition);
			int nSize = Util.intFromByte(nBuffer, nItemPosition);
			nBuffer = mSock.read(nSize);			
			DataManager.ObjCancel obj = new DataManager.ObjCancel();
			obj.Id  = nID;
			obj.Name = Util.stringFromByte(nBuffer);
			
			mData.ListCancelType.add(obj);
		}
	}
	
	/**
	 * Shared by the account-confirm and money-request replies, which have the same
	 * result-plus-text layout.
	 */
	public void RecvAccResult(int cmd){
		int nResult = 0;
		String szData   = "";
		
		byte[] nBuffer = mSock.read(8);
		int[] nPosition = { 0 };
		nResult = Util.intFromByte(nBuffer, nPosition);
		
		int nCount = Util.intFromByte(nBuffer, nPosition);
		nBuffer = mSock.read(nCount);
		
		szData = Util.stringFromByte(nBuffer);
		
		Message msg = getMessage(cmd);
		msg.obj  = szData;
		msg.arg1 = nResult;
		sendMessage( msg );
	}
	
	/**
	 * Handles CMD_COST_REQUEST and CMD_COST_ADD: five costs are stored in DataODetail and three
	 * trailing ints of the 32 bytes are ignored.
	 */
	public void RecvCostRequest(int cmd){
		int[] nPosition = { 0 };
		int ncost       = 0;
		int ncostReceipt       = 0;
		int nWayPointCost      = 0;
		int nWaitCost      = 0;
		int nCostAdd      = 0;
		byte[] nBuffer = mSock.read(32);
		
		ncost        = Util.intFromByte(nBuffer, nPosition);
		ncostReceipt = Util.intFromByte(nBuffer, nPosition);
		nWayPointCost = Util.intFromByte(nBuffer, nPosition);
		nWaitCost    = Util.intFromByte(nBuffer, nPosition);
		nCostAdd    = Util.intFromByte(nBuffer, nPosition);
		Util.intFromByte(nBuffer, nPosition);
		Util.intFromByte(nBuffer, nPosition);
		Util.intFromByte(nBuffer, nPosition);
		mData.DataODetail.m_Cost      = ncost;
		mData.DataODetail.m_Receipts  = ncostReceipt;
		mData.DataODetail.m_WayPointCost = nWayPointCost;
		mData.DataODetail.m_WaitCost  = nWaitCost;
		mData.DataODetail.m_CostAdd   = nCostAdd;
		
		Message msg = getMessage(cmd);
		msg.obj  = "";
		// arg1 is 1 only when the total cost is positive, so 0 or a negative cost reports failure.
		msg.arg1 = ncost > 0 ? 1 : 0;
		sendMessage( msg );
	}
	
	/**
	 * Same 32-byte layout as RecvCostRequest, but the posted message carries no result or text.
	 */
	public void RecvCostRequest2(int cmd){
		int[] nPosition = { 0 };
		int ncost       = 0;
		int ncostReceipt       = 0;
		int nWayPointCost      = 0;
		int nWaitCost      = 0;
		int nCostAdd      = 0;
		byte[] nBuffer = mSock.read(32);
		
		ncost        = Util.intFromByte(nBuffer, nPosition);
		ncostReceipt = Util.intFromByte(nBuffer, nPosition);
		nWayPointCost = Util.intFromByte(nBuffer, nPosition);
		nWaitCost    = Util.intFromByte(nBuffer, nPosition);
		nCostAdd    = Util.intFromByte(nBuffer, nPosition);
		Util.intFromByte(nBuffer, nPosition);
		Util.intFromByte(nBuffer, nPosition);
		Util.intFromByte(nBuffer, nPosition);
		mData.DataODetail.m_Cost         = ncost;
		mData.DataODetail.m_Receipts     = ncostReceipt;
		mData.DataODetail.m_WayPointCost = nWayPointCost;
		mData.DataODetail.m_WaitCost     = nWaitCost;
		mData.DataODetail.m_CostAdd      = nCostAdd;
		
		sendMessage( getMessage(cmd) );
	}
	
	/**
	 * arg1 carries the coupon type and obj the server text read after it.
	 */
	public void RecvCuponUpdate(int cmd){
		int[] nPosition = { 0 };
		String sz_msg   = "";
		int nCuponType      = 0;
		byte[] nBuffer = mSock.read(8);
		
		nCuponType = Util.intFromByte(nBuffer, nPosition);
		int nSize = Util.intFromByte(nBuffer, nPosition);
		
		nBuffer = mSock.read(nSize);
		sz_msg = Util.stringFromByte(nBuffer);
		
		Message msg = getMessage(cmd);
		msg.obj  = sz_msg;
		msg.arg1 = nCuponType;
		sendMessage( msg );
	}
	
	/**
	 * Nine ints: three values, then the byte lengths of six strings read in order below.
	 */
	public void RecvAccInfoGet(int cmd){
		int[] nPosition = { 0 };
		int nFirst_check = 0;
		int ntotal_m       = 0;
		int ncardcall_total       = 0;
		int nFirst_val      = 0;
		int nAccountBank      = 0;
		int nAccountNumber      = 0;
		int nAccountName      = 0;
		int nReqUseCnt      = 0;
		int nReqFee      = 0;
		byte[] nBuffer = mSock.read(36);
		
		nFirst_check    = Util.intFromByte(nBuffer, nPosition);
		ntotal_m        = Util.intFromByte(nBuffer, nPosition);
		ncardcall_total = Util.intFromByte(nBuffer, nPosition);
		nFirst_val      = Util.intFromByte(nBuffer, nPosition);
		nAccountBank    = Util.intFromByte(nBuffer, nPosition);
		nAccountNumber  = Util.intFromByte(nBuffer, nPosition);
		nAccountName    = Util.intFromByte(nBuffer, nPosition);
		nReqUseCnt    = Util.intFromByte(nBuffer, nPosition);
		nReqFee         = Util.intFromByte(nBuffer, nPosition);
		
		// nFirst_val is the length of the confirmation message, which is also the obj of the
		// posted message.
		nBuffer = mSock.read(nFirst_val);
		byte[] nBufferBank = mSock.read(nAccountBank);
		byte[] nBufferNumber = mSock.read(nAccountNumber);
		byte[] nBufferName = mSock.read(nAccountName);
		byte[] nBufferReqUseCnt = mSock.read(nReqUseCnt);
		byte[] nReqBuffer = mSock.read(nReqFee);
		
		mData.m_obj_company_Account.CONFIRMOK  = nFirst_check;
		mData.m_obj_company_Account.nMisu      = ntotal_m;
		mData.m_obj_company_Account.nCardCallMoney    = ncardcall_total;
		mData.m_obj_company_Account.CONFIRMMSG = Util.stringFromByte(nBuffer);
		mData.m_obj_company_Account.BANKNAME      = Util.stringFromByte(nBufferBank);
		mData.m_obj_company_Account.ACCOUNTNUMBER = Util.stringFromByte(nBufferNumber);
		mData.m_obj_company_Account.ACCOUNTNAME   = Util.stringFromByte(nBufferName);
		mData.m_obj_company_Account.REQUSECNT	   = Util.stringFromByte(nBufferReqUseCnt);
		mData.m_obj_company_Account.REQFEEMSG	   = Util.stringFromByte(nReqBuffer);
		
		Message msg = getMessage(cmd);
		msg.obj  = mData.m_obj_company_Account.CONFIRMMSG;
		msg.arg1 = nFirst_check;
		sendMessage( msg );
	}
	
	/**
	 * arg1 is the mileage and arg2 the cost; the text follows its length field.
	 */
	public void RecvMileageCheck(int cmd){
		int[] nPosition = { 0 };
		String szData   = "";
		int    nMileage = 0;
		int    nCost    = 0;
		
		byte[] nBuffer = mSock.read(12);
		
		nMileage   = Util.intFromByte(nBuffer, nPosition);
		nCost      = Util.intFromByte(nBuffer, nPosition);
		int nCount = Util.intFromByte(nBuffer, nPosition);
		nBuffer = mSock.read(nCount);
		
		szData = Util.stringFromByte(nBuffer);
		
		Message msg = getMessage(cmd);
		msg.obj  = szData;
		msg.arg1 = nMileage;
		msg.arg2 = nCost;
		sendMessage( msg );
	}
	
	/**
	 * Stores the result and order ID so the screen can read them besides arg1.
	 */
	public void RecvOrderCostChange(int cmd){
		int[] nPosition = { 0 };
		int  nState  = 0;
		int  nOrderId = 0;
		
		byte[] nBuffer = mSock.read(8);
		
		nState      = Util.intFromByte(nBuffer, nPosition);
		nOrderId    = Util.intFromByte(nBuffer, nPosition);
		
		mData.m_obj_order_cost_change.Success = nState;
		mData.m_obj_order_cost_change.OrderID = nOrderId;
		Message msg = getMessage(cmd);
		msg.arg1 = nState;
		sendMessage( msg );
	}
	
	/**
	 * Three ints, then two string lengths; both strings are read before the view is built.
	 */
	public void RecvCabaChange( int cmd ){
		byte[] nBuffer = mSock.read(20);
		int[] nPosition = { 0 };
		
		int nArg1   = Util.intFromByte(nBuffer, nPosition);
		int nArg2   = Util.intFromByte(nBuffer, nPosition);
		int nType   = Util.intFromByte(nBuffer, nPosition);
		int dData1  = Util.intFromByte(nBuffer, nPosition);
		int dData2  = Util.intFromByte(nBuffer, nPosition);
		
		byte[] nBuffer1 = mSock.read(dData1);
		byte[] nBuffer2 = mSock.read(dData2);
		
		String sData1 = Util.stringFromByte(nBuffer1);
		// Arguments are crossed: the second string and first int land in msg.obj[0] and arg1, the
		// first string in obj[1] and the second int in arg2.
		ViewCabaChange( cmd, Util.stringFromByte(nBuffer2), sData1, nType, nArg2, nArg1 );
	}
	
	/**
	 * The result goes in both args through the three-argument SendRecvEvent, which sleeps five
	 * seconds before posting.
	 */
	public void RecvCabaCancel( int cmd ){
		int pos_0 = 0;		
		byte[] nBuffer = mSock.read(4);
		int nResult = Util.intFromByte( nBuffer, pos_0 );
		
		SendRecvEvent( cmd, nResult, nResult );
	}
	
	/**
	 * Shows a server message with an optional forced exit, playing the login sound first when a
	 * screen is present.
	 */
	public void RecvAdminMessage() {
		
		byte[] nBuffer = mSock.read(12);		
		
		boolean bExit      = false;
		int     dTitle     = 0;
		int     dBody      = 0;		
		
		int[] nPosition = { 0 };
		// Any positive first int selects the EXIT alert option; 0 or less gives NONE.
		bExit  = Util.intFromByte( nBuffer, nPosition ) > 0;		
		dTitle = Util.intFromByte( nBuffer, nPosition );
		dBody  = Util.intFromByte( nBuffer, nPosition );
		
		byte[] nTitleBuffer = mSock.read(dTitle);
		byte[] nBodyBuffer  = mSock.read(dBody);
		
		String szTitle  = Util.stringFromByte( nTitleBuffer );
		String szBody   = Util.stringFromByte( nBodyBuffer );		
		
		if( mActivity != null )
			mActivity.onSoundPlay( SoundManager.SOUND_LOGIN );
		ViewAlert( szTitle, szBody, bExit ? Protocol.ALERT_OPTION.EXIT : Protocol.ALERT_OPTION.NONE  );
	
	}
	
	/**
	 * The withdrawal history is replaced; a count of 0 leaves it empty and still sends the event.
	 */
	public void RecvBankOutList(int cmd){
		int[] nPosition = { 0 };
		
		mData.m_obj_bankout_list.clear();
		
		byte[] nBuffer = mSock.read(4);
		
		int nCount = Util.intFromByte(nBuffer, nPosition);
		
		for(int i=0; i < nCount; i++){
			RecvBankOutItem();
		}
		
		SendRecvEvent(cmd);
	}
	
	public void RecvBankOutItem(){
		int[] nPosition = { 0 };
		
		int nReqCash    = 0;
		int nBankName    = 0;
		int nAccountNum  = 0;
		int nAccountName = 0;
		int nMemo        = 0;
		int nRegDate     = 0;
		
		// Six ints: the requested amount and the lengths of bank name, account number, account
		// name, memo and date, read in that order.
		byte[] nBuffer = mSock.read(16+8);
		
		nPosition[0]   = 0;
		nReqCash       = Util.intFromByte(nBuffer, nPosition);
		nBankName      = Util.intFromByte(nBuffer, nPosition);
		nAccountNum    = Util.intFromByte(nBuffer, nPosition);
		nAccountName   = Util.intFromByte(nBuffer, nPosition);
		nMemo          = Util.intFromByte(nBuffer, nPosition);
		nRegDate       = Util.intFromByte(nBuffer, nPosition);
		
		nBuffer = mSock.read(nBankName);
		byte[] nBufferAccNum = mSock.read(nAccountNum);
		byte[] nBufferAccName = mSock.read(nAccountName);
		byte[] nBufferMemo = mSock.read(nMemo);
		byte[] nBufferRegDate = mSock.read(nRegDate);
		
		DataManager.objBankOutListGet objGet = new DataManager.objBankOutListGet();
		objGet.BankName   = Util.stringFromByte(nBuffer);
		objGet.AccountNum = Util.stringFromByte(nBufferAccNum);
		objGet.AccountName = Util.stringFromByte(nBufferAccName);
		objGet.Memo        = Util.stringFromByte(nBufferMemo);
		objGet.RegDate        = Util.stringFromByte(nBufferRegDate);
		objGet.ReqCash        = nReqCash;
		
		mData.m_obj_bankout_list.add(objGet);
		
	}
	
	/**
	 * Keep-alive reply carries no payload and is only forwarded to the screen.
	 */
	public void RecvAlive(int cmd){
		SendRecvEvent( cmd  );
	}
	
	/**
	 * Wait acknowledgements carry no payload and only log.
	 */
	public void RecvWait(int cmd){
		Log("RecvWait","--------------- Wait ---------------");
	}
	
	/**
	 * Attendance reply: a work flag, then a text shown by the screen.
	 */
	public void RecvAttend(int cmd){
		byte[] nBuffer  = mSock.read(8);		
		int[] nPosition = { 0 };
		
		int     nWorkEnable = 0;
		int     dText = 0;
		String sText = "";
		
		nWorkEnable = Util.intFromByte(nBuffer, nPosition);
				
		dText = Util.intFromByte(nBuffer, nPosition);
		sText       = Util.stringFromByte( mSock.read(dText) );
		
		// Value 1 means working and 0 off-duty; any other value leaves both flags false.
		mData.DataLogin.m_bWork    = nWorkEnable == 1;			
		mData.DataLogin.m_bWorkOff = nWorkEnable == 0;			
		
		// Auto-call is re-enabled and re-call mode cleared, so the request loop restarts only from
		// a later ReCallOrder.
		mData.SaveLocate.m_bAutoCall = true;

		m_bReCallMode    = false;
		m_bReCallReOrder = false;
	
		if ( mData.DataLogin.m_bWork && !mData.DataLogin.m_bWorkOff ){
			sendLocate();
			sendCmd(Protocol.CMD_ORDER_COUNT); 
			sendCmd(Protocol.CMD_ORDERS); 
		}
		m_bReCallReSet = true;
			
		Message msg = getMessage(cmd);
		msg.obj = sText;
		msg.arg1 = nWorkEnable;
		sendMessage( msg );
		
		Log("RecvAttend","--------------- Attend ---------------");
		
	}
	/**
	 * Clears orders and counters; with m_bWorkOff true, RecvOrder then drops work-list orders and
	 * ReCallOrderCheck fails.
	 */
	public void RecvWorkOff(int cmd){
		mOrder.clear();
		mData.ListOrder.clear();
		
		// Both flags are set, unlike RecvAttend where they are opposites.
		mData.DataLogin.m_bWork    = true;			
		mData.DataLogin.m_bWorkOff = true;			
		
		m_OrderCount = 0;
		m_CabaCount  = 0;
		
		Log("RecvWorkOff","--------------- Attend ---------------");
		
		sendMessage( getMessage(cmd) ); 
	}
	
	/**
	 * Shows the server text, then requests the order count so balance-related counts refresh.
	 */
	public void RecvMoneyAdd( int cmd ){
		int nCount = 0;
		byte[] nBuffer = mSock.read(4);
		nCount = Util.intFromByte( nBuffer, 0 );
		nBuffer = mSock.read(nCount);

		ViewToast( Util.stringFromByte(nBuffer) );
		sendCmd(Protocol.CMD_ORDER_COUNT); 
		SendRecvEvent( cmd );
	}
	/**
	 * The list is replaced; each record has a fixed size.
	 */
	public void RecvMoneyListS( int cmd ){
		mData.ListMoney.removeAllElements();
		int pos_0 = 0;
		byte[] nBuffer = mSock.read(4);
		
		int nCount = Util.intFromByte( nBuffer, pos_0 );
		for(int i=0; i < nCount; i++){
			RecvMoneyList();
		}
		SendRecvEvent( cmd );
	}
	public void RecvMoneyList(){
		// Fixed 128-byte record: amount, checked flag and three 40-byte strings; the four-argument
		// stringFromByte advances nPosition by 40 each time.
		byte[] nBuffer = mSock.read(4+4+40+40+40);		
		
		int[] nPosition = { 0 };
		
		DataManager.ObjMoney objData = new DataManager.ObjMoney();
		objData.m_Money = Util.intFromByte(nBuffer, nPosition);
		objData.m_bChecked = Util.intFromByte(nBuffer, nPosition) > 0;
		objData.m_Name = Util.stringFromByte( nBuffer, nPosition[0], 40, nPosition );
		objData.m_Date = Util.stringFromByte( nBuffer, nPosition[0], 40, nPosition );
		objData.m_Memo = Util.stringFromByte( nBuffer, nPosition[0], 40, nPosition );
		
		mData.ListMoney.add(objData);
	}
	

	/** 차수평가 가져오기
	 *  **/
	public void RecvRScoreListS( int cmd ){
		// Evaluation entries are replaced; each record is read by RecvRScoreList.
		mData.ListRScore.removeAllElements();
		int pos_0 = 0;
		byte[] nBuffer = mSock.read(4);
		
		int nCount = Util.intFromByte( nBuffer, pos_0 );
		for(int i=0; i < nCount; i++){
			RecvRScoreList();
		}
		
		SendRecvEvent( cmd );
	}
	
	public void RecvRScoreList(){
		// Two string lengths, then the plus and minus scores, followed by name and memo bytes.
		byte[] nBuffer = mSock.read(16);
		
		int nNameSize = 0;			
		int nMemoSize = 0;			
		int nAdd      = 0;
		int nSub      = 0;
		
		int[] nPosition = { 0 };
		nNameSize     = Util.intFromByte(nBuffer, nPosition);
		nMemoSize     = Util.intFromByte(nBuffer, nPosition);
		nAdd          = Util.intFromByte(nBuffer, nPosition);
		nSub          = Util.intFromByte(nBuffer, nPosition);
		
		nBuffer = mSock.read(nNameSize);
		byte[] nBuffer_1 = mSock.read(nMemoSize);
		
		DataManager.ObjRScore objData = new DataManager.ObjRScore();
		objData.m_RName = Util.stringFromByte( nBuffer );
		objData.m_szMemo = Util.stringFromByte( nBuffer_1 );
		
		objData.m_Add = nAdd;
		objData.m_Sub = nSub;
		
		mData.ListRScore.add(objData);
		
	}
	
	/**
	 * Statement rows are replaced; each is read by RecvTongjangList.
	 */
	public void RecvTongjangListS( int cmd ){
		mData.ListTongjang.removeAllElements();
		int pos_0 = 0;
		byte[] nBuffer = mSock.read(4);
		
		int nCount = Util.intFromByte( nBuffer, pos_0 );
		for(int i=0; i < nCount; i++){
			RecvTongjangList();
		}
		
		SendRecvEvent( cmd );
	}
	
	public void RecvTongjangList(){
		// Four values and two lengths; the values go to m_Param1 through m_Param4 in read order.
		byte[] nBuffer = mSock.read(24);
		
		int nCount = 0;			
		int nMoney = 0;			
		int nSum   = 0;			
		int nAdd   = 0;			
		int dDate  = 0;			
		int dMemo  = 0;			
		
		int[] nPosition = { 0 };
		nCount  = Util.intFromByte(nBuffer, nPosition);
		nMoney  = Util.intFromByte(nBuffer, nPosition);
		nSum    = Util.intFromByte(nBuffer, nPosition);
		nAdd    = Util.intFromByte(nBuffer, nPosition);
		dDate   = Util.intFromByte(nBuffer, nPosition);
		dMemo   = Util.intFromByte(nBuffer, nPosition);
		
		nBuffer = mSock.read(dDate);
		byte[] nBuffer_1 = mSock.read(dMemo);
		
		DataManager.ObjTongjang objData = new DataManager.ObjTongjang();
		objData.m_Param1 = nCount;
		objData.m_Param2 = nMoney;
		objData.m_Param3 = nSum;
		objData.m_Param4 = nAdd;
		objData.m_Date = Util.stringFromByte( nBuffer );
		objData.m_Memo = Util.stringFromByte( nBuffer_1 );
		
		mData.ListTongjang.add(objData);
		
	}
	
	/** 이름편집 결과 확인 **/
	public void RecvAccNameEdit(int cmd){
		// Shows the server reply to a name change as a toast before notifying the screen.
		int[] nPosition = { 0 };
		String sz_msg   = "";
		int    nAtrrCnt = 0;
		
		byte[] nBuffer = mSock.read(4);
		
		nAtrrCnt = Util.intFromByte(nBuffer, nPosition);
		nBuffer  = mSock.read(nAtrrCnt);
		
		sz_msg = Util.stringFromByte(nBuffer);
		ViewToast(sz_msg);
		SendRecvEvent( cmd );
	}
	
	/** 오더 건수 받기 ***/
	public void RecvOrderCount(int cmd){
		// Four counts overwrite DataOCount; the done-list and tab logic read m_AccCount.
		byte[] nBuffer = mSock.read(16);
		int[] nPosition = { 0 };
		
		mData.DataOCount.m_AccCount = Util.intFromByte(nBuffer, nPosition);
		mData.DataOCount.m_ReqCount = Util.intFromByte(nBuffer, nPosition);			
		mData.DataOCount.m_Misu     = Util.intFromByte(nBuffer, nPosition);
		mData.DataOCount.m_Temp     = Util.intFromByte(nBuffer, nPosition);			
		SendRecvEvent( cmd );
	}
	
	/** 오더 완료 결과 **/
	public void RecvOrderSuccess( int cmd ){
		// Five ints, of which only the memo length is used; the memo is read and discarded to keep
		// the stream aligned.
		byte[] nBuffer = mSock.read(20);			
		
		int dSMemo     = 0;
		
		int[] nPosition = { 0 };
		
		Util.intFromByte(nBuffer, nPosition);
		Util.intFromByte(nBuffer, nPosition);
		Util.intFromByte(nBuffer, nPosition);
		Util.intFromByte(nBuffer, nPosition);
		dSMemo     = Util.intFromByte(nBuffer, nPosition);
		Util.stringFromByte(mSock.read(dSMemo));
		
		ViewToast(mActivity.getString(R.string.label_order_success));
		
		// The done-check flag and the count reset apply only while m_bDoneCaba is 0.
		if ( m_bDoneCaba == 0 ){
			m_bDoneCheck = true;
			mData.DataOCount.m_AccCount = 0;
		} 
		
		this.sendMessage( getMessage(cmd) );
		
		// Auto-call is turned off before sendLocate, so the location packet carries flag 0 and
		// m_bOrderDoneAuto records that auto-call was on.
		if ( mData.SaveLocate.m_bAutoCall )
		{
			mData.SaveLocate.m_bAutoCall = false;
			m_bOrderDoneAuto = true;
			sendLocate();
		}
		
		// The finished order's detail is cleared last, after the messages that may still read it
		// are queued.
		mData.onDataODetailClear();
	}	
	/**
	 * Moves the rider's saved position to an order's end point and turns off GPS use, so
	 * sendGPSPos stops overwriting it.
	 */
	public void setRiderPosByOrderDonePos( int nX, int nY, int nLocate, int nLocate2, String sLocName ){
		mData.SaveLocate.m_X = nX;
		mData.SaveLocate.m_Y = nY;
		mData.SaveLocate.m_LocateName  = sLocName;
		mData.SaveLocate.m_bGPSUse  = false;
		mData.SaveLocate.m_Locate      = nLocate;
		mData.SaveLocate.m_Locate2     = nLocate2;
		// Sent before auto-call is cleared below, so this packet still carries the previous
		// auto-call flag.
		sendLocate();
		m_bReCallReSet = true;
		m_bReCallMode = false;
		m_bReCallReOrder = false;
		mData.SaveLocate.m_bAutoCall = false;
	}
	
	/** 오더 상세 받기 **/
	public void RecvOrderDetail( int cmd ){
		int[] nPosition = { 0 }; 		
		
		// Fixed 92-byte header: count and order ID, four single bytes, 18 ints and two ignored
		// ints.
		byte[] nBuffer = mSock.read(92);

		int  nCount           = Util.intFromByte(nBuffer, nPosition);
		int  nOrderID         = Util.intFromByte(nBuffer, nPosition); 
		byte nCuponType       = nBuffer[nPosition[0]++];
		byte nCostType        = nBuffer[nPosition[0]++];
		byte nState           = nBuffer[nPosition[0]++];
		byte nCType           = nBuffer[nPosition[0]++];
		int  nCost            = Util.intFromByte(nBuffer, nPosition);
		int  nReceipts        = Util.intFromByte(nBuffer, nPosition);
		int  nCaba            = Util.intFromByte(nBuffer, nPosition);
		int  nX               = Util.intFromByte(nBuffer, nPosition);
		int  nY               = Util.intFromByte(nBuffer, nPosition);
		int  nLocate          = Util.intFromByte(nBuffer, nPosition);
		int  nDLocate         = Util.intFromByte(nBuffer, nPosition);
		int  nDLocate2        = Util.intFromByte(nBuffer, nPosition);
		int  nDoneTimeCheck   = Util.intFromByte(nBuffer, nPosition);
		int  nBaechaType      = Util.intFromByte(nBuffer, nPosition);
		int  nCouponMoney     = Util.intFromByte(nBuffer, nPosition);
		int  nRemainSec       = Util.intFromByte(nBuffer, nPosition);
		int  nWaitCost        = Util.intFromByte(nBuffer, nPosition);
		int  nWayPointCost    = Util.intFromByte(nBuffer, nPosition);
		int  nCredit          = Util.intFromByte(nBuffer, nPosition);
		int  nCostAdd         = Util.intFromByte(nBuffer, nPosition);
		int  nDMemoX          = Util.intFromByte(nBuffer, nPosition);
		int  nDMemoY          = Util.intFromByte(nBuffer, nPosition);
		Util.intFromByte(nBuffer, nPosition);
		Util.intFromByte(nBuffer, nPosition);

		// string lengths first, then all strings in one block
		nBuffer          = mSock.read(nCount*4);                
		// Reset because the same array decoded the header above; the next nCount ints are the
		// string lengths.
		nPosition[0]     = 0;
		
		// Lengths are summed so all strings come in one read; with lengths 5, 0 and 7, 12 bytes
		// are read.
		int[] nSizeList = new int[nCount];
		int nTotalSize = 0;
		
		for (int i = 0; i < nCount; i++)
		{
			nSizeList[i] = Util.intFromByte(nBuffer, nPosition);
			nTotalSize = nTotalSize + nSizeList[i];
		}
		
		// The four-argument stringFromByte advances nPosition through the block by each length in
		// turn.
		byte[] nBuffer1 = mSock.read(nTotalSize);
		nPosition[0]     = 0;
		String[] sOrderList = new String[nCount];
		for (int i = 0; i < nCount; i++)
		{
			sOrderList[i] = Util.stringFromByte(nBuffer1, nPosition[0], nSizeList[i], nPosition);
		}
		
		mData.DataODetail.m_OrderID      = nOrderID;
		mData.DataODetail.m_State        = nState;
		mData.DataODetail.m_CType        = nCType;
		mData.DataODetail.m_Cost         = nCost;
		mData.DataODetail.m_CostAdd      = nCostAdd;
		mData.DataODetail.m_Receipts     = nReceipts;
		mData.DataODetail.m_bCaba        = nCaba;
		mData.DataODetail.m_PosX         = nX;
		mData.DataODetail.m_PosY         = nY;
		mData.DataODetail.m_Locate       = nLocate;
		mData.DataODetail.m_DLocate      = nDLocate;
		mData.DataODetail.m_DLocate2     = nDLocate2;
		mData.DataODetail.m_DoneTimeCheck= nDoneTimeCheck;
		mData.DataODetail.m_BaechaType   = nBaechaType;
		mData.DataODetail.m_CouponMoney  = nCouponMoney;
		mData.DataODetail.m_RemainSec    = nRemainSec;
		mData.DataODetail.m_CostType     = nCostType;
		mData.DataODetail.m_CouponType   = nCuponType;
		mData.DataODetail.m_WaitCost     = nWaitCost;
		mData.DataODetail.m_WayPointCost = nWayPointCost;
		mData.DataODetail.m_nCredit      = nCredit;
		mData.DataODetail.m_DPosX_Navi   = nDMemoX;
		mData.DataODetail.m_DPosY_Navi   = nDMemoY;
		
		// Indexes 0 to 14 are read, so nCount must be at least 15 or an
		// ArrayIndexOutOfBoundsException is thrown.
		mData.DataODetail.m_SMemo	     = sOrderList[0];
		mData.DataODetail.m_DMemo	     = sOrderList[1];
		mData.DataODetail.m_CoName 	     = sOrderList[2];
		mData.DataODetail.m_CallWhen	 = sOrderList[3];
		mData.DataODetail.m_CallTime	 = sOrderList[4];
		mData.DataODetail.m_GroupName	 = sOrderList[5];
		mData.DataODetail.m_CallNumCus1	 = sOrderList[6];
		mData.DataODetail.m_CallNumCus2	 = sOrderList[7];
		mData.DataODetail.m_CallNumRider = sOrderList[8];
		mData.DataODetail.m_CallNumMemo  = sOrderList[9];
		mData.DataODetail.m_CuName  	 = sOrderList[10];
		mData.DataODetail.m_SPre  		 = sOrderList[11];
		mData.DataODetail.m_SRemark  	 = sOrderList[12];
		mData.DataODetail.m_Remark  	 = sOrderList[13];
		mData.DataODetail.m_AccTime  	 = sOrderList[14]; 
		
		// Any state other than 3 marks the detail as the rider's own order.
		mData.DataODetail.m_MyOrder      = false;
		if ( nState != 3 ) mData.DataODetail.m_MyOrder = true;
		
		// For state 3 the key fields are copied into DataOrder so the assigned-order view shows
		// this order.
		if ( nState == 3 ){
			mData.DataOrder.m_OrderID = mData.DataODetail.m_OrderID; 
			mData.DataOrder.m_SMemo   = mData.DataODetail.m_SMemo; 
			mData.DataOrder.m_DMemo   = mData.DataODetail.m_DMemo; 
			mData.DataOrder.m_State   = mData.DataODetail.m_State; 
			mData.DataOrder.m_bCaba   = mData.DataODetail.m_bCaba; 
			mData.DataOrder.m_X       = mData.DataODetail.m_PosX; 
			mData.DataOrder.m_Y       = mData.DataODetail.m_PosY; 
			mData.DataOrder.m_Locate  = mData.DataODetail.m_Locate; 
			mData.DataOrder.m_CType   = mData.DataODetail.m_CType; 
			mData.DataOrder.m_Cost    = mData.DataODetail.m_Cost; 
			mData.DataOrder.m_Receipts  = mData.DataODetail.m_Receipts; 
			mData.DataOrder.m_CouponMoney  = mData.DataODetail.m_CouponMoney; 
		}  
		// Types 1 and 2 refresh the order count and stop the re-call loop for non-caba orders;
		// type 2 also plays the done sound.
		if ( 1 == nBaechaType || 2 == nBaechaType ) {
			sendCmd(Protocol.CMD_ORDER_COUNT); 
			if ( mData.DataODetail.m_bCaba == 0 ){ // 호출만 재호출 처리
				m_bReCallMode = false;
				m_bReCallStop = true;
				ReCallOrderUpdate( nOrderID, false);
				
			}
			if ( 2 == nBaechaType ){
				onSoundPlay( SoundManager.SOUND_DONE );
			}
		}	
		// An open detail screen refreshes through the event; any other screen starts the detail
		// screen.
		if ( getActivity().getClass() == OrderDetail.class ){
			SendRecvEvent(cmd);
		}else
			onChangeNextActivity(OrderDetail.class);
	}
	
	/** 배차오더 받기 **/
	public void RecvReOrder( int cmd ){		
		// Second int is the number shown in the toast; the third int is read and ignored.
		int[] nPosition = { 0 };
		
		int nCenterId  = 0;
		int nOrderId   = 0;
		
		byte[] nBuffer = mSock.read(12);
		
		nCenterId  = Util.intFromByte(nBuffer, nPosition);
		nOrderId   = Util.intFromByte(nBuffer, nPosition);
		Util.intFromByte(nBuffer, nPosition);
		
		DeleteOrderList( nCenterId, cmd);
		addDelOrder( nCenterId );
		
		ViewToast( String.format(mActivity.getString(R.string.label_reorder_1) , nOrderId ) );
		
		// Turns re-call mode on and marks a re-order before opening the order tab and moving the
		// queue to the next order.
		m_bReCallReOrder = true;
		m_bReCallMode    = true;	
		// Done before ReCallOrderUpdate so the order tab is being shown when the next request goes
		// out.
		onChangeRestartMainActivity("TAB_ORDER");
		ReCallOrderUpdate( nCenterId, true);
	}
		
	/** 배차 실패 처리 **/
	public void RecvOrderFail( int cmd ){
		int[] nPosition = { 0 }; 
		
		byte[] nBuffer         = null;
			
		int nOrderID       = 0;
		int nError          = 0;
		int dAttrName       = 0;
		
		// Three ints: order ID, error code and the length of a name that is read and discarded.
		nBuffer        = mSock.read(12);		
		nPosition[0]   = 0;		
		nOrderID      = Util.intFromByte(nBuffer, nPosition);
		nError         = Util.intFromByte(nBuffer, nPosition);
		dAttrName      = Util.intFromByte(nBuffer, nPosition);		               
	
		// Consumes the name bytes so the next packet starts at the right offset.
		Util.stringFromByte( mSock.read( dAttrName ) );
		
		String szOrderText ="배차 제한 오더";
		// bNext says whether the failed order is dropped and the loop moves on; codes that stop it
		// also cancel the wait state.
		boolean bNext = true;
		switch( nError ){	
			case -3: szOrderText = "배차오류3"; break;
			case -2: szOrderText = "배차오류2"; break;
			case -1: szOrderText = "배차오류1"; break;
			case  1: szOrderText = "오더오류"; break;
			case  2: szOrderText = "기사정지"; bNext = false; break;			 
	    	case  3: szOrderText = "배차실패1"; break;
	    	case  4: szOrderText = "배차실패2"; break;
	    	case  5: szOrderText = "배차실패3"; break;
	    	case 10: szOrderText = "배차실패"; break;
	    	case 11: szOrderText = "잔액부족"; bNext = false; break;
	   		case 12: szOrderText = "정지상태"; break;
	    	case 13: szOrderText = "콜금액 초과"; break;
	    	case 14: szOrderText = "진행건 있음"; bNext = false; break;
	    	// Codes 15 and 16 keep the default text and still continue.
	    	case 15:
	    	case 16: break;
	    	case 17: szOrderText = "다른기사배차"; break;
	    	case 18: szOrderText = "회사 콜비 부족"; bNext = false; break;
	    	case 19: szOrderText = "고객 제한 오더"; bNext = false; break;
	    	case 20: szOrderText = ""; break;
	    	case 21: szOrderText = "업무정지"; bNext = false;  break;
	    	default: szOrderText = "배차실패"; bNext = false; break;
		}
		// Code 20 sets an empty text, so the toast shows an empty message.
		ViewToast( szOrderText );
		if ( bNext )
			DeleteOrderList( nOrderID, cmd );
		// Code 14 plays the done sound and, when the re-call loop is not active, opens the done
		// tab.
		if ( nError == 14 ){
		    onSoundPlay( SoundManager.SOUND_DONE );
		    if (!ReCallOrderCheck() ) onChangeRestartMainActivity("TAB_DONE");
		}			
		// Continuing goes to the next queued order; stopping sends CMD_WAIT_CANCEL when a wait is
		// active.
		if (bNext)
			ReCallOrderUpdate( nOrderID, true );
		else{
			ReCallWaitState(false);
		}
	}	

	/** 자동배차 실패 처리 **/
	public void RecvAutoOrderFail(int cmd){
		int[] nPosition = { 0 };
		
		byte[] nBuffer  = null;		
		int nCode     = 0;
		int dOrder      = 0;
		int dBody       = 0;
		
		// Code, then lengths of the order text and a body; the body is read and discarded.
		nBuffer       = mSock.read(12);
		nPosition[0]  = 0;
		nCode       = Util.intFromByte(nBuffer, nPosition);
		dOrder        = Util.intFromByte(nBuffer, nPosition);
		dBody         = Util.intFromByte(nBuffer, nPosition);
		
		String szOrder = Util.stringFromByte( mSock.read(dOrder) );
		Util.stringFromByte( mSock.read(dBody) );
		
		// Codes 104 and 105 keep this default label; unlisted codes get the generic failure label.
		String szOrderText ="[배차 제한된 오더]";
		
		switch( nCode ){
			case 1   :  szOrderText = "[다른기사 배차중]"; break;
			case 3   :  szOrderText = "[배차제한]";      break;
			case 4   :  szOrderText = "[재접제한]";      break; 
			case 5   :  szOrderText = "[재접오더]";      break;
			case 6   :  szOrderText = "[재접패널티]";    break;
		    case 100 :  szOrderText = "[오더없음]";      break;
			case 101 :  szOrderText = "[다른기사 배차중]";   break;
			case 102 :  szOrderText = "[잔액부족]";      break;			
		    case 103 :  szOrderText = "[진행건있음]";    break;			 
			case 104 :
		    case 105 :  break;
		    case 107 :  szOrderText = "[회사 콜비 부족]";    break;
		    case 109 :  szOrderText = "[고객 제한된 오더]";  break;
		    default :   szOrderText = "[배차실패]";      break;
		}
		
		// Code 5 shows nothing; others notify with the label and order text joined by an arrow,
		// for example "label->text".
		if ( nCode != 5 ){
			String sText = String.format( "%s->%s", szOrderText, szOrder );
			ViewNotification( sText,
                    "자동배차실패",
                    sText );
		}
		
	}

	/**
	 * No payload is read for this command.
	 */
	public void RecvWaitCancel( int cmd ){
	}		
	
	/** 기사 위치 받기 **/
	public void RecvRiderPos( int cmd ){
		byte[] nBuffer = null;
		int[] nPosition = { 0 };
		int nSize = 0;
		String sLocationName = "";
		
		// Location name length, then its bytes.
		nBuffer = mSock.read(4);
		nSize = Util.intFromByte( nBuffer, nPosition[0] );   
		nBuffer = mSock.read(nSize);
		sLocationName = Util.stringFromByte(nBuffer);
		
		if ( !(mData.SaveLocate.m_LocateName.equals(sLocationName)) || mData.SaveGPS.m_bGPSRecvUpdate ){
		}
		// Clears the forced-update flag so the next GPS tick sends only after real movement.
		mData.SaveGPS.m_bGPSRecvUpdate = false;
		mData.SaveGPS.m_Name = sLocationName;
		
		// Needs a service registered through setService; a null mService throws here.
		mService.getLocationAddress();
		
		// The order list screen restarts the re-call loop at once with a reset; other screens only
		// flag the reset.
		if ( getActivity().getClass() == OrderListNew.class )
			ReCallOrder(true);
		else
			m_bReCallReSet = true;
	}
	
	public void RecvReport( int cmd ){
		// Count, then count ints in one block; a count of 3 reads 12 bytes.
		mData.ListRiderReport.removeAllElements();
		byte[] nBuffer = mSock.read(4);
		int[] nPosition = { 0 };
		
		int nCount = Util.intFromByte(nBuffer, nPosition);
		// Position is reset to reuse the same array for the values.
		nBuffer = mSock.read(nCount * 4);
		nPosition[0] = 0;
		for(int i=0; i < nCount; i++){
			int nValue = Util.intFromByte(nBuffer, nPosition);
			mData.ListRiderReport.add( Integer.valueOf(nValue) );
		}
		SendRecvEvent( cmd );
	}
	
	public void RecvRiderInfo( int cmd ){
		// Two-step layout: count lengths in one block, then all strings in one read of their
		// summed size.
		mData.ListRiderInfo.removeAllElements();
		byte[] nBuffer = mSock.read(4);
		int[] nPosition = { 0 };
		
		int nCount = Util.intFromByte(nBuffer, nPosition);
		nBuffer = mSock.read(nCount * 4);
		nPosition[0] = 0;
		int[] nSizeList = new int[nCount];
		int nTotalSize = 0;
		for(int i=0; i < nCount; i++){
			nSizeList[i] = Util.intFromByte(nBuffer, nPosition);
			nTotalSize = nTotalSize + nSizeList[i];
		}
		
		// With lengths 4, 9 and 2 it reads 15 bytes and splits them in that order.
		byte[] nBuffer1 = mSock.read(nTotalSize);
		nPosition[0] = 0;
		for(int i=0; i < nCount; i++){
			String sInfo = Util.stringFromByte(nBuffer1, nPosition[0], nSizeList[i], nPosition);
			mData.ListRiderInfo.add(sInfo);
		}
		SendRecvEvent( cmd );
	}
	
	/** 재접수 오더 -> 접수대기작업 **/
	public void RecvOrderWaitPC( int cmd ){
		int[] nPosition = { 0 }; 
		
		byte[] nBuffer         = null;
			
		int nOrderID        = 0;
		int nResult         = 0;
		
		// Order ID and result code.
		nBuffer        = mSock.read(8);		
		nPosition[0]   = 0;		
		nOrderID       = Util.intFromByte(nBuffer, nPosition);
		nResult        = Util.intFromByte(nBuffer, nPosition);
		
		
		String szOrderText ="";
		
		// Result 5 gives the wait message and any other result the failure message.
		if ( nResult == 5 ){
			if ( mData.DataOCount.m_AccCount == 0 ){
				mData.DataOCount.m_AccCount = 0;
			}
			szOrderText = mActivity.getString(R.string.msg_order_wait_pc);
			
		} else {
			szOrderText = mActivity.getString(R.string.msg_order_fail_pc);
		}
		// The open detail is set to state 5 when its ID matches, whatever the result.
		if ( mData.DataODetail.m_OrderID == nOrderID ){
			mData.DataODetail.m_State = 5;    
		}
		ViewToast( szOrderText );
		onSoundPlay( SoundManager.SOUND_DONE );
		SendRecvEvent( cmd, nOrderID, nResult );
	}
	
	/** 완료처리 접수 -> 작업완료 **/
	public void RecvOrderDonePC( int cmd ){
		int[] nPosition = { 0 }; 
		
		byte[] nBuffer         = null;
			
		int nOrderID        = 0;
		int nResult         = 0;
		
		nBuffer        = mSock.read(8);		
		nPosition[0]   = 0;		
		nOrderID       = Util.intFromByte(nBuffer, nPosition);
		nResult        = Util.intFromByte(nBuffer, nPosition);
		
		
		String szOrderText ="";
		
		// Only result 6 clears the in-progress count and sets the open detail to state 6.
		if ( nResult == 6 ){
			if ( mData.DataOCount.m_AccCount > 0 ){
				mData.DataOCount.m_AccCount = 0;
			}
			
			if ( mData.DataODetail.m_OrderID == nOrderID ){
				mData.DataODetail.m_State = 6;    
			}
			szOrderText = mActivity.getString(R.string.msg_order_done_pc);
		} else {
			szOrderText = mActivity.getString(R.string.msg_order_fail_pc);
		}
		
		ViewToast( szOrderText );
		onSoundPlay( SoundManager.SOUND_DONE );
		SendRecvEvent( cmd, nOrderID, nResult );
	}

	
	/** 완료처리 접수 -> 접수대기전환 **/
	public void RecvOrderWaitReq( int cmd ){
		int[] nPosition = { 0 }; 
		
		byte[] nBuffer         = null;
			
		int nResult         = 0;
		
		nBuffer        = mSock.read(8);		
		nPosition[0]   = 0;		
		// First int is the order ID and is not used here.
		Util.intFromByte(nBuffer, nPosition);
		nResult        = Util.intFromByte(nBuffer, nPosition);
				
		String szOrderText ="";
		
		if ( nResult == 5 ){
			szOrderText = mActivity.getString(R.string.msg_order_wait_ok);
		} else {
			szOrderText = mActivity.getString(R.string.msg_order_wait_fail);
		}
		ViewToast( szOrderText );
		
		onSoundPlay( SoundManager.SOUND_DONE );
		// Always reopens the done tab, whether the wait request succeeded or not.
		onChangeRestartMainActivity("TAB_DONE");
	}

	/** 게시판 목록 **/
	public void RecvBoardListS( int cmd ) {
		// Board list is replaced; each item is read by RecvBoardList.
		mData.ListBoard.clear();
		int pos_0 = 0;
		byte[] nBuffer = mSock.read(4);
		
		int nCount = Util.intFromByte( nBuffer, pos_0 );
		for(int i=0; i < nCount; i++){
			RecvBoardList();
		}
		SendRecvEvent(cmd);
	}
	
	/** 게시판 목록 **/
	public void RecvBoardList() {
		
		byte[] nBuffer = mSock.read(16);			
		
		int NID    	   = 0;
		int nIdx    	 = 0;
		int nType  	     = 0;
		int dTitle       = 0;
		String sTitle    = "";
		
		int[] nPosition = { 0 };
		
		// Four ints: ID, index, type and title length.
		NID       = Util.intFromByte(nBuffer, nPosition); 
		nIdx     = Util.intFromByte(nBuffer, nPosition);
		nType    = Util.intFromByte(nBuffer, nPosition);
		dTitle   = Util.intFromByte(nBuffer, nPosition);

		nBuffer = mSock.read( dTitle );
		sTitle = Util.stringFromByte(nBuffer);
		
		// The index is stored in m_Type and the type in m_Mode; RecvBoardAdd and RecvBoardDetail
		// use the same mapping.
		DataManager.ObjBoard objBoard = new DataManager.ObjBoard();
		objBoard.m_ID    = NID;
		objBoard.m_Type  = nIdx;
		objBoard.m_Mode  = nType;
		objBoard.m_Title = sTitle;
		mData.ListBoard.add( objBoard );
	}
	
	/** 게시판 상세 **/
	public void RecvBoardDetail( int cmd ) {
		
		// Six ints: ID, index, type and the lengths of title, company name and body.
		byte[] nBuffer = mSock.read(24);		
		
		int   NID        = 0;
		int   nIdx       = 0;
		int   nType      = 0;
		int   dTitle     = 0;
		int   dCoName    = 0;
		int   dBody      = 0;
		
		int[] nPosition = { 0 };
		
		NID       = Util.intFromByte(nBuffer, nPosition); 
		nIdx      = Util.intFromByte(nBuffer, nPosition);
		nType     = Util.intFromByte(nBuffer, nPosition);
		dTitle    = Util.intFromByte(nBuffer, nPosition);
		dCoName   = Util.intFromByte(nBuffer, nPosition);
		dBody     = Util.intFromByte(nBuffer, nPosition);
	
		byte[] nTitleBuffer = mSock.read(dTitle);
		byte[] nCoNameBuffer = mSock.read(dCoName);
		byte[] nBodyBuffer  = mSock.read(dBody);
		
		String sTitle  = Util.stringFromByte( nTitleBuffer );
		String sCoName = Util.stringFromByte( nCoNameBuffer );
		String szBody  = Util.stringFromByte( nBodyBuffer );
		
		mData.DataBoard.m_ID       = NID;
		mData.DataBoard.m_Type     = nIdx;
		mData.DataBoard.m_Mode     = nType;
		mData.DataBoard.m_Title    = sTitle;
		mData.DataBoard.m_Name     = sCoName;
		mData.DataBoard.m_Body     = szBody;
		SendRecvEvent( cmd );
	}
	
	/** 게시판 상세 처리 **/
	public void RecvBoardDetailFail( int cmd ){
		byte[] nBuffer = null;
		int[] nPosition = { 0 };
		
		int nID    = 0;
		// ID of the failed post; the second int is ignored.
		nBuffer = mSock.read(8);
		nID = Util.intFromByte( nBuffer, nPosition );
		Util.intFromByte( nBuffer, nPosition );
		
		for(DataManager.ObjBoard obj : mData.ListBoard ){
			if ( obj.m_ID == nID ){
				mData.ListBoard.remove(obj);
				break;
			}
		}
		
		SendRecvEvent( cmd );
	}
	
	/** 게시판 등록/편집 **/
	public void RecvBoardAdd( int cmd ) {
		
		byte[] nBuffer = mSock.read(16);
		int NID    	   = 0;
		int nIdx    	 = 0;
		int nType  	     = 0;
		int dTitle       = 0;
		String sTitle    = "";
		
		int[] nPosition = { 0 };
		// bFind stays true only when no existing entry has this ID, so true means a new post.
		boolean bFind = true;
		NID       = Util.intFromByte(nBuffer, nPosition); 
		nIdx     = Util.intFromByte(nBuffer, nPosition);
		nType    = Util.intFromByte(nBuffer, nPosition);
		dTitle   = Util.intFromByte(nBuffer, nPosition);

		nBuffer = mSock.read( dTitle );
		sTitle = Util.stringFromByte(nBuffer);
		
		for ( DataManager.ObjBoard obj : mData.ListBoard ){
			if ( obj.m_ID == NID ){
				obj.m_Title = sTitle;
				bFind = false;
				break;
			}
		}
		// New posts go to the front of the list; an existing post only has its title updated.
		if ( bFind ){
			DataManager.ObjBoard objBoard = new DataManager.ObjBoard();
			objBoard.m_ID    = NID;
			objBoard.m_Type  = nIdx;
			objBoard.m_Mode  = nType;
			objBoard.m_Title = sTitle;
			mData.ListBoard.insertElementAt(objBoard, 0);
		}
		
		// Event arg is 0 for a newly inserted post and 1 for an updated one.
		SendRecvEvent( cmd, bFind ? 0 : 1 );
	}

	/** 게시판 등록실패/편집 **/
	public void RecvBoardAddFail( int cmd ) {
		
		byte[] nBuffer = null;
		int[] nPosition = { 0 };
		
		// First int is ignored; the second is the message length.
		nBuffer = mSock.read(8);
		Util.intFromByte( nBuffer, nPosition );
		int nSize = Util.intFromByte( nBuffer, nPosition );
		
		// A size of 0 skips the read and the toast but still sends the event.
		if ( nSize > 0 ){
			nBuffer = mSock.read(nSize);
			String szMsg = Util.stringFromByte( nBuffer );
			ViewToast(szMsg);
		}
		
		SendRecvEvent( cmd );
	}
	
	/** 게시판 삭제 **/
	public void RecvBoardDelete( int cmd ) {
		
		byte[] nBuffer = mSock.read(8);
		boolean bDelete = false;
		
		int nID    = 0;
		int nOper  = 0;
		
		int[] nPosition = { 0 };
		nID    = Util.intFromByte( nBuffer, nPosition );
		nOper  = Util.intFromByte( nBuffer, nPosition );
		// Only operation 1 removes the post locally; arg is 0 when removed and 1 otherwise.
		if ( 1 == nOper ){
			for(DataManager.ObjBoard obj : mData.ListBoard ){
				if ( obj.m_ID == nID ){
					mData.ListBoard.remove(obj);
					bDelete = true;
					break;
				}
			}
		}
		
		SendRecvEvent( cmd, bDelete ? 0 : 1 );
	}
	
	
	/** 라이더 콜 요청 **/
	public void RecvRiderFieldCall( int cmd ) {
		
		// ID and text length, then the text; the three-argument object overload passes the text as
		// obj and the ID as arg1.
		byte[] nBuffer = mSock.read(8);
		
		String sText = "";
		int nID      = 0;
		int nSize    = 0;
		
		int[] nPosition = { 0 };
		nID    = Util.intFromByte( nBuffer, nPosition );
		nSize  = Util.intFromByte( nBuffer, nPosition );
				
		nBuffer = mSock.read(nSize);
		sText = Util.stringFromByte(nBuffer);
		SendRecvEvent( cmd, sText, nID );
	}
	
	/** 관리자 쪽지 수신 **/
	public void RecvMemo( int cmd ) {
		
		// Three lengths, then title, date and body; they are kept in fields and then shown.
		byte[] nBuffer = mSock.read(12);
		
		int nTitleSize = 0;
		int nDateSize  = 0;
		int nMemoSize  = 0;
		
		int[] nPosition = { 0 };
		nTitleSize = Util.intFromByte( nBuffer, nPosition );
		nDateSize  = Util.intFromByte( nBuffer, nPosition );
		nMemoSize  = Util.intFromByte( nBuffer, nPosition );
		
		byte[] nTitleBuffer = mSock.read(nTitleSize);
		byte[] nDateBuffer  = mSock.read(nDateSize);
		byte[] nMemoBuffer  = mSock.read(nMemoSize);
		
		m_sMemoTitle = Util.stringFromByte( nTitleBuffer);
		m_sMemoDate  = Util.stringFromByte( nDateBuffer ); 
		m_sMemoBody  = Util.stringFromByte( nMemoBuffer); 
		
		// Set before posting so the memo fields are marked ready when the view reacts.
		m_bRecvMemo = true; 
		
		ViewMemo( m_sMemoTitle, m_sMemoDate, m_sMemoBody);
	}
	
	public void RecvServerCounting(int cmd){
		// Six counters are read and discarded so the 24-byte payload is consumed.
		byte[] nBuffer = mSock.read(24);
		int[] nPosition = { 0 }; 
				
		Util.intFromByte( nBuffer, nPosition);
		Util.intFromByte( nBuffer, nPosition);
		Util.intFromByte( nBuffer, nPosition);
		Util.intFromByte( nBuffer, nPosition);
		Util.intFromByte( nBuffer, nPosition);
		Util.intFromByte( nBuffer, nPosition);
	}
	
	public void sendLocate(){
		
		int[] nPosition = { 0 }; 
		
		// Eight ints: 0, X, Y, manual radius, auto radius, auto-call flag and two zero fields.
		byte[] nBuffer = new byte[32];
		
		Util.setByteWithInt( nBuffer, nPosition, 0 );
		Util.setByteWithInt( nBuffer, nPosition, mData.SaveLocate.m_X );
		Util.setByteWithInt( nBuffer, nPosition, mData.SaveLocate.m_Y );
		Util.setByteWithInt( nBuffer, nPosition, mData.SaveLocate.m_SuDongRadius);
		Util.setByteWithInt( nBuffer, nPosition,  mData.SaveLocate.m_AutoRadius);
		// The flag is read at send time, so callers must set m_bAutoCall before calling to have
		// the new value sent.
		Util.setByteWithInt( nBuffer, nPosition,  mData.SaveLocate.m_bAutoCall ? 1 : 0);
		Util.setByteWithInt( nBuffer, nPosition,  0);
		Util.setByteWithInt( nBuffer, nPosition,  0);
		
		sendData(Protocol.CMD_LOCATE, nBuffer);
	}
	

	public void sendLogin(){
		try {
			// 40-byte login body: phone number from offset 0, model from 19, each up to 20 EUC-KR
			// bytes, and a flag byte at 39.
			byte[] pBuffer = new byte[40];
			byte[] encoded = this.m_PhoneNumber.getBytes( "euc-kr" );
			// Bytes past 20 are cut off; shorter values leave the rest zero.
			int nCopy_uid_count = Math.min(encoded.length, 20);		
			System.arraycopy(encoded, 0, pBuffer, 0, nCopy_uid_count);
		
			byte[] encoded1 = m_PhoneModel.getBytes("euc-kr") ;
			nCopy_uid_count = Math.min(encoded1.length, 20);
			System.arraycopy(encoded1, 0, pBuffer, 19, nCopy_uid_count);
			
			// flags for other driver apps installed on the device
			byte nAddByte = 0;
			// Each listed package name sets one bit; three of them share 0x20, so any one sets it;
			// a null list leaves the byte 0.
			if( mData.ListPackageApps != null ){
				nAddByte |= mData.ListPackageApps.contains("com.jway.callmaner.activity") ? 0x04 : 0x00;
				nAddByte |= mData.ListPackageApps.contains("com.kakao.wheel.driver")      ? 0x08 : 0x00;
				nAddByte |= mData.ListPackageApps.contains("com.threecall.tmobile")       ? 0x10 : 0x00;
				nAddByte |= mData.ListPackageApps.contains("com.logisoft.Logi4")          ? 0x20 : 0x00;
				nAddByte |= mData.ListPackageApps.contains("com.logisoft.Logi5")          ? 0x20 : 0x00;
				nAddByte |= mData.ListPackageApps.contains("com.logisoft.Logi6")          ? 0x20 : 0x00;
				nAddByte |= mData.ListPackageApps.contains("com.callmart.ADriver")        ? 0x40 : 0x00;
			}
			// The model copy ends by offset 38, so the flag byte is not overwritten.
			pBuffer[39] = nAddByte;
			sendData(Protocol.CMD_LOGIN_CABA_NEW, pBuffer);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
	}
	
	/** 수동 이름 업데이트 **/
	public void sendAccName(String szName){
		
		// The name is sent as a 4-byte length followed by its EUC-KR bytes, with no size limit.
		byte[] szBufferName = null;
		
		try {
			szBufferName = szName.getBytes("euc-kr");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		int nNameSize = szBufferName.length;
		byte[] data = new byte[ 4 + nNameSize ];
		int[] nPosition = { 0 }; 	
		Util.setByteWithInt( data, nPosition, nNameSize);
		
		System.arraycopy(szBufferName, 0, data, nPosition[0] , nNameSize);
		sendData(Protocol.CMD_ACCNAME_EDIT, data);
	}	
	
	/** 입금내역
	 * **/
	public void sendMoneyAdd( String szMoney, String szMemo ){		
		try{
			// 44 bytes: the amount as an int and a memo of up to 40 bytes.
			byte[] data        = new byte[44];
			byte[] encoded     = szMemo.getBytes("euc-kr");			
			int[] nPosition    = { 0 }; 
			// A non-numeric amount throws NumberFormatException, which the empty catch swallows,
			// so nothing is sent.
			Util.setByteWithInt(data, nPosition, Integer.parseInt( szMoney ) );		
			System.arraycopy(encoded, 0, data, nPosition[0] , Math.min(encoded.length, 40));
			
			sendData(Protocol.CMD_MONEY_ADD, data);
		}catch( Exception e ){
			
		}
		
	}	
	
	public void sendSearchArea( int nX, int nY, String szName){		
		// 28 bytes: X, Y and a name of up to 20 EUC-KR bytes.
		byte[] data = new byte[28];
		try{
			byte[] encoded     = szName.getBytes("euc-kr");
			int[] nPosition    = { 0 }; 
			Util.setByteWithInt(data, nPosition, nX); 
			Util.setByteWithInt(data, nPosition, nY); 
			System.arraycopy(encoded, 0, data, nPosition[0], Math.min(encoded.length, 20));
			sendData(Protocol.CMD_SEARCH_AREAS, data);
		}catch( UnsupportedEncodingException e ){
			e.printStackTrace();
		}
	}
	
	public void sendSearchPrice( String szName, String szName2 ){		
		
		try{
			// Two fixed 10-byte name fields; longer names are cut at 10 bytes.
			byte[] data = new byte[20];
			byte[] encoded     = szName.getBytes("euc-kr");
			byte[] encoded2    = szName2.getBytes("euc-kr");
			int[] nPosition    = { 0 };
			
			System.arraycopy(encoded, 0, data, nPosition[0], Math.min(encoded.length, 10));
			nPosition[0] = nPosition[0] + 10;
			System.arraycopy(encoded2, 0, data, nPosition[0], Math.min(encoded2.length, 10));
			nPosition[0] = nPosition[0] + 10;
			sendData(Protocol.CMD_PRICE_LIST, data);
		}catch( Exception e ){
		}
	}
	
	public void sendSearchTongjang(int nGroup, int nSDate, int nEDate ){		
		// Three ints: group, start date and end date.
		byte[] data = new byte[4+4+4];
		
		int[] nPosition    = { 0 };			
		Util.setByteWithInt(data, nPosition, nGroup); 
		Util.setByteWithInt(data, nPosition, nSDate);
		Util.setByteWithInt(data, nPosition, nEDate);
		
		sendData(Protocol.CMD_TONGJANG_LIST, data);
	}

	public void sendCaba(String szMemo, String szMemo2 ){		
		try{
			// 84 bytes: an int 80, then two 40-byte fields.
			int nSize1 = 40*2;
			int nSize = 4+nSize1;
			int[] nPosition = { 0 };
			byte[] data = new byte[nSize];
			
			Util.setByteWithInt(data, nPosition, nSize1); 
			byte[] encoded     = szMemo.getBytes("euc-kr");
			// At most 39 bytes are copied, so each 40-byte field keeps at least one trailing zero.
			int nCopy_uid_count = Math.min(encoded.length, 39);
			System.arraycopy(encoded, 0, data, nPosition[0], nCopy_uid_count);
			nPosition[0] = nPosition[0] + 40;
			
			encoded     = szMemo2.getBytes("euc-kr");
			nCopy_uid_count = Math.min(encoded.length, 39);
			System.arraycopy(encoded, 0, data, nPosition[0], nCopy_uid_count);
			nPosition[0] = nPosition[0] + 40;
			
			sendData(Protocol.CMD_CABA, data);
		}catch( Exception e ){
		}
	}
	
	public void sendCaba(String szMemo, String szMemo2, int nPort, int nPort2, int nCostType){		
			try{
				int[] nPosition = { 0 };
				// 172 bytes: three ints, then two 80-byte text fields.
				byte[] temp = new byte[172];
				
				// The second port value is written first; the receiver expects nPort2, nPort, then
				// cost type.
				Util.setByteWithInt(temp, nPosition, nPort2);
				Util.setByteWithInt(temp, nPosition, nPort);
				Util.setByteWithInt(temp, nPosition, nCostType);
				
				byte[] encoded     = szMemo.getBytes("euc-kr");
				int nCopy_uid_count = Math.min(encoded.length, 80);
				System.arraycopy(encoded, 0, temp, nPosition[0], nCopy_uid_count);
				nPosition[0] = nPosition[0] + 80;
				
				encoded     = szMemo2.getBytes("euc-kr");
				nCopy_uid_count = Math.min(encoded.length, 80);
				System.arraycopy(encoded, 0, temp, nPosition[0], nCopy_uid_count);
				nPosition[0] = nPosition[0] + 80;
				
				sendData(Protocol.CMD_CABA1, temp);
			}catch( Exception e ){ 
			}
	}
	
	/** 게시판 추가
	 * **/
	public void sendBoardAdd(int nID, int nIdx, int nType, String szName1, String szName2){

		try {
			int[] nPosition = { 0 };
			// 584 bytes: three ints, a 60-byte title and a 512-byte body, each cut to its field
			// size.
			byte[] temp = new byte[ 4*3 + 60 + 512];
			byte[] encoded;
			
			Util.setByteWithInt(temp, nPosition, nID); 
			Util.setByteWithInt(temp, nPosition, nIdx);
			Util.setByteWithInt(temp, nPosition, nType);
			encoded = szName1.getBytes("euc-kr");
			System.arraycopy(encoded, 0, temp, nPosition[0], Math.min(encoded.length, 60) );
			nPosition[0] += 60;

			encoded = szName2.getBytes("euc-kr");
			System.arraycopy(encoded, 0, temp, nPosition[0], Math.min(encoded.length, 512) );
			nPosition[0] += 512;
			sendData(Protocol.CMD_BOARD_ADD, temp);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	
	/** 가맹점 평가 점수
	 * **/
	public void sendCusEval( int nCoID, int nScore, String szMemo){

		try {
			int[] nPosition = { 0 };
			// 108 bytes: company ID, score and a memo of up to 100 bytes.
			byte[] temp = new byte[ 4*2 + 100 ];
			byte[] encoded;
			
			Util.setByteWithInt( temp, nPosition, nCoID  ); 
			Util.setByteWithInt( temp, nPosition, nScore );
			
			encoded = szMemo.getBytes("euc-kr");
			System.arraycopy( encoded, 0, temp, nPosition[0], Math.min(encoded.length, 100) );
			nPosition[0] += 100;
			
			sendData(Protocol.CMD_CUS_EVAL, temp);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	 
	/**
	 * Sends a bare keep-alive command with no payload.
	 */
	public void sendAlive(){
		sendCmd(Protocol.CMD_ALIVE);
	}
	
	/** 기사 위치 전송 **/
	public void sendGPSPos(){
		// Sends only when GPS is on and in use and the new fix is more than GPS_UPDATE_RADIUS from
		// the last sent one, or a forced update is pending.
		boolean bAutoEnable  = mData.SaveGPS.m_bGPSState && mData.SaveLocate.m_bGPSUse && (
										   Util.ComparePositionRange(
												mData.SaveGPS.m_Longitude,
												mData.SaveGPS.m_Latitude,
												mData.SaveGPS.m_TempLongitude,
												mData.SaveGPS.m_TempLatitude) > GPS_UPDATE_RADIUS 
										|| mData.SaveGPS.m_bGPSRecvUpdate );
		if ( bAutoEnable ){
			
			// Provider bits are taken before the fix is copied, together with the coordinates.
			int nGpsAddValue = onCheckLocation();
			
			// The temporary fix becomes the last sent position, so the next distance check
			// measures from here.
			mData.SaveGPS.m_bGPSSend      = false;
			mData.SaveGPS.m_Longitude     = mData.SaveGPS.m_TempLongitude; 
			mData.SaveGPS.m_Latitude      = mData.SaveGPS.m_TempLatitude;
			
			// offsets from 125E / 33N in micro-degrees
			int nLng = (int) ((mData.SaveGPS.m_Longitude - 125.0) * 1E6);  
			int nLat = (int) ((mData.SaveGPS.m_Latitude - 33.0) * 1E6);
			
			// Example: longitude 127.0 and latitude 37.5 become X 2000000 and Y 4500000; these
			// become the saved rider position.
			mData.SaveLocate.m_X = nLng;
			mData.SaveLocate.m_Y = nLat;
			
			// Three ints: X, Y and the provider bits.
			sendCmd( Protocol.CMD_RIDER_POS_NEW, nLng, nLat, nGpsAddValue );
		}			
	}

	/**
	 * Bit 1 is the GPS provider and bit 2 the network provider; both on gives 3.
	 */
	private int onCheckLocation(){
		int nAddValue = 0;		
		
		nAddValue |= mData.SaveGPS.m_bGPSProvider ? 1 : 0;
		nAddValue |= mData.SaveGPS.m_bNetworkProvider ? 2 : 0;
		return nAddValue;
	}
	
	/** 배차 취소 요청 전송 **/
	public void sendCancelRequest( int nCenterID, int nType, String s_Memo){
		byte[] szBuffer = null;
		byte[] btBuffer = null;
		
		try{
			szBuffer = s_Memo.getBytes("euc-kr");
			// 28 bytes: center ID, cancel type and a memo of up to 20 bytes.
			btBuffer   = new byte[28];
			int[] nPosition = { 0 }; 
			Util.setByteWithInt( btBuffer, nPosition, nCenterID );
			Util.setByteWithInt( btBuffer, nPosition, nType );
			System.arraycopy(szBuffer, 0, btBuffer, nPosition[0], Math.min(szBuffer.length, 20));
			
			sendData( Protocol.CMD_CANCEL_REQUEST, btBuffer );
		} catch ( Exception e1 ) {
		}
		
	}
	
	public void sendOrderSuccess(int nOrderID, int nType, int nCarType, int nCost, int nREceipts, int nCall, int nLocate, int nLocate2, int nCoID, String sMemo, String sMemo2){
		try{
			// 196 bytes: nine ints in the first 36, memo at 36 and second memo at 116, each up to
			// 80 bytes.
			byte[] data = new byte[192+4];
			int[] nPosition = { 0 };
			Util.setByteWithInt( data, nPosition, nOrderID);
			Util.setByteWithInt( data, nPosition, nType);
			Util.setByteWithInt( data, nPosition, nCarType);
			Util.setByteWithInt( data, nPosition, nCost);
			Util.setByteWithInt( data, nPosition, nREceipts);
			Util.setByteWithInt( data, nPosition, nCall);
			Util.setByteWithInt( data, nPosition, nLocate);
			Util.setByteWithInt( data, nPosition, nLocate2);
			Util.setByteWithInt( data, nPosition, nCoID);
			byte[] encoded     = sMemo.getBytes("euc-kr");
			// Fixed offsets are used instead of nPosition, which already equals 36 after nine
			// ints.
			System.arraycopy(encoded, 0, data, 36, Math.min(encoded.length, 80));
			
			nPosition[0] = 36 + 80;
			encoded     = sMemo2.getBytes("euc-kr");
			System.arraycopy(encoded, 0, data, nPosition[0], Math.min(encoded.length, 80));
			
			
			sendData(Protocol.CMD_SUCCESS, data);
		} catch (Exception e) {
		}
	}
	public void sendOrderCostRequest( int nCostTotal, int nCostReceipt, int nWPCost, int nWaitCost, String sCostName,
									String sCostMemo, String szDate){
		// 96-byte request: four cost ints, then cost name, memo, date and time in 20-byte fields.
		byte[] bufferCost = null;
		byte[] bufferCostMemo = null;
		byte[] bufferDate = null;
		byte[] bufferTime = null;
		byte[] btBuffer = null;
		
		// "date time" is split into two fields; without a time part the whole value stays as date
		String szTime;
		try{
			// Input "A B" gives date A and time B; without a space the index 1 access throws and
			// the date stays whole with an empty time.
			String sDay = szDate.split(" ")[0];
			szTime = szDate.split(" ")[1];
			szDate = sDay;
		} catch ( Exception e ) {
			szTime = "";
		}
		
		try{

			bufferCost = sCostName.getBytes("euc-kr");
			bufferCostMemo = sCostMemo.getBytes("euc-kr");
			bufferDate = szDate.getBytes("euc-kr");
			bufferTime = szTime.getBytes("euc-kr");

			// Fields start at 16, 36, 56 and 76, so the last field ends at 96.
			btBuffer   = new byte[24+24+24+24];

			int[] nPosition = { 0 }; 
			Util.setByteWithInt( btBuffer, nPosition, nCostTotal );
			Util.setByteWithInt( btBuffer, nPosition, nCostReceipt );
			Util.setByteWithInt( btBuffer, nPosition, nWPCost );
			Util.setByteWithInt( btBuffer, nPosition, nWaitCost );
			
			System.arraycopy(bufferCost, 0, btBuffer, 16, Math.min(bufferCost.length, 20));
			System.arraycopy(bufferCostMemo, 0, btBuffer, 16 + 20, Math.min(bufferCostMemo.length, 20));
			System.arraycopy(bufferDate, 0, btBuffer, 16 + 20+20, Math.min(bufferDate.length, 20));
			System.arraycopy(bufferTime, 0, btBuffer, 16 + 20+20+20, Math.min(bufferTime.length, 20));

			sendData( Protocol.CMD_COST_REQUEST2, btBuffer );
		} catch ( Exception e1 ) {
		}
	}
	
	public void sendAccConfirm(String nID, String sAcc, String s_Memo){
		byte[] idBuffer = null;
		byte[] accBuffer = null;
		byte[] dBuffer = null;
		byte[] infoBuffer = null;
		
		try{
			idBuffer = nID.getBytes("euc-kr");			
			accBuffer = sAcc.getBytes("euc-kr");
			dBuffer = s_Memo.getBytes("euc-kr");
			
			// 80 bytes: ID in 20, account in 40 and memo in 20.
			infoBuffer   = new byte[20+40+20];
			int[] nPosition = { 0 }; 
		
			System.arraycopy(idBuffer, 0, infoBuffer, nPosition[0], Math.min(idBuffer.length, 20));
			nPosition[0] =  nPosition[0] + 20;
			System.arraycopy(accBuffer, 0, infoBuffer, nPosition[0], Math.min(accBuffer.length, 40));
			nPosition[0] =  nPosition[0] + 40;
			System.arraycopy(dBuffer, 0, infoBuffer, nPosition[0], Math.min(dBuffer.length, 20));
			
			sendData( Protocol.CMD_CARD_ACC_INFO_CONFIM, infoBuffer );
		} catch ( UnsupportedEncodingException e1 ) {
			e1.printStackTrace();
		}
	}
	
	public void sendCardMoneyReq(int nPosition, String s_Memo){
		byte[] infoBuffer = null;
		
		try{
			byte[] encoded     = s_Memo.getBytes("euc-kr");			
			// 104 bytes: the int argument, then a memo of up to 100 bytes.
			infoBuffer   = new byte[4 + 100];
			int[] nIndex = { 0 }; 
		
			Util.setByteWithInt( infoBuffer, nIndex, nPosition );
			System.arraycopy(encoded, 0, infoBuffer, nIndex[0], Math.min(encoded.length, 100));
			
			sendData( Protocol.CMD_CARD_MONEY_REQ, infoBuffer );
		} catch ( UnsupportedEncodingException e1 ) {
			e1.printStackTrace();
		}
	}
	
	public void sendOrderCostChange(int nType, int nCost, int nReceipt, int nWaitCost, int nWayPoint, int nTollFee, int nParkFee, int nResNo, int nCoID, String szComName){
		byte[] bufferCostMemo = null;
		byte[] btBuffer = null;
		try{

			bufferCostMemo = szComName.getBytes("euc-kr");

			// 116 bytes: nine ints, then the company name in 80 bytes.
			btBuffer   = new byte[9*4+80];
			
			int[] nPosition = { 0 }; 
			Util.setByteWithInt( btBuffer, nPosition, nType );
			Util.setByteWithInt( btBuffer, nPosition, nCost );
			Util.setByteWithInt( btBuffer, nPosition, nReceipt );
			Util.setByteWithInt( btBuffer, nPosition, nWaitCost );
			Util.setByteWithInt( btBuffer, nPosition, nWayPoint );
			Util.setByteWithInt( btBuffer, nPosition, nTollFee );
			Util.setByteWithInt( btBuffer, nPosition, nParkFee );
			Util.setByteWithInt( btBuffer, nPosition, nResNo );
			Util.setByteWithInt( btBuffer, nPosition, nCoID );
			
			System.arraycopy(bufferCostMemo, 0, btBuffer, nPosition[0], Math.min(bufferCostMemo.length, 80));
			sendData( Protocol.CMD_ORDER_COST_CHANGE, btBuffer );
		} catch ( Exception e1 ) {
			
		}
	}
	
	public boolean sendData(int dwCategory, byte[] param){
		// only login (23) and 7777 may be sent before login
		if ( dwCategory != Protocol.CMD_LOGIN_CABA_NEW && dwCategory != Protocol.CMD_AUTO_UPDATE && !mData.DataLogin.m_bLogin )  {
			Log.e("QTECTEST","Protocol = "+dwCategory);
			return false;
		}
			
		// A null or empty payload sends the header alone.
		int dOrg = param == null ? 0 : param.length;
		
		// The header comes from the socket manager, so its layout is set there and prepended to
		// each packet.
		byte[] head = mSock.getHead( dwCategory );		

		boolean ret = false;
		// The header and payload go out in one send call as one array.
		if ( dOrg == 0  ){
			ret = mSock.send( head );
		} else {
			byte[] temp = new byte[head.length + dOrg];
			System.arraycopy(head, 0, temp, 0, head.length);
			System.arraycopy(param, 0, temp, head.length, dOrg);
			
			ret = mSock.send( temp );
		}
		
		Log.i( TAG, "sendData :: CMD = " + dwCategory + ", Len = "+dOrg );
		
		return ret;
	}
	
	public boolean sendCmd(int dwCategory, int... dArg){
	
		// With no arguments only the header is sent.
		if ( dArg.length == 0 )
			return sendData(dwCategory, null);
		
		// Each argument becomes four bytes: sendCmd(CMD_REQUEST, id, 0) sends an 8-byte payload.
		byte[] btBuffer = new byte[ dArg.length * 4];
		int[] nPosition = new int[] { 0 };
		for(int narg:dArg )
			Util.setByteWithInt(btBuffer, nPosition, narg);
		
		return sendData(dwCategory, btBuffer );
	}
	
	public void ViewError( ErrorManager.ErrorType errType ){
		
		// No reconnect or error after a rejected login that never succeeded, or while an update is
		// pending.
		if ( (!m_bLoginOK && m_bLoginFail ) || m_bAutoUpdate ) return;
		
		stopTimer();
		
		// While logged in and under the limit, each error reconnects silently and increments the
		// counter.
		if ( MAX_RECONNECTED_COUNT > m_nReConnectedCnt && m_bLoginOK ){	
			m_nReConnectedCnt ++;
			doReConnect();
			return;
		}
		
		if ( mActivity != null ){
			// m_bErrorView lets the error be shown once; later errors are ignored until it is
			// cleared.
			if (mActivity.m_hViewEvent != null && !m_bErrorView ){
				m_bErrorView = true;				
				if ( getActivity() != null ){
					onEventReceiver( getActivity().getClass() );
				
					Message msg = mActivity.m_hViewEvent.obtainMessage();
			
					msg.what = Protocol.VIEW_EVENT_ERROR;				
					msg.obj  = new String[]{ ErrorManager.getTitle(), ErrorManager.getMessage( errType ) };
					// Posted 800 ms later, with title and message as the obj array.
					mActivity.m_hViewEvent.sendMessageDelayed(msg,800);
				}
			}
		}
	}
	
	public void ViewNotice(String szTitle, String szMsg, String szDate, int nType){
		if ( mActivity != null ){
			if (mActivity.m_hViewEvent != null ) {
				try {
					// Sleeps five seconds on the calling thread before posting, delaying any later
					// reads on that thread.
					Thread.sleep( 5000 );
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				String[] data = { szTitle, szDate, szMsg };
				
				Message msg = mActivity.m_hViewEvent.obtainMessage();
				
				msg.what     = Protocol.VIEW_EVENT_NOTICE;
				msg.obj      = data;
				msg.arg1     = nType;
				mActivity.m_hViewEvent.sendMessage(msg);
			}
		}		
	}
	
	public void ViewMemo(String szTitle, String szDate, String szMemo){
		if ( mActivity != null ){
			if (mActivity.m_hViewEvent != null ) {
				
				String[] data = { szTitle, szDate, szMemo };
				
				Message msg = mActivity.m_hViewEvent.obtainMessage();
				
				msg.what     = Protocol.VIEW_EVENT_MEMO;
				msg.obj      = data;
				mActivity.m_hViewEvent.sendMessage(msg);
			}
		}		
	}
	
	/**
	 * The screen gets the command as what, the two strings and type as obj, and the two ints as
	 * arg1 and arg2.
	 */
	public void ViewCabaChange(int cmd, String sData1, String sData2, int nType, int nType2, int nType3){
		if ( mActivity != null ){
			if (mActivity.m_hRecvEvent != null ) {
				try {
					Thread.sleep( 3000 );
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// The type goes into the string array as decimal text.
				String[] data = { sData1, sData2, Integer.toString(nType) };				
				Message msg = mActivity.m_hRecvEvent.obtainMessage();
				
				msg.what     = cmd;
				msg.obj      = data;
				// nType3 comes from the first int of the packet, so arg1 holds it.
				msg.arg1 = nType3;
				msg.arg2 = nType2;
				mActivity.m_hRecvEvent.sendMessage(msg);
			}
		}		
	}
	
	/**
	 * Dropped without error when no screen or view handler is registered.
	 */
	public void ViewToast( String szMsg ){
		if ( mActivity != null ){
			if (mActivity.m_hViewEvent != null ) {
				Message msg = mActivity.m_hViewEvent.obtainMessage();
				msg.what = Protocol.VIEW_EVENT_TOAST;
				msg.obj  = szMsg;
				mActivity.m_hViewEvent.sendMessage(msg);				
			}
		}
		
	}
	
	/**
	 * The alert option is sent as its ordinal in arg1, so the screen maps it back by position.
	 */
	public void ViewAlert(String szTitle, String szMsg, Protocol.ALERT_OPTION option){
		if ( mActivity != null ) {
			if ( mActivity.m_hViewEvent != null ) {
			
				String[] data = { szTitle, szMsg };
				
				Message msg = mActivity.m_hViewEvent.obtainMessage();
				
				msg.what = Protocol.VIEW_EVENT_ALERT;
				msg.arg1 = option.ordinal();
				msg.obj  = data;
				mActivity.m_hViewEvent.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Notifications go through the screen; with no activity nothing is shown.
	 */
	public void ViewNotification(String szMsg, String szSubject, String szData){
		if ( mActivity != null ){
			mActivity.onNotification(szMsg, szSubject, szData);
		}
		
	}
	
	/**
	 * Sound calls are forwarded to the current screen and skipped when none is set.
	 */
	public void onSoundPlay(int nResID ){
		if ( mActivity != null ){
			mActivity.onSoundPlay( nResID );
		}
	}
	public void onSoundPlayOrder(int nResID ){
		if ( mActivity != null ){
			mActivity.onSoundPlayOrder( nResID );
		}
	}
	
	public void onEventReceiver(Class<?> obj ){
		if ( mActivity != null ){
			mActivity.onEventReceiver(obj);
		}
	}
	
	
	/**
	 * Sends a message with only the command code as what.
	 */
	public void SendRecvEvent( int nCMD ){
		if ( mActivity != null ){
			if ( mActivity.m_hRecvEvent != null ){
				mActivity.m_hRecvEvent.sendEmptyMessage( nCMD );	
			}
		}
	}
	
	public void SendRecvEvent( int nCMD, int nArg  ){
		if ( mActivity != null ){
			if ( mActivity.m_hRecvEvent != null ){
				Message msg = mActivity.m_hRecvEvent.obtainMessage();
				msg.what = nCMD;
				msg.arg1 = nArg;
				mActivity.m_hRecvEvent.sendMessage(msg);
			}
		}
	}
	
	public void SendRecvEvent( int nCMD, int nArg, int nArg2 ){
		if ( mActivity != null ){
			if ( mActivity.m_hRecvEvent != null ){
				try {
					// Unlike the other overloads, this one sleeps five seconds before posting.
					Thread.sleep( 5000 );
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				Message msg = mActivity.m_hRecvEvent.obtainMessage();
				msg.what = nCMD;
				msg.arg1 = nArg;
				msg.arg2 = nArg2;
				mActivity.m_hRecvEvent.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Carries an object in obj and an int in arg1; used for order objects and texts.
	 */
	public void SendRecvEvent( int nCMD, Object nArg, int nArg2 ){
		if ( mActivity != null ){
			if ( mActivity.m_hRecvEvent != null ){
				
				Message msg = mActivity.m_hRecvEvent.obtainMessage();
				msg.what = nCMD;
				msg.obj  = nArg;
				msg.arg1 = nArg2;
				mActivity.m_hRecvEvent.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Without an activity a plain Message is returned, which sendMessage then ignores.
	 */
	public Message getMessage( int cmd ){
		if ( mActivity != null ){
			return mActivity.getMessage( cmd );
		}
		return new Message();
	}
	
	/**
	 * Null messages and a missing activity are ignored.
	 */
	public void sendMessage(Message message){
		if ( mActivity != null ){
			if ( message != null )
				mActivity.sendMessage(message);
		}
	}
	
	/**
	 * Logs at info level under a fixed tag, joining both strings with " :: ".
	 */
	public void Log(String sMsg, String sTitle){
		Log.i("QAppMgr",sMsg+" :: "+sTitle);
	}
	
	public void Log(String sMsg, String sTitle, String sTag){
		Log.d(sTag,sMsg+" :: "+sTitle);
	}

	/**
	 * While m_bReOrderView is true no order counts as removed.
	 */
	public boolean isDelOrder(int nOrderCode)
	{
		if( m_bReOrderView ) return false;
		return mData.MapDelOrder.containsKey(nOrderCode);
	}
	
	/**
	 * Stores the code as both key and value, once; nothing is stored while m_bReOrderView is true.
	 */
	public void addDelOrder( int nOrderCode)
	{
		if( m_bReOrderView ) return;
		if (!isDelOrder(nOrderCode))
			mData.MapDelOrder.put(nOrderCode, nOrderCode);
	}
	
	/**
	 * The re-call loop runs only when all hold: feature on, mode on, not stopped, both coordinates
	 * non-zero, auto-call on, working and not off-duty.
	 */
	public boolean ReCallOrderCheck(){
		if (  !m_bReCallUse ||
			  !m_bReCallMode || 
			   m_bReCallStop || 
			   mData.SaveLocate.m_X == 0 || mData.SaveLocate.m_Y == 0 ||
			   !mData.SaveLocate.m_bAutoCall ||
			   !mData.DataLogin.m_bWork || mData.DataLogin.m_bWorkOff )
			return false;
		
		return true;
	}
	
	/**
	 * With bReset the mode is turned on and the stop cleared before checking, so a reset can
	 * restart a stopped loop.
	 */
	public void ReCallOrder( boolean bReset ){
		if ( bReset ){
			m_bReCallMode = true;
			m_bReCallStop = false;
		}
		
		// On success the queue is optionally cleared, refilled, sorted and the first request
		// scheduled.
		if ( ReCallOrderCheck() ){
			if ( bReset ) {
				ReCallReSet();
			}
			ReCallOrderAdd();
			ReCallOrderSend();
		} else {
			// When the check fails, an active wait is cancelled unless the loop is already
			// stopped.
			if ( !m_bReCallStop ){
				ReCallWaitState(false);
			}
		}
	}
	
	public void ReCallReSet(){
		mReCall.reSet();
	}
	
	/**
	 * Collects caba orders, excluding free and outsider calls, within the auto radius, then sorts
	 * them.
	 */
	public void ReCallOrderAdd(){
		
		// Held while iterating so DeleteOrderList cannot change the list mid-scan.
		synchronized (mData.ListOrder) {

			for( DataManager.ObjOrder obj : mData.ListOrder ){
				if ( obj == null ) break;
				if (  obj.m_bCaba == 1 &&
						!obj.m_bFreeCall &&
						!obj.m_bOutsider )
				{
					// Negative distances are skipped; an order exactly at the radius is included.
					int nDistance = Util.ComparePositionRange(mData.SaveLocate.m_X,
										mData.SaveLocate.m_Y,
										obj.m_X,
										obj.m_Y);
					if ( mData.SaveLocate.m_bAutoCall && nDistance >= 0 ){
						if (  nDistance <= mData.SaveLocate.m_AutoRadius )
							mReCall.add( obj.m_OrderID, nDistance );
					}
				}
			}
			
		}
		// Sorting is left to ReCallManager, using the distances given to add.
		mReCall.sort();
	}
	
	/**
	 * An empty queue, where get returns -1, ends re-call mode; a queued order starts the wait and
	 * a delayed request.
	 */
	public void ReCallOrderSend(){
		if ( ReCallOrderCheck() ){			
			if ( mReCall.get() == -1 ){
				m_bReCallMode = false;				
			} else {
				if ( !m_bWaitState ) ReCallWaitState(true); 
				// The request fires after TM_SEND_RECALL, 3000 ms, through TimerSendReCall.
				mReCall.send(new TimerSendReCall(), TM_SEND_RECALL);
				return;
			}
		}
		ReCallWaitState(false);
	}
	
	/**
	 * Goes to the next order only when the queue accepts the update and sending is requested;
	 * otherwise the wait ends.
	 */
	public void ReCallOrderUpdate(int nOrderId, boolean bSend){
		if ( mReCall.update(nOrderId) && bSend ){
			ReCallOrderSend();
		} else {
			ReCallWaitState(false);
		}
	}
	
	/**
	 * Removes the order from the queue without sending or changing the wait state.
	 */
	public void ReCallOrderDelete(int nOrderId){
		mReCall.delete(nOrderId);
	}
	
	/**
	 * True sends CMD_WAIT once; ReCallOrderSend checks m_bWaitState first because true while
	 * already waiting falls into the cancel branch.
	 */
	public void  ReCallWaitState(boolean bState){
		if (bState && !m_bWaitState){
			sendCmd(Protocol.CMD_WAIT);
			m_bWaitState = true;
		} else if ( m_bWaitState && !m_bReCallStop ){
			sendCmd(Protocol.CMD_WAIT_CANCEL);
			m_bReCallStop = true;
			m_bReCallMode = false;
			m_bWaitState  = false;
		}
	}	
	
	/**
	 * Delayed request: it checks the re-call conditions again when it fires, because they may have
	 * changed during the wait.
	 */
	class TimerSendReCall extends TimerTask{
		
		@Override
		public void run() {
			if ( ReCallOrderCheck() ){
				// Requests the current queued order ID with a trailing 0.
				sendCmd(Protocol.CMD_REQUEST, mReCall.getId(), 0); 
			} else {
				ReCallWaitState(false);
			}
		}
		
	}

	/**
	 * After the district list the update-try counter is reset to 0 and the main screen opens on a
	 * tab.
	 */
	public void RecvGuS( int cmd ){
		mData.ListGu.removeAllElements();
		int pos_0 = 0;
		byte[] nBuffer = mSock.read(4);
		int nCount = Util.intFromByte( nBuffer, pos_0 );
		for(int i=0; i < nCount; i++){
			RecvGu();
		}
		
		// Needs a current activity for its context; a null activity throws here.
		mConfig = ConfigManager.getInstance( getActivity().getBaseContext() );
		mConfig.set( R.string.key_try_update_cnt, 0 );

		// Any in-progress order opens the done tab, otherwise the notice tab.
		if (mData.DataOCount.m_AccCount > 0 )
			onChangeRestartMainActivity("TAB_DONE");
		else
			onChangeRestartMainActivity("TAB_NOTICE");
	}
	/**
	 * ID and name length, then the name bytes.
	 */
	public void RecvGu(){
		byte[] nBuffer = mSock.read(8);
		
		int NID        = 0;
		int dName      = 0;	
		
		int[] nPosition = { 0 };
		
		NID   = Util.intFromByte(nBuffer, nPosition);
		dName   = Util.intFromByte(nBuffer, nPosition);
		
		nBuffer = mSock.read(dName);
				
		String szData = Util.stringFromByte( nBuffer );
		
		DataManager.ObjGu objData = new DataManager.ObjGu();
		objData.m_ID = NID;
		objData.m_Name = szData;
		
		mData.ListGu.add(objData);
	}
	
	
	/**
	 * Serves middle and search area replies; the list is replaced.
	 */
	public void RecvAreaS( int cmd ){
		mData.ListArea.removeAllElements();
		int pos_0 = 0;
		byte[] nBuffer = mSock.read(4);
		int nCount = Util.intFromByte( nBuffer, pos_0 );
		for(int i=0; i < nCount; i++){
			RecvArea();
		}
		SendRecvEvent( cmd  );
	}

	/**
	 * ID, X, Y and name length, then the name.
	 */
	public void RecvArea(){
		byte[] nBuffer = mSock.read(16);
		
		int NID        = 0;
		int nX         = 0;	
		int nY         = 0;
		int dName      = 0;	
		
		int[] nPosition = { 0 };
		
		NID   = Util.intFromByte(nBuffer, nPosition);
		nX    = Util.intFromByte(nBuffer, nPosition);
		nY    = Util.intFromByte(nBuffer, nPosition);
		dName = Util.intFromByte(nBuffer, nPosition);
		
		nBuffer = mSock.read(dName);
		String szData = Util.stringFromByte( nBuffer );
		
		DataManager.ObjArea objData = new DataManager.ObjArea();
		objData.m_ID = NID;
		objData.m_X = nX;
		objData.m_Y = nY;
		objData.m_Name = szData;
		
		mData.ListArea.add(objData);
	}
	
	/**
	 * Price list is replaced; each row is read by RecvPrice.
	 */
	private void RecvPriceS(int cmd) {
		mData.ListPrice.clear();	
		int pos_0 = 0;
		byte[] nBuffer = mSock.read(4);
		int nCount = Util.intFromByte( nBuffer, pos_0 );
		for(int i=0; i < nCount; i++){
			RecvPrice();
		}
		SendRecvEvent( cmd  );
	}

	/**
	 * Price and two memo lengths, then both memos.
	 */
	private void RecvPrice() {
		byte[] nBuffer = mSock.read(12);
		
		int nPrice     = 0;	
		int nSMemoSize     = 0;
		int nDMemoSize       = 0;	
		
		int[] nPosition = { 0 };
		
		nPrice     = Util.intFromByte( nBuffer, nPosition );
		nSMemoSize = Util.intFromByte( nBuffer, nPosition );
		nDMemoSize = Util.intFromByte( nBuffer, nPosition );
		
		nBuffer = mSock.read(nSMemoSize);
		byte[] nBuffer1 = mSock.read(nDMemoSize);
		
		String szSMemo  = Util.stringFromByte(nBuffer);
		String szDMemo  = Util.stringFromByte(nBuffer1);
		
		DataManager.ObjPrice objData = new DataManager.ObjPrice();
		objData.m_Price = nPrice;
		objData.m_SMemo = szSMemo;
		objData.m_DMemo = szDMemo;
		
		mData.ListPrice.add(objData);
	}
	
	/*************************************************************
	 * 카바 전용 초기 작업 
	***************************************************************/
	public void RecvCabaGuS( int cmd ){
		// Caba districts are replaced; unlike RecvGuS no event or tab change follows.
		mData.ListCabaGu.removeAllElements();
		int pos_0 = 0;
		byte[] nBuffer = mSock.read(4);
		int nCount = Util.intFromByte( nBuffer, pos_0 );
		for(int i=0; i < nCount; i++){
			RecvCabaGu();
		}
	}

	/**
	 * Same layout as RecvGu, stored in the caba list.
	 */
	public void RecvCabaGu(){
		byte[] nBuffer = mSock.read(8);
		
		int NID        = 0;
		int dName      = 0;	
		
		int[] nPosition = { 0 };
		
		NID  = Util.intFromByte(nBuffer, nPosition);
		dName = Util.intFromByte(nBuffer, nPosition);
		
		nBuffer = mSock.read(dName);
				
		String szData = Util.stringFromByte( nBuffer );
		
		DataManager.ObjGu objData = new DataManager.ObjGu();
		objData.m_ID = NID;
		objData.m_Name = szData;
		
		mData.ListCabaGu.add(objData);
	}
	
	
	/**
	 * Caba area list is replaced and the screen notified.
	 */
	public void RecvCabaAreaS( int cmd ){
		mData.ListCabaArea.removeAllElements();
		int pos_0 = 0;
		byte[] nBuffer = mSock.read(4);
		int nCount = Util.intFromByte( nBuffer, pos_0 );
		for(int i=0; i < nCount; i++){
			RecvCabaArea();
		}
		SendRecvEvent( cmd  );
	}

	public void RecvCabaArea(){
		byte[] nBuffer = mSock.read(16);
		
		int NID        = 0;
		int nX         = 0;	
		int nY         = 0;
		int dName      = 0;	
		
		int[] nPosition = { 0 };
		
		NID   = Util.intFromByte(nBuffer, nPosition);
		nX    = Util.intFromByte(nBuffer, nPosition);
		nY    = Util.intFromByte(nBuffer, nPosition);
		dName = Util.intFromByte(nBuffer, nPosition);
		
		nBuffer = mSock.read(dName);
		String szData = Util.stringFromByte( nBuffer );
		
		DataManager.ObjArea objData = new DataManager.ObjArea();
		objData.m_ID = NID;
		objData.m_X = nX;
		objData.m_Y = nY;
		objData.m_Name = szData;
		
		mData.ListCabaArea.add(objData);
	}
	
	/**
	 * HTTP results reach only screens that implement IHttpEvent.
	 */
	public void onReceive( Message msg ){
		if ( mActivity instanceof IHttpEvent ){
			// msg.what is used as a Procedure ordinal; a value outside its range throws
			// ArrayIndexOutOfBoundsException.
			Procedure event = Procedure.values()[msg.what];
			mActivity.onReceiveEvent( msg, event );
		}
	}
	
	/*************************************************************
	 * Application Activity Processors 
	***************************************************************/	
	public boolean onChangeExitActivity(){
		// From any screen but Loading it marks exit, opens Loading clearing the stack above it and
		// finishes the current screen.
		Class<?> cls = getActivity().getClass();
		if (Loading.class == cls ) return false;
		
		m_bAppExit = true;			
		Intent intent = new Intent( getActivity(), Loading.class );
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
		getActivity().startActivity( intent );
		getActivity().finish();
		return true;
	}

	/**
	 * Like onChangeExitActivity but leaves m_bAppExit unchanged.
	 */
	public boolean onChangeRestartActivity(){
		Class<?> cls = getActivity().getClass();
		if (Loading.class == cls ) return false;
		
		Intent intent = new Intent( getActivity() , Loading.class );
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
		getActivity().startActivity( intent );
		getActivity().finish();
		return true;
	}

	/**
	 * An empty or already-selected tab only finishes a non-tab screen; otherwise the tab is
	 * switched directly or through a fresh MainForm.
	 */
	public boolean onChangeRestartMainActivity( String sTabName ){
		// Returns true when a non-tab screen was finished to reveal the tabs, false when already
		// on a tab screen.
		if ( sTabName.equals("") || m_SelectTabName.equals( sTabName ) ){
			if(  getActivity().getClass() != OrderListNew.class && getActivity().getClass() != DoneList.class 
				&& getActivity().getClass() != NoticeList.class && getActivity().getClass() != MainMenu.class )
			{
				getActivity().finish();
				return true;
			}
			return false;
		} 
		// Left set when MainForm is started below; cleared only on a direct tab switch.
		m_next_tab_tag = sTabName;
		// Without a registered MainForm, or from a non-tab screen, MainForm is started with
		// clear-top and single-top, and the current screen finishes unless it is Loading.
		if( m_TabMain == null 
				|| ( getActivity().getClass() != OrderListNew.class && getActivity().getClass() != DoneList.class 
		                && getActivity().getClass() != NoticeList.class && getActivity().getClass() != MainMenu.class 
				   ) 
		 )
		{
			Intent intent = new Intent( getActivity(), MainForm.class );
			intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
			getActivity().startActivity( intent );
	
			Class<?> cls = getActivity().getClass();
			if (Loading.class != cls )
				getActivity().finish();					
		}
		else{
			// pushes arrive on the socket thread: the tab is switched on the main thread
			final MainForm tabMain = m_TabMain;
			final String sTab = sTabName;
			tabMain.runOnUiThread(new Runnable() { public void run() { tabMain.onSetTabChanged( sTab ); } });
			// Cleared because the switch is already queued, so no later start reuses this tab.
			m_next_tab_tag = "";
		}
		return true;
	}
	
	/**
	 * Starts the target and finishes the current screen; the same class or null does nothing and
	 * returns false.
	 */
	public boolean onChangeActivity( Class<?> activity ){
		Class<?> cls = getActivity().getClass();
		if ( activity  == cls || activity == null ) return false;
		
		Intent intent = new Intent( getActivity() , activity );
		getActivity().startActivity( intent );
		getActivity().finish();	
		return true;		
	}
	
	/**
	 * Like onChangeActivity but clears screens above the target.
	 */
	public boolean onChangeClearActivity( Class<?> activity ){
		Class<?> cls = getActivity().getClass();
		if ( activity  == cls || activity == null ) return false;
		
		Intent intent = new Intent( getActivity() , activity );
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
		getActivity().startActivity( intent );
		getActivity().finish();	
		return true;		
	}
	
	/**
	 * Keeps the current screen; while paused the class goes to onEventReceiver instead of being
	 * started.
	 */
	public boolean onChangeNextActivity( Class<?> cls ){
		if ( cls  == getActivity().getClass() || cls == null ) return false;
		
		if ( m_bPause ){
			onEventReceiver(cls);
		}else{
			Intent intent = new Intent( getActivity(), cls );
			getActivity().startActivity( intent );				
		}	
		return true;
	}
	
	/*************************************************************
	 * Application Permission Check 
	***************************************************************/	
	public boolean onPermissionCheck(String sPermiss, int nRequest) {
		
		// Returns true when granted or below Android M; otherwise it requests the permission and
		// returns false.
		if( getActivity() == null ) return false;
	
		// Both branches request the permission; the rationale check does not change the outcome.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& getActivity().checkSelfPermission( sPermiss ) == PackageManager.PERMISSION_DENIED ) {
			
			if ( !getActivity().shouldShowRequestPermissionRationale( sPermiss ) ) {
				getActivity().requestPermissions( new String[]{ sPermiss }, nRequest  );
				return false;
			}
			
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
				getActivity().requestPermissions( new String[]{ sPermiss }, nRequest  );
				return false;
			}
		} 
		
		return true;		
	}

	/**
	 * Asks the service for a new location when one is registered.
	 */
	public void sendNowGpsCheck(){
		if ( mService != null ) mService.getLocationAddress();
	}
	
	/*************************************************************
	 * 스마트폰 기기내 자동 시간이 실행되었는지 여부를 판단함
	***************************************************************/	
	public static boolean isTimeAutomatic(Context c) {
	    // Reads the automatic-time setting with a default of 0, so a missing value counts as not
	    // automatic.
	    return Settings.System.getInt(c.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
	}
}
