/*
 * Settings screen that loads the preference XML, labels each checkbox and list with a summary
 * built from the current AppManager fields, and keeps those fields in step with the user's edits.
 * While the screen is resumed, onSharedPreferenceChanged receives each edit and parses the new
 * value into the matching AppManager field. For most keys it then writes the value again to the
 * JinJuPrefs file through setSharedData and calls the matching Set method, which shows a toast.
 * The AppManager and DataManager singletons are the state this screen shares with the rest of the
 * app. Choosing map option 1 also starts the TMap install check in onOpenTMap.
 */
package belvaNia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import java.util.ArrayList;

import com.skt.Tmap.TMapData;
import com.skt.Tmap.TMapPoint;
import com.skt.Tmap.TMapTapi;
import com.skt.Tmap.TMapView;

import belvaNia.manager.AppManager;
import belvaNia.manager.DataManager;
import belvaNia.preference.QVolumePreference;
import belvaNia.user.QToast;
import belvaNia.util.Util;

public class Option extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

	/**
	 * Name of the private file that setSharedData writes to. It is separate from the store the
	 * preference screen itself edits, which is why each handled change is copied here by hand.
	 */
	public static final String PREFS_NAME = "JinJuPrefs";
	
	//prefs
	private CheckBoxPreference m_CkbReOrderView;
	private ListPreference m_ListSoundOrderAuto;
	private ListPreference m_ListSoundOrderSudong;
	private ListPreference m_ListOrderTextSize;
	private ListPreference m_ListOrderColor;
	private ListPreference m_ListMap;

	private CheckBoxPreference m_CkbOrderDistanceView;
	private CheckBoxPreference m_CkbOrderDMemoView;
	private CheckBoxPreference m_CkbOrderOnlyMyCenter;
	private CheckBoxPreference m_CkbSoundLogin;
	private CheckBoxPreference m_CkbSoundAutoFail;
	private CheckBoxPreference m_CkbSoundGPS;
	
	/**
	 * Singletons shared with the rest of the app. Summaries are built from mApp's fields rather
	 * than from the preference values, so a summary shows what mApp holds; the change listener
	 * updates mApp before each Set call.
	 */
	private AppManager mApp = AppManager.getInstance();
	private DataManager	mData = DataManager.getInstance();
	/**
	 * Opened in initData. setSharedData writes through this single editor and commits after every
	 * put, so each change is stored at once.
	 */
	private SharedPreferences pref;
	private SharedPreferences.Editor edit;
	private	TMapView mMapView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//TMap
		mMapView = new TMapView(this);
		// The map view is created and configured before the preference layout loads; it is not
		// added to any layout here.
		mMapView.setSKTMapApiKey("YOUR_TMAP_API_KEY");
		mMapView.setTMapLogoPosition(TMapView.TMapLogoPositon.POSITION_BOTTOMRIGHT);
		
		// The XML must be loaded before initData, because initData looks each preference up by key
		// and findPreference would return null for keys not yet present.
		addPreferencesFromResource(R.xml.preferences);
		initData();
	}
	

	/**
	 * Looks up every preference by its string-resource key and gives the list items and the volume
	 * item the icon widget layout. Each summary is set from mApp with the toast off, so opening
	 * the screen shows the stored state silently. If the AppManager singleton is null it returns
	 * before touching anything, leaving pref and edit unset.
	 */
	private void initData()
	{
		if (mApp == null) return;
		pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		edit = pref.edit();
		
		m_CkbReOrderView = (CheckBoxPreference)getPreferenceScreen().findPreference(getString(R.string.key_reorder_view));
		SetReOrderView(false);

		m_ListSoundOrderAuto = (ListPreference)getPreferenceScreen().findPreference(getString(R.string.key_sound_auto));
		m_ListSoundOrderAuto.setWidgetLayoutResource(R.layout.preference_item_icon);
		SetSoundAutoOrder(false);

		m_ListSoundOrderSudong = (ListPreference)getPreferenceScreen().findPreference(getString(R.string.key_sound_sudong));
		m_ListSoundOrderSudong.setWidgetLayoutResource(R.layout.preference_item_icon);
		SetSoundSudongOrder(false);

		m_ListOrderTextSize = (ListPreference)getPreferenceScreen().findPreference(getString(R.string.key_order_text_size));
		m_ListOrderTextSize.setWidgetLayoutResource(R.layout.preference_item_icon);
		SetOrderTextSize(false);

		m_ListOrderColor = (ListPreference)getPreferenceScreen().findPreference(getString(R.string.key_order_color));
		m_ListOrderColor.setWidgetLayoutResource(R.layout.preference_item_icon);
		SetOrderColor(false);
		
		m_ListMap = (ListPreference)getPreferenceScreen().findPreference(getString(R.string.key_map_option));
		m_ListMap.setWidgetLayoutResource(R.layout.preference_item_icon);
		SetMapOption(false);
		
		m_CkbOrderDistanceView = (CheckBoxPreference)getPreferenceScreen().findPreference(getString(R.string.key_order_distance_view));
		SetOrderDistanceView(false);

		m_CkbOrderDMemoView = (CheckBoxPreference)getPreferenceScreen().findPreference(getString(R.string.key_order_dmemo_view));
		SetOrderDMemoView(false);

		m_CkbOrderOnlyMyCenter = (CheckBoxPreference)getPreferenceScreen().findPreference(getString(R.string.key_order_only_my_center));
		SetOrderOnlyMyCenter(false);

		m_CkbSoundLogin = (CheckBoxPreference)getPreferenceScreen().findPreference(getString(R.string.key_sound_login));
		SetSoundLogin(false);
		
		m_CkbSoundAutoFail = (CheckBoxPreference)getPreferenceScreen().findPreference(getString(R.string.key_sound_autofail));
		SetSoundAutoFail(false);
		
		m_CkbSoundGPS = (CheckBoxPreference)getPreferenceScreen().findPreference(getString(R.string.key_sound_gps));
		SetSoundGPS(false);
		
	    // The volume item is given the music stream type and the same icon widget as the list
	    // items.
	    QVolumePreference volumePreference = (QVolumePreference) getPreferenceScreen().findPreference(getString(R.string.key_sound_volume));	    
	    volumePreference.setWidgetLayoutResource(R.layout.preference_item_icon);
	    volumePreference.setStreamType(AudioManager.STREAM_MUSIC);
	}	
	
	/**
	 * Each checkbox Set method picks one of two fixed labels from the matching AppManager flag and
	 * shows it as the summary. It repeats the label in a toast only when bToast is true: true from
	 * the change listener, false from initData.
	 */
	private void SetReOrderView(boolean bToast)
	{
		String str = (mApp.m_bReOrderView) ? "재접수오더 보임" : "재접수오더 숨김"; 
		m_CkbReOrderView.setSummary(str);
		if (bToast) ViewToast(str);
	}
	private void SetOrderDistanceView(boolean bToast)
	{
		String str = (mApp.m_bOrderDistanceView) ? "거리 표시함" : "거리 표시안함"; 
		m_CkbOrderDistanceView.setSummary(str);
		if (bToast) ViewToast(str);
	}
	private void SetOrderDMemoView(boolean bToast)
	{
		String str = (mApp.m_bOrderDMemoView) ? "도착지 표시함" : "도착지 표시안함"; 
		m_CkbOrderDMemoView.setSummary(str);
		if (bToast) ViewToast(str);
	}
	private void SetOrderOnlyMyCenter(boolean bToast)
	{
		String str = (mApp.m_bOrderOnlyMyCenter) ? "소속오더 보기" : "전체오더 보기"; 
		m_CkbOrderOnlyMyCenter.setSummary(str);
		if (bToast) ViewToast(str);
	}
	private void SetOrderTextSize(boolean bToast)
	{
		// The size is formatted as a decimal; for example, m_OrderTextSize 18 puts '18 사이즈' into
		// the label.
		String str = String.format("현재 글자 크기는 '%d 사이즈' 입니다.", mApp.m_OrderTextSize);
		m_ListOrderTextSize.setSummary(str);
		if (bToast) ViewToast(str);
	}
	
	/**
	 * The stored color index picks the label from the list's visible entries. An index equal to or
	 * past the entry count, for example 3 with three entries, leaves the previous summary in place
	 * and shows no toast.
	 */
	private void SetOrderColor(boolean bToast)
	{
		String	str;
		CharSequence[] entries = m_ListOrderColor.getEntries();
		
		if (mApp.m_OrderColor < entries.length)
		{
			str = String.format("선택된 색상 : %s", entries[mApp.m_OrderColor]);
			m_ListOrderColor.setSummary(str);
			if (bToast) ViewToast(str);
		}
	}

	/**
	 * Same index-to-entry lookup and range check as SetOrderColor, applied to the automatic-order
	 * sound.
	 */
	private void SetSoundAutoOrder(boolean bToast)
	{
		String	str;
		CharSequence[] entries = m_ListSoundOrderAuto.getEntries();
		
		if (mApp.m_SoundAutoOrder < entries.length)
		{
			str = String.format("선택된 소리 : %s", entries[mApp.m_SoundAutoOrder]);
			m_ListSoundOrderAuto.setSummary(str);
			if (bToast) ViewToast(str);
		}
	}

	private void SetSoundSudongOrder(boolean bToast)
	{
		String	str;
		CharSequence[] entries = m_ListSoundOrderAuto.getEntries();
		
		if (mApp.m_SoundSuDongOrder < entries.length)
		{
			str = String.format("선택된 소리 : %s", entries[mApp.m_SoundSuDongOrder]);
			m_ListSoundOrderSudong.setSummary(str);
			if (bToast) ViewToast(str);
		}
	}
	
	private void SetSoundLogin(boolean bToast)
	{
		String str = (mApp.m_bSoundLogin) ? "로그인시 소리남" : "로그인시 소리안남"; 
		m_CkbSoundLogin.setSummary(str);
		if (bToast) ViewToast(str);
	}

	private void SetSoundAutoFail(boolean bToast)
	{
		String str = (mApp.m_bSoundAutoFail) ? "자동배차실패시 소리남" : "자동배차실패시 소리안남"; 
		m_CkbSoundAutoFail.setSummary(str);
		if (bToast) ViewToast(str);
	}
	
	private void SetSoundGPS(boolean bToast)
	{
		String str = (mApp.m_bSoundGPS) ? "GPS변경시 소리남" : "GPS변경시 소리안남"; 
		m_CkbSoundGPS.setSummary(str);
		if (bToast) ViewToast(str);
	}
	
	/**
	 * Same lookup for the map choice; the summary changes only when m_MapOption is below the entry
	 * count.
	 */
	private void SetMapOption(boolean bToast)
	{
		String	str;
		CharSequence[] entries = m_ListMap.getEntries();
	
		if (mApp.m_MapOption < entries.length)
		{
			str = String.format("선택된 지도 : %s", entries[mApp.m_MapOption]);
			m_ListMap.setSummary(str);
			if (bToast) ViewToast(str);
		}
	}
	
	private void ViewToast(String mes)
	{
		QToast.showToast(getBaseContext(), mes);
	}
	@Override
	protected void onResume() {
		// The listener is registered only while the screen is in the foreground. Edits made while
		// it is paused never reach onSharedPreferenceChanged.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}
	
	/**
	 * Compares the changed key with each preference's string-resource key and handles the first
	 * match; a key that matches none is ignored. List values arrive as strings and are parsed with
	 * Integer.valueOf, so "2" becomes 2, and a non-numeric value throws NumberFormatException.
	 * Defaults for a missing key differ: false for reorder view and login sound, true for the
	 * other checkboxes, and "0" for the lists.
	 */
	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
    	if (key.equals(getString(R.string.key_reorder_view)))
    	{
    		// Unlike the other items, this change is only copied into mApp and is not written to
    		// JinJuPrefs.
    		mApp.m_bReOrderView = sharedPreferences.getBoolean(key, false); 
    		SetReOrderView(true);
    	}
    	else if (key.equals(getString(R.string.key_sound_auto)))
    	{
    		String str = sharedPreferences.getString(key, "0");
    		mApp.m_SoundAutoOrder = Integer.valueOf(str);
    		// Plays the chosen sound index through the activity held by AppManager right away,
    		// before the value is saved.
    		mApp.mActivity.onSoundPlayOrder(mApp.m_SoundAutoOrder);
    		setSharedData(getString(R.string.key_sound_auto), mApp.m_SoundAutoOrder);
    		SetSoundAutoOrder(true);
    	}
    	
    	else if (key.equals(getString(R.string.key_sound_sudong)))
    	{
    		String str = sharedPreferences.getString(key, "0");
    		mApp.m_SoundSuDongOrder = Integer.valueOf(str);
    		mApp.mActivity.onSoundPlayOrder(mApp.m_SoundSuDongOrder);
    		setSharedData(getString(R.string.key_sound_sudong), mApp.m_SoundSuDongOrder);
    		SetSoundSudongOrder(true);
    	}
    	else if (key.equals(getString(R.string.key_order_text_size)))
    	{
    		String str = sharedPreferences.getString(key, "0");
    		mApp.m_OrderTextSize = Integer.valueOf(str);
    		setSharedData(getString(R.string.key_order_text_size), mApp.m_OrderTextSize);
    		SetOrderTextSize(true);
    	}
    	else if (key.equals(getString(R.string.key_order_color)))
    	{
    		String str = sharedPreferences.getString(key, "0");
    		mApp.m_OrderColor = Integer.valueOf(str);
    		setSharedData(getString(R.string.key_order_color), mApp.m_OrderColor);
    		SetOrderColor(true);
    		// Raises AppManager's theme-update flag after the color index is stored.
    		mApp.m_bThemeUpdate = true;
    	}
    	else if (key.equals(getString(R.string.key_order_distance_view)))
    	{
    		mApp.m_bOrderDistanceView = sharedPreferences.getBoolean(key, true);
    		setSharedData(getString(R.string.key_order_distance_view), mApp.m_bOrderDistanceView);
    		SetOrderDistanceView(true);
    	}
    	else if (key.equals(getString(R.string.key_order_dmemo_view)))
    	{
    		mApp.m_bOrderDMemoView = sharedPreferences.getBoolean(key, true);
    		setSharedData(getString(R.string.key_order_dmemo_view), mApp.m_bOrderDMemoView);
    		SetOrderDMemoView(true);
    	}
    	else if (key.equals(getString(R.string.key_order_only_my_center)))
    	{
    		mApp.m_bOrderOnlyMyCenter = sharedPreferences.getBoolean(key, true);
    		setSharedData(getString(R.string.key_order_only_my_center), mApp.m_bOrderOnlyMyCenter);
    		SetOrderOnlyMyCenter(true);
    	}
    	else if (key.equals(getString(R.string.key_sound_login)))
    	{
    		mApp.m_bSoundLogin = sharedPreferences.getBoolean(key, false);
    		setSharedData(getString(R.string.key_sound_login), mApp.m_bSoundLogin);
    		SetSoundLogin(true);
    	}
    	else if (key.equals(getString(R.string.key_sound_autofail)))
    	{
    		mApp.m_bSoundAutoFail = sharedPreferences.getBoolean(key, true);
    		setSharedData(getString(R.string.key_sound_autofail), mApp.m_bSoundAutoFail);
    		SetSoundAutoFail(true);
    	}
    	else if (key.equals(getString(R.string.key_sound_gps)))
    	{
    		mApp.m_bSoundGPS = sharedPreferences.getBoolean(key, true);
    		setSharedData(getString(R.string.key_sound_gps), mApp.m_bSoundGPS);
    		SetSoundGPS(true);
    	}
    	else if (key.equals(getString(R.string.key_map_option)))
    	{
    		String str = sharedPreferences.getString(key, "0");
    		mApp.m_MapOption = Integer.valueOf(str);
    		// Value 1 starts the TMap check before the value is saved; any other value is only
    		// saved and labeled.
    		if (mApp.m_MapOption == 1) 	onOpenTMap();
    		setSharedData(getString(R.string.key_map_option), mApp.m_MapOption);
    		SetMapOption(true);
    	}
	}
	/**
	 * Booleans are stored with putBoolean, and anything else is cast to Integer, so a value of
	 * another type throws ClassCastException. List choices therefore land in JinJuPrefs as ints,
	 * while the preference screen keeps them as strings.
	 */
	private void setSharedData(String key, Object value)
	{
		if (value instanceof Boolean)
		{
			edit.putBoolean(key, (Boolean) value);
			edit.commit();
		}
		else 
		{
			edit.putInt(key, (Integer) value);
			edit.commit();
		}
	}
	
	/**
	 * Converts the saved location through Util and asks TMapTapi whether the TMap app is
	 * installed. If it is, nothing more happens. If not, a dialog offers the install, and OK
	 * starts a background thread that fetches TMap's download URL list and opens the entry at
	 * index 1 with ACTION_VIEW. Any exception in that thread is caught and dropped, so a failure
	 * shows nothing to the user.
	 */
	private void onOpenTMap()
	{
		double Longitude = Util.getLongitude(mData.SaveLocate.m_X);
		double Latitude = Util.getLatitude(mData.SaveLocate.m_Y);
		new TMapPoint(Latitude, Longitude);
		new TMapData();
		TMapTapi tmaptapi = new TMapTapi(this);
		
		boolean bInstall = tmaptapi.isTmapApplicationInstalled();
		if (bInstall == false)//설치가 안되어 있다면..
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("알림");
			builder.setMessage("티맵을 설치하시겠습니까?");

			// The click listener and the thread need the activity itself, because inside them
			// "this" refers to the anonymous class.
			Option context = this;
			
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{	
					new Thread()
					{ 
						@Override
						public void run() 
						{ 
							try
							{
								TMapTapi tmaptapi = new TMapTapi(context);
								ArrayList<String> listgetTMapDownUrl = tmaptapi.getTMapDownUrl();
								Uri url = Uri.parse(listgetTMapDownUrl.get(1));				
								Intent it = new Intent(Intent.ACTION_VIEW, url);
								startActivity(it);
							}
							catch (Exception e)
							{
								
							}
						}
					}.start();
				}
			});
	        
	        builder.setNegativeButton(R.string.cancel,null);
	        builder.show();
	       
		}
	}
}
