package com.lemon.coolchat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The ring sound: key 2 plays the "connect" tone with the loop count given; stopping it ends that stream. */
@Config(shadows = SoundPlayerTest.RingStreams.class)
public class SoundPlayerTest extends AppTestBase {

    @Test
    public void keyTwoPlaysTheRingToneAndStopEndsItsStream() throws Exception {
        SoundPlayer player = new SoundPlayer(RuntimeEnvironment.getApplication());
        player.playSound(2, 3);
        // soundPool is private and read by reflection, so renaming the field breaks this test.
        Field pool = SoundPlayer.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        assertTrue(shadowOf((SoundPool) pool.get(player)).wasResourcePlayed(R.raw.connect));
        player.stopSound(2);
        // Equal lists mean stop received exactly the stream ids that play returned, in order;
        // stop(2) with the key would not match.
        assertEquals(RingStreams.started, RingStreams.stopped);
    }

    /** SoundPool as a device runs it: play() answers a stream id of its own, which stop() takes. */
    @Implements(SoundPool.class)
    public static class RingStreams extends ShadowSoundPool {
        /**
         * Static, so the ids gather across shadow instances; nothing here clears them.
         */
        static final List<Integer> started = new ArrayList<>(), stopped = new ArrayList<>();

        @Implementation
        protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerId) {
            // The super call keeps ShadowSoundPool's record of played sounds, which
            // wasResourcePlayed reads.
            super._play(soundId, left, right, priority, loop, rate, playerId);
            // Stream ids run 100, 101, and so on, apart from the key and the loop count.
            started.add(100 + started.size());
            return started.get(started.size() - 1);
        }

        @Implementation
        protected void stop(int streamId) {
            // Records the id only; super is not called.
            stopped.add(streamId);
        }
    }
}
