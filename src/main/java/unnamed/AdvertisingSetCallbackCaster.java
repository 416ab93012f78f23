/*
 * Casts any object to AdvertisingSetCallback; null passes through, and other types throw
 * ClassCastException.
 */
package unnamed;

import android.bluetooth.le.AdvertisingSetCallback;

public abstract class AdvertisingSetCallbackCaster {
  public static AdvertisingSetCallback cast(Object o) {
    return (AdvertisingSetCallback) o;
  }
}
