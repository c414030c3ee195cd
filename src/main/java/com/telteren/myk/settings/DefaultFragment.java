/*
 * An about screen that shows the app's version name and code, plus four rows that each open a
 * legal page. onCreateView inflates and binds the views. onViewCreated then sets up the toolbar,
 * makes this fragment the click listener for all four rows, and fills in the version text. A click
 * is mapped by view id to a title string and a page type number, which are handed to
 * FragmentNavigator.openWebPage with the fragment manager.
 */
package com.telteren.myk.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteren.myk.R;
import com.telteren.myk.util.FragmentNavigator;

public class DefaultFragment extends BaseFragment implements View.OnClickListener {

    private TextView versionText;
    private LinearLayout privacyPolicyLayout;
    private LinearLayout eulaLayout;
    private LinearLayout refundLayout;
    private LinearLayout termsLayout;

    /**
     * No arguments are needed, so the factory only constructs the fragment.
     */
    public static DefaultFragment newInstance() {
        return new DefaultFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_about, container, false);

        bindViews(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar(view);
        // Listeners can be attached only after bindViews has filled the layout fields during
        // onCreateView; running this earlier would dereference null fields.
        setListeners();
        showVersion();
    }

    private void bindViews(View view) {

        versionText = (TextView) view.findViewById(R.id.txt_version);
        privacyPolicyLayout = (LinearLayout) view.findViewById(R.id.privacy_policy_layout);
        termsLayout = (LinearLayout) view.findViewById(R.id.terms_and_conditions_layout);
        refundLayout = (LinearLayout) view.findViewById(R.id.return_and_refund_layout);
        eulaLayout = (LinearLayout) view.findViewById(R.id.end_user_license_layout);
    }

    private void setupToolbar(View view) {

        // Same toolbar setup as BackActionFragment, but with the fixed about title. The host must
        // be an AppCompatActivity for the casts to succeed.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        ((TextView) toolbar.findViewById(R.id.tv_title)).setText(getString(R.string.about_title));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up navigation is left to FragmentNavigator rather than the activity's default
                // handling.
                FragmentNavigator.navigateBack(getActivity());
            }
        });
    }

    private void setListeners() {

        privacyPolicyLayout.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
        refundLayout.setOnClickListener(this);
        eulaLayout.setOnClickListener(this);
    }

    private void showVersion() {

        try {
            // Reads this app's own package info. For example, versionName "2.1" and versionCode 45
            // are both passed as format arguments to the about_screen_version string.
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            versionText.setText(getString(R.string.about_screen_version, version, versionCode));


        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version text keeps whatever the layout gave it.
            e.printStackTrace();
        }
    }

    // The last argument is the web page type shown by BackActionFragment
    @Override
    public void onClick(View v) {
        // Privacy policy maps to 1, terms to 4, refund to 3 and EULA to 2, matching the cases in
        // BackActionFragment.getUrlForType. A click from any other view id does nothing.
        switch (v.getId()) {
            case R.id.privacy_policy_layout:
                FragmentNavigator.openWebPage(getFragmentManager(), getString(R.string.setting_about_privacy_policy), 1);
                break;
            case R.id.terms_and_conditions_layout:
                FragmentNavigator.openWebPage(getFragmentManager(), getString(R.string.setting_about_terms_conditions), 4);
                break;
            case R.id.return_and_refund_layout:
                FragmentNavigator.openWebPage(getFragmentManager(), getString(R.string.setting_about_return_refund), 3);
                break;
            case R.id.end_user_license_layout:
                FragmentNavigator.openWebPage(getFragmentManager(), getString(R.string.setting_about_eula), 2);
                break;
        }
    }
}
