package com.ixrorio.hsp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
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
import com.ixrorio.hsp.HSPCallback;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.util.GoogleAd;
import com.ixrorio.hsp.util.contact.AddressBookPersonalInfo;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.core.HSPInitializer;
import com.ixrorio.hsp.ui.view.HSPWebView;
import com.ixrorio.hsp.ui.view.TermsOfUseView;
import com.ixrorio.hsp.ui.view.TopBarView;
import com.ixrorio.hsp.ui.view.ViewInitializer;
import com.ixrorio.hsp.ui.view.profile.MyProfilePhotoPickView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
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

    /** Runs the main looper until the pool threads' answers have come. */
    static void await(List<?> answers, int count) throws InterruptedException {
        for (int i = 0; i < 100 && answers.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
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

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 3: minor then parents yes/no; adult is remembered and answered without a dialog. */
    @Test
    public void ageRequirementAsksAndRemembersAdult() {
        final List<HSPUtil.HSPAgeRequirement> answers = new ArrayList<HSPUtil.HSPAgeRequirement>();
        HSPUtil.HSPAlertViewWithAgeRequirementCB cb = new HSPUtil.HSPAlertViewWithAgeRequirementCB() {
            public void onCheckResult(HSPUtil.HSPAgeRequirement result) {
                answers.add(result);
            }
        };
        for (int parents : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            HSPUtil.alertViewWithAgeRequirement(activity, cb);
            AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(ResourceUtil.getString("hsp.auth.check.adult"), shadowOf(question).getMessage().toString());
            click(question, AlertDialog.BUTTON_POSITIVE);
            AlertDialog permit = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(ResourceUtil.getString("hsp.auth.check.adult.permit"), shadowOf(permit).getMessage().toString());
            click(permit, parents);
        }
        HSPUtil.alertViewWithAgeRequirement(activity, cb);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        click(question, AlertDialog.BUTTON_NEGATIVE);
        HSPUtil.alertViewWithAgeRequirement(activity, cb);
        assertEquals(question, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(List.of(HSPUtil.HSPAgeRequirement.HSP_KID_PERMITTED_BY_PARENTS, HSPUtil.HSPAgeRequirement.HSP_KID_NOT_PERMITTED_BY_PARENTS,
                HSPUtil.HSPAgeRequirement.HSP_ADULT, HSPUtil.HSPAgeRequirement.HSP_ALREADY_AUTHENTICATED_AS_ADULT), answers);
    }

    /** Job 6: the gallery pick then the crop give the bitmap; a cancelled pick gives null and code 1. */
    @Test
    public void galleryPickAndCropGiveTheBitmap() throws Exception {
        final List<Object[]> answers = new ArrayList<Object[]>();
        HSPUtil.HSPDownloadImageCB cb = new HSPUtil.HSPDownloadImageCB() {
            public void onImageDownload(Bitmap bm, HSPResult rst) {
                answers.add(new Object[] {bm, rst});
            }
        };
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        HSPUtil.getSelectedImageFromGallery(cb);
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        HSPUiLauncher.getInstance().onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        tagged(screen(), "button_crop_ok").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        assertNotNull(answers.get(0)[0]);
        assertEquals("PHOTOSERVICE", ((HSPResult) answers.get(0)[1]).getDomain());
        assertTrue(((HSPResult) answers.get(0)[1]).isSuccess());

        HSPUtil.getSelectedImageFromGallery(cb);
        shadowOf(Looper.getMainLooper()).idle();
        pick = shadowOf(activity).getNextStartedActivityForResult();
        HSPUiLauncher.getInstance().onActivityResult(pick.requestCode, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(answers.get(1)[0]);
        assertEquals(1, ((HSPResult) answers.get(1)[1]).getCode());
        assertNull(screen());
    }

    /** An address book holding the rows a test puts in it. */
    public static class Contacts extends ContentProvider {
        static final MatrixCursor rows = new MatrixCursor(new String[] {"display_name", "data1"});

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor copy = new MatrixCursor(projection);
            for (rows.moveToPosition(-1); rows.moveToNext(); ) {
                copy.addRow(new Object[] {rows.getString(0), rows.getString(1)});
            }
            return copy;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Job 7: each contact's name and number; an empty book gives an empty list with success. */
    @Test
    public void addressBookListsNamesAndNumbers() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        final List<List<AddressBookPersonalInfo>> answers = new ArrayList<List<AddressBookPersonalInfo>>();
        HSPUtil.HSPAddressBookInfoCB cb = new HSPUtil.HSPAddressBookInfoCB() {
            public void onReceive(List<AddressBookPersonalInfo> infos, HSPResult result) {
                assertTrue(result.isSuccess());
                answers.add(infos);
            }
        };
        HSPUtil.queryAddressBookInfos(cb);
        await(answers, 1);
        Contacts.rows.addRow(new Object[] {"Ann", "010-1234-5678"});
        Contacts.rows.addRow(new Object[] {"Bob", "010-9999-0000"});
        HSPUtil.queryAddressBookInfos(cb);
        await(answers, 2);
        assertEquals(0, answers.get(0).size());
        assertEquals("Bob", answers.get(1).get(1).getName());
        assertEquals("010-1234-5678", answers.get(1).get(0).getPhoneNo());
    }

    /** Job 9: the ad id with a CGPSERVICE success on the UI thread; the second call answers from the cache. */
    @Test
    public void adIdComesOnUiThreadThenFromCache() throws Exception {
        final List<Map<String, Object>> answers = new ArrayList<Map<String, Object>>();
        HSPCallback.HSPResultWithMapCB cb = new HSPCallback.HSPResultWithMapCB() {
            public void onResult(HSPResult result, Map<String, Object> map) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                assertEquals("CGPSERVICE", result.getDomain());
                assertTrue(result.isSuccess());
                answers.add(map);
            }
        };
        GoogleAd.getAdId(cb);
        await(answers, 1);
        String id = (String) answers.get(0).get("EXTERNAL_DEVICEID");
        assertNotNull(id);
        GoogleAd.getAdId(cb);
        assertEquals(id, answers.get(1).get("ADID"));
    }

    /** An SMS-DELIVER PDU (UCS-2 text) from the sender. */
    static byte[] smsPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);
        pdu.write(0x04);
        pdu.write(sender.length());
        pdu.write(0x81);
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.writeBytes(new byte[] {0, 0x08, 0x52, 0x21, 0x71, 0x21, 0x43, 0, 0});
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }

    /** Job 10: while the PAYCO page waits, the number of a known sender's SMS reaches the page; other senders are ignored. */
    @Test
    public void smsAuthNumberReachesThePaycoPage() {
        HSPUiUri uri = HSPUiFactory.getUiUri("webview");
        uri.setParameter("weburl", "http://127.0.0.1:18080/payco");
        HSPUiLauncher.getInstance().launch(uri);
        WebView web = find(screen().getWindow().getDecorView(), WebView.class);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hsp://getPaycoSmsAuthInfo?callback=onAuthNumber");
        for (String[] sms : new String[][] {{"01012345678", "[654321]"}, {"15550100", "[PAYCO] auth number [123456]"}}) {
            Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
            intent.putExtra("pdus", new Object[] {smsPdu(sms[0], sms[1])});
            activity.sendBroadcast(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("javascript:onAuthNumber('123456')", shadowOf(web).getLastLoadedUrl());
    }

    /** Job 8: the screens HSPInitializer registers open by name; the top bar is the domain's. */
    @Test
    public void registeredScreensOpenByName() {
        HSPInitializer.lncInitialize();
        String[] webPages = {"webview", "message.list", "gameplus", "supports.cscenter", "supports.notice", "supports.faq",
            "supports.terms.privacy", "supports.terms.personal.collection", "supports.terms.use", "supports.terms.ixrorio",
            "supports.terms.punish", "supports.toast.event", "auth.welcome"};
        for (String name : webPages) {
            HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri(name));
            assertNotNull(name, screen());
            assertEquals(name, HSPWebView.class, HSPUiLauncher.getInstance().topScreen().getClass());
            HSPUiLauncher.getInstance().closeAllView();
        }
        HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("supports.terms.alert.view"));
        assertNotNull(tagged(screen(), "button_agree"));
        assertEquals(TermsOfUseView.class, HSPUiLauncher.getInstance().topScreen().getClass());
        HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("profile.myprofile.photopick"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyProfilePhotoPickView.class, HSPUiLauncher.getInstance().topScreen().getClass());
        HSPUiLauncher.getInstance().closeAllView();

        HSPUiUri withBar = HSPUiFactory.getUiUri("webview");
        withBar.setParameter("_topbarShow", "true");
        HSPUiLauncher.getInstance().launch(withBar);
        Dialog dialog = screen();
        assertEquals(TopBarView.class.getName(), HSPUiFactory.getUiUri("topbar").getClassName());
        tagged(dialog, "topbar_close").performClick();
        assertFalse(dialog.isShowing());
    }

    /** Job 4: the agreement page; closing it gives CANCELED or AGREE by the saved agreement, then ALREADY_AGREED. */
    @Test
    public void jogaWebViewAnswersBySavedAgreement() throws Exception {
        final List<HSPUtil.HSPJogaResult> answers = new ArrayList<HSPUtil.HSPJogaResult>();
        HSPUtil.HSPJogaWebViewCB cb = new HSPUtil.HSPJogaWebViewCB() {
            public void onResult(HSPUtil.HSPJogaResult result) {
                answers.add(result);
            }
        };
        for (int i = 0; i < 2; i++) {
            HSPUtil.jogaWebView(cb);
            for (int wait = 0; wait < 100 && screen() == null; wait++) {
                Thread.sleep(20);
            }
            Dialog page = screen();
            assertEquals("auth.welcome", HSPUiLauncher.getInstance().topScreen().getUri().getName());
            assertEquals(View.GONE, tagged(page, "topbar_close").getVisibility());
            if (i == 0) {
                page.onBackPressed();
            } else {
                WebView web = find(page.getWindow().getDecorView(), WebView.class);
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hsp://closeView?agreement=true");
            }
        }
        HSPUtil.jogaWebView(cb);
        assertEquals(List.of(HSPUtil.HSPJogaResult.HSP_JOGA_CANCELED, HSPUtil.HSPJogaResult.HSP_JOGA_AGREE,
                HSPUtil.HSPJogaResult.HSP_JOGA_ALREADY_AGREED), answers);
    }
}
