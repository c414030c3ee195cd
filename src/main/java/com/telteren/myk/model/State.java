/*
 * Base class for navigation states. Each subclass supplies navigate, and going back by default
 * pops the given fragment manager's back stack through FragmentNavigator.
 */
package com.telteren.myk.model;

import android.support.v4.app.FragmentManager;

import com.telteren.myk.util.FragmentNavigator;

public abstract class State {
    public abstract void navigate();

    public void navigateBack(FragmentManager fragmentManager) {
        FragmentNavigator.popBackStackIfAny(fragmentManager);
    }
}
