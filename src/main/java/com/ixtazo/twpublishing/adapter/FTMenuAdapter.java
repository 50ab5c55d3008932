/*
 * Side-menu list adapter built up through append calls. Each add method appends one FTMenuObject
 * row of a fixed view type and refreshes the list. getView dispatches on that type to a builder
 * that inflates a new cell or reuses a recycled one. Button and category rows pass their position
 * to the registered OnMenuAdapterListener when clicked, and divider and empty rows are disabled.
 * getCategoryForPosition maps a clicked position back to its live-news package.
 */
package com.ixtazo.twpublishing.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.model.FTLiveNewsPackage;
import com.ixtazo.twpublishing.utils.TWUtils;
import com.ixtazo.twpublishing.utils.Typefaces;

import java.util.ArrayList;

public class FTMenuAdapter extends BaseAdapter {

    /**
     * Receives the adapter position of a tapped button or category row.
     */
    public static interface OnMenuAdapterListener {
        public void onPositionClicked(int position);
    }
    /**
     * Must be set before any button or category row is clicked, because the click handlers call it
     * without a null check.
     */
    private OnMenuAdapterListener mListener;

    public void setOnMenuAdapterListener(OnMenuAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Must equal the number of type constants below, which run from 0 to 4. The list view recycles
     * views per type and expects every value from getItemViewType to be below this count.
     */
    private static final int TYPE_MAX_COUNT = 5;

    private static final int TYPE_BUTTON = 0;
    private static final int TYPE_HOME = 1;
    private static final int TYPE_CATEGORY = 2;
    private static final int TYPE_DIVIDER = 3;
    private static final int TYPE_EMPTY = 4;

    private final Context mContext;
    private final LayoutInflater mInflater;

    /**
     * Rows in display order. Only the add methods change it, and each one calls
     * notifyDataSetChanged afterwards.
     */
    private final ArrayList<FTMenuObject> menuObjects;


    public FTMenuAdapter(final Context pContext) {
        mContext = pContext;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        menuObjects = new ArrayList<FTMenuObject>();
    }

    public void addDividerItem() {
        FTMenuObject obj = new FTMenuObject(TYPE_DIVIDER);
        menuObjects.add(obj);

        notifyDataSetChanged();
    }

    public void addHomeItem() {
        // The home row's label is the fixed text "HOME".
        FTMenuObject obj = new FTMenuObject(TYPE_HOME, "HOME");
        menuObjects.add(obj);

        notifyDataSetChanged();
    }

    public void addCategoryItem(FTLiveNewsPackage liveNewsPackage) {
        FTMenuObject obj = new FTMenuObject(TYPE_CATEGORY, liveNewsPackage);
        menuObjects.add(obj);

        notifyDataSetChanged();
    }

    /**
     * This text is also used to build the icon's resource name, so it must not be null.
     */
    public void addButtonItem(String text) {
        FTMenuObject obj = new FTMenuObject(TYPE_BUTTON, text);
        menuObjects.add(obj);

        notifyDataSetChanged();
    }

    /**
     * Appends a blank row that uses the empty-cell layout and is disabled.
     */
    public void addEmptyFooter() {
        FTMenuObject obj = new FTMenuObject(TYPE_EMPTY);
        menuObjects.add(obj);

        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return menuObjects.size();
    }

    @Override
    public Object getItem(final int pPosition) {
        return menuObjects.get(pPosition);
    }

    @Override
    public long getItemId(final int pPosition) {
        // Every row reports ID 0.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(final int position) {
        FTMenuObject menuObject = (FTMenuObject) getItem(position);
        return menuObject.getViewType();
    }

    @Override
    public boolean isEnabled(final int position) {
        // Divider and empty footer rows cannot be selected or clicked; every other type can.
        return !(getItemViewType(position) == TYPE_DIVIDER || getItemViewType(position) == TYPE_EMPTY);
    }

    @Override
    public View getView(final int pPosition, final View pConvertView, final ViewGroup pParent) {
        // Any type outside the five known values throws. The add methods only create known ones.
        final int type = getItemViewType(pPosition);
        switch (type) {
            case TYPE_HOME:
                return getHomeView(pPosition, pConvertView, pParent);
            case TYPE_CATEGORY:
                return getCategoryView(pPosition, pConvertView, pParent);
            case TYPE_BUTTON:
                return getButtonView(pPosition, pConvertView, pParent);
            case TYPE_DIVIDER:
                return getDividerView(pPosition, pConvertView, pParent);
            case TYPE_EMPTY:
                return getEmptyFooterView(pPosition, pConvertView, pParent);
            default:
                throw new IllegalStateException("Invalid view type ID " + getItemViewType(pPosition));
        }
    }

    private View getButtonView(final int pPosition, final View pConvertView, final ViewGroup pParent) {
        final View v;

        if (pConvertView == null) {
            // Inflate view
            v = mInflater.inflate(R.layout.ft_menu_button_cell, pParent, false);
        } else {
            v = pConvertView;
        }

        //Get data
        final FTMenuObject menuObject = (FTMenuObject) getItem(pPosition);

        Button button = (Button) v.findViewById(R.id.btnGreyMenu);
        button.setText(menuObject.getText());
        Typeface typeCondensedLight = Typefaces.get(mContext, "fonts/Trade_Gothic_Condensed_No_18.otf");
        button.setTypeface(typeCondensedLight);

        // A new listener is set on every bind, so a recycled button reports its current position
        // and not the one it was first built for.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onPositionClicked(pPosition);
            }
        });
        //Set the image
        Resources resources = mContext.getResources();
        // The icon is found by a resource name built from the lower-cased text; for example,
        // "Settings" gives ft_settings_icon. An ID of 0 means no such drawable exists, and the
        // button's compound drawables are then left unchanged.
        int idIcon = resources.getIdentifier("ft_" + menuObject.getText().toLowerCase() + "_icon", "drawable", mContext.getPackageName());
        if (idIcon != 0) {
            Drawable drawable = resources.getDrawable(idIcon);
            button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        return v;
    }

    private View getCategoryView(final int pPosition, final View pConvertView, final ViewGroup pParent) {
        final View v;

        if (pConvertView == null) {
            // Inflate view
            v = mInflater.inflate(R.layout.ft_menu_category_cell, pParent, false);
        } else {
            v = pConvertView;
        }

        //Get data
        final FTMenuObject menuObject = (FTMenuObject) getItem(pPosition);

        Button button = (Button) v.findViewById(R.id.btnCategoryMenu);
        button.setText(menuObject.getLiveNewspackage().getPackageName());
        Typeface typeCondensedLight = Typefaces.get(mContext, "fonts/Trade_Gothic_Condensed_No_18.otf");
        button.setTypeface(typeCondensedLight);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onPositionClicked(pPosition);
            }
        });
        //Set the image
        Resources resources = mContext.getResources();
        // The tile background is named ft_tile_ plus the package's lower-cased image name; for
        // example, "Sport" gives ft_tile_sport. With ID 0 the background is not changed.
        int idIcon = resources.getIdentifier("ft_tile_" + menuObject.getLiveNewspackage().getImageName().toLowerCase(), "drawable", mContext.getPackageName());
        if (idIcon != 0) {

            // setBackground exists only from Jelly Bean on; older versions use
            // setBackgroundDrawable.
            if (TWUtils.hasJellyBean()) {
                button.setBackground(resources.getDrawable(idIcon));
            } else {
                button.setBackgroundDrawable(resources.getDrawable(idIcon));
            }
        }

        return v;
    }

    private View getEmptyFooterView(final int pPosition, final View pConvertView, final ViewGroup pParent) {
        final View v;

        if (pConvertView == null) {
            // Inflate view
            v = mInflater.inflate(R.layout.ft_menu_empty_cell, pParent, false);
        } else {
            v = pConvertView;
        }

        // Empty rows carry no data, so a recycled view is returned without rebinding.
        return v;
    }

    private View getHomeView(final int pPosition, final View pConvertView, final ViewGroup pParent) {
        final View v;

        if (pConvertView == null) {
            // Inflate view
            v = mInflater.inflate(R.layout.ft_menu_home_cell, pParent, false);
        } else {
            v = pConvertView;
        }

        //Get data
        final FTMenuObject menuObject = (FTMenuObject) getItem(pPosition);

        TextView txtOffline = (TextView) v.findViewById(R.id.txtMenuHome);
        // For home rows this is the text set by addHomeItem.
        txtOffline.setText(menuObject.getText());
        Typeface typeCondensedLight = Typefaces.get(mContext, "fonts/Trade_Gothic_Condensed_No_18.otf");
        txtOffline.setTypeface(typeCondensedLight);


        return v;
    }

    private View getDividerView(final int pPosition, final View pConvertView, final ViewGroup pParent) {
        final View v;

        if (pConvertView == null) {
            // Inflate view
            v = mInflater.inflate(R.layout.ft_menu_divider_cell, pParent, false);
        } else {
            v = pConvertView;
        }

        // Divider rows carry no data, so a recycled view is returned without rebinding.
        return v;
    }

    /**
     * Row model. viewType is always set, text only for home and button rows, and liveNewspackage
     * only for category rows; the other fields stay null.
     */
    private class FTMenuObject {
        private final int viewType;
        private final String text;
        private final FTLiveNewsPackage liveNewspackage;

        public FTMenuObject(final int viewType) {
            this.viewType = viewType;
            text = null;
            liveNewspackage = null;
        }

        public FTMenuObject(final int viewType, final String text) {
            this.viewType = viewType;
            this.text = text;
            liveNewspackage = null;
        }

        public FTMenuObject(final int viewType, final FTLiveNewsPackage liveNewspackage) {
            this.viewType = viewType;
            this.text = null;
            this.liveNewspackage = liveNewspackage;
        }

        public int getViewType() {
            return viewType;
        }

        public String getText() {
            return text;
        }

        public FTLiveNewsPackage getLiveNewspackage() {
            return liveNewspackage;
        }
    }

    /**
     * Returns null for rows that are not category rows, and throws for positions outside the list.
     */
    public FTLiveNewsPackage getCategoryForPosition(int pPosition) {
        return menuObjects.get(pPosition).getLiveNewspackage();
    }
}
