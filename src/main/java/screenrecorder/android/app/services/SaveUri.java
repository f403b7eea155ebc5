/*
 * Pairs a content uri with its StorageType so both can travel together, including across processes
 * as a Parcelable. Equality and hashing use both fields. writeToParcel writes the uri and then the
 * type's enum name. SaveUriCreator reads them back in that same order and rebuilds the type with
 * valueOf.
 */
package screenrecorder.android.app.services;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Contains uri to save recording as well as the storage type.
 */
public final class SaveUri implements Parcelable {
    public static final Parcelable.Creator<SaveUri> CREATOR = new SaveUri.SaveUriCreator();
    private final Uri uri;
    private final StorageType type;

    public SaveUri(Uri uri, StorageType type) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(type, "type");
        this.uri = uri;
        this.type = type;
    }

    public final StorageType getType() {
        return this.type;
    }

    public final Uri getUri() {
        return this.uri;
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof SaveUri) {
                SaveUri that = (SaveUri) other;
                if (Intrinsics.areEqual(this.uri, that.uri) && Intrinsics.areEqual(this.type, that.type)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * The result is uriHash*31 + typeHash; the constructor rejects nulls, so both hashes come from
     * real objects.
     */
    public int hashCode() {
        Uri uri = this.uri;
        int typeHash = 0;
        int uriHash;
        if (uri != null) {
            uriHash = uri.hashCode();
        } else {
            uriHash = 0;
        }

        uriHash *= 31;
        StorageType type = this.type;
        if (type != null) {
            typeHash = type.hashCode();
        }

        return uriHash + typeHash;
    }

    public String toString() {
        return "SaveUri(uri=" + this.uri + ", type=" + this.type + ")";
    }

    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeParcelable(this.uri, flags);
        // The type travels as its name, so a constant renamed after writing cannot be read back by
        // valueOf.
        parcel.writeString(this.type.name());
    }

    public static final class SaveUriCreator implements Parcelable.Creator<SaveUri> {

        public SaveUri createFromParcel(Parcel in) {
            Intrinsics.checkNotNullParameter(in, "in");
            // Reads must mirror writeToParcel, uri first and then the type name.
            Uri uri = in.readParcelable(SaveUri.class.getClassLoader());
            String typeName = in.readString();
            // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
            // for a null one.
            return new SaveUri(uri, StorageType.valueOf(typeName));
        }

        public SaveUri[] newArray(int size) {
            return new SaveUri[size];
        }
    }
}
