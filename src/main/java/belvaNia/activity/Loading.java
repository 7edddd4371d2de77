/*
 * Shows the startup screen and decides where a launch goes: it checks the exit flag, GPS and
 * automatic time, then either runs permission checks or jumps straight to the main activity when
 * already logged in. Permission checks run as a chain of nested checks that ends in initGetData,
 * which loads saved settings into mApp and mData, resolves the phone number, starts the background
 * service and connects. Denied permissions set mApp.m_bAppExit, and the next onResume reacts to
 * that flag by shutting the process down. Settings live in one private SharedPreferences file,
 * read by getSharedData and written back by setSharedData.
 */
package belvaNia.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.Window;

import java.util.List;

import belvaNia.manager.AppManager;
import belvaNia.service.BackgroundService;
import belvaNia.update.UpdateManager;
import belvaNia.user.QToast;

public class Loading extends Base {

	/**
	 * Name of the private preferences file shared by every getter and setter below; renaming it
	 * would orphan previously saved settings.
	 */
	public static final String PREFS_NAME = "JinJuPrefs";	// Riders Save Data
	/**
	 * Set only when onResume finds a login flag without a confirmed login; until then
	 * onBackPressed ignores the back key.
	 */
	boolean bBackPressed;
	
	/**
	 * requestWindowFeature must come before setContentView, or Android throws when the feature is
	 * requested.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.screen_loading);        
        setProgressBarIndeterminateVisibility(true);
	}
	
	@Override
	public void onRecvAutoUpdate(Message msg) {
		onAutoUpdate();
	}
	
	@Override
	protected void onResume() {
		
		// The socket is dropped before the checks run, so the connection is rebuilt later by
		// initGetData through mApp.doConnect.
		if(mApp.mSock != null) {
			mApp.mSock.disConnect();
		}
		
		super.onResume();
		// 앱 종료 체크
		if (mApp.m_bAppExit && !mApp.m_bAutoUpdate)	{
			onKillProcess();
			return;
		}
		// GPS 사용 여부 설정 획인.
		if ( !BackgroundService.useGps(this)) {
			QToast.showToast(this,"[GPS 위성 사용]을 체크해주세요.");
			return;
		}
		// 자동 시간 설정
		if ( !AppManager.isTimeAutomatic(this)) {
			QToast.showToast(this,"시간을 자동설정으로 변경해주세요.");
			onKillProcess();
			return;
		}
		// 자동 로그인 설정.
		if(!mData.DataLogin.m_bLogin){
			mApp.m_bForegroundCheck = true;
			setSharedForegroundCheckData();
			onStartProcess();
		}else{
			if (mApp.m_bLoginOK && mData!=null) {
				if(mData.DataOCount.m_AccCount > 0){
					mApp.onChangeRestartMainActivity("TAB_DONE");
				}else{
					mApp.onChangeRestartMainActivity("TAB_NOTICE");
				}
				
			}else{
				bBackPressed = true;
			}	
		}		
	}
	
	@Override
	public void onDestroy() {		
		super.onDestroy();
	}
	
	/**
	 * Startup currently consists only of the permission chain; initGetData is reached only at its
	 * end.
	 */
	private void onStartProcess() {
		onPermissionCheck();
	}
	
	/**
	 * Settings are saved only for a logged-in user, and the phone number only when one was kept.
	 * Then the task goes to the back, the service stops, the activity finishes, and ProcessKill
	 * runs last so earlier steps are not cut off.
	 */
	private void onKillProcess() {
		if(mData.DataLogin.m_bLogin) {
			initSetData();
		}
		if (!mApp.m_str_save_phone_num.equals("")) {
			setPhoneNumSharedData();
		}
		
		moveTaskToBack( true );
        mApp.doStopService( getBaseContext() );
		finish();
		ProcessKill();	// 프로세스 죽이기.
	}
	
	@Override
	public void onBackPressed() {
		if(bBackPressed) {
			AlertAppExit();			
		}
	}
	
	// ========================================
	// 자동 업데이트 
	// ========================================
	private void onAutoUpdate(){
		// The attempt count is passed in before being stored plus one; for example a stored 0
		// reaches UpdateManager as 0 and is saved as 1.
		int  tryUpdateCount = mConfig.get( R.string.key_try_update_cnt, 0 );
		
		new UpdateManager( Loading.this, tryUpdateCount, 
				new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Only what == 0 is acted on; other message codes from the update manager are
				// ignored here.
				if( msg.what == 0 ) { // app exit
					onKillProcess();					 
				}
			}
		});
		
		mConfig.set( R.string.key_try_update_cnt, ++tryUpdateCount);
	}
	
	/**
	 * If the device gives no number, the number saved earlier is used. If both are empty, the user
	 * is sent to RiderPhoneUpdate and nothing else runs. The service is started before the
	 * connection.
	 */
	public void initGetData(){
		getSharedData();
		mApp.m_PhoneNumber = getPhoneNumber();
		
		if(mApp.m_PhoneNumber.equals("")){
			if(mApp.m_str_save_phone_num.equals("")){
				startActivity(new Intent(this,RiderPhoneUpdate.class));
				finish();
				return;
			}else{
				mApp.m_PhoneNumber = mApp.m_str_save_phone_num;
			}
		}
		
		mApp.m_PhoneModel = getPhoneModel();
		// 모델 소리 예외.
		onSoundCheckModel();
		// 설치된 어플 이름 저장.
		onPackageGetName();
		// Service 시작
        mApp.doStartService(getBaseContext());

        // 접속 시작.
        mApp.doConnect();
	}
	
	// =====================================
	// 모델명 소리 처리할 것 넣기
	// =====================================
	private void onSoundCheckModel() {
		// True when Build.MODEL contains any of the listed model strings, found by substring
		// search, otherwise false.
		mApp.m_bSoundNotModel = Build.MODEL.indexOf("LG-F700") != -1 ? true : Build.MODEL.indexOf("LG-F720") != -1 ? true : Build.MODEL.indexOf("LG-F770") != -1 ? true : Build.MODEL.indexOf("LG-F740") != -1 ? true : Build.MODEL.indexOf("LG-F800") != -1 ? true : Build.MODEL.indexOf("LG-F600") != -1 ? true : Build.MODEL.indexOf("LG-F500") != -1 ? true : false;
		
		// The major version is the text before the first dot, e.g. "8.1.0" gives 8, so any release
		// of 7 or later also sets the flag.
		String release = Build.VERSION.RELEASE;
		if (release != null) {
			String[] ver = release.split("\\.");
			if( ver.length > 0 ) {
				int n = Integer.valueOf( ver[0] );
				if (n >= 7) {
					mApp.m_bSoundNotModel = true;
				}
			}
		}
	}

	// ========================================
	// 설치된 어플 패키지 이름 알아오기.
	// ========================================
	private void onPackageGetName(){
		// List of all installed app packages
		List<ApplicationInfo> applications = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		// Only packages with a launch intent are kept. They are appended to mData.ListPackageApps
		// without clearing it first, so a second call adds the same names again.
		for (int i = 0; i < applications.size(); i++) {
			String packageName = applications.get(i).packageName;

		    // Check if this package is launchable
		    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
		    if (launchIntent != null) {
		    	mData.ListPackageApps.add(packageName);
		    }
		}		
	}
	
	/**
	 * Clearing m_bForegroundCheck before the save means the stored foreground flag is false after
	 * an exit.
	 */
	private void initSetData()
	{
		// 값 설정
		mApp.m_bForegroundCheck = false;
		setSharedData();
	}
	
	// ===================================
	// Data Riders 셋팅값 불러오기.
	// ===================================
	public void getSharedData() {
		// Several entries here are fixed rather than loaded: the manual radius is always 0, the
		// auto radius read from storage is overwritten with 100, and auto call is always false.
		// The key_call lookup leaves nVal at 0 and assigns nothing. Defaults apply on first run,
		// e.g. text size 26 and map radius 300.
		SharedPreferences settings = getSharedPreferences( PREFS_NAME, MODE_PRIVATE);
		int nVal = 0;
		
		// 수동반경거리.
		String key = getString( R.string.key_sudong_radius );
		nVal = 0;
		mData.SaveLocate.m_SuDongRadius = nVal;
		// 자동반경거리.
		key = getString( R.string.key_audo_radius2 );
		nVal = settings.getInt( key, 100);
		mData.SaveLocate.m_AutoRadius = nVal;
		mData.SaveLocate.m_AutoRadius = 100;
		// 자동 여부.
		key = getString( R.string.key_auto );
		mData.SaveLocate.m_bAutoCall = false;
		// 전화 옵션
		key = getString( R.string.key_call );
		nVal = 0;
		// 콜주문 출력여부 설정 값.
		key = getString( R.string.key_reorder_view );
		boolean bVal = settings.getBoolean( key, true );
		mApp.m_bReOrderView = bVal;
		// 외부 지원콜 설정값.
		key = getString( R.string.key_outsider_order );
		bVal = settings.getBoolean( key, true );
		mApp.m_bOutsiderOrder = bVal;
		// 콜주문 자동주문 소리 값.
		key = getString( R.string.key_sound_auto );
		nVal = settings.getInt( key, 5 );
		mApp.m_SoundAutoOrder = nVal;
		// 콜주문 수동주문 소리 값.
		key = getString( R.string.key_sound_sudong );
		nVal = settings.getInt( key, 2 );
		mApp.m_SoundSuDongOrder = nVal;
		// 콜주문 글자크기 값.
		key = getString( R.string.key_order_text_size );
		nVal = settings.getInt( key, 26 );
		mApp.m_OrderTextSize = nVal;
		// 콜주문 색상
		key = getString( R.string.key_order_color );
		nVal = settings.getInt( key, 6 );
		mApp.m_OrderColor = nVal;
		// 콜주문 정렬하기.
		key = getString( R.string.key_order_sort );
		nVal = settings.getInt( key, 1 );
		mApp.m_OrderSort = nVal;
		// 콜주문 거리보기.
		key = getString( R.string.key_order_distance_view );
		bVal = settings.getBoolean( key, true );
		mApp.m_bOrderDistanceView = bVal;
		// 콜주문 메모 보기.
		key = getString( R.string.key_order_dmemo_view );
		bVal = settings.getBoolean( key, true );
		mApp.m_bOrderDMemoView = bVal;
		// 콜주문 자기지점 최우선 정렬.
		key = getString( R.string.key_order_only_my_center );
		bVal = settings.getBoolean( key, false );
		mApp.m_bOrderOnlyMyCenter = bVal;
		// 지도 반경 중심 값 불려오기.
		key = getString( R.string.key_map_radius );
		nVal = settings.getInt( key, 300 );
		mApp.m_MapRadius = nVal;
		// SoundLogin
		key = getString( R.string.key_sound_login );
		bVal = settings.getBoolean( key, false );
		mApp.m_bSoundLogin = bVal;
		// SoundAutoReturn
		key = getString( R.string.key_sound_autofail );
		bVal = settings.getBoolean( key, true );
		mApp.m_bSoundAutoFail = bVal;
		// SoundGps
		key = getString( R.string.key_sound_gps );
		bVal = settings.getBoolean( key, true );
		mApp.m_bSoundGPS = bVal;
		// Foreground service
		key = getString( R.string.key_foreground_service );
		// Defaults to true, but onResume forces and saves true before this is read when not logged
		// in.
		bVal = settings.getBoolean( key, true );			// 백그라운드 체크할지 체크함.
		mApp.m_bForegroundCheck = bVal;
		// 번호 읽기 저장
		key = getString( R.string.key_save_phone_num );
		// An empty string means no saved number; onKillProcess and initGetData both test for that.
		mApp.m_str_save_phone_num = settings.getString( key, "" );
		// 지도 읽기 저장
		key = getString( R.string.key_map_option );
		nVal = settings.getInt( key, 0 );
		mApp.m_MapOption = nVal;
		// 콜지역배정 설정
		getSharedDataRiderLocate();		
	}
	
	/**
	 * Writes only the foreground flag so that value survives even if setSharedData never runs;
	 * commit writes synchronously before returning.
	 */
	public void setSharedForegroundCheckData(){
		SharedPreferences settings = getSharedPreferences( PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor ed = settings.edit();
		String key = null; 	
		// 백그라운드 체크값 처리.
		key = getString( R.string.key_foreground_service );
		ed.putBoolean(key, mApp.m_bForegroundCheck);

		ed.commit();		
	}

	// ===================================
	// Data Riders 셋팅 값 등록
	// ===================================
	public void setSharedData() 
	{		
		// Mirrors getSharedData key by key, except that key_call is always stored as 2 and the
		// area slots are not written here.
		SharedPreferences settings = getSharedPreferences( PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor ed = settings.edit();
		String key = null; 	
		int  nVal = 0;
		// 수동반경거리 처리
		key = getString( R.string.key_sudong_radius );
		nVal = mData.SaveLocate.m_SuDongRadius;
		ed.putInt(key, nVal);
		// 자동반경거리 처리.
		key = getString( R.string.key_audo_radius2 );
		nVal = mData.SaveLocate.m_AutoRadius;
		ed.putInt(key, nVal);
		// 자동 수락 처리
		key = getString( R.string.key_auto );
		ed.putBoolean(key, mData.SaveLocate.m_bAutoCall);
		// 콜 수신 전화 클릭.
		key = getString( R.string.key_call );
		ed.putInt(key, 2);
		// 콜주문 출력하기 설정.
		key = getString( R.string.key_reorder_view );
		ed.putBoolean(key, mApp.m_bReOrderView);
		// 외부 지원콜 설정값.
		key = getString( R.string.key_outsider_order );
		ed.putBoolean(key, mApp.m_bOutsiderOrder);
		// 콜 수신 수동 소리.
		key = getString( R.string.key_sound_sudong );
		ed.putInt(key, mApp.m_SoundSuDongOrder);
		// 콜 수신 자동 소리.
		key = getString( R.string.key_sound_auto );
		ed.putInt(key, mApp.m_SoundAutoOrder);
		// 콜 수신 글자 크기.
		key = getString( R.string.key_order_text_size );
		ed.putInt(key, mApp.m_OrderTextSize);
		// 콜 수신 출력 거리 유무 설정값.
		key = getString( R.string.key_order_distance_view );
		ed.putBoolean(key, mApp.m_bOrderDistanceView);
		// 콜수신 메모 유무 설정값.
		key = getString( R.string.key_order_dmemo_view );
		ed.putBoolean(key, mApp.m_bOrderDMemoView);
		// 콜수신 자기지점 주문(강제) 설정값
		key = getString( R.string.key_order_only_my_center );
		ed.putBoolean(key, mApp.m_bOrderOnlyMyCenter);		
		// 콜주문 색상
		key = getString( R.string.key_order_color );
		ed.putInt(key, mApp.m_OrderColor);
		// 콜주문 정렬하기.
		key = getString( R.string.key_order_sort );
		ed.putInt(key, mApp.m_OrderSort);
		// 지도 반경 중심 값 설정.
		key = getString( R.string.key_map_radius );
		ed.putInt(key, mApp.m_MapRadius);
		// sound Login
		key = getString( R.string.key_sound_login );
		ed.putBoolean(key, mApp.m_bSoundLogin);
		// Sound AutoFail
		key = getString( R.string.key_sound_autofail );
		ed.putBoolean(key, mApp.m_bSoundAutoFail);
		// Sound GPS
		key = getString( R.string.key_sound_gps );
		ed.putBoolean(key, mApp.m_bSoundGPS);
		// 백그라운드 체크값 처리.
		key = getString( R.string.key_foreground_service );
		ed.putBoolean(key, mApp.m_bForegroundCheck);
		// 번호 읽기 처리.
		key = getString( R.string.key_save_phone_num );
		ed.putString(key, mApp.m_str_save_phone_num);
		// 지도 설정 값.
		key = getString( R.string.key_map_option );
		ed.putInt(key, mApp.m_MapOption);
		// commit is synchronous, which matters because onKillProcess ends the process right after
		// saving.
		ed.commit();
	}
	
	/**
	 * Saves only the kept phone number, so it is stored even when the user is not logged in.
	 */
	public void setPhoneNumSharedData()
	{
		SharedPreferences settings = getSharedPreferences( PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor ed = settings.edit();
		String key = null; 	
		// 번호 저장하기 처리.
		key = getString( R.string.key_save_phone_num );
		ed.putString(key, mApp.m_str_save_phone_num);

		ed.commit();
	}
	
	/**
	 * Reads four fixed area slots, numbered 0 to 3, into mData.DataCaba, e.g. slot 2 uses
	 * "qtec_caba_area_2_id" and "qtec_caba_area_2_nm". A missing slot gives id 0 and an empty
	 * name.
	 */
	public void getSharedDataRiderLocate() {
		SharedPreferences settings = getSharedPreferences( PREFS_NAME, MODE_PRIVATE);
		int i,nVal = 0;
		for(i=0;i<4;i++){		
			nVal = settings.getInt("qtec_caba_area_"+i+"_id", 0);
			mData.DataCaba.mArId[i] = nVal;
			mData.DataCaba.mArName[i] = settings.getString("qtec_caba_area_"+i+"_nm", "");
		}
	}

	/**
	 * Returns "" when all three permissions are missing or the line number is null; otherwise the
	 * country prefix is replaced, e.g. "+821012345678" becomes "01012345678".
	 */
	public String getPhoneNumber(){
		TelephonyManager phoneMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED 
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			// 전화번호 획득을 위한 권한이 승인되지 않았음.
			return "";
		}
		else
		{
			// 전화번호 권한이 설정되어 있을때.  	
			String s = "";
			s = phoneMgr.getLine1Number();
			if(s == null) return "";
			
			return "" + s.replace( "+82", "0" );
		}		
	}

	//==========================================================
	// 권한 체크
	//==========================================================
	private void onPermissionCheck() {
		
		// Each step goes deeper only when mApp.onPermissionCheck returns true for that permission.
		// A false result ends this pass, and the chain restarts on the next onResume.
		if ( mApp.onPermissionCheck( Manifest.permission.READ_PHONE_NUMBERS, PERMISSION_REQUEST_READ_PHONE ) ) {
			if ( mApp.onPermissionCheck( Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSIONS_REQUEST_ACCESS_STORE ) ) {
				if ( mApp.onPermissionCheck( Manifest.permission.READ_PHONE_STATE, PERMISSIONS_REQUEST_READ_PHONE_STATE ) ) {
					if ( mApp.onPermissionCheck( Manifest.permission.ACCESS_FINE_LOCATION, PERMISSIONS_REQUEST_ACCESS_LOCATION ) ) {
						if ( mApp.onPermissionCheck( Manifest.permission.CALL_PHONE, PERMISSIONS_REQUEST_ACTION_CALL ) ) {
							
							PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
							// Below Android M there is no battery optimization check, so the value
							// stays true and the step is skipped.
							boolean ignoringBatteryOptimizations = true;
							if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
								ignoringBatteryOptimizations = pm.isIgnoringBatteryOptimizations( getPackageName() );
							}
							// isIgnoringBatteryOptimizations - true : 권한 수락, false : 권한 거절.
							if ( !ignoringBatteryOptimizations ) {
								// Opening the system prompt leaves this activity. Returning to it
								// fires onResume, which runs the chain again.
								Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
								intent.setData(Uri.parse("package:" + getPackageName()));
								startActivity(intent);
								return;
							}

							// 항상 보기 유지
							if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
								if ( !Settings.canDrawOverlays( this ) ) {
									Intent intent = new Intent( Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName() ) );
									// Its answer comes back through onActivityResult, not
									// onRequestPermissionsResult.
									startActivityForResult( intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
									return;
						        }
							}							
							
							// Reached only when every permission, the battery exemption and the
							// overlay right are in place.
							initGetData();
						}
					}
				}
			}			
		}		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The overlay settings screen answers here; its check is case 105 below.
		if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE)
			onRequestPermissionsResult(requestCode, new String[0], new int[0]);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
		case PERMISSIONS_REQUEST_ACCESS_LOCATION:
			// An empty result array, as from a cancelled request, counts as a denial and sets the
			// exit flag, which onResume then acts on.
			if  ((grantResults.length > 0)
					&& (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
			} else {
				mApp.m_bAppExit = true;
			}
			break;
		case PERMISSIONS_REQUEST_ACTION_CALL: {
			if (!((grantResults.length > 0)
					&& (grantResults[0] == PackageManager.PERMISSION_GRANTED))) {
				mApp.m_bAppExit = true;
			}
			break;
		}
		case PERMISSIONS_REQUEST_READ_PHONE_STATE: {
			if (!((grantResults.length > 0)
					&& (grantResults[0] == PackageManager.PERMISSION_GRANTED))) {
				mApp.m_bAppExit = true;
			}
			break;
		}
		case PERMISSIONS_REQUEST_ACCESS_STORE: {
			if (!((grantResults.length > 0)
					&& (grantResults[0] == PackageManager.PERMISSION_GRANTED))) {
				mApp.m_bAppExit = true;
			}
			break;
		}
		// A missing overlay right only shows a toast; it does not set the exit flag, so the chain
		// simply stops at the overlay step again.
		case ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE: {
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
				if ( !Settings.canDrawOverlays( this ) ) {
					mApp.ViewToast( "사용 체크 해야 어플 사용이 가능합니다." );
				}
			}
			break;
		}
		case PERMISSION_REQUEST_READ_PHONE: {
			if (!((grantResults.length > 0)
					&& (grantResults[0] == PackageManager.PERMISSION_GRANTED))) {
				mApp.m_bAppExit = true;
			}
			break;
		}
		}
	}
	
	/**
	 * Returns the device model as reported by the system; onSoundCheckModel reads Build.MODEL
	 * directly instead.
	 */
	private String getPhoneModel(){
		return Build.MODEL;
	}
	
}
