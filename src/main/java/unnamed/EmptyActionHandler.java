/*
 * Takes no arguments and returns immediately, so calling it has no effect.
 */
package unnamed;

public abstract class EmptyActionHandler {
  public static void perform() { }
}
