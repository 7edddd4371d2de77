/*
 * Plays one bundled sound at a time through a fresh MediaPlayer on the music stream. init must
 * supply the Context before play, and release frees the current player.
 */
package belvaNia.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import belvaNia.activity.R;

public class MediaManager {
	public static final int SOUND_ORDER1 = 1;
	public static final int SOUND_ORDER2 = 2;
	public static final int SOUND_ORDER3 = 3;
	public static final int SOUND_ORDER4 = 4;
	public static final int SOUND_GPS    = 5;
	public static final int SOUND_COUNTING  = 6;
	public static final int SOUND_DONE  = 7;
	public static final int SOUND_KEY  = 8;
	public static final int SOUND_LOGIN  = 9;
	public static final int SOUND_MSG  = 10;
	public static final int SOUND_AUTOORDER_FAIL = 11;
	private Context m_Context = null;

	/**
	 * Holds pairs of constant and raw resource in constant order, so each resource sits at index
	 * id*2-1.
	 */
	int[] mSoundRes = { SOUND_ORDER1, R.raw.sound_order1, SOUND_ORDER2, R.raw.sound_order2, SOUND_ORDER3, R.raw.sound_order3,
			SOUND_ORDER4, R.raw.sound_order4, SOUND_GPS, R.raw.sound_gps, SOUND_COUNTING, R.raw.sound_counting,
			SOUND_DONE, R.raw.sound_done2, SOUND_KEY, R.raw.sound_key, SOUND_LOGIN, R.raw.sound_login,
			SOUND_MSG, R.raw.sound_msg, SOUND_AUTOORDER_FAIL, R.raw.sound_autoorder_fail
	};

	private MediaPlayer mMedia = null;

	public void init(Context context)
	{
		m_Context = context;
	}

	public void play(int id)
	{
		if(mMedia != null) {
			// Reset stops any sound still playing, and the old player is freed before a new one
			// replaces the field.
			mMedia.reset();
			mMedia.release();
		}
		// For example, SOUND_GPS (5) reads index 9, R.raw.sound_gps. Ids outside 1 to 11 fall
		// outside the array and throw ArrayIndexOutOfBoundsException.
		mMedia = MediaPlayer.create(m_Context, mSoundRes[(id*2)-1]);
		mMedia.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMedia.start();
	}

	public void release()
	{
		if( mMedia != null )
		{
			mMedia.reset();
			mMedia.release();
			// Clearing the field lets the next play skip the reset.
			mMedia = null;
		}
	}
}
