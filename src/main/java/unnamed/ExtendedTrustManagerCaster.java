/*
 * Casts any object to X509ExtendedTrustManager; null passes through, and other types throw
 * ClassCastException.
 */
package unnamed;

import javax.net.ssl.X509ExtendedTrustManager;

public abstract class ExtendedTrustManagerCaster {
  public static X509ExtendedTrustManager cast(Object o) {
    return (X509ExtendedTrustManager) o;
  }
}
