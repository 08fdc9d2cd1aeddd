/*
 * Opens each SDK screen through the same call the game makes and drives it with Robolectric.
 * Dialogs are found through ShadowDialog, views inside them by tag or by type, and each callback
 * appends its answer to a list. Calls that finish on pool threads are awaited by polling while
 * idling the main looper, and a local content provider serves as the address book. setUp rebuilds
 * HSPCore on a new activity before each test, and tearDown closes every view the launcher still
 * holds, so no screen carries over from one test to the next.
 */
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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.garnevo.marveltsumtsum.HspJniUtil;
import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.HSPUtil.HSPAgeRequirement;
import com.ixrorio.hsp.HSPUtil.HSPJogaResult;
import com.ixrorio.hsp.core.HSPInitializer;
import com.ixrorio.hsp.auth.login.LoginTest;
import com.ixrorio.hsp.ui.view.HSPWebView;
import com.ixrorio.hsp.ui.view.TermsOfUseView;
import com.ixrorio.hsp.ui.view.TopBarViewToast;
import com.ixrorio.hsp.ui.view.profile.MyProfilePhotoPickView;
import com.ixrorio.hsp.util.GoogleAd;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.util.contact.AddressBookPersonalInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.platform.PlatformServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/** The SDK's screens, each from the call the game makes. */
@RunWith(RobolectricTestRunner.class)
public class HspScreensTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Clearing the static sInstance by reflection makes sure no core built on an earlier
        // test's activity is left before createInstance runs on this one.
        field(HSPCore.class, "sInstance").set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        HSPCore.createInstance(activity, 1, "1.0", "client");
        HSPInitializer.lncInitialize();
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @After
    public void tearDown() {
        HSPUiLauncher.getInstance().closeAllView();
    }

    /**
     * Depth-first, pre-order search. It returns the root itself when it matches, otherwise the
     * first match among the children in index order, or null when nothing matches; a leaf that is
     * not a ViewGroup ends the loop at once.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The SDK's screen dialog when one shows. */
    static Dialog screen() {
        // Idling first runs any posted show or dismiss, so a dialog shown by a posted task is
        // found and a dismissed one is reported as null.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static WebView web(Dialog dialog) {
        return find(dialog.getWindow().getDecorView(), WebView.class);
    }

    static View tagged(Dialog dialog, String tag) {
        return dialog.getWindow().getDecorView().findViewWithTag(tag);
    }

    /** Runs the main looper until the pool threads' work is done. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 20 ms, about four seconds. It returns silently on timeout and leaves
        // the failure to the caller's next assertion.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void await(List<?> answers, int count) throws InterruptedException {
        await(() -> answers.size() >= count);
    }

    static void click(View view) {
        // The idle after the click lets handlers that post their work, such as dismissals or new
        // screens, finish before the test looks.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** HspJniUtil.openWebView: the page loads; hsp://closeView or Back closes it. */
    @Test
    public void openWebViewLoadsUrlAndClosesByLinkOrBack() {
        for (int i = 0; i < 2; i++) {
            HspJniUtil.openWebView("http://127.0.0.1:18080/notice");
            Dialog dialog = screen();
            WebView web = web(dialog);
            assertEquals("http://127.0.0.1:18080/notice", shadowOf(web).getLastLoadedUrl());
            if (i == 0) {
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hsp://closeView");
            } else {
                dialog.onBackPressed();
            }
            assertFalse(dialog.isShowing());
        }
    }

    /** Korean terms screen: Agree needs both required boxes, saves the push choices, answers true; Back false. */
    @Test
    @Config(qualifiers = "ko")
    public void showTermsViewAgreesOrDeclines() {
        List<Boolean> answers = new ArrayList<Boolean>();
        HSPUtil.showTermsView(activity, true, answers::add);
        Dialog terms = screen();
        View agree = tagged(terms, "button_agree");
        assertEquals(View.VISIBLE, tagged(terms, "checkBox_push_ad_night").getVisibility());
        // Clicking Agree with only the terms box checked leaves the screen open. The button's
        // background switches to the ".enabled" color only once the privacy box is checked too.
        click(tagged(terms, "checkBox_termsOfUse"));
        click(agree);
        assertTrue(terms.isShowing());
        assertEquals(ResourceUtil.getColor("hsp.toast.terms.btn.agree.background"), ((ColorDrawable) agree.getBackground()).getColor());
        click(tagged(terms, "checkBox_privacy"));
        assertEquals(ResourceUtil.getColor("hsp.toast.terms.btn.agree.background.enabled"), ((ColorDrawable) agree.getBackground()).getColor());
        // Only the ad box is checked, so the saved choices become ad true and night false. The
        // confirmation alert names the current year, the agreed ad notifications and a declined
        // item.
        click(tagged(terms, "checkBox_push_ad"));
        click(agree);
        assertFalse(terms.isShowing());
        assertEquals(List.of(true), answers);
        assertTrue(PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY));
        assertFalse(PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY));
        String confirmation = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(confirmation, confirmation.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)))
                && confirmation.contains("Ad notifications: agreed") && confirmation.contains("declined"));

        // the all toggle checks every box; Back answers false
        HSPUtil.showTermsView(activity, true, answers::add);
        terms = screen();
        click(tagged(terms, "checkBox_toggle_all"));
        for (String box : new String[] {"checkBox_termsOfUse", "checkBox_privacy", "checkBox_push_ad", "checkBox_push_ad_night"}) {
            assertTrue(box, ((CheckBox) tagged(terms, box)).isChecked());
        }
        // Back closes the screen and appends false after the earlier true.
        terms.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true, false), answers);

        // alertViewWithToastTerms: no ad push boxes
        HSPUtil.alertViewWithToastTerms(activity, answers::add);
        terms = screen();
        // Here the ad push box is GONE, and toggle-all followed by Agree answers true.
        assertEquals(View.GONE, tagged(terms, "checkBox_push_ad").getVisibility());
        click(tagged(terms, "checkBox_toggle_all"));
        click(tagged(terms, "button_agree"));
        assertEquals(List.of(true, false, true), answers);

        // other languages: true at once, no screen
        Locale.setDefault(Locale.ENGLISH);
        // With an English default locale, showTermsView answers true synchronously, with no screen
        // to idle for.
        HSPUtil.showTermsView(activity, true, answers::add);
        assertEquals(List.of(true, false, true, true), answers);
    }

    /** Minor then parents yes/no; adult is remembered and answered without a dialog. */
    @Test
    public void ageRequirementAsksAndRemembersAdult() {
        List<HSPAgeRequirement> answers = new ArrayList<HSPAgeRequirement>();
        // Positive on the adult question leads to the parents' permission dialog. The loop answers
        // that dialog with positive and then with negative, giving the two kid results.
        for (int parents : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            HSPUtil.alertViewWithAgeRequirement(activity, answers::add);
            AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(ResourceUtil.getString("hsp.auth.check.adult"), shadowOf(question).getMessage().toString());
            click(question.getButton(AlertDialog.BUTTON_POSITIVE));
            AlertDialog permit = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(ResourceUtil.getString("hsp.auth.check.adult.permit"), shadowOf(permit).getMessage().toString());
            click(permit.getButton(parents));
        }
        HSPUtil.alertViewWithAgeRequirement(activity, answers::add);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // Negative on the question answers HSP_ADULT and is remembered. The next call shows no new
        // dialog, since the latest one is still the same, and answers
        // HSP_ALREADY_AUTHENTICATED_AS_ADULT.
        click(question.getButton(AlertDialog.BUTTON_NEGATIVE));
        HSPUtil.alertViewWithAgeRequirement(activity, answers::add);
        assertEquals(question, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(List.of(HSPAgeRequirement.HSP_KID_PERMITTED_BY_PARENTS, HSPAgeRequirement.HSP_KID_NOT_PERMITTED_BY_PARENTS,
                HSPAgeRequirement.HSP_ADULT, HSPAgeRequirement.HSP_ALREADY_AUTHENTICATED_AS_ADULT), answers);
    }

    /** The gallery pick then the crop give the bitmap; a cancelled pick gives null and code 1. */
    @Test
    public void galleryPickAndCropGiveTheBitmap() throws Exception {
        List<Object[]> answers = new ArrayList<Object[]>();
        // A real 60 x 40 PNG on disk gives the picker result a file Uri that can be decoded and
        // cropped.
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The first round returns the picked file and confirms the crop screen. The second sends
        // RESULT_CANCELED with no data intent and never reaches a crop screen.
        for (Uri picked : new Uri[] {Uri.fromFile(photo), null}) {
            HSPUtil.getSelectedImageFromGallery((bm, rst) -> answers.add(new Object[] {bm, rst}));
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            // The pick activity's result goes back through HSPUiLauncher with the request code the
            // SDK used, as the hosting activity would forward it.
            HSPUiLauncher.getInstance().onActivityResult(pick.requestCode, picked != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                    picked != null ? new Intent().setData(picked) : null);
            if (picked != null) {
                click(tagged(screen(), "button_crop_ok"));
            }
        }
        assertNotNull(answers.get(0)[0]);
        assertEquals("PHOTOSERVICE", ((HSPResult) answers.get(0)[1]).getDomain());
        assertTrue(((HSPResult) answers.get(0)[1]).isSuccess());
        assertNull(answers.get(1)[0]);
        assertEquals(1, ((HSPResult) answers.get(1)[1]).getCode());
        assertNull(screen());
    }

    /** An address book holding the rows a test puts in it. */
    public static class Contacts extends ContentProvider {
        /**
         * Static, so it is shared by every instance the provider framework creates, and rows stay
         * until removed. Each row must match the queried projection's column count, or
         * MatrixCursor.addRow throws.
         */
        static final List<Object[]> rows = new ArrayList<Object[]>();

        public boolean onCreate() { return true; }

        /**
         * Every query returns all rows in insertion order under the caller's projection, ignoring
         * the uri, selection, arguments and sort order.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            rows.forEach(cursor::addRow);
            return cursor;
        }

        public String getType(Uri uri) { return null; }

        public Uri insert(Uri uri, ContentValues values) { return null; }

        public int delete(Uri uri, String selection, String[] args) { return 0; }

        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Each contact's name and number; an empty book gives an empty list with success. */
    @Test
    public void addressBookListsNamesAndNumbers() throws Exception {
        // Registers the provider under the contacts authority, so the SDK's query reaches it
        // rather than a system address book.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        List<List<AddressBookPersonalInfo>> answers = new ArrayList<List<AddressBookPersonalInfo>>();
        // A failed result is stored as null, so the size and get calls below would fail instead of
        // passing on it.
        HSPUtil.HSPAddressBookInfoCB cb = (infos, result) -> answers.add(result.isSuccess() ? infos : null);
        HSPUtil.queryAddressBookInfos(cb);
        await(answers, 1);
        // Rows are added only after the first query has answered, so that answer comes from the
        // empty book.
        Contacts.rows.add(new Object[] {"Ann", "010-1234-5678"});
        Contacts.rows.add(new Object[] {"Bob", "010-9999-0000"});
        HSPUtil.queryAddressBookInfos(cb);
        await(answers, 2);
        assertEquals(0, answers.get(0).size());
        assertEquals("Bob", answers.get(1).get(1).getName());
        assertEquals("010-1234-5678", answers.get(1).get(0).getPhoneNo());
    }

    /** The ad id with a CGPSERVICE success on the UI thread; the second call answers from the cache. */
    @Test
    public void adIdComesOnUiThreadThenFromCache() throws Exception {
        List<Map<String, Object>> answers = new ArrayList<Map<String, Object>>();
        List<String> results = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            GoogleAd.getAdId((result, map) -> {
                // Each answer is recorded as domain, code and whether it ran on the main looper,
                // so "CGPSERVICE0true" means code 0 delivered on the UI thread.
                results.add(result.getDomain() + result.getCode() + (Looper.myLooper() == Looper.getMainLooper()));
                answers.add(map);
            });
            await(answers, i + 1);
        }
        assertEquals(List.of("CGPSERVICE0true", "CGPSERVICE0true"), results);
        assertNotNull(answers.get(0).get("EXTERNAL_DEVICEID"));
        // Equal ids from both calls show the second answer came from the value kept by the first.
        assertEquals(answers.get(0).get("EXTERNAL_DEVICEID"), answers.get(1).get("EXTERNAL_DEVICEID"));
    }

    /** Play services unusable: the ad id lookup still answers, with CGPSERVICE 589828. */
    @Test
    @Config(shadows = LoginTest.NoPlayServices.class)
    public void adIdWithoutPlayServicesAnswersFailure() throws Exception {
        // The static cached id is cleared so this lookup cannot answer from a value another test
        // left behind.
        field(GoogleAd.class, "mDeviceIdForBi").set(null, null);
        List<HSPResult> results = new ArrayList<HSPResult>();
        GoogleAd.getAdId((result, map) -> results.add(result));
        await(results, 1);
        assertEquals(589828, results.get(0).getCode());
    }

    /** An SMS-DELIVER PDU (UCS-2 text) from the sender. */
    static byte[] smsPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The sender's digits are written two per byte with each pair swapped, and an odd count is
        // padded with "F". For example, "15550100" becomes 0x51, 0x55, 0x10, 0x00.
        pdu.writeBytes(new byte[] {0, 0x04, (byte) sender.length(), (byte) 0x81});
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.writeBytes(new byte[] {0, 0x08, 0x52, 0x21, 0x71, 0x21, 0x43, 0, 0});
        // The body is UTF-16BE and its length byte counts bytes, not characters, so "9012]" is
        // written as 10 followed by ten bytes.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }

    /** While the PAYCO page waits, a known sender's auth number reaches it; other senders are ignored. */
    @Test
    public void smsAuthNumberReachesThePaycoPage() {
        HSPUiUri uri = HSPUiFactory.getUiUri("webview");
        uri.setParameter("weburl", "http://127.0.0.1:18080/payco");
        HSPUiLauncher.getInstance().launch(uri);
        WebView web = web(screen());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hsp://getPaycoSmsAuthInfo?callback=onAuthNumber");
        // The first message comes from a sender the page does not accept and changes nothing. The
        // second, from 15550100, yields the bracketed digits rather than the "[PAYCO]" tag.
        for (String[] sms : new String[][] {{"01012345678", "[654321]"}, {"15550100", "[PAYCO] auth number [123456]"}}) {
            Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
            intent.putExtra("pdus", new Object[] {smsPdu(sms[0], sms[1])});
            activity.sendBroadcast(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("javascript:onAuthNumber('123456')", shadowOf(web).getLastLoadedUrl());

        // A second wait is registered before the multi-part message is sent.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hsp://getPaycoSmsAuthInfo?callback=onAuthNumber");
        Intent parts = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // One broadcast carries two PDUs whose texts join to "[PAYCO] auth number [789012]", so
        // the number is found only after the parts are put together.
        parts.putExtra("pdus", new Object[] {smsPdu("15550100", "[PAYCO] auth number [78"), smsPdu("15550100", "9012]")});
        activity.sendBroadcast(parts);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a long SMS comes in parts", "javascript:onAuthNumber('789012')", shadowOf(web).getLastLoadedUrl());
    }

    /** The screens HSPInitializer registers open by name; the top bar is the domain's (Toast here). */
    @Test
    public void registeredScreensOpenByName() throws Exception {
        // Every name in this list opens an HSPWebView as the launcher's top screen. The launcher
        // is emptied after each one, so the next check sees only its own screen.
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
        // The photo-pick screen is checked after an extra idle, since its screen is in place only
        // once posted work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyProfilePhotoPickView.class, HSPUiLauncher.getInstance().topScreen().getClass());
        HSPUiLauncher.getInstance().closeAllView();

        HSPUiUri withBar = HSPUiFactory.getUiUri("webview");
        // _topbarShow adds the top bar, whose class here is TopBarViewToast, and its close button
        // dismisses the whole dialog.
        withBar.setParameter("_topbarShow", "true");
        HSPUiLauncher.getInstance().launch(withBar);
        Dialog dialog = screen();
        assertEquals(TopBarViewToast.class.getName(), HSPUiFactory.getUiUri("topbar").getClassName());
        click(tagged(dialog, "topbar_close"));
        assertFalse(dialog.isShowing());
    }

    /** The agreement page (Toast: "webview", else "auth.welcome"); closing gives CANCELED or AGREE by the saved agreement. */
    @Test
    public void jogaWebViewAnswersBySavedAgreement() throws Exception {
        PlatformServer.shared();
        // The configuration's private Properties are reached by reflection so the service domain
        // can be switched mid-test; the finally block restores TOAST whatever fails.
        Properties settings = (Properties) field(HSPConfiguration.class, "mProps").get(HSPConfiguration.getInstance(activity));
        List<HSPJogaResult> answers = new ArrayList<HSPJogaResult>();
        try {
            // Round one, under TOAST, opens the "webview" page, and Back answers
            // HSP_JOGA_CANCELED. Switching to IXRORIO makes round two open "auth.welcome", where
            // closeView?agreement=true answers HSP_JOGA_AGREE.
            for (String page : new String[] {"webview", "auth.welcome"}) {
                HSPUtil.jogaWebView(answers::add);
                // The page opens asynchronously, so the test waits until a screen is showing.
                await(() -> screen() != null);
                Dialog dialog = screen();
                assertEquals(page, HSPUiLauncher.getInstance().topScreen().getUri().getName());
                assertEquals(PlatformServer.shared().baseUrl() + "web/agreement", shadowOf(web(dialog)).getLastLoadedUrl());
                // The top bar's close button is hidden on this page, leaving Back and the
                // closeView link as the ways this test ends it.
                assertEquals(View.GONE, tagged(dialog, "topbar_close").getVisibility());
                if (page.equals("webview")) {
                    dialog.onBackPressed();
                    settings.setProperty("service.domain", "IXRORIO");
                } else {
                    shadowOf(web(dialog)).getWebViewClient().shouldOverrideUrlLoading(web(dialog), "hsp://closeView?agreement=true");
                }
            }
        } finally {
            settings.setProperty("service.domain", "TOAST");
        }
        // After the saved agreement, a further call answers HSP_JOGA_ALREADY_AGREED without
        // opening a screen.
        HSPUtil.jogaWebView(answers::add);
        assertEquals(List.of(HSPJogaResult.HSP_JOGA_CANCELED, HSPJogaResult.HSP_JOGA_AGREE, HSPJogaResult.HSP_JOGA_ALREADY_AGREED), answers);
    }

    /** The terms screen's detail links open the terms and privacy pages over it; Back comes back to it as it was. */
    @Test
    @Config(qualifiers = "ko")
    public void termsDetailLinksOpenThePages() throws Exception {
        // The detail pages load from the platform server's base URL plus "web/ui/" and the page
        // path.
        String webUiBase = PlatformServer.shared().baseUrl() + "web/ui/";
        List<Boolean> answers = new ArrayList<Boolean>();
        HSPUtil.showTermsView(activity, true, answers::add);
        click(tagged(screen(), "checkBox_termsOfUse"));
        for (String[] link : new String[][] {{"textView_termsOfUse_detail", "supports/terms/ixrorio"},
            {"textView_privacy_detail", "supports/terms/personal/collection"}}) {
            click(tagged(screen(), link[0]));
            // The detail page opens over the terms screen asynchronously, so the test waits for an
            // HSPWebView on top.
            await(() -> HSPUiLauncher.getInstance().topScreen() instanceof HSPWebView);
            assertEquals(webUiBase + link[1], shadowOf(web(screen())).getLastLoadedUrl());
            screen().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            // After Back the terms screen is on top again, and the box checked before the link was
            // opened is still checked.
            assertTrue(((CheckBox) tagged(screen(), "checkBox_termsOfUse")).isChecked());
        }
        // Agree finally answers a single true, so opening and closing the detail pages answered
        // nothing.
        click(tagged(screen(), "checkBox_privacy"));
        click(tagged(screen(), "button_agree"));
        assertEquals(List.of(true), answers);
    }
}
