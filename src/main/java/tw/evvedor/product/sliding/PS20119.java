/*
 * Subclass of PS19074 that adds nothing, so it behaves like its parent.
 */
package tw.evvedor.product.sliding;

public class PS20119 extends PS19074 {
}
