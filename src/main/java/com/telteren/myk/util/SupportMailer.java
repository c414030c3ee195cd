/*
 * Opens a mail chooser addressed to the support recipients taken from resources, either with a
 * file attached through FileProvider or with a review body. Both paths use launchMailChooser to
 * set the action, subject and recipients.
 */
package com.telteren.myk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.telteren.myk.R;

import java.io.File;

public final class SupportMailer {

    public static void sendFileByMail(Context context, File file) {
        Intent emailIntent = new Intent();
        emailIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.contact_support_mail_body));
        // The authority must match a FileProvider declared in the manifest, or getUriForFile
        // throws IllegalArgumentException; the read grant lets the chosen mail app open the
        // content URI.
        emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.telteren.myk", file));
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        launchMailChooser(emailIntent, context);
    }

    public static void sendReviewMail(Context context) {
        Intent emailIntent = new Intent();
        emailIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.review_mail_body));
        launchMailChooser(emailIntent, context);
    }

    private static void launchMailChooser(Intent emailIntent, Context context) {
        emailIntent.setAction(Intent.ACTION_VIEW);
        emailIntent.setType("message/rfc822");
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.contact_support_mail_subject));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, context.getResources().getStringArray(R.array.contact_support_email_to_array));
        // Checks that some activity can handle the intent before starting the chooser, and shows a
        // toast instead when none can.
        if (emailIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.contact_support_email_chooser_title)));
        } else {
            Toast.makeText(context, "No Email client found", Toast.LENGTH_SHORT).show();
        }
    }
}
