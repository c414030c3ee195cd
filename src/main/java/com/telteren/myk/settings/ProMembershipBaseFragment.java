/*
 * Declares the progress, dialog and purchase-dismissal callbacks that concrete pro membership
 * fragments must implement.
 */
package com.telteren.myk.settings;

public abstract class ProMembershipBaseFragment extends BaseFragment {
    public abstract void showNetworkWaitProgress();

    public abstract void hideNetworkWaitProgress();

    public abstract void hideDialog();

    public abstract void onPurchaseDismissed();
}
