/*
 * Shows a camera's media in a three-column grid whose tabs filter the list, and queues the
 * selected items for download at low or high resolution. MediaListPresenter loads the list, sizes
 * and durations and reports back through the view callbacks. The size callbacks show a panel
 * offering low or high resolution. A choice passes a storage permission check, then startDownload
 * checks Wi-Fi, multi-item rights, quota and free space before handing the set to the download
 * queue screen. Results under request code 1234 are forwarded to the host's FragmentEventListener.
 */
package com.telteren.myk.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telteren.myk.FragmentEventListener;
import com.telteren.myk.MainThreadBus;
import com.telteren.myk.R;
import com.telteren.myk.adapter.GoProMediaAdapter;
import com.telteren.myk.adapter.SpacingItemDecoration;
import com.telteren.myk.event.MediaRefreshEvent;
import com.telteren.myk.model.CameraMediaProxy;
import com.telteren.myk.presenter.MediaListPresenter;
import com.telteren.myk.util.AppConstants;
import com.telteren.myk.util.FragmentNavigator;
import com.telteren.myk.util.PermissionHelper;
import com.telteren.myk.util.UiUtils;
import com.telteren.myk.view.CameraMediaListView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MediaDownloadFragment extends ProMembershipBaseFragment implements TabLayout.OnTabSelectedListener, View.OnClickListener, GoProMediaAdapter.GoProMediaListener, CameraMediaListView {

    private RecyclerView mediaList;
    private GoProMediaAdapter mediaAdapter;
    private MediaListPresenter downloadPresenter;
    private View downloadTypeSelection;
    private TextView lowResText;
    private TextView highResText;
    private View lowResLayout;
    private View highResLayout;
    private TabLayout tabLayout;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * Set by onClick before the permission check and read by startDownload, which may run later
     * from the grant callback or onActivityResult; it keeps the last choice until the next click.
     */
    private boolean highResSelected;
    /**
     * Holds the host activity when it implements FragmentEventListener; null otherwise and after
     * onDetach.
     */
    private FragmentEventListener fragmentEventListener;
    private View progressContainer;

    public static MediaDownloadFragment newInstance() {
        return new MediaDownloadFragment();
    }

    /**
     * register in onCreate is paired with unregister in onDestroy. Both must move together if
     * either moves to another lifecycle callback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadPresenter = new MediaListPresenter(this);
        downloadPresenter.register();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered only here, so the presenter stays registered while the view is destroyed
        // and rebuilt.
        downloadPresenter.unregister();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_media_download, container, false);
        // setupTabsAndList uses fields that bindViews sets, so this order must hold.
        bindViews(view);
        setupToolbar(view);
        setupTabsAndList();
        return view;
    }

    private void bindViews(View view) {
        mediaList = view.findViewById(R.id.rv_media_list);
        downloadTypeSelection = view.findViewById(R.id.ll_download_type_selection);
        lowResText = view.findViewById(R.id.tv_download_low);
        highResText = view.findViewById(R.id.tv_download_high);
        lowResLayout = view.findViewById(R.id.download_low_layout);
        highResLayout = view.findViewById(R.id.download_high_layout);
        tabLayout = view.findViewById(R.id.tab_layout);
        loadingIndicator = view.findViewById(R.id.progress_loading);
        progressContainer = view.findViewById(R.id.progress_container);
    }

    /**
     * Casts the host to AppCompatActivity, so any other host throws ClassCastException. The
     * toolbar's own tv_title carries the title, which is why the default title is hidden.
     */
    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        ((TextView) toolbar.findViewById(R.id.tv_title)).setText(getString(R.string.medias_list_title));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon goes back through FragmentNavigator rather than through the
                // default up handling.
                FragmentNavigator.navigateBack(getActivity());
            }
        });
    }

    /**
     * The layout must define at least three tabs, the first two with icons. Tab 2 is selected
     * before setClickListeners adds this fragment as tab listener, so onTabSelected does not run
     * for it and the adapter keeps its initial filter.
     */
    private void setupTabsAndList() {
        tabLayout.getTabAt(0).getIcon().setColorFilter(getResources().getColor(R.color.secondary_text_color), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(1).getIcon().setColorFilter(getResources().getColor(R.color.secondary_text_color), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(2).select();
        // Three columns.
        mediaList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(getContext(), R.dimen.media_list_item_offset);
        mediaList.addItemDecoration(itemDecoration);
        mediaAdapter = new GoProMediaAdapter(this);
        mediaList.setAdapter(mediaAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only once the adapter exists, since its results are written into the
        // adapter.
        getMediaList();
        setClickListeners();
    }

    /**
     * The annotation re-runs this method after the code 1125 grant; onActivityResult under 1125
     * also loads the list if the permission is now held.
     */
    @AfterPermissionGranted(1125)
    private void getMediaList() {
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
            downloadPresenter.loadMediaList();
        } else {
            PermissionHelper.requestPermissions(this,
                    1125,
                    AppConstants.storagePermissions,
                    R.string.photo_library_denied_message);
        }
    }

    private void setClickListeners() {
        lowResLayout.setOnClickListener(this);
        highResLayout.setOnClickListener(this);
        tabLayout.addOnTabSelectedListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1125 and 1126 match the codes used by getMediaList and
        // navigateToDownloadQueueScreenIfHasPermission, and each checks the permission again.
        // Under 1234 the two string extras are forwarded only on RESULT_OK with non-null data.
        switch (requestCode) {
            case 1125:
                if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
                    downloadPresenter.loadMediaList();
                }
                break;
            case 1126:
                if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
                    startDownload();
                }
                break;
            case 1234:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String code = data.getStringExtra("extra_arg_param_sku_code");
                    String channelCode = data.getStringExtra("extra_arg_param_sku_type");
                    fragmentEventListener.handleFragmentEventWithArgs(this, code, channelCode);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void showCameraMedia(List<CameraMediaProxy> mediaList) {
        mediaAdapter.setMediaList(mediaList);
    }

    @Override
    public void showMedia(CameraMediaProxy media) {
        // The index is taken from the displayed list, so an item hidden by the current filter
        // gives -1 and no update. Only the notify is posted to the UI thread, and it is skipped
        // when there is no activity.
        final int index = mediaAdapter.getDisplayedList().indexOf(media);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (index != -1) {
                        // The payload reaches the adapter's bind, so only the duration part of the
                        // row needs redrawing.
                        mediaAdapter.notifyItemChanged(index, GoProMediaAdapter.MediaChange.VIDEO_DURATION_CHANGE);
                    }
                }
            });
        }
    }

    @Override
    public void onSizesSelected(double lowResSize, double highResSize) {
        // Both resolutions are available: both labels use the main colour with their sizes, and
        // the low option becomes clickable again if onSizeSelected removed its listener.
        lowResText.setTextColor(getResources().getColor(R.color.main_font_color));
        lowResText.setText(getString(R.string.download_title) + "\n" + getString(R.string.download_video_resolution_low) + " " + getString(R.string.medias_download_size_format, lowResSize));
        highResText.setTextColor(getResources().getColor(R.color.main_font_color));
        highResText.setText(getString(R.string.download_title) + "\n" + getString(R.string.download_video_resolution_high) + " " + getString(R.string.medias_download_size_format, highResSize));
        lowResLayout.setOnClickListener(this);
        downloadTypeSelection.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSizeSelected(double highResSize) {
        // Only a high-resolution size is known: the low label is greyed with a size of 0 and its
        // listener is removed, so only high can be chosen.
        lowResText.setTextColor(getResources().getColor(R.color.secondary_text_color));
        lowResText.setText(getString(R.string.download_title) + "\n" + getString(R.string.download_video_resolution_low) + " " + getString(R.string.medias_download_size_format, 0d));
        highResText.setTextColor(getResources().getColor(R.color.main_font_color));
        highResText.setText(getString(R.string.download_title) + "\n" + getString(R.string.download_video_resolution_high) + " " + getString(R.string.medias_download_size_format, highResSize));
        lowResLayout.setOnClickListener(null);
        downloadTypeSelection.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSelectionCleared() {
        // Hiding the panel takes the download choice away until a selection exists again.
        downloadTypeSelection.setVisibility(View.GONE);
    }

    /**
     * Forwards to the presenter's loadMediaDuration.
     */
    @Override
    public void requestDuration(CameraMediaProxy media) {
        downloadPresenter.loadMediaDuration(media);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_low_layout:
                // The choice is stored before the permission check because startDownload reads it,
                // possibly after a later grant.
                highResSelected = false;
                navigateToDownloadQueueScreenIfHasPermission();
                break;
            case R.id.download_high_layout:
                highResSelected = true;
                navigateToDownloadQueueScreenIfHasPermission();
                break;
        }
    }

    /**
     * 1126 ties this method to the onActivityResult branch that calls startDownload.
     */
    @AfterPermissionGranted(1126)
    private void navigateToDownloadQueueScreenIfHasPermission() {
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
            startDownload();
        } else {
            PermissionHelper.requestPermissions(this,
                    1126,
                    AppConstants.storagePermissions,
                    R.string.photo_library_denied_message);
        }
    }

    /**
     * Checks run in a fixed order and each one returns early with the selection kept. More than
     * one item is refused unless isMultiDownloadAllowed returns true.
     */
    private void startDownload() {
        // Without Wi-Fi a failure dialog is shown and the selection stays.
        if (!downloadPresenter.isWifiConnected()) {
            showDownloadFailedDialog();
            return;
        }
        final Set<CameraMediaProxy> selectedMedia = mediaAdapter.getSelectedMedia();
        if (selectedMedia.size() > 1 && !downloadPresenter.isMultiDownloadAllowed()) {
            fragmentEventListener.handleFragmentEvent(this, getString(R.string.limit_multiple_downloads_alert_title));
            return;
        }

        // canDownload receives the item count, so the limit applies to how many items are being
        // queued.
        if (!downloadPresenter.canDownload(selectedMedia.size())) {
            fragmentEventListener.handleFragmentEvent(this, getString(R.string.restriction_message_downloads_limit));
            return;
        }

        // Each item adds its high-resolution size when high was chosen or when it has no
        // low-resolution copy, and its low-resolution size otherwise. E.g. low chosen, one item
        // with a copy of 10 MB and one of 50 MB without a copy: 10 + 50 = 60 MB is checked.
        long sizeToDownloadInBytes = 0;

        for (CameraMediaProxy media : selectedMedia) {
            if (highResSelected || !media.isHasLrv()) {
                sizeToDownloadInBytes += media.getHighResFileSizeInBytes();
            } else {
                sizeToDownloadInBytes += media.getLowResFileSizeInBytes();
            }
        }

        // The space check comes before any item is flagged, so a refusal leaves every media flag
        // unchanged.
        if (!downloadPresenter.hasSpaceFor(sizeToDownloadInBytes)) {
            UiUtils.showInsufficientSpaceDialog(getContext(), null);
            return;
        }

        // For high, every item is flagged high-res, queued, and the selection is cleared; the 3,
        // null and false passed to showDownloadQueue are the same on all three queue calls.
        if (highResSelected) {
            for (CameraMediaProxy media : selectedMedia) {
                media.setHighRes(true);
            }
            FragmentNavigator.showDownloadQueue(getFragmentManager(), selectedMedia, 3, null, false);
            mediaAdapter.cancelSelection();
        } else {
            // For low, items without a low-resolution copy are collected with a label of their
            // created date and time; if any are found, the user must confirm before the queue
            // opens.
            final Set<CameraMediaProxy> fallbackMediaSet = new HashSet<>();
            List<String> fallbackVideoNames = new ArrayList<>();
            for (CameraMediaProxy media : selectedMedia) {
                if (!media.isHasLrv()) {
                    fallbackMediaSet.add(media);
                    fallbackVideoNames.add(String.format("%s %s", media.getCreatedDate(), media.getCreatedTime()));
                }
            }
            if (fallbackMediaSet.size() > 0) {
                showMissingResolutionDialog(selectedMedia, fallbackMediaSet, fallbackVideoNames);
            } else {
                FragmentNavigator.showDownloadQueue(getFragmentManager(), selectedMedia, 3, null, false);
                mediaAdapter.cancelSelection();
            }
        }
    }

    /**
     * The dialog is not cancelable, so the user must pick Continue or Cancel. The names are listed
     * with no item listener. Continue flags only the fallback items high-res, leaves the others
     * untouched and queues the whole selection. Cancel keeps the selection. Nothing shows without
     * an activity.
     */
    private void showMissingResolutionDialog(final Set<CameraMediaProxy> selectedMedia, final Set<CameraMediaProxy> fallbackMediaSet, List<String> fallbackVideoNames) {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                    .setTitle(R.string.missing_low_resolutions_warning_message)
                    .setCancelable(false)
                    .setItems(fallbackVideoNames.toArray(new String[0]), null)
                    .setPositiveButton(R.string.continue_title, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            for (CameraMediaProxy media : fallbackMediaSet) {
                                media.setHighRes(true);
                            }
                            FragmentNavigator.showDownloadQueue(getFragmentManager(), selectedMedia, 3, null, false);
                            mediaAdapter.cancelSelection();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab.getIcon() != null) {
            // -1 is the colour int for opaque white, and MULTIPLY by white keeps the icon's own
            // colours, undoing the grey SRC_IN tint from onTabUnselected.
            tab.getIcon().setColorFilter(-1, PorterDuff.Mode.MULTIPLY);
        }
        // The tab position is passed to the adapter as the filter index.
        mediaAdapter.filterMedia(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        if (tab.getIcon() != null) {
            tab.getIcon().setColorFilter(getResources().getColor(R.color.secondary_text_color), PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void showProgress() {
        // loadingIndicator belongs to list loading; the network wait overlay is the separate
        // progressContainer.
        loadingIndicator.smoothToShow();
    }

    @Override
    public void hideProgress() {
        loadingIndicator.hide();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that don't implement the interface leave the field null.
        if (context instanceof FragmentEventListener) {
            fragmentEventListener = (FragmentEventListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detach.
        this.fragmentEventListener = null;
    }

    @Override
    public void hideDialog() {
        // Posts a MediaRefreshEvent on the shared MainThreadBus instead of handling a dialog here;
        // subscribers to that bus handle it.
        MainThreadBus.getInstance().post(new MediaRefreshEvent());
    }

    @Override
    public void showNetworkWaitProgress() {
        // Shown and hidden by the presenter around a network wait, independently of the loading
        // indicator.
        progressContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNetworkWaitProgress() {
        progressContainer.setVisibility(View.GONE);
    }

    private void showDownloadFailedDialog() {
        // The OK listener is empty; the button still closes the dialog, and the selection is left
        // as it was.
        new AlertDialog.Builder(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.warning)
                .setMessage(R.string.media_file_download_failed_message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    @Override
    public void onPurchaseDismissed() {

    }
}
