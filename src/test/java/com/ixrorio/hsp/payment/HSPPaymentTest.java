package com.ixrorio.hsp.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.billing.PaidPlay;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.lnc.HSPLaunchingService;
import com.ixrorio.hsp.payment.googleplay.v3.model.SkuDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.platform.PlatformServer;

/** The payment jobs, through the calls HspJniUtil makes (purchase, updatePaymentProductsData[Info]). */
@RunWith(RobolectricTestRunner.class)
public class HSPPaymentTest {

    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.shared();
        HSPCore.createInstance(Robolectric.buildActivity(Activity.class).setup().get(), 1, "1.0.0", "client");
        assertTrue(HSPLaunchingService.getLaunchingInfoMap(false));
    }

    @After
    public void tearDown() {
        PaidPlay.set(false);
    }

    /** Runs the main looper until the reference is set (callbacks come on the UI thread). */
    public static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 1000 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no callback", ref.get());
        return ref.get();
    }

    private HSPResult purchase(String sku) throws InterruptedException {
        AtomicReference<HSPResult> result = new AtomicReference<>();
        assertTrue(HSPPayment.purchase(HSPCore.getInstance().getGameActivity(), sku, (r, info) -> result.set(r)));
        return await(result);
    }

    @Test
    public void purchaseIsUnpaidUnlessTheBuyerPays() throws Exception {
        assertEquals(0x80008, purchase("gem_5").getCode());
        assertEquals(0, server.requests("/payment/purchase").size());

        PaidPlay.set(true);
        assertTrue(purchase("gem_5").isSuccess());
        assertEquals("gem_5", server.requests("/payment/purchase").get(0).json().getString("productId"));
        // Registered once and consumed: buying it again is a new purchase.
        assertTrue(purchase("gem_5").isSuccess());
    }

    @Test
    public void productListOfThePlatform() throws Exception {
        AtomicReference<Object[]> got = new AtomicReference<>();
        HSPPayment.requestProductInfos((list, r) -> got.set(new Object[] {list, r}));
        List<?> list = (List<?>) await(got)[0];
        assertTrue(((HSPResult) got.get()[1]).isSuccess());
        assertEquals(3, list.size());
        HSPPaymentProductInfo first = (HSPPaymentProductInfo) list.get(0);
        assertEquals("gem_5 Gem x5 JPY 120", first.getProductID() + " " + first.getProductName() + " "
                + first.getCurrency() + " " + (int) first.getPrice());

        server.stop();
        got.set(null);
        HSPPayment.requestProductInfos((l, r) -> got.set(new Object[] {l, r}));
        assertEquals(0, ((List<?>) await(got)[0]).size());
        assertEquals(0x1002, ((HSPResult) got.get()[1]).getCode());
    }

    @Test
    public void skuDetailsFromPlay() throws Exception {
        AtomicReference<List<SkuDetails>> got = new AtomicReference<>();
        HSPPayment.requestGoogleIabProductInfos(Arrays.asList("gem_5", "gem_60"), got::set);
        List<SkuDetails> details = await(got);
        assertEquals(2, details.size());
        SkuDetails d = details.get(1);
        assertEquals("gem_60 JPY 1200000000 ¥1,200", d.getSku() + " " + d.getCurrencyCode() + " "
                + d.getPriceAmountMicro() + " " + d.getPrice());

        got.set(null);
        HSPPayment.requestGoogleIabProductInfos(Arrays.asList("unknown"), got::set);
        assertEquals(0, await(got).size());
    }
}
