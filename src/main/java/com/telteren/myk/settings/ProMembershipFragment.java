/*
 * Shows pro membership offers as a paged carousel of cards and hands the chosen SKU back to a
 * target fragment. newInstance stores the SKU-keyed text map as JSON in the arguments and onCreate
 * parses it back. buildMembershipList needs that map when it builds the card models that
 * setupPager gives to the adapter. Choosing a card records its SKU, sets the subscription title
 * and flips the front panel away. Both the purchase button and onPurchase from the adapter end in
 * returnResultAndClose. Not-now and cancel just pop the back stack, and restoring purchases is
 * handed to a ProPurchaseHandler.
 */
package com.telteren.myk.settings;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telteren.myk.MainThreadBus;
import com.telteren.myk.R;
import com.telteren.myk.adapter.ProMembershipPagerAdapter;
import com.telteren.myk.event.MediaRefreshEvent;
import com.telteren.myk.model.ProMembershipModel;
import com.telteren.myk.util.BillingHandler;
import com.telteren.myk.util.FragmentNavigator;
import com.telteren.myk.util.ProPurchaseHandler;
import com.telteren.myk.util.RemoteConfigFlags;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProMembershipFragment extends ProMembershipBaseFragment implements View.OnClickListener, ProMembershipPagerAdapter.MembershipListener {
    /**
     * Argument keys under which newInstance stores the JSON-encoded map and the title, and which
     * onCreate reads back.
     */
    private static final String PARAM_PURCHASE_ITEMS = "extra_arg_param_purchase_items";
    private static final String PARAM_SUBSCRIPTION_TITLE = "extra_arg_param_subscription_title";
    private ViewPager membershipPager;
    private TextView restorePurchasesView;
    private TextView notNowView;
    private String subscriptionTitle;
    /**
     * Maps each SKU id to a string passed into its card model; it stays null unless arguments from
     * newInstance were supplied.
     */
    private Map<String, String> purchaseItems;
    private BillingHandler purchaseHelper;
    private View progressContainer;
    /**
     * Set by onMembershipSelected or onPurchase and read by returnResultAndClose; null until one
     * of them runs.
     */
    private String selectedSkuCode;
    private String selectedSkuType;
    private TextView subscriptionTitleView;
    private Button   purchaseButton;
    private Button   cancelButton;
    private TextView descriptionView;
    private View backView;
    private View frontView;
    private TextView titleView;
    private AnimatorSet flipOutAnimator;
    private AnimatorSet flipInAnimator;

    public ProMembershipFragment() {
    }

    public static ProMembershipFragment newInstance(Map<String, String> items, String title) {
        ProMembershipFragment fragment = new ProMembershipFragment();
        Bundle args = new Bundle();
        Type type = new TypeToken<HashMap<String, String>>(){}.getType();
        // The TypeToken preserves the HashMap<String, String> generic type, and the same type
        // drives both toJson here and fromJson in onCreate.
        args.putString(PARAM_PURCHASE_ITEMS, new Gson().toJson(items, type));
        args.putString(PARAM_SUBSCRIPTION_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            subscriptionTitle = getArguments().getString(PARAM_SUBSCRIPTION_TITLE, "");
            String json = getArguments().getString(PARAM_PURCHASE_ITEMS, "");
            Type type = new TypeToken<HashMap<String, String>>(){}.getType();
            purchaseItems = new Gson().fromJson(json, type);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pro_membership, container, false);
        bindViews(view);
        setupPager();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setClickListeners();
        loadFlipAnimators();
        bindTitleAndDescription();
    }

    private void bindViews(View view) {
        backView               = view.findViewById(R.id.pro_membership_back);
        frontView              = view.findViewById(R.id.pro_membership_front);
        titleView              = view.findViewById(R.id.tv_pro_title);
        membershipPager        = view.findViewById(R.id.view_pager_memberships);
        restorePurchasesView   = view.findViewById(R.id.tv_restore_purchases);
        SpannableString content = new SpannableString(getString(R.string.purchase_restore_button));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        restorePurchasesView.setText(content);

        notNowView             = view.findViewById(R.id.tv_not_now);
        progressContainer      = view.findViewById(R.id.progress_container);
        subscriptionTitleView  = view.findViewById(R.id.tv_subscription_title);
        purchaseButton         = view.findViewById(R.id.btn_purchase_now);
        descriptionView        = view.findViewById(R.id.pro_in_app_detail_description);
        cancelButton           = view.findViewById(R.id.btn_cancel);
    }

    private void setupPager() {
        ProMembershipPagerAdapter pagerAdapter = new ProMembershipPagerAdapter(buildMembershipList(), getContext(), this);
        membershipPager.setAdapter(pagerAdapter);
        // Starts on the second card; ViewPager clamps the index when fewer pages exist.
        membershipPager.setCurrentItem(1);

        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        // Spacing and side padding scale with screen width: on a 1080 px screen the margin is 108
        // px and each side padding is 237 px, leaving about 606 px for the centred page.
        membershipPager.setPageMargin((int) (width * .1));
        membershipPager.setPadding((int) (width * .22), 0, (int) (width * .22), 0);
    }

    /**
     * Offers are added in fixed order, pro_lifetime, pro_1499, pro_six_months, pro_one_month, each
     * only when its remote config flag is on. With all four flags on, item 1 is pro_1499. A SKU
     * missing from purchaseItems passes null for that entry.
     */
    private List<ProMembershipModel> buildMembershipList() {
        List<ProMembershipModel> models = new ArrayList<>();
        RemoteConfigFlags remoteConfigFlags = new RemoteConfigFlags();
        if (remoteConfigFlags.isProUserLifeTime()) {
            models.add(new ProMembershipModel(
                    "pro_lifetime",
                    "inapp",
                    getString(R.string.inapp_purchase_button_title),
                    purchaseItems.get("pro_lifetime"),
                    getString(R.string.lifetime_title),
                    getString(R.string.inapp_purchase_button_title))
            );
        }

        if (remoteConfigFlags.isProUser()) {
            models.add(new ProMembershipModel(
                    "pro_1499",
                    "subs",
                    getString(R.string.subscription_Pro_title),
                    purchaseItems.get("pro_1499"),
                    getString(R.string.subscription_one_year_title),
                    getString(R.string.subscription_one_year_description))
            );
        }

        if (remoteConfigFlags.isProUserHalfYear()) {
            models.add(new ProMembershipModel(
                    "pro_six_months",
                    "subs",
                    getString(R.string.subscription_six_months_description),
                    purchaseItems.get("pro_six_months"),
                    getString(R.string.subscription_six_months_title),
                    getString(R.string.inapp_purchase_button_title))
            );
        }

        if (remoteConfigFlags.isProUserMonthly()) {
            models.add(new ProMembershipModel(
                    "pro_one_month",
                    "subs",
                    getString(R.string.subscription_one_month_description),
                    purchaseItems.get("pro_one_month"),
                    getString(R.string.subscription_one_month_title),
                    getString(R.string.inapp_purchase_button_title))
            );
        }

        return models;
    }

    private void setClickListeners() {
        restorePurchasesView.setOnClickListener(this);
        notNowView.setOnClickListener(this);
        purchaseButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void bindTitleAndDescription() {
        // The header keeps its layout text unless a non-empty title was passed; the size is
        // adjusted before the text is set.
        if (null != subscriptionTitle && !subscriptionTitle.isEmpty()) {
            adjustTitleSize(subscriptionTitle);
            titleView.setText(subscriptionTitle);
        }
        RemoteConfigFlags remoteConfigFlags = new RemoteConfigFlags();
        // The watermark flag picks which description appears; LinkMovementMethod lets links inside
        // the text respond to taps.
        descriptionView.setText(getString(remoteConfigFlags.isWatermarksDisabled() ? R.string.and_inapp_detail_description_no_watermark: R.string.and_inapp_detail_description));
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void loadFlipAnimators()  {
        flipOutAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.flip_out_animation);
        flipInAnimator  = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.flip_in_animation);

        // A camera distance of density times 8000 (24000 on a density-3 screen) keeps the 3D flip
        // from distorting or clipping the panels as they rotate.
        float scale = getResources().getDisplayMetrics().density * 8000;
        frontView.setCameraDistance(scale);
        backView.setCameraDistance(scale);
    }

    /**
     * Rotates frontView out and backView in together, then hides frontView once the in-animation
     * ends. The listener removes itself so later flips do not stack extra listeners on the shared
     * AnimatorSet.
     */
    private void flipToFront() {
        flipOutAnimator.setTarget(frontView);
        flipInAnimator.setTarget(backView);
        flipOutAnimator.start();
        flipInAnimator.start();
        flipInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                frontView.setVisibility(View.GONE);
                flipInAnimator.removeListener(this);
            }
        });
    }

    private void adjustTitleSize(String title) {
        // Long titles shrink in two steps: 90 characters or more use the small size, 61 to 89 the
        // normal size, and 60 or fewer keep the layout's size. A 75-character title gets the
        // normal size.
        if (title.length() >= 90) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_small_dp));
        }
        else if (title.length() > 60) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_normal_dp));
        }
    }

    public void closeFragment() {
        FragmentNavigator.popBackStackIfAny(getFragmentManager());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_not_now:
                closeFragment();
                break;

            case R.id.tv_restore_purchases:
                // A new ProPurchaseHandler is created on each tap, kept in purchaseHelper, and
                // handed this fragment.
                purchaseHelper = new ProPurchaseHandler(getActivity());
                purchaseHelper.checkProMembership(this);
                break;

            case R.id.btn_purchase_now:
                // Sends whatever SKU was last stored, which is null if no card has been chosen
                // yet.
                returnResultAndClose();
                break;

            case R.id.btn_cancel:
                closeFragment();
                break;
        }
    }

    @Override
    public void hideDialog() {
        // Posts a MediaRefreshEvent on the main-thread bus; no view is changed here.
        MainThreadBus.getInstance().post(new MediaRefreshEvent());
    }

    @Override
    public void showNetworkWaitProgress() {
        progressContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNetworkWaitProgress() {
        progressContainer.setVisibility(View.GONE);
    }

    @Override
    public void onMembershipSelected(int position, ProMembershipModel model) {
        selectedSkuCode = model.getSkuId();
        selectedSkuType = model.getType();
        // Records the chosen SKU before flipping so a later purchase tap sends it.
        subscriptionTitleView.setText(model.getTitle());
        flipToFront();
    }

    @Override
    public void onPurchase(String skuCode, String skuType) {
        // Purchases started from the adapter skip the flip and return at once.
        selectedSkuCode = skuCode;
        selectedSkuType = skuType;
        returnResultAndClose();
    }

    private void returnResultAndClose() {
        // The SKU code and type reach the target's onActivityResult, with request code 1234 and
        // RESULT_OK, only when a target fragment was set; the screen is popped either way.
        if (null != getTargetFragment()) {
            Intent data = new Intent();
            data.putExtra("extra_arg_param_sku_code", selectedSkuCode);
            data.putExtra("extra_arg_param_sku_type", selectedSkuType);
            getTargetFragment().onActivityResult(1234, Activity.RESULT_OK, data);
        }
        FragmentNavigator.popBackStackIfAny(getFragmentManager());
    }

    @Override
    public void onPurchaseDismissed() {
    }
}
