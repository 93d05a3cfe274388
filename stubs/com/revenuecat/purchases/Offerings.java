/*
 * Stand-in for the billing SDK, which is not served here. It answers unpaid: "Pro" exists and is
 * inactive, and a purchase ends in onError. Only a test calls Purchases.setPaid to play a user
 * who has paid.
 */
package com.revenuecat.purchases;

import java.util.Collections;
import java.util.List;

/** One current offering with one package: the removal of ads. */
public class Offerings {
    public Offering getCurrent() {
        return new Offering();
    }

    public static class Offering {
        public List<Package> getAvailablePackages() {
            return Collections.singletonList(new Package());
        }
    }
}
