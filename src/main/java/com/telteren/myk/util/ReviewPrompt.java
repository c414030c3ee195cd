/*
 * Decides when to ask for a rating and runs the dialog. promptForRating checks billing, review
 * state and the session count; showRatingDialog collects a star rating, and the rating given then
 * opens either the store listing or a review mail. grantReviewBonus adds the remotely configured
 * number of bonus downloads to the stored FreeUserLimitation and tells the user.
 */
package com.telteren.myk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telteren.myk.R;
import com.telteren.myk.model.FreeUserLimitation;

/**
 * Shows the in-app rating dialog to users without billing and grants download bonuses for
 * reviewing, with state kept in VideoPreferencesStore.
 */
public class ReviewPrompt {
    private Activity activity;
    private VideoPreferencesStore preferences;
    private RemoteConfigFlags freeLimitTracker;

    public ReviewPrompt(Activity activity) {
        this.activity = activity;
        this.preferences = new VideoPreferencesStore(activity);
        this.freeLimitTracker = new RemoteConfigFlags();
    }

    private void showRatingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.rating_bar_layout, null);
        builder.setView(view);
        // Not cancelable, so Back or a tap outside cannot close it; the dialog ends only through
        // its own buttons.
        builder.setCancelable(false);
        final RatingBar ratingBar = view.findViewById(R.id.rating_bar);
        final TextView ratingNot = view.findViewById(R.id.tv_rate_not_now);
        final TextView titleTv = view.findViewById(R.id.tv_title);
        final TextView messageTv = view.findViewById(R.id.tv_rate_in_app_store);
        final LinearLayout verificationLayout = view.findViewById(R.id.verification_layout);
        final TextView yesBtn = view.findViewById(R.id.tv_submit);
        final TextView cancelBtn = view.findViewById(R.id.tv_cancel);

        final AlertDialog dialog = builder.create();
        // A transparent window background lets the inflated layout draw its own background.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        titleTv.setText(R.string.app_review_title);
        messageTv.setText(R.string.app_review_message);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, final float rating, boolean fromUser) {
                ratingNot.setVisibility(View.GONE);
                verificationLayout.setVisibility(View.VISIBLE);

                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marked reviewed before the branch, so any submitted rating stops future
                        // prompts; a rating of 0, or one from 4 up to below 5, does nothing
                        // further.
                        preferences.setAppReviewed(true);
                        dialog.dismiss();
                        // top rating goes to the store, low ratings to a feedback mail
                        if(rating == 5) {
                            openPlayStore();
                        } else if(rating > 0 && rating < 4) {
                            sendReviewMail();
                        }
                    }
                });
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            }
        });

        ratingNot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses without marking the app reviewed, so the dialog comes back on a later
                // qualifying session.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void openPlayStore() {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // Request code 4567 identifies the store visit in the activity's onActivityResult.
        final int REQUEST_CODE = 4567;
        activity.startActivityForResult(goToMarket, REQUEST_CODE);
    }

    private void sendReviewMail() {
        SupportMailer.sendReviewMail(activity);
    }

    public boolean promptForRating(boolean forceCheck) {
        // Users who have billing or who already reviewed are never prompted, even when forceCheck
        // is true.
        if (preferences.isInAppBilling() || preferences.isAppReviewed()) {
            return false;
        }
        long currentSessions = preferences.getSessionsCount();
        // Shows on every tenth session count, such as 10, 20 and 30, and also at 0; forceCheck
        // skips only this count test. The return value says whether the dialog was shown.
        if ((currentSessions % 10 == 0) || forceCheck) {
            showRatingDialog();
            return true;
        }
        return false;
    }

    /**
     * There is no once-only guard here: each call adds the gain again and shows the message, so
     * callers decide when a review has earned the bonus.
     */
    public void grantReviewBonus() {
        int gain = freeLimitTracker.getDownloadsGainForReview();
        addBonusDownloads(gain);
        UiUtils.showMessageDialog(activity,
                activity.getString(R.string.congratulation),
                String.format(activity.getString(R.string.five_more_free_download_message_for_review), gain),
                null);
    }

    private void addBonusDownloads(int downloadCount) {
        // Reads the stored limits, increments them and saves them back, so the new bonus adds to
        // whatever was already stored.
        FreeUserLimitation freeUserLimitation = preferences.getFreeUserLimitation();
        freeUserLimitation.setBonusDownloadCount(freeUserLimitation.getBonusDownloadCount() + downloadCount);
        preferences.saveFreeUserLimitation(freeUserLimitation);
    }
}
