/*
 * Lists local video or audio files and lets the user play, multi-select and delete them. An
 * integer media type picks the kind: 0 means video and any other value means audio. Once the view
 * exists, the fragment checks storage permission, shows a loading indicator and asks
 * LocalMediaPresenter for the matching list. The list comes back through showVideoFiles or
 * showAudioFiles, which build an adapter and attach it. The edit menu item flips editMode, which
 * decides whether a row click toggles selection or opens a player, and the bottom edit bar offers
 * select-all and delete. Both data delivery and menu creation call updateEditMenuState, so the
 * edit item ends up correct whichever happens last.
 */
package com.telteren.myk.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteren.myk.R;
import com.telteren.myk.adapter.AudioFileAdapter;
import com.telteren.myk.adapter.LocalMediaAdapter;
import com.telteren.myk.adapter.VideoFileAdapter;
import com.telteren.myk.model.LocalMediaFile;
import com.telteren.myk.presenter.LocalMediaPresenter;
import com.telteren.myk.util.AppConstants;
import com.telteren.myk.util.FragmentNavigator;
import com.telteren.myk.util.PermissionHelper;
import com.telteren.myk.view.LocalMediaView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MediaFilesFragment extends BaseFragment implements View.OnClickListener, LocalMediaAdapter.OnFileActionListener, LocalMediaView {

    private LinearLayout editTypeLayout;
    private TextView selectAllText;
    private RecyclerView fileList;
    private FrameLayout selectAllLayout, deleteLayout;
    private MenuItem editMenuItem;

    /**
     * Null until the first list is delivered; a new AudioFileAdapter or VideoFileAdapter replaces
     * it on each delivery.
     */
    private LocalMediaAdapter adapter;

    private AVLoadingIndicatorView loadingIndicator;
    /**
     * True while rows are selectable; flipped by the edit menu item and again after a delete that
     * empties the list.
     */
    private boolean editMode = false;
    /**
     * 0 selects video loading, the video player and the video title; any other value selects the
     * audio counterparts.
     */
    private int mediaType;

    private LocalMediaPresenter presenter;

    public MediaFilesFragment() {
        // Required empty public constructor
    }

    /**
     * The media type is stored in the arguments bundle so it survives recreation of the fragment;
     * onCreate reads it back under the same key.
     */
    public static MediaFilesFragment newInstance(int mediaType) {
        MediaFilesFragment fragment = new MediaFilesFragment();
        Bundle args = new Bundle();
        args.putInt("extra_arg_file_media_type", mediaType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Registered here and unregistered in onDestroy, so the presenter stays registered across
        // view recreation for the fragment's whole lifetime.
        presenter = new LocalMediaPresenter(MediaFilesFragment.this);
        presenter.register();

        if (getArguments() != null) {
            // A missing key also yields 0, so without arguments the fragment falls back to video.
            mediaType = getArguments().getInt("extra_arg_file_media_type", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_media_files, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        presenter.unregister();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar(view);
        setupClickListeners();
        // Runs last because loadData shows the loading indicator, which bindViews has already
        // bound in onCreateView.
        initDataIfHasPermission();
    }

    private void bindViews(View view){
        fileList = (RecyclerView) view.findViewById(R.id.media_file_list);
        loadingIndicator = (AVLoadingIndicatorView)view.findViewById(R.id.progress_loading);
        editTypeLayout = (LinearLayout) view.findViewById(R.id.ll_edit_type_selection);
        selectAllLayout = (FrameLayout) view.findViewById(R.id.select_all_layout);
        selectAllText = (TextView) view.findViewById(R.id.tv_select_all);
        deleteLayout = (FrameLayout) view.findViewById(R.id.delete_layout);
    }

    private void setupToolbar(View view){
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.tv_title);
        title.setText(mediaType == 0 ? getString(R.string.video_folder_title)
                : getString(R.string.audio_folder_title));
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

    private void setupClickListeners(){
        selectAllLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
    }

    /**
     * EasyPermissions calls this method again when request 1122 is granted, so the grant path
     * reaches loadData on its own. Without the permission, the storage permissions are requested
     * through PermissionHelper under that same code.
     */
    @AfterPermissionGranted(1122)
    private void initDataIfHasPermission(){
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
            loadData();
        } else {
            PermissionHelper.requestPermissions(this,
                    1122,
                    AppConstants.storagePermissions,
                    R.string.photo_library_denied_message);
        }
    }

    /**
     * The indicator is shown before the load starts and is hidden in refreshList once a list is
     * delivered.
     */
    private void loadData(){
        showLoading();
        if (mediaType == 0) {
            presenter.loadVideoFiles();
        } else {
            presenter.loadAudioFiles();
        }
    }

    //region Data loaded callbacks

    @Override
    public void showAudioFiles(List<LocalMediaFile> localMediaFiles) {
        // A fresh adapter is built for every delivery; refreshList attaches it and updates the
        // edit item.
        adapter = new AudioFileAdapter(getActivity(), localMediaFiles, this);
        refreshList();
    }

    @Override
    public void showVideoFiles(List<LocalMediaFile> cameraMediaFiles) {
        adapter = new VideoFileAdapter(getActivity(), cameraMediaFiles, this);
        refreshList();
    }

    private void refreshList() {
        // A list delivered after the fragment has been detached is dropped before any view or
        // resource is touched, since getString in updateEditMenuTitle needs an attached fragment.
        if (!isAdded()) {
            return;
        }
        hideLoading();
        fileList.setLayoutManager(new LinearLayoutManager(getActivity()));
        fileList.setAdapter(adapter);
        // The menu may have been built before any adapter existed, so the edit item is refreshed
        // now that the item count is known.
        updateEditMenuState();
    }

    //endregion

    public void showSelectAll() {
        // This and showDeselectAll both reveal the edit bar and differ only in the label on the
        // select-all button.
        selectAllText.setText(R.string.select_all);
        editTypeLayout.setVisibility(View.VISIBLE);
    }

    public void showDeselectAll() {
        selectAllText.setText(R.string.deselect_all);
        editTypeLayout.setVisibility(View.VISIBLE);
    }

    public void hideEditBar() {
        editTypeLayout.setVisibility(View.GONE);
    }

    // menu related
    @Override
    public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
        // Clears items already in the menu before inflating media_files_menu, so this fragment's
        // items are not added on top of earlier ones.
        menu.clear();
        inflater.inflate(R.menu.media_files_menu, menu);
        // The edit item is kept so updateEditMenuState can change its title and enabled state
        // later, for example when data arrives after the menu was built.
        editMenuItem = menu.findItem(R.id.action_edit);
        updateEditMenuState();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.action_edit == item.getItemId()) {
            editMenuItem = item;
            // Leaving edit mode clears every selection and hides the bar. Entering it shows the
            // bar only when the list has rows. editMode flips in both cases and the title follows.
            if (editMode) {
                adapter.setAllSelected(false);
                hideEditBar();
            } else if (adapter.getItemCount() > 0) {
                showSelectAll();
            }
            editMode = !editMode;
            updateEditMenuTitle(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1122 is the code used for the storage permission request. When a result arrives
        // for it, the permission is checked again and the list is loaded only if it is now held.
        // Other codes go to the superclass.
        switch (requestCode) {
            case 1122:
                if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
                    loadData();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void showDeleteConfirm() {
        // Not cancelable, so back or an outside touch cannot close it; only yes or no does.
        new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.warning)
                .setMessage(R.string.manage_medias_delete_warning_message)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getSelectedFiles is read before removeSelected runs, so the presenter
                        // receives the files the user confirmed.
                        presenter.deleteFiles(adapter.getSelectedFiles(), mediaType);
                        adapter.removeSelected();
                        // When the delete empties the list, the bar is hidden, editMode is flipped
                        // and the edit item is refreshed, which disables it because the count is
                        // 0. Example: 3 rows, all 3 selected and deleted, count becomes 0.
                        if (adapter.getItemCount() == 0) {
                            hideEditBar();
                            editMode = !editMode;
                            updateEditMenuState();
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    public void showLoading() {
        loadingIndicator.smoothToShow();
    }

    public void hideLoading() {
        loadingIndicator.hide();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_layout:
                // Delete asks for confirmation only when at least one row is selected; with none
                // selected the click does nothing.
                if (adapter.getSelectedCount() > 0) {
                    showDeleteConfirm();
                }
                break;
            case R.id.select_all_layout:
                // Select-all works as a toggle. When every row is already selected, it clears them
                // and relabels the button select all; otherwise it selects every row and relabels
                // it deselect all. Example: with 5 rows and 2 selected, 2 != 5, so all 5 become
                // selected.
                if (adapter.getSelectedCount() == adapter.getItemCount()) {
                    adapter.setAllSelected(false);
                    showSelectAll();
                } else {
                    adapter.setAllSelected(true);
                    showDeselectAll();
                }
                break;
            default:
                break;
        }
    }

    private void updateSelectAllText() {
        // Keeps the label in step after a single row is toggled; with 0 rows, 0 == 0 and the label
        // reads deselect all.
        if (adapter.getSelectedCount() == adapter.getItemCount()) {
            selectAllText.setText(R.string.deselect_all);
        } else {
            selectAllText.setText(R.string.select_all);
        }
    }

    private void updateEditMenuTitle(final MenuItem item) {
        // The title reads edit outside edit mode and done inside it.
        if (!editMode) {
            item.setTitle(getString(R.string.edit));
        } else {
            item.setTitle(getString(R.string.done));
        }
    }

    @Override
    public void onFileClicked(int position, LocalMediaFile mediaFile) {
        // In edit mode a click toggles that row's selection and updates the label. Otherwise it
        // opens the video or audio player, chosen by mediaType, with the file's path.
        if (editMode) {
            adapter.toggleSelection(position);
            updateSelectAllText();
        } else {
            if (mediaType == 0) {
                FragmentNavigator.showVideoPlayer(getFragmentManager(), mediaFile.getFilePath(), 0, false);
            } else {
                FragmentNavigator.showAudioPlayer(getFragmentManager(), mediaFile.getFilePath());
            }
        }
    }

    @Override
    public void onSelectionToggled(int position, LocalMediaFile mediaFile) {
        // The player is chosen by the file's own type rather than by mediaType; any other type
        // does nothing.
        switch (mediaFile.getLocalMediaFileType()) {
            case AUDIO:
                FragmentNavigator.showAudioPlayer(getFragmentManager(), mediaFile.getFilePath());
                break;
            case VIDEO:
                FragmentNavigator.showVideoPlayer(getFragmentManager(), mediaFile.getFilePath(), 0, false);
                break;
        }
    }

    /**
     * Makes sure the edit menu state and title match the current adapter data + editMode.
     */
    private void updateEditMenuState() {
        // updateEditMenuTitle calls getString, which needs an attached fragment, hence the early
        // return. The item is enabled only when an adapter exists and holds at least one row.
        if (!isAdded()) return;
        if (editMenuItem != null) {
            updateEditMenuTitle(editMenuItem);
            editMenuItem.setEnabled(adapter != null && adapter.getItemCount() != 0);
        }
    }

}
