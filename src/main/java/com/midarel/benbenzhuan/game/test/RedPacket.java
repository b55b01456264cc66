/*
 * Describes one falling red packet: its position, tilt, speeds, scaled image and real-or-empty
 * flag. All of these are randomised once in the constructor. Callers then move the packet by
 * writing the public fields, hit-test taps with isContains, and call recycle to release its scaled
 * bitmap.
 */
package com.midarel.benbenzhuan.game.test;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Random;

/**
 * 红包实体对象
 */
public class RedPacket {

    private Random random = new Random();

    public float x, y; //左上角位置
    public float rotation; //旋转角度
    public float speed; //下落速度，像素每秒
    public float rotationSpeed; //旋转速度，度每秒
    public int width, height; //缩放后的宽高
    public Bitmap bitmap; //缩放后的图片
    public boolean isRealRed; //是否为真红包

    public RedPacket(Context context, Bitmap originalBitmap, int speed, float maxSize, float minSize, int viewWidth) {
        //在最小和最大的倍数之间随机缩放
        float scale = minSize + random.nextFloat() * (maxSize - minSize);
        width = (int) (originalBitmap.getWidth() * scale);
        height = (int) (originalBitmap.getHeight() * scale);
        bitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, true);
        // This keeps the whole packet inside viewWidth; if the packet is wider than the view, max
        // leaves the range at 0 and x is 0.
        x = random.nextFloat() * Math.max(0, viewWidth - width);
        // Starts fully hidden just above the top edge.
        y = -height;
        // Gives 0.5 up to just under 1.5 times the given speed, e.g. 400 gives 200 to under 600
        // pixels per second.
        this.speed = speed * (0.5f + random.nextFloat());
        // The initial tilt is -30 to 30 degrees, and the spin below is -45 to 45 degrees per
        // second.
        rotation = random.nextFloat() * 60 - 30;
        rotationSpeed = random.nextFloat() * 90 - 45;
        isRealRed = isRealRedPacket();
    }

    /**
     * 随机决定是否为真红包
     */
    public boolean isRealRedPacket() {
        return random.nextBoolean();
    }

    /**
     * 点是否落在红包上
     */
    public boolean isContains(float x, float y) {
        // Edges count as hits, and rotation is ignored, so the box is the unrotated rectangle.
        return x >= this.x && x <= this.x + width && y >= this.y && y <= this.y + height;
    }

    public void recycle() {
        bitmap.recycle();
    }
}
