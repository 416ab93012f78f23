package tw.evvedor.product.swing;

/**
 * Same parameters, hall and normal sets and learn dialog as P190U; PS20005 replaces the table.
 */
public class PS19062 extends P190U {
}
