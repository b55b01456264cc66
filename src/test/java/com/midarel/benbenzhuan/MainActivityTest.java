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
import org.robolectric.shadows.ShadowToast;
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

    @Test
    public void packetPastTheBottomComesBackAboveTheTop() {
        RedPacket packet = packets().get(0);
        packet.y = rain.getHeight();
        idle(16);
        assertTrue(packet.y < 0);
    }

    @Test
    public void tapSendsTheTopmostPacketBackAndTellsThePlayer() {
        for (RedPacket packet : packets()) packet.y = -packet.height;
        tap(1, rain.getHeight() - 1); // empty space
        for (RedPacket packet : packets()) assertEquals(-packet.height, packet.y, 0f);
        assertEquals(0, ShadowToast.shownToastCount());

        RedPacket under = packets().get(0), top = packets().get(29);
        under.x = top.x;
        under.y = top.y = 100;
        tap(top.x + 1, 101);
        assertEquals(-top.height, top.y, 0f);
        assertEquals(100, under.y, 0f);
        assertEquals(rain.getContext().getString(top.isRealRed ? R.string.real_red : R.string.empty_red),
                ShadowToast.getTextOfLatestToast());
    }

    private void tap(float x, float y) {
        rain.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }
}
