/*
 * Delegates a server trust check that uses a Socket to the given X509ExtendedTrustManager, passing
 * chain, s and socket unchanged; any CertificateException propagates to the caller.
 */
package unnamed;

import java.net.Socket;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509ExtendedTrustManager;

public abstract class TrustManagerSocketChecker {
  public static void checkServerTrusted(
      X509ExtendedTrustManager trustManager,
      X509Certificate[] chain,
      String s,
      Socket socket)
      throws CertificateException {
    trustManager.checkServerTrusted(chain, s, socket);
  }
}
