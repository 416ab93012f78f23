/*
 * Provides a static init whose body is empty, so calling it has no effect and no call order
 * matters.
 */
package unnamed;

public abstract class NoOpCallbackInitializer {
    public static void init() {
    }
}
