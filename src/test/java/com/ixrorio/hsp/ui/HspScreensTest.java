package com.ixrorio.hsp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.ui.view.ViewInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HspScreensTest {

    private Activity activity;
    private final List<String> events = new ArrayList<String>();
    private final HSPUiLauncher.HSPUiEventListener recorder = new HSPUiLauncher.HSPUiEventListener() {
        public void onUserInteraction() {
        }

        public void onShow() {
            events.add("show");
        }

        public void onRotate(int degree) {
        }

        public void onHide() {
        }

        public void onClose() {
            events.add("close");
        }
    };

    @Before
    public void setUp() throws Exception {
        Field core = HSPCore.class.getDeclaredField("sInstance");
        core.setAccessible(true);
        core.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        HSPCore.createInstance(activity, 1, "1.0", "client");
        ViewInitializer.initialize(activity);
        HSPUiLauncher.getInstance().addUiEventListener(recorder);
    }

    @After
    public void tearDown() {
        HSPUiLauncher.getInstance().closeAllView();
        HSPUiLauncher.getInstance().removeUiEventListener(recorder);
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Dialog screen() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Job 5: HspJniUtil.openWebView's calls: the web view loads the url; hsp://closeView or Back closes it. */
    @Test
    public void openWebViewLoadsUrlAndClosesByLinkOrBack() {
        for (int i = 0; i < 2; i++) {
            HSPUiUri uri = HSPUiFactory.getUiUri("webview");
            uri.setParameter("weburl", "http://127.0.0.1:18080/notice");
            HSPUiLauncher.getInstance().launch(uri);
            Dialog dialog = screen();
            assertNotNull(dialog);
            WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
            assertEquals("http://127.0.0.1:18080/notice", shadowOf(web).getLastLoadedUrl());
            if (i == 0) {
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hsp://closeView");
            } else {
                dialog.onBackPressed();
            }
            assertFalse(dialog.isShowing());
        }
        assertEquals(List.of("show", "close", "show", "close"), events);
    }
}
