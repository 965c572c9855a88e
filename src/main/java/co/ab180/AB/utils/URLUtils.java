/*
 * Rebuild URLs with Android's Uri builder: swap scheme and host, append an encoded query
 * parameter, or replace just the scheme.
 */
package co.ab180.AB.utils;

import android.net.Uri;

public class URLUtils {
    /**
     * Keeps the path, query and fragment of url; only scheme and authority change.
     */
    public static String createURL(final String scheme, final String host, final String url) {
        return Uri.parse(url).buildUpon().scheme(scheme).authority(host).build().toString();
    }

    /** A null value adds nothing. */
    public static String addParameter(final String url, final String name, final String value) {
        return value == null ? url : Uri.parse(url).buildUpon().appendQueryParameter(name, value).build().toString();
    }

    public static String forceScheme(final String url, final String scheme) {
        return Uri.parse(url).buildUpon().scheme(scheme).build().toString();
    }
}
