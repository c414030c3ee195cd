/*
 * Shows a menu of image tiles that open other screens, plus a tile that switches telemetry on and
 * off. A click reaches onClick, which logs the screen name and calls a navigate method. That
 * method opens the screen when storage permission is held and otherwise requests it under its own
 * request code. Once the permission is granted, the EasyPermissions callback runs the method
 * again, and onActivityResult checks the same code again. Touches swap each tile's icon to its
 * pressed image and back. Download and preview start without listeners and are switched by
 * enableRestrictedLayouts and disableRestrictedLayouts, which may arrive before the view exists.
 * The telemetry presenter lives from onCreate to onDestroy, across view rebuilds.
 */
package com.telteren.myk.settings;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteren.myk.R;
import com.telteren.myk.presenter.TelemetrySettingsPresenter;
import com.telteren.myk.util.AppConstants;
import com.telteren.myk.util.FragmentNavigator;
import com.telteren.myk.util.PermissionHelper;
import com.telteren.myk.view.LoadingToggleView;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as the click and touch listener for every tile, dispatching on view id, and receives
 * telemetry state from the presenter through showTelemetryEnabled.
 */
public class MainMenuFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, LoadingToggleView {
    private ImageView mixImage;
    private ImageView downloadImage;
    private ImageView editorImage;
    private ImageView fileManagerImage;
    private ImageView previewImage;
    private ImageView telemetryImage;
    private LinearLayout mixLayout;
    private LinearLayout downloadLayout;
    private LinearLayout previewLayout;
    private LinearLayout telemetryLayout;
    private LinearLayout editorLayout;
    private LinearLayout fileManagerLayout;
    // the last enable/disable of the restricted tiles, applied in onViewCreated when it came earlier
    private boolean restrictedEnabled;
    private TextView previewText;

    /**
     * Tile bounds in the parent's coordinates, captured on ACTION_DOWN; while still null, an
     * ACTION_MOVE is ignored.
     */
    private Rect touchBounds;
    /**
     * Must exist before onCreateView, because bindViews reads isTelemetryEnabled from it.
     */
    private TelemetrySettingsPresenter telemetryPresenter;

    public static MainMenuFragment newInstance() {
        return new MainMenuFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView, so bindViews can query it and it stays
        // subscribed while the view is destroyed and rebuilt.
        telemetryPresenter = new TelemetrySettingsPresenter(this);
        telemetryPresenter.subscribe();
    }

    @Override
    public void onDestroy() {
        // Balances the subscribe in onCreate.
        telemetryPresenter.unsubscribe();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main_menu, container, false);
        // Only fields are bound here; listeners wait for onViewCreated.
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: bindListeners clears the download and preview listeners, so an earlier
        // enable has to be reapplied after it or it would be lost.
        bindListeners();
        if (restrictedEnabled) {
            enableRestrictedLayouts();
        }
    }

    /**
     * Every id looked up here must exist in fragment_main_menu; findViewById returns null for a
     * missing one and the later setOnClickListener calls would throw.
     */
    private void bindViews(View view) {
        downloadImage = view.findViewById(R.id.img_download);
        editorImage = view.findViewById(R.id.img_editor);
        mixImage = view.findViewById(R.id.img_mix);
        fileManagerImage = view.findViewById(R.id.img_file_manager);
        previewImage = view.findViewById(R.id.img_preview);
        previewText = view.findViewById(R.id.txt_preview);

        downloadLayout = view.findViewById(R.id.download_layout);
        editorLayout = view.findViewById(R.id.editor_layout);
        mixLayout = view.findViewById(R.id.mix_layout);
        fileManagerLayout = view.findViewById(R.id.file_manager_layout);
        previewLayout = view.findViewById(R.id.preview_layout);
        telemetryLayout = view.findViewById(R.id.telemetry_layout);
        telemetryImage = view.findViewById(R.id.img_telemetry);

        // The telemetry icon reflects the presenter state at inflation time; later changes go
        // through refreshTelemetryIcon or showTelemetryEnabled.
        this.telemetryImage.setImageResource(telemetryPresenter.isTelemetryEnabled() ? R.drawable.telemetry_active : R.drawable.telemetry);
    }

    /**
     * Download and preview are cleared here; onViewCreated then applies an earlier
     * enableRestrictedLayouts. Telemetry gets no touch listener and so never shows a pressed
     * icon.
     */
    private void bindListeners() {
        downloadLayout.setOnClickListener(null);
        downloadLayout.setOnTouchListener(null);

        editorLayout.setOnClickListener(this);
        editorLayout.setOnTouchListener(this);

        mixLayout.setOnClickListener(this);
        mixLayout.setOnTouchListener(this);

        previewLayout.setOnClickListener(null);
        previewLayout.setOnTouchListener(null);

        fileManagerLayout.setOnClickListener(this);
        fileManagerLayout.setOnTouchListener(this);
        telemetryLayout.setOnClickListener(this);
    }

    /**
     * The flag is recorded first so that a call before onCreateView is remembered; a null
     * downloadLayout means bindViews has not run, so only the flag is kept.
     */
    public void enableRestrictedLayouts() {
        restrictedEnabled = true;
        if (downloadLayout == null) {
            return;
        }
        enableLayoutSelection(downloadLayout);
        enableLayoutSelection(previewLayout);
    }

    /**
     * Same guard as enableRestrictedLayouts; with no view yet only the flag is cleared, and
     * onViewCreated then leaves the listener-free state set by bindListeners.
     */
    public void disableRestrictedLayouts() {
        restrictedEnabled = false;
        if (downloadLayout == null) {
            return;
        }
        disableLayoutSelection(downloadLayout);
        disableLayoutSelection(previewLayout);
    }

    /**
     * Listeners are always set, but the icon is redrawn only while the fragment is added.
     */
    private void enableLayoutSelection(ViewGroup viewGroup) {
        viewGroup.setOnTouchListener(this);
        viewGroup.setOnClickListener(this);
        if (isAdded()) {
            updateLayoutIcon(viewGroup, false, false);
        }
    }

    private void disableLayoutSelection(ViewGroup viewGroup) {
        viewGroup.setOnTouchListener(null);
        viewGroup.setOnClickListener(null);
        if (isAdded()) {
            updateLayoutIcon(viewGroup, true, false);
        }
    }

    /**
     * isPressed wins over isDisabled: pressed picks the active image, otherwise disabled picks the
     * inactive one, else the normal one. E.g. onTouch's ACTION_DOWN passes (true, true) and gets
     * the active image. Ids not listed, such as telemetry_layout, fall through and change nothing.
     */
    private void updateLayoutIcon(View view, boolean isDisabled, boolean isPressed) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.download_layout:
                if (isPressed) {
                    downloadImage.setImageResource(R.drawable.download_active);
                } else if (isDisabled) {
                    downloadImage.setImageResource(R.drawable.downlaod_inactive);
                } else {
                    downloadImage.setImageResource(R.drawable.download);
                }
                break;
            case R.id.editor_layout:
                if (isPressed) {
                    editorImage.setImageResource(R.drawable.editor_active);
                } else if (isDisabled) {
                    editorImage.setImageResource(R.drawable.editor_inactive);
                } else {
                    editorImage.setImageResource(R.drawable.editor);
                }
                break;
            case R.id.mix_layout:
                if (isPressed) {
                    mixImage.setImageResource(R.drawable.mix_active);
                } else if (isDisabled) {
                    mixImage.setImageResource(R.drawable.mix_inactive);
                } else {
                    mixImage.setImageResource(R.drawable.mix);
                }
                break;
            case R.id.file_manager_layout:
                if (isPressed) {
                    fileManagerImage.setImageResource(R.drawable.media_active);
                } else if (isDisabled) {
                    fileManagerImage.setImageResource(R.drawable.media_inactive);
                } else {
                    fileManagerImage.setImageResource(R.drawable.media);
                }
                break;
            case R.id.preview_layout:
                if (isPressed) {
                    previewImage.setImageResource(R.drawable.preview_active);
                } else if (isDisabled) {
                    previewImage.setImageResource(R.drawable.preview_inactive);
                } else {
                    previewImage.setImageResource(R.drawable.preview);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each code matches the one a navigate method passed to PermissionHelper; the permission
        // is checked again and resultCode is not read, so nothing happens while it is still
        // missing. Unlisted codes go to the superclass.
        switch (requestCode) {
            case 1121:
                if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
                    FragmentNavigator.showMediaDownload(getFragmentManager());
                }
                break;
            case 1155:
                if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
                    FragmentNavigator.showMixedVideos(getFragmentManager());
                }
                break;
            case 1122:
                if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
                    FragmentNavigator.showFileManager(getFragmentManager());
                }
                break;
            case 1123:
                if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
                    // The 4 and null match navigateToMixSelectionScreen, so both paths open the
                    // same screen.
                    FragmentNavigator.showMixSelection(getFragmentManager(), 4, null);
                }
                break;
            case 1131:
                if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(getContext(), AppConstants.locationPermissions)) {
                    // Runs the same toggle as checkTelemetryPermissions once location permission
                    // is held.
                    refreshTelemetryIcon();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        // Every tile except telemetry logs a screen name to analytics before it navigates. Preview
        // opens the camera preview with no permission check.
        switch (view.getId()) {
            case R.id.download_layout:
                getAnalyticsTracker().logContentSelected("Downloaded Screen");
                navigateToMediaDownloadScreen();
                break;
            case R.id.editor_layout:
                getAnalyticsTracker().logContentSelected("Editor Screen");
                navigateToMixedVideoFilesScreen();
                break;
            case R.id.mix_layout:
                getAnalyticsTracker().logContentSelected("Mix Screen");
                navigateToMixSelectionScreen();
                break;
            case R.id.file_manager_layout:
                getAnalyticsTracker().logContentSelected("Media Screen");
                navigateToFileManagerScreen();
                break;
            case R.id.preview_layout:
                getAnalyticsTracker().logContentSelected("Preview Screen");
                FragmentNavigator.showCameraPreview(getFragmentManager(), 0);
                break;
            case R.id.telemetry_layout:
                // Switching on needs location permission first; switching off toggles at once.
                if (!telemetryPresenter.isTelemetryEnabled()) {
                    checkTelemetryPermissions();
                } else {
                    refreshTelemetryIcon();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks the presenter for the opposite of its current state; the icon is redrawn from the
     * presenter's value only when setTelemetryEnabled returns true. E.g. off, the set returns
     * true, and the icon becomes telemetry_active; on a false return the old icon stays.
     */
    private void refreshTelemetryIcon() {
        if (this.telemetryPresenter.setTelemetryEnabled(!this.telemetryPresenter.isTelemetryEnabled())) {
            this.telemetryImage.setImageResource(telemetryPresenter.isTelemetryEnabled() ? R.drawable.telemetry_active : R.drawable.telemetry);
        }
    }

    /**
     * The annotation makes EasyPermissions call this method again after the permissions requested
     * under 1121 are granted, so the grant path ends in the hasPermissions branch.
     */
    @AfterPermissionGranted(1121)
    protected void navigateToMediaDownloadScreen() {
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
            FragmentNavigator.showMediaDownload(getFragmentManager());
        } else {
            PermissionHelper.requestPermissions(this,
                    1121,
                    AppConstants.storagePermissions,
                    R.string.photo_library_denied_message);
        }
    }

    /**
     * Same check-or-request pattern under code 1155, leading to the mixed videos screen.
     */
    @AfterPermissionGranted(1155)
    private void navigateToMixedVideoFilesScreen() {
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
            FragmentNavigator.showMixedVideos(getFragmentManager());
        } else {
            PermissionHelper.requestPermissions(this,
                    1155,
                    AppConstants.storagePermissions,
                    R.string.photo_library_denied_message);
        }
    }

    /**
     * Same pattern under code 1122 for the file manager.
     */
    @AfterPermissionGranted(1122)
    protected void navigateToFileManagerScreen() {
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
            FragmentNavigator.showFileManager(getFragmentManager());
        } else {
            PermissionHelper.requestPermissions(this,
                    1122,
                    AppConstants.storagePermissions,
                    R.string.photo_library_denied_message);
        }
    }

    /**
     * Same pattern under code 1123 for mix selection.
     */
    @AfterPermissionGranted(1123)
    protected void navigateToMixSelectionScreen() {
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
            FragmentNavigator.showMixSelection(getFragmentManager(), 4, null);
        } else {
            PermissionHelper.requestPermissions(this,
                    1123,
                    AppConstants.storagePermissions,
                    R.string.photo_library_denied_message);
        }
    }

    /**
     * Checks location rather than storage permissions and uses its own rationale string; on
     * success it toggles telemetry, which onClick only reaches while telemetry is off.
     */
    @AfterPermissionGranted(1131)
    protected void checkTelemetryPermissions() {
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.locationPermissions)) {
            refreshTelemetryIcon();
        } else {
            PermissionHelper.requestPermissions(this,
                    1131,
                    AppConstants.locationPermissions,
                    R.string.request_permission_subtitle1);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_MASK drops the pointer index bits; secondary-pointer actions then reach default
        // and change nothing.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // getLeft and getTop are in parent coordinates, while event coordinates are
                // relative to the view, so ACTION_MOVE adds the view's left and top. E.g. a tile
                // at left 100 that is 300 wide: a move at x=350 tests 450, which is outside
                // 100..400, and the icon reverts.
                touchBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                // isDisabled is true here, but isPressed takes precedence, so the active icon
                // shows.
                updateLayoutIcon(v, true, true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchBounds != null) {
                    if (!touchBounds.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY())) {
                        updateLayoutIcon(v, false, false);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Restores the normal icon; only tiles carrying this listener get here, and those
                // are enabled.
                updateLayoutIcon(v, false, false);
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own handling still runs and
        // fires onClick.
        return false;
    }

    /**
     * The active icon shows that telemetry is on.
     */
    @Override
    public void showTelemetryEnabled(boolean telemetryEnabled) {
        // Unlike refreshTelemetryIcon, this only redraws and never changes the presenter's state.
        telemetryImage.setImageResource(telemetryEnabled ? R.drawable.telemetry_active : R.drawable.telemetry);
    }
}
