// Stand-in for the store's billing service, handed to the activity's bind as Android would.
// It answers unpaid: nothing is owned and every buy is refused. Only a test's own call to
// addOwnedItem makes a product owned.
package com.a.a.a;

import android.os.Bundle;

import java.util.ArrayList;

public class BillingStandIn extends b {
    private final ArrayList<String> owned = new ArrayList<String>();

    public void addOwnedItem(String productId) {
        owned.add(productId);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned));
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        // BILLING_UNAVAILABLE: no purchase can be made here.
        bundle.putInt("RESPONSE_CODE", 3);
        return bundle;
    }
}
