/*
 * Produces two debug outputs for a laid-out view. png draws the view into an ARGB bitmap and
 * writes it as a PNG into the screenshot folder. tree walks the view depth-first and writes one
 * indented line per view with its class, id name, position, size and visibility, plus any TextView
 * text or hint.
 */
package com.ixtazo.twpublishing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Test helpers: a PNG of a view (needs @GraphicsMode(NATIVE)) and a text dump of the view tree. */
public final class ScreenDump {
    private ScreenDump() {}

    /**
     * Throws on an unmeasured view, because a zero-sized bitmap cannot be created. The folder
     * comes from the screenshot.dir property and defaults to target/screenshots; a file of the
     * same name is overwritten.
     */
    public static File png(View view, String name) throws IOException {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("view not laid out: " + view);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File out = new File(dir, name + ".png");
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    public static String tree(View view) {
        StringBuilder sb = new StringBuilder();
        tree(view, 0, sb);
        return sb.toString();
    }

    /**
     * Each level indents by two spaces. For example, a 100x50 TextView with id title at 0,10, two
     * levels down, gives the line: four spaces, then TextView #title [0,10 100x50] text="Hi".
     */
    private static void tree(View v, int depth, StringBuilder sb) {
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // id without a name
            }
        }
        // Left and top come from getLeft and getTop, so they are relative to the parent, not to
        // the screen.
        sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v.getVisibility() != View.VISIBLE) sb.append(" (not visible)");
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            if (t != null && t.length() > 0) sb.append(" text=\"").append(t).append('"');
            if (h != null && h.length() > 0) sb.append(" hint=\"").append(h).append('"');
        }
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) tree(g.getChildAt(i), depth + 1, sb);
        }
    }
}
