/*
 * The static invoke method has an empty body and returns immediately with no effect.
 */
package unnamed;

public abstract class NoOpCallback {
	public static void invoke() {
	}
}
