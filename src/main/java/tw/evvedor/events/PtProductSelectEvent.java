/*
 * Carries the selected ProductAdapter.ProductItem by reference, exposed through a public field and
 * a getter.
 */
package tw.evvedor.events;

import tw.evvedor.ProductAdapter;

public class PtProductSelectEvent {
    public ProductAdapter.ProductItem product;

    public PtProductSelectEvent(ProductAdapter.ProductItem product) {
        this.product = product;
    }

    public ProductAdapter.ProductItem getProduct() {
        return product;
    }
}
