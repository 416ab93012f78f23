/*
 * Adds nothing to PS19031 and inherits its parameters, commands and defaults.
 */
package tw.evvedor.product.accessories;

public class PS20027 extends PS19031 {
}
