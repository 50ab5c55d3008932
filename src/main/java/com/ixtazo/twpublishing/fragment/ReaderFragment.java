/*
 * Hosts a replica page reader as a child fragment and feeds it the page URIs, enrichment markers,
 * icons and layout settings. It also translates page indices between the publication's numbering
 * and the reader's double-page numbering. Landscape selects double-page mode, unless the stored
 * replica page mode is 0 (replica reading mode). In double-page mode, preparePublication shifts a
 * nonzero index and every enrichment key up by one, moveToPage shifts any index, and the
 * controller callbacks subtract one before notifying the listener. The listener comes from the
 * hosting SideMenuMainActivity when the fragment attaches. preparePublication runs when the view
 * is created and again on each configuration change.
 */
package com.ixtazo.twpublishing.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import be.minolix.pdfreader.ReplicaReaderComponent;
import be.minolix.pdfreader.ReplicaReaderComponentFragment;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWLoginHelper;
import com.ixtazo.twpublishing.dao.PublicationPage;
import com.ixtazo.twpublishing.ui.to.SideMenuMainActivity;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reader that displays the pages of a publication through the {@link be.minolix.pdfreader.ReplicaReaderComponent}
 */
public class ReaderFragment extends Fragment
{
    public static final String OPEN_POSITION = ReaderFragment.class.getSimpleName();
    private final String TAG = ReaderFragment.class.getSimpleName();
    /**
     * One URI string per page, read from the arguments and parsed into Uri objects each time the
     * publication is displayed.
     */
    private ArrayList<String> mPublicationUris;
    /**
     * Set only by moveToPage. A local re-preparation in portrait uses it to restore the unshifted
     * index kept in initPage.
     */
    private boolean hasMovedToPage = false;
    private int initPage = 0;
    /**
     * The numbering depends on the last writer. Callbacks store the index reported to the
     * listener, while preparePublication, moveToPage and updateForPageMode can store the reader's
     * shifted double-page index.
     */
    private int mIndex;
    private OnPdfReaderListener mListener;

    /**
     * Static, so it is shared by every instance. Only the three-argument newInstance sets it, so
     * the two-argument factory leaves whatever map was stored before.
     */
    private static Map<Integer, Object> enrichments;
    private static final String EXTRA_URIS = "EXTRA_URIS";
    private static final String EXTRA_INITIAL_PAGE_INDEX = "EXTRA_INITIAL_PAGE_INDEX";

    /**
     * Binds to the child reader in onCreateView and converts the reader's indices back to
     * publication indices before calling mListener.
     */
    ReplicaReaderComponentFragment.Controller mController = new ReplicaReaderComponentFragment.Controller()
    {

        @Override
        public void onDocumentLoaded()
        {
            super.onDocumentLoaded();
            if (mListener != null)
            {
                // mIndex still holds the shifted index passed to displayPublication. For example,
                // publication page 4 is opened as 5 in double-page mode, so one is subtracted to
                // report 4.
                int index = mIndex;
                if (mController != null && mController.isInitialized() && mController.getPageMode() == ReplicaReaderComponentFragment.Controller.PageMode.DOUBLE_PAGE)
                {
                    if (mIndex > 0)
                    {
                        index = mIndex - 1;
                    }
                }
                mListener.onPageOpened(index);
                //Log user info tel on firebase
                FirebaseManager.getInstance().logTelUserInfo(TWLoginHelper.getSubscriptionReference(getContext()));
            }
        }

        @Override
        public void onPageIndexOpened(int index)
        {
            if (mListener != null)
            {
                if (mController != null && mController.isInitialized() && mController.getPageMode() == ReplicaReaderComponentFragment.Controller.PageMode.DOUBLE_PAGE)
                {
                    if (index > 0)
                    {
                        // The decrement is skipped when mIndex is odd and one above the opened
                        // index. For example, mIndex 3 with index 2 reports 2, while mIndex 4 with
                        // index 5 reports 4.
                        if (!((mIndex % 2 == 1) && ((mIndex - 1) == index)))
                        {
                            index -= 1;
                        }
                    }
                }

                mListener.onPageOpened(index);
                mIndex = index;
                // Records the reported, unshifted index so a local re-preparation in portrait can
                // return to it.
                initPage = mIndex;
            }
        }

        @Override
        public boolean onPageClicked(int pageIndex, PointF pagePosition, PointF displayPosition)
        {
            super.onPageClicked(pageIndex, pagePosition, displayPosition);
            if (mListener != null)
            {
                int index = pageIndex;
                // Like the other callbacks this shifts only above 0, so a click on page 0 in
                // double-page mode reports 0.
                if (mController != null && mController.isInitialized() && mController.getPageMode() == ReplicaReaderComponentFragment.Controller.PageMode.DOUBLE_PAGE && index > 0)
                {
                    index -= 1;
                }

                mListener.onPageClicked(index, pagePosition, displayPosition);
                // Unlike onPageIndexOpened, this leaves initPage unchanged.
                mIndex = index;
            }

            return true;
        }

        @Override
        public boolean onEnrichmentClicked(int enrichmentIndex)
        {
            super.onEnrichmentClicked(enrichmentIndex);

            // Forwards the raw enrichment index without any double-page adjustment and returns
            // false after the base handling.
            mListener.openEnrichment(enrichmentIndex);

            return false;
        }
    };

    public ReaderFragment()
    {
    }

    public static ReaderFragment newInstance(ArrayList<String> uris, int index)
    {
        ReaderFragment fragment = new ReaderFragment();

        Bundle args = new Bundle();

        args.putStringArrayList(EXTRA_URIS, uris);
        args.putInt(EXTRA_INITIAL_PAGE_INDEX, index);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * @param enrichment enrichment objects keyed by page index
     */
    public static ReaderFragment newInstance(ArrayList<String> uris, int index, Map<Integer, Object> enrichment)
    {
        // This assignment replaces the shared map for all existing instances too, and for later
        // ones created by the two-argument factory.
        enrichments = enrichment;
        ReaderFragment fragment = new ReaderFragment();

        Bundle args = new Bundle();

        args.putStringArrayList(EXTRA_URIS, uris);
        args.putInt(EXTRA_INITIAL_PAGE_INDEX, index);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Read here from the arguments, then adjusted by preparePublication for double-page
        // layout.
        mIndex = getArguments().getInt(EXTRA_INITIAL_PAGE_INDEX);
        hasMovedToPage = false;
        initPage = 0;

        mPublicationUris = getArguments().getStringArrayList(EXTRA_URIS);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // The listener is the activity's hybrid reader fragment. A host that is not a
            // SideMenuMainActivity is rethrown as a ClassCastException with a clearer message.
            mListener = ((SideMenuMainActivity) activity).getHybridReaderFragment();
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnPdfReaderListener");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onAttach(Context context)
    {
        // The base androidx implementation calls onAttach(Activity) when an activity hosts the
        // fragment, so mListener is set before the host's onReady runs.
        super.onAttach(context);
        ((SideMenuMainActivity) getActivity()).onReady();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        Log.d(ReaderFragment.class.getSimpleName(), "onCreateView" + getId());

        View rootView = inflater.inflate(R.layout.fragment_reader, container, false);

        ReplicaReaderComponentFragment fragment = ReplicaReaderComponent.Companion.getInstance().newReader();
        // The controller is bound before the transaction adds the child. commit only schedules
        // that add.
        mController.control(fragment);
        final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.reader, fragment, "reader");
        fragmentTransaction.commit();

        // Passing false takes the first-display branch, which shifts a nonzero initial index for
        // double-page layout.
        preparePublication(false);

        return rootView;
    }

    private void preparePublication(boolean isLocal)
    {
        if (getActivity() != null)
        {
            // Orientation alone selects the page mode passed to the reader. Replica reading mode
            // is passed separately and turns off the index and key shifting below.
            ReplicaReaderComponentFragment.Controller.PageMode pageMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ReplicaReaderComponentFragment.Controller.PageMode
                    .DOUBLE_PAGE : ReplicaReaderComponentFragment.Controller.PageMode.SINGLE_PAGE;

            ArrayList<Uri> uriArray = new ArrayList<>();

            Map<String, Bitmap> icons = getEnrichmentIcons();
            // Holds the unshifted enrichments. Mixed_enrichmentsList receives the same entries
            // with keys plus one whenever a branch below shifts them for double-page layout.
            Map<Integer, Object> enrichmentsList = new TreeMap<>();
            Map<Integer, Object> Mixed_enrichmentsList = new TreeMap<>();
            if (enrichments != null && enrichments.size() > 0)
                enrichmentsList.putAll(enrichments);

            JSONObject enrichmentData = getEnrichmentData();

            for (String uri : mPublicationUris)
            {
                uriArray.add(Uri.parse(uri));
            }

            boolean isReplicaReadingMode = getReplicaReadingMode(TWPreferencesHelper.getReplicaPageMode(getActivity()));
            // The local branch runs after a configuration change. In replica reading mode it
            // leaves both mIndex and the enrichment keys as they are.
            if (isLocal)
            {
                if (!isReplicaReadingMode)
                {
                    int index = mIndex;
                    // Page 0 is never shifted, but its enrichments still move up one key in
                    // landscape. For example, keys {0, 3} become {1, 4}.
                    if (mIndex == 0)
                    {
                        index = mIndex;
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        {
                            //Shift pages for double mode
                            for (Map.Entry<Integer, Object> entry : enrichmentsList.entrySet())
                            {
                                Mixed_enrichmentsList.put(entry.getKey() + 1, entry.getValue());
                            }
                        }
                    }
                    else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    {
                        // A nonzero index gets the double-page shift. For example, page 6 is
                        // opened at 7.
                        index++;

                        //Shift pages for double mode
                        for (Map.Entry<Integer, Object> entry : enrichmentsList.entrySet())
                        {
                            Mixed_enrichmentsList.put(entry.getKey() + 1, entry.getValue());
                        }
                    }
                    else if (hasMovedToPage)
                    {
                        if (initPage > 0)
                        {
                            index = initPage;
                        }
                    }
                    mIndex = index;
                }
            }
            else
            {
                if (mIndex != 0)
                {
                    // A nonzero index is shifted by one for double-page layout, which the replica
                    // reading mode never shows; page 0 is never shifted.
                    mIndex = pageMode == ReplicaReaderComponentFragment.Controller.PageMode.DOUBLE_PAGE && !isReplicaReadingMode ? mIndex + 1 : mIndex;
                }

                // Unlike the local branch, this shift depends only on orientation and reading
                // mode, not on the index.
                if (!isReplicaReadingMode && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    //Shift pages for double mode
                    for (Map.Entry<Integer, Object> entry : enrichmentsList.entrySet())
                    {
                        Mixed_enrichmentsList.put(entry.getKey() + 1, entry.getValue());
                    }
                }
            }

            // The shifted map is empty only when no shifting happened or there were no
            // enrichments, so the fallback passes the unshifted map.
            if (!Mixed_enrichmentsList.isEmpty())
            {
                mController.displayPublication(uriArray, pageMode, mIndex, icons,
                                               Mixed_enrichmentsList, enrichmentData, isReplicaReadingMode);
            }
            else
            {
                mController.displayPublication(uriArray, pageMode, mIndex, icons,
                                               enrichmentsList, enrichmentData, isReplicaReadingMode);
            }
        }
    }

    /**
     * Builds the layout settings JSON the reader uses to draw enrichment icons and their count
     * badges.
     */
    private JSONObject getEnrichmentData()
    {
        int newspaperWidth = TWAppManager.getNewspaperWidth(getActivity());
        int newspaperHeight = TWAppManager.getNewspaperHeight(getActivity());
        int enrichmentCountFontSize = getContext().getResources().getInteger(R.integer.enrichment_count_font_size);
        int enrichmentCountDigitsFontSize = getContext().getResources().getInteger(R.integer.enrichment_count_digits_font_size);
        //Set pixel size to text size
        int singleDigiteFontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, enrichmentCountFontSize, getResources().getDisplayMetrics());
        int twoDigiteFontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, enrichmentCountDigitsFontSize, getResources().getDisplayMetrics());

        int enrichmentCountYPos = getContext().getResources().getInteger(R.integer.enrichment_count_top);
        int enrichmentCountXPos = getContext().getResources().getInteger(R.integer.enrichment_count_left);

        //Convert the enrichment count position to pixels for the device
        enrichmentCountYPos = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, enrichmentCountYPos, getResources().getDisplayMetrics());
        enrichmentCountXPos = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, enrichmentCountXPos, getResources().getDisplayMetrics());

        String iconVerticalPostion = TWAppManager.getEnrichmentVerticalPosition(getActivity());
        String iconHorizontalPosition = TWAppManager.getEnrichmentHorizontalPosition(getActivity());
        boolean displayEnrichment = TWAppManager.replicaDisplayEnrichmentIcons(getActivity());

        JSONObject enrichmentConfig = new JSONObject();


        try
        {
            // Values are boxed explicitly before being stored under the keys the reader reads.
            enrichmentConfig.put("width", new Integer(newspaperWidth));
            enrichmentConfig.put("height", new Integer(newspaperHeight));

            //Enrichment count text size one digite and tow digite
            enrichmentConfig.put("singleDigitFontSize", new Integer(singleDigiteFontSize));
            enrichmentConfig.put("twoDigitFontSize", new Integer(twoDigiteFontSize));

            //Enrichment icon position vertical and horezontal
            enrichmentConfig.put("iconVerticalPostion", new String(iconVerticalPostion));
            enrichmentConfig.put("iconHorizontalPostion", new String(iconHorizontalPosition));

            //Enrichment count Position Top and left
            enrichmentConfig.put("enrichmentCountYPos", new Integer(enrichmentCountYPos));
            enrichmentConfig.put("enrichmentCountXPos", new Integer(enrichmentCountXPos));

            //Dysplay or hide enrichment icons
            enrichmentConfig.put("displayEnrichment", new Boolean(displayEnrichment));
        }
        catch (JSONException e)
        {
        }

        return enrichmentConfig;
    }

    private Map<String, Bitmap> getEnrichmentIcons()
    {
        // Keys are enrichment type names such as "video/url" and "mixed". The bitmaps are decoded
        // again from resources on every call.
        Map<String, Bitmap> icons = new TreeMap<>();
        icons.put("ContentItemImageEnrichment", BitmapFactory.decodeResource(getResources(),
                                                                                   R.drawable.enrichment_image));
        icons.put("video/url", BitmapFactory.decodeResource(getResources(), R.drawable.enrichment_video));
        icons.put("ad/url", BitmapFactory.decodeResource(getResources(), R.drawable.enrichment_link));
        icons.put("mixed", BitmapFactory.decodeResource(getResources(), R.drawable.enrichment_plus));

        return icons;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Clears the jump state again when a view is recreated on the same instance.
        hasMovedToPage = false;
        initPage = 0;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Re-displays with isLocal true, so the current index and the enrichment keys are
        // re-shifted for the new orientation.
        preparePublication(true);
    }

    /**
     * Does nothing until the controller is initialized.
     */
    public void moveToPage(int index)
    {
        if (mController != null && mController.isInitialized())
        {
            int replicaPageMode = TWPreferencesHelper.getReplicaPageMode(getActivity());
            boolean replicaReadingMode = replicaPageMode == 0 ? true : false;

            int pageIndex = index;
            if (mController.getPageMode() == ReplicaReaderComponentFragment.Controller.PageMode.DOUBLE_PAGE && replicaReadingMode == false)
            {
                // The shift applies to every index here, including 0, whenever the reader is in
                // double-page mode and replica reading mode is off. For example, 0 opens at 1 and
                // 6 opens at 7.
                pageIndex = index + 1;
            }
            mIndex = pageIndex;
            hasMovedToPage = true;
            // mIndex keeps the reader's shifted index, while initPage keeps the caller's unshifted
            // one.
            initPage = index;
            mController.openPage(pageIndex);
        }
    }

    public ReplicaReaderComponentFragment.Controller.PageMode getPageMode()
    {
        if (mController != null && mController.isInitialized())
        {
            return mController.getPageMode();
        }

        // Until the reader is initialized, callers see single-page mode.
        return ReplicaReaderComponentFragment.Controller.PageMode.SINGLE_PAGE;
    }

    public void updateForPageMode(int pageMode)
    {
        // The page-mode argument decides replica reading mode, while orientation still decides
        // single or double page.
        boolean pageReadingMode = getReplicaReadingMode(pageMode);

        ReplicaReaderComponentFragment.Controller.PageMode replicaPageMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ReplicaReaderComponentFragment.Controller.PageMode.DOUBLE_PAGE
                : ReplicaReaderComponentFragment.Controller.PageMode.SINGLE_PAGE;

        // A nonzero mIndex gets one more shift in landscape when replica reading mode is off. For
        // example, mIndex 4 becomes 5. Zero stays 0.
        mIndex = mIndex > 0 ? replicaPageMode == ReplicaReaderComponentFragment.Controller.PageMode.DOUBLE_PAGE && pageReadingMode == false ? mIndex + 1 : mIndex : mIndex;

        ArrayList<Uri> uriArray = new ArrayList<>();
        //Adding all Uris to a list
        for (String uri : mPublicationUris)
        {
            uriArray.add(Uri.parse(uri));
        }

        // Copies the shared enrichments with their keys unshifted, unlike preparePublication.
        Map<Integer, Object> enrichmentsList = new TreeMap<Integer, Object>(enrichments);
        Map<String, Bitmap> icons = getEnrichmentIcons();
        JSONObject enrichmentData = getEnrichmentData();

        mController.displayPublication(uriArray, replicaPageMode, mIndex, icons,
                                       enrichmentsList, enrichmentData, pageReadingMode);
    }

    /**
     * Get the current page index
     *
     * @return PageIndex , the current page index.
     */
    public int getCurrentPageIndex()
    {
        // The value can be in either numbering, as described at mIndex.
        return mIndex;
    }

    public PublicationPage getCurrentPage()
    {
        return null;
    }

    public void articlePopupClosed()
    {

    }

    public void moveToSupplementsPage()
    {

    }

    public void notifyDataSetChanged()
    {
    }

    public void reset()
    {
    }

    /**
     * Implemented by the activity's hybrid reader fragment. onPageOpened and onPageClicked receive
     * indices with the double-page shift already removed.
     */
    public interface OnPdfReaderListener
    {
        void onPageOpened(int index);

        void onPageClicked(int pageIndex, PointF pagePosition, PointF displayPosition);

        void openEnrichment(int enrichmentIndex);
    }

    /**
     * Replica page mode 0 selects the replica reading mode.
     */

    private boolean getReplicaReadingMode(int replicaPageMode)
    {
        return replicaPageMode == 0 ? true : false;
    }
}
