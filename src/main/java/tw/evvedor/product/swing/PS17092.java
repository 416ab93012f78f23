package tw.evvedor.product.swing;

/**
 * Same NewPhase1 decode and encode, buttons and learn dialog as P102U; the models built on it replace the table.
 */
public class PS17092 extends P102U {
}
