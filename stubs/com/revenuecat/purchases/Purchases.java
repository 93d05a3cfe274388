/*
 * Stand-in for the billing SDK, which is not served here. It answers unpaid: "Pro" exists and is
 * inactive, and a purchase ends in onError. Only a test calls Purchases.setPaid to play a user
 * who has paid.
 */
package com.revenuecat.purchases;

import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.StoreTransaction;

public class Purchases {
    private static Purchases sharedInstance;
    private static boolean paid;

    /** For tests only: whether the store counts the user as having paid for "Pro". */
    public static void setPaid(boolean paid) {
        Purchases.paid = paid;
    }

    public static void setLogLevel(LogLevel logLevel) {
    }

    public static Purchases configure(PurchasesConfiguration configuration) {
        sharedInstance = new Purchases();
        return sharedInstance;
    }

    public static Purchases getSharedInstance() {
        return sharedInstance;
    }

    public void getCustomerInfo(ReceiveCustomerInfoCallback callback) {
        callback.onReceived(new CustomerInfo(paid));
    }

    public void getOfferings(ReceiveOfferingsCallback callback) {
        callback.onReceived(new Offerings());
    }

    public void purchase(PurchaseParams purchaseParams, PurchaseCallback callback) {
        if (paid) {
            callback.onCompleted(new StoreTransaction(), new CustomerInfo(true));
        } else {
            callback.onError(new PurchasesError(), false);
        }
    }
}
