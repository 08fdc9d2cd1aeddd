/*
 * Copies the custom key, custom value and begin and end dates out of a Promotion when constructed,
 * then renders them as a JSON-style object string. Later setter calls on that Promotion do not
 * change this object.
 */
package com.pridalio.android.analytics.promotion.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CampaignInfo {
	String missionKey;
	long missionVal;
	Date promoDateBegin;
    Date promoDateEnd;

    public CampaignInfo(Promotion promo) {
    	promoDateBegin = promo.getPromotionDateBegin();
        promoDateEnd = promo.getPromotionDateEnd();
        missionKey = promo.getCustomKey();
        missionVal = promo.getCustomValue();
    }

    public String getMissionKey() {
        return missionKey;
    }

    public long getMissionVal() {
        return missionVal;
    }

    public Date getPromoDateBegin() {
        return promoDateBegin;
    }

    public Date getPromoDateEnd() {
        return promoDateEnd;
    }

    @Override
	public String toString() {
        StringBuilder sb = new StringBuilder();
        // No time zone is set, so dates that Promotion parsed as GMT print in the JVM default
        // zone: with a +09:00 default, 00:00:00.000 GMT prints as 09:00:00.000.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        sb.append("{");
        sb.append(String.format("\"missionKey\":\"%s\",", missionKey));
        sb.append(String.format("\"missionVal\":%d,", missionVal));
        // Both dates must be non-null here; Promotion leaves them null for non-promo data and for
        // empty date strings.
        sb.append(String.format("\"promotionDateBegin\":\"%s\",", formatter.format(promoDateBegin)));
        sb.append(String.format("\"promotionDateEnd\":\"%s\"", formatter.format(promoDateEnd)));
        sb.append("}");
        return sb.toString();
    }
    
}
