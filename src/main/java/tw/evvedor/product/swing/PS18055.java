package tw.evvedor.product.swing;

/**
 * Same parameters, hall and normal sets and learn dialog as P190U; PS19016 replaces them.
 */
public class PS18055 extends P190U {
}
