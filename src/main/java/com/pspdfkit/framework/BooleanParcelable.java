/*
 * Wraps a single boolean so it can pass through an Android Parcel: it is written as one byte and
 * read back by the protected constructor that CREATOR calls.
 */
package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Boolean wrapper which can be parcelled.
 */
public class BooleanParcelable implements ParcelableMarker, Parcelable {
    private final boolean enabled;

    public BooleanParcelable(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stored as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }

    protected BooleanParcelable(Parcel in) {
        // Must read exactly what writeToParcel wrote; any nonzero byte reads as true.
        this.enabled = in.readByte() != 0;
    }

    public static final Creator<BooleanParcelable> CREATOR = new Creator<BooleanParcelable>() {
        @Override
        public BooleanParcelable createFromParcel(Parcel source) {
            return new BooleanParcelable(source);
        }

        @Override
        public BooleanParcelable[] newArray(int size) {
            return new BooleanParcelable[size];
        }
    };
}
