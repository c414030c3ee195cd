/*
 * Callbacks through which fragments ask their host to return to the main screen or to start,
 * request or toggle a purchase for a sku; MainActivity forwards each one to its BillingHandler.
 */
package com.telteren.myk;

import com.telteren.myk.settings.ProMembershipBaseFragment;

public interface FragmentEventListener {
    void showMainFragment(String sku);

    void handleFragmentEvent(ProMembershipBaseFragment fragment, String sku);

    void handleFragmentEventWithArgs(ProMembershipBaseFragment fragment, String sku, String basePlanId);

    void handleFragmentToggle(ProMembershipBaseFragment switchListener, boolean isChecked, final String sku);
}
