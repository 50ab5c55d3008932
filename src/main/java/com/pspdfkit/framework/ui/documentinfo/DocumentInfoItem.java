/*
 * Holds one key and value row of document information, tagged with an ItemType and a searchable
 * flag, and can be written to and read from a Parcel. Every value set through the constructor or
 * setValue goes through one normalization step, which changes only keyword values.
 */
package com.pspdfkit.framework.ui.documentinfo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class DocumentInfoItem implements Parcelable {
    private final ItemType type;
    private final String key;
    private String value;
    private final boolean searchable;

    public DocumentInfoItem(@NonNull ItemType type, @NonNull String key, @NonNull String value, boolean searchable) {
        this.type = type;
        this.key = key;
        // setValue reads type to decide on keyword normalization, so type must be assigned before
        // this call.
        setValue(value);
        this.searchable = searchable;
    }

    /**
     * Returns the String used as a label/key for this item.
     */
    public String getKey() {
        return key;
    }

    /**
     * Returns the {@link ItemType} of this item.
     */
    public ItemType getType() {
        return type;
    }

    /**
     * Returns true if the value of this item is searchable.
     */
    public boolean isSearchable() {
        return searchable;
    }

    /**
     * True, if the value of this item is either null or empty.
     */
    public boolean isValueEmpty() {
        return TextUtils.isEmpty(value);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Types are stored by ordinal with -1 for null, so the order of ItemType constants must
        // stay fixed for parcels to decode to the same type.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.key);
        dest.writeString(this.value);
        dest.writeByte(this.searchable ? (byte) 1 : (byte) 0);
    }

    /**
     * Returns a value that should be displayed to the user.
     */
    public String getDisplayValue(Context context) {
        // The context is not used; the stored value is returned unchanged.
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected DocumentInfoItem(Parcel in) {
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : ItemType.values()[tmpType];
        this.key = in.readString();
        // The value is read directly, skipping setValue, since it was already normalized when it
        // was written.
        this.value = in.readString();
        this.searchable = in.readByte() != 0;
    }

    public void setValue(String value) {
        // For keywords, each comma and the whitespace around it become a comma and one space, so
        // "a ,b,  c" becomes "a, b, c". A null keyword value throws here, because replaceAll is
        // called on it.
        this.value = type == ItemType.KEYWORDS ? value.replaceAll("\\s*,\\s*", ", ") : value;
    }

    public static final Parcelable.Creator<DocumentInfoItem> CREATOR = new Parcelable.Creator<DocumentInfoItem>() {
        @Override
        public DocumentInfoItem createFromParcel(Parcel source) {
            return new DocumentInfoItem(source);
        }

        @Override
        public DocumentInfoItem[] newArray(int size) {
            return new DocumentInfoItem[size];
        }
    };

    public enum ItemType {
        TITLE,
        AUTHOR,
        SUBJECT,
        KEYWORDS,
        CREATOR,
        PRODUCER,
        CREATION_DATE,
        MODIFICATION_DATE,
        NUMBER_OF_PAGES,
        FILE_SIZE,
        FILE_PATH,
        SIGNING_STATUS,
        PASSWORD,
        PERMISSIONS,
        PAGE_BINDING,
        CUSTOM
    }
}
