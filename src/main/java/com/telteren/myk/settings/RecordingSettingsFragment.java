/*
 * Shows recording settings as swipeable pickers: an auto-download on/off radio group with a
 * high/low download resolution pager, plus three camera pickers for video resolution, fps and
 * field of view. Swiping a camera picker shows progress and sends the chosen option to the
 * presenter. The presenter answers through selectVideoResolution, selectVideoFps and
 * selectVideoFov, which hide progress and move the pager to the confirmed title. The camera
 * pickers bind in a chain: resolution binds at once, then fps and fov each follow after a 300 ms
 * delay on a main-looper handler, and each select callback schedules the next bind again.
 * Suppression flags keep pager moves made from code from sending the setting a second time.
 */
package com.telteren.myk.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telteren.myk.R;
import com.telteren.myk.model.AppSettings;
import com.telteren.myk.model.CameraSettings;
import com.telteren.myk.model.VideoAutoDownloadResolution;
import com.telteren.myk.presenter.AutoDownloadPresenter;
import com.telteren.myk.util.ZoomPageTransformer;
import com.telteren.myk.view.VideoDownloadView;
import com.torterex.wsdk.domain.camera.setting.model.SettingOption;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class RecordingSettingsFragment extends BaseFragment implements VideoDownloadView {
  private AVLoadingIndicatorView progressIndicator;
  private View progressContainer;
  private ViewPager resolutionPager;
  private ViewPager fpsPager;
  private ViewPager fovPager;

  private RadioGroup automaticWorkflowGroup;
  private ViewPager downloadResolutionPager;
  private AutoDownloadPresenter presenter;
  /**
   * Every delayed fps and fov bind is posted here, so onDestroyView can drop all pending ones with
   * one call.
   */
  private final Handler bindHandler = new Handler(Looper.getMainLooper());

  public static RecordingSettingsFragment newInstance() {
    return new RecordingSettingsFragment();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The presenter exists before any view does; the view callbacks below check isAdded or null
    // view fields before touching views.
    presenter = new AutoDownloadPresenter(this);
    presenter.register();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_recording_settings, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // bindViews must run first because loadSettings and everything it calls use the pager and
    // group fields.
    bindViews(view);
    loadSettings();
  }

  @Override public void onDestroyView() {
    // Drops pending fps and fov binds so they do not run after the view has been torn down.
    bindHandler.removeCallbacksAndMessages(null);
    super.onDestroyView();
  }

  @Override public void onDestroy() {
    super.onDestroy();

    presenter.unregister();
  }

  private void bindViews(View view) {
    automaticWorkflowGroup = (RadioGroup) view.findViewById(R.id.automatic_workflow_radio_group);
    downloadResolutionPager = (ViewPager) view.findViewById(R.id.vp_download_resolution);

    resolutionPager = (ViewPager) view.findViewById(R.id.vp_resolution);
    fpsPager = (ViewPager) view.findViewById(R.id.vp_fps);
    fovPager = (ViewPager) view.findViewById(R.id.vp_fov);

    progressIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.progress_loading);
    progressContainer = view.findViewById(R.id.progress_container);

    // The first argument asks ViewPager to draw pages in reverse order for the transformer.
    downloadResolutionPager.setPageTransformer(true, new ZoomPageTransformer());
    resolutionPager.setPageTransformer(true, new ZoomPageTransformer());
    fpsPager.setPageTransformer(true, new ZoomPageTransformer());
    fovPager.setPageTransformer(true, new ZoomPageTransformer());
  }

  private void loadSettings() {
    setupDownloadSettings();

    // Camera pickers are bound only when a camera is connected; otherwise they keep their layout
    // visibility until showCameraPickers or hideCameraPickers runs.
    if (presenter.isCameraConnected()) showCameraPickers();
  }

  private void setupDownloadSettings() {
    final AppSettings appSettings = presenter.getAppSettings();

    // The stored value is checked before the listener is attached, so restoring it does not call
    // setAutoDownloadAndMix.
    automaticWorkflowGroup.check(
      appSettings.isAutoDownloadAndMix() ? R.id.automatic_workflow_on
        : R.id.automatic_workflow_off);
    automaticWorkflowGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(RadioGroup radioGroup, int i) {
        final boolean isAutoOn = i == R.id.automatic_workflow_on;
        presenter.setAutoDownloadAndMix(isAutoOn);
        downloadResolutionPager.setVisibility(isAutoOn ? View.VISIBLE : View.GONE);
      }
    });

    // The stored resolution picks the starting page: the high resource maps to page 0 and anything
    // else to page 1.
    final int resourceId = appSettings.getVideoAutoDownloadResolution().getResourceId();
    final List<String> items = new ArrayList<>();
    items.add(getString(R.string.download_video_resolution_high));
    items.add(getString(R.string.download_video_resolution_low));

    final SettingsPagerAdapter adapter = new SettingsPagerAdapter(getContext(), items);

    // Side padding depends on the measured width, which is only known after layout; the listener
    // removes itself so it runs once. For a 900 px wide pager the padding is 300 px on each side,
    // and with clipToPadding off the neighbouring pages show beside the 300 px centre page.
    downloadResolutionPager.getViewTreeObserver()
      .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override public void onGlobalLayout() {
          downloadResolutionPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          downloadResolutionPager.setOffscreenPageLimit(items.size());
          downloadResolutionPager.setClipToPadding(false);
          final int width = downloadResolutionPager.getMeasuredWidth() / 3;
          downloadResolutionPager.setPadding(width, 0, width, 0);
          downloadResolutionPager.setAdapter(adapter);
          downloadResolutionPager.setCurrentItem(
            resourceId == R.string.download_video_resolution_high ? 0 : 1);

          downloadResolutionPager.setVisibility(
            appSettings.isAutoDownloadAndMix() ? View.VISIBLE : View.GONE);

          // The listener is added after setCurrentItem, so the starting page is not sent back to
          // the presenter. This pager has no suppress flag, so moves made by setDownloadResolution
          // also reach the presenter.
          downloadResolutionPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int i, float v, int i1) {
            }

            @Override public void onPageSelected(int i) {
              performHaptic(downloadResolutionPager);
              presenter.setVideoAutoDownloadResolution(
                i == 0 ? VideoAutoDownloadResolution.High : VideoAutoDownloadResolution.Low);
            }

            @Override public void onPageScrollStateChanged(int i) {
            }
          });
        }
      });
  }

  // Set while a pager is moved from code, so its page listener does not send the setting again.
  private boolean suppressResolutionEvent, suppressFpsEvent, suppressFovEvent;

  /**
   * Falls back to hiding the pickers when the presenter has no camera settings.
   */
  @Override public void showCameraPickers() {
    if (!isAdded()) return;

    final CameraSettings settings = presenter.getCameraSettings();
    if (settings != null) {
      resolutionPager.setVisibility(View.VISIBLE);
      fpsPager.setVisibility(View.VISIBLE);
      fovPager.setVisibility(View.VISIBLE);

      bindCameraSettings(settings);
    } else {
      hideCameraPickers();
    }
  }

  private void bindCameraSettings(final CameraSettings settings) {
    if (settings == null) {
      return;
    }

    // Display names are built in the same order as the options, so page index i maps straight to
    // finalOptions.get(i).
    List<SettingOption> options = settings.getVideoResolution().getOptions();
    int selectedIndex = options.indexOf(settings.getVideoResolution().getSelectedOption());

    List<String> items = new ArrayList<>();
    for (SettingOption option : options) {
      items.add(option.getDisplayName());
    }

    final List<SettingOption> finalOptions = options;
    final SettingsPagerAdapter adapter = new SettingsPagerAdapter(getContext(), items);
    // Old listeners are cleared before the adapter and current item are set, so rebinding neither
    // stacks listeners nor sends the restored selection.
    resolutionPager.clearOnPageChangeListeners();
    resolutionPager.getViewTreeObserver()
      .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override public void onGlobalLayout() {
          resolutionPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          resolutionPager.setClipToPadding(false);
          // A quarter of the width goes on each side: an 800 px pager gets 200 px padding and a
          // 400 px centre page.
          final int width = resolutionPager.getMeasuredWidth() / 4;
          resolutionPager.setPadding(width, 0, width, 0);
        }
      });

    // An offscreen limit equal to the item count keeps every page instantiated while swiping.
    resolutionPager.setOffscreenPageLimit(items.size());
    resolutionPager.setAdapter(adapter);
    resolutionPager.setCurrentItem(selectedIndex, false);

    resolutionPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int i, float v, int i1) {
      }

      @Override public void onPageSelected(int i) {
        // selectVideoResolution sets the flag just before moving the pager from code. The flag is
        // cleared after every selection, so it swallows exactly one event.
        if (!suppressResolutionEvent) {
          performHaptic(resolutionPager);
          showProgress();
          presenter.applyCameraSetting("2", finalOptions.get(i));
        }

        suppressResolutionEvent = false;
      }

      @Override public void onPageScrollStateChanged(int i) {
      }
    });

    // Starts the chain: fps binds 300 ms later, and the fps bind then schedules the fov bind.
    scheduleFpsBind(settings);
  }

  private void scheduleFpsBind(final CameraSettings settings) {
    // These run on the main looper; pending binds are dropped when the view is destroyed.
    bindHandler.postDelayed(new Runnable() {
      @Override public void run() {
        bindFpsSettings(settings);
      }
    }, 300);
  }

  private void scheduleFovBind(final CameraSettings settings) {
    bindHandler.postDelayed(new Runnable() {
      @Override public void run() {
        bindFovSettings(settings);
      }
    }, 300);
  }

  /**
   * If the fps setting is absent, this returns before scheduleFovBind, so the fov picker is not
   * bound by this chain.
   */
  private void bindFpsSettings(final CameraSettings settings) {
    if (settings == null) return;

    if (settings.getVideoFPS() == null) return;

    final List<SettingOption> options = settings.getVideoFPS().getOptions();
    int selectedIndex = options.indexOf(settings.getVideoFPS().getSelectedOption());

    List<String> items = new ArrayList<>();
    for (SettingOption option : options) {
      items.add(option.getDisplayName());
    }

    final SettingsPagerAdapter adapter = new SettingsPagerAdapter(getContext(), items);
    fpsPager.clearOnPageChangeListeners();
    fpsPager.getViewTreeObserver()
      .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override public void onGlobalLayout() {
          fpsPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          fpsPager.setClipToPadding(false);
          final int width = fpsPager.getMeasuredWidth() / 4;
          fpsPager.setPadding(width, 0, width, 0);
        }
      });

    fpsPager.setOffscreenPageLimit(items.size());
    fpsPager.setAdapter(adapter);
    fpsPager.setCurrentItem(selectedIndex, false);

    fpsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int i, float v, int i1) {
      }

      @Override public void onPageSelected(int i) {
        if (!suppressFpsEvent) {
          performHaptic(fpsPager);
          showProgress();
          // Uses the options list captured at bind time, which matches the pages of this adapter.
          presenter.applyCameraSetting("3", options.get(i));
        }

        suppressFpsEvent = false;
      }

      @Override public void onPageScrollStateChanged(int i) {
      }
    });

    // Continues the chain to the fov picker 300 ms later.
    scheduleFovBind(settings);
  }

  /**
   * Last step of the chain; it schedules nothing further.
   */
  private void bindFovSettings(final CameraSettings settings) {
    if (settings == null) return;

    if (settings.getVideoFov() == null) return;

    final List<SettingOption> options = settings.getVideoFov().getOptions();
    int selectedIndex = options.indexOf(settings.getVideoFov().getSelectedOption());

    List<String> items = new ArrayList<>();
    for (SettingOption option : options) {
      items.add(option.getDisplayName());
    }

    final SettingsPagerAdapter adapter = new SettingsPagerAdapter(getContext(), items);
    fovPager.clearOnPageChangeListeners();
    fovPager.getViewTreeObserver()
      .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override public void onGlobalLayout() {
          fovPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          fovPager.setClipToPadding(false);
          // A fifth of the width goes on each side: an 800 px pager gets 160 px padding and a 480
          // px centre page.
          final int width = fovPager.getMeasuredWidth() / 5;
          fovPager.setPadding(width, 0, width, 0);
        }
      });

    fovPager.setOffscreenPageLimit(items.size());
    fovPager.setAdapter(adapter);
    fovPager.setCurrentItem(selectedIndex, false);

    fovPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int i, float v, int i1) {
      }

      @Override public void onPageSelected(int i) {

        if (!suppressFovEvent) {
          performHaptic(fovPager);
          showProgress();
          presenter.applyCameraSetting("4", options.get(i));
        }

        suppressFovEvent = false;
      }

      @Override public void onPageScrollStateChanged(int i) {
      }
    });
  }

  @Override public void hideCameraPickers() {
    resolutionPager.setVisibility(View.GONE);
    fpsPager.setVisibility(View.GONE);
    fovPager.setVisibility(View.GONE);
  }

  /**
   * Uses the same page mapping as setupDownloadSettings; the null check covers calls that arrive
   * before bindViews.
   */
  @Override public void setDownloadResolution(VideoAutoDownloadResolution resolution) {
    if (downloadResolutionPager != null) {
      downloadResolutionPager.setCurrentItem(
        resolution.getResourceId() == R.string.download_video_resolution_high ? 0 : 1);
    }
  }

  @Override public void setAutoDownload(boolean autoDownload) {
    if (automaticWorkflowGroup != null) {
      automaticWorkflowGroup.check(
        autoDownload ? R.id.automatic_workflow_on : R.id.automatic_workflow_off);
    }
  }

  /**
   * Confirms a resolution change: finds the title among the page labels, with 0 when nothing
   * matches. For labels a, b and c with title b the position is 1. The suppress flag is set only
   * when the pager will really move, because setCurrentItem to the current page fires no selection
   * to clear it. The fps picker is then rebuilt from the presenter's current settings.
   */
  @Override public void selectVideoResolution(String title) {
    if (!isAdded()) return;

    hideProgress();

    if (resolutionPager == null || resolutionPager.getAdapter() == null) return;

    int position = 0;

    List<String> items = ((SettingsPagerAdapter) resolutionPager.getAdapter()).getItems();
    for (int i = 0; i < items.size(); i++) {
      String item = items.get(i);
      if (item.equals(title)) {
        position = i;
        break;
      }
    }

    if (resolutionPager.getCurrentItem() != position) {
      suppressResolutionEvent = true;
      resolutionPager.setCurrentItem(position, false);
    }

    scheduleFpsBind(presenter.getCameraSettings());
  }

  @Override public void selectVideoFps(String title) {
    if (!isAdded()) return;

    hideProgress();

    // Unlike the other two select methods, a missing fps adapter does not return early, so the fov
    // rebind is still scheduled.
    if (fpsPager != null && fpsPager.getAdapter() != null) {
      int position = 0;

      List<String> items = ((SettingsPagerAdapter) fpsPager.getAdapter()).getItems();
      for (int i = 0; i < items.size(); i++) {
        String item = items.get(i);
        if (item.equals(title)) {
          position = i;
          break;
        }
      }

      if (fpsPager.getCurrentItem() != position) {
        suppressFpsEvent = true;
        fpsPager.setCurrentItem(position, false);
      }
    }

    scheduleFovBind(presenter.getCameraSettings());
  }

  /**
   * Same matching and suppression as selectVideoResolution; this end of the chain schedules no
   * further bind.
   */
  @Override public void selectVideoFov(String title) {
    if (!isAdded()) return;

    hideProgress();

    if (fovPager == null || fovPager.getAdapter() == null) return;

    int position = 0;

    List<String> items = ((SettingsPagerAdapter) fovPager.getAdapter()).getItems();
    for (int i = 0; i < items.size(); i++) {
      String item = items.get(i);
      if (item.equals(title)) {
        position = i;
        break;
      }
    }

    if (fovPager.getCurrentItem() != position) {
      suppressFovEvent = true;
      fovPager.setCurrentItem(position, false);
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
   * FLAG_IGNORE_VIEW_SETTING makes the tap vibrate even when haptic feedback is turned off on the
   * view.
   */
  private void performHaptic(View view) {
    view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
  }

  /**
   * Pager adapter that inflates one text page per string; instantiateItem returns the inflated
   * view as the page key, so isViewFromObject compares by identity and destroyItem removes that
   * view.
   */
  private class SettingsPagerAdapter extends PagerAdapter {
    private Context context;
    private List<String> items;

    private SettingsPagerAdapter(Context context, List<String> items) {
      this.context = context;
      this.items = items;
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {
      LayoutInflater layoutInflater = LayoutInflater.from(context);
      String item = items.get(position);
      ViewGroup layout = (ViewGroup) layoutInflater.inflate(
        R.layout.recording_settings_view_pager_item, container, false);

      TextView valueTextView = (TextView) layout.findViewById(R.id.tv_value);
      valueTextView.setText(item);
      container.addView(layout);

      return layout;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override public int getCount() {
      return items.size();
    }

    /**
     * Returns the backing list; the select methods search it to turn a confirmed title into a page
     * position.
     */
    public List<String> getItems() {
      return items;
    }

    @Override public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }
  }
}
