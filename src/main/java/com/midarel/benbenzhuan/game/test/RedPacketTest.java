/*
 * A custom View that animates rotating red-packet bitmaps falling from top to bottom and reports
 * taps on them. The constructor reads count, speed and min/max scale from styled attributes
 * (defaults 20, 20, 0.5, 1.2), then sets up the paint, a hardware layer and an endlessly repeating
 * linear ValueAnimator. Each animator update moves every packet by the wall-clock time since the
 * previous frame, wraps packets that leave the bottom, and invalidates so onDraw repaints them.
 * startRain rebuilds the packet list using the width captured in onMeasure before starting the
 * animator; pauseRain and restartRain cancel and restart it, and the touch handler respawns the
 * topmost tapped packet and notifies the listener.
 */
package com.midarel.benbenzhuan.game.test;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.midarel.benbenzhuan.R;

import java.util.ArrayList;
import java.util.Random;

public class RedPacketTest extends View {

    //红包图片资源
    private int[] mImgIds = new int[]{
            R.mipmap.hongb99,
            R.mipmap.hongb0,
            R.mipmap.hongb1,
            R.mipmap.hongb2,
            R.mipmap.hongb3,
            R.mipmap.hongb4
    };

    /**
     * 红包实体对象
     */
    private ArrayList<RedPacket> redpacketlist = new ArrayList<RedPacket>();
    //上一帧的时间
    private long prevTime;
    private Paint paint;
    /**
     * 驱动红包下落的动画
     */
    private ValueAnimator animator;
    /**
     * Set in onMeasure and handed to each new packet; packets built before the first measure
     * receive 0.
     */
    private int width;

    /**
     * 红包参数
     */
    private int count; //红包数量
    private int speed; //红包运动速度
    private float minSize; //缩放的比例，最小的倍数
    private float maxSize; //缩放的比例，最大的倍数


    public RedPacketTest(Context context){
        this(context, null);
    }

    public RedPacketTest(Context context, AttributeSet attrs){
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RedPacketStyle);
        count = array.getInt(R.styleable.RedPacketStyle_count, 20);
        speed = array.getInt(R.styleable.RedPacketStyle_speed, 20);
        minSize = array.getFloat(R.styleable.RedPacketStyle_minSize, 0.5f);
        maxSize = array.getFloat(R.styleable.RedPacketStyle_maxSize, 1.2f);

        array.recycle();
        init();
    }


    /**
     * 初始化
     */
    private void init(){
        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setAntiAlias(true);

        //进行实例化
        animator = ValueAnimator.ofFloat(0.0F,1.0F);

        /*
        View.LAYER_TYPE_HARDWARE 硬件层
        View.LAYER_TYPE_SOFTWARE 软件层
        View.LAYER_TYPE_NONE 普通层（不渲染到离屏缓冲去）
         */

        //对整个View进行离屏缓冲
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        initAnimator();
    }

    private void initAnimator(){
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                long curTime = System.currentTimeMillis();

                //距上一帧经过的秒数
                float duration = (curTime - prevTime) / 1000.0f;
                prevTime = curTime;

                for(int i = 0; i < redpacketlist.size(); i++) {
                    RedPacket redpacket = redpacketlist.get(i);
                    redpacket.y += redpacket.speed * duration;
                    // Once a packet passes the bottom edge it restarts at minus its height, so it
                    // re-enters from above fully hidden.
                    if(redpacket.y > getHeight()) {
                        redpacket.y = 0-redpacket.height;
                        //此处需要重新生成新的红包灵魂对象
                        redpacket.isRealRed = redpacket.isRealRedPacket();
                    }
                    redpacket.rotation += redpacket.rotationSpeed * duration;
                }
                invalidate();
            }
        });

        //无限重复执行
        animator.setRepeatCount(ValueAnimator.INFINITE);
        //线性插值器
        animator.setInterpolator(new LinearInterpolator());
        // Only the loop period; since the listener ignores the fraction, changing this does not
        // change fall speed.
        animator.setDuration(3000);
    }


    /**
     * 公共方法开始运动
     */
    public void startRain() {
        //开始之前先重置
        clear();
        // Uses the attribute count, not any value passed earlier to setRedpacketCount.
        setRedpacketCount(count);

        // Stamped just before starting so the first frame's delta is not measured from an old
        // time, which would make packets jump.
        prevTime = System.currentTimeMillis();
        animator.start();
    }


    /**
     * Clearing and invalidating first makes the next draw paint an empty canvas before the
     * animator is cancelled.
     */
    public void stopRainNow() {
        //清空红包
        clear();
        //刷新方法
        invalidate();
        animator.cancel();
    }


    /**
     * 生成对应数量的红包，根据传递过来的数量随机生成红包
     * @param count
     */
    public void setRedpacketCount(int count) {
        // With no image ids there is nothing to decode, so no packets are added.
        if(mImgIds == null || mImgIds.length == 0) {
            return;
        }
        for(int i =0; i < count; i++) {
            //生成红包
            System.out.println("res====="+getResources());
            // A new Random per packet picks one of the six ids; each packet decodes its own
            // bitmap, and clear() calls recycle() on every packet before dropping it.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), mImgIds[new Random().nextInt(mImgIds.length)]);
            RedPacket bean = new RedPacket(getContext(), bitmap, speed, maxSize, minSize, width);
            redpacketlist.add(bean);
        }
    }


    /**
     * 公共的方法，暂停运动
     */
    public void pauseRain() {
        // Packets keep their positions; restartRain resumes from them.
        animator.cancel();
    }


    /**
     * 公共的方法，重新开始运动
     */
    public void restartRain() {
        // Resetting the timestamp keeps the paused interval from being applied as one large step
        // on the first frame.
        prevTime = System.currentTimeMillis();
        animator.start();
    }


    /**
     * 回收并清空所有红包
     */
    private void clear(){
        //清除当前正在运动的item
        for(RedPacket redpacket : redpacketlist){
            redpacket.recycle();
        }
        redpacketlist.clear();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        for(int i = 0; i < redpacketlist.size(); i++) {
            RedPacket redpacket = redpacketlist.get(i);

            Matrix matrix = new Matrix();
            //将中心点移动到中心（这个地方不要想的难以理解，
            //只需要两个方法中的数字的意义不要搞反了），x的相负数同样不是向负数移动，而是相反方向
            matrix.setTranslate(-redpacket.width/2,-redpacket.height/2);
            matrix.postRotate(redpacket.rotation);//postRotate是后乘
            matrix.postTranslate(redpacket.width/2 + redpacket.x, redpacket.height/2 + redpacket.y);
            canvas.drawBitmap(redpacket.bitmap, matrix, paint);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press is handled; returning true for every action keeps this view receiving the
        // rest of the gesture.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                //从后往前遍历，优先命中最上层的红包
                RedPacket redpacket = isRedPacketClick(event.getX(),event.getY());
                if(redpacket != null) {
                    // A hit packet is sent back above the top edge, as if it had fallen off the
                    // bottom.
                    redpacket.y = 0-redpacket.height;
                    //此处需要重新生成新的红包灵魂对象
                    redpacket.isRealRed = redpacket.isRealRedPacket();
                    //回调点击事件
                    if(onRedPacketClickListener != null) {
                        onRedPacketClickListener.onRedPacketClickListener(redpacket);
                    }
                }
                break;
        }
        return true;
    }


    /**
     * 是否点击中
     * @param x
     * @param y
     * @return
     */
    private RedPacket isRedPacketClick(float x,float y) {
        // Later entries are drawn last in onDraw and so sit on top, hence the search runs from the
        // end of the list.
        for(int i = redpacketlist.size()-1 ;i >= 0; i--) {
            if(redpacketlist.get(i).isContains(x,y)) {
               return redpacketlist.get(i);
            }
        }
        return null;
    }


    /**
     * 点击后的回调接口方法
     */
    public interface OnRedPacketClickListener {
        void onRedPacketClickListener(RedPacket redpacket);
    }

    /**
     * 监听接口对象
     */
    private OnRedPacketClickListener onRedPacketClickListener;

    /**
     * 提供给外部面板设置监听的方法
     * @param onRedPacketClickListener
     */
    public void setOnRedPacketClickListener(OnRedPacketClickListener onRedPacketClickListener) {
        this.onRedPacketClickListener = onRedPacketClickListener;
    }

}
