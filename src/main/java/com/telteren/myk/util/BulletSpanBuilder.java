/*
 * Builds one styled text block from several strings, giving each string its own bullet indented by
 * the given margin and separating items with a blank line.
 */
package com.telteren.myk.util;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;

public class BulletSpanBuilder {

    public static SpannableStringBuilder createBulletList(int margin, String... chars) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String text = null;
        for (int i = 0; i < chars.length; i++) {
            text = chars[i];
            final SpannableString spannableText = new SpannableString(text);
            // The span covers exactly this item's characters; exclusive bounds keep text inserted
            // at either edge, such as the separator that follows, outside the bullet.
            spannableText.setSpan(new BulletSpan(margin), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spannableText);
            // The separator goes only between items. Three strings give item, blank line, item,
            // blank line, item, with no trailing break. An empty argument list returns an empty
            // builder.
            if (i + 1 < chars.length) {
                final SpannableString spannableTextLn = new SpannableString("\n\n");
                builder.append(spannableTextLn);
            }
        }
        return builder;
    }
}
