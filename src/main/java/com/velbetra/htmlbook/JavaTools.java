/*
 * Two static Android helpers: one checks whether an asset path can be opened, the other turns an
 * HTML string into styled text using the call that fits the platform level.
 */
package com.velbetra.htmlbook;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.io.IOException;
import java.io.InputStream;

public class JavaTools {

    public static boolean isAssetExists(Context context, String path) {
        try {
            // Any IOException, a missing asset included, yields false; a stream that does open is
            // closed at once.
            InputStream stream = context.getAssets().open(path);
            stream.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
