/*
 * Checks which sounds play. On the default Android version they go through MediaPlayer, and on a
 * 6.0.1 release through the SoundPool held by the service's mSound. It also checks what the
 * order-alert preference chooses: a vibration, no player at all, or a sound. A create listener
 * collects every MediaPlayer made, so the tests can read each one's shadow state and source
 * resource.
 */
package belvaNia.sound;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;

import belvaNia.RiderPhone;
import belvaNia.activity.R;
import belvaNia.manager.AppManager;

public class SoundTest extends RiderPhone {
	private final List<MediaPlayer> players = new ArrayList<>();

	@After
	public void quiet() {
		// setCreateListener is static on ShadowMediaPlayer, so the listener is cleared after each
		// test and no later test adds to a stale list.
		ShadowMediaPlayer.setCreateListener(null);
	}

	/** The sounds MediaPlayer started (playing or played to the end), by resource. */
	private List<Integer> playing() {
		List<Integer> out = new ArrayList<>();
		for (MediaPlayer p : players)
			if (shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED
					|| shadowOf(p).getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED) out.add(shadowOf(p).getSourceResId());
		return out;
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the object's own class, not its superclasses, so the
		// named field must be declared there.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void anAdminMessagePlaysItsSoundThroughTheService() {
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
		login();
		server.push(PHONE, "admin 오늘은 비가 옵니다");
		waitFor(() -> shows("오늘은 비가 옵니다"), 10000);
		assertEquals((Integer) R.raw.sound_login, playing().get(playing().size() - 1));
		// each sound's player is freed when the next one comes
		server.push(PHONE, "admin 내일도 비가 옵니다");
		waitFor(() -> shows("내일도 비가 옵니다"), 10000);
		// Two messages make two players, and every player but the last is in END, the state after
		// release.
		assertEquals(2, players.size());
		for (MediaPlayer p : players.subList(0, players.size() - 1))
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
	}

	@Test
	public void olderAndroidPlaysThroughTheSoundPool() throws Exception {
		// Only the release string changes. With it the sound must reach the SoundPool, and no
		// MediaPlayer may start.
		ShadowBuild.setVersionRelease("6.0.1");
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
		login();
		server.push(PHONE, "admin 오늘은 비가 옵니다");
		waitFor(() -> shows("오늘은 비가 옵니다"), 10000);
		SoundPool pool = (SoundPool) field(field(AppManager.getInstance().mService, "mSound"), "m_SoundPool");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.sound_login));
		assertTrue(playing().isEmpty());
	}

	@Test
	public void theOrderAlertSettingPlaysVibratesOrStaysSilent() {
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
		PreferenceActivity option = (PreferenceActivity) menuCell(6);
		ListPreference sudong = (ListPreference) option.findPreference(option.getString(R.string.key_sound_sudong));
		Vibrator v = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		sudong.setValue("6");
		pump();
		assertEquals(2000, shadowOf(v).getMilliseconds());
		// The player count is kept so that setting 4 can be shown to create no player, after 6 has
		// vibrated for 2000 ms.
		int made = players.size();
		sudong.setValue("4");
		pump();
		assertEquals(made, players.size());
		sudong.setValue("0");
		pump();
		assertEquals((Integer) R.raw.sound_order1, playing().get(playing().size() - 1));
	}
}
