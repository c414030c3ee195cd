package com.telteren.myk.util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.telteren.myk.R;
import com.telteren.myk.settings.BackActionFragment;
import com.telteren.myk.settings.ProMembershipFragment;

import java.util.Map;

public class FragmentNavigator {
    /**
     * The count is read once because popBackStack is asynchronous; one pop is queued for each
     * entry present at call time.
     */
    public static void popAllBackStack(FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            final int backStackEntryCount = fragmentManager.getBackStackEntryCount();
            for (int i = 0; i < backStackEntryCount; i++) {
                fragmentManager.popBackStack();
            }
        }
    }

    public static void navigateBack(Activity activity) {
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    public static void addResultFragment(FragmentManager fragmentManager,
                                         Fragment sourceFragment,
                                         Map<String, String> features, String headerString) {
        Fragment fragment = ProMembershipFragment.newInstance(features, headerString);
        // Request code 1234 identifies results sent back to sourceFragment.
        fragment.setTargetFragment(sourceFragment, 1234);
        addFragment(fragmentManager, fragment);
    }

    public static void openWebPage(FragmentManager fragmentManager, String headerString, int typeSetting) {
        final Fragment fragment = BackActionFragment.newInstance(headerString, typeSetting);
        addFragment(fragmentManager, fragment);
    }

    /**
     * Does nothing when the manager is null or the back stack is empty.
     */
    public static void popBackStackIfAny(FragmentManager fragmentManager) {
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Adds rather than replaces, so the previous fragment stays in R.id.container underneath and
     * back removes only the added one. A null backString leaves the entry unnamed.
     */
    static void addFragmentToBackStack(FragmentManager fragmentManager, Fragment fragment, String backString) {
        fragmentManager.beginTransaction()
                .add(R.id.container, fragment)
                .addToBackStack(backString)
                .commit();
    }

    static void addFragment(FragmentManager fragmentManager, Fragment fragment) {
        addFragmentToBackStack(fragmentManager, fragment, null);
    }
}
