/*
 * Behaves exactly as PS20040, adding no fields, constructor or overrides.
 */
package tw.evvedor.product.sliding;

public class PS20106 extends PS20040 {
}
