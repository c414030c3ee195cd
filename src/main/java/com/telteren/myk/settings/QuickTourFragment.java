package com.telteren.myk.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telteren.myk.R;
import com.telteren.myk.util.FragmentNavigator;

/**
 * Full-screen quick tour, tip or FAQ page laid over the current screen. Types: 0 quick tour, 1
 * one-time home screen tour (after the first "paired" dialog or "Try later"), 2 telemetry gauges
 * tip (mix selection), 3 settings tip, 4 FAQ, 5 video editor tip. It closes only with its
 * button; the back key is ignored (see {@link #doNothing()}).
 */
public class QuickTourFragment extends BaseFragment {

    private int type;

    public static QuickTourFragment newInstance(int type) {
        QuickTourFragment fragment = new QuickTourFragment();
        Bundle args = new Bundle();
        args.putInt("extra_arg_quick_tour_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("extra_arg_quick_tour_type", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quick_tour, container, false);
        String[] titles = getResources().getStringArray(R.array.quick_tour_titles);
        String[] texts = getResources().getStringArray(R.array.quick_tour_texts);
        ((TextView) view.findViewById(R.id.tv_quick_tour_title)).setText(titles[type]);
        ((TextView) view.findViewById(R.id.tv_quick_tour_text)).setText(texts[type]);
        view.findViewById(R.id.btn_quick_tour_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.popBackStackIfAny(getFragmentManager());
            }
        });
        return view;
    }

    /**
     * The activity's back key lands here: the page stays until its button closes it.
     */
    public void doNothing() {
    }
}
