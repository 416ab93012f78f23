/*
 * Inherits all of PS21008, including its nine parameters, with no overrides.
 */
package tw.evvedor.product.accessories;

public class PS21034 extends PS21008 {
}
