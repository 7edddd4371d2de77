package belvaNia.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import java.util.List;
import java.util.Locale;

import belvaNia.activity.R;
import belvaNia.manager.AppManager;
import belvaNia.manager.DataManager;
import belvaNia.manager.Protocol;
import belvaNia.sound.MediaManager;
import belvaNia.sound.SoundManager;

/**
 * Runs while the rider is logged in: follows the GPS and network positions into mData.SaveGPS
 * (AppManager.sendGPSPos reports them every 10 s), tells the front screen through
 * onRecvRiderPos (CMD_RIDER_POS, Protocol.GPS_*), names the current place, and plays the app's
 * sounds.
 */
public class BackgroundService extends Service {

	private static final int NOTIFICATION_ID = 10049;
	private static final String CHANNEL_ID = "belvaNia_background";
	/** A network fix replaces GPS only when no GPS fix came for this long. **/
	private static final long GPS_LOST_TIME = 60 * 1000;

	private AppManager mApp = null;
	private DataManager mData = null;
	private LocationManager m_location = null;
	private long m_GPSTime = 0;

	private SoundManager mSound = null;
	private MediaManager mMedia = null;

	LocationListener GPS_LocationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			onLocation(location, true);
		}
		public void onProviderDisabled(String provider) {
			// The app cannot be used without GPS: the front screen shows the exit alert.
			mData.SaveGPS.m_bGPSState = false;
			mData.SaveGPS.m_bGPSProvider = false;
			mApp.SendRecvEvent(Protocol.CMD_RIDER_POS, Protocol.GPS_LOCATE_FAIL);
		}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	LocationListener NETWORK_LocationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			onLocation(location, false);
		}
		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mApp = AppManager.getInstance();
		mData = DataManager.getInstance();
		mApp.setService(this);

		mSound = new SoundManager();
		mSound.init(this);
		mMedia = new MediaManager();
		mMedia.init(this);

		if (mApp.m_bForegroundCheck) {
			onStartForeground();
		}
		setLocationManager();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (m_location != null) {
			m_location.removeUpdates(GPS_LocationListener);
			m_location.removeUpdates(NETWORK_LocationListener);
		}
		mSound.release();
		mMedia.release();
		if (mApp.mService == this) {
			mApp.setService(null);
		}
		super.onDestroy();
	}

	public static boolean useGps(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * (Re)registers both providers, every 5 s or 10 m as MapDisplay does. With no position yet,
	 * the last known GPS fix is taken at once.
	 */
	public void setLocationManager() {
		m_location = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		m_location.removeUpdates(GPS_LocationListener);
		m_location.removeUpdates(NETWORK_LocationListener);

		m_location.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, NETWORK_LocationListener);
		m_location.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10.0f, GPS_LocationListener);

		if (!mData.SaveGPS.m_bGPSState) {
			Location last = m_location.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last != null) {
				onLocation(last, true);
			}
		}
	}

	/**
	 * arg1 sent to the screen: GPS_LOCATE_UPDATE for the first fix, GPS_MODE_UPDATE or
	 * NETWORK_MODE_UPDATE when the provider in use changes, GPS_LOCATE_STAY otherwise.
	 */
	private void onLocation(Location location, boolean bGps) {
		long now = SystemClock.elapsedRealtime();
		if (bGps) {
			m_GPSTime = now;
		} else if (mData.SaveGPS.m_bGPSProvider && now - m_GPSTime < GPS_LOST_TIME) {
			return;
		}

		int nEvent = Protocol.GPS_LOCATE_STAY;
		if (!mData.SaveGPS.m_bGPSState) {
			nEvent = Protocol.GPS_LOCATE_UPDATE;
		} else if (mData.SaveGPS.m_bGPSProvider != bGps) {
			nEvent = bGps ? Protocol.GPS_MODE_UPDATE : Protocol.NETWORK_MODE_UPDATE;
		}

		mData.SaveGPS.m_TempLatitude = location.getLatitude();
		mData.SaveGPS.m_TempLongitude = location.getLongitude();
		mData.SaveGPS.m_TempAltitude = location.getAltitude();
		mData.SaveGPS.m_ProviderName = location.getProvider();
		mData.SaveGPS.m_bGPSProvider = bGps;
		mData.SaveGPS.m_bNetworkProvider = !bGps;
		mData.SaveGPS.m_bGPSState = true;

		mApp.SendRecvEvent(Protocol.CMD_RIDER_POS, nEvent);
	}

	/**
	 * Names the current place while GPS positioning is in use (a chosen area keeps its own name):
	 * the name the server gave for the last reported position, else the phone's geocoder. The
	 * region (first part of the address) prefixes the address searches. Runs off the calling
	 * thread, as the geocoder may go to the network. GPS_LOCATE_UPDATE has the open order tab
	 * show the name at once.
	 */
	public void getLocationAddress() {
		if (!mData.SaveLocate.m_bGPSUse) return;

		final String sName = mData.SaveGPS.m_Name;
		final double lat = mData.SaveGPS.m_TempLatitude;
		final double lng = mData.SaveGPS.m_TempLongitude;

		new Thread(new Runnable() {
			@Override
			public void run() {
				String sLocateName = sName;
				try {
					if (lat > 0 && lng > 0 && Geocoder.isPresent()) {
						List<Address> list = new Geocoder(BackgroundService.this, Locale.KOREA).getFromLocation(lat, lng, 1);
						if (list != null && list.size() > 0) {
							Address addr = list.get(0);
							if (addr.getAdminArea() != null) {
								mData.SaveLocate.m_LocateDepth1 = addr.getAdminArea();
							}
							if (sLocateName.equals("") && addr.getAddressLine(0) != null) {
								sLocateName = addr.getAddressLine(0).replace("대한민국 ", "");
							}
						}
					}
				} catch (Exception e) {
				}

				if (!sLocateName.equals("")) {
					mData.SaveLocate.m_LocateName = sLocateName;
				}
				mApp.SendRecvEvent(Protocol.CMD_RIDER_POS, Protocol.GPS_LOCATE_UPDATE);
			}
		}).start();
	}

	/**
	 * ids 1-11 are SoundManager.SOUND_*; models that cannot use the sound pool play through
	 * MediaManager.
	 */
	public void SoundPlay(int id) {
		if (mApp.m_bSoundNotModel) {
			mMedia.play(id);
		} else {
			mSound.play(id);
		}
	}

	/**
	 * Keeps the service in the foreground with a notification that brings the app to the front,
	 * as myAntiDozeService does.
	 */
	private void onStartForeground() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}

		Intent notificationIntent = new Intent(this, ForgroundActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

		startForeground(NOTIFICATION_ID,
				new NotificationCompat.Builder(this, CHANNEL_ID)
						.setContentTitle(getText(R.string.app_name))
						.setTicker(getText(R.string.app_name))
						.setContentText(getText(R.string.app_forgeround))
						.setSmallIcon(R.drawable.icon)
						.setContentIntent(pendingIntent).build());
	}

	public void onStopForeground() {
		stopForeground(true);
	}
}
