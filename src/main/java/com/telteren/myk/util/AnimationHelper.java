/*
 * Makes a view blink indefinitely by fading its alpha from fully transparent to opaque and back,
 * with each half-cycle lasting the given duration in milliseconds.
 */
package com.telteren.myk.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public final class AnimationHelper {

    public static void startPulse(final View view, int duration) {
        Animation pulse = new AlphaAnimation(0.0f, 1.0f);
        pulse.setDuration(duration); //You can manage the blinking time with this parameter
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        view.startAnimation(pulse);
    }
}
