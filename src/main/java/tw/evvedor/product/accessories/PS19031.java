/*
 * Replaces NP18043's six parameters with its own set, which differ only in the second and fifth
 * constructor arguments; commands and default motor strings are inherited unchanged.
 */
package tw.evvedor.product.accessories;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS19031 extends NP18043 {
    /**
     * Runs after NP18043's constructor, so the array assigned here is the one initParameters later
     * extends.
     */
    public PS19031() {
        this.mUartVersion = 1;
        PkParameter[] pkParameterArr = new PkParameter[6];
        pkParameterArr[0] = new PkParameter(2131886649, 2130903124, 0, 6, 1, 0, 0);
        pkParameterArr[1] = new PkParameter(2131886651, 2130903124, 0, 6, 1, 0, 0);
        pkParameterArr[2] = new PkParameter(2131886653, 2130903124, 0, 6, 1, 0, 0);
        pkParameterArr[3] = new PkParameter(2131886656, 2130903126, 0, 6, 1, 0, 0);
        pkParameterArr[4] = new PkParameter(2131886657, 2130903126, 0, 6, 1, 0, 0);
        pkParameterArr[5] = new PkParameter(2131886658, 2130903126, 0, 6, 1, 0, 0);
        this.mParameters = pkParameterArr;
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo pkProductInfo) {
        // Same body as NP18043's version.
        this.mParameters = concatAll(this.mParameters, new tw.selvitro.model.product.PkParameter[][]{pkProductInfo.getSystemConfig()});
    }
}
