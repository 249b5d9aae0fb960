/*
 * Supplies the URL a WebViewFragment should load, read from its argument bundle.
 */
package com.example.brivitra.ui.fragment;

import android.os.BaseBundle;

import kotlin.jvm.functions.Function0;

public final class UrlProvider implements Function0<String> {
    public final WebViewFragment fragment;

    public UrlProvider(WebViewFragment webViewFragment) {
        this.fragment = webViewFragment;
    }

    @Override
    public final String invoke() {
        String url;
        BaseBundle bundle = this.fragment.getArguments();
        // Both a null bundle and a missing or null "arg_url" fall back to "about:blank", so the
        // result is never null.
        return (bundle == null || (url = bundle.getString("arg_url")) == null) ? "about:blank" : url;
    }
}
