/*
 * Builds on PS17079 for another sliding-gate model. PS17079's constructor first installs its own
 * table, and then this constructor replaces the protocol version, the skip list and the table with
 * seventeen entries of its own. getParameterSize returns the fixed value in mParameterSize, and
 * initParameters merges the product's learn and config tables with the built-in table.
 */
package tw.evvedor.product.sliding;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS18038 extends PS17079 {
    /**
     * Initialised to 25 before the constructor body runs. getParameterSize returns it unchanged,
     * whatever the length of the array.
     */
    int mParameterSize = 25;

    public PS18038() {
        // Runs the PS17079 constructor, and through it P500BH's; the table PS17079 builds is then
        // discarded by the assignment below.
        super();

        mUartVersion = 1;
        mSkipList = new char[] {'B', 'D', 'G', 'I', 'K', 'M', 'N', 'O'};

        mParameters = new PkParameter[] {
                new PkParameter(2131886702, 2130903078, 0, 6, 1, 1, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 4, 1, 0),
                new PkParameter(2131886739, 2130903320, 0, 6, 1, 0, 0),
                new PkParameter(2131886770, 2130903093, 0, 6, 4, 0, 0),
                new PkParameter(2131886752, 2130903338, 0, 6, 1, 0, 0),
                new PkParameter(2131886775, 2130903348, 0, 6, 4, 0, 0),
                new PkParameter(2131886716, 2130903262, 0, 6, 5, 0, 0),
                new PkParameter(2131886733, 2130903280, 0, 1, 2, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886718, 2130903238, 0, 1, 3, 0, 0),
                new PkParameter(2131886697, 2130903206, 0, 1, 1, 0, 0),
                new PkParameter(2131886732, 2130903192, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903192, 0, 1, 3, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886730, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886750, 2130903188, 0, 1, 0, 1, 0)
        };
    }

    @Override
    public int getParameterSize() {
        return mParameterSize;
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo prodInfo) {
        final tw.selvitro.model.product.PkParameter[][] concatArray = {prodInfo.getSystemLearn(), prodInfo.getSystemConfig()};
        // Keeps PS17079's merge order, learn then config, and stores the merged array for this
        // class.
        mParameters = concatAll(mParameters, concatArray);
    }
}
