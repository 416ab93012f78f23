/*
 * Passes a client certificate chain, auth type and socket to the given trust manager's
 * checkClientTrusted, and any CertificateException it throws reaches the caller unchanged.
 */
package unnamed;

import java.net.Socket;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509ExtendedTrustManager;

public abstract class TrustManagerDelegate {
    public static void delegateClientTrusted(X509ExtendedTrustManager delegate, X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
      delegate.checkClientTrusted(chain, authType, socket);
    }
}
