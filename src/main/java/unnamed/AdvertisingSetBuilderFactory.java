/*
 * Returns a new AdvertisingSetParameters.Builder on every call, so callers never share builder
 * state.
 */
package unnamed;

import android.bluetooth.le.AdvertisingSetParameters;

public abstract class AdvertisingSetBuilderFactory {
    public static AdvertisingSetParameters.Builder newBuilder() {
        return new AdvertisingSetParameters.Builder();
    }
}
