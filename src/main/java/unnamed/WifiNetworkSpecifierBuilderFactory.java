/*
 * Creates a new, empty WifiNetworkSpecifier.Builder on every call, so callers configure and build
 * their own specifier independently.
 */
package unnamed;

import android.net.wifi.WifiNetworkSpecifier;

public abstract class WifiNetworkSpecifierBuilderFactory {
	public static WifiNetworkSpecifier.Builder newBuilder() {
		WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder();
		return builder;
	}
}
