/*
 * Runs a card-matching memory game over 16 cells of Promo cards. setContent pads or trims the
 * promos to 16, shuffles them and creates the Handler that the later delayed steps post to. Each
 * cell's click listener flips its ViewFlipper and counts opened cards. The first card is
 * remembered in mOpenedHolder, and the second triggers startCheckForWinTask, which either flips
 * both back after a delay or blinks their covers and reports the matched game to
 * MemoryGameWinListener.
 */
package com.zaldenia.playads.delegate.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.zaldenia.playads.http.image.ImageFetcher;
import com.zaldenia.playads.model.Promo;
import com.zaldenia.playads.model.settings.Settings;
import com.zaldenia.playads.ui.anim.AnimationFactory;
import com.zaldenia.playads.util.Res;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Random;

import org.droidparts.adapter.widget.ArrayAdapter;

public class MemoryGameAdapter extends ArrayAdapter<Promo> {

    private static final int GAMES_COUNT = 16;
    private static final int CELL_SIDE_FRONT = 0;
    private static final int FLIP_DURATION = 100;
    private static final long WAIT_TIMEOUT = 500;
    private static final int BLINKS_COUNT = 3;
    private static final int BLINKING_TOTAL_TIME = 1000;


    private final ImageFetcher imageFetcher;

    /**
     * Set when a second card opens and cleared only by runReset, so the click listener ignores
     * taps while a pair is being resolved.
     */
    private boolean bGameLock;
    private final Settings settings;
    /**
     * Snapshot of the first opened card, or null when none is open. It is a copy because the
     * view's own holder gets a new game and position when the view is reused.
     */
    private CellHolder mOpenedHolder;
    private Handler mHandler;
    private int mOpenedHoldersCount;
    private MemoryGameWinListener mWinListener;

    public MemoryGameAdapter(Context c, ImageFetcher imageFetcher, Settings settings, MemoryGameWinListener listener) {
        super(c);
        this.imageFetcher = imageFetcher;
        this.settings = settings;
        mWinListener = listener;
    }

    @Override
    public void setContent(Collection<Promo> coll) {
        super.setContent(shuffleGames(coll));
        // Handler() binds to the calling thread's Looper, so setContent must run on a Looper
        // thread and before any cell is tapped.
        mHandler = new Handler();
    }

    private ArrayList<Promo> shuffleGames(Collection<Promo> coll) {
        ArrayList<Promo> inGames = new ArrayList<Promo>(coll);
        Random r = new Random();
        ArrayList<Promo> spreadedGames = new ArrayList<Promo>();
        // Example: with 5 promos, slots 0 to 4 take them in order and the other 11 slots take
        // random picks among them, so cards repeat; with 20 promos only the first 16 are used. An
        // empty collection makes nextInt(0) throw IllegalArgumentException.
        for (int i = 0; i < GAMES_COUNT; i++) {
            int index = i;
            if (index >= inGames.size()) {
                index = r.nextInt(inGames.size());
            }
            spreadedGames.add(inGames.get(index));
        }
        Collections.shuffle(spreadedGames);
        return spreadedGames;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Promo game = getItem(position);
        View v;
        if (convertView == null) {
            v = inflateNew();
        } else {
            v = convertView;
        }

        final CellHolder holder = (CellHolder) v.getTag();


        holder.game = game;
        holder.position = position;

        String frontUrl = game.getIconUrl();
        // All cells share the back image from the first memoryCardImages entry; an empty list
        // makes get(0) throw.
        String backUrl = settings.assets.memoryCardImages.get(0).portraitUrl;
        imageFetcher.attachAsIs(backUrl, holder.backImage, null);
        imageFetcher.attachRounded(frontUrl, holder.frontImage, null);

        final ViewFlipper flipper = holder.flipper;

        flipper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while locked or on the cell already open, compared by position,
                // so one card can't pair with itself.
                if (!bGameLock && (mOpenedHolder == null || mOpenedHolder.position != position)) {
                    flip(flipper);
                    // A tap counts as opening a card only when, after flip, the flipper no longer
                    // shows child CELL_SIDE_FRONT.
                    if (!isFlipperFront(flipper)) {
                        mOpenedHoldersCount++;
                    }
                    if (mOpenedHoldersCount == 2) {
                        startCheckForWinTask(holder);
                    } else {
                        mOpenedHolder = new CellHolder(holder);
                    }
                }
            }
        });

        return v;
    }

    private View inflateNew() {
        View ret = Res.inflate(getContext(), "al_memory_game_cell");
        attachViewHolder(ret);
        return ret;
    }

    private void attachViewHolder(View v) {
        CellHolder holder = new CellHolder();
        holder.flipper = (ViewFlipper) v.findViewById(Res.id(getContext(), "al_memory_flipper"));
        holder.backImage = (ImageView) v.findViewById(Res.id(getContext(), "al_memory_image_front"));
        holder.frontImage = (ImageView) v.findViewById(Res.id(getContext(), "al_memory_image_back"));
        holder.coverImage = (ImageView) v.findViewById(Res.id(getContext(), "al_memory_cell_cover"));
        v.setTag(holder);
    }

    /**
     * Flips the second card and the remembered first card back and clears the pairing state, so
     * the next tap starts a new pair.
     */
    private void reset(CellHolder holder) {
        flip(holder.flipper);
        flip(mOpenedHolder.flipper);
        mOpenedHolder = null;
        mOpenedHoldersCount = 0;
    }

    private void flip(ViewFlipper flipper) {
        AnimationFactory.flipTransition(flipper,
                isFlipperFront(flipper) ? AnimationFactory.FlipDirection.LEFT_RIGHT
                        : AnimationFactory.FlipDirection.RIGHT_LEFT,
                FLIP_DURATION);
    }

    private boolean isFlipperFront(ViewFlipper flipper) {
        return flipper.getDisplayedChild() == CELL_SIDE_FRONT;
    }

    public void startCheckForWinTask(final CellHolder holder) {
        bGameLock = true;

        final Runnable runReset = new Runnable() {
            @Override
            public void run() {
                reset(holder);
                bGameLock = false;
            }
        };

        final Runnable runWin = new Runnable() {
            @Override
            public void run() {
                winBlink(mOpenedHolder.coverImage, holder.coverImage);
                mOpenedHoldersCount = 0;
            }
        };

        // Cards match by promo name, not identity. A match blinks after 200 ms, while a mismatch
        // stays visible for WAIT_TIMEOUT (500 ms) before both flip back.
        if (mOpenedHolder.game.getName().equals(holder.game.getName())) {
            mHandler.postDelayed(runWin, 200);
        } else {
            mHandler.postDelayed(runReset, WAIT_TIMEOUT);
        }
    }

    private void winBlink(ImageView cover1, ImageView cover2) {

        final long startTime = System.currentTimeMillis();

        // Both covers are made visible and run the same Animation instance, with BLINKS_COUNT + 1
        // passed as its count.
        Animation anim = AnimationFactory.getBlinkAnimation(BLINKING_TOTAL_TIME, BLINKS_COUNT + 1);

        cover1.setVisibility(View.VISIBLE);
        cover2.setVisibility(View.VISIBLE);
        cover1.startAnimation(anim);
        cover2.startAnimation(anim);

        Runnable r = new Runnable() {

            @Override
            public void run() {
                // Spins until BLINKING_TOTAL_TIME (1000 ms) has passed since the blink began, so
                // the listener hears of the win only after that period; mOpenedHolder is read
                // before it is cleared.
                while (System.currentTimeMillis() - startTime <= BLINKING_TOTAL_TIME) {}
                mWinListener.notifyWin(mOpenedHolder.game);
                mOpenedHolder = null;
            }
        };

        mHandler.post(r);
    }

    private static class CellHolder {
        ImageView backImage;
        ViewFlipper flipper;
        ImageView frontImage;
        ImageView coverImage;

        Promo game;
        int position;

        public CellHolder() {
        }

        /**
         * Copies every field except backImage and sets the copied cell's cover to GONE, so a
         * card's cover is hidden whenever it becomes the first opened card.
         */
        public CellHolder(CellHolder another) {
            this.flipper = another.flipper;
            this.frontImage = another.frontImage;
            this.coverImage = another.coverImage;
            this.coverImage.setVisibility(View.GONE);
            this.game = another.game;
            this.position = another.position;
        }
    }

    public interface MemoryGameWinListener {
        void notifyWin(Promo game);
    }

}
