/*
 * Shows the videos from MixedVideoFilesPresenter in a selectable list and sends the chosen video
 * back to the presenter for mixing. Once the view exists, storage permission is checked, a
 * progress overlay is shown and loadMixedFiles is called. showMixResults receives the videos and
 * the audio metadata, hides the overlay and attaches a VideoFileAdapter in selection mode. Tapping
 * a row selects it, and the edit button is clickable only while exactly one row is selected;
 * pressing it passes the first selected file to mixFile. Overlay hiding and the error dialog are
 * posted to the UI thread through the activity.
 */
package com.telteren.myk.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telteren.myk.R;
import com.telteren.myk.adapter.LocalMediaAdapter;
import com.telteren.myk.adapter.VideoFileAdapter;
import com.telteren.myk.db.MetaInfo;
import com.telteren.myk.model.LocalMediaFile;
import com.telteren.myk.presenter.MixedVideoFilesPresenter;
import com.telteren.myk.util.AppConstants;
import com.telteren.myk.util.FragmentNavigator;
import com.telteren.myk.util.PermissionHelper;
import com.telteren.myk.util.UiUtils;
import com.telteren.myk.view.MediaMixView;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;

public class MixedVideoFilesFragment extends BaseFragment implements View.OnClickListener,
        LocalMediaAdapter.OnFileActionListener, MediaMixView {

    /**
     * Null until showMixResults runs; row clicks and the edit button read the selection from it.
     */
    private LocalMediaAdapter adapter;

    private Button editButton;
    private RecyclerView videoList;

    private MixedVideoFilesPresenter presenter;
    private View progressContainer;
    /**
     * Audio metadata delivered together with the last video list.
     */
    private List<MetaInfo> audioFiles;

    public MixedVideoFilesFragment() {
        // Required empty public constructor
    }

    public static MixedVideoFilesFragment newInstance() {
        return new MixedVideoFilesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allowScreenOff();

        // Registered here and unregistered in onDestroy, so it spans the fragment's whole
        // lifetime.
        presenter = new MixedVideoFilesPresenter(this);
        presenter.register();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        Timber.i("MixedVideoFilesFragment => onCreateView()");

        View view = inflater.inflate(R.layout.fragment_mixed_video_files, container, false);
        bindViews(view);

        String title = getActivity().getString(R.string.mix_video_title);
        UiUtils.setupToolbar(view, getActivity(), title);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupEditButton();
        initDataIfHasPermission();
    }

    @Override
    public void onActivityResult(final int requestCode,
                                 final int resultCode,
                                 final Intent data) {
        // A result for 1156, the storage request code, reloads only if the permission is now held;
        // other codes go to the superclass.
        switch (requestCode) {
            case 1156:
                if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
                    loadVideoFiles();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unregister();
    }

    private void bindViews(final View view) {
        progressContainer = view.findViewById(R.id.progress_container);
        videoList = (RecyclerView) view.findViewById(R.id.video_files_list);
        editButton = (Button) view.findViewById(R.id.btn_edit);
    }

    private void setupEditButton() {
        // setOnClickListener makes a view clickable, so setClickable(false) has to come after it
        // to keep the button inactive until a row is selected.
        editButton.setOnClickListener(this);
        editButton.setClickable(false);
    }

    /**
     * EasyPermissions runs this method again when request 1156 is granted. Without the permission,
     * the request goes out through PermissionHelper under the same code.
     */
    @AfterPermissionGranted(1156)
    private void initDataIfHasPermission(){
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
            loadVideoFiles();
        } else {
            PermissionHelper.requestPermissions(
                    this,
                    1156,
                    AppConstants.storagePermissions,
                    R.string.photo_library_denied_message
            );
        }
    }

    private void loadVideoFiles() {
        // The overlay is shown before the load starts; cancelMix hides it when results arrive.
        showMixProgress();
        presenter.loadMixedFiles();
    }

    @Override
    public void showMixResults(final List<LocalMediaFile> videoFiles, List<MetaInfo> audioFiles) {
        this.audioFiles = audioFiles;
        // Hides the overlay before the new adapter is built; showVideoList hides it again before
        // attaching.
        cancelMix();
        adapter = new VideoFileAdapter(getActivity(), videoFiles, this);
        showVideoList();
    }

    @Override
    public void showMixError() {
        // The dialog is shown only while attached, since getString and getContext need an attached
        // fragment, and it is posted to the UI thread.
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UiUtils.showMessageDialog(getContext(),
                            getString(R.string.error),
                            getString(R.string.error_message_manul_mixing),
                            null
                    );
                }
            });
        }
    }

    @Override
    public void showMixProgress() {
        progressContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void cancelMix() {
        // Posted to the UI thread so the overlay can be hidden from a call on any thread; with no
        // activity, the overlay is left as it is.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressContainer.setVisibility(View.GONE);
                }
            });
        }
    }

    private void showVideoList() {
        // A result delivered after detach is dropped before any view is touched.
        if (!isAdded()) {
            return;
        }
        cancelMix();
        // A new adapter is built for every result, so selection mode is set on each one before it
        // is attached.
        adapter.setSelectionMode(true);
        videoList.setLayoutManager(new LinearLayoutManager(getActivity()));
        videoList.setAdapter(adapter);

        Timber.i("onDataLoaded() => mixed videos data loaded");
    }

    @Override
    public void onFileClicked(int position, LocalMediaFile file) {
        switch (file.getLocalMediaFileType()) {
            case VIDEO:
                // The tapped row is selected and scrolled into view. The button is then enabled
                // only when the selected count is exactly 1; a count of 0 or more than 1 leaves it
                // disabled.
                adapter.setSelectedPosition(position);
                videoList.smoothScrollToPosition(position);
                if (adapter.getSelectedCount() == 1) {
                    updateEditButton(true);
                } else {
                    updateEditButton(false);
                }
            default:
                break;
        }
    }

    @Override
    public void onSelectionToggled(int position, LocalMediaFile mediaFile) {
        switch (mediaFile.getLocalMediaFileType()) {
            case VIDEO:
                // Opens the video player for the toggled video's path; any other type does
                // nothing.
                FragmentNavigator.showVideoPlayer(
                        getFragmentManager(), mediaFile.getFilePath(), 6, false);
                break;
            default:
                break;
        }
    }

    private void updateEditButton(boolean show) {
        // One color pair marks the button active and the other inactive, and clickability follows
        // the same flag.
        if (show) {
            editButton.setBackgroundColor(getResources().getColor(R.color.warning_text_color));
            editButton.setTextColor(getResources().getColor(R.color.main_color));
        } else {
            editButton.setBackgroundColor(getResources().getColor(R.color.main_separator_color));
            editButton.setTextColor(getResources().getColor(R.color.secondary_text_color));
        }
        editButton.setClickable(show);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btn_edit:
                navigateToEditor();
                break;
            default:
                break;
        }
    }

    private void navigateToEditor() {
        // Logs the first selected file, or null when nothing is selected. It is passed to mixFile
        // only when the selection is not empty.
        Timber.i("PreviewFragment => navigateToEditorScreen() => item: %s", adapter.getSelectedFiles().isEmpty() ? null : adapter.getSelectedFiles().get(0));
        if (!adapter.getSelectedFiles().isEmpty()) {
            presenter.mixFile(adapter.getSelectedFiles().get(0));
        }
    }

}
