package com.telteren.myk.settings;

import android.os.Bundle;

import com.telteren.myk.R;

/**
 * The legacy camera guide opened from the pairing screen: BackActionFragment's page type 5
 * (R.string.legacy_camera_guide_help_url) under its own title.
 */
public class ThirdFragment extends BackActionFragment {

    public static ThirdFragment newInstance() {
        ThirdFragment fragment = new ThirdFragment();
        Bundle args = new Bundle();
        args.putInt("extra_arg_web_view_type", 5);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getArguments().putString("extra_arg_toolbar_title", getString(R.string.legacy_camera_guide_title));
        super.onCreate(savedInstanceState);
    }
}
