/*
 * Delegates a server trust check that uses an SSLEngine to the given X509ExtendedTrustManager,
 * passing chain, s and engine unchanged; any CertificateException propagates to the caller.
 */
package unnamed;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedTrustManager;

public abstract class TrustManagerEngineChecker {
  public static void checkServerTrusted(
      X509ExtendedTrustManager trustManager,
      X509Certificate[] chain,
      String s,
      SSLEngine engine)
      throws CertificateException {
    trustManager.checkServerTrusted(chain, s, engine);
  }
}
