package belvaNia.manager;

import android.content.Context;
import android.content.SharedPreferences;

import belvaNia.activity.Loading;

/**
 * Int settings whose keys are string resources, kept in the same preference file Loading uses.
 */
public class ConfigManager {

	private static ConfigManager instance = null;
	private Context m_Context = null;

	/**
	 * Keeps the application context of the latest caller, so a call from the socket thread with a
	 * screen's context still reaches the same file.
	 */
	public static synchronized ConfigManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigManager();
		}
		instance.m_Context = context.getApplicationContext();
		return instance;
	}

	public int get(int resKey, int def) {
		SharedPreferences settings = m_Context.getSharedPreferences(Loading.PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt(m_Context.getString(resKey), def);
	}

	public void set(int resKey, int value) {
		SharedPreferences.Editor ed = m_Context.getSharedPreferences(Loading.PREFS_NAME, Context.MODE_PRIVATE).edit();
		ed.putInt(m_Context.getString(resKey), value);
		ed.commit();
	}
}
