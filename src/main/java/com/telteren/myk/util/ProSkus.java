package com.telteren.myk.util;

import java.util.List;

/**
 * Play Billing product ids of the Pro membership, as listed in {@link AppConstants}: the
 * subscriptions, and all Pro products (the subscriptions plus the "pro_lifetime" in-app product).
 */
public final class ProSkus {

    public static final List<String> PRO_PRODUCT_IDS = AppConstants.proProductIds;
    public static final List<String> ALL_PRO_PRODUCT_IDS = AppConstants.allProProductIds;

    private ProSkus() {
    }
}
