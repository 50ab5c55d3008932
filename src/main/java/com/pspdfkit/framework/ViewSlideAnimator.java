/*
 * Animates a SlidingView in and out from below its bottom edge and changes its visible height,
 * either by sliding it with translationY or by feeding interpolated heights to setAnimatedHeight.
 * Every entry point that animates first cancels whatever is running and then calls
 * onAnimationStarted. Each animation reports onAnimationFinished when it ends, and slide in and
 * slide out then also report onShown or onHidden. Translation moves run on the view's property
 * animator, while height changes use a single ValueAnimator kept in a field so it can be cancelled
 * later.
 */
package com.pspdfkit.framework;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

/** Utility class to animate {@link SlidingView}s. */
class ViewSlideAnimator {

    /** The view this view slide animator is animating. */
    private final SlidingView view;

    /** The value animator that is used for animateTo() animations */
    private ValueAnimator animator;

    /**
     * Creates a slide view animator for the given view.
     *
     * @param view View to be animated.
     */
    ViewSlideAnimator(SlidingView view) {
        this.view = view;
    }

    /** Slides the view in from below its bottom edge. */
    void slideIn() {
        cancelAnimation();

        this.view.onAnimationStarted();
        this.view.animate().setInterpolator(new FastOutLinearInInterpolator()).setDuration(150);

        // The view starts fully below the bottom edge, offset by its own height, and slides up to
        // its resting position at 0 over 150 ms.
        this.view.setTranslationY(view.getHeight());
        this.view.animate().translationY(0f);
        ViewCompat.animate(this.view)
                .withEndAction(
                        new Runnable() {
                            @Override
                            public void run() {
                                finishShow();
                            }
                        });
    }

    public void cancelAnimation() {
        this.view.animate().cancel();

        // The field is null until the first height animation, so only an existing one is
        // cancelled.
        if (this.animator != null) {
            this.animator.cancel();
        }
    }

    void slideOut() {
        cancelAnimation();

        this.view.onAnimationStarted();
        this.view.animate().setInterpolator(new FastOutSlowInInterpolator()).setDuration(150);

        // Moves the view down by its full height, so it ends just out of sight below its original
        // place.
        this.view.animate().translationY(this.view.getHeight());
        ViewCompat.animate(this.view)
                .withEndAction(
                        new Runnable() {
                            @Override
                            public void run() {
                                finishHide();
                            }
                        });
    }

    /**
     * Animates the resize of the {@link SlidingView}.
     *
     * @param heights List of heights to animate to.
     */
    void animateTo(int... heights) {
        // OvershootInterpolator runs slightly past the last height before settling; animateTo(100,
        // 300) briefly climbs above 300 and then ends at 300.
        animateValues(200, new OvershootInterpolator(), heights);
    }

    /**
     * @param durationInMilliseconds Duration of animation.
     * @param interpolator Time interpolator that defines the velocity of the animation.
     * @param values List of values the animator should animate.
     */
    private void animateValues(
            int durationInMilliseconds,
            Interpolator interpolator,
            int... values) {
        cancelAnimation();

        this.view.onAnimationStarted();
        this.animator = ValueAnimator.ofInt(values);
        if (interpolator != null) {
            this.animator.setInterpolator(interpolator);
        }

        this.animator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        ViewSlideAnimator.this.onAnimationUpdate(valueAnimator);
                    }
                });
        this.animator.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        ViewSlideAnimator.this.view.onAnimationFinished();
                    }
                });
        this.animator.setDuration(durationInMilliseconds);
        this.animator.start();
    }

    private void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Each frame's interpolated int becomes the view's animated height; the cast matches the
        // Integer values produced by ofInt.
        this.view.setAnimatedHeight((int) valueAnimator.getAnimatedValue());
    }

    void transitionToHeight(final int previousHeight, final int newHeight, final boolean animate) {
        final int globalHeight = view.getHeight();
        // Growing always animates, whatever animate says. With a view height of 500, previous 200
        // and new 400, the view starts translated by 300 px and slides up to 0.
        if (newHeight > previousHeight) {
            this.cancelAnimation();
            this.view.onAnimationStarted();
            this.view.setTranslationY(globalHeight - previousHeight);
            ViewCompat.animate(this.view)
                    .setInterpolator(new DecelerateInterpolator())
                    .translationY(0)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            view.onAnimationFinished();
                        }
                    });
        } else if (newHeight < previousHeight && !animate) {
            // Shrinking without animate, with view height 500, previous 400 and new 200, slides
            // from 100 down to 300, and then applyHeight(200) takes over. Equal heights, or
            // shrinking with animate set, change nothing here.
            this.cancelAnimation();
            this.view.onAnimationStarted();
            this.view.setTranslationY(globalHeight - previousHeight);
            ViewCompat.animate(this.view)
                    .setInterpolator(new DecelerateInterpolator())
                    .translationY(globalHeight - newHeight)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            applyHeight(newHeight);
                        }
                    });
        }
    }

    private void applyHeight(int newHeight) {
        // Once the measured height matches the new size the offset is no longer needed, so
        // translation resets to 0 before the finish is reported.
        this.view.setMeasuredHeight(newHeight);
        this.view.setTranslationY(0);
        this.view.onAnimationFinished();
    }

    private void finishShow() {
        this.view.onAnimationFinished();
        this.view.onShown();
    }

    private void finishHide() {
        this.view.onAnimationFinished();
        this.view.onHidden();
    }
}
