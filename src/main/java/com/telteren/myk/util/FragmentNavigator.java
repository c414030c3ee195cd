/*
 * Static helpers that open screens by adding fragments into R.id.container and that pop the
 * fragment back stack. Every show method except showMain goes through addFragmentToBackStack, so
 * the new screen sits on top of the current ones and Back removes it. The entries named there for
 * mix selection, mixed videos and media download are the ones the pop methods later return to.
 * Each transaction uses commit(), which throws IllegalStateException once the activity has saved
 * its state.
 */
package com.telteren.myk.util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.telteren.myk.R;
import com.telteren.myk.model.CameraMediaProxy;
import com.telteren.myk.model.LocalMediaFile;
import com.telteren.myk.model.TelemetrySettings;
import com.telteren.myk.model.VideoEditorMediaParamModel;
import com.telteren.myk.settings.BackActionFragment;
import com.telteren.myk.settings.CameraSettingsDetailsFragment;
import com.telteren.myk.settings.DefaultFragment;
import com.telteren.myk.settings.DownloadQueueFragment;
import com.telteren.myk.settings.FileManagerFragment;
import com.telteren.myk.settings.MainFragment;
import com.telteren.myk.settings.MediaDownloadFragment;
import com.telteren.myk.settings.MediaFilesFragment;
import com.telteren.myk.settings.MixSelectionFragment;
import com.telteren.myk.settings.MixedVideoFilesFragment;
import com.telteren.myk.settings.MixingFragment;
import com.telteren.myk.settings.PairingFragment;
import com.telteren.myk.settings.PreviewFragment;
import com.telteren.myk.settings.ProMembershipFragment;
import com.telteren.myk.settings.QuickTourFragment;
import com.telteren.myk.settings.SettingsFragment;
import com.telteren.myk.settings.TagFragment;
import com.telteren.myk.settings.ThirdFragment;
import com.telteren.myk.settings.VideoEditorFragment;
import com.telteren.myk.settings.VideoPlayerFragment;

import java.util.Map;
import java.util.Set;

public class FragmentNavigator {
    /**
     * Issues one popBackStack for each entry counted before the loop; each pop is queued and runs
     * later, so the count does not shrink while the loop runs.
     */
    public static void popAllBackStack(FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            final int backStackEntryCount = fragmentManager.getBackStackEntryCount();
            for (int i = 0; i < backStackEntryCount; i++) {
                fragmentManager.popBackStack();
            }
        }
    }

    /**
     * Hands off to the activity's own back handling; a null activity is ignored.
     */
    public static void navigateBack(Activity activity) {
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    public static void showProMembership(FragmentManager fragmentManager,
                                         Fragment targetFragment,
                                         Map<String, String> items, String title) {
        Fragment fragment = ProMembershipFragment.newInstance(items, title);
        // Request code 1234 identifies results sent back to targetFragment.
        fragment.setTargetFragment(targetFragment, 1234);
        addFragment(fragmentManager, fragment);
    }

    public static void openWebPage(FragmentManager fragmentManager, String toolbarTitle, int webViewType) {
        final Fragment fragment = BackActionFragment.newInstance(toolbarTitle, webViewType);
        addFragment(fragmentManager, fragment);
    }

    /**
     * Pops only when an entry exists, so an empty stack or a null manager is a no-op.
     */
    public static void popBackStackIfAny(FragmentManager fragmentManager) {
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * add() keeps the fragments already in the container alive beneath the new one. backString
     * names the back-stack entry (null gives an unnamed entry), and the pop methods below find
     * entries by this name.
     */
    static void addFragmentToBackStack(FragmentManager fragmentManager, Fragment fragment, String backString) {
        fragmentManager.beginTransaction()
                .add(R.id.container, fragment)
                .addToBackStack(backString)
                .commit();
    }

    static void addFragment(FragmentManager fragmentManager, Fragment fragment) {
        addFragmentToBackStack(fragmentManager, fragment, null);
    }

    /**
     * Adds the main screen without a back-stack entry, so Back never removes it; the tag lets it
     * be found later with findFragmentByTag.
     */
    public static void showMain(FragmentManager fm) {
        Fragment fragment = MainFragment.newInstance();
        String tag = "main_tag";
        fm.beginTransaction()
                .add(R.id.container, fragment, tag)
                .commit();
    }

    public static void showSettings(FragmentManager fm, Fragment targetFragment) {
        Fragment fragment = SettingsFragment.newInstance();
        // Request code 2345 marks results that the settings screen sends back to targetFragment.
        fragment.setTargetFragment(targetFragment, 2345);
        addFragment(fm, fragment);
    }

    public static void showAbout(FragmentManager fm) {
        addFragment(fm, DefaultFragment.newInstance());
    }

    public static void showCameraSettingDetails(FragmentManager fm, String title, int cameraSettingsType) {
        addFragment(fm, CameraSettingsDetailsFragment.newInstance(title, cameraSettingsType));
    }

    public static void showCameraPreview(FragmentManager fm, int mode) {
        addFragment(fm, PreviewFragment.newInstance(mode));
    }

    public static void showFileManager(FragmentManager fm) {
        addFragment(fm, FileManagerFragment.newInstance());
    }

    public static void showMediaFiles(FragmentManager fm, int mediaType) {
        Fragment fragment = MediaFilesFragment.newInstance(mediaType);
        addFragment(fm, fragment);
    }

    public static void showAudioPlayer(FragmentManager fm, String audioPath) {
        addFragment(fm, TagFragment.newInstance(audioPath));
    }

    public static void showVideoPlayer(FragmentManager fm, String videoPath, int calledFrom, boolean isMixed) {
        addFragment(fm, VideoPlayerFragment.newInstance(videoPath, calledFrom, isMixed));
    }

    public static void showVideoEditor(FragmentManager fm, VideoEditorMediaParamModel videoEditorMediaParamModel, int calledFrom) {
        addFragment(fm, VideoEditorFragment.newInstance(videoEditorMediaParamModel, calledFrom));
    }

    /**
     * Records the entry under mix_selection_tag so that popMixSelection can return to this screen.
     */
    public static void showMixSelection(FragmentManager fm, int calledFrom, String videoPath) {
        String tag = "mix_selection_tag";
        Fragment fragment = MixSelectionFragment.newInstance(calledFrom, videoPath);
        addFragmentToBackStack(fm, fragment, tag);
    }

    /**
     * Named mixed_videos_tag so that popMixedVideos can return to this screen.
     */
    public static void showMixedVideos(FragmentManager fm) {
        String tag = "mixed_videos_tag";
        Fragment fragment = MixedVideoFilesFragment.newInstance();
        addFragmentToBackStack(fm, fragment, tag);
    }

    public static void showMixer(FragmentManager fm, LocalMediaFile video, LocalMediaFile audio, TelemetrySettings telemetrySettings, int calledFrom) {
        Fragment fragment = MixingFragment.newInstance(video, audio, telemetrySettings, calledFrom);
        addFragment(fm, fragment);
    }

    /**
     * Opens the same screen as showMixer, but also passes startTime, endTime, wavePosition and
     * both volumes, with true as the final argument.
     */
    public static void showManualMixer(FragmentManager fm, LocalMediaFile video, LocalMediaFile audio, TelemetrySettings telemetrySettings, int calledFrom,
                                              Long startTime, Long endTime, Long wavePosition, Float embeddedVolume, Float audioVolume) {
        Fragment fragment = MixingFragment.newInstance(video, audio, telemetrySettings, calledFrom, startTime, endTime, wavePosition, embeddedVolume, audioVolume, true);
        addFragment(fm, fragment);
    }

    public static void showMediaDownload(FragmentManager fm) {
        String tag = "media_download_tag";
        Fragment fragment = MediaDownloadFragment.newInstance();
        addFragmentToBackStack(fm, fragment, tag);
    }

    public static void showPairing(FragmentManager fm) {
        addFragment(fm, PairingFragment.newInstance());
    }

    public static void showLegacyCameraGuide(FragmentManager fm) {
        addFragment(fm, ThirdFragment.newInstance());
    }

    public static void showDownloadQueue(FragmentManager fm, Set<CameraMediaProxy> selectedItems, int calledFrom, String audioPath, boolean telemetry) {
        addFragment(fm, DownloadQueueFragment.newInstance(selectedItems, calledFrom, audioPath, telemetry));
    }

    public static void showQuickTour(FragmentManager fm, int type) {
        addFragment(fm, QuickTourFragment.newInstance(type));
    }

    /**
     * With flags 0, this pops every entry above the one named mix_selection_tag and keeps that
     * entry, so mix selection is on top again; if no entry has that name, nothing is popped.
     */
    public static void popMixSelection(FragmentManager fm) {
        fm.popBackStack("mix_selection_tag", 0);
    }

    /**
     * Same rule as popMixSelection, applied to the mixed videos entry.
     */
    public static void popMixedVideos(FragmentManager fm) {
        fm.popBackStack("mixed_videos_tag", 0);
    }

    /**
     * Same rule as popMixSelection, applied to the media download entry.
     */
    public static void popMediaDownload(FragmentManager fm) {
        fm.popBackStack("media_download_tag", 0);
    }
}
