// Stand-in for the PDF SDK's PdfConfiguration (the SDK is not served): the options a PdfFragment is
// opened with, passed as the fragment argument "PSPDFKit.Configuration". It carries no options yet.
package com.pspdfkit.configuration;

import android.os.Parcel;
import android.os.Parcelable;

public class PdfConfiguration implements Parcelable {

    public static final Creator<PdfConfiguration> CREATOR = new Creator<PdfConfiguration>() {
        @Override
        public PdfConfiguration createFromParcel(Parcel source) {
            return new PdfConfiguration();
        }

        @Override
        public PdfConfiguration[] newArray(int size) {
            return new PdfConfiguration[size];
        }
    };

    private PdfConfiguration() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static class Builder {
        public PdfConfiguration build() {
            return new PdfConfiguration();
        }
    }
}
