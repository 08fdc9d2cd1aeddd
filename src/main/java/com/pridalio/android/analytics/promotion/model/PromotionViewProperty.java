package com.pridalio.android.analytics.promotion.model;

import org.json.JSONObject;

/**
 * Where an overlay sits (a promotion's "impressionPosition"): its width as a fraction of the
 * screen width in portrait and landscape, and its margin as a fraction of the screen height from
 * the "bottom" or top edge.
 */
public class PromotionViewProperty {

    float mPortImgHorizontalRatio;
    float mLandImgHorizontalRatio;
    float mMargin;
    String mMarginType;

    public static PromotionViewProperty createWithMap(JSONObject map) {
        PromotionViewProperty property = new PromotionViewProperty();
        property.mPortImgHorizontalRatio = (float) map.optDouble("portImgHorizontalRatio", 1.0);
        property.mLandImgHorizontalRatio = (float) map.optDouble("landImgHorizontalRatio", 1.0);
        property.mMargin = (float) map.optDouble("margin", 0.0);
        property.mMarginType = map.optString("marginType", "bottom");
        return property;
    }

    public float getPortImgHorizontalRatio() {
        return mPortImgHorizontalRatio;
    }

    public float getLandImgHorizontalRatio() {
        return mLandImgHorizontalRatio;
    }

    public float getMargin() {
        return mMargin;
    }

    public String getMarginType() {
        return mMarginType;
    }
}
