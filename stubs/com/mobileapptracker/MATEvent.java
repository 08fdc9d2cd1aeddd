/*
 * Stand-in for MobileAppTracker's MATEvent: an event name or id with the values the builders set.
 */
package com.mobileapptracker;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MATEvent {

    final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public MATEvent(String name) {
        values.put("event", name);
    }

    public MATEvent(int id) {
        values.put("event_id", id);
    }

    private MATEvent with(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public MATEvent withEventItems(List<MATEventItem> items) {
        JSONArray array = new JSONArray();
        for (MATEventItem item : items) array.put(new JSONObject(item.toMap()));
        return with("event_items", array);
    }

    public MATEvent withRevenue(double v) { return with("revenue", v); }
    public MATEvent withCurrencyCode(String v) { return with("currency_code", v); }
    public MATEvent withAdvertiserRefId(String v) { return with("advertiser_ref_id", v); }
    public MATEvent withReceipt(String data, String signature) { return with("receipt_data", data).with("receipt_signature", signature); }
    public MATEvent withContentId(String v) { return with("content_id", v); }
    public MATEvent withContentType(String v) { return with("content_type", v); }
    public MATEvent withSearchString(String v) { return with("search_string", v); }
    public MATEvent withLevel(int v) { return with("level", v); }
    public MATEvent withQuantity(int v) { return with("quantity", v); }
    public MATEvent withRating(double v) { return with("rating", v); }
    public MATEvent withAttribute1(String v) { return with("attribute_sub1", v); }
    public MATEvent withAttribute2(String v) { return with("attribute_sub2", v); }
    public MATEvent withAttribute3(String v) { return with("attribute_sub3", v); }
    public MATEvent withAttribute4(String v) { return with("attribute_sub4", v); }
    public MATEvent withAttribute5(String v) { return with("attribute_sub5", v); }
    public MATEvent withDate1(Date v) { return with("date1", v.getTime()); }
    public MATEvent withDate2(Date v) { return with("date2", v.getTime()); }
}
