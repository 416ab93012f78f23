package tw.evvedor.product.sliding;

/**
 * Same parameters, decode, encode and learn dialog as A510; PS18050 replaces the table.
 */
public class PS17048 extends A510 {
}
