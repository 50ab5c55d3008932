/*
 * Holds one titled section of document information, made of a group type, a count and a list of
 * items, and can be written to a Parcel. The parcel constructor reads the fields in the same order
 * writeToParcel writes them: type, title, count, items.
 */
package com.pspdfkit.framework.ui.documentinfo;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class DocumentInfoGroup implements Parcelable {
    private final GroupType type;
    private String title;
    /**
     * The count is stored apart from the items and can be changed with setCount, so it need not
     * equal items.size().
     */
    private int count;
    private List<DocumentInfoItem> items;

    public DocumentInfoGroup(@NonNull GroupType type, @NonNull String title, int count, @NonNull List<DocumentInfoItem> items) {
        this.type = type;
        this.title = title;
        this.count = count;
        // The caller's list is stored as given, not copied.
        this.items = items;
    }

    public int getCount() {
        return count;
    }

    /**
     * Returns the list of {@link DocumentInfoItem}s in this group.
     */
    public List<DocumentInfoItem> getItems() {
        return items;
    }

    /**
     * Returns the title of this group.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns the {@link GroupType} of this group.
     */
    public GroupType getType() {
        return type;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is written by its ordinal, with -1 for null. Reordering or inserting GroupType
        // constants would change what previously written parcels decode to.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.title);
        dest.writeInt(this.count);
        dest.writeList(this.items);
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected DocumentInfoGroup(Parcel in) {
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : GroupType.values()[tmpType];
        this.title = in.readString();
        this.count = in.readInt();
        this.items = new ArrayList<>();
        in.readList(this.items, DocumentInfoItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<DocumentInfoGroup> CREATOR = new Parcelable.Creator<DocumentInfoGroup>() {
        @Override
        public DocumentInfoGroup createFromParcel(Parcel source) {
            return new DocumentInfoGroup(source);
        }

        @Override
        public DocumentInfoGroup[] newArray(int size) {
            return new DocumentInfoGroup[size];
        }
    };

    public enum GroupType {
        CONTENT,
        CHANGES,
        SIZE,
    }
}
