/*
 * Runs the main camera screen: it shows whether a camera is connected, its battery and video
 * settings, a three-page pager of menus, and the record and power buttons. onCreate builds the
 * page list and creates and registers a CameraStatusPresenter with this fragment as its view, and
 * it unregisters and releases it in onDestroy. The view methods (show*, hide*, set*, enable*,
 * disable*) redraw icons, texts and borders, or open dialogs whose buttons answer the callback
 * objects they are given. Discovery starts from a chain: location permission (request 1133), then
 * on API 28 and above a location check through LocationChecker, and then
 * cameraPresenter.refreshStatus. The record buttons and the preview screens are gated by storage
 * or recording permission checks whose request codes also appear in onActivityResult.
 */
package com.telteren.myk.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telteren.myk.FragmentEventListener;
import com.telteren.myk.R;
import com.telteren.myk.adapter.MediaPagerAdapter;
import com.telteren.myk.presenter.CameraStatusPresenter;
import com.telteren.myk.util.AppConstants;
import com.telteren.myk.util.BatteryIcons;
import com.telteren.myk.util.CameraDiscoveryManager;
import com.telteren.myk.util.FragmentNavigator;
import com.telteren.myk.util.LocationChecker;
import com.telteren.myk.util.PermissionHelper;
import com.telteren.myk.util.RemoteConfigFlags;
import com.telteren.myk.util.ReviewPrompt;
import com.telteren.myk.util.UiUtils;
import com.telteren.myk.util.VideoPreferencesStore;
import com.telteren.myk.view.CameraSettingsView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;

/**
 * Acts as the presenter's CameraSettingsView, as the pager's page listener for the dots, as the
 * click and touch handler of its own layouts, and as the LocationChecker callback.
 */
public class MainFragment extends ProMembershipBaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener, CameraSettingsView, LocationChecker.LocationCallback2 {

    // views
    private ViewPager viewPager;
    /**
     * Whole-screen wait overlay, toggled only by showNetworkWaitProgress and
     * hideNetworkWaitProgress.
     */
    private View progressContainer;
    /**
     * Spinner that takes the place of the power button while a power-on or power-off request runs.
     */
    private AVLoadingIndicatorView progressIndicator;
    private RelativeLayout mainScreenTop;
    private LinearLayout connectionsLayout;
    private ImageView wifiImage;
    private TextView wifiStateText;
    private ImageView bluetoothImage;
    private TextView bluetoothStateText;
    private LinearLayout batteryLayout;
    private ImageView batteryImage;
    private TextView batteryPercentage;
    /**
     * Power button. onClick reads cameraPresenter.isCameraOn to choose between turning the camera
     * off after confirmation and turning it on at once.
     */
    private LinearLayout powerOffLayout;
    private ImageView goProImage;
    /**
     * Connect area. Its click restarts the permission and discovery chain, and its touch listener
     * tints goProImage while it is pressed.
     */
    private LinearLayout connectToLayout;
    private LinearLayout cameraParamsLayout;
    private LinearLayout scCardLayout;
    private TextView videoResolutionText;
    private TextView videoFpsText;
    private TextView videoFovText;
    private TextView cameraConnectText;
    private TextView cameraSsidText;
    private TextView videosOnCardText;
    private LinearLayout upgradeToProLayout;
    private LinearLayout settingsLayout;
    private ImageView goProRecordImage;
    private ImageView mykRecordImage;
    /**
     * Record layouts. They have click and touch listeners only between enableTouchFeedback and
     * disableTouchFeedback.
     */
    private LinearLayout goProLayout;
    private LinearLayout mykLayout;
    /**
     * Container that setupPageDots fills with one dot per pager page.
     */
    private LinearLayout dotsLayout;
    /**
     * Battery saving note. It is hidden with INVISIBLE, so its space in the layout stays reserved.
     */
    private TextView batterySavingText;

    // record layouts floating touch
    private Rect touchRect;
    /**
     * One dot per entry in fragments, indexed by pager position.
     */
    private ImageView[] pageDots;
    /**
     * Host activity cast to FragmentEventListener in onAttach and set to null in onDetach.
     * onCreateView, the upgrade click and request 1234 call it without a null check, so they
     * depend on the host implementing that interface.
     */
    private FragmentEventListener purchaseController;
    /**
     * Stores the rate-dialog flag, the paired camera keys and the quick-tour flag that this screen
     * reads and writes.
     */
    private VideoPreferencesStore appPreferences;

    // presenter
    private CameraStatusPresenter cameraPresenter;

    /**
     * Used for the rating prompt in onViewCreated and for grantReviewBonus when request 4567
     * returns.
     */
    private ReviewPrompt serviceHelper;

    /**
     * Pager pages in display order. Position 0 is the main menu and is cast back to
     * MainMenuFragment to enable or disable its restricted tiles.
     */
    private List<Fragment> fragments;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter gets this fragment as its view and is registered here, before any view
        // exists. Its lifetime runs from onCreate to onDestroy, not from view creation to view
        // destruction.
        cameraPresenter = new CameraStatusPresenter(this);
        cameraPresenter.register();
        appPreferences = new VideoPreferencesStore(getContext());
        // The page list is built before onCreateView, which sizes the adapter, the offscreen limit
        // and the page dots from it. Index 0 must stay a MainMenuFragment because
        // enableCameraFeatures and disableRestrictedMenuTiles cast fragments.get(0).
        initFragments();
        serviceHelper = new ReviewPrompt(getActivity());
        getAnalyticsTracker().setUserProperties();
    }

    /**
     * Creates new page instances on each call. The order added here is the pager order: 0 menu, 1
     * recording settings, 2 telemetry settings.
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        fragments.add(MainMenuFragment.newInstance());
        fragments.add(RecordingSettingsFragment.newInstance());
        fragments.add(TelemetrySettingsFragment.newInstance());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run before the pager, the dots and the listeners are set up, because all
        // of them use the fields it assigns.
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        bindViews(view);
        // The adapter gets the fragment's own FragmentManager, not getChildFragmentManager, and
        // the page list built in onCreate.
        MediaPagerAdapter mediaPagerAdapter = new MediaPagerAdapter(getFragmentManager(), fragments);
        // The limit equals the page count. With three pages the limit is 3, which covers both
        // neighbours of any page, so no page is destroyed while the user swipes.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(mediaPagerAdapter);

        RemoteConfigFlags configFlags = new RemoteConfigFlags();
        // The header text is the no-watermark variant when the remote flag says watermarks are
        // disabled, otherwise the standard purchase header. The same choice is made again for the
        // upgrade click.
        purchaseController.handleFragmentToggle(this, false,
                configFlags.isWatermarksDisabled() ? getString(R.string.purchase_info_header_text_no_watermak) :
                        getString(R.string.purchase_info_header_text));
        // Adds the dots to the freshly inflated dotsLayout, so a recreated view starts with an
        // empty container and gets exactly fragments.size() dots.
        setupPageDots();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners are attached here, after onCreateView has bound the views.
        bindListeners();
        // Each new view restarts the permission, location and discovery chain.
        checkLocationPermission();

        // promptForRating is attempted only while the show flag is set, and the flag is cleared
        // only when promptForRating returns true. A prompt that could not be shown is tried again
        // on a later view creation.
        if (appPreferences.isShowRateDialog() && serviceHelper.promptForRating(false)) {
            appPreferences.setShowRateDialog(false);
        }
    }

    /**
     * onStart and onStop pass the fragment's visibility to the presenter as a background flag:
     * false while started, true once stopped.
     */
    @Override
    public void onStart() {
        super.onStart();
        cameraPresenter.setInBackground(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        cameraPresenter.setInBackground(true);
    }

    @Override
    public void onDestroy() {
        // The presenter is unregistered and released before super.onDestroy.
        cameraPresenter.unregister();
        cameraPresenter.release();
        super.onDestroy();
    }

    /**
     * Looks up every view field again from the given root, so the fields always refer to the most
     * recently inflated layout.
     */
    private void bindViews(View view) {
        progressContainer = view.findViewById(R.id.progress_container);
        progressIndicator = view.findViewById(R.id.progress_loading);
        mainScreenTop = view.findViewById(R.id.main_screen_top);
        connectionsLayout = view.findViewById(R.id.connections_layout);
        wifiImage = view.findViewById(R.id.img_wifi);
        wifiStateText = view.findViewById(R.id.wifi_state);
        bluetoothImage = view.findViewById(R.id.img_bluetooth);
        bluetoothStateText = view.findViewById(R.id.bluetooth_state);
        batteryLayout = view.findViewById(R.id.battery_layout);
        batteryImage = view.findViewById(R.id.img_battery);
        batteryPercentage = view.findViewById(R.id.batteryPercentage);
        powerOffLayout = view.findViewById(R.id.power_off_layout);
        goProImage = view.findViewById(R.id.img_goPro);
        connectToLayout = view.findViewById(R.id.connect_to_layout);
        cameraParamsLayout = view.findViewById(R.id.camera_params_layout);
        scCardLayout = view.findViewById(R.id.sc_card_layout);
        videoResolutionText = view.findViewById(R.id.videoResolution);
        videoFpsText = view.findViewById(R.id.videoFPS);
        videoFovText = view.findViewById(R.id.videoFov);
        videosOnCardText = view.findViewById(R.id.videosOnCard);
        cameraConnectText = view.findViewById(R.id.tv_camera_connect);
        cameraSsidText = view.findViewById(R.id.tv_camera_ssid);
        upgradeToProLayout = view.findViewById(R.id.upgrade_to_pro_layout);
        settingsLayout = view.findViewById(R.id.settings_layout);
        goProRecordImage = view.findViewById(R.id.img_go_pro_record);
        mykRecordImage = view.findViewById(R.id.img_myk_record);
        goProLayout = view.findViewById(R.id.go_pro_layout);
        mykLayout = view.findViewById(R.id.myk_layout);
        viewPager = view.findViewById(R.id.view_pager_mid);
        dotsLayout = view.findViewById(R.id.layout_dots);
        batterySavingText = view.findViewById(R.id.tv_battery_saving_mode);
    }

    private void bindListeners() {
        // The connect area gets both a click listener and a touch listener. The touch listener
        // only changes the tint and never consumes the event.
        powerOffLayout.setOnClickListener(this);
        upgradeToProLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        connectToLayout.setOnClickListener(this);
        connectToLayout.setOnTouchListener(this);
        // The record layouts start with no click or touch handling. They respond only after
        // enableRecordButtons enables them, and disableCameraFeatures turns them off again.
        goProLayout.setOnClickListener(null);
        goProLayout.setOnTouchListener(null);
        mykLayout.setOnClickListener(null);
        mykLayout.setOnTouchListener(null);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Setup builder for paired dialog
     */
    private void showPairedDialog(String key, String title) {
        // addPairedDevice is called every time. The success dialog appears only when that call
        // returns false, so a key for which it returns true never shows the dialog.
        if (!appPreferences.addPairedDevice(key)) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            View view = getLayoutInflater().inflate(R.layout.successful_paired_layout, null);
            dialogBuilder.setView(view);
            dialogBuilder.setCancelable(false);
            // Dismissing the dialog by any route (the close icon, the timer, or dismiss from
            // elsewhere) leads to the one-time quick tour check.
            dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onPairingDialogClosed();
                }
            });
            ImageView imgClose = view.findViewById(R.id.img_close);
            TextView titleTv = view.findViewById(R.id.tv_title);
            titleTv.setText(title);
            final AlertDialog dialog = dialogBuilder.create();
            if (dialog.getWindow() != null) {
                // The window background is made transparent so only the custom layout's own shape
                // is drawn.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

            // The dialog closes itself 2000 ms after it is shown. The delayed dismiss runs even if
            // the close icon already closed it.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, 2000);
        }
    }

    /**
     * Shows or hides both Bluetooth widgets together, depending on whether the presenter reports
     * Bluetooth as available.
     */
    private void updateBluetoothVisibility() {
        if (!cameraPresenter.isBluetoothAvailable()) {
            bluetoothImage.setVisibility(View.GONE);
            bluetoothStateText.setVisibility(View.GONE);
        } else {
            bluetoothImage.setVisibility(View.VISIBLE);
            bluetoothStateText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing while the fragment has no context. With the location permissions it continues
     * straight to discovery. Without them it asks for them under request code 1133, the code that
     * the annotation on proceedToDiscovery listens for.
     */
    private void checkLocationPermission() {
        final Context context = getContext();
        if (context != null) {
            if (EasyPermissions.hasPermissions(context, AppConstants.locationPermissions)) {
                proceedToDiscovery();
            } else {
                PermissionHelper.requestPermissions(this, 1133,
                        AppConstants.locationPermissions, R.string.location_when_in_use_warning_message);
            }
        }
    }

    /**
     * Also called directly after the permission check and from the location-off dialog's retry
     * button. Before API 28 (Pie) location is treated as on and discovery starts at once. From 28
     * on, LocationChecker answers through onLocationStateChanged. For example, on API 27 this goes
     * straight to handleLocationState(true) and then to refreshStatus.
     */
    @AfterPermissionGranted(1133)
    void proceedToDiscovery() {
        if (Build.VERSION.SDK_INT < 28) {
            Timber.i("MainFragment => Running on pre Android Pie device, consider location is enabled...");
            handleLocationState(true);
        } else {
            // Skipped when the fragment is detached, in which case no location check or discovery
            // happens.
            if (getActivity() != null) {
                LocationChecker.checkLocation(getActivity(), this);
            }
        }
    }

    /**
     * Opens the quick tour at slide 1 once only: the flag is set right after the first showing, so
     * later calls find it set and do nothing.
     */
    private void onPairingDialogClosed() {
        if (!appPreferences.isQuickTourMainSliderShown()) {
            FragmentNavigator.showQuickTour(getFragmentManager(), 1);
            appPreferences.setQuickTourMainSliderShown();
        }
    }

    @Override
    public void onClick(View v) {
        // go_pro_layout and myk_layout reach this switch only while enableRecordButtons has set this
        // fragment as their click listener.
        switch (v.getId()) {
            // Restarts the whole chain. If permission and location are already fine, this ends in
            // a new refreshStatus.
            case R.id.connect_to_layout:
                checkLocationPermission();
                break;
            case R.id.go_pro_layout:
                getAnalyticsTracker().logExecutedFunction("Video Recording");
                navigateToPreviewScreenGoPro();
                break;
            case R.id.myk_layout:
                getAnalyticsTracker().logExecutedFunction("Myk Recording");
                navigateToPreviewScreenMyk();
                break;
            case R.id.power_off_layout:
                // Without confirmation the spinner shows at once. hidePowerOffProgress later restores the
                // button.
                if (cameraPresenter.isCameraOn()) {
                    showPowerOffConfirm();
                } else {
                    showPowerOffProgress();
                    cameraPresenter.powerOnCamera();
                }
                break;
            case R.id.settings_layout:
                // Passes this fragment along with the settings request, so the settings screen
                // gets a reference back to this screen.
                FragmentNavigator.showSettings(getFragmentManager(), this);
                break;
            case R.id.upgrade_to_pro_layout:
                // Same header choice as in onCreateView, but sent through handleFragmentEvent
                // instead of handleFragmentToggle.
                RemoteConfigFlags configFlags = new RemoteConfigFlags();
                purchaseController.handleFragmentEvent(this,
                        configFlags.isWatermarksDisabled() ? getString(R.string.purchase_info_header_text_no_watermak) :
                                getString(R.string.purchase_info_header_text));
                break;
            default:
                break;
        }
    }

    /**
     * Opens preview mode 2 once the storage permissions are held. Otherwise it asks under 1124,
     * and both the annotation and the 1124 case in onActivityResult bring control back here, where
     * the check is repeated.
     */
    @AfterPermissionGranted(1124)
    protected void navigateToPreviewScreenGoPro() {
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
            FragmentNavigator.showCameraPreview(getFragmentManager(), 2);
        } else {
            PermissionHelper.requestPermissions(this, 1124,
                    AppConstants.storagePermissions, R.string.photo_library_denied_message);
        }
    }

    /**
     * Same pattern as the storage-gated preview, but it needs the recording permissions, uses
     * request code 1151 and opens preview mode 1.
     */
    @AfterPermissionGranted(1151)
    protected void navigateToPreviewScreenMyk() {
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.recordingPermissions)) {
            FragmentNavigator.showCameraPreview(getFragmentManager(), 1);
        } else {
            PermissionHelper.requestPermissions(this, 1151,
                    AppConstants.recordingPermissions, R.string.audiokit_audio_microphone_access_denied_message);
        }
    }

    /**
     * Preview mode 3, gated by the recording permissions under request code 1154. The 1154 case in
     * onActivityResult opens mode 3 itself instead of calling back into this method.
     */
    @Override
    @AfterPermissionGranted(1154)
    public void navigateToPreviewScreenCamera() {
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.recordingPermissions)) {
            FragmentNavigator.showCameraPreview(getFragmentManager(), 3);
        } else {
            PermissionHelper.requestPermissions(this, 1154,
                    AppConstants.recordingPermissions, R.string.request_permission_subtitle2);
        }
    }

    @Override
    public void enableCameraFeatures() {
        ((MainMenuFragment) fragments.get(0)).enableRestrictedLayouts();
        enableRecordButtons();
    }

    @Override
    public void enableRecordButtons() {
        // Attaches the listeners and resets both record images to their normal drawables. It does
        // not touch the menu tiles.
        enableTouchFeedback(goProLayout);
        enableTouchFeedback(mykLayout);
    }

    @Override
    public void showBatterySavingModeText() {
        batterySavingText.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBatterySavingModeText() {
        batterySavingText.setVisibility(View.INVISIBLE);
    }

    /**
     * This is the opposite of enableCameraFeatures. Menu items are disabled, the record layouts lose their
     * listeners, and their images switch to the dimmed variants.
     */
    @Override
    public void disableCameraFeatures() {
        disableRestrictedMenuTiles();
        disableTouchFeedback(goProLayout);
        disableTouchFeedback(mykLayout);
    }

    @Override
    public void disableRestrictedMenuTiles() {
        ((MainMenuFragment) fragments.get(0)).disableRestrictedLayouts();
    }

    @Override
    public void showBattery(int batteryState, int percentage) {
        if (isAdded()) {
            // state 4 shows no percentage text
            if (batteryState == 4) {
                batteryPercentage.setText("");
            } else {
                batteryPercentage.setText(getString(R.string.battery_percentage, percentage));
            }
            // For example, showBattery(2, 57) formats 57 with battery_percentage and sets the icon
            // that BatteryIcons returns for state 2.
            batteryImage.setImageResource(BatteryIcons.getIcon(batteryState));
        }
    }

    @Override
    public void showVideoResolution(String resolution) {
        if (isAdded()) {
            videoResolutionText.setText(resolution);
        }
    }

    @Override
    public void showVideoFps(String fps) {
        if (isAdded()) {
            videoFpsText.setText(fps);
        }
    }

    @Override
    public void showVideoFov(String fov) {
        if (isAdded()) {
            videoFovText.setText(fov);
        }
    }

    @Override
    public void showVideosOnCard(long videosOnCard) {
        // The count is written as a plain decimal number, for example 12 becomes "12".
        if (isAdded()) {
            videosOnCardText.setText(String.valueOf(videosOnCard));
        }
    }

    @Override
    public void showSsid(String s) {
        if (isAdded()) {
            cameraSsidText.setText(s);
        }
    }

    @Override
    public void showConnectingText(String cameraName) {
        if (isAdded()) {
            if (cameraName == null) {
                // Without this step the %s in connecting_to_go_pro would print the text "null"
                // when no camera name is known.
                cameraName = "";
            }
            cameraConnectText.setText(getString(R.string.connecting_to_go_pro, cameraName));
        }
    }

    @Override
    public void showScanningText() {
        if (isAdded()) {
            cameraConnectText.setText(getString(R.string.scanning_go_pro));
        }
    }

    @Override
    public void showConnectToCameraText() {
        if (isAdded()) {
            cameraConnectText.setText(getString(R.string.connect_to_go_pro));
        }
    }

    @Override
    public void showWifiConnected() {
        if (isAdded()) {
            wifiImage.setImageDrawable(getResources().getDrawable(R.drawable.wifi_connected));
            wifiStateText.setText(R.string.connected_title);
            wifiStateText.setTextColor(getResources().getColor(R.color.camera_connected_icon_color));
            // The BLE row is shown or hidden from presenter availability each time Wi-Fi connects.
            updateBluetoothVisibility();
            // The paired dialog title is the current SSID text, so showSsid must have set it
            // before this runs.
            showPairedDialog(cameraPresenter.getCameraSerial(), cameraSsidText.getText().toString());
        }
    }

    @Override
    public void showWifiDisconnected() {
        if (isAdded()) {
            wifiImage.setImageDrawable(getResources().getDrawable(R.drawable.wifi_disconnected));
            wifiStateText.setText(R.string.camera_disconnected_title);
            wifiStateText.setTextColor(getResources().getColor(R.color.camera_disconnected_icon_color));
        }
    }

    @Override
    public void showBleConnected() {
        if (isAdded()) {
            bluetoothImage.setImageDrawable(getResources().getDrawable(R.drawable.ble_connected));
            bluetoothStateText.setText(R.string.connected_title);
            bluetoothStateText.setTextColor(getResources().getColor(R.color.camera_connected_icon_color));
            // Unlike updateBluetoothVisibility, a BLE connection always makes both Bluetooth
            // widgets visible.
            bluetoothImage.setVisibility(View.VISIBLE);
            bluetoothStateText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showBleDisconnected() {
        if (isAdded()) {
            // Only the icon, text and colour change. Visibility stays as it was.
            bluetoothImage.setImageDrawable(getResources().getDrawable(R.drawable.ble_disconnected));
            bluetoothStateText.setText(R.string.camera_disconnected_title);
            bluetoothStateText.setTextColor(getResources().getColor(R.color.camera_disconnected_icon_color));
        }
    }

    @Override
    public void showHint(String message) {
        if (isAdded()) {
            // A long toast with the presenter's message. It is skipped while the fragment is not
            // added.
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The base handling runs only when some location permission is permanently denied,
        // whatever requestCode was denied. For example, a storage denial while location is still
        // allowed does nothing here.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, Arrays.asList(AppConstants.locationPermissions))) {
            super.onPermissionsDenied(requestCode, perms);
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // intentionally do nothing
    }

    /**
     * Also called by enableRecordButtons. The image reset (selected = false, the normal drawable)
     * is skipped while the fragment is not added. The listeners are attached either way.
     */
    private void enableTouchFeedback(ViewGroup viewGroup) {
        viewGroup.setOnTouchListener(this);
        viewGroup.setOnClickListener(this);
        if (isAdded()) {
            updateButtonState(viewGroup, false);
        }
    }

    /**
     * selected = true picks the dimmed drawable, so a disabled record button looks the same as a
     * pressed one.
     */
    private void disableTouchFeedback(ViewGroup viewGroup) {
        viewGroup.setOnTouchListener(null);
        viewGroup.setOnClickListener(null);
        if (isAdded()) {
            updateButtonState(viewGroup, true);
        }
    }

    @Override
    public void showCameraOnState() {
        if (isAdded()) {
            // Multiplying by opaque white leaves every pixel as it is, so this undoes the SRC_IN
            // tint that updateButtonState may have put on the current drawable before the image is
            // replaced.
            goProImage.getDrawable().setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
            goProImage.setImageResource(R.drawable.gopro);

            powerOffLayout.setVisibility(View.VISIBLE);
            cameraParamsLayout.setVisibility(View.VISIBLE);
            batteryLayout.setVisibility(View.VISIBLE);
            scCardLayout.setVisibility(View.VISIBLE);

            cameraConnectText.setVisibility(View.GONE);
            cameraSsidText.setVisibility(View.VISIBLE);

            // While connected, the connect area loses only its touch tint. Its click listener
            // stays, so a tap still restarts discovery.
            connectToLayout.setOnTouchListener(null);

            mainScreenTop.setBackgroundResource(R.drawable.background_border_connected);
            connectionsLayout.setBackgroundResource(R.drawable.background_border_connected);
        }
    }

    @Override
    public void showCameraDisconnectedState() {
        if (isAdded()) {
            goProImage.setImageResource(R.drawable.gopro_dimmed);

            powerOffLayout.setVisibility(View.INVISIBLE);
            cameraParamsLayout.setVisibility(View.INVISIBLE);
            batteryLayout.setVisibility(View.INVISIBLE);
            scCardLayout.setVisibility(View.INVISIBLE);

            cameraSsidText.setVisibility(View.GONE);
            cameraConnectText.setText(getString(R.string.connect_to_go_pro));
            cameraConnectText.setVisibility(View.VISIBLE);

            // The press tint is restored for the connect area, which showCameraOnState turned off.
            connectToLayout.setOnTouchListener(this);

            mainScreenTop.setBackgroundResource(R.drawable.background_border_disconnected);
            connectionsLayout.setBackgroundResource(R.drawable.background_border_disconnected);
        }
    }

    @Override
    public void showCameraOffState() {
        if (isAdded()) {
            // Unlike showCameraDisconnectedState, this leaves the power-off button and the connect-area listeners
            // as they are.
            goProImage.setImageResource(R.drawable.gopro_dimmed);

            cameraParamsLayout.setVisibility(View.INVISIBLE);
            batteryLayout.setVisibility(View.INVISIBLE);
            scCardLayout.setVisibility(View.INVISIBLE);

            cameraSsidText.setVisibility(View.GONE);
            cameraConnectText.setText(getString(R.string.camera_off));
            cameraConnectText.setVisibility(View.VISIBLE);

            mainScreenTop.setBackgroundResource(R.drawable.background_border_turned_off);
            connectionsLayout.setBackgroundResource(R.drawable.background_border_turned_off);
        }
    }

    private void showPowerOffConfirm() {
        if (isAdded()) {
            // The dialog cannot be cancelled by back or an outside tap, so the user must choose
            // yes or no. Only yes starts the spinner and the power-off request.
            new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.camera_turn_off_warning_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showPowerOffProgress();
                            cameraPresenter.powerOffCamera();
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Hides the power-off button while the spinner runs. hidePowerOffProgress reverses both.
     */
    public void showPowerOffProgress() {
        if (isAdded()) {
            // INVISIBLE rather than GONE, so the layout around the button does not shift while the
            // spinner runs.
            powerOffLayout.setVisibility(View.INVISIBLE);
            progressIndicator.smoothToShow();
        }
    }

    @Override
    public void hidePowerOffProgress() {
        if (isAdded()) {
            powerOffLayout.setVisibility(View.VISIBLE);
            progressIndicator.hide();
        }
    }

    @Override
    public void showWifiPasswordDialog(String ssid, final CameraDiscoveryManager.PasswordCallback passwordCallback) {
        if (isAdded()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
            View dialogView = getLayoutInflater().inflate(R.layout.authentication_dialog_layout, null);
            dialogBuilder.setView(dialogView);
            dialogBuilder.setCancelable(false);

            TextView titleText = dialogView.findViewById(R.id.title);
            final EditText enterPassword = dialogView.findViewById(R.id.enter_password);
            // The password field's background drawable is tinted with dialog_color using SRC_ATOP
            // and set back as the field's background.
            Drawable editTextUnderline = enterPassword.getBackground();
            editTextUnderline.setColorFilter(getResources().getColor(R.color.dialog_color), PorterDuff.Mode.SRC_ATOP);
            titleText.setText(getString(R.string.known_camera_ask_password_message, ssid));
            enterPassword.setBackground(editTextUnderline);
            dialogBuilder.setPositiveButton(getString(R.string.connect_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The text is passed on as typed. An empty field gives an empty string.
                    String password = enterPassword.getText().toString();
                    passwordCallback.onPasswordEntered(password);
                }
            });
            dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    passwordCallback.onCancel();
                    dialog.dismiss();
                }
            });
            final AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        } else {
            passwordCallback.onCancel();
        }
    }

    /**
     * The cast needs animate_wifi_icon to be an animation list. The frames run until setWifiIcon
     * stops them.
     */
    @Override
    public void showWifiConnecting() {
        if (isAdded()) {
            wifiImage.setImageDrawable(getResources().getDrawable(R.drawable.animate_wifi_icon));
            AnimationDrawable wifiAnim = (AnimationDrawable) wifiImage.getDrawable();
            wifiAnim.start();
        }
    }

    /**
     * Bluetooth counterpart: the same cast requirement applies to animate_ble_icon, and setBleIcon
     * stops the animation.
     */
    @Override
    public void showBleConnecting() {
        if (isAdded()) {
            bluetoothImage.setImageDrawable(getResources().getDrawable(R.drawable.animate_ble_icon));
            AnimationDrawable bleAnim = (AnimationDrawable) bluetoothImage.getDrawable();
            bleAnim.start();
        }
    }

    /**
     * Stops any running animation before the swap. true shows the connected Wi-Fi icon and false
     * the disconnected one.
     */
    @Override
    public void setWifiIcon(boolean recording) {
        if (isAdded()) {
            if (wifiImage.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) wifiImage.getDrawable()).stop();
            }
            wifiImage.setImageDrawable(getResources().getDrawable(recording ? R.drawable.wifi_connected : R.drawable.wifi_disconnected));
        }
    }

    /**
     * Same as setWifiIcon, for the Bluetooth icon.
     */
    @Override
    public void setBleIcon(boolean enabled) {
        if (isAdded()) {
            if (bluetoothImage.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) bluetoothImage.getDrawable()).stop();
            }
            bluetoothImage.setImageDrawable(getResources().getDrawable(enabled ? R.drawable.ble_connected : R.drawable.ble_disconnected));
        }
    }

    @Override
    public void logCameraModel(String modelName) {
        // Sends one analytics event, "Camera Models", with the model name as its value.
        getAnalyticsTracker().logEvent("Camera Models", modelName);
    }

    /**
     * Handles only the pressed look. It returns false, so the click still reaches onClick. For
     * example, a view at left 100 and top 200, 300 by 80 in size, gives a rect of
     * (100,200,400,280). A move to local (350,10) maps to (450,210), which is outside, so the
     * normal image comes back.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchRect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                updateButtonState(view, true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                updateButtonState(view, false);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchRect != null && !touchRect.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
                    updateButtonState(view, false);
                }
                break;
        }
        return false;
    }

    /**
     * Unknown ids are ignored. For the connect area, selected tints goProImage with
     * secondary_text_color using SRC_IN, and not selected resets it with a white MULTIPLY. The
     * record layouts swap between their dimmed and normal drawables.
     */
    private void updateButtonState(View view, boolean selected) {
        switch (view.getId()) {
            case R.id.connect_to_layout:
                if (selected) {
                    goProImage.getDrawable().setColorFilter(getResources().getColor(R.color.secondary_text_color), PorterDuff.Mode.SRC_IN);
                } else {
                    goProImage.getDrawable().setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
                }
                break;
            case R.id.go_pro_layout:
                goProRecordImage.setImageResource(selected ? R.drawable.record_go_pro_dimmed : R.drawable.record_go_pro);
                break;
            case R.id.myk_layout:
                mykRecordImage.setImageResource(selected ? R.drawable.record_myk_dimmed : R.drawable.record_myk);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement FragmentEventListener, purchaseController stays null.
        if (context instanceof FragmentEventListener) {
            purchaseController = (FragmentEventListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        purchaseController = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1124 and 1151 re-enter their navigate methods, which check again. 1154 opens preview
        // mode 3 directly. 606 passes RESULT_OK to handleLocationState. Any other code goes to the
        // base class.
        switch (requestCode) {
            case 1124:
                if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
                    navigateToPreviewScreenGoPro();
                }
                break;
            case 1154:
                if (EasyPermissions.hasPermissions(getContext(), AppConstants.recordingPermissions)) {
                    FragmentNavigator.showCameraPreview(getFragmentManager(), 3);
                }
                break;
            case 1151:
                if (EasyPermissions.hasPermissions(getContext(), AppConstants.recordingPermissions)) {
                    navigateToPreviewScreenMyk();
                }
                break;
            case 606:
                handleLocationState(resultCode == Activity.RESULT_OK);
                break;
            case 1234:
                // Both extras are read only on RESULT_OK with data. Either extra can still be null
                // if it is absent.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String skuId = data.getStringExtra("extra_arg_param_sku_code");
                    String type = data.getStringExtra("extra_arg_param_sku_type");
                    purchaseController.handleFragmentEventWithArgs(this, skuId, type);
                }
                break;
            case 4567:
                // Grants the bonus whatever the result code is.
                serviceHelper.grantReviewBonus();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void hideDialog() {
        // hideDialog and onPurchaseDismissed hide and show the upgrade button.
        upgradeToProLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPurchaseDismissed() {
        upgradeToProLayout.setVisibility(View.VISIBLE);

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
    public void showCameraNotFoundDialog(final CameraDiscoveryManager.NoWifiNoBleCallback callback) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            return;
        }

        new AlertDialog.Builder(fragmentActivity, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.warning)
                .setMessage(R.string.camera_was_not_found_message)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_button_try_again_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onTryAgain();
                    }
                }).setNegativeButton(R.string.dialog_button_try_later_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onTryLater();
                onPairingDialogClosed();
            }
        }).setNeutralButton(R.string.pair, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onCancel();
            }
        }).show();
    }

    @Override
    public void showWifiConnectFailedDialog(final CameraDiscoveryManager.NoWifiConnectionCallback callback) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            return;
        }

        new AlertDialog.Builder(fragmentActivity, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.warning)
                .setMessage(R.string.cannot_connect_to_camera_wifi_message)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_button_connect_ble_only_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConnectBleOnly();
                    }
                }).setNeutralButton(R.string.dialog_button_try_again_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onTryAgain();
            }
        }).setNegativeButton(R.string.dialog_button_try_later_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onTryLater();
                onPairingDialogClosed();
            }
        }).show();
    }

    @Override
    public void showBleTimeoutDialog(final CameraDiscoveryManager.PairingCallback callback) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            return;
        }

        new AlertDialog.Builder(fragmentActivity, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.warning)
                .setMessage(R.string.ble_connection_timeout)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_button_try_again_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onTryAgain();
                    }
                }).setNegativeButton(R.string.dialog_button_try_later_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onTryLater();
                onPairingDialogClosed();
            }
        }).setNeutralButton(R.string.pair, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onCancel();
            }
        }).show();
    }

    @Override
    public void openPairingScreen() {
        // Opens the pairing screen and resets the connect text to its idle prompt.
        FragmentNavigator.showPairing(getFragmentManager());
        showConnectToCameraText();
    }

    /**
     * For example, progress 15 is formatted into camera_low_battery_message with String.format.
     * The dialog is passed a null last argument.
     */
    @Override
    public void showLowBatteryDialog(int progress) {
        if (getContext() != null && isAdded()) {
            UiUtils.showMessageDialog(
                    getContext(),
                    getString(R.string.camera_low_battery_title),
                    String.format(getString(R.string.camera_low_battery_message), progress),
                    null
            );
        }
    }

    /**
     * With three pages this gives the dots [active, inactive, inactive], each with a 10-pixel
     * margin on its left and right.
     */
    private void setupPageDots() {
        pageDots = new ImageView[fragments.size()];
        for (int i = 0; i < fragments.size(); i++) {
            pageDots[i] = new ImageView(getContext());
            if (i == 0) {
                pageDots[i].setImageResource(R.drawable.active_dot);
            } else {
                pageDots[i].setImageResource(R.drawable.inactive_dot);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 0, 10, 0);
            dotsLayout.addView(pageDots[i], params);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Marks the selected dot and clears only its direct neighbours. With three pages, selecting 1
     * clears 0 and 2. The bounds checks keep 0 and the last page inside the array.
     */
    @Override
    public void onPageSelected(int i) {
        pageDots[i].setImageResource(R.drawable.active_dot);
        if (i + 1 < pageDots.length) {
            pageDots[i + 1].setImageResource(R.drawable.inactive_dot);
        }
        if (i - 1 >= 0) {
            pageDots[i - 1].setImageResource(R.drawable.inactive_dot);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * LocationChecker reports here, and the result goes to the same handler that pre-Pie devices
     * and request 606 use.
     */
    @Override
    public void onLocationStateChanged(boolean enabled) {
        handleLocationState(enabled);
    }

    /**
     * Enabled starts the presenter's status refresh. Disabled shows the location-off dialog
     * instead.
     */
    private void handleLocationState(boolean enabled) {
        if (enabled) {
            Timber.i("MainFragment => Location is enabled, start discovery...");
            cameraPresenter.refreshStatus();
        } else {
            Timber.i("MainFragment => Location is disabled, prompt dialog to user...");
            showLocationOffDialog();
        }
    }

    private void showLocationOffDialog() {
        FragmentActivity fragmentActivity = getActivity();
        // The dialog is skipped while detached, in which case nothing further happens.
        if (fragmentActivity == null) {
            return;
        }
        new AlertDialog.Builder(fragmentActivity, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.warning)
                .setMessage(R.string.location_off_warning_message)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_button_try_again_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retrying reruns only the location step. It does not check the
                        // permissions again.
                        proceedToDiscovery();
                    }
                }).setNegativeButton(R.string.dialog_button_try_later_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }
}
