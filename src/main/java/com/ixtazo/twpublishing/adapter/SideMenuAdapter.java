/*
 * Turns a list of SideMenuObject items into side-menu rows, picking one layout per item from its
 * menu type. getView sends online, quicklink and icon-text items to a text row with an optional
 * icon, a check or download mark and optional RGB colors, and builds header rows with an optional
 * count badge. Supplement, last-editions and special-edition items become a horizontal strip of
 * SideMenuCoverView covers, or one large cover with a price button, and the strip is rebuilt on
 * every bind. Cover and button taps go to the SupplementClickListener given to
 * setOnSupplementClickListener. Supplement covers call it without a null check, so it must be set
 * before those rows can be tapped.
 */
package com.ixtazo.twpublishing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.api.TWHorsSerieValidationEnum;
import com.ixtazo.twpublishing.api.model.TWNonExpiredShelfPublicationObject;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.PublicationHelper;
import com.ixtazo.twpublishing.helper.TWDownloadFileManager;
import com.ixtazo.twpublishing.service.CoverDownloadService;
import com.ixtazo.twpublishing.utils.Typefaces;
import com.ixtazo.twpublishing.view.SideMenuCoverView;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class SideMenuAdapter extends ArrayAdapter<SideMenuObject> {


    private final static String TAG = "SideMenuAdapter";
    public static class RowViewHolder {
        public TextView mTextView;
        public TextView mTextViewBadge;
        public HorizontalScrollView mContent;
        public LinearLayout mLinearLayout;
        public ImageView mImageViewIcon;
        public ImageView mImageViewCheck;
        public ProgressBar mProgressBar;
    }


    /**
     * Receives the taps from the menu rows. In the two-argument supplement callback, local
     * supplements pass the flag worked out in getSupplementView, and shelf supplements always pass
     * true once the publication is ready to open.
     */
    public interface SupplementClickListener {
        void onSupplementClicked(ContentPackagePublication contentPackagePublication);
        void onSupplementClicked(ContentPackagePublication contentPackagePublication, boolean downloaded);
        void onSpecialContentPackageClicked(ContentPackage contentPackage);
        void onSpecialContentPackagePriceClicked(ContentPackage contentPackage);
        void onContentPackageClicked(ContentPackage contentPackage);
    }

    /**
     * The same context given to ArrayAdapter, used here for resources, configuration lookups and
     * the helper classes.
     */
    Context mContext;

    /**
     * May be null. Header, last-edition and special-edition taps check for null, while supplement
     * taps call it directly.
     */
    SupplementClickListener mListener;

    private final LayoutInflater mInflater;

    /**
     * The layout resource goes to ArrayAdapter, but getView is fully overridden and inflates each
     * row layout itself.
     */
    public SideMenuAdapter(Context context) {
        super(context, R.layout.layout_menu_icon_text);

        this.mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnSupplementClickListener(SupplementClickListener listener) {
        this.mListener = listener;
    }


    /**
     * Headers and last-edition rows are built disabled, so the list does not select them, yet the
     * covers inside a strip still handle their own clicks.
     */
    @Override
    public boolean isEnabled(int position) {
        return !(getItem(position)).mDisabled;
    }

    /**
     * ListView requires view types in the range 0 to getViewTypeCount() minus 1. Using the enum
     * ordinal keeps that true, for example MENU_TYPE_QUICKLINK gives 4 out of 7 types.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).menuType.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // Adding a MenuTypes value adds a view type automatically, so recycled views are only
        // handed back for the same type.
        return SideMenuObject.MenuTypes.values().length;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final SideMenuObject sideMenuObject = getItem(position);

        /*************** NEXTGEN MENU ITEM **************/
        if (getItemViewType(position) == SideMenuObject.MenuTypes.MENU_TYPE_ONLINE.ordinal() ||
                getItemViewType(position) == SideMenuObject.MenuTypes.MENU_TYPE_QUICKLINK.ordinal() ||
                getItemViewType(position) == SideMenuObject.MenuTypes.MENU_TYPE_ICON_TEXT.ordinal()) {
            // Online, quicklink and icon-text rows share this layout, so a recycled view of this
            // type already has the text, image, check and layout children.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_menu_icon_text, null);
            }

            TextView textText = convertView.findViewById(R.id.text);
            textText.setTypeface(Typefaces.get(getContext(), getContext().getResources().getString(R.string.default_font)), Typeface.NORMAL);
            textText.setText(sideMenuObject.mTitle);
            textText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);

            // text color might only be set in case of quicklinks, otherwise default theme color will be used
            if (sideMenuObject.mTextColor != null) {
                // The color list is read as red, green and blue at indices 0 to 2 and needs at
                // least three entries, for example [255, 0, 0] gives red. Priority is the explicit
                // color, then white for headers, then the disabled color, then the default color.
                textText.setTextColor(Color.rgb(sideMenuObject.mTextColor.get(0), sideMenuObject.mTextColor.get(1), sideMenuObject.mTextColor.get(2)));
            } else if(sideMenuObject.isHeader){
                textText.setTextColor(Color.WHITE);
            } else if (sideMenuObject.mDisabled){
                textText.setTextColor(mContext.getResources().getColor(R.color.sidemenu_disabled_text_color));
            } else {
                textText.setTextColor(mContext.getResources().getColor(R.color.slide_menu_online_text_color));
            }

            ImageView imageImage = (ImageView) convertView.findViewById(R.id.image);
            ImageView imagecheck = (ImageView) convertView.findViewById(R.id.check);

            // When an item is downloaded and unchecked, the drawable is left as it was on the
            // recycled view, which is harmless because the visibility step below hides it.
            if(sideMenuObject.mChecked){
                imagecheck.setImageDrawable(getContext().getResources().getDrawable(R.drawable.checkmark_icon));
            } else if (!sideMenuObject.isDownloaded){
                imagecheck.setImageDrawable(getContext().getResources().getDrawable(R.drawable.download_icon_cell_white));
            }

            // ---------- CONDITION TO BE SHOWN OR NOT  -----------
            // disabled items -> hidden
            if(sideMenuObject.mDisabled){
                // Worked case: an online item has isDownloaded true and mChecked false, so the
                // mark is GONE; an icon-text item with isDownloaded false shows the download icon.
                imagecheck.setVisibility(View.GONE);
            } else if(sideMenuObject.isDownloaded){
                // downloaded items -> checkmark shown only when checked
                imagecheck.setVisibility(sideMenuObject.mChecked ? View.VISIBLE : View.GONE);
            } else {
                // items not downloaded yet -> always shown
                imagecheck.setVisibility(View.VISIBLE);
            }

            // show only if set, which is optional
            imageImage.setImageResource(sideMenuObject.mImage > 0 ? sideMenuObject.mImage : android.R.color.transparent);
            // mImage defaults to -1, so only a positive drawable id shows the icon. Otherwise it
            // is cleared to transparent and collapsed, so a recycled view does not keep an old
            // icon.
            imageImage.setVisibility(sideMenuObject.mImage > 0 ? View.VISIBLE : View.GONE);

            if (sideMenuObject.mImage > 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textText.getLayoutParams();
                // setMargins takes pixels, so this is 5 px, not 5 dp.
                layoutParams.setMargins(5, 0, 0, 0);
                textText.setLayoutParams(layoutParams);
            }

            LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.layout);
            // background color might only be set in case of quicklinks, otherwise use default background
            if (sideMenuObject.mBackgroundColor != null) {
                // Same three-entry RGB format as the text color. Without it, the selector drawable
                // gives the normal pressed and selected states.
                linearLayout.setBackgroundColor(Color.rgb(sideMenuObject.mBackgroundColor.get(0), sideMenuObject.mBackgroundColor.get(1), sideMenuObject.mBackgroundColor.get(2)));
            } else {
                linearLayout.setBackgroundResource(R.drawable.selector_side_menu_list_element);
            }

            // Disabling the container puts the selector background into its disabled state.
            linearLayout.setEnabled(!sideMenuObject.mDisabled);


            return convertView;
        }

        /***************** CONTENT PACKAGE MENU ITEM  *******************/

        // Supplements
        else if (getItemViewType(position) == SideMenuObject.MenuTypes.MENU_TYPE_SUPPLEMENT.ordinal()) {

            // Supplement rows build their strip in a separate method, because the strip has to be
            // rebuilt each time.
            return getSupplementView(sideMenuObject, convertView, parent);

            // Last editions
        } else if (getItemViewType(position) == SideMenuObject.MenuTypes.MENU_TYPE_LAST_EDITIONS.ordinal()) {
            return getLastEditionsView(sideMenuObject, convertView, parent);

        }
        else if (getItemViewType(position) == SideMenuObject.MenuTypes.MENU_TYPE_HEADER.ordinal()) {

            if (convertView == null) {
                // Header rows get their own layout, with a title and a count badge.
                convertView = mInflater.inflate(R.layout.layout_menu_header, null);
            }
            TextView textText = (TextView) convertView.findViewById(R.id.text);
            textText.setTypeface(Typefaces.get(getContext(), mContext.getResources().getString(R.string.default_font_header)), Typeface.BOLD);
            // A configuration switch decides whether header titles are shown in upper case.
            if(TWAppManager.useUpperCaseSecondCategoryOnSideMenu(getContext())) {
                textText.setText(sideMenuObject.mTitle.toUpperCase());
            } else {
                textText.setText(sideMenuObject.mTitle);
            }

            // Headers made with the one-argument SideMenuObject constructor are disabled, so they
            // take the size from the integer resource; any enabled header uses 19sp.
            textText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sideMenuObject.mDisabled ? mContext.getResources().getInteger(R.integer.menu_header_font_size) : 19f);

            TextView textTextBadge = (TextView) convertView.findViewById(R.id.badge);
            // A count of 3 shows "3". A count of 0 or less clears the text and collapses the
            // badge.
            textTextBadge.setText((sideMenuObject.mActiveSupplements > 0 ? "" + sideMenuObject.mActiveSupplements : ""));
            textTextBadge.setVisibility(sideMenuObject.mActiveSupplements > 0 ? View.VISIBLE : View.GONE);

            return convertView;

            // Special Edition

        } else if(getItemViewType(position) == SideMenuObject.MenuTypes.MENU_TYPE_SPECIAL_EDITION.ordinal()) {

            // New view for IAP
            TWHorsSerieValidationEnum validationType = TWAppManager.getHorsSerieValidation(mContext);
            // Both layouts share one view type. A recycled view may therefore come from the other
            // layout, and its marker child (the cover image or the scroll view) is checked before
            // reuse. Only the in-app mode with at least one package uses the single-cover layout.
            if(validationType == TWHorsSerieValidationEnum.INAPP && sideMenuObject.mSpecialEditionContentPackage.size() > 0) {
                if (convertView != null && convertView.findViewById(R.id.imgSpecialEdition) == null) {
                    convertView = null;
                }
                return getSpecialEditionInAppView(sideMenuObject, convertView, parent);
            }else {
                if (convertView != null && convertView.findViewById(R.id.horizontalScrollView) == null) {
                    convertView = null;
                }
                return getSpecialEditionSubscriptionView(sideMenuObject, convertView, parent);
            }

        } else {

            // Any other type gets a bare, unfilled icon-text row.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_menu_icon_text, null);
            }
            return convertView;
        }
    }

    /**
     * Builds one cover per special-edition package in a horizontal strip. Each tap reports that
     * package through onContentPackageClicked.
     */
    private View getSpecialEditionSubscriptionView(final SideMenuObject sideMenuObject, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_menu_supplements, null);
        }

        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) convertView.findViewById(R.id.horizontalScrollView);
        horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning false does not consume the touch, so the scroll view keeps its normal
                // scrolling.
                return false;
            }
        });
        // A HorizontalScrollView accepts only one child, and addView below would throw if the
        // previous bind's strip were still attached. Clearing it also drops the covers of a
        // recycled row.
        horizontalScrollView.removeAllViews();
        // The strip stays hidden if the package list is null.
        horizontalScrollView.setVisibility(View.GONE);
        if (sideMenuObject.mSpecialEditionContentPackage != null) {

            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.BOTTOM);

            for (int i = 0; i < sideMenuObject.mSpecialEditionContentPackage.size(); i++) {

                final ContentPackage contentPackage = sideMenuObject.mSpecialEditionContentPackage.get(i);
                String publicationName = null;
                // A configuration switch chooses the package name or its formatted publication
                // date as the cover label.
                if (TWAppManager.useNameAsLabelSpecialEdition(mContext)) {
                    publicationName = contentPackage.getContentPackageName();
                } else {
                    publicationName = ContentPackageHelper.getFormattedPubicationDateWithPattern(contentPackage.getContentPackagePublicationDate(), getContext().getString(R.string.archive_date_format), mContext);
                }
                String coverDownloadUrl = "file://" + TWDownloadFileManager.getContentPackageCoverThumbSmallPathWithID((int) contentPackage.getContentPackageID(), getContext());
                // The third init argument is true when the package has not been downloaded yet.
                boolean read = !contentPackage.getContentPackageDownloaded();
                boolean showBadge = false;

                SideMenuCoverView menuCoverView = new SideMenuCoverView(getContext());
                menuCoverView.init(publicationName, coverDownloadUrl, read, showBadge);

                menuCoverView.setOnClickListener(v -> {

                    if (mListener != null)
                        mListener.onContentPackageClicked(contentPackage);
                });

                linearLayout.addView(menuCoverView);
            }

            horizontalScrollView.addView(linearLayout);
            horizontalScrollView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Builds the supplement strip. Locally stored supplements come first, then shelf supplements
     * whose publication id is not already shown.
     */
    private View getSupplementView(SideMenuObject sideMenuObject, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_menu_supplements, null);
        }

        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) convertView.findViewById(R.id.horizontalScrollView);
        horizontalScrollView.removeAllViews();
        // Hidden when both lists are null or empty, so a recycled row does not show stale covers.
        horizontalScrollView.setVisibility(View.GONE);
        // this builds the supplements line (horizontal scroll view, cover thumbs, supplement names)
        if ((sideMenuObject.mSupplements != null && sideMenuObject.mSupplements.size() > 0) ||
                (sideMenuObject.mNonExpiredShelfSupplements != null && sideMenuObject.mNonExpiredShelfSupplements.size() > 0)) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            // Holds the ids of the local supplements already added, and the shelf loop uses it to
            // skip them. For example, local ids 10 and 11 with shelf ids 11 and 12 give covers 10,
            // 11 and 12, and cover 11 comes from the local record.
            Set<Long> addedPublicationIds = new HashSet();
            // first add local supplements, then add non-redundant shelf supplements
            // local supplements
            if (sideMenuObject.mSupplements != null) {
                for (int i = 0; i < sideMenuObject.mSupplements.size(); i++) {
                    final ContentPackagePublication contentPackagePublication = sideMenuObject.mSupplements.get(i);
                    String publicationName = contentPackagePublication.getPublicationName();
                    String coverDownloadUrl = CoverDownloadService.getCoverDownloadUrl(getContext(), (int) contentPackagePublication.getContentPackageID(), contentPackagePublication.getPublicationThumbnail(), false);
                    // The third init argument is true when the publication has not been read.
                    boolean publicationTocConnectionSuccessful = !contentPackagePublication.getRead();
                    // The badge needs an unread publication. Optional supplements count only when
                    // the configuration says so, so an unread optional supplement shows no badge
                    // when that switch is off.
                    boolean showBadge = !contentPackagePublication.getRead() && ( !contentPackagePublication.getOptional() || TWAppManager.isSupplementBadgeCountsOptionalSupplementToo(getContext()));

                    SideMenuCoverView menuCoverView = new SideMenuCoverView(getContext());
                    menuCoverView.init(publicationName, coverDownloadUrl, publicationTocConnectionSuccessful, showBadge);

                    menuCoverView.setOnClickListener(v -> {
                        // check whether we have to download the latest article version or not
                        ContentPackagePublication pdfPublication = ContentPackageHelper.mainPublicationForContentPackage((int) contentPackagePublication.getContentPackageID(), TWDownloadHelper.DownloadMode.DownloadModePDF, mContext);
                        ContentPackagePublication tabletPublication = ContentPackageHelper.mainPublicationForContentPackage((int) contentPackagePublication.getContentPackageID(), TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized, mContext);
                        // The flag is false only when the PDF version is downloaded and no
                        // tablet-optimized version is downloaded. It is true when there is no
                        // downloaded PDF, or when a downloaded tablet version exists.
                        boolean lateststatus = pdfPublication == null || !pdfPublication.getDownloaded() || (tabletPublication != null && tabletPublication.getDownloaded());

                        mListener.onSupplementClicked(contentPackagePublication, lateststatus);

                    });
                    linearLayout.addView(menuCoverView);

                    // Records the id so the shelf loop below does not add the same publication
                    // again.
                    addedPublicationIds.add(contentPackagePublication.getPublicationID());
                }
            }
            // add non-redundant shelf supplements
            if (sideMenuObject.mNonExpiredShelfSupplements != null) {
                for (TWNonExpiredShelfPublicationObject twNonExpiredShelfPublicationObject : sideMenuObject.mNonExpiredShelfSupplements) {
                    if (!addedPublicationIds.contains(twNonExpiredShelfPublicationObject.publicationId)) {
                        boolean supplementAlreadyDownloaded = true;
                        // A local record means the publication is already downloaded. Otherwise a
                        // record is built from the shelf object and marked as not downloaded.
                        ContentPackagePublication contentPackagePublication = PublicationHelper.publicationForPublicationId(twNonExpiredShelfPublicationObject.publicationId, mContext);
                        if (contentPackagePublication == null) {
                            supplementAlreadyDownloaded = false;
                            contentPackagePublication = PublicationHelper.getContentPackagePublicationFromNonExpiredShelfPublicationObject(twNonExpiredShelfPublicationObject);
                        }
                        // The lambda below can only capture effectively final variables, and the
                        // two locals are reassigned above, hence these copies.
                        final ContentPackagePublication finalContentPackagePublication = contentPackagePublication;
                        final boolean finalSupplementAlreadyDownloaded = supplementAlreadyDownloaded;
                        String publicationName = contentPackagePublication.getPublicationName();
                        String coverDownloadUrl = CoverDownloadService.getCoverDownloadUrl(getContext(), (int) contentPackagePublication.getContentPackageID(), contentPackagePublication.getPublicationThumbnail(), false);
                        boolean publicationTocConnectionSuccessful = !contentPackagePublication.getRead();
                        boolean showBadge = !contentPackagePublication.getRead() && (!contentPackagePublication.getOptional() || TWAppManager.isSupplementBadgeCountsOptionalSupplementToo(getContext()));

                        SideMenuCoverView menuCoverView = new SideMenuCoverView(getContext());
                        menuCoverView.init(publicationName, coverDownloadUrl, publicationTocConnectionSuccessful, showBadge);

                        menuCoverView.setOnClickListener(v -> {
                            // A downloaded shelf supplement opens at once with the flag set to
                            // true.
                            if(finalSupplementAlreadyDownloaded) {
                                mListener.onSupplementClicked(finalContentPackagePublication, true);
                            } else {
                                // fetch the publication list first, then open the supplement
                                TWDownloadHelper helper = new TWDownloadHelper(mContext);
                                helper.setOnDownloadContentPackagePublicationListener(new TWDownloadHelper.onDownloadContentPackagePublicationListener() {
                                    @Override
                                    public void onDownloadCompleted() {
                                        // Reads the publication again by id after the list
                                        // download, instead of handing over the record built from
                                        // the shelf object.
                                        ContentPackagePublication contentPackagePublication = PublicationHelper.publicationForPublicationId(finalContentPackagePublication.getPublicationID(), mContext);
                                        mListener.onSupplementClicked(contentPackagePublication, true);
                                    }

                                    @Override
                                    public void onDownloadFailed(TWApiException exception) {
                                        // A failure is only logged, and the listener gets no
                                        // callback for this tap.
                                        Log.e(TAG, exception.getMessage());
                                    }
                                });
                                helper.downloadOnlyPublicationList((int) finalContentPackagePublication.getContentPackageID());
                            }

                        });
                        linearLayout.addView(menuCoverView);


                    }
                }
            }

            horizontalScrollView.addView(linearLayout);
            horizontalScrollView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Same strip logic as the special-edition subscription view, but it reads mContentPackages.
     * Cover gravity is bottom only when configured, and the label uses the useNameAsLabel switch.
     */
    private View getLastEditionsView(final SideMenuObject sideMenuObject, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_menu_supplements, null);
        }

        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) convertView.findViewById(R.id.horizontalScrollView);
        horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        horizontalScrollView.removeAllViews();
        horizontalScrollView.setVisibility(View.GONE);



        // A null list keeps the strip hidden, while an empty list still shows it with no covers.
        if (sideMenuObject.mContentPackages != null) {

            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            if (TWAppManager.isMenuPublicationsGravityBottom(mContext)) {
                linearLayout.setGravity(Gravity.BOTTOM);
            }

            for (int i = 0; i < sideMenuObject.mContentPackages.size(); i++) {

                final ContentPackage contentPackage = sideMenuObject.mContentPackages.get(i);
                String publicationName;
                if (TWAppManager.useNameAsLabel(mContext)) {
                    publicationName = contentPackage.getContentPackageName();
                } else {
                    publicationName = ContentPackageHelper.getFormattedPubicationDateWithPattern(contentPackage.getContentPackagePublicationDate(), getContext().getString(R.string.archive_date_format), mContext);
                }
                String coverDownloadUrl = "file://" + TWDownloadFileManager.getContentPackageCoverThumbSmallPathWithID((int) contentPackage.getContentPackageID(), getContext());
                boolean read = !contentPackage.getContentPackageDownloaded();
                boolean showBadge = false;

                SideMenuCoverView menuCoverView = new SideMenuCoverView(getContext());
                menuCoverView.init(publicationName, coverDownloadUrl, read, showBadge);

                menuCoverView.setOnClickListener(v -> {
                    if (mListener != null)
                        mListener.onContentPackageClicked(contentPackage);

                });

                linearLayout.addView(menuCoverView);
            }

            horizontalScrollView.addView(linearLayout);
            horizontalScrollView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Shows only the first special-edition package. getView calls this only when the list holds at
     * least one package.
     */
    private View getSpecialEditionInAppView(SideMenuObject sideMenuObject, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_menu_special_edition, null);
        }

        // Only this first package is displayed and reported on taps, whatever the size of the
        // list.
        final ContentPackage contentPackage = sideMenuObject.mSpecialEditionContentPackage.get(0);
        TextView txtSpecialEditionDate = (TextView) convertView.findViewById(R.id.txtSpecialEditionDate);
        Typeface tfRegular = Typefaces.get(getContext(), mContext.getResources().getString(R.string.default_font));
        txtSpecialEditionDate.setTypeface(tfRegular);
        // Here the date label uses the helper's non-pattern date format, unlike the strips.
        if (TWAppManager.useNameAsLabel(mContext)) {
            txtSpecialEditionDate.setText(contentPackage.getContentPackageName());
        } else {
            txtSpecialEditionDate.setText(ContentPackageHelper.getFormattedPubicationDate(mContext, contentPackage.getContentPackagePublicationDate(), true));
        }

        ImageView imgSpecialEdition = (ImageView) convertView.findViewById(R.id.imgSpecialEdition);
        imgSpecialEdition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSpecialContentPackageClicked(contentPackage);
                }
            }
        });

        File file = TWDownloadFileManager.getContentPackageCoverThumbSmallPathWithID((int) contentPackage.getContentPackageID(), mContext);
        int widthPixels = imgSpecialEdition.getLayoutParams().width;
        // A target height of 0 makes Picasso scale to the layout width while keeping the image's
        // aspect ratio.
        Picasso.with(mContext).load(file).resize(widthPixels, 0).into(imgSpecialEdition);


        Button btnSpecialEditionPrice = (Button) convertView.findViewById(R.id.btnSpecialEditionPrice);
        // The price must be a numeric string, because parseFloat throws otherwise. It is parsed
        // even when the button will show "read".
        float price = Float.parseFloat(contentPackage.getContentPackagePrice());
        btnSpecialEditionPrice.setTypeface(tfRegular);
        if (contentPackage.getContentPackageDownloaded()) {
            btnSpecialEditionPrice.setText(R.string.read);
        } else {
            // The price is formatted with two decimals in the default locale, for example 4.5
            // becomes "4.50", or "4,50" in a comma locale. The symbol goes before or after the
            // price, and Html.fromHtml lets the configured symbol strings use HTML entities.
            if (TWAppManager.hasEuroSignBeforePrice(mContext)) {
                btnSpecialEditionPrice.setText(Html.fromHtml(TWAppManager.getBeforeCurrencySymbol(mContext) + String.format("%.2f", price)));
            } else {
                btnSpecialEditionPrice.setText(Html.fromHtml(String.format("%.2f", price) + TWAppManager.getAfterCurrencySymbol(mContext)));
            }
        }

        btnSpecialEditionPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The same callback fires whether the button shows the price or "read".
                    mListener.onSpecialContentPackagePriceClicked(contentPackage);
                }
            }
        });

        return convertView;
    }

}
