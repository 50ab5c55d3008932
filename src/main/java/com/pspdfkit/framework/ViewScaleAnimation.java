package com.pspdfkit.framework;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

/**
 * Supplies a Completable that scales a view up from 0 or down from 1 and completes when the
 * animation ends. Subscribing makes the view visible, resets its scale to the start value and
 * animates both axes to the end value. A scale-down leaves the view GONE on completion, a scale-up
 * leaves it visible at full size, and a view already at the end scale completes at once without
 * animating.
 */
public class ViewScaleAnimation implements CompletableOnSubscribe {
    private final View view;
    private final ScaleMode mode;
    private final long duration;
    private final Interpolator decelerateInterpolator = new DecelerateInterpolator();
    /**
     * Scale-down uses the decelerating interpolator and scale-up the accelerating one.
     */
    private final Interpolator accelerateInterpolator = new AccelerateInterpolator();

    public ViewScaleAnimation(View view, ScaleMode mode, long duration) {
        this.view = view;
        this.mode = mode;
        this.duration = duration;
    }

    private void onAnimationEnd(CompletableEmitter e) {
        if (mode == ScaleMode.SCALE_DOWN) {
            // A view scaled to zero is hidden so it no longer takes part in layout.
            view.setVisibility(View.GONE);
        }
        e.onComplete();
    }

    @Override
    public void subscribe(final CompletableEmitter e) throws Exception {
        // Made visible first, so a scale-up from a hidden view is shown.
        view.setVisibility(View.VISIBLE);

        final float startScale = mode == ScaleMode.SCALE_DOWN ? 1 : 0;
        final float endScale = mode == ScaleMode.SCALE_DOWN ? 0 : 1;

        // Both axes must already be at the end scale for the animation to be skipped.
        if (view.getScaleX() == endScale && view.getScaleY() == endScale) {
            if (mode == ScaleMode.SCALE_DOWN) {
                view.setVisibility(View.GONE);
            }
            e.onComplete();
            return;
        }

        // Starting from a fixed scale means a view left partway by an earlier animation restarts
        // from 0 or 1.
        view.setScaleX(startScale);
        view.setScaleY(startScale);

        ViewPropertyAnimatorCompat animator = ViewCompat.animate(view)
                  .scaleX(endScale)
                  .scaleY(endScale)
                  .setDuration(duration);
        // The emitter completes only in the end action.
        animator.setInterpolator(mode == ScaleMode.SCALE_DOWN ? decelerateInterpolator : accelerateInterpolator)
                  .withEndAction(() -> ViewScaleAnimation.this.onAnimationEnd(e));
    }

    public enum ScaleMode {
        SCALE_DOWN, SCALE_UP
    }
}
