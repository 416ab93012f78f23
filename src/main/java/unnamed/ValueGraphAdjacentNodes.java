/*
 * Returns whatever valueGraph.a_4 yields for the given object, unchanged, as a raw untyped
 * Iterable with no element checks.
 */
package unnamed;

import com.google.common.graph.ValueGraph;

public abstract class ValueGraphAdjacentNodes {
	public static Iterable adjacentNodes(ValueGraph valueGraph, Object object) {
		Iterable iterable = valueGraph.a_4(object);
		return iterable;
	}
}
