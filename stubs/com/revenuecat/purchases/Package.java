/*
 * Stand-in for the billing SDK, which is not served here. It answers unpaid: "Pro" exists and is
 * inactive, and a purchase ends in onError. Only a test calls Purchases.setPaid to play a user
 * who has paid.
 */
package com.revenuecat.purchases;

public class Package {
}
