package com.midarel.benbenzhuan;

import static org.junit.Assert.*;

import android.animation.ValueAnimator;
import android.view.MotionEvent;

import com.midarel.benbenzhuan.game.test.RedPacket;
import com.midarel.benbenzhuan.game.test.RedPacketTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;


@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.midarel.benbenzhuan.game") // the view's clock is the looper's
public class MainActivityTest {

    private RedPacketTest rain;

    @Before
    public void launch() {
        ShadowChoreographer.setPaused(true);
        rain = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.red_packet_rain);
        idle(32);
    }

    private List<RedPacket> packets() {
        return ReflectionHelpers.getField(rain, "redpacketlist");
    }

    private static void idle(long millis) {
        for (long t = 0; t < millis; t += 16) ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }

    @Test
    public void startRainsCountPacketsThatFall() {
        assertEquals(30, packets().size());
        assertTrue(packets().stream().anyMatch(p -> p.x > 0)); // started after the measure
        float y = packets().get(0).y;
        idle(500);
        assertTrue(packets().get(0).y > y);
    }
}
