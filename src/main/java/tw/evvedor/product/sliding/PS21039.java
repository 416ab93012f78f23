/*
 * Subclass of PS20040 that adds nothing, so it behaves like its parent.
 */
package tw.evvedor.product.sliding;

public class PS21039 extends PS20040 {
}
