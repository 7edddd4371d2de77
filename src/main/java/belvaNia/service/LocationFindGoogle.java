/*
 * Looks up an address for coordinates, and coordinates for an address, through the Google
 * geocoding web service. find and findPos store the caller's Handler in one shared field and start
 * a GoogleTaskManager, whose reply reaches mResultHandler or mPosHandler. Those handlers parse the
 * first JSON result and send the caller what 0 (find) or 1 (findPos), with the address in obj and
 * int coordinates in arg1 and arg2. Each call replaces the stored Handler, so a reply still
 * pending from an earlier call goes to the newest caller.
 */
package belvaNia.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import belvaNia.manager.Protocol;
import belvaNia.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationFindGoogle {

	private static final String TAG = LocationFindGoogle.class.getSimpleName();

	String mAddr;
	/**
	 * Int coordinates that Util returns, saved by find and echoed back in its reply, because the
	 * reverse-geocode JSON is not read for coordinates.
	 */
	int mlat, mlon;
	Handler mSendHandler;

	public void find(Handler handler, double lat, double lon) {
		mlat = Util.getLatitude(lat);
		mlon = Util.getLongitude(lon);
		mSendHandler = handler;
		getLocation(String.valueOf(lat), String.valueOf(lon));
	}

	private void getLocation(String lat, String lon) {
		try {
			String str = urlEncode(System.getProperty("belvania.google", "http://maps.googleapis.com") + "/maps/api/geocode/json?latlng=" + lat + "," + lon
					+ "&sensor=false&language=ko");
			java.net.URL url = new java.net.URL(str);
			GoogleTaskManager task = new GoogleTaskManager(Protocol.mEvent.PROC_LOCATION_ADDRESS, mResultHandler);
			task.execute(url);
		} catch (MalformedURLException e) {
			// A bad URL sends the caller an empty message with what -1 instead of a reply.
			mSendHandler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}

	/**
	 * Handler() binds to the Looper of the thread that constructs this object, so that thread
	 * needs one.
	 */
	Handler mResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// arg1 -1 marks a failed request, and the caller then gets what 0, arg1 -1 and an
				// empty address.
				if (msg.arg1 == -1) {
					Message m = mSendHandler.obtainMessage();
					m.what = 0;
					m.arg1 = -1;
					m.obj = "";
					mSendHandler.sendMessage(m);
					return;
				}
				JSONObject json = new JSONObject((String) msg.obj);
				JSONArray results = json.getJSONArray("results");

				// An empty results array sends the caller nothing.
				if (results.length() > 0) {
					JSONObject obj = results.getJSONObject(0);
					mAddr = obj.getString("formatted_address");
					// Removes every occurrence of this literal, with its trailing space, from the
					// address.
					mAddr = mAddr.replace("대한민국 ", "");

					Message m = mSendHandler.obtainMessage();
					m.what = 0;
					m.arg1 = mlat;
					m.arg2 = mlon;
					m.obj = mAddr;
					mSendHandler.sendMessage(m);
					log("Address : " + mAddr + "  lat :" + mlat + "  lon :" + mlon);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	// 주소번환 발송을 처리하는 핸들러
	Handler mPosHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				JSONObject json = new JSONObject((String) msg.obj);
				JSONArray results = json.getJSONArray("results");

				if (results.length() > 0) {
					JSONObject obj = results.getJSONObject(0);
					String addr = obj.getString("formatted_address");
					addr = addr.replace("대한민국 ", "");

					// Coordinates come from the result's geometry.location and pass through Util
					// to become ints.
					obj = obj.getJSONObject("geometry").getJSONObject("location");

					Message m = mSendHandler.obtainMessage();
					m.what = 1;
					m.arg1 = Util.getLatitude(obj.getDouble("lat"));
					m.arg2 = Util.getLongitude(obj.getDouble("lng"));
					m.obj = addr;
					mSendHandler.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	// 주소를 통해서 위도,경도를 파악하는 처리
	public void findPos(Handler handler, String addr) {
		mSendHandler = handler;
		getPos(addr);
	}

	private void getPos(String addr) {
		try {
			String query = urlEncode("address=" + addr);
			String str = System.getProperty("belvania.google", "https://maps.googleapis.com") + "/maps/api/geocode/json?sensor=true&" + query;
			java.net.URL url = new java.net.URL(str);
			GoogleTaskManager task = new GoogleTaskManager(Protocol.mEvent.PROC_GEOCODE_ADDRESS, mPosHandler);
			task.execute(url);
		} catch (MalformedURLException e) {
			mSendHandler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}

	/**
	 * url Encode실행하는 함수
	 * 
	 * @param url
	 */
	private String urlEncode(String url) {
		// Only a string with exactly one '=' and text after it gets its value encoded, e.g.
		// "address=a b" becomes "address=a+b". A full URL with several parameters, or "address="
		// with nothing after it, comes back unchanged.
		String[] tmp = url.split("=");
		String rt = "";
		if (tmp.length == 2) {

			try {
				rt = tmp[0] + "=" + URLEncoder.encode(new String(tmp[1].getBytes("UTF-8")));
			} catch (UnsupportedEncodingException e) {
				this.log("UrlEncode => " + url, e.getCause());
				rt = url;
			}
		} else {
			rt = url;
		}
		return rt;
	}

	public void log(String msg) {
		Log.i(TAG, msg);
	}

	public void log(String msg, Throwable e) {
		Log.e(TAG, msg, e);
	}
}
