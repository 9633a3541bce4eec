/*
 * Static slots that all screens share: the open DataAccess, the DatabaseHelper and the
 * "Preference" file. A helper also turns request parameters into a form-encoded body. Readers see
 * whichever value a screen assigned last.
 */
package com.ralvavo.yescustomer.itcfood.database;

import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * What the screens share. Each screen and adapter sets these itself (in onCreate or when it makes
 * its holders) before it uses them.
 */
public class AppState {
    public static DataAccess session;
    public static DatabaseHelper database;
    /** The "Preference" file. */
    public static SharedPreferences preferences;

    /**
     * A form-encoded request body, e.g. "SalesCode=S1&DcDate=2024-01-31".
     */
    public static String toQueryString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        // HashMap order is unspecified, so the parameters may appear in any order. A null key or
        // value makes URLEncoder.encode throw.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (result.length() > 0)
                result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}
