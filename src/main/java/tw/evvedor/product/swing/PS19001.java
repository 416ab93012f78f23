package tw.evvedor.product.swing;

/**
 * Same parameters, hall and normal sets and learn dialog as P190U; the models built on it replace them.
 */
public class PS19001 extends P190U {
}
