/*
 * Passes origin to the graph's a_4 method and returns its result unchanged as a raw Iterable.
 */
package unnamed;

import com.google.common.graph.Graph;

public abstract class GraphIncidentEdgeLookup {
  public static Iterable incidentEdges(Graph o, Object origin) {
    return o.a_4(origin);
  }
}
