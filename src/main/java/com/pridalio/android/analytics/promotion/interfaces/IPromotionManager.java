/*
 * The promotion manager's contract: show and hide campaign overlays by campaign id, optionally
 * with a transition and position, report to a campaign listener, and start and stop.
 */
package com.pridalio.android.analytics.promotion.interfaces;

import android.app.Activity;

import com.pridalio.android.analytics.GameAnalytics;

public interface IPromotionManager {

    int hidePromotion(String campaignId);

    int hidePromotion(String campaignId, int transition);

    void setOnCampaignListener(GameAnalytics.CampaignListener listener);

    int showPromotion(String campaignId, Activity activity);

    int showPromotion(String campaignId, Activity activity, int transition, int horizontalPosition);

    void start();

    void stop();
}
