/*
 * Holds the shared constants for the app's socket protocol and UI: command codes, the CLIENT and
 * SERVER marker ints, the alert and event enums, GPS status codes, PRI result codes, view event
 * kinds and log tags. The class has no behavior. SocketManager.getHead is where CLIENT and a
 * command code go into an 8-byte message head. Values repeat across groups: 1 is both
 * GPS_LOCATE_STAY and VIEW_EVENT_ALERT, and 3 is both CMD_ACCEPT and PRI_BAECHA_TIME_LOCK. A
 * number therefore means something only together with the group it is checked against.
 */
package belvaNia.manager;

public class Protocol 
{
	public static final int SERVER = 68724456;
	/**
	 * getHead writes this as the first int of every head it builds, before the command code.
	 * Changing it changes the head of each message built that way.
	 */
	public static final int CLIENT = 89475986;
	
	/**
	 * Command codes travel as the second int of the head. No two CMD_ constants share a value. The
	 * blocks below are not kept in numeric order, so check a new code against the whole list, not
	 * just its own block.
	 */
	public static final int CMD_ALIVE 			= 3000;
	public static final int CMD_RIDER_INFO 		= 3200; // rider id 정보 서버로 보내기
	public static final int CMD_RSCORE_LIST		= 3300; // 라이더순위 받기
	public static final int CMD_MSG_CHECK		= 3401; // 메세지 중복 체크 확인
	public static final int CMD_WAIT_CANCEL		= 3410; // 기사 수락 대기중 배차 취소

	public static final int CMD_RIDER_POS		= 3500; // 라이더 위치 정보
	public static final int CMD_RIDER_POS_NEW	= 3501; // 라이더 위치정보(주행시에만)

	/*******************************************************************/
	public static final int CMD_LOCK_MSG 		= 4100;	//dones 단말기 변경되서 수신되는 메세지
	
	public static final int CMD_DONES			= 1002;
	public static final int CMD_DEST_AREAS		= 1021;
	public static final int CMD_DEST_FILTER		= 1022;
	public static final int CMD_PRICE_LIST		= 1023;
	
	/*******************************************************/
	public static final int CMD_CANCEL_TYPE 	= 1024; // 배차취소 유형 선택 (고객취소, 업체 현장취소)
	public static final int CMD_CANCEL_REQUEST 	= 1025; // 배차취소 주문번호 요청
	/*******************************************************/ 
	public static final int CMD_ORDERS 			= 1001;
	
	/**
	 * Single and double-digit command codes (3 through 23) sit among the four-digit ones in the
	 * same numbering space.
	 */
	public static final int CMD_N_DETAIL 		= 6;
	public static final int CMD_O_DETAIL 		= 5;
	/******************************************************/
	//메시지 처리 종류
	/******************************************************/
	public static final int CMD_REORDER_R		= 4005;
	public static final int CMD_REORDER_S		= 9;
	public static final int CMD_CABA		 	= 7;		// 기사 로그인 ( CABA : 캬바 )
	public static final int CMD_LOCATE		 	= 8;		// 기사용 위치 업데이트부분
	public static final int CMD_ACCEPT			= 3;
	public static final int CMD_SUCCESS		    = 4;
	
	public static final int CMD_GUS 			= 1013;
	
	/*********************************************************/
	public static final int CMD_LOGINFAIL		= 2005;
	public static final int CMD_LOGINOK 		= 4001;
	public static final int CMD_ORDERFAIL 	= 4003;
	public static final int CMD_ORDERDEL 		= 4002;
	public static final int CMD_ORDERCANCEL = 4004;
	/**********************************************************/
	public static final int CMD_MIDDLE_AREAS 	= 1014;
	public static final int CMD_WAIT 			= 3400;
	/**********************************************************/
	public static final int CMD_CABA1 			= 14;
	public static final int CMD_REQUEST		 	= 11;		// 주문 수락 대기 부분
	public static final int CMD_LOGIN_CABA		= 16;		// 콜벤용 로그인
	public static final int CMD_LOGIN_CABA_NEW	= 23;		// 콜벤용 로그인
	
	public static final int CMD_NOTICE_MSG 		= 2003;
	public static final int CMD_ORDERPRI 		= 2002;

	public static final int CMD_REPORT			= 3001;
	public static final int CMD_ORDER 			= 2001;
	public static final int CMD_ORDEROK 		= 2007;
	/******************************************************************************/
	
	public static final int CMD_NOTICES 	 = 1003;
	
	public static final int CMD_SEARCH_AREAS = 1015;
	
	public static final int CMD_O_SUCCESS = 5002;
	
	
	public static final int CMD_MONEY_ADD = 5000;
	public static final int CMD_MONEY_LIST = 5001;
	
	public static final int CMD_ACCNAME_EDIT = 5003;
	public static final int CMD_ATTEND = 5004;
	public static final int CMD_AUTO_ORDERFAIL = 5005;
	
	public static final int CMD_ORDER_COUNT = 5006;
	public static final int CMD_ODETAIL_FAIL = 5007;
	public static final int CMD_TONGJANG_LIST = 5008;
	public static final int CMD_ORDER_WAIT_PC = 5009;
	public static final int CMD_ORDER_WAIT_REQ = 5010;
	public static final int CMD_ORDER_DONE_PC = 5011;

	
	public static final int CMD_BOARD_LIST = 5012;
	public static final int CMD_BOARD_DETAIL = 5013;
	public static final int CMD_BOARD_DETAIL_FAIL = 5014;
	public static final int CMD_BOARD_ADD = 5015;
	public static final int CMD_BOARD_ADD_FAIL = 5016;
	public static final int CMD_BOARD_DELETE = 5017;
	
	public static final int CMD_CABA_CHANGE = 5018; // 배차원에서 - 기사님 교대시키기
	public static final int CMD_WORKOFF = 5019; // 배차원에서 - 근무종료 기능 사용시
	public static final int CMD_MEMO = 5020; // 관리자 확인. 그냥 클라이언트 뿌려지는 애
	public static final int CMD_SERVER_COUNTING = 5021;
	public static final int CMD_ORDER_RESPONSE = 5022;
	public static final int CMD_ORDER_DELAY_LOG = 5023;
	
	public static final int CMD_RIDER_FIELD_CALL = 5032;
	
	public static final int CMD_COST_REQUEST = 5033;
	public static final int CMD_COST_ADD = 5034;
	public static final int CMD_CUPON_UPDATE = 5035;
	public static final int CMD_CUS_EVAL = 5036;
	public static final int CMD_COST_REQUEST2 = 5037;
	public static final int CMD_MILEAGE_CHECK=5038;
	public static final int CMD_ORDER_COST_CHANGE=5039;
	
	
	public static final int CMD_CABA_GUS = 6000;			// 자치구 이동기사누계
	public static final int CMD_CABA_MIDDLE_AREAS = 6001;	// 자치구 이동권
	public static final int CMD_CABA_CANCEL = 6002;			// 배차취소
	
	public static final int CMD_AUTO_UPDATE = 7777;
	
	public static final int CMD_ADMIN_MESSAGE = 8572; /* 관리자 메모 */ 
	
	public static final int CMD_DEST_GUGUNS     	= 1020;
	public static final int CMD_RIDER_ONLYAUTO 	  = 1032;
	public static final int CMD_RIDER_ONLYNOCARD	= 1033;
	public static final int CMD_RIDER_COSTVIEW		= 1034;
	
	public static final int CMD_CARD_ACC_INFO_CONFIM = 7001;
	public static final int CMD_CARD_ACC_INFO_GET = 7002;
	public static final int CMD_CARD_MONEY_REQ = 7003;
	public static final int CMD_CARD_MONEY_LIST = 7004;
	
	/**
	 * These three are strings rather than ints, so they are not part of the binary head.
	 */
	public static final String SGMOBILE_PRSC = "call";
	public static final String SGMOBILE_PRMC = "qtech";
	public static final String SGMOBILE_PNME = "qtec_jinju";
	

	/**
	 * Ordinals follow declaration order (NONE is 0), so reordering entries changes any stored or
	 * compared ordinal().
	 */
	public enum ALERT_OPTION {
		NONE,
		ATTEND,
		EXIT
	}
	
	/**
	 * The same ordinal caution as ALERT_OPTION applies to these four kinds.
	 */
	public enum mEvent {
		PROC_LOCATION_UPDATE, 
		PROC_LOCATION_ADDRESS,
		PROC_FIRST_LOCATION,
		PROC_GEOCODE_ADDRESS
	}
	
	/** data **/
	public static Protocol CMD_LOCATION_ADDRESS = null;
	/**
	 * This field and CMD_LOCATION_ADDRESS above differ from the rest: they are neither final nor
	 * primitive. They are Protocol references that start as null, and nothing in this class
	 * assigns them, so readers must handle null.
	 */
	public static Protocol CMD_GEOCODE_ADDRESS = null;

	
	/** 콜밴 주문 수락 가능 지역**/
	public static final int LOCATE_OUTSIDE_NO = 140038;

	
	/**
	 * GPS
	 */
	public static final int GPS_LOCATE_STAY = 1;
	/**
	 * GPS and network mode codes share one range, 1 to 5; 0 is not among them.
	 */
	public static final int GPS_LOCATE_UPDATE = 2;
	public static final int GPS_LOCATE_FAIL = 3;
	public static final int GPS_MODE_UPDATE = 4;
	public static final int NETWORK_MODE_UPDATE = 5;
	
	/**
	 * PRIORITY
	 */
	public static final int PRI_OK = 0;
	/**
	 * PRI_OK is the only 0 value. The nonzero codes fall in two ranges, 1 to 8 and 100 to 109, so
	 * a test like result != PRI_OK catches every one of them.
	 */
	public static final int PRI_NO_SCORE = 1;
	public static final int PRI_NO_RADIUS = 2;
	public static final int PRI_BAECHA_TIME_LOCK = 3;
	public static final int PRI_REORDER_TIME_LOCK = 4;
	public static final int PRI_SELECT_ORDER = 5;
	public static final int PRI_REORDER_PENALTY = 6;
	public static final int PRI_NO_ISMAN = 7;
	public static final int PRI_NO_ISTWO = 8;
	
	/**
	 * This range is declared out of order (102, 101, 100, 109, then 107, 105, 103, 104, 106), so
	 * go by the value, not the position.
	 */
	public static final int PRI_NO_MONEY = 102;
	public static final int PRI_NO_STATE = 101;
	public static final int PRI_NO_ORDER = 100;
	public static final int PRI_CUSTOMER_DENY = 109;

	public static final int PRI_COMPANY_MONEY = 107;
	public static final int PRI_STOP_CENTER = 105;
	public static final int PRI_PROGRESS = 103;
	public static final int PRI_STOP_INGROUP = 104;
	public static final int PRI_UPDATE_FAIL = 106;

	/**
	 * View Event
	 */
	public static final int VIEW_EVENT_TOAST = 0;
	/**
	 * VIEW_EVENT_TOAST is 0, so an int field that was never set reads as a toast.
	 */
	public static final int VIEW_EVENT_ALERT = 1;
	public static final int VIEW_EVENT_ERROR = 2;
	public static final int VIEW_EVENT_NOTICE = 3;
	public static final int VIEW_EVENT_MEMO = 4;
	
	/**
	 * TAG
	 */
	public static final String TAG_DEF = "QAppMgr";
	/**
	 * SocketManager logs under its own class-name tag, not these.
	 */
	public static final String TAG_RECV = "QRecv";
	public static final String TAG_SEND = "QSend";
	public static final String TAG_RECEIVER_CUR = "QReceiverCur";
	public static final String TAG_RECEIVER_NEXT = "QReceiverNext";
}
