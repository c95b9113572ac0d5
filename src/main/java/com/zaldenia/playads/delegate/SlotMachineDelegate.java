/*
 * Runs a three-reel slot machine that advertises promos: each promo plus three fruit images
 * becomes a wheel element, and all three cyclic wheels share one in-place shuffled list of them.
 * The spin button starts a background lights loop and scrolls every wheel; randomWin decides
 * whether the scroll offsets are computed to stop all reels on winGameIndex or are random. Scroll
 * and item-change listeners call updateStatus, which picks the status text and button state from
 * the wheelsFirstShow, wheelsScrolling and wheelWin flags and from isWin. On a promo match, after
 * WIN_STATE_DURATION the promo goes to showInPlayStore and winGameIndex moves on; onStop stops the
 * lights thread.
 */
package com.zaldenia.playads.delegate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.deprecated.ScreenUtilDeprecated;
import com.zaldenia.playads.http.image.ImageFetchListenerAdapter;
import com.zaldenia.playads.model.Promo;
import com.zaldenia.playads.model.settings.Settings;
import com.zaldenia.playads.ui.widget.wheel.OnWheelChangedListener;
import com.zaldenia.playads.ui.widget.wheel.OnWheelScrollListener;
import com.zaldenia.playads.ui.widget.wheel.WheelView;
import com.zaldenia.playads.ui.widget.wheel.adapter.AbstractWheelAdapter;
import com.zaldenia.playads.util.Res;
import com.zaldenia.playads.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.droidparts.util.L;

public class SlotMachineDelegate extends AbstractDelegate {
    /**
     * Threshold for the first spin; randomWin returns true only when a 1..100 roll is strictly
     * below it, so 32 of 100 rolls win on spin one and 65 on spin two (threshold doubled to 66).
     */
    private static final int WIN_PROBABILITY_MIN = 33;

    /**
     * Milliseconds the won state is shown before the store is opened.
     */
    private static final int WIN_STATE_DURATION = 2000;

    /* alert base size */
    private static final int SCREEN_HEIGHT_BASE = 480;
    /**
     * Reference portrait size; getChangedScreenBaseWidth/Height swap the two values in landscape
     * so that screen/base ratios stay comparable.
     */
    private static final int SCREEN_WIDTH_BASE = 320;

    /* lights margin */
    private static final int MARGIN_BASE = 10;
    /**
     * Both margin bases are multiplied by density/160 and in landscape by a screen/base ratio.
     */
    private static final int LIGHTS_MARGIN_BASE = 10;

    /* button margins */
    private static final int BUTTON_MARGIN_BASE = 30;
    private static final int STATUS_MARGIN_TOP_BASE = 50;
    /**
     * Button width in dp-like units, multiplied by density/160 in uglyShuffleBtnHack.
     */
    private static final int BUTTON_WIDTH_BASE = 100;

    /**
     * Incremented on every spin and never reset here, so from the third spin on randomWin uses
     * threshold 99.
     */
    private int shuffleAttempt;
    /**
     * Index into the shared, shuffled mWheelElements list of the element a forced win lands on;
     * kept pointing at a promo by checkWinIndexForNonGameElements.
     */
    private int winGameIndex;

    private final List<Promo> games;

    private WheelView wheel1;
    private WheelView wheel2;
    private WheelView wheel3;

    private Button shuffleButton;
    private ArrayList<WheelElement> mWheelElements;

    /**
     * wheelsFirstShow stays true until the first scroll starts, and wheelWin blocks every
     * updateStatus branch while a win is pending.
     */
    private boolean wheelsScrolling = false;
    private boolean wheelsFirstShow = false;
    private boolean wheelWin = false;

    private LinearLayout statusPanel;
    private TextView statusText;

    /**
     * The eight bulbs slot_light_0 to slot_light_7, found in initLightViews and redrawn by
     * updateLights.
     */
    private ImageView[] mLightViews;

    private Thread lightsThread;
    /**
     * One task object is reused across start/stop; each start spawns a new thread running it.
     */
    private LightsTask lightsTask;

    public SlotMachineDelegate(Activity act, Settings settings, List<Promo> games) {
        super(act, settings);
        this.games = games;
    }

    @Override
    protected PlayAdsType getType() {
        return PlayAdsType.SLOT_MACHINE;
    }

    @Override
    protected String getContentViewLayoutName() {
        return "al_activity_slot_machine";
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Zero means no colour configured, so the layout background is left unfiltered.
        int bckgColor = settings.colors.slotMachineBackgroundColor;
        if (bckgColor != 0) {
            PorterDuff.Mode mode;
            // PorterDuff.Mode.OVERLAY exists only from API 11, hence MULTIPLY on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mode = PorterDuff.Mode.OVERLAY;
            } else {
                mode = PorterDuff.Mode.MULTIPLY;
            }
            getContentView().getBackground().setColorFilter(bckgColor, mode);
        }
        wheel1 = (WheelView) findViewById("slot_1");
        wheel2 = (WheelView) findViewById("slot_2");
        wheel3 = (WheelView) findViewById("slot_3");

        shuffleButton = (Button) findViewById("btn_shuffle");
        // Sizes and colours the button before the click listener is attached.
        this.uglyShuffleBtnHack();
        shuffleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Lights start first so the fast scrolling blink rate applies as soon as the
                // wheels move; the button shows "..." until updateStatus re-enables it.
                startLightsTask();
                shuffleWheels(false);
                setButtonEnabled(false);
            }
        });

        // With this flag set, updateStatus shows the spin prompt instead of judging the initial
        // wheel positions as a win or loss.
        wheelsFirstShow = true;
        mWheelElements = new ArrayList<WheelElement>();
        for (Promo game : games) {
            mWheelElements.add(new WheelElement(game));
        }
        // Dummies are appended after the promos; their order is lost when each adapter shuffles
        // the list.
        this.addDummyElements();
        this.initLightViews();

        // Adapters are attached 500 ms later, so icon fetches started by the WheelElement
        // constructors have that long to fill in images; elements still without one render the
        // adapter's last bitmap.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initWheelsData();
                updateStatus();
                resetWheels();
            }
        }, 500);
    }

    private void setButtonEnabled(boolean enabled) {
        shuffleButton.setEnabled(enabled);
        if (enabled) {
            shuffleButton.setText(settings.strings.slotMachineButton);
        } else {
            shuffleButton.setText("...");
        }
    }

    private void initWheelsData() {
        L.d("initWheelsAdapterWithData()...");
        initWheelData(wheel1, 0);
        // Starting positions first, middle and last element, the same ones resetWheels applies.
        initWheelData(wheel2, mWheelElements.size() / 2);
        initWheelData(wheel3, mWheelElements.size() - 1);
    }

    private int getChangedScreenBaseWidth() {
        boolean portrait = ScreenUtil.isPortrait(act);
        return (portrait) ? SCREEN_WIDTH_BASE : SCREEN_HEIGHT_BASE;
    }

    private int getChangedScreenBaseHeight() {
        boolean portrait = ScreenUtil.isPortrait(act);
        return (portrait) ? SCREEN_HEIGHT_BASE : SCREEN_WIDTH_BASE;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopLightsTask();
    }

    private void updateStatusPanelLayout() {
        // coeff is the dp scale (density/160) and coeffH the screen height over the
        // orientation-swapped base; e.g. density 320 in landscape with height 720 gives 2 and
        // 720/320 = 2.25.
        final float coeff = ScreenUtil.getScreenDensity(act) / 160f;
        final float coeffH = (float) ScreenUtil.getScreenHeight(act)
                / getChangedScreenBaseHeight();

        if (statusPanel == null) {
            statusPanel = (LinearLayout) act.findViewById(Res.id(act, "slots_info_layout"));
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        boolean portrait = ScreenUtil.isPortrait(act);
        if (!portrait) {
            int coeffXlarge;
            if (ScreenUtilDeprecated.isDisplayXLarge(act)) {
                coeffXlarge = 2;
            } else {
                coeffXlarge = 1;
            }
            if (ScreenUtilDeprecated.is720x1280Fix(act) ||
                    ScreenUtilDeprecated.is720x1184Fix(act) ||
                    ScreenUtilDeprecated.is1080x1920Fix(act) ||
                    ScreenUtilDeprecated.is768x1196Fix(act)) {

                // Integer math first: 1*50/2 = 25 or 2*50/2 = 50, then scaled; with coeff 2 and
                // coeffH 2.25 a normal display gets 25*4.5 = 112.
                params.setMargins(0, (int) (coeffXlarge * STATUS_MARGIN_TOP_BASE / 2 * coeff
                        * coeffH), 0,
                        0);
            } else {
                // Same example without halving gives 50*2*2.25 = 225 px top margin.
                params.setMargins(0, (int) (coeffXlarge * STATUS_MARGIN_TOP_BASE * coeff * coeffH),
                        0,
                        0);
            }
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            statusPanel.setLayoutParams(params);
        } else {
            int bottom = 0;
            // Portrait base is doubled; e.g. density 320 and height 1280 give 100*2*(1280/480) =
            // 533, then halved to 266 on the 720x1280 branch or quartered on 1080x1920.
            int top = (int) (STATUS_MARGIN_TOP_BASE * 2 * coeff * coeffH);

            if (ScreenUtilDeprecated.is720x1280Fix(act) || ScreenUtilDeprecated.is720x1184Fix(act)) {
                params.setMargins(0, top / 2, 0, bottom);
            } else if (ScreenUtilDeprecated.is1080x1920Fix(act)) {
                params.setMargins(0, top / 4, 0, bottom);
            } else if (ScreenUtilDeprecated.is768x1196Fix(act)) {
                params.setMargins(0, top / 2, 0, bottom);
            } else {
                params.setMargins(0, top, 0, bottom);
            }

            statusPanel.setLayoutParams(params);
        }

        // Text styling is applied only on the first call, so the weight reflects the orientation
        // at that moment; a zero width lets the weight alone size the text.
        if (statusText == null) {
            statusText = (TextView) act.findViewById(Res.id(act, "slots_info_bar"));
            statusText.setTypeface(ScreenUtilDeprecated.getTypefaceFromRes(act,
                    Res.raw(act, "al_arcade")));
            statusText.setTextSize(40);
            statusText.setTextColor(settings.colors.slotMachineTextColor);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT);
            textParams.weight = (float) (portrait ? 0.85 : 0.75);
            statusText.setLayoutParams(textParams);
        }
    }

    private void setStatusText(String text) {
        // Layout is recomputed on every text change, which also creates statusText on first use.
        updateStatusPanelLayout();
        statusText.setText(text);
    }

    /**
     * Called from both wheel listeners and on startup; while wheelWin is true every call is
     * ignored so the pending win cannot be overwritten.
     */
    private void updateStatus() {
        if (!wheelWin) {
            if (wheelsFirstShow) {
                setStatusText(settings.strings.slotMachineSpinPrompt);
                setButtonEnabled(true);
            } else if (wheelsScrolling) {
                wheelWin = false;
                setStatusText(settings.strings.slotMachineSpinning);
                setButtonEnabled(false);
            } else if (!wheelWin) {
                if (isWin()) {
                    // A match on a fruit element wins nothing: winGameIndex moves to the next
                    // promo and the player may spin again.
                    if (mWheelElements.get(winGameIndex).game == null) {
                        incWinIndex();
                        setStatusText(settings.strings.slotMachineAgain);
                        setButtonEnabled(true);
                    } else {
                        wheelWin = true;
                        setStatusText(settings.strings.slotMachineWon);
                        // After the delay the won promo is opened, winGameIndex advances so the
                        // next forced win targets another element, and wheelWin clears.
                        Runnable run = new Runnable() {

                            @Override
                            public void run() {
                                showInPlayStore(mWheelElements.get(winGameIndex).game);
                                incWinIndex();
                                wheelWin = false;
                            }
                        };
                        setButtonEnabled(false);
                        mHandler.postDelayed(run, WIN_STATE_DURATION);
                    }
                } else {
                    setStatusText(settings.strings.slotMachineAgain);
                    setButtonEnabled(true);
                }
            }
        }
    }

    /**
     * Wraps past the end to zero; with 5 elements, index 4 gives 5 % 5 = 0.
     */
    private int nextWheelArrayPositionIndex(int currentIndex) {
        int next = ++currentIndex;
        return ((next > (mWheelElements.size() - 1)) ? (next % mWheelElements.size()) : next);
    }

    private void incWinIndex() {
        winGameIndex = nextWheelArrayPositionIndex(winGameIndex);
        checkWinIndexForNonGameElements();
    }

    /**
     * Mutually recursive with incWinIndex, stepping forward until a promo element is reached; the
     * list must hold at least one promo for this to end.
     */
    private void checkWinIndexForNonGameElements() {
        if (mWheelElements.get(winGameIndex).isNonGame()) {
            incWinIndex();
        }

    }

    /**
     * ARGB_4444 and inScaled=false keep the three fruit bitmaps small and at their stored pixel
     * size.
     */
    private void addDummyElements() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDither = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
        opts.inScaled = false;
        mWheelElements.add(new WheelElement(BitmapFactory.decodeResource(
                act.getResources(), Res.drawable(act, "al_slots_banana"),
                opts)));
        mWheelElements.add(new WheelElement(BitmapFactory.decodeResource(
                act.getResources(), Res.drawable(act, "al_slots_cherry"),
                opts)));
        mWheelElements.add(new WheelElement(BitmapFactory.decodeResource(
                act.getResources(), Res.drawable(act, "al_slots_seven"),
                opts)));
    }

    // Wheel scrolled flag
    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        // Each wheel marks itself unfinished; the scrolling flag makes updateStatus show the
        // spinning text.
        public void onScrollingStarted(WheelView wheel) {
            wheelsScrolling = true;
            wheelsFirstShow = false;
            wheel.setScrollFinished(false);
            updateStatus();
        }

        public void onScrollingFinished(WheelView wheel) {
            wheel.setScrollFinished(true);
            // Status is re-evaluated only once all three reels have stopped.
            if (wheel1.isScrollFinished() && wheel2.isScrollFinished()
                    && wheel3.isScrollFinished()) {
                wheelsScrolling = false;
                updateStatus();
            }
        }
    };

    private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue,
                              int newValue) {
            updateStatus();
        }
    };

    /**
     * The position is set before the listeners are added, and every wheel gets its own adapter
     * over the same list instance.
     */
    private void initWheelData(WheelView wheel, int currentPos) {
        wheel.setViewAdapter(new SlotMachineAdapter(act, mWheelElements));
        wheel.setCurrentItem(currentPos);
        wheel.addChangingListener(changedListener);
        wheel.addScrollingListener(scrolledListener);
        wheel.setCyclic(true);
        wheel.setEnabled(false);
    }

    private void shuffleWheel(WheelView target, boolean fiction,
                              int duration, boolean forceWin) {
        // Guarantees the target is a promo before the forced offset is computed.
        checkWinIndexForNonGameElements();
        int offset = 0;
        if (forceWin && !fiction) {
            // Lands on winGameIndex modulo the list size: with 6 elements, current 2 and target 4,
            // offset is -300-2+4 = -298 and 2-298 = -296, which is 4 mod 6.
            offset = -(50 * mWheelElements.size())
                    - target.getCurrentItem() + winGameIndex;
        } else {
            // Random backward offset in -350..-301; all three reels can still land on winGameIndex
            // by chance, which isWin then reports.
            offset = (int) (Math.random() * 50) - 350;
        }
        target.scroll(offset, duration);
    }

    private boolean randomWin() {
        // Roll is 1..100; the branches give thresholds 33, 66, then 99 (98 winning rolls).
        int rnd = new Random().nextInt(100) + 1;
        int threshold = WIN_PROBABILITY_MIN;
        if (shuffleAttempt == 1) {
            threshold = WIN_PROBABILITY_MIN;
        } else if (shuffleAttempt == 2) {
            threshold = (threshold * 2);
        } else {
            threshold = (100 - 1);
        }
        L.d("Attempt: " + shuffleAttempt);
        L.d("Threshold: " + threshold);
        L.d("Random: " + rnd);
        return rnd < threshold;
    }

    private void shuffleWheels(boolean fiction) {
        // One shared forceWin for all reels; staggered durations make them stop left to right.
        ++shuffleAttempt;
        boolean forceWin = randomWin();
        shuffleWheel(wheel1, fiction, 3000, forceWin);
        shuffleWheel(wheel2, fiction, 3500, forceWin);
        shuffleWheel(wheel3, fiction, 4000, forceWin);
    }

    private void uglyShuffleBtnHack() {
        final float coeff = ScreenUtil.getScreenDensity(act) / 160f;
        final float coeffH = (float) ScreenUtil.getScreenHeight(act)
                / getChangedScreenBaseHeight();
        // On the two listed resolutions the button gets a fixed 25-unit height and smaller text
        // instead of WRAP_CONTENT.
        boolean buttonfix = ScreenUtilDeprecated.is480x800Fix(act)
                || ScreenUtilDeprecated.is1080x1920Fix(act);
        int buttonW = (int) (BUTTON_WIDTH_BASE * coeff);
        int buttonH = (int) ((buttonfix) ? 25 * coeff
                : LinearLayout.LayoutParams.WRAP_CONTENT);
        if (ScreenUtilDeprecated.is480x800Fix(act) && !ScreenUtil.isPortrait(act)) {
            // Only 480x800 in landscape, where buttonfix is also true, so height becomes 33*coeff.
            buttonH += 8 * coeff;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonW, buttonH);
        // Bottom margin is 45*coeff on 1080x1920, 15*coeff on 480x800, otherwise 30*coeff*coeffH.
        int bottom = (int) ((buttonfix) ? (ScreenUtilDeprecated.is1080x1920Fix(act)) ?
                45 * coeff : 15 * coeff
                : BUTTON_MARGIN_BASE * coeff * coeffH);
        if (!ScreenUtil.isPortrait(act) &&
                (ScreenUtilDeprecated.is768x1196Fix(act) || ScreenUtilDeprecated.is720x1184Fix(act) ||
                        ScreenUtilDeprecated.is720x1280Fix(act) ||
                        ScreenUtilDeprecated.is1080x1920Fix(act))) {
            bottom /= 2;
        }
        params.setMargins(0, 0, 0, bottom);
        shuffleButton.setLayoutParams(params);
        shuffleButton.setBackgroundResource(Res.drawable(act, "al_slots_button_shape"));
        // The cast requires al_slots_button_shape to be a shape drawable.
        GradientDrawable drawable = (GradientDrawable) shuffleButton.getBackground();
        drawable.setColor(settings.colors.slotMachineButtonColor);
        if (buttonfix) {
            if (ScreenUtilDeprecated.is1080x1920Fix(act)) {
                // getTextSize returns pixels while setTextSize(float) takes sp, so the divisor
                // applies to a pixel value reinterpreted as sp.
                shuffleButton.setTextSize(shuffleButton.getTextSize() / 4.5f);
            } else {
                shuffleButton.setTextSize(shuffleButton.getTextSize() / 2);
            }
        }
    }

    private void initLightViews() {
        boolean portrait = ScreenUtil.isPortrait(act);
        final float coeff = ScreenUtil.getScreenDensity(act) / 160f;
        final float coeffW = (float) ScreenUtil.getScreenWidth(act)
                / getChangedScreenBaseWidth();
        int marginLeft = 0;
        int marginRight = 0;
        // Bottom margin is twice the base, e.g. 40 px at density 320.
        int marginBottom = (int) (LIGHTS_MARGIN_BASE * coeff * 2);
        mLightViews = new ImageView[8];
        for (int i = 0; i < mLightViews.length; i++) {
            mLightViews[i] = (ImageView) act.findViewById(Res.id(act, "slot_light_" + i));
            mLightViews[i].setImageBitmap(BitmapFactory.decodeResource(act.getResources(),
                    Res.drawable(act, "al_bulb_off")));
            // Margins are set only on dense screens or in landscape; otherwise both stay zero for
            // every bulb, and the first four bulbs take a left margin while the last four take a
            // right one.
            if (coeff > 1f || !portrait) {
                if (i < 4) {
                    marginLeft = (int) ((!portrait) ? MARGIN_BASE * coeff * coeffW
                            : MARGIN_BASE * coeff);
                    marginRight = 0;
                } else {
                    marginLeft = 0;
                    marginRight = (int) ((!portrait) ? MARGIN_BASE * coeff * coeffW
                            : MARGIN_BASE * coeff);
                }
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(marginLeft, 0, marginRight, marginBottom);
            mLightViews[i].setLayoutParams(params);
            mLightViews[i].invalidate();
        }
    }

    /**
     * Serves the shared element list to a wheel and sizes each item view from screen density and
     * dimensions.
     */
    class SlotMachineAdapter extends AbstractWheelAdapter {
        private static final float IMAGE_WIDTH = 50;
        private static final float IMAGE_HEIGHT = 60;
        private Bitmap plugBm;
        private Context context;
        private List<WheelElement> elements;
        /**
         * Orientation is captured once, when the adapter is created.
         */
        boolean portrait = ScreenUtil.isPortrait(act);

        public SlotMachineAdapter(Context context, ArrayList<WheelElement> elements) {
            // Shuffles the caller's list in place; since all three wheels receive the same
            // instance, they share one order and winGameIndex refers to it.
            Collections.shuffle(elements);
            this.context = context;
            this.elements = elements;
        }

        private float getImageWidth() {
            float coeff = 1;
            if (ScreenUtilDeprecated.is720x1280Fix(act) || ScreenUtilDeprecated.is1080x1920Fix(act) ||
                    ScreenUtilDeprecated.is720x1184Fix(act) || ScreenUtilDeprecated.is768x1196Fix(act)) {
                coeff = 1.5f;
            }
            // Landscape uses IMAGE_HEIGHT for the width, swapping the dimensions; portrait
            // 1080x1920 gives 50/1.5 - 5 = 28.3.
            return (portrait) ? (IMAGE_WIDTH / coeff) - 5 : (IMAGE_HEIGHT / coeff);
        }

        private float getImageHeight() {
            float coeff = 1;
            if (ScreenUtilDeprecated.is720x1280Fix(act) || ScreenUtilDeprecated.is768x1196Fix(act) ||
                    ScreenUtilDeprecated.is720x1184Fix(act)) {
                coeff = 1.5f;
            } else if (ScreenUtilDeprecated.is1080x1920Fix(act)) {
                coeff = 2f;
            } else if (ScreenUtilDeprecated.is480x800Fix(act)) {
                coeff = 1.1f;
            }
            // E.g. portrait 1080x1920 gives 60/2 = 30, landscape 480x800 gives 50/1.1 = 45.5.
            return (portrait) ? IMAGE_HEIGHT / coeff : IMAGE_WIDTH / coeff;
        }

        @Override
        public int getItemsCount() {
            return elements.size();
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // density scale, softened towards 1 on high-density screens
            final float coeff = ScreenUtil.getScreenDensity(act) / 160f > 1f ?
                    (ScreenUtil.getScreenDensity(act) / 160f + 1f) / 2 :
                    ScreenUtil.getScreenDensity(act) / 160f;
            final float coeffW = (float) ScreenUtil.getScreenWidth(act)
                    / getChangedScreenBaseWidth();
            final float coeffH = (float) ScreenUtil.getScreenHeight(act)
                    / getChangedScreenBaseHeight();
            // At density 480 the softened coeff is (3+1)/2 = 2; portrait 1080x1920 gives
            // 28.3*2*(1080/320) = 191 wide and 30*2*(1920/480) = 240 high.
            float width = getImageWidth() * coeff * coeffW;
            float height = getImageHeight() * coeff * coeffH;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (int) width, (int) height);
            ImageView img;
            if (cachedView != null) {
                img = (ImageView) cachedView;
            } else {
                img = new ImageView(context);
            }
            int top = (portrait) ? 0 : 5;
            int bottom = (portrait) ? 0 : 5;
            params.setMargins(0, top, 0, bottom);
            img.setLayoutParams(params);
            // The image is null while a promo icon is still being fetched; plugBm, the last
            // non-null bitmap shown, fills in, and stays null until one has been shown.
            Bitmap bitmap = elements.get(index).image;
            if (bitmap != null) {
                img.setImageBitmap(bitmap);
                plugBm = bitmap;
            } else {
                img.setImageBitmap(plugBm);
            }
            return img;
        }
    }

    /**
     * Pairs a bitmap with its promo; fruit elements have a null game and are skipped as win
     * targets.
     */
    class WheelElement {
        Bitmap image;
        Promo game = null;
        // Placeholder image view, lets the icon load asynchronously
        private ImageView dumb = new ImageView(act);

        public WheelElement(Bitmap image) {
            this.image = image;
        }

        public WheelElement(Promo game) {
            this.game = game;
            // The fetch writes into the hidden view and the callback copies the bitmap into image,
            // so a promo's image stays null until it arrives.
            imageFetcher.attachRounded(game.getIconUrl(), dumb, new ImageFetchListenerAdapter() {
                @Override
                public void onFetchCompleted(ImageView imageView, String imgUrl, Bitmap bm) {
                    image = bm;
                }
            });
        }

        boolean isNonGame() {
            return game == null;
        }
    }

    /**
     * Busy-loops on its own thread, reading wheel state and posting bulb changes to the UI thread
     * whenever its interval has elapsed.
     */
    class LightsTask implements Runnable {
        /**
         * Volatile because the UI thread clears it while the loop reads it.
         */
        private volatile boolean bRunning;

        private static final int TIME_NORMAL = 500;

        private long threshold;
        private long time;

        public LightsTask() {
        }

        public void setRunning(boolean running) {
            bRunning = running;
        }

        public boolean isRunning() {
            return bRunning;
        }

        public void run() {
            while (bRunning) {
                boolean win = isWin();
                // Interval is 500 ms idle, 250 ms while scrolling, and 166 ms (integer 500/3) on a
                // win.
                threshold = TIME_NORMAL;
                if (wheelsScrolling) {
                    threshold = threshold / 2;
                } else if (win) {
                    threshold = threshold / 3;
                }

                // time starts at zero, so the first pass updates at once.
                if ((System.currentTimeMillis() - time) >= threshold) {
                    time = System.currentTimeMillis();
                    updateLights(false, win);
                }
            }
        }
    }

    /**
     * Toggled on every updateLights call, so win mode makes all bulbs flash together.
     */
    private boolean lightsWinBlinkState;

    private void updateLights(final boolean allOff, final boolean win) {
        // Views are touched only on the UI thread, since LightsTask calls this from its own
        // thread.
        act.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                lightsWinBlinkState = !lightsWinBlinkState;
                for (int i = 0; i < mLightViews.length; i++) {
                    String res = "al_bulb_on";
                    if (allOff) {
                        res = "al_bulb_off";
                    } else if (win) {
                        res = (lightsWinBlinkState) ? "al_bulb_on" : "al_bulb_off";
                    } else {
                        // A fresh random index is drawn per bulb, so each bulb is lit with chance
                        // 1/8 on its own and zero or several may be lit.
                        int lighting = (int) (Math.random() * mLightViews.length);
                        res = (i == lighting) ? "al_bulb_on" : "al_bulb_off";
                    }
                    mLightViews[i].setImageBitmap(BitmapFactory.decodeResource(act.getResources(),
                            Res.drawable(act, res)));
                    mLightViews[i].invalidate();
                }
            }
        });
    }

    private void startLightsTask() {
        if (lightsTask == null) {
            lightsTask = new LightsTask();
        }

        // A second start while running is ignored; after a stop a new thread runs the same task.
        if (!lightsTask.isRunning()) {
            lightsTask.setRunning(true);
            lightsThread = new Thread(lightsTask);
            lightsThread.start();
        }
    }

    private void stopLightsTask() {
        if (lightsTask != null) {
            lightsTask.setRunning(false);
        }

        // Queues an all-off redraw once the flag is cleared.
        updateLights(true, false);
    }

    /**
     * Restores the starting positions and shows the prompt with the button enabled.
     */
    private void resetWheels() {
        wheel1.setCurrentItem(0);
        wheel2.setCurrentItem(mWheelElements.size() / 2);
        wheel3.setCurrentItem(mWheelElements.size() - 1);
        setStatusText(settings.strings.slotMachineSpinPrompt);
        setButtonEnabled(true);
    }

    /**
     * True only when all three reels show the element at winGameIndex, whatever that element is.
     */
    private boolean isWin() {
        return ((wheel1.getCurrentItem() == winGameIndex)
                && (wheel2.getCurrentItem() == winGameIndex) &&
                (wheel3.getCurrentItem() == winGameIndex));
    }
}
