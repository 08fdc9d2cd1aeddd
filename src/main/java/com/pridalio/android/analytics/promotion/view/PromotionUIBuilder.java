package com.pridalio.android.analytics.promotion.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.analytics.GameAnalytics;
import com.pridalio.android.analytics.common.network.RequestLoggingAnalyticsDataOperation;
import com.pridalio.android.analytics.common.results.exceptions.NEAFlatException;
import com.pridalio.android.analytics.common.results.exceptions.NEAFlatException.NEExceptionType;
import com.pridalio.android.analytics.common.utils.StringUtil;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.promotion.model.Promotion;
import com.pridalio.android.analytics.promotion.model.PromotionList;
import com.pridalio.android.analytics.promotion.model.dao.PromotionSQLHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

/**
 * Turns the promotion server's answers into promotions the overlay cache can show, keyed by
 * campaign id: downloads their images into the resource cache (kept until the promotion ends),
 * then runs a show that was waiting for them, on the main thread. Also keeps the user's
 * "don't show again" choices.
 */
public class PromotionUIBuilder {

    private static final String TAG = "PromotionUIBuilder";

    public static final String PROMOTION_VISIBLE = "VISIBLE";
    public static final String PROMOTION_INVISIBLE_24HR = "INVISIBLE_24HR";
    public static final String PROMOTION_INVISIBLE_FOREVER = "INVISIBLE_FOREVER";

    /** Result code given to the load-fail callback when a promotion's image cannot be had. */
    private static final int RESULT_IMAGE_LOAD_FAIL = 28675;

    private static final PromotionUIBuilder _sInstance = new PromotionUIBuilder();

    private PromotionSQLHelper mSQLHelper;
    /** Each PromotionSQLHelper call closes the database when done: no two calls may overlap. */
    private final Object mSQLLock = new Object();
    private GameAnalytics.CampaignListener mOnCampaignListener;
    private volatile long mModifiedTime = 0;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Bitmap mCheckedBitmap;
    private Bitmap mUncheckedBitmap;

    public static void initialize(Context context) {
        _sInstance.mSQLHelper = new PromotionSQLHelper(context);
    }

    public static PromotionUIBuilder getInstance() {
        return _sInstance;
    }

    public void setOnCampaignListener(GameAnalytics.CampaignListener listener) {
        mOnCampaignListener = listener;
    }

    /**
     * The latest modifiedTime of the promotions received so far.
     */
    public long getModifiedTime() {
        return mModifiedTime;
    }

    /**
     * Takes the promotion server's answer ({"promotionList": [...]}); entries that do not parse
     * are skipped.
     */
    @SuppressLint("SimpleDateFormat")
    public void addPromotionData(String json) throws NEAFlatException {
        PromotionList list;
        try {
            list = PromotionList.createWithMapData(new JSONObject(json).getJSONArray("promotionList"));
        } catch (JSONException e) {
            throw new NEAFlatException(NEExceptionType.PARAMETER_EXCEPTION);
        }
        if (list == null) {
            throw new NEAFlatException(NEExceptionType.PARAMETER_EXCEPTION);
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        for (Promotion promotion : list.getPromotions()) {
            if (promotion == null) {
                continue;
            }
            final String key = String.valueOf(promotion.getCampaignId());
            mModifiedTime = Math.max(mModifiedTime, promotion.getModifiedTime());

            String expire = promotion.getPromotionDateEnd() == null ? null : formatter.format(promotion.getPromotionDateEnd());
            final boolean loaded = cacheResource(promotion.getPortraitImgUrl(), expire)
                    & cacheResource(promotion.getLandscapeImgUrl(), expire)
                    & cacheResource(promotion.getCloseImgUrl(), expire);

            PromotionUICache.getInstance().setViewProperty(key, promotion);

            // A show requested before the data came runs now; views are built on the main thread.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (loaded) {
                        PromotionUICache.getInstance().executePendingOperation(key);
                    } else {
                        PromotionUICache.getInstance().notifyPendingOperationFail(key, RESULT_IMAGE_LOAD_FAIL, "image load fail");
                    }
                }
            });
        }
    }

    /**
     * Downloads the url into the resource cache unless it is there; false when it cannot be had.
     */
    private boolean cacheResource(String url, String expire) {
        if (StringUtil.isEmpty(url) || getResource(url) != null) {
            return true;
        }
        try {
            byte[] image = RequestLoggingAnalyticsDataOperation.read(new URL(url).openStream());
            synchronized (mSQLLock) {
                return mSQLHelper.setResource(image, url, expire) != -1;
            }
        } catch (Exception e) {
            Tracer.error(TAG, "cannot load " + url + ": " + e);
            return false;
        }
    }

    public void cleanupExpiredResource() {
        synchronized (mSQLLock) {
            mSQLHelper.cleanupExpiredResource();
        }
    }

    public byte[] getResource(String url) {
        synchronized (mSQLLock) {
            return mSQLHelper.getResource(url);
        }
    }

    public boolean isPromotionVisible(String key) {
        synchronized (mSQLLock) {
            return mSQLHelper.isPromotionVisible(key);
        }
    }

    public void setPromotionVisibility(String key, String visibleType) {
        synchronized (mSQLLock) {
            mSQLHelper.deletePromotionVisivility(key);
            if (!PROMOTION_VISIBLE.equals(visibleType)) {
                mSQLHelper.addPromotionVisivility(key, visibleType);
            }
        }
    }

    public List<String> getBlockedPromotionList(String adspaceName) {
        synchronized (mSQLLock) {
            return mSQLHelper.getBlockedPromotionList(adspaceName);
        }
    }

    /** The "don't show again" box, checked: a filled square. */
    public synchronized Bitmap getCheckedImageBitmap() {
        if (mCheckedBitmap == null) {
            mCheckedBitmap = box(Color.rgb(0x33, 0xAA, 0x33));
        }
        return mCheckedBitmap;
    }

    /** The "don't show again" box, unchecked. */
    public synchronized Bitmap getUncheckedImageBitmap() {
        if (mUncheckedBitmap == null) {
            mUncheckedBitmap = box(Color.LTGRAY);
        }
        return mUncheckedBitmap;
    }

    private static Bitmap box(int color) {
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
