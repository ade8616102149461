/*
 * Builds a fragment for one URL and toolbar title, stored in its arguments bundle so they come
 * back when the system recreates the fragment; the view then loads that URL with JavaScript
 * enabled.
 */
package com.galdatro.mobile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.galdatro.mobile.util.WebUtilities;

/**
 * Shows a web page inside the app, with a toolbar whose back arrow closes it.
 */
public class WebViewFragment extends Fragment {
    static String urlKey = "url";
    static String titleKey = "title";

    public static WebViewFragment faqWebViewFragment() {
        return newInstance("https://company.example/faq", "FAQ");
    }

    /**
     * The page URL comes from WebUtilities, built from the access token, the center id and the
     * section name "account".
     */
    public static WebViewFragment myAccountWebViewFragment(String accessToken, String centerId) {
        return newInstance(WebUtilities.myAccountRedirectUrl(accessToken, centerId, "account"), "My Account");
    }

    private static WebViewFragment newInstance(String url, String title) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(urlKey, url);
        args.putString(titleKey, title);
        fragment.setArguments(args);
        return fragment;
    }

    public String getUrl() {
        return getArguments().getString(urlKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_webview, parent, false);

        Toolbar toolbar = root.findViewById(R.id.toolbar);
        ToolbarHelper.setUpToolbar(getActivity(), toolbar, true);
        toolbar.setTitle(getArguments().getString(titleKey));
        // Tapping the arrow goes through the activity's back handling, the same path as the device
        // back button.
        toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());

        WebView webView = root.findViewById(R.id.webview);
        // Setting a WebViewClient keeps links opening inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getUrl());
        return root;
    }
}
