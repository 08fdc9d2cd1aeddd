package com.ixrorio.hsp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.graphics.drawable.ColorDrawable;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.ui.view.ViewInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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

    static View tagged(Dialog dialog, String tag) {
        return dialog.getWindow().getDecorView().findViewWithTag(tag);
    }

    static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** Job 1: the terms screen (Korean): Agree needs both required boxes, saves the push choices, answers true; Back answers false. */
    @Test
    @Config(qualifiers = "ko")
    public void showTermsViewAgreesOrDeclines() {
        final List<Boolean> answers = new ArrayList<Boolean>();
        HSPUtil.showTermsView(activity, true, new HSPUtil.HSPShowTermsViewCB() {
            public void onCheckResult(Boolean isAgreed) {
                answers.add(isAgreed);
            }
        });
        Dialog terms = screen();
        Button agree = (Button) tagged(terms, "button_agree");
        assertEquals(View.VISIBLE, tagged(terms, "checkBox_push_ad_night").getVisibility());
        tagged(terms, "checkBox_termsOfUse").performClick();
        agree.performClick();
        assertTrue(terms.isShowing());
        assertEquals(ResourceUtil.getColor("hsp.toast.terms.btn.agree.background"), color(agree));
        tagged(terms, "checkBox_privacy").performClick();
        assertEquals(ResourceUtil.getColor("hsp.toast.terms.btn.agree.background.enabled"), color(agree));
        tagged(terms, "checkBox_push_ad").performClick();
        agree.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(terms.isShowing());
        assertEquals(List.of(true), answers);
        assertTrue(PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY));
        assertFalse(PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY));
        String confirmation = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(confirmation, confirmation.contains(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)))
                && confirmation.contains("Ad notifications: agreed") && confirmation.contains("declined"));

        // the all toggle checks every box; Back answers false
        HSPUtil.showTermsView(activity, true, new HSPUtil.HSPShowTermsViewCB() {
            public void onCheckResult(Boolean isAgreed) {
                answers.add(isAgreed);
            }
        });
        terms = screen();
        tagged(terms, "checkBox_toggle_all").performClick();
        for (String box : new String[] {"checkBox_termsOfUse", "checkBox_privacy", "checkBox_push_ad", "checkBox_push_ad_night"}) {
            assertTrue(box, ((CheckBox) tagged(terms, box)).isChecked());
        }
        terms.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true, false), answers);

        // alertViewWithToastTerms: no ad push boxes
        HSPUtil.alertViewWithToastTerms(activity, new HSPUtil.HSPAlertViewWithToastTermsCB() {
            public void onCheckResult(Boolean isAuthorized) {
                answers.add(isAuthorized);
            }
        });
        terms = screen();
        assertEquals(View.GONE, tagged(terms, "checkBox_push_ad").getVisibility());
        tagged(terms, "checkBox_toggle_all").performClick();
        tagged(terms, "button_agree").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true, false, true), answers);

        // other languages: true at once, no screen
        Locale.setDefault(Locale.ENGLISH);
        HSPUtil.showTermsView(activity, true, new HSPUtil.HSPShowTermsViewCB() {
            public void onCheckResult(Boolean isAgreed) {
                answers.add(isAgreed);
            }
        });
        assertEquals(List.of(true, false, true, true), answers);
    }
}
