/*
 * Maps ad types to format strings and picks the next ad type by rotating through a configured list
 * of formats, one list for mobile and one for other connections. The rotation positions are
 * static, so every instance and every settings object shares them, and each list keeps its own
 * position. A pick skips formats that are unknown or not in the enabled list.
 */
package com.zaldenia.playads.util;

import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.model.settings.Settings;

import java.util.HashMap;

public class SettingsUtil {
    
    private final Settings settings;
    
    private static final HashMap<PlayAdsType, String> mapping = new HashMap<PlayAdsType, String>();
    /**
     * Starts at -1 so the first increment yields index 0.
     */
    private static int mShownFormatIndex = -1;
    private static int mShown3GFormatIndex = -1;
    
    static {
        mapping.put(PlayAdsType.COVER_FLOW, "cover_flow");
        mapping.put(PlayAdsType.GAME_LIST, "games_list");
        mapping.put(PlayAdsType.GIFT_SCREEN, "gift_screen");
        mapping.put(PlayAdsType.LIGHT_WEIGHT, "lightweight");
        mapping.put(PlayAdsType.MEMORY_GAME, "memory");
        mapping.put(PlayAdsType.SCRATCH_SCREEN, "direct_scratch");
        mapping.put(PlayAdsType.SLOT_MACHINE, "slot_machine");
    }
    
    public SettingsUtil(Settings settings) {
        this.settings = settings;
    }
    
    public boolean isTypeEnabled(PlayAdsType type) {
        String formatStr = fromType(type);         
        // A type with no mapping gives null here, which is then looked up in the enabled list like
        // any other string.
        return settings.adFormats.contains(formatStr);
    }
    
    /**
     * Returns null when the chosen list is empty or holds no known, enabled format. Unknown or
     * disabled formats are skipped by recursing to the next one in rotation, once round the list.
     */
    public PlayAdsType getNextRandomType(boolean mobile) {
        return getNextRandomType(mobile, 0);
    }

    // skipped: formats passed over in a row so far
    private PlayAdsType getNextRandomType(boolean mobile, int skipped) {
        String formatStr  = getNextRandomAdFormat(mobile);
        if (formatStr == null) {
            return null;
        }        
        PlayAdsType type = toType(formatStr);        
        if ( (type == null) ||  !isTypeEnabled(type) ) {
            int size = (mobile ? settings.random3GAdFormats : settings.randomAdFormats).size();
            // The recursion stops after as many tries as the list holds. For example, with 3
            // formats it tries at most 3 before returning null, and each try advances the shared
            // position.
            type = skipped + 1 < size ? getNextRandomType(mobile, skipped + 1) : null;
        }        
        return type;
    }
    
    public String getNextRandomAdFormat(boolean mobile) {
        String format = null;
        if (mobile) {
            // An empty list returns null without moving its position.
            if (!settings.random3GAdFormats.isEmpty()) {
                int idx = incAndGet3GIndex(settings);
                format = settings.random3GAdFormats.get(idx);
            }
        } else {
            if (!settings.randomAdFormats.isEmpty()) {
                int idx = incAndGetIndex(settings);
                format = settings.randomAdFormats.get(idx);
            }
        }
        return format;
    }
    
    public static String fromType(PlayAdsType type) {
        return mapping.get(type);
    }
    
    private static PlayAdsType toType(String str) {        
        for (PlayAdsType type : PlayAdsType.values()) {
            String key = mapping.get(type);
            // Every PlayAdsType value needs a mapping entry, because the key is dereferenced here.
            if (key.equals(str)) {
                return type;
            }
        }        
        return null;
    }
    
    private static int incAndGetIndex(Settings settings) {
        mShownFormatIndex++;
        int size = settings.randomAdFormats.size();
        // Wrapping uses modulo rather than a reset, which also handles a list that shrank since
        // the last call. For example, index 5 with size 3 becomes 2.
        if (mShownFormatIndex > size - 1) {
            mShownFormatIndex %= settings.randomAdFormats.size();
        }
        return mShownFormatIndex;
    }
    
    private static int incAndGet3GIndex(Settings settings) {
        mShown3GFormatIndex++;
        int size = settings.random3GAdFormats.size();
        // Same wrapping rule as incAndGetIndex, applied to the mobile list's own position.
        if (mShown3GFormatIndex > size - 1) {
            mShown3GFormatIndex %= settings.random3GAdFormats.size();
        }
        return mShown3GFormatIndex;
    }

}
