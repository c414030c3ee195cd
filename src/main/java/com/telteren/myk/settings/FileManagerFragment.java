/*
 * Shows how much space the stored audio and video files take and opens the file list for either
 * type. The presenter is created and subscribed in onCreate and unsubscribed in onDestroy. The two
 * size texts are filled only while storage permission is held: directly from onViewCreated, or
 * once permission arrives through the @AfterPermissionGranted retry or onActivityResult. Tapping a
 * row opens the media list with 0 for video or 1 for audio.
 */
package com.telteren.myk.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteren.myk.R;
import com.telteren.myk.presenter.DownloadSizePresenter;
import com.telteren.myk.util.AppConstants;
import com.telteren.myk.util.FragmentNavigator;
import com.telteren.myk.util.PermissionHelper;
import com.telteren.myk.view.LifecycleView;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class FileManagerFragment extends BaseFragment implements View.OnClickListener, LifecycleView {

    /**
     * Shared by the permission request, the annotation retry and the branch in onActivityResult.
     */
    private static final int REQ_CODE_STORAGE = 1122;

    private LinearLayout audioFilesLayout;
    private LinearLayout videoFilesLayout;
    private TextView audioFilesSize;
    private TextView videoFilesSize;

    private DownloadSizePresenter presenter;

    public static FileManagerFragment newInstance() {
        return new FileManagerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new DownloadSizePresenter(this);
        presenter.subscribe();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_manager, container, false);
        // Only the views are bound here; the toolbar, listeners and data are set up in
        // onViewCreated, once the view exists.
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar(view);
        bindListeners();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes the presenter that was subscribed in onCreate.
        presenter.unsubscribe();
    }

    private void bindViews(View view) {
        audioFilesLayout = (LinearLayout) view.findViewById(R.id.audio_files_layout);
        videoFilesLayout = (LinearLayout) view.findViewById(R.id.video_files_layout);
        audioFilesSize = (TextView) view.findViewById(R.id.audio_files_size);
        videoFilesSize = (TextView) view.findViewById(R.id.video_files_size);
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.tv_title);
        title.setText(getString(R.string.manage_medias_title));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentNavigator.navigateBack(getActivity());
            }
        });
    }

    private void bindListeners() {
        audioFilesLayout.setOnClickListener(this);
        videoFilesLayout.setOnClickListener(this);
    }

    @AfterPermissionGranted(REQ_CODE_STORAGE)
    private void initData() {
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
            // Both calls are needed: showAudioFilesSize fills the audio size text and showVideoFilesSize fills
            // the video size text from the presenter's total.
            showAudioFilesSize();
            showVideoFilesSize();
        } else {
            PermissionHelper.requestPermissions(this, REQ_CODE_STORAGE, AppConstants.storagePermissions, R.string.photo_library_denied_message);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a result for this code, the sizes are filled only if permission is now granted; a
        // denial leaves the texts unchanged.
        if (requestCode == REQ_CODE_STORAGE) {
            if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
                showAudioFilesSize();
                showVideoFilesSize();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        // Each layout opens the same file list with a different type value; clicks on any other
        // view id are ignored.
        switch (view.getId()) {
            case R.id.video_files_layout:
                FragmentNavigator.showMediaFiles(getFragmentManager(), 0);
                break;
            case R.id.audio_files_layout:
                FragmentNavigator.showMediaFiles(getFragmentManager(), 1);
                break;
        }
    }

    @Override
    public void showAudioFilesSize() {
        // The text is used as the presenter returns it, so all size formatting happens in the
        // presenter.
        audioFilesSize.setText(presenter.getAudiosSizeText());
    }

    @Override
    public void showVideoFilesSize() {
        videoFilesSize.setText(presenter.getVideosSizeText());
    }
}
