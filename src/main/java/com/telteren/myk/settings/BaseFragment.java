/*
 * A base class that gives each subclass fragment an AnalyticsLogger, created in onCreate and
 * returned by getAnalyticsTracker. It also forwards runtime permission results to EasyPermissions
 * and toggles the window's keep-screen-on flag. getAnalyticsTracker returns null until onCreate
 * has run, so subclasses that override onCreate must call super first. A denied permission that
 * EasyPermissions reports as permanently denied opens the app settings dialog; the other
 * permission callbacks do nothing.
 */
package com.telteren.myk.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.telteren.myk.analytics.AnalyticsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseFragment extends Fragment implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    private FirebaseAnalytics analytics;
    private AnalyticsLogger analyticsTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(getActivity());
        analyticsTracker = new AnalyticsLogger(analytics, getContext());
    }

    public AnalyticsLogger getAnalyticsTracker() {
        return analyticsTracker;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions needs the raw result to decide which callback on this object to call:
        // onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        // Only when a denied permission can no longer be requested is the user sent to system
        // settings. The same request code is reused so the result can be matched.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRequestCode(requestCode)
                    .build()
                    .show();
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    /**
     * The null check lets these methods run while the fragment is detached. The flag belongs to
     * the activity window, so it stays set after this fragment leaves until allowScreenOff clears
     * it.
     */
    protected void keepScreenOn() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    protected void allowScreenOff() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
