package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator that passes on the ClassLoader (API 13 and above).
 */
final class ParcelableHelper {

    static <T> Parcelable.Creator<T> createCreator(ParcelCreator<T> callbacks) {
        return new LoaderCreator<>(callbacks);
    }

    /**
     * The older creator, which reads without a ClassLoader, plus the read that passes one on.
     */
    static class LoaderCreator<T> extends ParcelableCompat.CompatCreator<T>
            implements Parcelable.ClassLoaderCreator<T> {

        LoaderCreator(ParcelCreator<T> callbacks) {
            super(callbacks);
        }

        @Override
        public T createFromParcel(Parcel in, ClassLoader loader) {
            return mCallbacks.createFromParcel(in, loader);
        }
    }
}
