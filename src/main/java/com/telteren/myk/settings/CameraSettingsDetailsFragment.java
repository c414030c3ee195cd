/*
 * Shows one list of choices for a single settings category, picked by an integer type passed in
 * the fragment arguments, and applies the tapped choice through a presenter. onCreate reads the
 * title and type, creates and registers the presenter, and reads the camera and app settings.
 * onCreateView binds the views and the toolbar, and onViewCreated picks an adapter by type and
 * wires item clicks. For types 1 and 6 the fragment navigates back as soon as the presenter
 * returns true. Camera option taps leave progress showing until the matching on...Changed callback
 * hides it and navigates back. The presenter is unregistered in onDestroy.
 */
package com.telteren.myk.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telteren.myk.R;
import com.telteren.myk.adapter.MeasureTypeAdapter;
import com.telteren.myk.adapter.ResolutionAdapter;
import com.telteren.myk.adapter.SdCardCapacityAdapter;
import com.telteren.myk.adapter.SettingOptionsAdapter;
import com.telteren.myk.model.AppSettings;
import com.telteren.myk.model.CameraSettings;
import com.telteren.myk.model.MeasureType;
import com.telteren.myk.model.SDCardCapacityItem;
import com.telteren.myk.model.VideoAutoDownloadResolution;
import com.telteren.myk.presenter.VideoSettingsPresenter;
import com.telteren.myk.util.FragmentNavigator;
import com.telteren.myk.view.ProfileFieldView;
import com.torterex.wsdk.domain.camera.setting.model.SettingOption;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraSettingsDetailsFragment extends BaseFragment implements ProfileFieldView {
  /**
   * Selects both the list shown and which presenter callback closes the screen; values 1 to 10 are
   * handled in setupAdapter.
   */
  private int detailsType;
  private String toolbarTitle;

  private ListView listView;
  private AVLoadingIndicatorView progressIndicator;

  private View progressContainer;
  private VideoSettingsPresenter presenter;

  private BaseAdapter adapter;

  private CameraSettings cameraSettings;
  private AppSettings appSettings;

  /**
   * The two argument keys written here must match the ones read in onCreate.
   */
  public static CameraSettingsDetailsFragment newInstance(String title, int cameraSettingsType) {
    CameraSettingsDetailsFragment fragment = new CameraSettingsDetailsFragment();

    Bundle bundle = new Bundle();
    bundle.putString("extra_arg_toolbar_title", title);
    bundle.putInt("extra_arg_settings_details_type", cameraSettingsType);

    fragment.setArguments(bundle);

    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without arguments detailsType stays 0, and setupAdapter then reaches its default case and
    // throws, unless cameraSettings is null, in which case it returns first.
    if (getArguments() != null) {
      toolbarTitle = getArguments().getString("extra_arg_toolbar_title");
      detailsType = getArguments().getInt("extra_arg_settings_details_type", 0);

      if (detailsType == 0) {
        throw new IllegalArgumentException("Type cannot be 0");
      }
    }

    presenter = new VideoSettingsPresenter(this);
    presenter.register();

    // Both references are read once here; setupAdapter uses them and does not ask the presenter
    // again.
    cameraSettings = presenter.getCameraSettings();
    appSettings = presenter.getAppSettings();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_camera_settings_details, container, false);

    bindViews(view);
    setupToolbar(view);

    return view;
  }

  /**
   * The adapter is set here rather than in onCreate because listView is only assigned by bindViews
   * in onCreateView.
   */
  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    setupAdapter();
  }

  @Override public void onDestroy() {
    super.onDestroy();

    presenter.unregister();
  }

  private void bindViews(View view) {
    listView = (ListView) view.findViewById(R.id.listview);

    progressIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.progress_loading);
    progressContainer = view.findViewById(R.id.progress_container);
  }

  /**
   * The title goes into a custom TextView and the built-in action bar title is hidden. The casts
   * require the host activity to be an AppCompatActivity.
   */
  private void setupToolbar(View view) {
    Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
    TextView toolbarTitleView = (TextView) toolbar.findViewById(R.id.tv_title);
    toolbarTitleView.setText(toolbarTitle);
    ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        FragmentNavigator.navigateBack(getActivity());
      }
    });
  }

  private void setupAdapter() {
    // 1: auto download resolution, 6: telemetry measures, the rest are camera settings
    if (detailsType == 1) {
      List<VideoAutoDownloadResolution> resolutions =
        Arrays.asList(VideoAutoDownloadResolution.values());
      adapter =
        new ResolutionAdapter(getActivity(), resolutions, appSettings.getVideoAutoDownloadResolution());
    } else if (detailsType == 6) {
      List<MeasureType> resolutions =
        Arrays.asList(MeasureType.values());
      adapter =
        new MeasureTypeAdapter(getActivity(), resolutions, appSettings.getMeasureType());
    } else {
      // Camera-backed lists need settings read from the camera; when they are null, no adapter or
      // click listener is set and the list stays empty.
      if (cameraSettings == null) return;

      switch (detailsType) {
        case 2:
          adapter = new SettingOptionsAdapter(getActivity(), cameraSettings.getVideoResolution());
          break;
        case 3:
          adapter = new SettingOptionsAdapter(getActivity(), cameraSettings.getVideoFPS());
          break;
        case 4:
          adapter = new SettingOptionsAdapter(getActivity(), cameraSettings.getVideoFov());
          break;
        case 5:
          // SD card rows are SDCardCapacityItem objects, which the click listener below does not
          // match, so taps on them do nothing.
          adapter = new SdCardCapacityAdapter(getContext(), buildSdCardItems());
          break;
        case 7:
          adapter = new SettingOptionsAdapter(getActivity(), cameraSettings.getVoiceControl());
          break;
        case 8:
          adapter = new SettingOptionsAdapter(getActivity(), cameraSettings.getLedBlink());
          break;
        case 9:
          adapter = new SettingOptionsAdapter(getActivity(), cameraSettings.getOrientation());
          break;
        case 10:
          adapter = new SettingOptionsAdapter(getActivity(), cameraSettings.getBeeps());
          break;
        default:
          // Reached for 0 or any value outside 1 to 10; the message says 0 whatever the value was.
          throw new IllegalArgumentException("Type cannot be 0");
      }
    }

    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Dispatch goes by the class of the tapped item, not by detailsType.
        Object item = adapterView.getItemAtPosition(i);
        if (item instanceof VideoAutoDownloadResolution) {
          onResolutionClicked(i, (VideoAutoDownloadResolution) item);
        } else if (item instanceof SettingOption) {
          onSettingOptionClicked(i, (SettingOption) item);
        } else if (item instanceof MeasureType) {
          onMeasureTypeClicked(i, (MeasureType) item);
        }
      }
    });
  }

  /**
   * Progress is shown first and hidden on every path. With index 0 selected, tapping row 1 calls
   * setTelemetryMeasure; on true the selection moves to 1, the list redraws and the screen closes.
   * Tapping the row that is already selected only hides progress.
   */
  private void onMeasureTypeClicked(int position, MeasureType type) {
    showProgress();

    if (adapter instanceof MeasureTypeAdapter
      && ((MeasureTypeAdapter) adapter).getSelectedIndex() != position) {

      boolean set = presenter.setTelemetryMeasure(type);
      if (set) {
        ((MeasureTypeAdapter) adapter).setSelectedIndex(position);
        adapter.notifyDataSetChanged();
        hideProgress();
        FragmentNavigator.navigateBack(getActivity());
      } else {
        hideProgress();
      }
    } else {
      hideProgress();
    }
  }

  /**
   * Builds four label and value rows from the camera settings; counts are shown as plain numbers
   * and the remaining video time goes through formatVideoTime.
   */
  private List<SDCardCapacityItem> buildSdCardItems() {
    List<SDCardCapacityItem> sdCardCapacityItems = new ArrayList<>();

    sdCardCapacityItems.add(
      new SDCardCapacityItem(getString(R.string.sd_card_screen_videos_on_card_title),
        String.valueOf(cameraSettings.getVideosOnCard())));

    sdCardCapacityItems.add(
      new SDCardCapacityItem(getString(R.string.sd_card_screen_video_time_remaining_title),
        formatVideoTime(cameraSettings.getVideoAvailable())));

    sdCardCapacityItems.add(
      new SDCardCapacityItem(getString(R.string.sd_card_screen_photos_on_card_title),
        String.valueOf(cameraSettings.getPhotosOnCard())));

    sdCardCapacityItems.add(
      new SDCardCapacityItem(getString(R.string.sd_card_screen_photos_remaining_title),
        String.valueOf(cameraSettings.getPhotosAvailable())));

    return sdCardCapacityItems;
  }

  /**
   * Splits the value by 60 into hours and remainder minutes, so 135 gives 2 and 15, which the
   * string resource then formats.
   */
  private String formatVideoTime(long videoAvailable) {
    long hours = videoAvailable / 60;
    long minutes = videoAvailable % 60;
    return getString(R.string.sd_card_capacity_available_video_hour_and_minutes, hours,
      minutes);
  }

  /**
   * Same flow as onMeasureTypeClicked, but it writes the auto-download resolution instead.
   */
  private void onResolutionClicked(int position, VideoAutoDownloadResolution resolution) {
    showProgress();

    if (adapter instanceof ResolutionAdapter
      && ((ResolutionAdapter) adapter).getSelectedIndex() != position) {

      boolean set = presenter.setVideoAutoDownloadResolution(resolution);
      if (set) {
        ((ResolutionAdapter) adapter).setSelectedIndex(position);
        adapter.notifyDataSetChanged();
        hideProgress();
        FragmentNavigator.navigateBack(getActivity());
      } else {
        hideProgress();
      }
    } else {
      hideProgress();
    }
  }

  /**
   * On success, progress stays visible and the screen stays open; the on...Changed callback for
   * this detailsType hides progress and navigates back. The setting key comes from the presenter
   * for this detailsType, and a successful apply is logged to analytics with the option's display
   * name.
   */
  private void onSettingOptionClicked(int position, SettingOption settingOption) {
    showProgress();

    if (adapter instanceof SettingOptionsAdapter) {
      if (((SettingOptionsAdapter) adapter).getSelectedPosition() != position) {
        String key = presenter.getCameraSettingKey(detailsType);

        boolean set = presenter.applyCameraSetting(key, settingOption);
        if (set) {
          getAnalyticsTracker().logEvent("Settings Options", settingOption.getDisplayName());
          ((SettingOptionsAdapter) adapter).setSelectedPosition(position);
          adapter.notifyDataSetChanged();
        } else {
          hideProgress();
        }
      } else {
        hideProgress();
      }
    }
  }

  private void showProgress() {
    progressIndicator.smoothToShow();
    progressContainer.setVisibility(View.VISIBLE);
  }

  private void hideProgress() {
    progressContainer.setVisibility(View.GONE);
    progressIndicator.hide();
  }

  /**
   * Each of these callbacks acts only when this screen shows the matching type, so a change to a
   * different setting leaves the screen open.
   */
  @Override public void onVideoResolutionChanged(String displayName) {
    if (detailsType == 2) {
      hideProgress();
      FragmentNavigator.navigateBack(getActivity());
    }
  }

  @Override public void onVideoFpsChanged(String displayName) {
    if (detailsType == 3) {
      hideProgress();
      FragmentNavigator.navigateBack(getActivity());
    }
  }

  @Override public void onVideoFovChanged(String displayName) {
    if (detailsType == 4) {
      hideProgress();
      FragmentNavigator.navigateBack(getActivity());
    }
  }

  @Override public void onVoiceControlChanged(String displayName) {
    if (detailsType == 7) {
      hideProgress();
      FragmentNavigator.navigateBack(getActivity());
    }
  }

  @Override public void onLedBlinkChanged(String displayName) {
    if (detailsType == 8) {
      hideProgress();
      FragmentNavigator.navigateBack(getActivity());
    }
  }

  @Override public void onOrientationChanged(String displayName) {
    if (detailsType == 9) {
      hideProgress();
      FragmentNavigator.navigateBack(getActivity());
    }
  }

  @Override public void onBeepsChanged(String displayName) {
    if (detailsType == 10) {
      hideProgress();
      FragmentNavigator.navigateBack(getActivity());
    }
  }
}
