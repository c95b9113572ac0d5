/*
 * Builds the GET URL for a banner request. The URL holds a base address chosen by test mode and
 * the protocol version, followed by device, network and app details read from DeviceInfo and
 * OpenUDID. Next comes a comma-separated list of granted permissions, then the placement, count,
 * format, flags and size. Every parameter after the version goes through appendParam, which drops
 * empty values, URL-encodes the name and value, and mirrors each pair unencoded into the static
 * LAST_REQUEST log. buildRequestUrl resets that log first, so after a call it describes only that
 * request.
 */
package com.mad.ad;

import android.content.Context;
import android.content.pm.PackageManager;

import java.net.URLEncoder;
import java.util.Date;

import unnamed.DeviceInfo;

public class BaseRequest {
    /**
     * Readable copy of the last request: a date line, then one name=value line per parameter with
     * values left unencoded. It is replaced at the start of each buildRequestUrl call.
     */
    @Deprecated
    public static StringBuilder LAST_REQUEST = new StringBuilder((new Date()).toString());

    /**
     * Query parameter names; each is sent only when its value is non-empty after trimming.
     */
    private static final String PARAM_VERSION   = "v";
    private static final String PARAM_PID       = "pid";
    private static final String PARAM_PLACEMENT = "p";
    private static final String PARAM_SITE_TYPE = "sitetype";
    private static final String PARAM_NUM       = "num";
    private static final String PARAM_DEV_IP    = "devip";
    private static final String PARAM_FORMAT    = "format";
    private static final String PARAM_IMEI      = "imei";
    private static final String PARAM_DID_SHA1  = "didsha1";
    private static final String PARAM_DID_MD5   = "didmd5";
    private static final String PARAM_ANDROID_ID = "androidid";
    private static final String PARAM_DPID_SHA1 = "dpidsha1";
    private static final String PARAM_DPID_MD5  = "dpidmd5";
    private static final String PARAM_MAC_MD5   = "macmd5";
    private static final String PARAM_MAC_SHA1  = "macsha1";
    private static final String PARAM_UID       = "uid";
    private static final String PARAM_OPEN_UDID = "openudid";
    private static final String PARAM_OPERATOR  = "op";
    private static final String PARAM_CARRIER_CODE  = "carriercode";
    private static final String PARAM_NET_TYPE  = "nettype";
    private static final String PARAM_HEIGHT  = "h";
    private static final String PARAM_WIDTH  = "w";
    private static final String PARAM_RESOLUTION  = "resolution";
    private static final String PARAM_TESTMODE  = "testmode";
    private static final String PARAM_DEBUG  = "debug";
    private static final String PARAM_APP_NAME  = "appname";

    /**
     * Both base addresses end with '?', so the version is appended directly and every later
     * parameter starts with '&'.
     */
    private static final String PROD_MOB_URL = "https://p.adhub.example/mob?";
    private static final String EMULATOR_MOB_URL = "http://2.sandbox.example/api/service/mob?";
    private static final String PROD_HOST = "https://p.adhub.example/";
    private static final String EMULATOR_HOST = "http://2.sandbox.example/";

    /**
     * Tokens for the permissions parameter; each is added when the matching Android permission is
     * granted to this process or its caller.
     */
    private static final String PARAM_NETWORK = "network";
    private static final String PARAM_WRITE_CALENDAR = "write_calendar";
    private static final String PARAM_READ_CALENDAR = "read_calendar";
    private static final String PARAM_PHOTO_ALBUM = "photoalbum";
    private static final String PARAM_CALL_PHONE = "call_phone";
    private static final String PARAM_SEND_SMS = "send_sms";
    private static final String PARAM_FINE_LOCATION = "fine_location";
    private static final String PARAM_COARSE_LOCATION = "coarse_location";
    private static final String PARAM_NETWORK_STATE = "network_state";
    private static final String PARAM_WIFI_STATE = "wifi_state";
    private static final String PARAM_LOCATION = "location";

    /**
     * Returns the full request URL. Example: pid "12", placement "7", adCount 3, format "img",
     * both flags false and a null dimension end the URL with
     * &pid=12&p=7&num=3&format=img&testmode=false&debug=false, with no h or w.
     */
    static String buildRequestUrl(Context context, Dimension dimension, String pid, String placementId, int adCount, String adFormat, boolean testmode, boolean debug) {
        // Resets the log with the current date. The version line is added by hand below because
        // the version bypasses appendParam.
        LAST_REQUEST = new StringBuilder((new Date()).toString() + "\n");
        // A test device turns a false argument into true, which both picks the emulator base and
        // sends testmode=true; a true argument is never turned off.
        if (DeviceInfo.isTestDevice()) testmode = true;
        StringBuilder request;
        if (testmode) {
            request = new StringBuilder(EMULATOR_MOB_URL);
        } else {
            request = new StringBuilder(PROD_MOB_URL);
        }
        // Inserted as is, without appendParam's trimming or URL encoding.
        request.append("v=")
                .append(AdRequest.VERSION);
        LAST_REQUEST.append("v=")
                .append(AdRequest.VERSION).append("\n");
        // Site type is always sent as 2.
        appendParam(request, PARAM_SITE_TYPE, "2");
        appendParam(request, PARAM_DEV_IP, DeviceInfo.getDeviceIp(context));
        // The Android id is read once and also passed to DeviceInfo.buildUid to form the uid
        // parameter.
        String androidId = DeviceInfo.getAndroidId(context);
        appendParam(request, PARAM_ANDROID_ID, androidId);
        appendParam(request, PARAM_DPID_SHA1, DeviceInfo.getAndroidIdSha1(context));
        appendParam(request, PARAM_DPID_MD5, DeviceInfo.getAndroidIdMd5(context));
        appendParam(request, PARAM_UID, DeviceInfo.buildUid(new String[]{androidId}));
        appendParam(request, PARAM_OPEN_UDID, OpenUDID.getOpenUDID());
        appendParam(request, PARAM_IMEI, DeviceInfo.getImei(context));
        appendParam(request, PARAM_DID_SHA1, DeviceInfo.getImeiSha1(context));
        appendParam(request, PARAM_DID_MD5, DeviceInfo.getImeiMd5(context));
        appendParam(request, PARAM_MAC_MD5, DeviceInfo.getMacMd5(context));
        appendParam(request, PARAM_MAC_SHA1, DeviceInfo.getMacSha1(context));
        appendParam(request, PARAM_APP_NAME, DeviceInfo.getAppName(context));
        appendParam(request, PARAM_OPERATOR, DeviceInfo.getOperatorName(context));
        appendParam(request, PARAM_CARRIER_CODE, DeviceInfo.getCarrierCode(context));
        appendParam(request, PARAM_NET_TYPE, DeviceInfo.getNetworkType(context));
        appendParam(request, PARAM_RESOLUTION, DeviceInfo.getResolution(context));
        // Checks run in a fixed order, so the list order is stable. With only INTERNET and
        // ACCESS_WIFI_STATE granted the value is "network,wifi_state", encoded as
        // network%2Cwifi_state. With nothing granted the string is empty and appendParam leaves
        // the parameter out.
        StringBuilder permissions = new StringBuilder();
        if (context.checkCallingOrSelfPermission("android.permission.INTERNET") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PARAM_NETWORK, permissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PARAM_COARSE_LOCATION, permissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PARAM_FINE_LOCATION, permissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PARAM_NETWORK_STATE, permissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PARAM_WIFI_STATE, permissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.SEND_SMS") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PARAM_SEND_SMS, permissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PARAM_CALL_PHONE, permissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.WRITE_CALENDAR") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PARAM_WRITE_CALENDAR, permissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.READ_CALENDAR") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PARAM_READ_CALENDAR, permissions);
        }
        // Write access to external storage is reported under the photoalbum token.
        if (context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PARAM_PHOTO_ALBUM, permissions);
        }
        appendParam(request, "permissions", permissions.toString());
        appendParam(request, PARAM_PID, pid);
        appendParam(request, PARAM_PLACEMENT, placementId);
        // Count is sent in decimal, so 3 becomes "3".
        appendParam(request, PARAM_NUM, adCount + "");
        appendParam(request, PARAM_FORMAT, adFormat);
        // Sends the flag after the test-device override, which may differ from the caller's
        // argument.
        appendParam(request, PARAM_TESTMODE, Boolean.toString(testmode));
        appendParam(request, PARAM_DEBUG, Boolean.toString(debug));
        // Without a dimension the h and w parameters are omitted; the height is read through
        // getHeigth.
        if (dimension != null) {
            appendParam(request, PARAM_HEIGHT, String.valueOf(dimension.getHeigth()));
            appendParam(request, PARAM_WIDTH, String.valueOf(dimension.getWidth()));
        }

        return request.toString();
    }

    private static StringBuilder buildRequestBuilder(Context context, boolean testmode) {
        StringBuilder request;
        if (testmode) {
            request = new StringBuilder(EMULATOR_MOB_URL);
        } else {
            request = new StringBuilder(PROD_MOB_URL);
        }
        request.append("v=")
                .append(AdRequest.VERSION);
        LAST_REQUEST.append("v=")
                .append(AdRequest.VERSION).append("\n");
        appendParam(request, PARAM_SITE_TYPE, "2");
        appendParam(request, PARAM_DEV_IP, DeviceInfo.getDeviceIp(context));
        String androidId = DeviceInfo.getAndroidId(context);
        appendParam(request, PARAM_ANDROID_ID, androidId);
        appendParam(request, PARAM_DPID_SHA1, DeviceInfo.getAndroidIdSha1(context));
        appendParam(request, PARAM_DPID_MD5, DeviceInfo.getAndroidIdMd5(context));
        appendParam(request, PARAM_UID, DeviceInfo.buildUid(new String[]{androidId}));
        appendParam(request, PARAM_OPEN_UDID, OpenUDID.getOpenUDID());
        appendParam(request, PARAM_IMEI, DeviceInfo.getImei(context));
        appendParam(request, PARAM_DID_SHA1, DeviceInfo.getImeiSha1(context));
        appendParam(request, PARAM_DID_MD5, DeviceInfo.getImeiMd5(context));
        appendParam(request, PARAM_MAC_MD5, DeviceInfo.getMacMd5(context));
        appendParam(request, PARAM_MAC_SHA1, DeviceInfo.getMacSha1(context));
        appendParam(request, PARAM_APP_NAME, DeviceInfo.getAppName(context));
        appendParam(request, PARAM_OPERATOR, DeviceInfo.getOperatorName(context));
        appendParam(request, PARAM_CARRIER_CODE, DeviceInfo.getCarrierCode(context));
        appendParam(request, PARAM_NET_TYPE, DeviceInfo.getNetworkType(context));
        appendParam(request, PARAM_RESOLUTION, DeviceInfo.getResolution(context));
        StringBuilder permissions = new StringBuilder();
        if (context.checkCallingOrSelfPermission("android.permission.INTERNET") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PARAM_NETWORK, permissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PARAM_COARSE_LOCATION, permissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PARAM_FINE_LOCATION, permissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PARAM_NETWORK_STATE, permissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PARAM_WIFI_STATE, permissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.SEND_SMS") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PARAM_SEND_SMS, permissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PARAM_CALL_PHONE, permissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.WRITE_CALENDAR") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PARAM_WRITE_CALENDAR, permissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.READ_CALENDAR") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PARAM_READ_CALENDAR, permissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PARAM_PHOTO_ALBUM, permissions);
        }
        appendParam(request, "permissions", permissions.toString());

        return request;
    }

    private static void appendPermissions(Context context, StringBuilder request) {
        StringBuilder permissions = new StringBuilder();
        if (context.checkCallingOrSelfPermission("android.permission.INTERNET") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PARAM_NETWORK, permissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PARAM_COARSE_LOCATION, permissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PARAM_FINE_LOCATION, permissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PARAM_NETWORK_STATE, permissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PARAM_WIFI_STATE, permissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.SEND_SMS") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PARAM_SEND_SMS, permissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PARAM_CALL_PHONE, permissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.WRITE_CALENDAR") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PARAM_WRITE_CALENDAR, permissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.READ_CALENDAR") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PARAM_READ_CALENDAR, permissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PARAM_PHOTO_ALBUM, permissions);
        }
        appendParam(request, "permissions", permissions.toString());
    }

    /**
     * Adds a comma before every token except the first, giving "a,b,c" with no trailing separator.
     */
    private static void appendPermission(String permission, StringBuilder builder) {
        if (builder.length() > 0) builder.append(",");
        builder.append(permission);
    }

    /**
     * Null, empty or whitespace-only values add nothing to the URL or the log. Example: name "num"
     * with value " 3 " appends &num=3. Only the URL copy is encoded, while LAST_REQUEST gets the
     * trimmed raw value.
     */
    static void appendParam(StringBuilder request, String paramName, Object paramValue) {
        if (paramValue != null) {
            String value = paramValue.toString().trim();

            if (value.length() != 0) {
                request.append("&").append(URLEncoder.encode(paramName)).append("=").append(URLEncoder.encode(value));
                LAST_REQUEST.append(paramName)
                        .append("=")
                        .append(value).append("\n");
            }
        }
    }

    private static String getAppVersion(Context context) {
        String version = "0.1";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {}

        return version;
    }
}
