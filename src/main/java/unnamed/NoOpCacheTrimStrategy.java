/*
 * Declares a final MemoryCache.CacheTrimStrategy implementation that adds no members of its own.
 */
package unnamed;

import com.facebook.imagepipeline.cache.MemoryCache;

public final class NoOpCacheTrimStrategy implements MemoryCache.CacheTrimStrategy {
}
