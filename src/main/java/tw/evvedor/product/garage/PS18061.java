/*
 * Sets up a garage product model derived from PS17088. The constructor sets mUartVersion 1, a skip
 * list of six characters and a fifteen-entry parameter table. initParameters appends the learn and
 * config data of a PKProductInfo to that table through concatAll.
 */
package tw.evvedor.product.garage;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS18061 extends PS17088 {

    public PS18061() {
        // The PS17088 constructor runs before this body, so the values set here replace its
        // version, skip list and table.
        mUartVersion = 1;
        mSkipList = new char[]{
                '9', 'B', 'D', 'G', 'J', 'K'
        };

        // This table is the first array given to concatAll in initParameters, so the constructor
        // must finish building it before that call.
        mParameters = new PkParameter[]{
                new PkParameter(2131886752, 2130903338, 0, 6, 2, 0, 0),

                new PkParameter(2131886697, 2130903311, 0, 1, 1, 0, 0),
                new PkParameter(2131886694, 2130903311, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903311, 0, 1, 3, 0, 0),
                new PkParameter(2131886739, 2130903305, 0, 1, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 0, 0, 0),
                new PkParameter(2131886693, 2130903202, 0, 1, 3, 0, 0),
                new PkParameter(2131886717, 2130903225, 0, 6, 2, 0, 0),
                new PkParameter(2131886691, 2130903195, 0, 6, 2, 0, 0),
                new PkParameter(2131886690, 2130903195, 0, 6, 2, 0, 0),
                new PkParameter(2131886632, 2130903052, 0, 1, 0, 0, 0),

                new PkParameter(2131886727, 2130903104, 0, 1, 0, 0, 0),
                new PkParameter(2131886706, 2130903241, 0, 1, 0, 0, 0),
                new PkParameter(2131886664, 2130903241, 0, 1, 2, 0, 0),

        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // The current field is passed back in, so only the first call combines the built-in table
        // alone with the learn and config data.
        mParameters = concatAll(mParameters, info.getSystemLearn(), info.getSystemConfig());
    }

}
