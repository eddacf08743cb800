/*
 * Plays short sounds through a SoundPool limited to one stream on the music stream, at the
 * device's current music volume. Only key 2, the connect sound, is registered. playSound remembers
 * the latest stream so that stopSound can stop it.
 */
package com.lemon.coolchat.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.lemon.coolchat.R;

import java.util.HashMap;

public class SoundPlayer {

	private HashMap<Integer, Integer> soundIds;
    private SoundPool soundPool;
    private int streamId;
    private Context context;

    @SuppressLint("UseSparseArrays")
    public SoundPlayer(Context context){
    	this.context = context;
    	soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0); 
    	soundIds = new HashMap<>();
    	soundIds.put(2, soundPool.load(context, R.raw.connect, 1));
    }
    
    public void playSound(int key, int loop) {
		AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// Volume is the current music volume over the maximum, so 7 of 15 gives about 0.47 for
		// both channels. Any key other than 2 gets null from the map and throws
		// NullPointerException on unboxing.
		float volume = (float)mgr.getStreamVolume(AudioManager.STREAM_MUSIC) / (float)mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		streamId = soundPool.play(soundIds.get(key), volume, volume, 1, loop, 1.0f);
	}
    
    /**
     * The key is ignored, and only the most recently played stream is stopped.
     */
    public void stopSound(int key){
        if (soundPool != null) {
            soundPool.stop(streamId);
        }
    }
}
