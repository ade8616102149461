/*
 * Helpers for web content: setting a WebView cookie, building an account redirect link and opening
 * a link in another app.
 */
package com.galdatro.mobile.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;

public class WebUtilities {
    public static void setWebViewCookie(String url, String path, String name, String value) {
        // Name, value and path go in unescaped; sid, abc and / give sid=abc; path=/.
        String cookie = String.format("%s=%s; path=%s", name, value, path);

        CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.setCookie(url, cookie);
    }

    public static String myAccountRedirectUrl(String auth, String centerId, String destination) {
        // Arguments are inserted as given, so the caller must URL-encode any value that needs it.
        return String.format("https://myaccount.service.example/tools/redirect?auth=%s&center_id=%s&destination=%s", auth, centerId, destination);
    }

    public static void openUrlInExternalBrowser(Context context, String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Throws ActivityNotFoundException when no installed app handles the link.
        context.startActivity(browserIntent);
    }
}
