/*
 * The static perform method has an empty body, so calling it has no effect.
 */
package unnamed;

public abstract class NoOpAction {
	public static void perform() {
	}
}
