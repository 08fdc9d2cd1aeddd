/*
 * Stand-in for MobileAppTracker's MATEventItem: one purchased item, set through fields or builders.
 */
package com.mobileapptracker;

import java.util.LinkedHashMap;
import java.util.Map;

public class MATEventItem {

    private final String item;
    public double unitPrice;
    public int quantity;
    public double revenue;
    private final String[] attributes = new String[5];

    public MATEventItem(String itemName) {
        item = itemName;
    }

    public MATEventItem withUnitPrice(double v) { unitPrice = v; return this; }
    public MATEventItem withQuantity(int v) { quantity = v; return this; }
    public MATEventItem withRevenue(double v) { revenue = v; return this; }
    public MATEventItem withAttribute1(String v) { attributes[0] = v; return this; }
    public MATEventItem withAttribute2(String v) { attributes[1] = v; return this; }
    public MATEventItem withAttribute3(String v) { attributes[2] = v; return this; }
    public MATEventItem withAttribute4(String v) { attributes[3] = v; return this; }
    public MATEventItem withAttribute5(String v) { attributes[4] = v; return this; }

    Map<String, Object> toMap() {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("item", item);
        m.put("unit_price", unitPrice);
        m.put("quantity", quantity);
        m.put("revenue", revenue);
        for (int i = 0; i < attributes.length; i++) {
            if (attributes[i] != null) m.put("attribute_sub" + (i + 1), attributes[i]);
        }
        return m;
    }
}
