/*
 * Serves as a base FragmentActivity that ties each screen to the shared AppManager, DataManager
 * and ConfigManager singletons fetched in onCreate, and routes server and view events through
 * Handlers. Server replies posted to m_hRecvEvent are dispatched by command code to overridable
 * onRecv hooks, most of them empty here. View events posted to m_hViewEvent or mEventHandler go to
 * onEventMessage, which shows toasts, alerts, notices and error dialogs and handles the work-off
 * exit. onResume and onPause keep AppManager's pause flag, which onEventReceiver reads to decide
 * whether to open another screen. The class also plays sounds or vibrations, picks list row
 * drawables by color theme, and can end the process.
 */
package belvaNia.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import belvaNia.http.IHttpEvent;
import belvaNia.http.Procedure;
import belvaNia.manager.AppManager;
import belvaNia.manager.ConfigManager;
import belvaNia.manager.DataManager;
import belvaNia.manager.Protocol;
import belvaNia.receiver.ActivityReceiver;
import belvaNia.sound.SoundManager;
import belvaNia.user.QAlert;
import belvaNia.user.QToast;
import belvaNia.util.DialogNotice;

public class Base extends FragmentActivity implements IHttpEvent {

	/**
	 * Log tag used only by onSoundPlay when the service is missing.
	 */
	private static final String TAG = Base.class.getSimpleName();

	/**
	 * Each permission request code is distinct, so a callback that compares requestCode can tell
	 * the requests apart.
	 */
	public static final int PERMISSIONS_REQUEST_ACCESS_LOCATION = 101;  //위치확인
	public static final int PERMISSIONS_REQUEST_ACTION_CALL = 102; //전화걸기 권한
	public static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 103; //전화권한
	public static final int PERMISSIONS_REQUEST_ACCESS_STORE = 104; //스토어 권한

	public static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 105;

	public static final int PERMISSION_REQUEST_READ_PHONE = 109; //폰정보 읽기 권한

	/**
	 * Assigned in onCreate, which the activity lifecycle runs before onResume and onPause read
	 * mApp.
	 */
	public AppManager mApp = null;
	public DataManager mData = null;
	public ConfigManager mConfig = null;

	// NOTI
	public NotificationManager m_notimgr = null;
	/**
	 * Notification id that onNotification and m_handler_delaynmcancel cancel. It is static, so
	 * every Base instance shares it.
	 */
	public static int NOTIFY_KEY = 10048;
	/**
	 * Static count of ListDone entries whose m_State is 4. onRecvDoneS and onRecvCabaChange
	 * recompute it, and all subclasses share it.
	 */
	public static int countOrder = 0;

	// BASE NOTICE
	public DialogNotice m_dlg_notice = null;

	// Baecha graphics options
	public Drawable getDrawable(Context context, int nResId) {
		// Either SDK branch resolves nResId through the given context's Resources, so the lookup
		// is the same on every API level.
		Drawable myDraw = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			myDraw = context.getResources().getDrawable(nResId);
		}else{
			myDraw = context.getResources().getDrawable(nResId);
		}

		return myDraw;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mApp = AppManager.getInstance();
		this.mData = DataManager.getInstance();
		// Of the three managers, only ConfigManager is given a Context, which is this activity.
		this.mConfig = ConfigManager.getInstance(this);
	}

	@Override
	protected void onResume() {
		// onEventReceiver reads this flag. While it is false and this class is the current
		// activity, events for this class do not start a new screen.
		mApp.m_bPause = false;
		m_notimgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		super.onResume();

		// Registers the resumed screen with AppManager each time, so the subclass in front is the
		// one passed to setActivity last.
		if( mApp != null ) mApp.setActivity(this);

		//자동시간설정이 아니면 알람 띄우고 죽임
		if (!AppManager.isTimeAutomatic(this)) {
			QToast.showToast(this, "시간을 자동설정으로 변경해주세요.");
			onBaseKillProcess();
		}
	}

	@Override
	protected void onPause() {
		// Set before super.onPause, so events arriving from now on see the app as paused and
		// onEventReceiver routes them to a fresh screen.
		mApp.m_bPause = true;

		super.onPause();
	}

	public void onLoginOK() {
		// m_bLoginOK makes the login sound, the RState 1 alert and CMD_MSG_CHECK run once. The
		// flag is set only after the command is sent, so a second call does nothing.
		if(!mApp.m_bLoginOK) {

			if( mApp.m_bSoundLogin) 		onSoundPlay(SoundManager.SOUND_LOGIN);		// 음성 로그인

			if( mData.DataLogin.m_nRState == 1 ) {					// RState가 1인 경우
				mApp.ViewAlert(mData.DataLogin.m_Title, mData.DataLogin.m_Body, Protocol.ALERT_OPTION.NONE);
			}

			mApp.sendCmd(Protocol.CMD_MSG_CHECK);
			mApp.m_bLoginOK = true;
		}
	}

	// 액티비티 넘어가기
	public void finish(Class<?> clss) {

		// Records the target's simple name, such as "MainForm", in mNextTabTag and then finishes.
		// It does not start clss itself.
		mApp.mNextTabTag = clss.getSimpleName();
		finish();
	}

	public void sendMessage(Message msg) {
		// Posts to mEventHandler, which was created on the activity's thread, so msg is handled
		// there by onEventMessage and not by the onRecv dispatch.
		mEventHandler.sendMessage(msg);
	}

	public Message getMessage(int nCmd) {
		// obtainMessage sets mEventHandler as the target, so sendToTarget on the result also
		// reaches onEventMessage.
		return mEventHandler.obtainMessage(nCmd);
	}

	/**
	 * Empty IHttpEvent callback, so HTTP replies have no effect unless a subclass overrides it.
	 */
	@Override
	public void onReceiveEvent(Message msg, Procedure proc) {
	}

	public void onSoundPlayOrder(int ind) {
		// ind 0 to 3 plays order voices 1 to 4, and 4 is silent. Values 5 to 7 vibrate for 1000,
		// 2000 and 3000 ms. For example, ind 6 calls vibrate(2000). Any other value does nothing.
		switch( ind ){
			case 0: onSoundPlay(SoundManager.SOUND_ORDER1); break;  // 음성1
			case 1: onSoundPlay(SoundManager.SOUND_ORDER2); break;  // 음성2
			case 2: onSoundPlay(SoundManager.SOUND_ORDER3); break;  // 음성3
			case 3: onSoundPlay(SoundManager.SOUND_ORDER4); break;  // 음성4
			case 4: break;                  // 없음
			case 5:

				Vibrator vv5 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vv5.vibrate(1000);
				break;

			case 6:
				Vibrator vv6 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vv6.vibrate(2000);
				break;

			case 7:
				Vibrator vv7 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vv7.vibrate(3000);
				break;
		}
	}

	public void onSoundPlay(int nId) {
		// Playback goes through the service held by AppManager. When that service is null, the
		// sound is dropped and only an error is logged.
		if (this.mApp.mService != null) {
			this.mApp.mService.SoundPlay(nId);
		} else {
			Log.e(TAG, "SERVICE - NULL!!!!! ");
		}
	}

	/**
	 * 0 : blue / 1 : pink / 2 : green / 3 : gray / 4 : yellow / 5 : purple / 6 : emerald
	 * */
	public int onGetListColor(int position) {
		// Stays 0 when m_OrderColor is outside 0 to 6, so the caller gets no drawable id.
		int color = 0;

		// Even positions take the "1" drawable and odd positions take the "2" drawable, which
		// alternates the rows. For example, m_OrderColor 2 and position 3 give
		// selector_item_green2. A negative odd position gives -1 from the modulo, so it also takes
		// "2".
		switch (mApp.m_OrderColor) {

			case 0:
				if (position % 2 == 0)
					color = R.drawable.selector_item_blue1;
				else
					color = R.drawable.selector_item_blue2;
				break;
			case 1:
				if (position % 2 == 0)
					color = R.drawable.selector_item_pink1;
				else
					color = R.drawable.selector_item_pink2;
				break;
			case 2:
				if (position % 2 == 0)
					color = R.drawable.selector_item_green1;
				else
					color = R.drawable.selector_item_green2;
				break;
			case 3:
				if (position % 2 == 0)
					color = R.drawable.selector_item_gray1;
				else
					color = R.drawable.selector_item_gray2;
				break;

			case 4:
				if (position % 2 == 0)
					color = R.drawable.selector_item_yellow1;
				else
					color = R.drawable.selector_item_yellow2;
				break;

			case 5:
				if ((position % 2) == 0)
					color = R.drawable.selector_item_purple1;
				else
					color = R.drawable.selector_item_purple2;
				break;

			case 6:
				if ((position % 2) == 0)
					color = R.drawable.selector_item_emerald1;
				else
					color = R.drawable.selector_item_emerald2;
				break;
		}

		return color;
	}


	public void onNotification(String action, String strTitle, String strMsg) {
		// Fetched here as well because onNotification can run before onResume has set m_notimgr.
		if (m_notimgr == null) {
			m_notimgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}

		// Clears any notification already posted under NOTIFY_KEY before the popup service starts.
		m_notimgr.cancel(NOTIFY_KEY);
		PendingIntent.getActivity(this, 0, new Intent(), 0);
		// Both SDK paths pass the title and message through AppManager fields rather than Intent
		// extras, so those fields must be set before startService.
		if(14 > Build.VERSION.SDK_INT){  // ICE CREAM SANDWICH = 14
			mApp.m_window_popup_content = strMsg;				//전달 내용
			mApp.m_window_popup_title = strTitle;		//제목
			startService(new Intent(this, BaechaService.class));
		}else{
			mApp.m_window_popup_content = strMsg;				//전달 내용
			mApp.m_window_popup_title = strTitle;		//제목
			startService(new Intent(this, BaechaService.class));
		}

		// NOTIFY CANCEL
		if (mApp.m_bSoundAutoFail) onSoundPlay(SoundManager.SOUND_AUTOORDER_FAIL);

		// Cancels NOTIFY_KEY again after 1000 * 3 = 3000 ms, so a notification posted in that
		// window is also removed.
		m_handler_delaynmcancel.sendEmptyMessageDelayed(0, (1000 * 3)); // 3Sec
	}

	/**
	 * Ignores what msg contains, so any message cancels NOTIFY_KEY. It depends on m_notimgr being
	 * non-null, which onNotification ensures before it schedules the message.
	 */
	Handler m_handler_delaynmcancel = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			m_notimgr.cancel(NOTIFY_KEY);
		}
	};
	// NOTI END

	public void AlertAppExit() {
		// popup_app_exit is inflated as the dialog's custom view, placed under the title and
		// message.
		View vv = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_app_exit, null);

		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setTitle(R.string.label_app_exit_title);
		alt_bld.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		alt_bld.setMessage(R.string.label_app_exit_msg);

		alt_bld.setView(vv);

		alt_bld.setPositiveButton(R.string.label_app_exit_btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Yes button clicked
				mApp.m_bAppExit = true;
				Intent intent = new Intent(Base.this, Loading.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);

				Base.this.finish();
			}
		});

		if (mData.DataLogin.m_bWork && !mData.DataLogin.m_bWorkOff) {   // 출근 중이고 아직 퇴근하지 않았을 때만 퇴근 버튼을 보여줌
			alt_bld.setNeutralButton(R.string.label_app_exit_btn_work_off_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 남은 일감이 있으면 퇴근 못하게
					if (isAccOrderCheck()) {
						QToast.showToast(Base.this, getString(R.string.msg_done_check));
						return;
					} else {
						// Choice button clicked
						mApp.m_bAppExit = true;
						mApp.sendCmd(Protocol.CMD_WORKOFF);
					}
				}
			});
		}
		// A null listener means Cancel only dismisses the dialog.
		alt_bld.setNegativeButton(R.string.label_app_exit_btn_cancel, null);
		alt_bld.show();
	}


	// 공지 메시지
	private void onEventNoticeMsg(Message msg) {
		String btnTitle;
		// VIEW_EVENT_NOTICE is skipped while another notice id is pending (m_NoticeMsgId non-zero)
		// and gets a "읽음" button. VIEW_EVENT_MEMO and CMD_NOTICE_MSG skip the pending check and
		// get "확인".
		if (msg.what == Protocol.VIEW_EVENT_NOTICE) {
			if (mApp.m_NoticeMsgId != 0) {
				return;
			} else {
				btnTitle = "읽음";
			}
		} else {
			btnTitle = "확인";
		}

		if (msg.obj == null) {
			return;
		}

		// obj must be a String array of exactly three entries: [0] title, [1] date, [2] body. Any
		// other length is ignored. A non-array obj throws ClassCastException on this cast.
		String[] values = (String[]) msg.obj;
		if (values.length != 3) {
			return;
		}

		// arg1 is stored as the pending notice id. The button sends it back with CMD_NOTICE_MSG,
		// closes the dialog and resets the pending id to 0.
		final int nId = msg.arg1;
		mApp.m_NoticeMsgId = msg.arg1;
		onSoundPlay(SoundManager.SOUND_DONE);
		onOpenNotice(this, values[0], values[2], "날짜 : " + values[1], btnTitle, mApp.m_OrderColor, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mApp.sendCmd(Protocol.CMD_NOTICE_MSG, nId, 0);

				if (m_dlg_notice != null) {
					m_dlg_notice.dismiss();
					m_dlg_notice = null;
				}
				mApp.m_NoticeMsgId = 0;
			}
		});
	}

	// BASE NOTICE
	public void onOpenNotice(Context context, String title, String body, String date, String btnTitle, final int nColor, View.OnClickListener onClick) {
		// Any earlier dialog is dismissed before a new one is created, so at most one is tracked.
		// The back key can cancel it, but touches outside cannot.
		if (m_dlg_notice != null) {
			if (m_dlg_notice.isShowing()) {
				m_dlg_notice.dismiss();
			}
			m_dlg_notice = null;
		}

		m_dlg_notice = new DialogNotice(context, title, body, date, btnTitle, nColor, onClick);
		m_dlg_notice.setCancelable(true);
		m_dlg_notice.setCanceledOnTouchOutside(false);
		m_dlg_notice.show();
	}


	/**
	 * Private target for sendMessage and getMessage. It routes exactly like m_hViewEvent.
	 */
	private Handler mEventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Base.this.onEventMessage(msg);
		}
	};

	/**
	 * Public handler that other objects can post view events to. Its messages also end in
	 * onEventMessage.
	 */
	public Handler m_hViewEvent = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Base.this.onEventMessage(msg);
		}
	};

	// 서버 수신 이벤트를 각 onRecv 함수로 분배
	public Handler m_hRecvEvent = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each command code maps to one onRecv hook. CMD_MIDDLE_AREAS and CMD_SEARCH_AREAS
			// share onRecvAreaS, and CMD_RIDER_POS and CMD_RIDER_POS_NEW share onRecvRiderPos.
			// Unknown codes are dropped.
			switch (msg.what) {
				case Protocol.CMD_SUCCESS:           Base.this.onRecvOrderSuccess(msg);    break;
				case Protocol.CMD_O_DETAIL:          Base.this.onRecvOrderDetail(msg);     break;
				case Protocol.CMD_N_DETAIL:          Base.this.onRecvNoticeDetail(msg);    break;
				case Protocol.CMD_ORDERS:            Base.this.onRecvOrderS(msg);          break;
				case Protocol.CMD_DONES:             Base.this.onRecvDoneS(msg);           break;
				case Protocol.CMD_NOTICES:           Base.this.onRecvNoticeS(msg);         break;
				case Protocol.CMD_GUS:               Base.this.onRecvGuS(msg);             break;
				case Protocol.CMD_MIDDLE_AREAS:
				case Protocol.CMD_SEARCH_AREAS:      Base.this.onRecvAreaS(msg);           break;
				case Protocol.CMD_PRICE_LIST:        Base.this.onRecvPriceS(msg);          break;
				case Protocol.CMD_ORDER:             Base.this.onRecvOrder(msg);           break;
				case Protocol.CMD_ORDERPRI:          Base.this.onRecvOrderPri(msg);        break;
				case Protocol.CMD_NOTICE_MSG:        Base.this.onRecvNoticeMsg(msg);       break;
				case Protocol.CMD_LOGINFAIL:         Base.this.onRecvLoginFail(msg);       break;
				case Protocol.CMD_ORDEROK:           Base.this.onRecvOrderOK(msg);         break;
				case Protocol.CMD_ALIVE:             Base.this.onRecvAlive(msg);           break;
				case Protocol.CMD_REPORT:            Base.this.onRecvReport(msg);          break;
				case Protocol.CMD_RIDER_INFO:        Base.this.onRecvRiderInfo(msg);       break;
				case Protocol.CMD_RSCORE_LIST:       Base.this.onRecvRScoreList(msg);      break;
				case Protocol.CMD_WAIT:              Base.this.onRecvWait(msg);            break;
				case Protocol.CMD_RIDER_POS:
				case Protocol.CMD_RIDER_POS_NEW:     Base.this.onRecvRiderPos(msg);        break;
				case Protocol.CMD_LOGINOK:           Base.this.onRecvLoginOK(msg);         break;
				case Protocol.CMD_ORDERDEL:          Base.this.onRecvOrderDel(msg);        break;
				case Protocol.CMD_ORDERFAIL:         Base.this.onRecvOrderFail(msg);       break;
				case Protocol.CMD_ORDERCANCEL:       Base.this.onRecvOrderCancel(msg);     break;
				case Protocol.CMD_REORDER_R:         Base.this.onRecvReOrder(msg);         break;
				case Protocol.CMD_LOCK_MSG:          Base.this.onRecvLockMsg(msg);         break;
				case Protocol.CMD_MONEY_ADD:         Base.this.onRecvMoneyAdd(msg);        break;
				case Protocol.CMD_MONEY_LIST:        Base.this.onRecvMoneyListS(msg);      break;
				case Protocol.CMD_ACCNAME_EDIT:      Base.this.onRecvAccNameEdit(msg);     break;
				case Protocol.CMD_ORDER_COUNT:       Base.this.onRecvOrderCount(msg);      break;
				case Protocol.CMD_ODETAIL_FAIL:      Base.this.onRecvODetailFail(msg);     break;
				case Protocol.CMD_TONGJANG_LIST:     Base.this.onRecvTongjangList(msg);    break;
				case Protocol.CMD_ORDER_WAIT_PC:     Base.this.onRecvOrderWaitPC(msg);     break;
				case Protocol.CMD_ORDER_DONE_PC:     Base.this.onRecvOrderDonePC(msg);     break;
				case Protocol.CMD_BOARD_LIST:        Base.this.onRecvBoardListS(msg);      break;
				case Protocol.CMD_BOARD_DETAIL:      Base.this.onRecvBoardDetail(msg);     break;
				case Protocol.CMD_BOARD_DETAIL_FAIL: Base.this.onRecvBoardDetailFail(msg); break;
				case Protocol.CMD_BOARD_ADD:         Base.this.onRecvBoardAdd(msg);        break;
				case Protocol.CMD_BOARD_ADD_FAIL:    Base.this.onRecvBoardAddFail(msg);    break;
				case Protocol.CMD_BOARD_DELETE:      Base.this.onRecvBoardDelete(msg);     break;
				case Protocol.CMD_CABA_CHANGE:       Base.this.onRecvCabaChange(msg);      break;
				case Protocol.CMD_RIDER_FIELD_CALL:  Base.this.onRecvRiderFieldCall(msg);  break;
				case Protocol.CMD_CABA_GUS:          Base.this.onRecvCabaGuS(msg);         break;
				case Protocol.CMD_CABA_MIDDLE_AREAS: Base.this.onRecvCabaAreaS(msg);       break;
				case Protocol.CMD_CABA_CANCEL:       Base.this.onRecvCabaCancel(msg);      break;
				case Protocol.CMD_CARD_MONEY_LIST:   Base.this.onRecvBankOutList(msg);     break;
				case Protocol.CMD_AUTO_UPDATE:       Base.this.onRecvAutoUpdate(msg);      break;
				default:
					break;
			}
		}
	};

	// EVENT Handler
	protected void onEventMessage(Message msg) {
		switch (msg.what) {

			case Protocol.VIEW_EVENT_TOAST: // ERROR TOAST
				// obj must be non-null. Its toString is shown on mApp.mActivity, which need not be
				// this instance.
				QToast.showToast(mApp.mActivity, msg.obj.toString());
				break;

			case Protocol.VIEW_EVENT_ALERT: // ERROR ALERT
				DialogInterface.OnClickListener listener = null;
				// arg1 picks the button action by ALERT_OPTION ordinal. EXIT calls
				// onChangeExitActivity and kills the process if that returns false. ATTEND
				// finishes AppManager's current activity. Any other value leaves the listener
				// null.
				if (msg.arg1 == Protocol.ALERT_OPTION.EXIT.ordinal()) {
					listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if( !mApp.onChangeExitActivity() )
								Base.this.onBaseKillProcess();
						}
					};
				}

				if (msg.arg1 == Protocol.ALERT_OPTION.ATTEND.ordinal()) {
					listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mApp.getActivity().finish();
						}
					};
				}
				View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_app_exit, null);
				// obj must be a String array holding the title at [0] and the body at [1].
				String[] values = (String[]) msg.obj;

				QAlert.showAlert(mApp.mActivity,values[0], values[1], listener, v);
				break;

			case Protocol.VIEW_EVENT_ERROR: // SOCKET ERROR POPUP
				onError(msg);
				break;

			case Protocol.VIEW_EVENT_NOTICE: // NOTICE MESSAGE
			case Protocol.VIEW_EVENT_MEMO:
				onEventNoticeMsg(msg);
				break;
				
			case Protocol.CMD_NOTICE_MSG: // NOTICE MESSAGE
				// Sharing onEventNoticeMsg gives this code the "확인" button and skips the
				// pending-id check.
				onEventNoticeMsg(msg);
				break;

			case Protocol.CMD_WORKOFF:
				// Acts only when the work-off came from the exit dialog, which set m_bAppExit
				// before sending CMD_WORKOFF.
				if (mApp.m_bAppExit) {
					Intent intent = new Intent(Base.this, Loading.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);

					Base.this.finish();
				}
				break;

			case Protocol.CMD_ORDERCANCEL: //배차취소
				// Uses AppManager's sound and alert rather than this activity's. obj is the body
				// string.
				mApp.onSoundPlay(SoundManager.SOUND_DONE);
				mApp.ViewAlert("배차취소", (String) msg.obj, null);
				break;
		}
	}// msg end


	private void onError(Message msg) {
		// obj must be a String array of two entries, the title and the message. Any exception
		// while building or showing the dialog falls back to the exit path.
		try {
			String[] member = (String[]) msg.obj;
			if (member.length != 2) {
				return;
			}

			View vv = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_app_exit, null);
			onSoundPlay(SoundManager.SOUND_MSG);

			AlertDialog.Builder dlg = new AlertDialog.Builder(mApp.mActivity);
			dlg.setIcon(R.drawable.ic_warning);
			dlg.setTitle(member[0]);
			dlg.setMessage(member[1]);
			dlg.setView(vv);
			dlg.setCancelable(true);
			dlg.setPositiveButton(R.string.reconnect, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Reconnect resets the retry count and the error flag before doReConnect.
					// Cancelling the dialog does the same.
					mApp.m_nReConnectedCnt = 0;
					mApp.m_bErrorView = false;
					mApp.doReConnect();          // 소켓 에러 시 비동기 소켓 재접속
				}
			});

			dlg.setNeutralButton(R.string.exit, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Exit first lets AppManager switch to an exit activity and kills the process
					// only when onChangeExitActivity returns false.
					if( !mApp.onChangeExitActivity() )
						Base.this.onBaseKillProcess();
				}
			});

			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mApp.m_nReConnectedCnt = 0;
					mApp.m_bErrorView = false;
					mApp.doReConnect();         // 소켓 에러 시 비동기 소켓 재접속
				}
			});

			dlg.create().show();
		} catch (Exception e) {
			if( !mApp.onChangeExitActivity() )
				Base.this.onBaseKillProcess();
		}
	}


	public void onRecvOrderS(Message msg) {    //접수
	}
	public void onRecvDoneS(Message msg) {     //완료
		// Counts from zero each time, so repeated lists do not add up. For example, ListDone
		// states [4, 3, 4] give 2. A subclass overriding this hook must call super to keep
		// countOrder.
		countOrder = 0;

		for (DataManager.ObjOrder order : mData.ListDone) {
			if (order.m_State == 4)
				countOrder++;
		}
	}
	public void onRecvNoticeS(Message msg) {   //공지사항
	}
	public void onRecvGuS(Message msg) {
	}
	public void onRecvAreaS(Message msg) {
	}
	public void onRecvPriceS(Message msg) {
	}
	public void onRecvMoneyListS(Message msg) {    //현금지급금액
	}
	public void onRecvMoneyAdd(Message msg) {      //주문요금입력
	}
	public void onRecvCabaGuS(Message msg) {       //콜서버 콜25자치구
	}
	public void onRecvCabaAreaS(Message msg) {     //콜서버 콜25등록지역
	}
	public void onRecvOrderDonePC(Message msg) {   //PC 완료
	}
	public void onRecvOrderWaitPC(Message msg) {   //PC 접수대기
	}
	public void onRecvCabaCancel(Message msg) {    //콜직접 배차취소
	}
	public void onRecvAutoUpdate(Message msg) {    //자동업데이트
	}
	public void onRecvLoginOK(Message msg)	{      //로그인 성공
	}
	public void onRecvAlive(Message msg) {         // 소켓 연결확인용
	}
	public void onRecvNoticeDetail(Message msg) {
	}
	public void onRecvLoginFail(Message msg) {

	}
	public void onRecvOrderFail(Message msg) {

	}

	public void onRecvReOrder(Message msg)
	{

	}

	public void onRecvOrder(Message msg)
	{

	}

	//서버로부터 오더를 받았다.
	public void onRecvOrderOK(Message msg)
	{

	}

	//서버로부터 오더Pri를 받았다.
	public void onRecvOrderPri(Message msg)
	{

	}

	// 공지사항받기
	public void onRecvNoticeMsg(Message msg)
	{

	}

	// 배차취소
	public void onRecvOrderCancel(Message msg)
	{

	}

	//콜직접 빠른 배차, 배차
	public void onRecvCabaChange(Message msg)
	{
		// arg1 is the order id. Values of 0 or less only show a toast, but countOrder is still
		// recomputed below.
		if (msg.arg1 > 0) {
			// arg1 : 오더 ID, arg2 : 상태
			String phone = null;

			// obj needs at least three entries: [0] is text containing '>', [1] is the phone, [2]
			// goes after the 기사 label. Everything from the last '>' is cut off, so "A>B>x" becomes
			// "A>B". Without a '>', lastIndexOf returns -1 and substring throws.
			String[] values = (String[]) msg.obj;
			String tmp = values[0];
			phone = values[1];
			String tmp_addr = tmp.substring(0, tmp.lastIndexOf(">"));

			String nf_string = "기사 : [" + values[2] + "]";
			nf_string += "\n출발지";
			nf_string += "\n" + tmp_addr;
			nf_string += "\n연락처 : " + phone;

			LayoutInflater lf = LayoutInflater.from(this);
			View v = lf.inflate(R.layout.popup_notice_title, null);
			View v1 = lf.inflate(R.layout.popup_notice_body, null);
			TextView title = (TextView) v.findViewById(R.id.tv_notice_title);
			TextView date = (TextView) v.findViewById(R.id.tv_notice_date);
			date.setVisibility(View.GONE);
			TextView body = (TextView) v1.findViewById(R.id.tv_notice_body);

			int nColor = 0;
			LinearLayout layout = (LinearLayout) v1.findViewById(R.id.linear_layout_body);
			// The body background follows m_OrderColor 0 to 6. An out-of-range theme leaves 0, and
			// setBackgroundResource(0) removes the background.
			switch (mApp.m_OrderColor) {
				case 0: nColor = R.color.blue1;         break; // 0
				case 1: nColor = R.color.pink1;         break; // 1
				case 2: nColor = R.color.green1;        break; // 2
				case 3: nColor = R.color.gray1;         break; // 3
				case 4: nColor = R.color.yellow1;       break; // 4
				case 5: nColor = R.color.purple1;       break; // 5
				case 6: nColor = R.color.emerald1;      break; // 6
			}

			layout.setBackgroundResource(nColor);

			// arg2 7 shows a cancel dialog and then requests CMD_ORDER_COUNT. 6 shows a completion
			// dialog. Any other state shows nothing but still updates the lists.
			if (msg.arg2 == 7) {
				nf_string += "\n합류 오더가 취소되었습니다.";

				// 합류오더취소 = RState 7
				title.setText("합류 요청 취소");
				date.setText("");
				body.setText(nf_string);

				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setCustomTitle(v);
				alert.setView(v1);
				alert.setPositiveButton(R.string.label_alert_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				alert.setCancelable(false);
				alert.show();

				mApp.sendCmd(Protocol.CMD_ORDER_COUNT);  // 카운트 요청
			} else if (msg.arg2 == 6) {
				nf_string += "\n합류 오더가  완료되었습니다.";

				title.setText("합류 오더 완료");
				date.setText("");
				body.setText(nf_string);

				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setCustomTitle(v);
				alert.setView(v1);
				alert.setPositiveButton(R.string.label_alert_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				alert.setCancelable(false);
				alert.show();

			}

			// List값에서 상태값 변경시켜준다.
			for (int i = 0; i < mApp.mData.ListOrder.size(); i++) {
				DataManager.ObjOrder order = mApp.mData.ListOrder.get(i);
				if (order.m_OrderID == msg.arg1) {
					order.m_State = msg.arg2;
				}
			}

			// List값에서 상태값 변경시켜준다.
			for (int i = 0; i < mApp.mData.ListDone.size(); i++) {
				DataManager.ObjOrder order = mApp.mData.ListDone.get(i);
				if (order.m_OrderID == msg.arg1) {
					order.m_State = msg.arg2;
				}
			}
		} else {
			QToast.showToast(this, "상태변경오류. 앱을 재접속 해주세요!");
		}

		// Recomputed after the list update, so an order moving to or from state 4 in ListDone
		// changes the count.
		countOrder = 0;

		for (DataManager.ObjOrder order : mData.ListDone) {
			if (order.m_State == 4)
				countOrder++;
		}
	}

	public void onRecvRiderPos(Message msg)                 // Rider 위치전송
	{
		// Only the failure code triggers the alert. It uses the EXIT option, and other arg1 values
		// are ignored here.
		if (msg.arg1 == Protocol.GPS_LOCATE_FAIL) {
			mApp.ViewAlert("GPS 사용확인", "해당 프로그램은 GPS기능이 켜져 있지 않으면 사용하실수 없습니다.", Protocol.ALERT_OPTION.EXIT);
		}
	}


	public void onRecvReport(Message msg)
	{
	}

	public void onRecvRiderFieldCall(Message msg)
	{
	}

	public void onRecvRiderInfo(Message msg)
	{
	}

	public void onRecvTongjangList(Message msg)             // 사업장 리스트 받기
	{
	}

	public void onRecvOrderDel(Message msg)                 // 스택오더Del
	{
	}

	public void onRecvRScoreList(Message msg)
	{
	}

	public void onRecvLockMsg(Message msg)
	{
	}

	public void onRecvOrderCount(Message msg)
	{
	}

	public void onRecvODetailFail(Message msg)
	{
	}
	public void onRecvOrderDetail(Message msg)
	{
	}

	public void onRecvOrderSuccess(Message msg)
	{
	}

	public void onRecvAccNameEdit(Message msg)
	{
	}

	public void onRecvWait(Message msg) {
	}

	public void onRecvBoardListS(Message msg) {
	}

	public void onRecvBoardDetail(Message msg) {
	}

	public void onRecvBoardDetailFail(Message msg) {
	}

	public void onRecvBoardAdd(Message msg) {
	}

	public void onRecvBoardAddFail(Message msg) {
	}

	public void onRecvBoardDelete(Message msg) {
	}

	public void onRecvBankOutList(Message msg) {
	}

	//이벤트 체크
	public void onEventReceiver(Class<?> clss) {
		// Acts only when the app is paused, exiting, or clss differs from AppManager's current
		// activity. For example, a DoneList event while DoneList is resumed and not exiting does
		// nothing here.
		if (mApp.m_bPause || mApp.m_bAppExit || (clss != mApp.getActivity().getClass())) {
			Class<?> next = null;

			// OrderListNew, DoneList and NoticeList are mapped to MainForm, with m_next_tab_tag
			// set to TAB_ORDER, TAB_DONE or TAB_MENU.
			if (clss == OrderListNew.class) {
				mApp.m_next_tab_tag = "TAB_ORDER";
				clss = MainForm.class;
			}
			else if( clss == DoneList.class ) {
				mApp.m_next_tab_tag = "TAB_DONE";
				clss = MainForm.class;
			}
			else if (clss == NoticeList.class) {
				mApp.m_next_tab_tag = "TAB_MENU";
				clss = MainForm.class;
			}

			// A model name of 8 or more characters whose first seven characters equal "SM-G720",
			// ignoring case, starts clss directly in a new task. Every other name, including
			// shorter ones, goes through the ActivityReceiver broadcast with clss as
			// "QReceiverNext".
			if (mApp.m_PhoneModel.length() >= 8) {
				if (!mApp.m_PhoneModel.substring(0, 7).equalsIgnoreCase("SM-G720")) {
					next = clss;

					Intent intent = new Intent(this, ActivityReceiver.class);
					intent.putExtra("QReceiverNext", next);
					sendBroadcast(intent);
				} else {
					if ( clss != null ) {
						Intent intent = new Intent( getBaseContext(), clss );
						intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
						startActivity( intent );
					}
				}
			} else {
				next = clss;

				Intent intent = new Intent(this, ActivityReceiver.class);
				intent.putExtra("QReceiverNext", next);
				sendBroadcast(intent);
			}
		}
	}

	/* 완료하지 않은 일감이 남아 있으면 true */
	public boolean isAccOrderCheck() {
		// Reads the count from the last stored DataOCount. A count of 0 or below lets work-off
		// proceed.
		return (mData.DataOCount.m_AccCount > 0);
	}

	@Override
	protected void onDestroy() {
		// After this, code that reads m_hViewEvent or m_hRecvEvent from this instance gets null.
		if (m_hViewEvent != null) {
			m_hViewEvent = null;
		}

		if (m_hRecvEvent != null) {
			m_hRecvEvent = null;
		}

		super.onDestroy();
	}

	//프로세스 킬
	public void onBaseKillProcess(){
		// The steps run in this order: send the task back, stop the service through AppManager,
		// finish this activity, then start the process kill.
		moveTaskToBack(true);
		mApp.doStopService(getBaseContext());
		finish();
		ProcessKill();
	}
	//프로세스 킬
	public void ProcessKill() {
		// Below API 8, restartPackage is called at once. From API 8 on, a named background thread
		// polls the running processes for this app's process name.
		if (Build.VERSION.SDK_INT < 8) {
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			am.restartPackage(getPackageName());
		} else {
			Runnable run = new Runnable() {
				@Override
				public void run() {
					ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
					String myProcessName = getApplicationInfo().processName;

					while (true) {
						List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();

						for (ActivityManager.RunningAppProcessInfo runningProcess : processInfos) {
							if (runningProcess.processName.equals(myProcessName)) {
								// 백그라운드로 내려가면 패키지 종료
								if (runningProcess.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)
								{
									am.restartPackage(getPackageName());
									break;
								}

								// While still above background importance, the thread yields. The
								// break leaves only the inner scan, so the outer loop polls again.
								Thread.yield();
								break;
							}
						}
					}
				}
			};

			new Thread(run, "Process Killer").start();
		}
	}
}
