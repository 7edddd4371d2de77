/*
 * Reads the stream's range and level afresh each time the dialog view is built, and writes the
 * slider back only on OK, so Cancel leaves the volume unchanged.
 */
package belvaNia.preference;

import android.content.Context;
import android.media.AudioManager;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * Volume row of the settings screen: its dialog holds a slider over one audio stream, and OK
 * sets that stream's volume.
 */
public class QVolumePreference extends DialogPreference {

	/**
	 * Call setStreamType before the dialog opens: the slider reads this type when its view is
	 * built, and closing writes to it.
	 */
	private int m_StreamType = AudioManager.STREAM_MUSIC;
	private SeekBar m_SeekBar = null;

	public QVolumePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
	}

	public void setStreamType(int streamType) {
		m_StreamType = streamType;
	}

	@Override
	protected View onCreateDialogView() {
		AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		m_SeekBar = new SeekBar(getContext());
		// Progress runs from 0 to the stream's maximum, so it maps straight onto a volume step;
		// with a maximum of 15, progress 7 sets step 7.
		m_SeekBar.setMax(am.getStreamMaxVolume(m_StreamType));
		m_SeekBar.setProgress(am.getStreamVolume(m_StreamType));
		return m_SeekBar;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult && m_SeekBar != null) {
			AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
			am.setStreamVolume(m_StreamType, m_SeekBar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
		}
	}
}
