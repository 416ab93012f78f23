/*
 * Always returns null, whatever callback is passed, so the caller gets no
 * ConnectivityManager.NetworkCallback to register.
 */
package unnamed;

import android.net.ConnectivityManager;

import com.thingclips.smart.android.common.utils.callback.INetWorkCallback;

public abstract class NetworkCallbackAdapter {
    public static ConnectivityManager.NetworkCallback toNetworkCallback(INetWorkCallback thingNetWorkCallback) {
        return null;
    }
}
