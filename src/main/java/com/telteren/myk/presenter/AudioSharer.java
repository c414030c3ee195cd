/*
 * Shares a stored audio file through the system share sheet by turning its path into a content URI
 * and launching a chooser from the view's fragment. It also reports whether the in-app purchase
 * flag is set.
 */
package com.telteren.myk.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.telteren.myk.R;
import com.telteren.myk.util.VideoPreferencesStore;
import com.telteren.myk.view.FragmentContainerView;

import java.io.File;

import timber.log.Timber;

public class AudioSharer {

    private final FragmentContainerView view;
    private final VideoPreferencesStore prefs;

    public AudioSharer(FragmentContainerView view) {
        this.view = view;
        prefs = new VideoPreferencesStore(view.getContext());
    }

    public void shareAudio(String fileName) {
        final Context context = view.getContext();
        if (context != null) {
            // The file must lie under a path that the provider registered with this authority
            // exposes, or getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(context, "com.telteren.myk", new File(fileName));

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("audio/*");
            // The read grant lets whichever app the user picks open the content URI without
            // storage permission.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

            view.provideFragment()
                    .startActivity(Intent.createChooser(shareIntent, view.getContext().getResources().getString(R.string.share)));
        } else {
            // With no context, nothing is shared and the call only logs.
            Timber.d("AudioPlayerFragment => shareAudio : context was null");
        }
    }

    public boolean isPremium() {
        return prefs.isInAppBilling();
    }

}
