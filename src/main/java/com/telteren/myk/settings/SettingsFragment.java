/*
 * Shows the app's settings screen. It fills its switches and value rows from a SettingsPresenter
 * and writes each change back through that presenter. onCreate builds and registers the presenter,
 * and onCreateView binds the widgets and fills them from the stored settings, adding camera values
 * when a camera is connected. onViewCreated attaches the listeners only after that, so filling the
 * widgets sends no changes. Row taps open detail screens through FragmentNavigator, while a switch
 * flip calls a presenter setter and is undone when the setter returns false. The presenter calls
 * back through the SettingsView methods to refresh rows, show or hide the camera section, and hide
 * the progress overlay after camera requests.
 */
package com.telteren.myk.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteren.myk.App;
import com.telteren.myk.R;
import com.telteren.myk.model.AppSettings;
import com.telteren.myk.model.CameraSettings;
import com.telteren.myk.model.MeasureType;
import com.telteren.myk.model.VideoAutoDownloadResolution;
import com.telteren.myk.presenter.SettingsPresenter;
import com.telteren.myk.util.AppConstants;
import com.telteren.myk.util.FragmentNavigator;
import com.telteren.myk.util.PermissionHelper;
import com.telteren.myk.util.PreferencesStore;
import com.telteren.myk.util.SharePrompt;
import com.telteren.myk.util.VideoPreferencesStore;
import com.telteren.myk.view.SettingsView;
import com.wang.avi.AVLoadingIndicatorView;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * One instance handles clicks for every tappable row and checked changes for every switch,
 * branching on the view id. A new row or switch therefore needs both a listener line in
 * setListeners and a case in onClick or onCheckedChanged.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SettingsView {
    private LinearLayout videoAutoDownloadLayout;
    private LinearLayout resolutionLayout;
    private LinearLayout framesPerSecondLayout;
    private LinearLayout voiceControlLayout;
    private LinearLayout ledBlinkLayout;
    private LinearLayout ledOrientationLayout;
    private LinearLayout beepLayout;
    private LinearLayout setDateTimeLayout;
    private LinearLayout fieldsOfViewLayout;
    private LinearLayout sdCardCapacityLayout;
    private LinearLayout aboutLayout;
    private LinearLayout quickTourLayout;
    private LinearLayout faqLayout;
    private LinearLayout contactSupportLayout;
    private LinearLayout telemetryNestedLayout;
    private LinearLayout measureLayout;
    private LinearLayout shareLayout;
    private TextView measureTypeText;
    private TextView autoDownloadResolutionText;
    private SwitchCompat downloadAndMixSwitch;
    private SwitchCompat deleteTempFilesSwitch;
    private SwitchCompat useBluetoothSwitch;
    private SwitchCompat telemetrySwitch;
    private SwitchCompat advancedMixSyncSwitch;
    private SwitchCompat manualMixSwitch;

    // camera settings
    private LinearLayout cameraSettingsLayout;
    private TextView resolutionText;
    private TextView fieldsOfViewText;
    private TextView framesText;
    private TextView voiceControlText;
    private TextView ledBlinkText;
    private TextView orientationText;
    private TextView beepText;
    private TextView versionText;
    private SwitchCompat locateCameraSwitch;
    private AVLoadingIndicatorView progressLoadingView;
    private View progressContainer;

    private SettingsPresenter settingsPresenter;
    /**
     * A snapshot read in applySettings. The switch handlers write through the presenter and never
     * update this object, so it can fall behind the stored values.
     */
    private AppSettings appSettings;
    /**
     * Stays null until bindCameraSettings runs, and stays null if the presenter has no camera
     * settings to return.
     */
    private CameraSettings cameraSettings;

    public SettingsFragment() {
        // empty constructor
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this flag onCreateOptionsMenu would not be called for this fragment, and the
        // menu would not be cleared.
        setHasOptionsMenu(true);

        // Registered once per fragment instance and unregistered in onDestroy, so the presenter
        // can call back for the whole lifetime of the fragment.
        settingsPresenter = new SettingsPresenter(this);
        settingsPresenter.register();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // bindViews must run first, because applySettings and bindCameraSettings write into the
        // fields it fills.
        bindViews(view);
        setupToolbar(view);
        applySettings();

        // With no camera connected, the camera section keeps its layout-defined state until the
        // presenter calls showCameraSettings.
        if (settingsPresenter.isCameraConnected()) {
            bindCameraSettings();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners are attached only after onCreateView's setChecked calls. Otherwise the initial
        // values would fire onCheckedChanged and write settings or send camera requests.
        setListeners();
        // Opening the quick tour here makes it run every time the view is created, but the stored
        // flag limits it to the first visit.
        showStartupDialogIfNeeded();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Removes every item already placed in the menu, so the toolbar here shows only the title
        // and the navigation arrow.
        menu.clear();
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        TextView title = toolbar.findViewById(R.id.tv_title);
        // The title comes from the toolbar's own TextView. The action bar's title display is
        // turned off below so that the text does not appear twice.
        title.setText(getString(R.string.settings_title));
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The up arrow goes back through FragmentNavigator instead of relying on the activity's
        // home handling.
        toolbar.setNavigationOnClickListener(v -> FragmentNavigator.navigateBack(getActivity()));
    }

    private void bindViews(View view) {
        downloadAndMixSwitch = view.findViewById(R.id.download_and_mix_switch);
        videoAutoDownloadLayout = view.findViewById(R.id.video_auto_download_resolution_layout);
        // Uses the switch's default checked state from the layout. applySettings sets the
        // visibility again from the stored value.
        videoAutoDownloadLayout.setVisibility(downloadAndMixSwitch.isChecked() ? View.VISIBLE : View.GONE);

        deleteTempFilesSwitch = view.findViewById(R.id.delete_temp_files_switch);

        useBluetoothSwitch = view.findViewById(R.id.use_bluetooth_switch);

        //camera_resolution
        cameraSettingsLayout = view.findViewById(R.id.camera_settings_layout);
        resolutionLayout = view.findViewById(R.id.resolution_layout);
        framesPerSecondLayout = view.findViewById(R.id.frames_per_second_layout);
        voiceControlLayout = view.findViewById(R.id.voice_control_layout);
        ledBlinkLayout = view.findViewById(R.id.led_blink_layout);
        ledOrientationLayout = view.findViewById(R.id.led_orientation_layout);
        beepLayout = view.findViewById(R.id.beep_layout);
        setDateTimeLayout = view.findViewById(R.id.set_date_time_layout);
        fieldsOfViewLayout = view.findViewById(R.id.fields_of_view_layout);
        sdCardCapacityLayout = view.findViewById(R.id.sd_card_capacity_layout);

        autoDownloadResolutionText = view.findViewById(R.id.auto_download_resolution);
        resolutionText = view.findViewById(R.id.txt_resolution);
        framesText = view.findViewById(R.id.txt_frames);
        voiceControlText = view.findViewById(R.id.txt_voice_control);
        ledBlinkText = view.findViewById(R.id.txt_led_blink);
        orientationText = view.findViewById(R.id.txt_orientation);
        beepText = view.findViewById(R.id.txt_beep);
        versionText = view.findViewById(R.id.txt_version);
        locateCameraSwitch = view.findViewById(R.id.locate_camera_switch);
        fieldsOfViewText = view.findViewById(R.id.txt_fields_of_view);

        aboutLayout = view.findViewById(R.id.about_layout);
        quickTourLayout = view.findViewById(R.id.quick_tour_layout);
        faqLayout = view.findViewById(R.id.faq_layout);
        contactSupportLayout = view.findViewById(R.id.contact_support_layout);

        telemetrySwitch = view.findViewById(R.id.telemetry_switch);
        telemetryNestedLayout = view.findViewById(R.id.telemetry_nested_layout);

        measureLayout = view.findViewById(R.id.measure_layout);
        measureTypeText = view.findViewById(R.id.txt_measure_type);
        shareLayout = view.findViewById(R.id.share_layout);
        progressLoadingView = view.findViewById(R.id.progress_loading);
        progressContainer = view.findViewById(R.id.progress_container);
        advancedMixSyncSwitch = view.findViewById(R.id.advanced_mix_sync_switch);
        manualMixSwitch = view.findViewById(R.id.manual_mix_switch);
    }

    private void setListeners(){
        videoAutoDownloadLayout.setOnClickListener(this);

        //camera_resolution
        resolutionLayout.setOnClickListener(this);
        sdCardCapacityLayout.setOnClickListener(this);
        framesPerSecondLayout.setOnClickListener(this);
        voiceControlLayout.setOnClickListener(this);
        ledBlinkLayout.setOnClickListener(this);
        ledOrientationLayout.setOnClickListener(this);
        beepLayout.setOnClickListener(this);
        setDateTimeLayout.setOnClickListener(this);
        fieldsOfViewLayout.setOnClickListener(this);

        aboutLayout.setOnClickListener(this);
        quickTourLayout.setOnClickListener(this);
        faqLayout.setOnClickListener(this);
        contactSupportLayout.setOnClickListener(this);

        //toggle
        downloadAndMixSwitch.setOnCheckedChangeListener(this);
        deleteTempFilesSwitch.setOnCheckedChangeListener(this);
        useBluetoothSwitch.setOnCheckedChangeListener(this);
        telemetrySwitch.setOnCheckedChangeListener(this);
        // The development-only switch gets a listener only in development mode, so in other builds
        // flipping it stores nothing.
        if(App.getInstance().isDevelopmentMode()) {
            advancedMixSyncSwitch.setOnCheckedChangeListener(this);
        }
        manualMixSwitch.setOnCheckedChangeListener(this);

        locateCameraSwitch.setOnCheckedChangeListener(this);


        measureLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);

    }

    private void applySettings() {
        appSettings = settingsPresenter.getAppSettings();
        boolean telemetryOn = appSettings.isTelemetryEnabled();
        // The switch shows on only when the stored flag is true and location permissions are
        // granted. For example, a stored true with the permission revoked shows the switch off and
        // hides the nested layout, without changing the stored value.
        if (telemetryOn
                && EasyPermissions.hasPermissions(getContext(), AppConstants.locationPermissions)) {
            telemetryOn = true;
        } else {
            telemetryOn = false;
        }
        downloadAndMixSwitch.setChecked(appSettings.isAutoDownloadAndMix());
        deleteTempFilesSwitch.setChecked(appSettings.isDeleteTempVideoFiles());
        useBluetoothSwitch.setChecked(appSettings.useBluetoothHeadsetIfConnected());
        telemetrySwitch.setChecked(telemetryOn);
        manualMixSwitch.setChecked(appSettings.isManualMix());

        if(App.getInstance().isDevelopmentMode()) {
            advancedMixSyncSwitch.setChecked(appSettings.isAdvancedMixSyncEnabled());
        }

        // Both enums supply a string resource id, so setText(int) shows the localized label.
        autoDownloadResolutionText.setText(appSettings.getVideoAutoDownloadResolution().getResourceId());
        measureTypeText.setText(appSettings.getMeasureType().getResourceId());

        videoAutoDownloadLayout.setVisibility(appSettings.isAutoDownloadAndMix() ? View.VISIBLE : View.GONE);
        telemetryNestedLayout.setVisibility(!telemetryOn ? View.GONE : View.VISIBLE);
    }

    private void bindCameraSettings() {
        cameraSettings = settingsPresenter.getCameraSettings();
        if(cameraSettings != null) {
            // Each camera row shows the selected option's name, or an empty string when the camera
            // did not report that setting.
            resolutionText.setText(cameraSettings.getVideoResolution() != null ? cameraSettings.getVideoResolution().getSelectedName() : "");
            fieldsOfViewText.setText(cameraSettings.getVideoFov() != null ? cameraSettings.getVideoFov().getSelectedName() : "");
            framesText.setText(cameraSettings.getVideoFPS() != null ? cameraSettings.getVideoFPS().getSelectedName() : "");
            ledBlinkText.setText(cameraSettings.getLedBlink() != null ? cameraSettings.getLedBlink().getSelectedName() : "");
            orientationText.setText(cameraSettings.getOrientation() != null ? cameraSettings.getOrientation().getSelectedName() : "");
            beepText.setText(cameraSettings.getBeeps() != null ? cameraSettings.getBeeps().getSelectedName() : "");
            versionText.setText(cameraSettings.getVersion() != null ? cameraSettings.getVersion() : "");
            // When reached through showCameraSettings, listeners are already set. A change of state here
            // fires onCheckedChanged, which shows progress and sends the value to the camera
            // again.
            locateCameraSwitch.setChecked(cameraSettings.isLocateCamera());
            cameraSettingsLayout.setVisibility(View.VISIBLE);
            voiceControlText.setText(cameraSettings.getVoiceControl() != null ? cameraSettings.getVoiceControl().getSelectedName() : "");
            // Unlike the other camera rows, which only go blank, the voice control row is hidden
            // entirely when the camera reports no such setting.
            voiceControlLayout.setVisibility(cameraSettings.getVoiceControl() == null ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //camera settings
            case R.id.video_auto_download_resolution_layout:
                // Every detail row, including the measure row below, calls the same navigator
                // method with a title string and its own fixed int.
                FragmentNavigator.showCameraSettingDetails(getFragmentManager(), getString(R.string.auto_download_title), 1);
                break;
            case R.id.resolution_layout:
                FragmentNavigator.showCameraSettingDetails(getFragmentManager(), getString(R.string.resolution_title), 2);
                break;
            case R.id.frames_per_second_layout:
                FragmentNavigator.showCameraSettingDetails(getFragmentManager(), getString(R.string.frames_per_second_title), 3);
                break;
            case R.id.voice_control_layout:
                FragmentNavigator.showCameraSettingDetails(getFragmentManager(), getString(R.string.voice_control_title), 7);
                break;
            case R.id.led_blink_layout:
                FragmentNavigator.showCameraSettingDetails(getFragmentManager(), getString(R.string.led_blink_title), 8);
                break;
            case R.id.led_orientation_layout:
                FragmentNavigator.showCameraSettingDetails(getFragmentManager(), getString(R.string.orientation_title), 9);
                break;
            case R.id.beep_layout:
                FragmentNavigator.showCameraSettingDetails(getFragmentManager(), getString(R.string.beeps_title), 10);
                break;
            // Unlike the other camera rows, this one opens no screen and acts on the camera
            // straight away.
            case R.id.set_date_time_layout:
                // Progress stays up until the presenter calls onLocateCameraResult or onSetDateTimeResult.
                // Those are the only places that hide it.
                showProgress();

                // Sends the phone's current time as epoch milliseconds.
                settingsPresenter.setCameraDateTime(System.currentTimeMillis());
                break;
            case R.id.fields_of_view_layout:
                FragmentNavigator.showCameraSettingDetails(getFragmentManager(), getString(R.string.field_of_view_title), 4);
                break;
            case R.id.sd_card_capacity_layout:
                FragmentNavigator.showCameraSettingDetails(getFragmentManager(), getString(R.string.sd_card_screen_title), 5);
                break;

            //main settings screen
            case R.id.measure_layout:
                FragmentNavigator.showCameraSettingDetails(getFragmentManager(), getString(R.string.distance_metrics_title), 6);
                break;
            case R.id.share_layout:
                // A new prompt is built on each tap from the hosting activity.
                SharePrompt sharePrompt = new SharePrompt(getActivity());
                sharePrompt.shareApp();
                break;
            case R.id.about_layout:
                FragmentNavigator.showAbout(getFragmentManager());
                break;
            case R.id.quick_tour_layout:
                FragmentNavigator.showQuickTour(getFragmentManager(), 0);
                break;
            case R.id.faq_layout:
                // The FAQ row reuses the quick-tour screen but passes a different int from the
                // quick tour row.
                FragmentNavigator.showQuickTour(getFragmentManager(), 4);
                break;
            case R.id.contact_support_layout:
                // Hands the request to the presenter. No progress overlay is shown for it.
                settingsPresenter.sendLogFileToSupport();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.download_and_mix_switch:
                // A false return reverts the switch. The revert fires this method again with the
                // opposite value, so the presenter receives the old value once more. For example,
                // a refused turn-on leads to setAutoDownloadAndMix(false) being called next.
                if(!settingsPresenter.setAutoDownloadAndMix(isChecked)){
                    downloadAndMixSwitch.setChecked(!isChecked);
                } else {
                    // The auto-download resolution row is shown only while auto download and mix
                    // is enabled and the presenter has accepted the change.
                    videoAutoDownloadLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
                break;
            case R.id.delete_temp_files_switch:
                if(!settingsPresenter.setDeleteTempVideoFiles(isChecked)){
                    deleteTempFilesSwitch.setChecked(!isChecked);
                }
                break;
            case R.id.use_bluetooth_switch:
                if(!settingsPresenter.setUseBluetoothHeadsetIfConnected(isChecked)){
                    useBluetoothSwitch.setChecked(!isChecked);
                }
                break;
            case R.id.telemetry_switch:
                // Turning telemetry on goes through the location permission check. Turning it off
                // is written straight away.
                if(isChecked) {
                    changeTelemetrySettingsIfHasPermission();
                } else {
                    setTelemetryEnabled(false);
                }
                break;
            case R.id.advanced_mix_sync_switch:
                // The mode is checked again here, so in other builds this case neither writes nor
                // reverts.
                if(App.getInstance().isDevelopmentMode()
                        && !settingsPresenter.setAdvancedMixSyncEnabled(isChecked)){
                    advancedMixSyncSwitch.setChecked(!isChecked);
                }
                break;
            case R.id.manual_mix_switch:
                if(!settingsPresenter.setManualMix(isChecked)){
                    manualMixSwitch.setChecked(!isChecked);
                }
                break;
            case R.id.locate_camera_switch:
                // Progress is hidden again by onLocateCameraResult, which also flips the switch back
                // on failure.
                showProgress();
                // The new value is sent to the camera before any result arrives, so the switch
                // shows the requested state until onLocateCameraResult confirms it or undoes it.
                settingsPresenter.setCameraBooleanSetting(isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * EasyPermissions calls this method again once request 1131 is granted. The same code must
     * match the request below, onActivityResult and onRationaleDenied.
     */
    @AfterPermissionGranted(1131)
    private void changeTelemetrySettingsIfHasPermission() {
        if(EasyPermissions.hasPermissions(getContext(), AppConstants.locationPermissions)) {
            setTelemetryEnabled(true);
        } else {
            // The switch is turned off before asking. This fires onCheckedChanged with false,
            // which stores telemetry as disabled until permission arrives.
            telemetrySwitch.setChecked(false);
            PermissionHelper.requestPermissions(this, 1131, AppConstants.locationPermissions, R.string.request_permission_subtitle1);
        }
    }

    private void setTelemetryEnabled(boolean isChecked) {
        // When the switch is currently off, as after a permission grant, this setChecked fires
        // onCheckedChanged. Because the permission is now granted, that call reaches this method
        // again with true and finishes before the outer call continues.
        telemetrySwitch.setChecked(isChecked);
        // A refused write reverts the switch and leaves the nested layout as it was.
        if(!settingsPresenter.setTelemetryEnabled(isChecked)) {
            telemetrySwitch.setChecked(!isChecked);
        } else {
            telemetryNestedLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1131 is handled here. Every other request code goes to the superclass.
        if (requestCode != 1131) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            // The permission is checked again on return, because the result code alone does not
            // say whether it was granted.
            if(EasyPermissions.hasPermissions(getContext(), AppConstants.locationPermissions)) {
                setTelemetryEnabled(true);
            } else {
                telemetrySwitch.setChecked(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Paired with register in onCreate so the presenter stops calling back into this fragment.
        settingsPresenter.unregister();
    }

    /**
     * The SettingsView callbacks below each update one fixed widget.
     */
    @Override
    public void setVideoResolution(VideoAutoDownloadResolution resolution) {
        autoDownloadResolutionText.setText(resolution.getResourceId());
    }

    @Override
    public void setMeasureUnit(MeasureType unit) {
        measureTypeText.setText(unit.getResourceId());
    }

    @Override
    public void setResolutionText(String heading) {
        resolutionText.setText(heading);
    }

    @Override
    public void setFpsText(String subheading) {
        framesText.setText(subheading);
    }

    @Override
    public void setVoiceControlText(String helperText) {
        voiceControlText.setText(helperText);
    }

    @Override
    public void setLedBlinkText(String errorText) {
        ledBlinkText.setText(errorText);
    }

    @Override
    public void setOrientationText(String warningText) {
        orientationText.setText(warningText);
    }

    @Override
    public void setBeepsText(String infoText) {
        beepText.setText(infoText);
    }

    @Override
    public void setFieldOfViewText(String footerText) {
        fieldsOfViewText.setText(footerText);
    }

    @Override
    public void setResolutionRowVisible(boolean isChecked){
        resolutionLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setFpsRowVisible(boolean isChecked) {
        framesPerSecondLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setVoiceControlRowVisible(boolean isChecked) {
        voiceControlLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLedBlinkRowVisible(boolean telemetryOn){
        ledBlinkLayout.setVisibility(telemetryOn ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setOrientationRowVisible(boolean isChecked){
        ledOrientationLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setBeepsRowVisible(boolean isChecked){
        beepLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setFieldOfViewRowVisible(boolean isChecked) {
        fieldsOfViewLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showCameraSettings() {
        // Rereads the camera settings from the presenter and fills every camera row again.
        bindCameraSettings();
    }

    @Override
    public void hideCameraSettings() {
        // Only hides the section. The last values stay in the widgets until the next bind.
        cameraSettingsLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // Refusing the rationale leaves telemetry off, matching the switch state set before the
        // request.
        if (requestCode == 1131) {
            telemetrySwitch.setChecked(false);
        }
    }

    private void showStartupDialogIfNeeded() {
        // The shown flag is kept in preferences, so the tour opens once for as long as that flag
        // stays stored, not once per fragment.
        PreferencesStore preferencesStore = new VideoPreferencesStore(getContext());

        // show quick tour slider
        if(!preferencesStore.isQuickTourSettingsSliderShown()) {
            FragmentNavigator.showQuickTour(getFragmentManager(),3);
            // The flag is set right after opening, so a second view creation does not open the
            // tour again.
            preferencesStore.setQuickTourSettingsSliderShown();
        }
    }

    /**
     * The overlay covers the screen while a camera request is pending. Only the two result
     * callbacks below hide it again.
     */
    private void showProgress() {
        progressLoadingView.smoothToShow();
        progressContainer.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressContainer.setVisibility(View.GONE);
        progressLoadingView.hide();
    }

    @Override
    public void onLocateCameraResult(boolean isLocateCamera) {
        // When the fragment has no activity, the result is dropped and nothing runs.
        if (getActivity() != null) {
            // Posting through runOnUiThread lets the presenter deliver the result from any thread,
            // since the widget changes must run on the main thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A false value flips the switch back, with its listener detached so that no
                    // new request is sent.
                    if(!isLocateCamera) {
                        locateCameraSwitch.setOnCheckedChangeListener(null);
                        // Flips the switch to the opposite of its current state, which undoes the
                        // user's change.
                        locateCameraSwitch.setChecked(!locateCameraSwitch.isChecked());
                        locateCameraSwitch.setOnCheckedChangeListener(SettingsFragment.this);
                    }

                    hideProgress();
                }
            });
        }
    }

    @Override
    public void onSetDateTimeResult(boolean success) {
        // The success value is not used. The overlay is hidden either way.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                }
            });
        }
    }
}
