/*
 * Gives P710 its own ten-entry parameter table and a fixed extra result string. It re-appends the
 * product's learn and config arrays at init, and keeps everything else, including the skip list
 * and learn dialog, from P710.
 */
package tw.evvedor.product.garage;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class P710W extends P710 {

    public P710W() {
        // Runs after P710's constructor, replacing the table built there while the skip list set
        // there stays.
        this.mParameters = new PkParameter[]{
                new PkParameter(2131886752, 2130903338, 0, 6, 2, 1, 0),
                new PkParameter(2131886697, 2130903311, 0, 1, 1, 0, 0),
                new PkParameter(2131886694, 2130903311, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903311, 0, 1, 3, 0, 0),
                new PkParameter(2131886739, 2130903299, 0, 1, 2, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 1, 0),
                new PkParameter(2131886644, 2130903056, 0, 1, 0, 1, 0),
                new PkParameter(2131886693, 2130903202, 0, 1, 3, 1, 0),
                new PkParameter(2131886718, 2130903234, 0, 1, 1, 1, 0),
                new PkParameter(2131886717, 2130903225, 0, 6, 1, 0, 0),
        };
    }

    /**
     * Calls the superclass version but ignores what it returns, so the result is always the
     * literal below.
     */
    @Override
    public String getExtResult() {
        super.getExtResult();

        return ",A:1,B:0,C:0,D:0,E:0,F:0,G:0,H:0";
    }

    /**
     * Same concatenation as P710's version: built-in table first, then system learn, then system
     * config.
     */
    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo pkProductInfo) {
        this.mParameters = concatAll(mParameters, new tw.selvitro.model.product.PkParameter[][]{
                pkProductInfo.getSystemLearn(),
                pkProductInfo.getSystemConfig(),
        });
    }
}
