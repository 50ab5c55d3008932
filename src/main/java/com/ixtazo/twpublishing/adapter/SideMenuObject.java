/*
 * Holds the data for one side-menu row, which SideMenuAdapter reads. Each public constructor first
 * applies the private defaults, then sets a MenuTypes value and only the fields that type's row
 * uses. All fields are public and mutable.
 */
package com.ixtazo.twpublishing.adapter;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.model.TWNonExpiredShelfPublicationObject;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;

import java.util.ArrayList;
import java.util.List;

public class SideMenuObject {
    // -------------------------------
    // SHARED
    public Actions mAction;
    /**
     * Only last-edition rows read this list; when it is null, their strip stays hidden.
     */
    public List<ContentPackage> mContentPackages;
    public String mTitle;

    // -------------------------------
    // NEXTGEN
    public boolean mChecked;
    public int mImage;
    public String mUrl;
    public int mPublicationPageId;
    /**
     * Three ints in red, green, blue order, each 0 to 255. Null means the adapter picks the text
     * color from the row state.
     */
    public List<Integer> mTextColor;
    public List<Integer> mBackgroundColor;
    public boolean openUrl;
    public boolean mOpenPageInNextGen;

    // -------------------------------
    // ISSUES
    public List<ContentPackagePublication> mSupplements;
    /**
     * Header rows show this as a badge when it is positive, but only the supplement constructor
     * sets it; the other constructors leave it at 0 unless it is assigned directly.
     */
    public int mActiveSupplements;
    public List<TWNonExpiredShelfPublicationObject> mNonExpiredShelfSupplements;

    // Special editions
    public List<ContentPackage> mSpecialEditionContentPackage = new ArrayList<ContentPackage>();

    /**
     * Read by isEnabled, and also used to pick the text color and header size.
     */
    public boolean mDisabled = false;



    /**
     * Its ordinal is the adapter's view type number.
     */
    public MenuTypes menuType;

    /**
     * For icon-text rows, false shows the download icon. Online and quicklink rows set it to true,
     * so they show no download icon.
     */
    public boolean isDownloaded;
    public boolean isHeader;

    /**
     * -1 marks an unset image and page id; the adapter treats only a positive mImage as an icon to
     * show.
     */
    private SideMenuObject(){
        this.mTitle = null;
        this.mImage = -1;
        this.mDisabled = false;
        this.mChecked = false;
        this.mUrl = null;
        this.mPublicationPageId = -1;
        this.mAction = Actions.ACTION_NONE;
        this.mSupplements = null;
        this.mTextColor = null;
        this.mBackgroundColor = null;
        this.mActiveSupplements = 0;
    }

    public enum MenuTypes{
        MENU_TYPE_HEADER,
        MENU_TYPE_ICON_TEXT,
        MENU_TYPE_SUPPLEMENT,
        MENU_TYPE_ONLINE,
        MENU_TYPE_QUICKLINK,
        MENU_TYPE_LAST_EDITIONS,
        MENU_TYPE_SPECIAL_EDITION
    }



    public enum Actions {
        ACTION_NONE,
        ACTION_TABLET,
        ACTION_PAPER,
        ACTION_URL,
        ACTION_PUBLICATION_PAGE,
        ACTION_APP


    }

    /**
     * Builds a disabled header row, which the list will not select.
     */
    public SideMenuObject(String title){
        this();
        this.mTitle = title;
        this.mDisabled = true;
        this.isHeader = true;
        this.menuType = MenuTypes.MENU_TYPE_HEADER;
    }

    public SideMenuObject(String title, String url, Actions action) {
        this();
        this.mTitle = title;
        this.mUrl = url;
        this.mAction = action;
        this.isDownloaded = true;
        this.menuType = MenuTypes.MENU_TYPE_ONLINE;
    }

    public SideMenuObject(String title, int pageId, List<Integer> rgbTextColor, List<Integer> rgbBackgroundColor){
        this();
        this.mTitle = title;
        this.mPublicationPageId = pageId;
        this.mAction = Actions.ACTION_PUBLICATION_PAGE;
        this.mTextColor = rgbTextColor;
        this.mBackgroundColor = rgbBackgroundColor;
        this.mImage = R.drawable.menu_subcategory_icon;
        this.isDownloaded = true;
        this.menuType = MenuTypes.MENU_TYPE_QUICKLINK;
    }

    /**
     * Disabled with the header flag set, so the row is not selectable, but its cover taps still
     * reach the listener.
     */
    public SideMenuObject(String title,  List<ContentPackage> contentPackageList){
        this();
        this.mTitle = title;
        this.isHeader = true;
        this.mContentPackages = contentPackageList;
        this.mDisabled = true;
        this.menuType = MenuTypes.MENU_TYPE_LAST_EDITIONS;
    }

    public SideMenuObject(List<ContentPackagePublication> supplements, int activeSupplements, List<TWNonExpiredShelfPublicationObject> nonExpiredShelfSupplements){
        this();
        this.mSupplements = supplements;
        this.mNonExpiredShelfSupplements = nonExpiredShelfSupplements;
        this.mActiveSupplements = activeSupplements;
        this.menuType = MenuTypes.MENU_TYPE_SUPPLEMENT;
    }

    /**
     * Special-edition row. The in-app layout is used only when this list is not empty.
     */
    public SideMenuObject(List<ContentPackage> specialEditionContentPackage){
        this();
        this.mSpecialEditionContentPackage = specialEditionContentPackage;
        this.menuType = MenuTypes.MENU_TYPE_SPECIAL_EDITION;
    }

    /**
     * The only constructor that takes the checked, downloaded and disabled flags, which drive the
     * icon-text row's mark and color.
     */
    public SideMenuObject(String title, int image, boolean checked, boolean isDownloaded, boolean disabled, Actions action){
        this();
        this.mTitle = title;
        this.mImage = image;
        this.mChecked = checked;
        this.isDownloaded = isDownloaded;
        this.mAction = action;
        this.mDisabled = disabled;
        this.menuType = MenuTypes.MENU_TYPE_ICON_TEXT;
    }
}
