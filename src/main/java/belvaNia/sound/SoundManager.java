/*
 * Preloads the eleven bundled sounds into a SoundPool with up to four simultaneous streams and
 * plays them by their SOUND_ constant. init creates the pool and loads every resource, recording
 * each constant's sample id in m_SoundPoolMap, and play looks that id up. unload frees the samples
 * and drops the map, and release frees the pool, so unload must come before release while the pool
 * still exists.
 */
package belvaNia.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.Collection;
import java.util.HashMap;

import belvaNia.activity.R;

public class SoundManager {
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
	public static final int SOUND_AUTOORDER_FAIL  = 11;

    //********************************************************************//
    // TAG
    //********************************************************************//
    public static final String TAG = "QSoundManager";

    //********************************************************************//
    // Variables
    //********************************************************************//
    private Context			m_Context									= null;

    //********************************************************************//
    // SoundPool stream value.
    //********************************************************************//
    private final int SOUNDPOOL_STREAMS = 4;

    //********************************************************************//
    // Sound Resource.
    //********************************************************************//
    int[] soundRes = { SOUND_ORDER1, R.raw.sound_order1, SOUND_ORDER2, R.raw.sound_order2, SOUND_ORDER3, R.raw.sound_order3, 
	    			SOUND_ORDER4, R.raw.sound_order4, SOUND_GPS, R.raw.sound_gps, SOUND_COUNTING, R.raw.sound_counting,
	    			SOUND_DONE, R.raw.sound_done2, SOUND_KEY, R.raw.sound_key, SOUND_LOGIN, R.raw.sound_login,
	    			SOUND_MSG, R.raw.sound_msg, SOUND_AUTOORDER_FAIL, R.raw.sound_autoorder_fail
	    			};

    //********************************************************************//
    // SoundPool & SoundPoolMap  
    //********************************************************************//
    private SoundPool		 	m_SoundPool									= null;
    /**
     * Keys are SOUND_ constants, and values are the sample ids that SoundPool.load returned.
     */
    private HashMap<Integer, Integer>  m_SoundPoolMap; 
    
    //********************************************************************//
    // Constructor.
    //********************************************************************//
    public SoundManager() {
    	// With a null pool, play does nothing until init runs.
    	m_Context 		= null;
	  	m_SoundPool 	= null;
	}
    
    //********************************************************************//
    // Methods.
    //********************************************************************//
    public void init(Context context)
    {
        // Set Sound Manager Context
        m_Context = context;
        
        // Print
        Log.v(TAG, "[SoundManager] Init");
        
        // Calling init again frees the previous pool first, and the old map is simply replaced
        // below.
        if( m_SoundPool != null ) { release(); }
        
        // Create SoundPool
        m_SoundPool = new SoundPool(SOUNDPOOL_STREAMS, AudioManager.STREAM_MUSIC, 0);          
        
        // Create HashMap
        m_SoundPoolMap = new HashMap<Integer, Integer>();
        int index = 0;
        // Load Sound Resource
        for (index = 0; index < (soundRes.length>>1); index++)
        {
        	// Even slots hold the key and odd slots the resource, so the loop runs length>>1 = 11
        	// times; at index 4 it maps soundRes[8], SOUND_GPS, to the id loaded from soundRes[9].
        	// SoundPool.load returns at once and finishes in the background, so a play right after
        	// init may be silent.
        	m_SoundPoolMap.put(soundRes[index<<1], m_SoundPool.load(m_Context, soundRes[(index<<1)+1], 1));
        	Log.v(TAG, "[SoundManager] Load: "+soundRes[(index<<1)]+" ID: "+m_SoundPoolMap.get(soundRes[(index<<1)]) );
        }

    	// Print
        Log.v(TAG, "[SoundManager] Init Finished");
    }
    
    public void play(int id)
    {
        // Print
    	if( m_SoundPool != null )
    	{
    		Log.d(TAG, "Playing Sound "+id);
	        
	        AudioManager mgr = (AudioManager) m_Context.getSystemService(Context.AUDIO_SERVICE);
	        // The music stream's current volume index is passed as both the left and right volume.
	        int streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
	        
	        Integer soundID = m_SoundPoolMap.get(id);
	        // An id with no loaded sample plays nothing and reports nothing.
	        if( soundID != null )
	        {
	        	m_SoundPool.setLoop(soundID, 0);
	        	// Uses priority 1, no repeat (loop 0) and the normal rate 1f.
	        	m_SoundPool.play(soundID, streamVolume, streamVolume, 1, 0, 1f);
	        }
    	}
    }

    public void unload()
    {
        // Uses m_SoundPool, so it must run while the pool exists. Afterwards the map is null, and
        // init must run again before play.
        if (m_SoundPoolMap != null)
        {
            Collection<Integer> valueSet = m_SoundPoolMap.values();

            for (int value : valueSet)
            {
                m_SoundPool.unload(value);

                Log.d(TAG, "[SoundManager] Destroy Sound Id " + value);
            }

            m_SoundPoolMap = null;
        }
    }

    /**
     * Frees the pool. The map is left for unload or the next init to replace.
     */
    public void release()
    {
		// A second call finds the pool null and does nothing.
		if( m_SoundPool != null ) 
		{
			Log.d(TAG, "Closing SoundPool");
			m_SoundPool.release();
			m_SoundPool = null;
	    	Log.d(TAG, "SoundPool Closed");
		}
    }
}
