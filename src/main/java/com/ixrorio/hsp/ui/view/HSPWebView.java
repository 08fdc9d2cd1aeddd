package com.ixrorio.hsp.ui.view;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;

/** A screen that shows a web page (the uri's "weburl"). */
public class HSPWebView extends ContentViewContainer {

    protected WebView mWebView;

    public HSPWebView(HSPUiUri uri) {
        super(uri);
        mWebView = new WebView(ResourceUtil.getActivity() != null ? ResourceUtil.getActivity() : ResourceUtil.getContext());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                HSPWebView.this.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                HSPWebView.this.onPageFinished(view, url);
            }
        });
        setView(mWebView);
        // open: issue 7
    }

    protected void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    protected void onPageFinished(WebView view, String url) {
    }
}
