package com.lemon.coolchat.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The ring sound: key 2 plays the "connect" tone with the loop count given. */
public class SoundPlayerTest extends AppTestBase {

    @Test
    public void keyTwoPlaysTheRingTone() throws Exception {
        SoundPlayer player = new SoundPlayer(RuntimeEnvironment.getApplication());
        player.playSound(2, 3);
        Field pool = SoundPlayer.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        assertTrue(shadowOf((SoundPool) pool.get(player)).wasResourcePlayed(R.raw.connect));
        player.stopSound(2);
    }
}
