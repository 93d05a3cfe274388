/*
 * Stand-in for the billing SDK, which is not served here. It answers unpaid: "Pro" exists and is
 * inactive, and a purchase ends in onError. Only a test calls Purchases.setPaid to play a user
 * who has paid.
 */
package com.revenuecat.purchases;

import android.app.Activity;

public class PurchaseParams {
    public static class Builder {
        public Builder(Activity activity, Package packageToPurchase) {
        }

        public PurchaseParams build() {
            return new PurchaseParams();
        }
    }
}
