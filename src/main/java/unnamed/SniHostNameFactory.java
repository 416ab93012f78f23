/*
 * Wraps a host name string in a new SNIHostName for TLS server name indication.
 */
package unnamed;

import javax.net.ssl.SNIHostName;

public abstract class SniHostNameFactory {
  public static SNIHostName createHostName(String hostname) { return new SNIHostName(hostname); }
}
