/*
 * Subclass of PS21018 that adds nothing, so it behaves like its parent.
 */
package tw.evvedor.product.sliding;

public class PS21021 extends PS21018 {
}
