package unnamed;

/**
 * Can be called any number of times, always with the same empty result.
 */
public abstract class EmptyActionHelper {
  public static void run() {
    // Takes no action.
  }
}
