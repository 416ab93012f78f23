package tw.evvedor.product.swing;

/**
 * Same parameters, buttons and learn dialog as A300; the models built on it replace them.
 */
public class PS18090 extends A300 {
}
