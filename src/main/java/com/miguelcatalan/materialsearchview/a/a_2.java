package com.miguelcatalan.materialsearchview.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;

import androidx.core.h.t;
import androidx.core.h.y;

/**
 * Class for handling the animations
 */
public class a_2 {


    public static int a = 150;
    public static int b = 400;
    public static int c = 800;

    /**
     * Fades the view in over the given duration. The callback is optional here, and without it no
     * listener is attached.
     */
    public static void a(final View view, int duration, final a_3 callback) {
        view.setVisibility(View.VISIBLE);
        // The view is visible but fully transparent, so it starts from alpha 0.
        view.setAlpha(0f);
        y listener = null;
        if (callback != null) {
            listener = new y() {
                public void a(View view) {
                    // The drawing cache is enabled only when the callback returns false. Returning
                    // true means the callback has handled it.
                    if (!callback.a(view))
                        view.setDrawingCacheEnabled(true);
                }

                public void b(View view) {
                    if (!callback.b(view))
                        view.setDrawingCacheEnabled(false);
                }

                public void c(View view) {

                }
            };
        }

        t.n(view)
                .a(1f)
                .a(duration)
                .a(listener);
    }

    public static void a(final View view, final a_3 callback) {
        // The reveal centre sits 24dp in from the right edge, halfway down. For example, 1080px
        // wide at density 3 gives x = 1080 - 72 = 1008.
        int x = view.getWidth() - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, view.getResources().getDisplayMetrics());
        int y = view.getHeight() / 2;
        Animator anim = ViewAnimationUtils.createCircularReveal(view, x, y, 0f, (float) Math.max(view.getWidth(), view.getHeight()));

        view.setVisibility(View.VISIBLE);

        // The callback is used here without a null check and its return values are ignored, so
        // this overload needs a non-null callback.
        anim.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                callback.a(view);
            }

            public void onAnimationEnd(Animator animation) {
                callback.b(view);
            }

            public void onAnimationCancel(Animator animation) {
                callback.c(view);
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.start();
    }

    /**
     * The boolean results are read only by the fade overload.
     */
    public interface a_3 {
        boolean a(View view);

        boolean b(View view);

        boolean c(View view);
    }
}
