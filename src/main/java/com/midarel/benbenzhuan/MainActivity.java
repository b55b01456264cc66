/*
 * Inflates the layout, makes the red packet rain view show a toast saying whether a tapped packet
 * was real or empty, and starts the rain after the first layout pass.
 */
package com.midarel.benbenzhuan;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.midarel.benbenzhuan.game.test.RedPacketTest;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before findViewById, which otherwise returns null.
        setContentView(R.layout.activity_main);

        final RedPacketTest redPacketTest = findViewById(R.id.red_packet_rain);
        //告诉玩家抢到的是真红包还是空红包
        redPacketTest.setOnRedPacketClickListener(redpacket -> Toast.makeText(this,
                redpacket.isRealRed ? R.string.real_red : R.string.empty_red, Toast.LENGTH_SHORT).show());
        //测量之后才有宽度，再开始下红包雨
        redPacketTest.post(redPacketTest::startRain);
    }
}
