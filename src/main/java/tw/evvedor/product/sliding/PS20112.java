/*
 * Product profile built on PS20043 with its own twelve skip letters and an eighteen-entry
 * parameter table. The constructor sets the table, initParameters combines it with the product
 * info's learn and config arrays, and getParameterMax reads limits from whichever table is current
 * at the time of the call.
 */
package tw.evvedor.product.sliding;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS20112 extends PS20043 {
    public PS20112() {
        mUartVersion = 1;
        mSkipList = new char[]{'B', 'D', 'G', 'I', 'K', 'M', 'N', 'O', 'Q', 'R', 'S', 'T'};
        mParameters = new PkParameter[]{
                new PkParameter(2131886702, 2130903078, 0, 6, 1, 1, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903320, 0, 6, 1, 1, 0),
                new PkParameter(2131886770, 2130903096, 0, 1, 4, 1, 0),
                new PkParameter(2131886752, 2130903338, 0, 6, 1, 1, 0),
                new PkParameter(2131886775, 2130903348, 0, 1, 4, 1, 0),
                new PkParameter(2131886716, 2130903263, 0, 6, 5, 1, 0),
                new PkParameter(2131886733, 2130903280, 0, 1, 2, 1, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886718, 2130903245, 0, 6, 4, 0, 0),
                new PkParameter(2131886633, 2130903167, 0, 1, 1, 1, 0),
                new PkParameter(2131886648, 2130903167, 0, 1, 1, 1, 0),
                new PkParameter(2131886660, 2130903167, 0, 1, 1, 1, 0),
                new PkParameter(2131886676, 2130903167, 0, 1, 1, 1, 0),
                new PkParameter(2131886736, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886730, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886688, 2130903194, 0, 1, 1, 1, 0),
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo productInfo) {
        // The current mParameters is the input, so a second call works on the already combined
        // table rather than on the eighteen constructor entries. The learn array is passed ahead
        // of the config array.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{productInfo.getSystemLearn(), productInfo.getSystemConfig()});
    }

    @Override
    public int getParameterMax(int itemIndex) {
        // Returns 0 when no table exists. Otherwise itemIndex is used without a range check, so
        // any index past the table's length throws ArrayIndexOutOfBoundsException, and index 0
        // yields the first constructor entry's mMax.
        return mParameters == null ? 0 : mParameters[itemIndex].mMax;
    }
}
