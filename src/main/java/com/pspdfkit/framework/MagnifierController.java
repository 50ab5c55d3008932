/*
 * Puts one interface over magnifying a view, choosing at construction between the platform
 * Magnifier and a FallbackMagnifier. When the configuration disables magnification, neither is
 * created and every method returns at once. Otherwise exactly one of the two is non-null, and
 * useNativeMagnifier says which one. show and dismiss go to whichever exists. suspend, resume and
 * draw act only on the fallback, which paints into the canvas passed to draw.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.widget.Magnifier;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.framework.utilities.PreconditionUtils;

/**
 * Provides native or fallback magnifier for view.
 */
public class MagnifierController {

    /**
     * When false, magnifier and fallbackMagnifier are both null, which is why each public method
     * checks this flag first.
     */
    final boolean magnifierEnabled;
    final FallbackMagnifier fallbackMagnifier;

    final Magnifier magnifier;

    private final View view;

    /**
     * True exactly when magnifier is non-null; false means fallbackMagnifier is used whenever
     * magnification is enabled.
     */
    final boolean useNativeMagnifier;

    public MagnifierController(final View view, final PdfConfiguration configuration) {
        PreconditionUtils.checkArgumentNotNull(view, "View to magnify may not be null.");
        PreconditionUtils.checkArgumentNotNull(configuration, "PdfConfiguration may not be null.");
        this.view = view;
        this.magnifierEnabled = configuration.isMagnifierEnabled();
        if (magnifierEnabled) {
            // android.widget.Magnifier exists only from API level 28, so older versions take the
            // fallback.
            if (Build.VERSION.SDK_INT >= 28) {
                magnifier = new Magnifier(view);
                useNativeMagnifier = true;
                fallbackMagnifier = null;
            } else {
                magnifier = null;
                useNativeMagnifier = false;
                fallbackMagnifier = new FallbackMagnifier(view);
            }
        } else {
            useNativeMagnifier = false;
            fallbackMagnifier = null;
            magnifier = null;
        }
    }

    public void show(final float screenX, final float screenY) {
        if (!magnifierEnabled) {
            return;
        }
        if (useNativeMagnifier) {
            magnifier.show(screenX, screenY);
        } else {
            fallbackMagnifier.show(screenX, screenY);
        }
    }

    public View getView() {
        return view;
    }

    /**
     * The platform magnifier has no suspend or resume counterpart here, so these calls only affect
     * the fallback.
     */
    public void suspend() {
        if (!magnifierEnabled) {
            return;
        }
        if (!useNativeMagnifier) {
            fallbackMagnifier.suspend();
        }
    }

    public void resume() {
        if (!magnifierEnabled) {
            return;
        }
        if (!useNativeMagnifier) {
            fallbackMagnifier.resume();
        }
    }

    public void dismiss() {
        if (!magnifierEnabled) {
            return;
        }
        if (useNativeMagnifier) {
            magnifier.dismiss();
        } else {
            fallbackMagnifier.dismiss();
        }
    }

    /**
     * Only the fallback draws into the given canvas; the platform magnifier is not drawn through
     * this method.
     */
    public void draw(Canvas canvas) {
        if (!magnifierEnabled) {
            return;
        }
        if (!useNativeMagnifier) {
            fallbackMagnifier.draw(canvas);
        }
    }
}
