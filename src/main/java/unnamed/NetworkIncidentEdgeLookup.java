/*
 * Passes origin to the network's a_4 method and returns its result unchanged as a raw Iterable.
 */
package unnamed;

import com.google.common.graph.Network;

public abstract class NetworkIncidentEdgeLookup {
  public static Iterable incidentEdges(Network o, Object origin) {
    return o.a_4(origin);
  }
}
