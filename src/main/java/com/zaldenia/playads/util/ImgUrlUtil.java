/*
 * Picks the image URLs to prefetch for an ad type and resolves each asset URL for the current
 * orientation. Fixed screen assets come from the first entry of a list in settings, choosing its
 * portrait or landscape URL; only the card back always uses portrait. Per-promo images come from
 * the first promo, and icon-based types add every promo's icon.
 */
package com.zaldenia.playads.util;

import android.content.Context;

import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.model.Promo;
import com.zaldenia.playads.model.settings.Asset;
import com.zaldenia.playads.model.settings.Settings;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ImgUrlUtil {

    private final Context ctx;
    private final Settings settings;

    public ImgUrlUtil(Context ctx, Settings settings) {
        this.ctx = ctx;
        this.settings = settings;
    }

    public Set<String> getImgUrlsToPrefetch(PlayAdsType type, Collection<Promo> promos) {
        // A set, so promos that share an icon or image yield one URL.
        Set<String> urls = new HashSet<String>();
        // Promos must not be empty, since next() on an empty iterator throws
        // NoSuchElementException. The first promo supplies the per-promo image.
        Promo first = promos.iterator().next();
        boolean addIcons = false;
        switch (type) {
        case GIFT_SCREEN:
            urls.add(getGiftBackgroundImageImgUrl());
            urls.add(getScratchFrontImgUrl());
            urls.add(getScratchBackImgUrl(first));
            break;
        case SCRATCH_SCREEN:
            urls.add(getScratchFrontImgUrl());
            urls.add(getScratchBackImgUrl(first));
            break;
        case GAME_LIST:
            addIcons = true;
            break;
        case SLOT_MACHINE:
            addIcons = true;
            break;
        case MEMORY_GAME:
            urls.add(getMemoryGameCardBack());
            addIcons = true;
            break;
        case LIGHT_WEIGHT:
            urls.add(getLightWeightImgUrl(first));
            break;
        case COVER_FLOW:
            urls.add(getCoverFlowBackgroundImageUrl());
            addIcons = true;
            break;
        }
        // Icon types add every promo's icon on top of any fixed asset. For example, the memory
        // game yields the card back plus one URL per distinct icon.
        if (addIcons) {
            for (Promo p : promos) {
                urls.add(p.getIconUrl());
            }
        }
        return urls;
    }

    public String getCoverFlowBackgroundImageUrl() {
        Asset img = settings.assets.gamesListBackgroundImages.get(0);
        return portrait() ? img.portraitUrl : img.landscapeUrl;
    }

    public String getGiftBackgroundImageImgUrl() {
        Asset gift = settings.assets.giftBackgroundImages.get(0);
        return portrait() ? gift.portraitUrl : gift.landscapeUrl;
    }

    public String getLightWeightImgUrl(Promo promo) {
        return portrait() ? promo.getLightweightPortraitImage() : promo.getLightweightLandscapeImage();
    }

    public String getMemoryGameCardBack() {
        return settings.assets.memoryCardImages.get(0).portraitUrl;
    }

    public String getScratchFrontImgUrl() {
        Asset scratch = settings.assets.giftWrapOverlays.get(0);
        return portrait() ? scratch.portraitUrl : scratch.landscapeUrl;
    }

    public String getScratchBackImgUrl(Promo promo) {
        return portrait() ? promo.getPortraitImage() : promo.getLandscapeImage();
    }

    /**
     * Orientation is read on every call, so each URL follows the orientation at the moment it is
     * asked for.
     */
    private final boolean portrait() {
        return ScreenUtil.isPortrait(ctx);
    }
}
