// Stand-in for the PDF SDK's PdfFragment (the SDK is not served). It renders no PDF: it shows the
// current page as a plain sheet with its number and file name (in the DOUBLE layout, the two pages of
// its spread side by side, the first page alone when the configuration says so), draws the
// PdfDrawables added for those pages over them, and tells its listeners about the load, page changes
// and taps. The document is the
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
import com.pspdfkit.configuration.page.PageLayoutMode;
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
        /**
         * These callbacks get no document here; the library passes the PdfDocument to
         * onDocumentLoaded, onPageChanged and onPageClick, and onPageClick also gets the
         * MotionEvent and any tapped annotation.
         */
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
                // Each Uri counts as one page here; the library opens every page of each file.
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

    public int getPageCount() {
        return mPageSizes.size();
    }

    public SizeF getPageSize(int pageIndex) {
        return mPageSizes.get(pageIndex);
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

    /** The pages on screen: the current one, or in the DOUBLE layout its spread (-1: empty slot). */
    int[] getVisiblePages() {
        if (mConfiguration == null || mConfiguration.getLayoutMode() != PageLayoutMode.DOUBLE) {
            return new int[]{mPageIndex};
        }
        int left = mPageIndex - (mPageIndex + (mConfiguration.isFirstPageAlwaysSingle() ? 1 : 0)) % 2;
        return new int[]{left, left + 1 < getPageCount() ? left + 1 : -1};
    }

    private SizeF readPageSize(Uri uri) throws IOException {
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            // Only the first 64 KiB are searched and only the first MediaBox found counts, so a
            // box that lies later, is inherited or is compressed gives A4; the library reads each
            // page's real size.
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

    private boolean onPageTap(float x, float y, SparseArray<Matrix> pdfToView) {
        for (int i = 0; i < pdfToView.size(); i++) {
            int pageIndex = pdfToView.keyAt(i);
            Matrix viewToPdf = new Matrix();
            if (!pdfToView.valueAt(i).invert(viewToPdf)) {
                continue;
            }
            float[] point = {x, y};
            viewToPdf.mapPoints(point);
            SizeF size = getPageSize(pageIndex);
            if (point[0] < 0 || point[1] < 0 || point[0] > size.getWidth() || point[1] > size.getHeight()) {
                continue;
            }
            boolean handled = false;
            for (DocumentListener listener : new ArrayList<>(mListeners)) {
                handled |= listener.onPageClick(pageIndex, new PointF(point[0], point[1]));
            }
            return handled;
        }
        return false;
    }

    /** The page in the fragment's layout: fits the page (or spread) into the view; a swipe turns it. */
    public static class PageView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final SparseArray<Matrix> mPdfToView = new SparseArray<>();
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
                    int[] pages = mFragment.getVisiblePages();
                    int last = pages[pages.length - 1] >= 0 ? pages[pages.length - 1] : pages[0];
                    int first = pages[0] >= 0 ? pages[0] : pages[pages.length - 1];
                    mFragment.setPageIndex(velocityX < 0 ? last + 1 : first - 1);
                    return true;
                }
            });
        }

        void showPage() {
            mPdfToView.clear();
            if (mFragment != null && mFragment.getPageCount() > 0 && getWidth() > 0 && getHeight() > 0) {
                int[] pages = mFragment.getVisiblePages();
                float slotWidth = getWidth() / (float) pages.length;
                for (int slot = 0; slot < pages.length; slot++) {
                    if (pages[slot] < 0) {
                        continue;
                    }
                    SizeF page = mFragment.getPageSize(pages[slot]);
                    float scale = Math.min(slotWidth / page.getWidth(), getHeight() / page.getHeight());
                    // a single page is centred; in a spread the two pages meet in the middle
                    float left = pages.length == 1 ? (slotWidth - page.getWidth() * scale) / 2
                            : slot == 0 ? slotWidth - page.getWidth() * scale : slotWidth;
                    Matrix pdfToView = new Matrix();
                    // PDF y grows upwards, the view's downwards
                    pdfToView.setScale(scale, -scale);
                    pdfToView.postTranslate(left, (getHeight() + page.getHeight() * scale) / 2);
                    mPdfToView.put(pages[slot], pdfToView);
                    for (PdfDrawable drawable : mFragment.getDrawables(pages[slot])) {
                        drawable.updatePDFToViewTransformation(pdfToView);
                    }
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
            if (mFragment == null) {
                return;
            }
            for (int i = 0; i < mPdfToView.size(); i++) {
                int pageIndex = mPdfToView.keyAt(i);
                SizeF size = mFragment.getPageSize(pageIndex);
                RectF page = new RectF(0, 0, size.getWidth(), size.getHeight());
                mPdfToView.valueAt(i).mapRect(page);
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
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return mGestures.onTouchEvent(event) || super.onTouchEvent(event);
        }
    }
}
