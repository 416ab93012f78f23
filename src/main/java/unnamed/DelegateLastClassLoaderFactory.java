/*
 * Wraps construction of a DelegateLastClassLoader for a dex path and parent loader, giving a new
 * instance on each call.
 */
package unnamed;

import dalvik.system.DelegateLastClassLoader;

public abstract class DelegateLastClassLoaderFactory {

    public static DelegateLastClassLoader createDelegateLastClassLoader(
            String dexPath, ClassLoader parent) {
        return new DelegateLastClassLoader(dexPath, parent);
    }

}
