/*
 * Transparent SurfaceView drawn above the window that shows floating hearts. A tap, long press,
 * double tap or addRandomHeart queues a heart under the view's lock and starts an RxJava interval
 * timer if none is running. On each tick the timer takes the same lock and runs drawFrame.
 * drawFrame merges queued hearts, moves each heart up and sideways while it grows, tilts and
 * fades, drops finished hearts and stops the timer once none remain. surfaceDestroyed takes that
 * lock to stop the timer and clear every heart list.
 */
package com.miroro.oasis.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.miroro.oasis.R;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;


import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * 点赞飘心动画的SurfaceView
 */
public class ZanSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private Paint mPaint;
    private SurfaceHolder surfaceHolder;
    private GestureDetector gestureDetector;

    private int offsetY;
    private int spreadX; //飘心左右散开的范围
    private int riseHeight; //心的上浮距离
    public boolean zanEnabled = true; //是否支持点赞

    private int durationMs = 500; //单颗心动画时长
    private int frameDelayMs = 25; //帧间隔时间（帧率）
    /**
     * 500 / 25 gives 20 frames, so each frame advances progress by 0.05 and a heart lasts about 20
     * frames, roughly half a second.
     */
    private int frameCount = durationMs / frameDelayMs; //总帧数
    private float frameStep = 1.0F / frameCount; //每帧的进度增量
    private Bitmap heartBitmap;

    /**
     * Hearts being drawn. finishedHearts collects the ones done during a frame, and pendingHearts
     * holds new ones until the next frame; all three are guarded by the view's monitor.
     */
    private List<Heart> activeHearts = new ArrayList<>();
    private List<Heart> finishedHearts = new ArrayList<>();
    private List<Heart> pendingHearts = new ArrayList<>();
    private Random random = new Random();
    private AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

    /**
     * volatile because the UI thread and the timer thread both read and write these.
     */
    private volatile Disposable animationDisposable;
    private volatile boolean animating = false;

    public ZanSurfaceView(Context context) {
        this(context, null);
    }

    public ZanSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZanSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Per-heart animation state in pixels. progress runs from 0 toward 1, and each frame derives
     * the easing factor for position, size and alpha from it.
     */
    class Heart {
        int x, y; //飘心起始位置
        int driftX; //飘心水平飘动距离
        int riseY; //飘心上升距离
        float progress; //动画进度
        float rotation; //旋转角度
    }

    public interface OnZanListener {
        void onZan();
    }

    /**
     * 启用或禁止点赞
     */
    public void setZanEnabled(boolean zanEnabled) {
        this.zanEnabled = zanEnabled;
    }

    private OnZanListener zanListener;

    public void setOnZanListener(OnZanListener zanListener) {
        this.zanListener = zanListener;
    }

    private void initView(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        heartBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_zan);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning zanEnabled from onDown means that when disabled the view does not take
                // the gesture, so touches reach the views beneath.
                return zanEnabled;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (zanEnabled) {
                    addHeart(e.getX(), e.getY());
                }
                return zanEnabled;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (zanEnabled) {
                    addHeart(e.getX(), e.getY());
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (zanEnabled) {
                    addHeart(e.getX(), e.getY());
                }

                return zanEnabled;
            }
        });

        // Hearts start 30dp above the touch point, spread up to 50dp to either side and rise 70dp,
        // all converted to pixels.
        offsetY = (int) (30 * context.getResources().getDisplayMetrics().density); //让心出现在手指的上方

        spreadX = (int) (50 * context.getResources().getDisplayMetrics().density); //飘心左右散开的范围
        riseHeight = (int) (70 * context.getResources().getDisplayMetrics().density); //心的上浮距离

        surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);

        // 设置SurfaceView背景透明
        setZOrderOnTop(true);
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
    }

    private void addHeart(float x, float y) {
        // ratio lies in [-1, 1) and drives both drift and tilt; e.g. 0.5 gives half of spreadX to
        // the right and a 12.5 degree clockwise tilt.
        float ratio = random.nextFloat() * 2 - 1;

        Heart heart = new Heart();
        heart.x = (int) x;
        heart.y = (int) (y - offsetY);
        heart.driftX = (int) (spreadX * ratio);
        heart.riseY = riseHeight;
        heart.rotation = ratio * 25.0f;
        // Queueing and the timer check share one lock with drawFrame, so no heart is added while a
        // frame walks the lists.
        synchronized (this) {
            pendingHearts.add(heart);

            // Setting animating again also resumes an existing timer that drawFrame paused because
            // no canvas was available.
            animating = true;
            if (animationDisposable == null || animationDisposable.isDisposed()) {
                startAnimation();
            }
        }

        if (zanListener != null) {
            // Called on the caller's thread after the lock is released, once per added heart.
            zanListener.onZan();
        }
    }

    /**
     * 在当前视图内部随机生成一个心形动画，且位于视图margin以内
     */
    public void addRandomHeart(float margin) {
        float rx = random.nextFloat();
        float ry = random.nextFloat();
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        // Maps random fractions into the inner box; e.g. width 400, margin 50 and rx 0.5 give 0.5
        // * 300 + 50 = 200. A margin larger than half the size can push the point outside the view
        // and trigger the center fallback below.
        float x = rx * (width - 2 * margin) + margin;
        float y = ry * (height - 2 * margin) + margin;

        // 超出视图范围时取水平中点
        if (x < 0 || x > width) {
            x = width / 2;
        }

        // 超出视图范围时取垂直中点
        if (y < 0 || y > height) {
            y = height / 2;
        }

        addHeart(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Clears the new surface to transparent before any heart is drawn.
        clearSurface(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Holding the lock keeps the timer thread from drawing while hearts are discarded; a later
        // tap starts a fresh timer.
        synchronized (this) {
            stopAnimation();
            animating = false;

            activeHearts.clear();
            finishedHearts.clear();
            pendingHearts.clear();
        }
    }

    /**
     * 清除画布
     */
    private void clearSurface(SurfaceHolder holder) {
        final Canvas canvas = holder.lockCanvas();
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        holder.unlockCanvasAndPost(canvas);
    }
    private void drawFrame() {
        int activeSize;
        int finishedSize;
        int i, j;

        Heart heart;
        float progress;
        float factor;
        int posX, posY;
        double alpha;

        // 新的飘心动画加入激活列表
        if (pendingHearts.size() > 0) {
            activeHearts.addAll(pendingHearts);
            pendingHearts.clear();
        }

        if (surfaceHolder == null) {
            animating = false;
            return;
        }

        final Canvas canvas = surfaceHolder.lockCanvas();
        // Without a canvas nothing can be drawn. animating goes false, so later ticks skip
        // drawFrame while the timer keeps running until addHeart sets it again.
        if (canvas == null) {
            animating = false;
            return;
        }

        // 每次绘制之前先把画布清空
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        activeSize = activeHearts.size();
        for (i = 0; i < activeSize; ++i) {
            // save pairs with restore below, so one heart's rotate and scale do not carry into the
            // next heart.
            canvas.save();

            heart = activeHearts.get(i);
            progress = heart.progress + frameStep;

            // 飘心停止上升，动画结束
            if (progress > 1.0f) {
                finishedHearts.add(heart);
                continue;
            }

            heart.progress = progress;
            // With accelerate-decelerate easing, the heart moves slowly at both ends of its path
            // and fastest in the middle.
            factor = interpolator.getInterpolation(progress);
            posX = (int) (heart.x + heart.driftX * factor);
            posY = (int) (heart.y - heart.riseY * factor);

            // 飘心的左右波动和心脏放大效果
            canvas.rotate(heart.rotation, posX, posY);
            // Size grows from 1x toward 2x around the heart's own position.
            canvas.scale(1+factor, 1+factor, posX, posY);

            // 飘心动画渐现渐隐
            alpha = factor<0.6 ? (factor / 0.6 * 255) : ((1.0f - factor) / 0.4 * 255);
            mPaint.setAlpha((int) alpha);

            // 绘制飘心动画
            canvas.drawBitmap(heartBitmap, posX - heartBitmap.getWidth() / 2, posY - heartBitmap.getHeight() / 2, mPaint);

            canvas.restore();
        }

        // 将动画结束的心一次性全部从列表中删除
        finishedSize = finishedHearts.size();
        for (j = 0; j < finishedSize; ++j) {
            activeHearts.remove(finishedHearts.get(j));
        }
        finishedHearts.clear();

        // 在这里也对新心做一次激活
        if (pendingHearts.size() > 0) {
            // Any hearts still pending are merged as well, so the emptiness check below sees
            // them.
            activeHearts.addAll(pendingHearts);
            pendingHearts.clear();
        }

        animating = activeHearts.size() > 0;

        // 停止动画
        if (!animating) {
            // Disposing the timer and clearing the field lets the next addHeart start a new timer.
            stopAnimation();
        }

        surfaceHolder.unlockCanvasAndPost(canvas);
    }

    private void startAnimation() {
        // interval runs on RxJava's computation scheduler, so frames are drawn off the UI thread;
        // the first tick fires at once.
        animationDisposable = Observable.interval(0L, frameDelayMs, TimeUnit.MILLISECONDS)
                .subscribe(aLong -> {
                    synchronized (ZanSurfaceView.this) {
                        if (animating) {
                            drawFrame();
                        }
                    }
                });
    }

    private void stopAnimation() {
        if (animationDisposable != null && !animationDisposable.isDisposed()) {
            animationDisposable.dispose();
            animationDisposable = null;
        }
    }
}
