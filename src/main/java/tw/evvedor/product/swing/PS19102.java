/*
 * Adds nothing to P102U, so this product uses its behaviour unchanged.
 */
package tw.evvedor.product.swing;

public class PS19102 extends P102U {
}
