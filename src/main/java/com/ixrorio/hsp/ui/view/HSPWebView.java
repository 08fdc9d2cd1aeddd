package com.ixrorio.hsp.ui.view;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPServiceProperties;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.webclient.hsp.GetPaycoSmsAuthInfoHandler;

/**
 * A screen that shows a web page: the uri's "weburl", or with "useHSPWebUiBase=true" the page of
 * the launching info's webUiBase named by the uri ("supports.terms.use" -> webUiBase + "supports/terms/use").
 * The pages talk back through hsp:// links: hsp://closeView closes the screen (with
 * "?agreement=true" the user agreed to the page's terms: saved as "auth.agreement"), and
 * hsp://getPaycoSmsAuthInfo?callback=fn hands the auth number of the next SMS to fn.
 */
public class HSPWebView extends ContentViewContainer {

    private static final String TAG = "HSPWebView";

    protected WebView mWebView;
    private boolean mLoaded;
    private GetPaycoSmsAuthInfoHandler mSmsHandler;

    public HSPWebView(HSPUiUri uri) {
        super(uri);
        mWebView = new WebView(ResourceUtil.getActivity() != null ? ResourceUtil.getActivity() : ResourceUtil.getContext());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return url != null && url.startsWith("hsp://") && handleHspUrl(Uri.parse(url));
            }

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
    }

    /** The page to load, or null. */
    private String getPageUrl() {
        HSPUiUri uri = getUri();
        if (!"true".equals(uri.getParameter("useHSPWebUiBase"))) {
            return uri.getParameter("weburl");
        }
        String base = HSPCore.getInstance().getServiceProperties().getWebURL(HSPServiceProperties.HSPWebName.HSP_WEBNAME_WEBUIBASE);
        if (base == null) {
            return null;
        }
        return (base.endsWith("/") ? base : base + "/") + uri.getName().replace('.', '/');
    }

    private boolean handleHspUrl(Uri url) {
        Log.d(TAG, "hsp url : " + url);
        if ("closeView".equals(url.getHost())) {
            if ("true".equals(url.getQueryParameter("agreement"))) {
                PreferenceUtil.savePreferenceWithPackg("auth.agreement", true);
            }
            closeView();
            return true;
        }
        if ("getPaycoSmsAuthInfo".equals(url.getHost())) {
            if (mSmsHandler != null) {
                mSmsHandler.stop();
            }
            mSmsHandler = new GetPaycoSmsAuthInfoHandler(ResourceUtil.getActivity(), mWebView, url.getQueryParameter("callback"));
            mSmsHandler.start();
            return true;
        }
        return false;
    }

    @Override
    public void closeView() {
        if (mSmsHandler != null) {
            mSmsHandler.stop();
        }
        super.closeView();
    }

    @Override
    protected void onBackButtonPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            closeView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    /** The page is loaded when the screen first shows, after a subclass has set its web view up. */
    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
        if (!mLoaded) {
            mLoaded = true;
            String url = getPageUrl();
            Log.d(TAG, "load : " + url);
            if (url != null) {
                mWebView.loadUrl(url);
            }
        }
    }

    protected void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    protected void onPageFinished(WebView view, String url) {
    }
}
