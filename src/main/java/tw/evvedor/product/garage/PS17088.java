package tw.evvedor.product.garage;

/**
 * Same parameters, dialog and limits as P710; the models built on it replace the table, skip list and UART version.
 */
public class PS17088 extends P710 {
}
