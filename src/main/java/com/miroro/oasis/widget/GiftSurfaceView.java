/*
 * Animates gift pictures along curved paths on a translucent surface stacked above the window.
 * addGift loads the picture off the main thread, then on the main thread builds a Flight and
 * starts a 16 ms ticker. On each tick, drawFrame clears the surface, draws every Flight at its
 * current step and drops the finished ones. The ticker is disposed once no flights remain or the
 * surface is gone. addGift's subscriber and drawFrame share the flights list and the ticker, and
 * both run on the main thread.
 */
package com.miroro.oasis.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.widget.fresco.FrescoBitmapLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Flies a gift picture from the sender's seat to the receiver's seat along an arc, over the seat
 * list. Seat points are in the seat list's coordinates, which this surface covers.
 */
public class GiftSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "GiftSurfaceView";
    private static final long FRAME_MS = 16;
    private static final int FRAMES = 60;

    /**
     * Flights still in the air. drawFrame removes each one after its last step, and
     * surfaceDestroyed removes all of them at once.
     */
    private final List<Flight> flights = new ArrayList<>();
    private Disposable frameDisposable;
    private boolean surfaceReady;

    private static class Flight {
        Bitmap bitmap;
        PointF from;
        PointF to;
        float arc;
        /**
         * Step counter starting from 0. A flight is drawn at steps 0 to FRAMES, which is 61
         * frames, or about one second at FRAME_MS.
         */
        int frame;
    }

    public GiftSurfaceView(Context context) {
        this(context, null);
    }

    public GiftSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        // Puts the surface above the window and makes it translucent, so cleared pixels show the
        // seat list beneath.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * @param gift   url of the gift picture
     * @param length height of the arc in px; negative bends it upwards
     * @param height height of the seat list; the arc stays inside it
     */
    public void addGift(String gift, PointF from, PointF to, int length, int height) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        Observable.fromCallable(() -> FrescoBitmapLoader.loadBitmap(gift, size, size))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    Flight flight = new Flight();
                    flight.bitmap = bitmap;
                    flight.from = from;
                    flight.to = to;
                    // Y of the control point. For from.y 300, to.y 500 and length -100, top is
                    // 200, and clamping to 0..height keeps it within the list.
                    float top = Math.min(from.y, to.y) + length;
                    flight.arc = Math.max(0, Math.min(height, top));
                    flights.add(flight);
                    startFrames();
                }, e -> LogUtils.error(TAG, "gift not loaded: " + gift, e));
    }

    private void startFrames() {
        // Starts a ticker only if none is running, so a gift added during another flight shares
        // the existing ticker.
        if (frameDisposable == null || frameDisposable.isDisposed()) {
            frameDisposable = Observable.interval(0L, FRAME_MS, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(tick -> drawFrame());
        }
    }

    private void drawFrame() {
        // Without a surface the ticker stops but the flights stay, and surfaceCreated restarts the
        // ticker when any remain.
        if (!surfaceReady) {
            frameDisposable.dispose();
            return;
        }
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Walking backwards lets remove(i) drop a finished flight without skipping the next one.
        for (int i = flights.size() - 1; i >= 0; i--) {
            Flight flight = flights.get(i);
            float t = (float) flight.frame / FRAMES;
            // Quadratic Bezier through the arc top, half way between the seats.
            float cx = (flight.from.x + flight.to.x) / 2;
            float x = (1 - t) * (1 - t) * flight.from.x + 2 * t * (1 - t) * cx + t * t * flight.to.x;
            // At t = 0.5, y is a quarter of each end plus half the control point. With 300, 500
            // and arc 200 this gives 300.
            float y = (1 - t) * (1 - t) * flight.from.y + 2 * t * (1 - t) * flight.arc + t * t * flight.to.y;
            canvas.drawBitmap(flight.bitmap, x - flight.bitmap.getWidth() / 2f, y - flight.bitmap.getHeight() / 2f, null);
            if (++flight.frame > FRAMES) {
                flights.remove(i);
            }
        }
        getHolder().unlockCanvasAndPost(canvas);
        if (flights.isEmpty()) {
            frameDisposable.dispose();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (!flights.isEmpty()) {
            startFrames();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        flights.clear();
        if (frameDisposable != null) {
            frameDisposable.dispose();
        }
    }
}
