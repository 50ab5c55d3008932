// Stand-in for the PDF SDK's PdfConfiguration (the SDK is not served): the options a PdfFragment is
// opened with, passed as the fragment argument "PSPDFKit.Configuration": the page layout (single
// pages or spreads) and whether the first page stands alone in a spread layout.
package com.pspdfkit.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.pspdfkit.configuration.page.PageLayoutMode;

public class PdfConfiguration implements Parcelable {

    public static final Creator<PdfConfiguration> CREATOR = new Creator<PdfConfiguration>() {
        @Override
        public PdfConfiguration createFromParcel(Parcel source) {
            return new PdfConfiguration(PageLayoutMode.values()[source.readInt()], source.readInt() != 0);
        }

        @Override
        public PdfConfiguration[] newArray(int size) {
            return new PdfConfiguration[size];
        }
    };

    private final PageLayoutMode mLayoutMode;
    private final boolean mFirstPageAlwaysSingle;

    private PdfConfiguration(PageLayoutMode layoutMode, boolean firstPageAlwaysSingle) {
        mLayoutMode = layoutMode;
        mFirstPageAlwaysSingle = firstPageAlwaysSingle;
    }

    public PageLayoutMode getLayoutMode() {
        return mLayoutMode;
    }

    public boolean isFirstPageAlwaysSingle() {
        return mFirstPageAlwaysSingle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mLayoutMode.ordinal());
        dest.writeInt(mFirstPageAlwaysSingle ? 1 : 0);
    }

    public static class Builder {
        private PageLayoutMode mLayoutMode = PageLayoutMode.SINGLE;
        private boolean mFirstPageAlwaysSingle;

        public Builder layoutMode(PageLayoutMode layoutMode) {
            mLayoutMode = layoutMode;
            return this;
        }

        public Builder firstPageAlwaysSingle(boolean firstPageAlwaysSingle) {
            mFirstPageAlwaysSingle = firstPageAlwaysSingle;
            return this;
        }

        public PdfConfiguration build() {
            return new PdfConfiguration(mLayoutMode, mFirstPageAlwaysSingle);
        }
    }
}
