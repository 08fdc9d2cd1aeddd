/*
 * Reports an in-app purchase to MobileAppTracker as a "purchase" event with one item, the revenue
 * and the given currency code, then logs it.
 */
package com.garnevo.marveltsumtsum;

import android.util.Log;

import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;

import java.util.ArrayList;
import java.util.List;

public class MatJniUtil {
    public static void measurePurchase(String item, int revenue, String currencyCode) {
        List<MATEventItem> list = new ArrayList<>();
        MATEventItem eventItem = new MATEventItem(item); //SKU

        // With quantity fixed at 1, unit price and item revenue both equal the total; for example,
        // revenue 120 records one unit at 120.
        eventItem.unitPrice = revenue;
        eventItem.quantity = 1;
        eventItem.revenue = revenue;

        list.add(eventItem);

        MATEvent purchaseEvent = new MATEvent("purchase")
                .withEventItems(list)
                .withRevenue(revenue)
                .withCurrencyCode(currencyCode);

        MobileAppTracker.getInstance().measureEvent(purchaseEvent);

        Log.d("purchase", "purchase:" + item + ", price=" + revenue + ", currency=" + currencyCode);
    }
}
