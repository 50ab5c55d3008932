/*
 * Read-only record of a page index, a page count, a visibility flag and a rotation that can travel
 * through an Android Parcel, written by writeToParcel and rebuilt by the protected Parcel
 * constructor.
 */
package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class PageInfo implements Parcelable {

    @NonNull
    public static final Creator<PageInfo> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return new PageInfo(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new PageInfo[size];
        }
    };

    private int pageIndex;

    private int pageCount;

    /**
     * Both constructors overwrite this default, so the initial true never survives construction.
     */
    private boolean visible = true;

    private int rotation = 0;

    public PageInfo(int pageIndex, int pageCount, boolean visible, int rotation) {
        this.pageIndex = pageIndex;
        this.pageCount = pageCount;
        this.visible = visible;
        this.rotation = rotation;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageCount() {
        return pageCount;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getRotation() {
        return rotation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int i) {
        // Fields are written in this order and must be read in the same order by the Parcel
        // constructor.
        out.writeInt(pageIndex);
        out.writeInt(pageCount);
        // The boolean travels as one byte, 1 for true and 0 for false; reading treats any nonzero
        // byte as true.
        out.writeByte((byte) (visible ? 1 : 0));
        out.writeInt(rotation);
    }

    protected PageInfo(@NonNull Parcel in) {
        pageIndex = in.readInt();
        pageCount = in.readInt();
        visible = in.readByte() != 0;
        rotation = in.readInt();
    }
}
