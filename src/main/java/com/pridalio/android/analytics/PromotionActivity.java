/*
 * Activity built entirely in code. It loads the URL from the intent extra in a full-screen WebView
 * and lays a small close button over the top-right corner. When the activity finishes for good, it
 * tells ToastPromotionManager that the promotion is no longer visible.
 */
package com.pridalio.android.analytics;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.pridalio.android.analytics.toastpromotion.ToastPromotionManager;

/**
 * The reward promotion page: shows the "promotion_page_url" extra in a web view with a close
 * button. When it closes, the campaign listener learns the page is hidden.
 */
public class PromotionActivity extends Activity {

    public static final String EXTRA_PAGE_URL = "promotion_page_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout root = new FrameLayout(this);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps the links the page follows inside this WebView instead of
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        root.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        Button close = new Button(this);
        close.setText("X");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The button is added after the WebView, so the FrameLayout draws it on top.
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        setContentView(root);

        webView.loadUrl(getIntent().getStringExtra(EXTRA_PAGE_URL));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the activity is destroyed for a configuration change such as
        // rotation, so the hidden callback fires only when the page is actually closed, whether by
        // the button or by back.
        if (isFinishing()) {
            ToastPromotionManager.getInstance().visibilityChangeCallback(false);
        }
    }
}
