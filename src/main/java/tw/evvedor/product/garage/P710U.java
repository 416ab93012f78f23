/*
 * Adds nothing to P710, so it inherits the parameter table, limits and learn dialog unchanged.
 */
package tw.evvedor.product.garage;

public class P710U extends P710 {
}
