/*
 * Shows the page at a given URL in a WebView that the fragment creates for its view. The URL
 * travels in the fragment's arguments, which newInstance() sets.
 */
package com.brideno.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Shows a web page (support, FAQ) inside the app.
 */
public class LVADetailsWebViewFragment extends LVAFragment {

    /**
     * Key of the URL in the arguments bundle.
     */
    private static final String URL = "url";

    public static LVADetailsWebViewFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        LVADetailsWebViewFragment fragment = new LVADetailsWebViewFragment();
        // Kept in the arguments, the URL survives when the system recreates the fragment.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        // Opaque white, so the page has a background while it loads.
        webView.setBackgroundColor(0xFFFFFFFF);
        // With a WebViewClient set, links open inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // requireArguments() throws when the fragment has no arguments, so it must be made through
        // newInstance().
        webView.loadUrl(requireArguments().getString(URL));
        return webView;
    }
}
