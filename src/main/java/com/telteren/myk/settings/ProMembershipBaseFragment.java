package com.telteren.myk.settings;

/**
 * Callbacks that purchase handlers invoke on a membership screen.
 */
public abstract class ProMembershipBaseFragment extends BaseFragment {
    public abstract void showProgress2();

    public abstract void hideProgress2();

    public abstract void hideDialog();

    public abstract void onPurchaseDismissed();
}
