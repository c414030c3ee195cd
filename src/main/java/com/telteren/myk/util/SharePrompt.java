/*
 * Asks users without billing to share the app and launches a plain-text share chooser with the
 * store link. Sharing grants bonus downloads, gated by the last share time stored in
 * VideoPreferencesStore.
 */
package com.telteren.myk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.ShareCompat;

import com.telteren.myk.R;
import com.telteren.myk.model.FreeUserLimitation;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneOffset;

public class SharePrompt {
    private Activity activity;
    private VideoPreferencesStore preferences;
    private RemoteConfigFlags freeLimitTracker;

    public SharePrompt(Activity activity) {
        this.activity = activity;
        this.preferences = new VideoPreferencesStore(activity);
        this.freeLimitTracker = new RemoteConfigFlags();
    }

    public void promptShareIfEligible() {
        // Billing users are skipped, and that is the only check, so every call for a free user
        // shows the dialog.
        if (preferences.isInAppBilling()) {
            return;
        }
        showSharePrompt();
    }

    private void showSharePrompt() {
        // When downloads are limited, the message names the bonus count; otherwise a plain
        // invitation is shown.
        new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(R.string.share_prompt_title)
                .setMessage(freeLimitTracker.isDownloadsLimited() ? activity.getString(R.string.share_prompt_subtitle_restricted, freeLimitTracker.getDownloadsGainForShare()) : activity.getString(R.string.share_prompt_subtitle))
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes only launches the share chooser; the bonus is granted separately
                        // through grantShareBonusWithMessage.
                        shareApp();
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

    private boolean grantShareBonus(int downloadCount) {
        Instant now = Instant.now();
        // Both instants become local dates in the device's default zone, so month boundaries
        // follow the device clock.
        LocalDate todayMonth = now.atZone(ZoneOffset.systemDefault()).toLocalDate();
        long lastReportedFromPref = preferences.getAppShareDate();
        Instant instant = Instant.ofEpochMilli(lastReportedFromPref);
        LocalDate lastReportedMonth = instant.atZone(ZoneOffset.systemDefault()).toLocalDate();

        // the bonus is granted at most once per calendar month
        boolean newMonth = (lastReportedFromPref == 0) ||
                (todayMonth.getYear() > lastReportedMonth.getYear()) ||
                (todayMonth.getMonthValue() > lastReportedMonth.getMonthValue());
        // A stored 0 means there was no earlier share. For example, a last share in March gives
        // false later in March, and true in April of the same year or in any month of a later
        // year. The stored time is updated only when the bonus is granted.
        if (newMonth)  {
            preferences.setAppShareDate(now.toEpochMilli());
            FreeUserLimitation freeUserLimitation = preferences.getFreeUserLimitation();
            freeUserLimitation.setBonusDownloadCount(freeUserLimitation.getBonusDownloadCount() + downloadCount);
            preferences.saveFreeUserLimitation(freeUserLimitation);
        }
        return newMonth;
    }

    public void grantShareBonusWithMessage() {
        int gain = freeLimitTracker.getDownloadsGainForShare();
        boolean granted = grantShareBonus(gain);
        // Shows the message only when a bonus was added, so a second share in the same month
        // produces no message.
        if (granted) {
            UiUtils.showMessageDialog(activity,
                    activity.getString(R.string.congratulation),
                    String.format(activity.getString(R.string.five_more_free_download_message_for_share), gain),
                    null);
        }
    }

    public void shareApp() {
        Intent sendIntent = ShareCompat.IntentBuilder.from(activity)
                .setType("text/plain")
                .setChooserTitle(activity.getString(R.string.share_app_title))
                .setText("http://play.google.com/store/apps/details?id=" + activity.getPackageName())
                .createChooserIntent();

        // Request code 5678 lets the activity identify the share chooser's result in
        // onActivityResult.
        final int SHARE_REQUEST_CODE = 5678;
        activity.startActivityForResult(sendIntent, SHARE_REQUEST_CODE);
    }
}
