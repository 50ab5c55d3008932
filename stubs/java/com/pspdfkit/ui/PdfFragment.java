// Stand-in for the PDF SDK's PdfFragment (the SDK is not served). It renders no PDF: it shows the
// current page as a plain sheet with its number and file name, draws the PdfDrawables added for that
// page over it, and tells its listeners about the load, page changes and taps. The document is the
// list of Uris in argument "PSPDFKit.Document", one page per Uri; a page's size is the MediaBox found
// in its file (else A4). Page coordinates are PDF points, origin at the page's bottom left.
package com.pspdfkit.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SizeF;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pspdfkit.R;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.ui.drawable.PdfDrawable;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfFragment extends Fragment {

    private static final String ARG_DOCUMENT = "PSPDFKit.Document";
    private static final String ARG_CONFIGURATION = "PSPDFKit.Configuration";
    private static final SizeF DEFAULT_PAGE_SIZE = new SizeF(595f, 842f);
    private static final Pattern MEDIA_BOX =
            Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

    /** Called on the main thread. */
    public interface DocumentListener {
        default void onDocumentLoaded() {}

        default void onDocumentLoadFailed(Throwable error) {}

        default void onPageChanged(int pageIndex) {}

        /** @return true when the tap was handled */
        default boolean onPageClick(int pageIndex, PointF pagePoint) {
            return false;
        }
    }

    private final List<DocumentListener> mListeners = new ArrayList<>();
    private final SparseArray<List<PdfDrawable>> mDrawables = new SparseArray<>();
    private final List<Uri> mDocumentUris = new ArrayList<>();
    private final List<SizeF> mPageSizes = new ArrayList<>();
    private PdfConfiguration mConfiguration;
    private Throwable mLoadError;
    private int mPageIndex;
    private PageView mPageView;

    public PdfFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            List<Uri> uris = arguments.getParcelableArrayList(ARG_DOCUMENT);
            if (uris != null) {
                mDocumentUris.addAll(uris);
            }
            mConfiguration = arguments.getParcelable(ARG_CONFIGURATION);
        }
        try {
            for (Uri uri : mDocumentUris) {
                mPageSizes.add(readPageSize(uri));
            }
            if (mDocumentUris.isEmpty()) {
                throw new FileNotFoundException("No document");
            }
        } catch (IOException | RuntimeException e) {
            mPageSizes.clear();
            mLoadError = e;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pspdf__pdf_fragment, container, false);
        mPageView = view.findViewById(R.id.pspdf__page_view);
        mPageView.mFragment = this;
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // reported once the view is up, as a real load would be
        view.post(() -> {
            view.findViewById(R.id.pspdf__fragment_throbber).setVisibility(View.GONE);
            for (DocumentListener listener : new ArrayList<>(mListeners)) {
                if (mLoadError == null) {
                    listener.onDocumentLoaded();
                } else {
                    listener.onDocumentLoadFailed(mLoadError);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPageView = null;
    }

    public PdfConfiguration getConfiguration() {
        return mConfiguration;
    }

    public int getPageCount() {
        return mPageSizes.size();
    }

    public SizeF getPageSize(int pageIndex) {
        return mPageSizes.get(pageIndex);
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    /** Shows the page; an index outside the document is ignored. */
    public void setPageIndex(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= getPageCount() || pageIndex == mPageIndex) {
            return;
        }
        mPageIndex = pageIndex;
        if (mPageView != null) {
            mPageView.showPage();
        }
        for (DocumentListener listener : new ArrayList<>(mListeners)) {
            listener.onPageChanged(pageIndex);
        }
    }

    public void addDocumentListener(DocumentListener listener) {
        mListeners.add(listener);
    }

    public void removeDocumentListener(DocumentListener listener) {
        mListeners.remove(listener);
    }

    /** Draws the drawable over the page with that index. */
    public void addDrawable(int pageIndex, PdfDrawable drawable) {
        List<PdfDrawable> drawables = mDrawables.get(pageIndex);
        if (drawables == null) {
            drawables = new ArrayList<>();
            mDrawables.put(pageIndex, drawables);
        }
        drawables.add(drawable);
        if (mPageView != null) {
            mPageView.showPage();
        }
    }

    public void clearDrawables() {
        mDrawables.clear();
        if (mPageView != null) {
            mPageView.showPage();
        }
    }

    List<PdfDrawable> getDrawables(int pageIndex) {
        List<PdfDrawable> drawables = mDrawables.get(pageIndex);
        return drawables != null ? drawables : Collections.emptyList();
    }

    private SizeF readPageSize(Uri uri) throws IOException {
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            byte[] head = new byte[64 * 1024];
            int length = 0;
            int read;
            while (length < head.length && (read = in.read(head, length, head.length - length)) > 0) {
                length += read;
            }
            Matcher box = MEDIA_BOX.matcher(new String(head, 0, length, StandardCharsets.ISO_8859_1));
            if (!box.find()) {
                return DEFAULT_PAGE_SIZE;
            }
            float[] values = new float[4];
            for (int i = 0; i < 4; i++) {
                values[i] = Float.parseFloat(box.group(i + 1));
            }
            return new SizeF(Math.abs(values[2] - values[0]), Math.abs(values[3] - values[1]));
        }
    }

    private boolean onPageTap(float x, float y, Matrix pdfToView) {
        Matrix viewToPdf = new Matrix();
        if (getPageCount() == 0 || !pdfToView.invert(viewToPdf)) {
            return false;
        }
        float[] point = {x, y};
        viewToPdf.mapPoints(point);
        SizeF size = getPageSize(mPageIndex);
        if (point[0] < 0 || point[1] < 0 || point[0] > size.getWidth() || point[1] > size.getHeight()) {
            return false;
        }
        boolean handled = false;
        for (DocumentListener listener : new ArrayList<>(mListeners)) {
            handled |= listener.onPageClick(mPageIndex, new PointF(point[0], point[1]));
        }
        return handled;
    }

    /** The page in the fragment's layout: fits the page into the view; a swipe turns the page. */
    public static class PageView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Matrix mPdfToView = new Matrix();
        private final GestureDetector mGestures;
        private PdfFragment mFragment;

        public PageView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(@NonNull MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(@NonNull MotionEvent e) {
                    return mFragment != null && mFragment.onPageTap(e.getX(), e.getY(), mPdfToView);
                }

                @Override
                public boolean onFling(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {
                    if (mFragment == null || Math.abs(velocityX) < Math.abs(velocityY)) {
                        return false;
                    }
                    mFragment.setPageIndex(mFragment.getPageIndex() + (velocityX < 0 ? 1 : -1));
                    return true;
                }
            });
        }

        void showPage() {
            mPdfToView.reset();
            if (mFragment != null && mFragment.getPageCount() > 0 && getWidth() > 0 && getHeight() > 0) {
                int pageIndex = mFragment.getPageIndex();
                SizeF page = mFragment.getPageSize(pageIndex);
                float scale = Math.min(getWidth() / page.getWidth(), getHeight() / page.getHeight());
                // PDF y grows upwards, the view's downwards
                mPdfToView.setScale(scale, -scale);
                mPdfToView.postTranslate((getWidth() - page.getWidth() * scale) / 2,
                        (getHeight() + page.getHeight() * scale) / 2);
                for (PdfDrawable drawable : mFragment.getDrawables(pageIndex)) {
                    drawable.updatePDFToViewTransformation(mPdfToView);
                }
            }
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            showPage();
        }

        @Override
        protected void onDraw(@NonNull Canvas canvas) {
            canvas.drawColor(Color.LTGRAY);
            if (mFragment == null || mFragment.getPageCount() == 0) {
                return;
            }
            int pageIndex = mFragment.getPageIndex();
            SizeF size = mFragment.getPageSize(pageIndex);
            RectF page = new RectF(0, 0, size.getWidth(), size.getHeight());
            mPdfToView.mapRect(page);
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(page, mPaint);
            mPaint.setColor(Color.DKGRAY);
            mPaint.setTextSize(page.height() / 20);
            canvas.drawText((pageIndex + 1) + " / " + mFragment.getPageCount(), page.centerX(), page.centerY(), mPaint);
            canvas.drawText(String.valueOf(mFragment.mDocumentUris.get(pageIndex).getLastPathSegment()),
                    page.centerX(), page.centerY() + mPaint.getTextSize() * 1.5f, mPaint);
            for (PdfDrawable drawable : mFragment.getDrawables(pageIndex)) {
                drawable.draw(canvas);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return mGestures.onTouchEvent(event) || super.onTouchEvent(event);
        }
    }
}
