/*
 * Robolectric tests that launch MainActivity and drive its red packet rain by stepping the main
 * looper in 16 ms frames. They read the view's private packet list by reflection and move packets
 * by hand. The tests check falling and wrapping, taps and toasts, pause, stop and restart, added
 * packets, and the defaults of a view made in code.
 */
package com.midarel.benbenzhuan;

import static org.junit.Assert.*;

import android.animation.ValueAnimator;
import android.graphics.BitmapFactory;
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

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.midarel.benbenzhuan.game") // the view's clock is the looper's
public class MainActivityTest {

    private RedPacketTest rain;

    @Before
    public void launch() {
        // With the choreographer paused, frame callbacks run only as the looper clock is advanced.
        ShadowChoreographer.setPaused(true);
        rain = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.red_packet_rain);
        // Two 16 ms steps let the posted startRain and a first frame run before each test.
        idle(32);
    }

    private List<RedPacket> packets() {
        return packets(rain);
    }

    private static List<RedPacket> packets(RedPacketTest view) {
        // The field is read by name, so renaming redpacketlist breaks every test.
        return ReflectionHelpers.getField(view, "redpacketlist");
    }

    private static void idle(long millis) {
        // Rounds up to whole 16 ms steps: idle(20) runs two steps, 32 ms.
        for (long t = 0; t < millis; t += 16) ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }

    @Test
    public void startRainsCountPacketsThatFall() {
        assertEquals(30, packets().size());
        // With zero width every x would be pinned at 0, so one nonzero x proves the rain started
        // with a real width.
        assertTrue(packets().stream().anyMatch(p -> p.x > 0)); // started after the measure
        float y = packets().get(0).y;
        idle(500);
        assertTrue(packets().get(0).y > y);
    }

    @Test
    public void packetPastTheBottomComesBackAboveTheTop() {
        RedPacket packet = packets().get(0);
        // A y equal to the height puts the packet fully below the view; one frame must bring it
        // back to a negative y.
        packet.y = rain.getHeight();
        idle(16);
        assertTrue(packet.y < 0);
    }

    @Test
    public void tapSendsTheTopmostPacketBackAndTellsThePlayer() {
        // With every packet just above the top, the tap near the bottom hits nothing and no y may
        // change.
        for (RedPacket packet : packets()) packet.y = -packet.height;
        tap(1, rain.getHeight() - 1); // empty space
        for (RedPacket packet : packets()) assertEquals(-packet.height, packet.y, 0f);
        assertEquals(0, ShadowToast.shownToastCount());

        // Index 29 is the last of the 30 packets; both are stacked over the same point, and only
        // the later one must be reset and reported.
        RedPacket under = packets().get(0), top = packets().get(29);
        under.x = top.x;
        under.y = top.y = 100;
        tap(top.x + 1, 101);
        assertEquals(-top.height, top.y, 0f);
        assertEquals(100, under.y, 0f);
        assertEquals(rain.getContext().getString(top.isRealRed ? R.string.real_red : R.string.empty_red),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseFreezesAndRestartCarriesOnWithoutAJump() {
        RedPacket packet = packets().get(0);
        rain.pauseRain();
        packet.y = 0;
        idle(500);
        assertEquals(0, packet.y, 0f);
        rain.restartRain();
        idle(16);
        // Under 0.1 s of fall after a 500 ms pause shows the paused time was not counted.
        assertTrue(packet.y < packet.speed * 0.1f);
    }

    @Test
    public void stopDropsEveryPacketAndStartRainsAgain() {
        RedPacket packet = packets().get(0);
        rain.stopRainNow();
        assertTrue(packets().isEmpty());
        // Every dropped packet must have its bitmap recycled and the private animator stopped.
        assertTrue(packet.bitmap.isRecycled());
        assertFalse(((ValueAnimator) ReflectionHelpers.getField(rain, "animator")).isRunning());
        rain.startRain();
        assertEquals(30, packets().size());
    }

    @Test
    public void setRedpacketCountAddsPacketsOfAllSixImages() {
        // The 120 added packets plus the 30 from the layout give 150. Six distinct centre pixel
        // colours then show six different images in use.
        rain.setRedpacketCount(120);
        assertEquals(150, packets().size());
        Set<Integer> colours = new HashSet<>();
        for (RedPacket packet : packets()) colours.add(packet.bitmap.getPixel(packet.width / 2, packet.height / 2));
        assertEquals(6, colours.size());
    }

    @Test
    public void viewMadeInCodeRainsWithTheDefaults() {
        RedPacketTest inCode = new RedPacketTest(rain.getContext());
        inCode.startRain();
        // Without layout attributes the view rains 20 packets, and each width must lie between
        // half and 1.2 times the hongb0 width.
        assertEquals(20, packets(inCode).size());
        int imageWidth = BitmapFactory.decodeResource(rain.getResources(), R.mipmap.hongb0).getWidth();
        for (RedPacket packet : packets(inCode)) {
            assertTrue(packet.speed > 0);
            assertTrue(packet.width >= imageWidth / 2 && packet.width <= imageWidth * 1.2f);
        }
    }

    private void tap(float x, float y) {
        // A single ACTION_DOWN at time 0 counts as the tap; no up event is sent.
        rain.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }
}
