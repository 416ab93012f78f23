/*
 * Sets up a garage product model that derives from P710U. The constructor sets mUartVersion to 1,
 * sets a skip list of '9' and 'I', and replaces mParameters with twenty entries. initParameters
 * later combines that table with the system-learn and system-config data of a PKProductInfo.
 */
package tw.evvedor.product.garage;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS18012 extends P710U {
    public PS18012() {
        // The P710U constructor has already run, so the version, skip list and table set here
        // replace whatever it assigned.
        mUartVersion = 1;
        mSkipList = new char[]{
                '9', 'I',
        };

        // initParameters passes this array first to concatAll. The constructor builds it, so it is
        // always in place before that call.
        mParameters = new PkParameter[]{
                new PkParameter(2131886752, 2130903338, 0, 6, 2, 0, 0),

                new PkParameter(2131886697, 2130903311, 0, 1, 1, 0, 0),
                new PkParameter(2131886694, 2130903311, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903311, 0, 1, 3, 0, 0),
                new PkParameter(2131886739, 2130903299, 0, 1, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886644, 2130903056, 0, 1, 0, 0, 0),
                new PkParameter(2131886693, 2130903202, 0, 1, 3, 0, 0),
                new PkParameter(2131886709, 2130903241, 0, 6, 0, 0, 0),
                new PkParameter(2131886710, 2130903235, 0, 6, 2, 1, 0),
                new PkParameter(2131886667, 2130903241, 0, 6, 2, 0, 0),
                new PkParameter(2131886668, 2130903235, 0, 6, 2, 1, 0),
                new PkParameter(2131886757, 2130903363, 0, 6, 0, 0, 0),
                new PkParameter(2131886756, 2130903358, 0, 6, 4, 0, 0),
                new PkParameter(2131886743, 2130903307, 0, 6, 0, 0, 0),
                new PkParameter(2131886717, 2130903225, 0, 6, 2, 0, 0),
                new PkParameter(2131886691, 2130903195, 0, 6, 2, 0, 0),
                new PkParameter(2131886690, 2130903195, 0, 6, 2, 0, 0),
                new PkParameter(2131886632, 2130903052, 0, 1, 0, 0, 0),

        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // The combined result replaces the field. Because the current mParameters is read, a
        // second call would extend the already combined array again.
        mParameters = concatAll(mParameters, info.getSystemLearn(), info.getSystemConfig());
    }

}
