package tw.evvedor.product.sliding;

/**
 * Same parameters, limits and learn dialog as P500BH; the models built on it replace the table.
 */
public class PS17066 extends P500BH {
}
