/*
 * Forwards a client certificate chain check to the trust manager's SSLEngine overload; a rejected
 * chain surfaces as CertificateException, while acceptance returns normally.
 */
package unnamed;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedTrustManager;

public abstract class TrustManagerCertificateChecker {
  public static void checkClientTrusted(X509ExtendedTrustManager manager, X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException { manager.checkClientTrusted(chain, authType, engine); }
}
