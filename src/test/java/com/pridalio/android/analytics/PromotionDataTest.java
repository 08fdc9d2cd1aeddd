/*
 * Exercises PromotionSQLHelper and PromotionList directly, with no polling, and
 * PromotionUIBuilder's shared database from two threads at once. Resources are stored with an
 * expiry time. Visibility rows, keyed by ad-space name, block a promotion for 24 hours or for
 * good. Parsing turns server promotion entries into Promotion objects, or into null slots when an
 * entry is rejected. The entries are taken from the PlatformServer's own data, so they match what
 * the polling path receives.
 */
package com.pridalio.android.analytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.analytics.promotion.model.Promotion;
import com.pridalio.android.analytics.promotion.model.PromotionList;
import com.pridalio.android.analytics.promotion.model.dao.PromotionSQLHelper;
import com.pridalio.android.analytics.promotion.view.PromotionUIBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.platform.PlatformServer;

/** Promotion storage and parsing, and the storage shared by the polling and main threads. */
@RunWith(RobolectricTestRunner.class)
public class PromotionDataTest {

    @Test
    public void resourcesExpireAndVisibilityRowsBlock() {
        PromotionSQLHelper db = new PromotionSQLHelper(RuntimeEnvironment.getApplication());
        byte[] old = {1}, live = {2}, forever = {3};
        // Expiry strings use SQLite's datetime format: one in the past, one far ahead. A null
        // expiry survives cleanup, as the asserts below show.
        db.setResource(old, "http://h/old.png", "2000-01-01 00:00:00");
        // A URL with a query string is stored and found under the same string.
        db.setResource(live, "http://h/live.png?a=b", "2099-01-01 00:00:00");
        db.setResource(forever, "http://h/forever.png", null);
        // An expired resource is still returned until cleanupExpiredResource runs.
        assertArrayEquals(old, db.getResource("http://h/old.png"));
        db.cleanupExpiredResource();
        assertNull(db.getResource("http://h/old.png"));
        assertArrayEquals(live, db.getResource("http://h/live.png?a=b"));
        assertArrayEquals(forever, db.getResource("http://h/forever.png"));

        db.addPromotionVisivility("1_promo_u", "INVISIBLE_FOREVER");
        db.addPromotionVisivility("2_promo_u", "INVISIBLE_24HR");
        assertFalse(db.isPromotionVisible("1_promo_u"));
        assertFalse(db.isPromotionVisible("2_promo_u"));
        assertTrue(db.isPromotionVisible("3_promo_u"));
        // Backdates the 24-hour row by 25 hours with SQLite's datetime, so the block has lapsed
        // without waiting a day.
        db.getWritableDatabase().execSQL("update promotion_visivility set regdate = datetime('now', '-25 hours') where adspace_name = ?",
                new Object[] {"2_promo_u"});
        assertTrue(db.isPromotionVisible("2_promo_u"));
        // Only the INVISIBLE_FOREVER row for 1_promo_u is left, giving one blocked entry.
        assertEquals(1, db.getBlockedPromotionList("1_promo_u").size());
        db.deletePromotionVisivility("1_promo_u");
        assertTrue(db.isPromotionVisible("1_promo_u"));

        // a raised database version drops and recreates the tables
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertNull(db.getResource("http://h/forever.png"));
    }

    @Test
    public void promoAndRewardEntriesParse() throws Exception {
        JSONArray data = PlatformServer.shared().data().getJSONArray("promotions");
        // Copying through toString keeps the shared server data unchanged. The reward is built
        // from entry 0 with its dataType switched.
        JSONObject reward = new JSONObject(data.getJSONObject(0).toString()).put("dataType", "reward")
                .put("rewardCode", "R1").put("rewardValue", 3);
        // Without customKey the reward entry still parses, while the promo entry without it
        // (broken) comes back null.
        reward.remove("customKey");
        JSONObject broken = new JSONObject(data.getJSONObject(1).toString());
        broken.remove("customKey");
        JSONObject noPosition = new JSONObject(data.getJSONObject(1).toString());
        noPosition.remove("impressionPosition");
        // Five entries in order: the two server entries, the reward, then the two entries that are
        // missing a field.
        JSONArray list = new JSONArray().put(data.getJSONObject(0)).put(data.getJSONObject(1)).put(reward).put(broken).put(noPosition);

        PromotionList parsed = PromotionList.createWithMapData(list);
        List<Promotion> promotions = parsed.getPromotions();
        // A rejected entry keeps its slot as null, so the size stays 5 and indexes line up with
        // the input.
        assertEquals(5, promotions.size());
        Promotion popup = promotions.get(0);
        assertTrue(popup.isPromotion());
        assertEquals(101, popup.getCampaignId());
        assertEquals(Promotion.LandingType.WebLink, popup.getLandingType());
        assertEquals("/promotion/image/land1.png", popup.getLandscapeImgUrl());
        assertEquals(4102444799000L, popup.getPromotionDateEnd().getTime());
        assertEquals(0.8f, popup.getPromotionViewProperty().getPortImgHorizontalRatio(), 0);
        assertEquals("bottom", popup.getPromotionViewProperty().getMarginType());
        assertEquals(Promotion.LandingType.DeepLink, promotions.get(1).getLandingType());
        Promotion parsedReward = promotions.get(2);
        assertFalse(parsedReward.isPromotion());
        assertEquals("R1", parsedReward.getRewardCode());
        assertEquals(3, parsedReward.getRewardValue());
        // The reward entry carries no expire, and parsing leaves it null.
        assertNull(parsedReward.getExpire());
        assertNull(promotions.get(3));
        assertNull(promotions.get(4));

        // a second list, handed back its own entries, leaves both lists' entries as they were
        PromotionList second = PromotionList.createWithMapData(new JSONArray().put(reward));
        second.setPromotions(second.getPromotions());
        assertSame(promotions, parsed.getPromotions());
        assertEquals(5, promotions.size());
        assertEquals(1, second.getPromotions().size());
    }

    /** The polling thread's resource lookups and the main thread's visibility rows share one database: neither closes it under the other. */
    @Test
    public void builderLookupsHoldWhileAnotherThreadWrites() throws Exception {
        // initialize must come before getInstance, giving the builder its context.
        PromotionUIBuilder.initialize(RuntimeEnvironment.getApplication());
        PromotionUIBuilder builder = PromotionUIBuilder.getInstance();
        // A separate helper writes the row into the same database that the builder reads.
        new PromotionSQLHelper(RuntimeEnvironment.getApplication()).setResource(new byte[] {1}, "http://h/a.png", null);
        AtomicInteger misses = new AtomicInteger();
        // Reads 300 times on a second thread while the main thread keeps writing a visibility row;
        // each null read is counted as a miss.
        Thread polling = new Thread(() -> {
            for (int i = 0; i < 300; i++) {
                if (builder.getResource("http://h/a.png") == null) misses.incrementAndGet();
            }
        });
        polling.start();
        // Writes continue for as long as the reader runs, so every read overlaps with writes.
        while (polling.isAlive()) {
            builder.setPromotionVisibility("1_promo_u", PromotionUIBuilder.PROMOTION_INVISIBLE_24HR);
        }
        assertEquals(0, misses.get());
        // The row written by the loop blocks 1_promo_u once the threads are done.
        assertFalse(builder.isPromotionVisible("1_promo_u"));
    }
}
