/*
 * Draws an overlay bitmap, stretched to the screen size, on a transparent surface held above the
 * window, and erases circles from it where the user touches. A drawing thread loops while its flag
 * is set. Each pass clears the canvas, draws the overlay and the button at the current alpha, then
 * advances any fade. Touches write into the same bitmap the thread reads, and isClearedPercent
 * counts fully transparent pixels to measure progress. An overlay button and a fading listener
 * must be set before frames are drawn with an overlay or fades are started, because both are used
 * without null checks.
 */
package com.zaldenia.playads.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zaldenia.playads.util.Res;
import com.zaldenia.playads.util.ScreenUtil;

import org.droidparts.util.L;

/**
 * Scratching view. Displays background image and a semi-transparent
 * highlighter over it. Allows user to scratch the highlighter making the
 * background partially or entirely visible.
 * 
 * <ul>
 * Requires following methods to be called for proper functionality
 * <li>setOverlayImage()
 * <li>destroyOverlayImage()
 * </ul>
 */
public class ScratchView extends SurfaceView implements SurfaceHolder.Callback {

    // a thread for drawing on surface
    static class SurfaceViewThread extends Thread {
        /**
         * Loop flag: surfaceDestroyed clears it, and run then stops after the frame in progress.
         */
        private boolean running = false;
        private SurfaceHolder mSurfHolder;
        private ScratchView mView;

        public SurfaceViewThread(SurfaceHolder surfHolder, ScratchView view) {
            mSurfHolder = surfHolder;
            mView = view;
        }

        @Override
        public void run() {
            Canvas c = null;
            // Seeds the fade clock, so the first alpha update measures only the time since the
            // thread began.
            mView.mLastUpdate = System.currentTimeMillis();
            while (running) {
                try {
                    // lockCanvas can return null when the surface is not available; the null check
                    // below then skips drawing for that pass.
                    c = mSurfHolder.lockCanvas();
                    synchronized (mSurfHolder) {
                        if (c != null) {
                            // Clearing each frame removes the previous one, so erased holes show
                            // what lies beneath the surface.
                            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            mView.doDraw(c);
                            mView.updateAlpha();
                        }
                    }
                } finally {
                    try {
                        // Posting runs even when drawing threw; any exception here is swallowed so
                        // the loop keeps going.
                        mSurfHolder.unlockCanvasAndPost(c);
                    } catch (Exception e) {

                    }

                }
            }
        }

        public void setRunning(boolean run) {
            running = run;
        }

    }

    public interface Listener {

        /**
         * Called before the fade in starts. Just after {@link #fadeIn()} is
         * called.
         */
        void onFadeInStart();

        /**
         * Called after the fade-in animation is complete.
         */
        void onFadeInComplete();

        /**
         * Called after the fade-out animation is complete.
         */
        void onFadeOutComplete();

    }

    /**
     * Alpha units lost per millisecond of fade-out. For example, a 16 ms frame lowers alpha by 8,
     * so full alpha of 255 falls past the cutoff in about 490 ms.
     */
    private static final float FADE_AMOUNT = 0.5f;

    private SurfaceViewThread mViewThread;
    /**
     * Destination of each draw, sized to the whole screen.
     */
    private Rect mViewRect;
    /**
     * Source of each draw, covering the whole overlay bitmap.
     */
    private Rect mScratchRect;
    private Bitmap mOverlayBitmap;
    private int mViewWidth;
    private int mViewHeight;
    private int mOverlayW;
    private int mOverlayH;
    private int mViewAlpha;
    /**
     * A buffer one overlay row wide, reused for every row isClearedPercent reads.
     */
    private int[] mOverlayPixels;
    private Paint mPaint;
    /**
     * Radius of a "hole" in screen which is appear in place of user's touch
     * event.
     */
    private int holeRadiusPx;
    private Listener mFadingListener;
    private int mMinAmountTransparent;
    private int mCurrentAmountTransparent;
    /**
     * Set once fade-out completes. From then on touches are ignored and doDraw draws nothing, and
     * nothing in this class clears it.
     */
    private boolean bViewCanBeDiscarded;
    /**
     * Package-visible so the drawing thread can seed it. It holds the time of the last alpha
     * update, in milliseconds.
     */
    long mLastUpdate;
    private boolean bFadingIn;
    private boolean bFadingOut;
    private boolean bTouchEnabled = false;
    private View mOverlayButton;

    public ScratchView(Context context) {
        super(context);
        init(context);
    }

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScratchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context ctx) {
        // The view starts fully transparent, so nothing shows until setVisible or a fade-in raises
        // the alpha.
        mViewAlpha = 0;
        getHolder().addCallback(this);
        setZOrderOnTop(true);
        // With the surface on top and a transparent format, undrawn and erased areas show the
        // content beneath.
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        mViewThread = new SurfaceViewThread(getHolder(), this);
        mPaint = new Paint();
        // The view is assumed to fill the screen: its size comes from display metrics, not layout,
        // and is used both as the draw target and for scaling touches.
        mViewHeight = ScreenUtil.getScreenHeight(ctx);
        mViewWidth = ScreenUtil.getScreenWidth(ctx);
        holeRadiusPx = ctx.getResources().getDimensionPixelSize(
                Res.dimen(ctx, "al_scratch_screen_hole_radius"));
        mViewRect = new Rect(0, 0, mViewWidth, mViewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (bTouchEnabled && !bViewCanBeDiscarded) {
            if (mOverlayBitmap != null) {
                // Every event type, moves included, punches a hole, so a drag leaves a trail of
                // circles. Returning true claims the gesture, so later move events keep arriving.
                punchHole(mOverlayBitmap, event.getX(), event.getY(), holeRadiusPx);
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A Thread can be started only once, so a finished thread left from an earlier surface is
        // replaced by a new one.
        if (mViewThread.getState() == Thread.State.TERMINATED) {
            mViewThread = new SurfaceViewThread(getHolder(), this);
        }
        mViewThread.setRunning(true);

        try {
            // If the current thread is still alive, start throws; that case is only logged.
            mViewThread.start();
        } catch (IllegalThreadStateException e) {
            L.d("Scratch thread is already started.");
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        boolean retry = true;
        // Join is retried after each interruption, so this returns only once the drawing thread
        // has ended and no frame is drawn on a destroyed surface.
        while (retry) {
            try {
                mViewThread.setRunning(false);
                mViewThread.interrupt();
                mViewThread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Display this over background image
     * 
     * @param bm
     */
    public void setOverlayImage(Bitmap bm) {
        // Touches draw into the bitmap, so an immutable one is swapped for a mutable copy and the
        // given bitmap is recycled. Callers must not use bm after this.
        if (bm.isMutable()) {
            mOverlayBitmap = bm;
        } else {
            mOverlayBitmap = bm.copy(bm.getConfig(), true);
            bm.recycle();
        }
        mOverlayW = mOverlayBitmap.getWidth();
        mOverlayH = mOverlayBitmap.getHeight();
        mOverlayPixels = new int[mOverlayW];
        mScratchRect = new Rect(0, 0, mOverlayW, mOverlayH);
    }

    public Bitmap getOverlayImage() {
        return mOverlayBitmap;
    }

    public void setOverlayButton(View btn) {
        mOverlayButton = btn;
    }

    public void destroyOverlayImage() {
        if (mOverlayBitmap != null) {
            mOverlayBitmap.recycle();
        }
        // Nulled even if it was already null; drawing, touch handling and isClearedPercent all
        // treat null as having no overlay.
        mOverlayBitmap = null;
    }

    /**
     * Update bitmap drawing a transparent circle on it.
     * 
     * @param bitmap
     * @param x
     * @param y
     * @param radius
     */
    private void punchHole(Bitmap bitmap, float x, float y, float radius) {
        Canvas c = new Canvas(bitmap);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Touches come in screen pixels while the bitmap is drawn stretched, so they are scaled
        // into bitmap space. For example, a 540-wide overlay on a 1080-wide screen maps x=600 to
        // 300. The radius itself is not scaled.
        float xc = mOverlayW / (float) mViewWidth;
        float yc = mOverlayH / (float) mViewHeight;
        x *= xc;
        y *= yc;
        c.drawCircle(x, y, radius, p);
    }

    /**
     * Checks if there are certain amount of pixels visible over background
     * image.
     * 
     * @param percMin
     *            minimum share of visible pixels.
     * @return <b>true</b> if there is at least <b>percMin</b> amount of
     *         background visible.
     */
    public boolean isClearedPercent(float percMin) {
        if (mOverlayBitmap == null || mOverlayPixels == null) {
            return false;
        }
        try {
            if (mOverlayBitmap.isRecycled()) {
            	return false;
            }
            mCurrentAmountTransparent = 0;
            // For example, a 200x100 overlay with percMin 0.3 needs 6000 cleared pixels, and the
            // scan stops as soon as that many are counted. With no transparent pixels at all the
            // result is false, even for percMin 0.
            mMinAmountTransparent = (int) (mOverlayW * mOverlayH * percMin);
            for (int i = 0; i < mOverlayH; i++) {
                // Rechecked on every row, so an overlay nulled or recycled partway through ends
                // the scan with false.
                if (mOverlayBitmap == null || mOverlayPixels == null) {
                    return false;
                }
                if (mOverlayBitmap.isRecycled()) {
                	return false;
                }
                mOverlayBitmap.getPixels(mOverlayPixels, 0, mOverlayW, 0, i, mOverlayW, 1);
                for (int j = 0; j < mOverlayPixels.length; j++) {
                    // A pixel with no alpha left is cleared, as the CLEAR hole leaves it.
                    if ((mOverlayPixels[j] & 0xFF000000) == 0) {
                        mCurrentAmountTransparent++;
                        if (mCurrentAmountTransparent >= mMinAmountTransparent) {
                            return true;
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            // A failure from a bitmap released mid-scan is logged and reported as not cleared.
            L.d("View thread has been terminated");
        } catch (IllegalStateException e) {
            L.d("View thread has been terminated due to the surface pixels recycling completed");
        }
        return false;
    }

    public void setFadingListener(Listener l) {
        mFadingListener = l;
    }

    public void setVisible(boolean bVisible) {
        if (bVisible) {
            // Sets the alpha directly, with no fade and no listener calls.
            mViewAlpha = 0xFF;
        } else {
            mViewAlpha = 0;
        }
    }

    public void fadeIn() {
        // The start callback fires here, at once; completion is reported later from the drawing
        // thread.
        bFadingIn = true;
        mFadingListener.onFadeInStart();
    }

    public void fadeOut() {
        // updateAlpha carries out the fade on later frames; unlike fade-in, there is no start
        // callback.
        bFadingOut = true;
    }

    public void setTouchEnabled(boolean e) {
        bTouchEnabled = e;
    }

    public boolean isTouchEnabled() {
        return bTouchEnabled;
    }

    void doDraw(Canvas canvas) {
        // Nothing is drawn before an overlay is set or after fade-out has finished, which leaves
        // the frame cleared and fully transparent.
        if (canvas == null || mOverlayBitmap == null || bViewCanBeDiscarded) {
            return;
        }
        if ( mOverlayBitmap.isRecycled() ) {
        	return;
        }
        mPaint.setAlpha(mViewAlpha);
        canvas.drawBitmap(mOverlayBitmap, mScratchRect, mViewRect, mPaint);
        // The button is drawn over the overlay on every frame, so it must be set before the first
        // frame that has an overlay.
        mOverlayButton.draw(canvas);
    }

    void updateAlpha() {
        long now = System.currentTimeMillis();
        int delta = (int) (now - mLastUpdate);
        if (bFadingIn) {
            // Fade-in jumps straight to full alpha, so the check below passes and completion is
            // reported on the first frame after fadeIn.
            mViewAlpha = 0xFF;
            if (mViewAlpha >= 0xFF - 5) {
                mViewAlpha = 0xFF;
                bFadingIn = false;
                mFadingListener.onFadeInComplete();
            }
        } else if (bFadingOut) {
            // The compound assignment truncates the result back to an int each frame.
            mViewAlpha -= (FADE_AMOUNT * delta);
            // Once alpha is 10 or less it snaps to zero, the fade ends and the view is marked
            // discardable, all before the listener is notified.
            if (mViewAlpha <= 0 + 10) {
                mViewAlpha = 0;
                bFadingOut = false;
                bViewCanBeDiscarded = true;
                mFadingListener.onFadeOutComplete();
            }
        }
        // Updated on every frame, even when no fade is running, so the first fade-out step covers
        // only one frame and not the whole time since the thread started.
        mLastUpdate = now;
    }

}
