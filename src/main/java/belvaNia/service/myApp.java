/*
 * Starts the foreground service when the process starts and tracks whether any activity is
 * visible. A counter of started activities drives mAppStatus and AppManager's m_bBackgroundCheck
 * flag, and a return from the background can trigger a GPS check.
 */
package belvaNia.service;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import belvaNia.manager.AppManager;
import belvaNia.manager.DataManager;

public class myApp extends Application
{
	public static enum AppStatus {BACKGROUND, RETURNED_TO_FOREGROUND, FOREGROUND};

	private AppStatus mAppStatus = AppStatus.FOREGROUND;
	private static final String STARTFOREGROUND_ACTION = "STARTFOREGROUND_ACTION";
	private static final String STOPFOREGROUND_ACTION = "STOPFOREGROUND_ACTION";
	AppManager  mApp = null;
	DataManager mData = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mApp = AppManager.getInstance();
		startForeService();
		mData = DataManager.getInstance();
		registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
	}

	public void startForeService(){
		// Both starting and stopping do nothing below API 24.
		if(Build.VERSION.SDK_INT >= 24){
			Intent startIntent = new Intent(this, myAntiDozeService.class);
			startIntent.setAction(STARTFOREGROUND_ACTION);
			startService(startIntent);
		}
	}

	public void stopForeService(){
		if(Build.VERSION.SDK_INT >= 24){
			Intent stopIntent = new Intent(this, myAntiDozeService.class);
			stopIntent.setAction(STOPFOREGROUND_ACTION);
			// The stop action is delivered first. stopService then ends the service even when its
			// stop branch does not match, and its onDestroy frees the wake lock.
			startService(stopIntent);
			stopService(stopIntent);
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public AppStatus getAppStatus(){
		return mAppStatus;
	}

	public class MyActivityLifecycleCallbacks implements ActivityLifecycleCallbacks{
		private int running = 0;
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {

		}

		@Override
		public void onActivityPaused(Activity activity) {

		}

		@Override
		public void onActivityResumed(Activity activity) {

		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}

		@Override
		public void onActivityStarted(Activity activity) {
			running++;
			// Tracing the counter: a first start gives 1 and RETURNED_TO_FOREGROUND, and a second
			// gives 2 and FOREGROUND. Stopping one leaves 1 with the status unchanged, and
			// stopping the last gives 0 and BACKGROUND.
			if (running == 1) {
				mAppStatus = AppStatus.RETURNED_TO_FOREGROUND;
				mApp.m_bBackgroundCheck = true;
				// The GPS check is sent only when coming back from zero visible activities and
				// saved GPS use is on.
				if(mData.SaveLocate.m_bGPSUse) mApp.sendNowGpsCheck();
			} else if (running > 1) {
				mAppStatus = AppStatus.FOREGROUND;
				mApp.m_bBackgroundCheck = true;
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			running--;
			if (running == 0) {
				mAppStatus = AppStatus.BACKGROUND;
				mApp.m_bBackgroundCheck = false;
			}
		}
	}
}
