/*
 * Drives the gift screen: onCreate binds the background image and the headline label, loads the
 * gift background image and makes that image tappable. A tap shows the scratch screen through
 * PlayAds.show and then finishes this activity, so the gift screen leads straight into the scratch
 * screen.
 */
package com.zaldenia.playads.delegate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenia.playads.PlayAds;
import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.model.Promo;
import com.zaldenia.playads.model.settings.Settings;

import org.droidparts.util.Strings;

@SuppressLint("NewApi")
public class GiftScreenDelegate extends
        AbstractDelegate implements View.OnClickListener {

    private TextView mPresentsLabel;
    private ImageView mBackgroundPresentIv;

    public GiftScreenDelegate(Activity act, Settings settings,
                              Promo game) {
        super(act, settings);

    }

    @Override
    protected PlayAdsType getType() {
        return PlayAdsType.GIFT_SCREEN;
    }

    @Override
    protected String getContentViewLayoutName() {
        return "al_activity_gift_screen";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBackgroundPresentIv = (ImageView) findViewById("presents_background");
        mPresentsLabel = (TextView) findViewById("presents_label");
        mBackgroundPresentIv.setOnClickListener(this);

        String title = settings.strings.giftScreenHeadline;
        // The headline is set only when it is non-empty; otherwise the label keeps the text from
        // the layout.
        if (Strings.isNotEmpty(title)) {
            mPresentsLabel.setText(title);
        }
        imageFetcher.attachAsIs(imgUrlUtil
                .getGiftBackgroundImageImgUrl(), mBackgroundPresentIv,false);

    }

    @Override
    public void onClick(View v) {
        // Only the background image registers this listener, so any click here starts the scratch
        // screen; click callbacks run on the main thread, which PlayAds.show requires.
        PlayAds.show(act, PlayAdsType.SCRATCH_SCREEN);
        act.finish();
    }

}
