/*
 * Declares an empty class in this package, with no fields or methods.
 */
package tw.evvedor;

public class AirKissEncoder {
}
