/*
 * Encrypts text using DataCryptUtils with a key joined from fixed string constants.
 */
package com.syromex.sdk.utils;

import com.syromex.apps.android.core.baseutils.DataCryptUtils;

public class DCUtils {

    private static final String KEY_PART_1 = "KEY_PART_1_PLACEHOLDER";
    private static final String KEY_PART_2 = "KEY_PART_2_PLACEHOLDER";
    private static final String KEY_PART_3 = "KEY_PART_3_PLACEHOLDER";
    private static final String KEY_PART_4 = "KEY_PART_4_PLACEHOLDER";
    private static final String KEY_PART_5 = "KEY_PART_5_PLACEHOLDER";

    public static String encrypt(String cleartext) throws Exception {
        // The key is assembled from the first, third and fifth part only
        StringBuilder sb = new StringBuilder();
        // The order of appends sets the key string, so reordering or swapping parts gives a
        // different key.
        sb.append(KEY_PART_1).append(KEY_PART_3).append(KEY_PART_5);
        String key1 = sb.toString();
        // Any exception from DataCryptUtils.encrypt reaches the caller unchanged.
        return DataCryptUtils.encrypt(cleartext, key1);
    }
}
