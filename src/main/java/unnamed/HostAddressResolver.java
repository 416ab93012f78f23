/*
 * Resolves a hostname to all its addresses through InetAddress.getAllByName and returns them as a
 * fixed-size list. A null hostname, or a NullPointerException thrown during the lookup, becomes an
 * UnknownHostException, with the NPE kept as its cause.
 */
package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public abstract class HostAddressResolver {
  public static List<InetAddress> resolveHost(String hostname) {
    try {
      if (hostname == null) {
        throw new UnknownHostException("hostname == null");
      } else {
        try {
          return Arrays.asList(InetAddress.getAllByName(hostname));
        } catch (NullPointerException npe) {
          UnknownHostException unknownHostException = new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
          unknownHostException.initCause(npe);
          throw unknownHostException;
        }
      }
    } catch (UnknownHostException e) {
      // Rethrows unchecked, so callers receive UnknownHostException even though no throws clause
      // declares it.
      throw sneakyThrow(e);
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original exception is thrown unchanged.
    throw (T) thrown;
  }

  static {
    Dns dns = Dns.SYSTEM;
  }
}
