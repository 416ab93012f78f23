/*
 * Overrides only initParameters from P890U, extending mParameters with just the product's system
 * config array.
 */
package tw.evvedor.product.garage;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkParameter;
import tw.selvitro.model.product.PkProduct;

public class NP20033 extends P890U {
    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo pkProductInfo) {
        this.mParameters = concatAll(this.mParameters, new PkParameter[][]{pkProductInfo.getSystemConfig()});
    }
}
