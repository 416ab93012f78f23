/*
 * Reuses PS19030 as is, only setting mUartVersion to 1 in its constructor.
 */
package tw.evvedor.product.sliding;

public class PS20043 extends PS19030 {
    public PS20043() {
        mUartVersion = 1;
    }
}
