package belvaNia.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import belvaNia.activity.R;

/**
 * Foreground service that holds a partial wake lock so the CPU keeps running with the screen off.
 * The STARTFOREGROUND_ACTION and STOPFOREGROUND_ACTION intents drive it.
 */
public class myAntiDozeService extends Service {

	private Context mContext;

	private static final String TAG = myAntiDozeService.class.getName();

	private static final String STARTFOREGROUND_ACTION = "STARTFOREGROUND_ACTION";
	private static final String STOPFOREGROUND_ACTION = "STOPFOREGROUND_ACTION";
	/**
	 * Static, so every instance in the process shares it. It resets to false when the process
	 * dies.
	 */
	private static boolean is_service_running = false; // 서비스가 실행되고 있는지 알려주는 flag
	private static final int NOTIFICATION_ID = 12345678;

	private PowerManager.WakeLock mWakeLock;

	public static final String PREFS_NAME = "JinJuPrefs";

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}

	// 서비스 생성 및 종료를 listening 하는 메서드
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// A sticky restart delivers a null intent, which changes nothing here.
		if (intent != null) { //서비스가 정상적으로 실행되었을때 null 이 아니다
			// 서비스가 실행중이 아닐때 and intent action이 STARTFOREGROUND_ACTION and 설정에서 서비스 실행이 값이 true일때
			// 서비스 실행)system tray에 notification을 보내고 cpu lock을 획득한다
			if (!is_service_running
					&& STARTFOREGROUND_ACTION.equals(intent.getAction())
					&& settings.getBoolean(
							getString(R.string.key_foreground_service), true)) {
				// Start requires the preference true and stop requires it false. When the key is
				// absent, both defaults let the action through.
				Log.i(TAG,
						"Received Start Foreground Intent ="
								+ settings
										.getBoolean(
												getString(R.string.key_foreground_service),
												true));
				is_service_running = true;
				showNotification();
				acquireWakeLock();
				// 서비스가 실행중이고 and action이 STOPFOREGROUND_ACTION and 설정에서 서비스 실행 값이 faslse
				// 일때 서비스 종료)기존에 실행되고 있는 lock을 풀어준다
			} else if (is_service_running
					&& STOPFOREGROUND_ACTION.equals(intent.getAction())
					&& !settings.getBoolean(
							getString(R.string.key_foreground_service), false)) {
				Log.i(TAG,
						"Received Stop Foreground Intent ="
								+ settings
										.getBoolean(
												getString(R.string.key_foreground_service),
												false));
				is_service_running = false;
				// Removes the notification that showNotification posted.
				stopForeground(true);
				stopSelf();
			}
		}

		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Frees the CPU lock even when the service is destroyed without a stop intent, and lets
		// the next start intent start it again.
		releaseWakeLock();
		is_service_running = false;
		super.onDestroy();
	}

	// notification을 보낸다
	private void showNotification() {
		Intent notificationIntent = new Intent(mContext, ForgroundActivity.class);

		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
				notificationIntent, 0);

		startForeground(
				NOTIFICATION_ID,
				new NotificationCompat.Builder(mContext)
						.setContentTitle(getText(R.string.app_name))
						.setTicker(getText(R.string.app_name))
						.setContentText(getText(R.string.app_forgeround))
						.setSmallIcon(R.drawable.icon)
						.setContentIntent(pendingIntent).build());
	}

	// partial lock을 획득한다
	public void acquireWakeLock() {
		PowerManager powerManager = (PowerManager) mContext
				.getSystemService(Context.POWER_SERVICE);
		// Releases any earlier lock first so that at most one is held.
		releaseWakeLock();
		mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				TAG + "PARTIAL_WAKE_LOCK");
		mWakeLock.acquire();
	}

	// cpu를 release한다
	public void releaseWakeLock() {
		// A lock that is no longer held keeps its reference and is replaced on the next acquire.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}
}
