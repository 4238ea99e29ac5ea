/*
 * Provides two view animations: a fade-in using the ViewCompat property animator, and a circular
 * reveal centred near the right edge. Both make the view visible first and report progress to an
 * AnimationListener.
 */
package com.miguelcatalan.materialsearchview.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

/**
 * Class for handling the animations
 */
public class AnimationUtil {


    /**
     * Durations in milliseconds, as passed to setDuration in fadeInView.
     */
    public static int ANIMATION_DURATION_SHORT = 150;
    public static int ANIMATION_DURATION_MEDIUM = 400;
    public static int ANIMATION_DURATION_LONG = 800;

    public static void fadeInView(final View view, int duration, final AnimationListener callback) {
        view.setVisibility(View.VISIBLE);
        // Starting from alpha 0 keeps the view transparent until the fade brings it to full
        // opacity.
        view.setAlpha(0f);
        ViewPropertyAnimatorListener listener = null;
        // With a null callback no listener is set. A callback returning false turns the drawing
        // cache on for the animation and off at its end, while returning true leaves the cache
        // alone. Cancellation is not forwarded.
        if (callback != null) {
            listener = new ViewPropertyAnimatorListener() {
                public void onAnimationStart(View view) {
                    if (!callback.onAnimationStart(view))
                        view.setDrawingCacheEnabled(true);
                }

                public void onAnimationEnd(View view) {
                    if (!callback.onAnimationEnd(view))
                        view.setDrawingCacheEnabled(false);
                }

                public void onAnimationCancel(View view) {

                }
            };
        }

        ViewCompat.animate(view)
                .alpha(1f)
                .setDuration(duration)
                .setListener(listener);
    }

    public static void reveal(final View view, final AnimationListener callback) {
        // The centre sits 24dp inside the right edge at half height, so a 400px-wide view at
        // density 2 gives x = 400 - 48 = 352. The radius grows from 0 to the larger of width and
        // height.
        int x = view.getWidth() - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, view.getResources().getDisplayMetrics());
        int y = view.getHeight() / 2;
        Animator anim = ViewAnimationUtils.createCircularReveal(view, x, y, 0f, (float) Math.max(view.getWidth(), view.getHeight()));

        // Made visible after the animator is created and before it starts, so the reveal is what
        // brings the view into sight.
        view.setVisibility(View.VISIBLE);

        // The callback is used here without a null check and its return values are ignored, so
        // reveal needs a non-null callback.
        anim.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                callback.onAnimationStart(view);
            }

            public void onAnimationEnd(Animator animation) {
                callback.onAnimationEnd(view);
            }

            public void onAnimationCancel(Animator animation) {
                callback.onAnimationCancel(view);
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.start();
    }

    /**
     * The boolean results are read only by fadeInView.
     */
    public interface AnimationListener {
        boolean onAnimationStart(View view);

        boolean onAnimationEnd(View view);

        boolean onAnimationCancel(View view);
    }
}
