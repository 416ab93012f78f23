/*
 * Sets up a P500BH-derived sliding-gate model. Once the parent constructor has run, this
 * constructor replaces the skip list, the protocol version and the parameter table, which has
 * twenty-three entries. initParameters then merges the product's system-learn and system-config
 * tables with that table through concatAll.
 */
package tw.evvedor.product.sliding;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS18013 extends P500BH {

    public PS18013() {
        // The parent constructor would run implicitly anyway; every field set below overwrites
        // whatever P500BH assigned.
        super();
        // Eight characters are listed, and they replace the parent's list.
        mSkipList = new char[] {'H', 'J', 'M', 'O', 'Q', 'S', 'T', 'U'};
        mUartVersion = 1;
        // Row order is the order of this array, so any code reading mParameters by position sees
        // these rows in this sequence. Inserting or removing a row shifts every later entry.
        mParameters = new PkParameter[] {
                new PkParameter(2131886702, 2130903078, 0, 6, 1, 1, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 2, 0, 0),
                new PkParameter(2131886739, 2130903320, 0, 6, 1, 1, 0),
                new PkParameter(2131886770, 2130903093, 0, 1, 4, 1, 0),
                new PkParameter(2131886752, 2130903338, 0, 6, 1, 1, 0),
                new PkParameter(2131886775, 2130903348, 0, 1, 4, 1, 0),
                new PkParameter(2131886716, 2130903262, 0, 6, 5, 1, 0),
                new PkParameter(2131886733, 2130903280, 0, 1, 2, 1, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886709, 2130903241, 0, 6, 0, 0, 0),
                new PkParameter(2131886710, 2130903235, 0, 6, 2, 1, 0),
                new PkParameter(2131886667, 2130903241, 0, 6, 2, 0, 0),
                new PkParameter(2131886668, 2130903235, 0, 6, 2, 1, 0),
                new PkParameter(2131886757, 2130903363, 0, 6, 0, 1, 0),
                new PkParameter(2131886756, 2130903358, 0, 6, 4, 0, 0),
                new PkParameter(2131886743, 2130903307, 0, 6, 0, 0, 0),
                new PkParameter(2131886697, 2130903206, 0, 1, 1, 1, 0),
                new PkParameter(2131886732, 2130903192, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903192, 0, 1, 3, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886730, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886688, 2130903194, 0, 1, 1, 1, 0)
        };


    }
    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo prodInfo) {
        // Same merge as the siblings: learn table first, then config, with the result stored back
        // in mParameters.
        final tw.selvitro.model.product.PkParameter[][] concatArray = {prodInfo.getSystemLearn(), prodInfo.getSystemConfig()};
        mParameters = concatAll(mParameters, concatArray);
    }
}
