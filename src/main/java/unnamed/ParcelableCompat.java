/*
 * Picks a Parcelable.Creator for the running platform. From API 13 on, it hands the callbacks to
 * the support library's newCreator. On older releases it wraps them in CompatCreator, which
 * forwards both creator calls to the same callbacks.
 */
package unnamed;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

/**
* Métodos utilitários para a interface Parcelable.
*/
public final class ParcelableCompat {

  /**
   * Cria um Parcelable.Creator conforme a versão do Android.
   */
  public static <T> Parcelable.Creator<T> createCreator(
      ParcelableCompatCreatorCallbacks<T> callbacks) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      return android.support.v4.os.ParcelableCompat.newCreator(callbacks);
    }

    return new CompatCreator<>(callbacks);
  }

  /**
   * Creator usado antes da API 13, sem ClassLoader.
   */
  public static class CompatCreator<T> implements Parcelable.Creator<T> {
      public final ParcelableCompatCreatorCallbacks<T> mCallbacks;

      public CompatCreator(ParcelableCompatCreatorCallbacks<T> callbacks) {
          mCallbacks = callbacks;
      }

      @Override
      public T createFromParcel(Parcel in) {
          // The ClassLoader argument is always null here, so the callbacks must read the parcel
          // without one.
          return mCallbacks.createFromParcel(in, null);
      }

      @Override
      public T[] newArray(int size) {
          return mCallbacks.newArray(size);
      }
  }
}
