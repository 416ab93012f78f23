/*
 * Feeds one byte into a Guava Hasher and returns the sink that putByte returns, typed as
 * PrimitiveSink for chaining.
 */
package unnamed;

import com.google.common.hash.Hasher;
import com.google.common.hash.PrimitiveSink;

public abstract class HasherPutByteAdapter {
	public static PrimitiveSink putByte(Hasher hasher, byte b) {
		PrimitiveSink primitiveSink = hasher.putByte(b);
		return primitiveSink;
	}
}
