/*
 * Runs a scratch-card promo screen: a promo's back view sits in a flipper under a scratch overlay
 * whose bitmap is fetched first. When the fetch completes, the back content is filled in, the
 * overlay is set and faded in. Once fade-in finishes, touch is enabled and a worker thread checks
 * the overlay once a second. When half is cleared, it posts a fade-out and arms a three-second
 * timer for the promo text box. Pause and destroy cancel the worker, resume restarts it until the
 * overlay is uncovered. Horizontal swipes on a back view flip between flipper pages.
 */
package com.zaldenia.playads.delegate;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.http.image.ImageFetchListenerAdapter;
import com.zaldenia.playads.model.Promo;
import com.zaldenia.playads.model.settings.Settings;
import com.zaldenia.playads.ui.anim.AnimationHelper;
import com.zaldenia.playads.ui.widget.ScratchView;
import com.zaldenia.playads.util.Res;
import com.zaldenia.playads.util.ScreenUtil;

import org.droidparts.contract.AlterableContent;
import org.droidparts.util.L;

public class ScratchScreenDelegate extends AbstractDelegate implements View.OnTouchListener {

    /**
     * Toggle state of the info box, flipped on each non-forced showGameInfo call and reset to
     * false by a forced one.
     */
    private boolean bGameInfoBoxVisible = false;

    /**
     * Delay in milliseconds passed to postDelayed before the info box is toggled automatically.
     */
    private static final long SHOW_INFO_TIMEOUT = 3000;
    /**
     * Horizontal distance in pixels a finger must travel between down and up for onTouch to count
     * a swipe.
     */
    private static final float SLIDE_MAX_PATH = 100;

    private ViewFlipper mSlideFlipper;
    private FrameLayout mFrameLayout;
    private ScratchBackView mCurrentDailyHitView;
    /**
     * X position recorded on ACTION_DOWN and compared with the ACTION_UP position.
     */
    private float mTouchFromPosition;
    private ScratchView mScratchView;
    private ImageView mArrowLeft;
    private ImageView mArrowRight;

    /**
     * Set when a delayed info task is armed and cleared by any showGameInfo call that finds text,
     * so a task that fires after a manual toggle does nothing.
     */
    protected boolean isTimeToShowGameInfo;
    private Runnable mGameInfoTask;

    private ScratchCheckRunnable mScratchCheckRunnable;
    private Thread mScratchTaskThread;
    /**
     * Volatile because the worker thread reads it in its loop while the UI thread writes it on
     * pause and destroy.
     */
    private volatile boolean mScratchTaskCancelled;
    /**
     * Set once the overlay has faded out; from then on startScratchTask returns without starting a
     * thread.
     */
    private boolean mScratchViewUncovered;

    int mMaxPagedDepth = 0;
    int mCurrentPage = 0;

    /**
     * Promo given to the constructor; it becomes the content of the single back view built in
     * onCreate.
     */
    private Promo mGame;

    private ImageView overlayTarget;


    public ScratchScreenDelegate(Activity act, Settings settings, Promo game) {
        super(act, settings);
        this.mGame = game;
    }

    @Override
    protected PlayAdsType getType() {
        return PlayAdsType.SCRATCH_SCREEN;
    }

    @Override
    protected String getContentViewLayoutName() {
        return "al_activity_scratch_screen";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSlideFlipper = (ViewFlipper) findViewById("al_slide_flipper");
        mFrameLayout = (FrameLayout) findViewById("scratch_framelayout");
        mScratchView = (ScratchView) findViewById("scratch_view");
        // The fetch runs asynchronously; finalizeScratchViewLoading runs only from its completion
        // callback, so the fields above must already be set.
        loadScratchImage(imgUrlUtil.getScratchFrontImgUrl());

        ScratchBackView newView = new ScratchBackView(act);
        newView.setContent(mGame);
        mSlideFlipper.addView(newView);

        // The flipper holds just the view added above, so this is that same view.
        mCurrentDailyHitView = (ScratchBackView) mSlideFlipper.getCurrentView();

        initScratchView();
    }

    private void slide(boolean slideLeft) {
        // With one child there is nothing to flip to, so no timer or info box state changes
        // either.
        if(mSlideFlipper.getChildCount() == 1) return;

        cancelTimers();
        // Forcing hides the leaving view's info box at once, so it is not shown when the user
        // returns to that page.
        showGameInfo(mCurrentDailyHitView, true);

        if (slideLeft) {
            mSlideFlipper.setInAnimation(Res.animation(act, "al_slide_next_in"));
            mSlideFlipper.setOutAnimation(Res.animation(act, "al_slide_next_out"));
            mSlideFlipper.showNext();
        } else {
            mSlideFlipper.setInAnimation(Res.animation(act, "al_slide_prev_in"));
            mSlideFlipper.setOutAnimation(Res.animation(act, "al_slide_prev_out"));
            mSlideFlipper.showPrevious();
        }
        mCurrentDailyHitView = (ScratchBackView) mSlideFlipper.getCurrentView();

        showGameFragmentContent();
        prepareGameInfoTimer(mCurrentDailyHitView);
    }

    private void initScratchView() {
        // The close button is handed to the scratch view as its overlay button.
        mScratchView.setOverlayButton(closeBtn);

        ScratchView.Listener listener = new ScratchView.Listener() {

            @Override
            public void onFadeInStart() {
            }

            @Override
            public void onFadeInComplete() {
                // Fields are copied to locals and null-checked, so a listener firing after
                // teardown neither shows a view nor starts the worker.
                final ScratchBackView daily = mCurrentDailyHitView;
                final ScratchView scratchView = mScratchView;
                if (daily != null && scratchView != null) {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            /* The view may have been cleared by the time this runs, */
                            /* so check for null again here                          */
                            if (mCurrentDailyHitView != null ) {
                                mCurrentDailyHitView.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    // Touch must be enabled before startScratchTask, which returns early while
                    // touch is disabled.
                    mScratchView.setTouchEnabled(true);
                    startScratchTask();
                }
            }

            @Override
            public void onFadeOutComplete() {
                mScratchViewUncovered = true;
            }
        };

        mScratchView.setFadingListener(listener);
        // Starts hidden; showContent makes it visible on the first fill of a back view.
        mScratchView.setVisibility(View.GONE);

    }

    private void loadScratchImage(String url) {
        /* Off-screen view used only as a target for fetching the overlay bitmap */
        overlayTarget = new ImageView(act);
        imageFetcher.attachAsIs(url, overlayTarget, new ImageFetchListenerAdapter() {
            @Override
            public void onFetchCompleted(ImageView imageView, String imgUrl, Bitmap bm) {
                // The fetched bitmap is used directly, so the off-screen view's own image is never
                // shown.
                finalizeScratchViewLoading(bm);
            }
        });
    }

    private void showGameFragmentContent() {
        try {
            mCurrentDailyHitView.showContent();
            mCurrentDailyHitView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            L.wtf(e);
        }
    }

    private void finalizeScratchViewLoading(Bitmap b) {
        showGameFragmentContent();
        mScratchView.setOverlayImage(b);
        // Fade-in completion calls onFadeInComplete, which enables touch and starts the worker.
        mScratchView.fadeIn();
    }

    private void startScratchTask() {
        // This guard makes onResume harmless before fade-in has enabled touch and after the card
        // is uncovered.
        if (!mScratchView.isTouchEnabled() || mScratchViewUncovered)
            return;
        L.d("Starting scratch task ...");
        mScratchTaskCancelled = false;
        // One runnable is reused, but each start makes a fresh thread, since a finished Thread
        // cannot be restarted.
        if(mScratchCheckRunnable == null){
            mScratchCheckRunnable = new ScratchCheckRunnable();
        }
        mScratchTaskThread = new Thread(mScratchCheckRunnable);
        mScratchTaskThread.start();
    }


    private void cancelScratchTask() {
        L.d("Canceling scratch task ...");
        mScratchTaskCancelled = true;
        // Interrupting wakes the one-second sleep, so the polling loop exits at once instead of on
        // its next check, and a resume's new thread is the only one.
        if (mScratchTaskThread != null) mScratchTaskThread.interrupt();
    }

    @Override
    public void onResume() {
        super.onResume();
        startScratchTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check skips cancelling when no worker was ever started.
        if (mScratchTaskThread != null) {
            cancelScratchTask();
            L.d("Destroying scratch thread ...");
        }
        // Runs even without a worker, releasing the overlay bitmap held by the scratch view.
        mScratchView.destroyOverlayImage();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelScratchTask();
    }

    private void showGameInfo(ScratchBackView view, boolean force) {
        // A view with empty promo text is skipped entirely, leaving the flag and toggle state
        // unchanged.
        if (!TextUtils.isEmpty(view.gameInfoBoxTv.getText())) {
            isTimeToShowGameInfo = false;
            if (force) {
                AnimationHelper.fadeOut(view.gameInfoBoxTv, 0);
                bGameInfoBoxVisible = false;
            } else {
                if (!bGameInfoBoxVisible) {
                    AnimationHelper.fadeIn(view.gameInfoBoxTv, 200);
                } else {
                    AnimationHelper.fadeOut(view.gameInfoBoxTv, 200);
                }
                bGameInfoBoxVisible = !bGameInfoBoxVisible;
            }
        }
    }

    private void cancelTimers() {
        // Removes only the most recent task, since prepareGameInfoTimer overwrites mGameInfoTask
        // each time.
        mHandler.removeCallbacks(mGameInfoTask);
    }

    /**
     * Called both from slide on the UI thread and from the worker thread after auto-completion;
     * the delayed task runs through mHandler in both cases.
     */
    private void prepareGameInfoTimer(final ScratchBackView view) {
        isTimeToShowGameInfo = true;

        mGameInfoTask = new Runnable() {
            @Override
            public void run() {
                if (isTimeToShowGameInfo) {
                    L.d("Game info box timeout");
                    showGameInfo(view, false);
                }
            }
        };

        mHandler.postDelayed(mGameInfoTask, SHOW_INFO_TIMEOUT);
    }

    private void gotoPlayStore() {
        if (hasGame()) {
            showInPlayStore(mCurrentDailyHitView.game);
        }
    }

    public boolean hasGame() {
        // Reads from whichever back view the flipper currently shows, not from mGame directly.
        return (mCurrentDailyHitView.game != null);
    }

    public int getCurrentGameId() {
        if (mCurrentDailyHitView.game == null) {
            // -1 signals that the current back view has no promo.
            return -1;
        }
        return mCurrentDailyHitView.game.getId();
    }

    @Override
    public boolean onTouch(View v, MotionEvent evt) {
        switch (evt.getAction()) {

            /**
             * Users finger pressed the touch surface
             */
            case MotionEvent.ACTION_DOWN:
                mTouchFromPosition = evt.getX();
                break;

            case MotionEvent.ACTION_UP:
                float toPosition = evt.getX();
                // Example: down at x=300 and up at x=150 gives 300 > 250, a left swipe that shows
                // the next page. Up at x=250 meets neither test, so nothing happens.
                if (mTouchFromPosition > toPosition + SLIDE_MAX_PATH) {
                    slide(true);
                } else if (mTouchFromPosition < toPosition - SLIDE_MAX_PATH) {
                    slide(false);
                }
                break;
        }
        // Returning true for every action keeps the gesture on this view, so ACTION_UP is
        // delivered after ACTION_DOWN.
        return true;
    }

    /**
     * One flipper page: inflates the back layout, styles its labels and download button from
     * settings, and fills in promo data lazily on the first showContent call.
     */
    class ScratchBackView extends RelativeLayout implements AlterableContent<Promo> {
        private boolean shown;
        private ImageView imageView;
        private TextView gameInfoBoxTv;
        private ImageView gameInfoButton;
        private Button buttonDownload;
        private Promo game;
        private TextView nameTxtView;

        public ScratchBackView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(context);
        }

        public ScratchBackView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public ScratchBackView(Context ctx) {
            super(ctx);
            init(ctx);
        }


        @Override
        public void setContent(Promo item) {
            this.game = item;
        }

        private void init(Context ctx) {
            LayoutInflater.from(ctx).inflate(Res.layout(act, "al_view_scratch_back"),
                    this, true);
            imageView = (ImageView) findViewById(Res.id(act, "daily_game_image"));
            gameInfoBoxTv = (TextView) findViewById(Res.id(act, "daily_info_box"));
            gameInfoButton = (ImageView) findViewById(Res.id(act, "daily_showinfo_btn"));
            // Until the promo image is fetched in showContent, an orientation-specific default
            // drawable is shown.
            boolean portrait = ScreenUtil.isPortrait(act);
            String drawable = portrait ? "al_game_default" : "al_game_default_land";
            imageView.setImageResource(Res.drawable(act, drawable));
            gameInfoButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showGameInfo(ScratchBackView.this, false);
                    // A manual toggle also drops the pending automatic toggle, so the two do not
                    // undo each other.
                    cancelTimers();
                }
            });
            nameTxtView = (TextView) findViewById(Res.id(act, "daily_name"));
            TextView freeTextView = (TextView) findViewById(Res.id(act, "daily_free_label"));

            freeTextView.setTextColor(settings.colors.gamesListPriceLabelText);
            freeTextView.setText(settings.strings.priceFree);

            final Animation a = Res.animation(act, "al_alpha_sine");
            buttonDownload = (Button) findViewById(Res.id(act, "daily_store_btn"));
            buttonDownload.setBackgroundColor(settings.colors.downloadButton);
            buttonDownload.setText(settings.strings.downloadButton);
            // The download button runs the alpha animation from the moment the view is built.
            buttonDownload.startAnimation(a);
            buttonDownload.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    gotoPlayStore();
                }
            });

            // Routing touches to the delegate is what lets swipes on any back view reach onTouch.
            setOnTouchListener(ScratchScreenDelegate.this);
        }

        public void showContent() throws Exception {
            // The shown flag makes later calls cheap: promo text, name and image are set only once
            // per view.
            if (shown) {
                L.d("Showing cached game fragment content..");
            } else {
                L.d("Showing game fragment content..");
                String infoBoxText = game.getPromoText();
                gameInfoBoxTv.setText(infoBoxText);
                if (TextUtils.isEmpty(infoBoxText)) {
                    // With no promo text, the info button is hidden and showGameInfo ignores this
                    // view.
                    gameInfoButton.setVisibility(View.GONE);
                }
                nameTxtView.setText(game.getName());

                imageFetcher.attachAsIs(imgUrlUtil.getScratchBackImgUrl(game),
                        imageView, false);
                mScratchView.setVisibility(View.VISIBLE);
                // Hides the current back view, which is not necessarily this one; the caller and
                // onFadeInComplete set it visible afterwards.
                mCurrentDailyHitView.setVisibility(View.GONE);

                postInvalidate();

                shown = true;
            }
        }
    }

    private class ScratchCheckRunnable implements Runnable {
        @Override
        public void run() {
            while (!mScratchTaskCancelled) {
                try {
                    // Checking once a second keeps the worker cheap; an interrupt from
                    // cancelScratchTask ends the wait early.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    L.w("Error while checking the scratchview WTF.");
                    break;
                }
                // The scratch view is asked with a 0.5 fraction whether enough of the overlay has
                // been cleared.
                boolean isCleared = mScratchView.isClearedPercent(0.5f);
                if (isCleared) {
                    autoCompleteScratching();
                    // After one auto-completion the loop ends, and onFadeOutComplete then blocks
                    // any restart.
                    break;
                }
            }
        }

           private void autoCompleteScratching() {
               // The fade-out is posted through mHandler rather than called on this worker thread.
               mHandler.post(new Runnable() {
                   @Override
                   public void run() {
                       mScratchView.fadeOut();
                   }
               });
               // Arms the info-box timer for whichever back view is current when the check
               // succeeds.
               prepareGameInfoTimer(mCurrentDailyHitView);
        }
    }



}
