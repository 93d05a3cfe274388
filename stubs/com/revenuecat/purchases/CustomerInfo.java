/*
 * Stand-in for the billing SDK, which is not served here. It answers unpaid: "Pro" exists and is
 * inactive, and a purchase ends in onError. Only a test calls Purchases.setPaid to play a user
 * who has paid.
 */
package com.revenuecat.purchases;

import java.util.HashMap;
import java.util.Map;

public class CustomerInfo {
    private final Entitlements entitlements;

    CustomerInfo(boolean proActive) {
        entitlements = new Entitlements(proActive);
    }

    public Entitlements getEntitlements() {
        return entitlements;
    }

    public static class Entitlements {
        private final Map<String, Entitlement> all = new HashMap<>();

        Entitlements(boolean proActive) {
            all.put("Pro", new Entitlement(proActive));
        }

        public Map<String, Entitlement> getActive() {
            Map<String, Entitlement> active = new HashMap<>();
            for (Map.Entry<String, Entitlement> entry : all.entrySet()) {
                if (entry.getValue().isActive()) {
                    active.put(entry.getKey(), entry.getValue());
                }
            }
            return active;
        }

        public Entitlement get(String identifier) {
            return all.get(identifier);
        }
    }

    public static class Entitlement {
        private final boolean active;

        Entitlement(boolean active) {
            this.active = active;
        }

        public boolean isActive() {
            return active;
        }
    }
}
