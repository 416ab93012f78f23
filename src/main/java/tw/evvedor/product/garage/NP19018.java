package tw.evvedor.product.garage;

/**
 * Same parameters, light commands and buttons as P890U; PS21031 replaces the table.
 */
public class NP19018 extends P890U {
}
