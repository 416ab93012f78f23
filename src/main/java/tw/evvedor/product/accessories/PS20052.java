/*
 * Identical in behaviour to PS20027, which it extends without overrides.
 */
package tw.evvedor.product.accessories;

public class PS20052 extends PS20027 {
}
