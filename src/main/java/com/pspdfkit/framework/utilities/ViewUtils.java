package com.pspdfkit.framework.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pspdfkit.R;

/**
 * Utility functions for views in general.
 */
public class ViewUtils {

    /**
     * Convert dip units to pixel units.
     *
     * @param context An Android context
     * @param dip     The number of density-independent pixels
     * @return The number of hardware pixels that correspond to the given number of DIP.
     */
    public static int dipToPx(Context context, int dip) {
        // The cast truncates instead of rounding: 3 dip at density 1.5 is 4.5 px and returns 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dip,
                context.getResources().getDisplayMetrics());
    }

    public static void setLeftToRight(View view) {
        view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    public static boolean isRtl(Context context) {
        // A null context counts as left to right.
        return context != null && (context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Convert dip units to pixel units, without rounding.
     */
    public static float dipToPxFloat(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Load a drawable resource and wrap it so it can be tinted.
     *
     * @param iconResId - drawable resource id.
     * @return - wrapped drawable, or {@code null} if it could not be loaded.
     */
    @Nullable
    public static Drawable loadWrappedDrawable(@NonNull Context context, @DrawableRes int iconResId) {
        // Resource id 0 never names a drawable, so null is returned without a lookup.
        if (iconResId == 0) {
            return null;
        }

        final Drawable drawable = AppCompatResources.getDrawable(context, iconResId);
        if (drawable == null) {
            return null;
        }
        // mutate() keeps a later tint from reaching other users of the same cached drawable.
        return DrawableCompat.wrap(drawable.mutate());
    }

    public static void runOnPreDraw(@NonNull final View view, @NonNull final ViewTreeObserver.OnPreDrawListener listener) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing itself before delegating makes the callback run once; the listener's
                // result still decides whether this frame draws.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return listener.onPreDraw();
            }
        });
    }

    public static void runOnGlobalLayout(@NonNull final View view, @NonNull final ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // One-shot: the observer is detached before the listener runs, so later layouts do
                // not call it again.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                listener.onGlobalLayout();
            }
        });
    }

    /**
     * Cross-fade the background of a view (e.g. a button) from whatever the current state is to another background.
     *
     * @param view        The view to set the background on.
     * @param background  The background to set.
     * @param animationMs The time in ms the animation should take.
     */
    public static void crossfadeBackground(@NonNull View view, @NonNull Drawable background, int animationMs) {
        Drawable oldDrawable = view.getBackground();
        if (oldDrawable == null) {
            // TransitionDrawable needs two layers, so a missing background fades in from
            // transparent.
            oldDrawable = new ColorDrawable(Color.TRANSPARENT);
        }
        final TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{oldDrawable, background});
        drawable.startTransition(animationMs);
        ViewCompat.setBackground(view, drawable);
    }

    /**
     * @return The {@code FragmentManager} for the activity of the given context.
     * Returns {@code null} if the context was not bound to a {@code FragmentActivity}.
     */
    @Nullable
    public static FragmentManager getSupportFragmentManager2(@NonNull Context context) {
        final Activity activity = findActivity(context);
        // Plain activities and contexts without an activity both give null.
        return activity instanceof FragmentActivity ? ((FragmentActivity) activity).getSupportFragmentManager() : null;
    }

    /**
     * Check if a {@code MotionEvent} is inside of the bounds of the given view.
     *
     * @param view  The view to check if the event is inside.
     * @param event The event that should be checked with the given view.
     * @return The event has coordinates inside {@code view}'s bounds.
     */
    public static boolean isPointInView(@NonNull View view, @NonNull MotionEvent event) {
        final float eventX = event.getX();
        final float eventY = event.getY();
        // Compares the event in the parent's coordinates with the view's frame; right and bottom
        // edges are exclusive.
        return eventX >= view.getLeft() && eventX < view.getRight() &&
                eventY >= view.getTop() && eventY < view.getBottom();
    }

    /**
     * Creates a {@code GradientDrawable} fading from translucent grey to transparent in the specified orientation.
     */
    @NonNull
    public static GradientDrawable createGradientDrawable(@NonNull GradientDrawable.Orientation gradientOrientation) {
        // Alpha 70 of 255 gives roughly 27 percent opaque grey at the start of the gradient.
        final int[] colors = {Color.argb(70, 80, 80, 80), Color.TRANSPARENT};
        return new GradientDrawable(gradientOrientation, colors);
    }

    /**
     * Sets the provided ({@code color}) to the background of the {@code v} with the given corner radii.
     *
     * @param radii 8 element array, where the first pair is the X and Y
     *              radius for the top-left corner, continuing clockwise.
     */
    public static void setRoundedBackground(@NonNull View v, int color, float[] radii) {
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(radii);
        drawable.setColor(color);

        ViewCompat.setBackground(v, drawable);
    }

    /**
     * Simplified helper method for setting the background and border radius of a dialog.
     *
     * @param dialog The dialog to set the background for.
     * @param color  The color for the background.
     */
    public static void setDialogBackground(@NonNull Dialog dialog, int color, float borderRadius) {
        // Without a window there is nothing to set, so the call does nothing.
        if (dialog.getWindow() == null) {
            return;
        }

        final int alertDialogInset = dialog.getContext().getResources().getDimensionPixelOffset(R.dimen.pspdf__alert_dialog_inset);
        final GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setShape(GradientDrawable.RECTANGLE);
        d.setCornerRadius(borderRadius);
        // The inset leaves a transparent margin of that dimension on all four sides around the
        // rounded background.
        final InsetDrawable backgroundDrawable = new InsetDrawable(d, alertDialogInset, alertDialogInset, alertDialogInset, alertDialogInset);

        dialog.getWindow().setBackgroundDrawable(backgroundDrawable);
    }

    /**
     * Load a drawable resource and tint it.
     *
     * @param iconResId - drawable resource id.
     * @param color     - tint color.
     * @return - tinted drawable.
     */
    @Nullable
    public static Drawable loadTintedDrawable(@NonNull Context context, @DrawableRes int iconResId,
                                              @ColorInt int color) {
        if (iconResId == 0) {
            return null;
        }

        final Drawable drawable = AppCompatResources.getDrawable(context, iconResId);
        if (drawable == null) {
            return null;
        }

        // mutate() keeps this tint from changing other drawables loaded from the same resource.
        return tintDrawable(drawable.mutate(), color);
    }

    @NonNull
    public static Drawable tintDrawable(@NonNull Drawable drawable, @ColorInt int color) {
        // The wrapped drawable is returned, so callers must use the result, not the argument, for
        // the tint to show.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrappedDrawable, color);

        return wrappedDrawable;
    }

    public static void tintBackground(@NonNull View view, @ColorInt int color) {
        // The view must already have a background; the drawable is tinted and set again as the
        // background.
        final Drawable backgroundDrawable = tintDrawable(view.getBackground(), color);
        ViewCompat.setBackground(view, backgroundDrawable);
    }

    public static boolean isBeyondTouchSlop(@NonNull Context context, int x1, int y1, int x2, int y2) {
        // Euclidean distance: a move of (3, 4) is 5 px, beyond touch slop only if the scaled slop
        // is under 5.
        double distance = Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
        return distance > ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Nullable
    public static Activity findActivity(@NonNull Context context) {
        // Unwraps ContextWrapper layers until an Activity appears; a context that is no wrapper
        // ends the search with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @NonNull
    public static Activity findActivityFromView(@NonNull View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Unlike findActivity, a view whose context has no activity is treated as an error here.
        throw new IllegalStateException("Can't retrieve activity from view context.");
    }

    public static boolean dispatchTouchWithOffset(@NonNull View view, @NonNull MotionEvent event) {
        if (view.getParent() != null) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Don't let parents steal events from us.
                view.getParent().requestDisallowInterceptTouchEvent(true);
            }
            // Translate the event into the view's coordinates and restore it afterwards.
            final float tpmX = -view.getLeft();
            final float tmpY = -view.getTop();
            // The event is shared with the caller, so the offset is undone after dispatch whatever
            // the child returns.
            event.offsetLocation(tpmX, tmpY);
            final boolean result = view.dispatchTouchEvent(event);
            event.offsetLocation(-tpmX, -tmpY);
            return result;
        }
        // A detached view gets nothing, because its left and top would not be meaningful parent
        // offsets.
        return false;
    }
}
