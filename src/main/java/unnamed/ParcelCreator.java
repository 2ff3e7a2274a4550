package unnamed;

import android.os.Parcel;

/**
 * Builds the objects of a Parcelable.Creator.
 */
public interface ParcelCreator<T> {

    T createFromParcel(Parcel in, ClassLoader loader);

    T[] newArray(int size);
}
