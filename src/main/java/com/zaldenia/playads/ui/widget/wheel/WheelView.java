/*
 * Keeps a vertical column of three item views built by an AbstractWheelAdapter and centred on
 * currentItem. setCurrentItem brings an index into range, rebuilds the column through showItems
 * and tells every change listener the old and new item. scroll drives setCurrentItem frame by
 * frame from a ValueAnimator and tells scroll listeners when it starts and ends. The adapter must
 * be set before setCurrentItem, scroll or showItems is called, because all of them read its item
 * count. The scrollFinished flag is only stored and returned here.
 */
package com.zaldenia.playads.ui.widget.wheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.zaldenia.playads.ui.widget.wheel.adapter.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A slot wheel: a column showing the current item between its neighbours. scroll() turns it
 * by a number of items over a time.
 */
public class WheelView extends LinearLayout {

	/**
	 * An odd count keeps the current item in the middle slot: with 3, the slots hold current-1,
	 * current and current+1.
	 */
	private static final int VISIBLE_ITEMS = 3;

	private AbstractWheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private boolean scrollFinished;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	public void setViewAdapter(AbstractWheelAdapter adapter) {
		this.adapter = adapter;
		showItems();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * A cyclic wheel wraps any index into range; otherwise it is clamped.
	 */
	public void setCurrentItem(int index) {
		int count = adapter.getItemsCount();
		if (cyclic) {
			// The double modulo keeps negative indexes in range: with count 5, index -1 gives ((-1
			// % 5) + 5) % 5 = 4, and 7 gives 2. A count of 0 makes the integer modulo throw
			// ArithmeticException.
			index = ((index % count) + count) % count;
		} else {
			// With count 5, index 7 clamps to 4 and -2 clamps to 0.
			index = Math.max(0, Math.min(index, count - 1));
		}
		// Change listeners fire only on a real change, so setting the same index, or one that
		// wraps or clamps to the current item, is silent.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			showItems();
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, currentItem);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public boolean isScrollFinished() {
		return scrollFinished;
	}

	public void setScrollFinished(boolean finished) {
		scrollFinished = finished;
	}

	/**
	 * Turns the wheel by itemsToScroll items (negative turns it backwards) in time ms, slowing
	 * down to a stop.
	 */
	public void scroll(int itemsToScroll, int time) {
		// The start item is captured once and each frame sets start plus the animated offset
		// rather than stepping by one. Example: start 2 and itemsToScroll 10 on a cyclic wheel of
		// 5 items ends at 12, which wraps to 2. Frames that repeat an offset are dropped by the
		// equality check in setCurrentItem.
		final int start = currentItem;
		ValueAnimator anim = ValueAnimator.ofInt(0, itemsToScroll);
		anim.setDuration(time);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setCurrentItem(start + (Integer) animation.getAnimatedValue());
			}
		});
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingFinished(WheelView.this);
				}
			}
		});
		// Start listeners are told synchronously, before the animator runs; finish listeners are
		// told from its end callback.
		for (OnWheelScrollListener l : scrollingListeners) {
			l.onScrollingStarted(this);
		}
		anim.start();
	}

	/**
	 * Shows the current item between its neighbours, counted round the wheel.
	 */
	private void showItems() {
		int count = adapter.getItemsCount();
		for (int i = 0; i < VISIBLE_ITEMS; i++) {
			// Slots 0 to 2 show current-1 to current+1, and the index always wraps, even on a
			// non-cyclic wheel, so item 0 shows the last item above it.
			int index = currentItem - VISIBLE_ITEMS / 2 + i;
			// The child already in slot i is passed as the cached view, so the adapter can refill
			// and return it instead of building a new one.
			View cached = (i < getChildCount()) ? getChildAt(i) : null;
			View item = adapter.getItem(((index % count) + count) % count, cached, this);
			// The slot is touched only when the adapter returns a different view. Removing before
			// adding at the same position keeps the other slots' indexes in place.
			if (item != cached) {
				if (cached != null) {
					removeViewAt(i);
				}
				addView(item, i);
			}
		}
	}

}
