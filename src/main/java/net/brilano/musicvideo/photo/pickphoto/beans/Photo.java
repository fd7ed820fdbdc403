/*
 * Value object for a device photo that moves between the picker's lists and screens, and between
 * components through Parcelable. It carries two independent flags, selected and checked, and both
 * survive parceling. Identity is the path alone, so two Photo objects with the same path count as
 * one, whatever their category or flags.
 */
package net.brilano.musicvideo.photo.pickphoto.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A device photo; its category is the album it is in. Two photos are equal when their paths are.
 */
public class Photo implements Parcelable {

    private String path;
    private String category;
    private boolean selected;
    private boolean checked;

    public Photo(String path, String category) {
        this.path = path;
        this.category = category;
    }

    public String getPath() {
        return path;
    }

    public String getCategory() {
        return category;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null paths as equal, so two photos without a path compare
        // equal.
        return o instanceof Photo && TextUtils.equals(path, ((Photo) o).path);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null path hashes to 0.
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in createFromParcel: path, category, then selected
        // and checked as ints.
        dest.writeString(path);
        dest.writeString(category);
        dest.writeInt(selected ? 1 : 0);
        dest.writeInt(checked ? 1 : 0);
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first string read is the path and the
            // second is the category, matching writeToParcel.
            Photo photo = new Photo(in.readString(), in.readString());
            // Any non-zero int reads as true, and writeToParcel writes only 1 or 0.
            photo.selected = in.readInt() != 0;
            photo.checked = in.readInt() != 0;
            return photo;
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
