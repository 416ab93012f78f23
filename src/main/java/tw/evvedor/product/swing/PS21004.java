/*
 * Adds nothing to PS19016; all behaviour and state are inherited unchanged.
 */
package tw.evvedor.product.swing;

public class PS21004 extends PS19016 {
}
