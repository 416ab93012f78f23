/*
 * Reports whether an object is an X509ExtendedTrustManager; for null, instanceof yields false.
 */
package unnamed;

import javax.net.ssl.X509ExtendedTrustManager;

public abstract class ExtendedTrustManagerCheck {
  public static boolean isExtendedTrustManager(Object o) {
    return o instanceof X509ExtendedTrustManager;
  }
}
