/*
 * Exercises the Option preference screen opened from menu cell 6. A list choice must update its
 * summary, show a toast and be stored as an int in JinJuPrefs. The volume row must set the music
 * stream, and leaving the screen must recolour the main tabs. The tests also cover offering a
 * download only when the chosen map app is missing, and values written beforehand reappearing as
 * summaries. saved opens that preference file, and list looks up a ListPreference by its key
 * string resource.
 */
package belvaNia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import belvaNia.RiderPhone;
import belvaNia.manager.AppManager;
import belvaNia.preference.QVolumePreference;

public class OptionTest extends RiderPhone {

	private SharedPreferences saved() {
		// Mode 0 is MODE_PRIVATE. The file name must match the one the app writes, or the int
		// checks would only read their defaults.
		return app.getSharedPreferences("JinJuPrefs", 0);
	}

	private ListPreference list(Option o, int key) {
		// Keys are string resources resolved through the activity, and a key whose preference is
		// no ListPreference throws ClassCastException here.
		return (ListPreference) o.findPreference(o.getString(key));
	}

	@Test
	public void aChangeIsShownSavedAndRecoloursTheTabs() {
		Option o = (Option) menuCell(6);
		AppManager mApp = AppManager.getInstance();
		assertEquals("선택된 색상 : 청록", list(o, R.string.key_order_color).getSummary().toString());
		// Kept so the test can prove the tab background resource changes after leaving.
		int bg = mApp.m_BtnBgResID;
		// Setting the value directly is enough for the summary, the toast and the stored int to
		// change, as the asserts show.
		list(o, R.string.key_order_color).setValue("2");
		pump();
		assertEquals("선택된 색상 : 초록", list(o, R.string.key_order_color).getSummary().toString());
		assertEquals("선택된 색상 : 초록", lastToast());
		// The string value "2" is stored as the int 2.
		assertEquals(2, saved().getInt(o.getString(R.string.key_order_color), -1));

		// the volume row sets the music stream
		PreferenceScreen ps = o.getPreferenceScreen();
		// Finds the volume row by type rather than by position, then clicks it through the
		// preference screen to open its dialog.
		ListAdapter rows = ps.getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItem(i) instanceof QVolumePreference) ps.onItemClick(null, null, i, i);
		// The seek bar is taken to be the first child of the dialog's custom frame.
		SeekBar bar = (SeekBar) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
		bar.setProgress(3);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump();
		// Progress 3 becomes music stream volume 3 once positive is pressed.
		assertEquals(3, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

		// Back returns to MainForm, clears the theme flag and leaves a background id different
		// from the one saved above.
		o.onBackPressed();
		pump();
		assertTrue(front() instanceof MainForm);
		assertFalse(mApp.m_bThemeUpdate);
		assertNotEquals(bg, mApp.m_BtnBgResID);
	}

	@Test
	public void choosingTMapOffersItsDownloadOnlyWhenMissing() {
		Option o = (Option) menuCell(6);
		PackageInfo tmap = new PackageInfo();
		// Registering the package with the shadow package manager makes it count as installed, so
		// choosing it opens no dialog.
		tmap.packageName = "com.skt.tmap.ku";
		shadowOf(app.getPackageManager()).installPackage(tmap);
		list(o, R.string.key_map_option).setValue("1");
		pump();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("선택된 지도 : T map", list(o, R.string.key_map_option).getSummary().toString());
		assertEquals(1, saved().getInt(o.getString(R.string.key_map_option), -1));

		// Switching to 0 first makes the later setValue("1") a change again; the package is then
		// removed so the app sees it as missing.
		list(o, R.string.key_map_option).setValue("0");
		shadowOf(app.getPackageManager()).removePackage("com.skt.tmap.ku");
		list(o, R.string.key_map_option).setValue("1");
		pump();
		assertTrue(shows("티맵을 설치하시겠습니까?"));
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		// The download is opened as an ACTION_VIEW intent to the store page for the same package,
		// collected in outside.
		waitFor(() -> !outside.isEmpty(), 5000);
		Intent market = outside.get(outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.skt.tmap.ku", market.getDataString());
	}

	@Test
	public void savedSettingsComeBackThroughLoading() {
		// The values are written before the screen opens, so the summaries below must come from
		// loading rather than from a change.
		saved().edit().putInt(app.getString(R.string.key_order_color), 3).putInt(app.getString(R.string.key_sound_auto), 7)
				.putInt(app.getString(R.string.key_order_text_size), 20).putBoolean(app.getString(R.string.key_sound_login), true)
				.putInt(app.getString(R.string.key_map_option), 2).commit();
		Option o = (Option) menuCell(6);
		assertEquals("선택된 색상 : 회색", list(o, R.string.key_order_color).getSummary().toString());
		assertEquals("선택된 소리 : 진동(3초)", list(o, R.string.key_sound_auto).getSummary().toString());
		assertEquals("현재 글자 크기는 '20 사이즈' 입니다.", list(o, R.string.key_order_text_size).getSummary().toString());
		assertEquals("로그인시 소리남", o.findPreference(o.getString(R.string.key_sound_login)).getSummary().toString());
		assertEquals("선택된 지도 : 카카오내비", list(o, R.string.key_map_option).getSummary().toString());
	}
}
