/*
 * Stand-in for MobileAppTracker's MATPreloadData: the attribution values of a preloaded app.
 */
package com.mobileapptracker;

import java.util.LinkedHashMap;
import java.util.Map;

public class MATPreloadData {

    final Map<String, String> values = new LinkedHashMap<String, String>();

    public MATPreloadData(String publisherId) {
        values.put("preload_publisher_id", publisherId);
    }

    private MATPreloadData with(String key, String value) {
        values.put(key, value);
        return this;
    }

    public MATPreloadData withOfferId(String v) { return with("preload_offer_id", v); }
    public MATPreloadData withPublisherReferenceId(String v) { return with("preload_publisher_reference_id", v); }
    public MATPreloadData withPublisherSub1(String v) { return with("preload_publisher_sub_1", v); }
    public MATPreloadData withPublisherSub2(String v) { return with("preload_publisher_sub_2", v); }
    public MATPreloadData withPublisherSub3(String v) { return with("preload_publisher_sub_3", v); }
    public MATPreloadData withPublisherSub4(String v) { return with("preload_publisher_sub_4", v); }
    public MATPreloadData withPublisherSub5(String v) { return with("preload_publisher_sub_5", v); }
    public MATPreloadData withPublisherSubAd(String v) { return with("preload_publisher_sub_ad", v); }
    public MATPreloadData withPublisherSubAdgroup(String v) { return with("preload_publisher_sub_adgroup", v); }
    public MATPreloadData withPublisherSubCampaign(String v) { return with("preload_publisher_sub_campaign", v); }
    public MATPreloadData withPublisherSubKeyword(String v) { return with("preload_publisher_sub_keyword", v); }
    public MATPreloadData withPublisherSubPublisher(String v) { return with("preload_publisher_sub_publisher", v); }
    public MATPreloadData withPublisherSubSite(String v) { return with("preload_publisher_sub_site", v); }
    public MATPreloadData withAdvertiserSubAd(String v) { return with("preload_advertiser_sub_ad", v); }
    public MATPreloadData withAdvertiserSubAdgroup(String v) { return with("preload_advertiser_sub_adgroup", v); }
    public MATPreloadData withAdvertiserSubCampaign(String v) { return with("preload_advertiser_sub_campaign", v); }
    public MATPreloadData withAdvertiserSubKeyword(String v) { return with("preload_advertiser_sub_keyword", v); }
    public MATPreloadData withAdvertiserSubPublisher(String v) { return with("preload_advertiser_sub_publisher", v); }
    public MATPreloadData withAdvertiserSubSite(String v) { return with("preload_advertiser_sub_site", v); }
}
