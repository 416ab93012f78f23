/*
 * Defines a model derived from PS17079 with mUartVersion 1 and a twenty-one-row parameter table
 * built entirely in the constructor. Unlike most models in this package, it does not override
 * initParameters, so whatever PS17079 provides for that step still applies.
 */
package tw.evvedor.product.sliding;

import tw.evvedor.product.PkParameter;

public class PS19074 extends PS17079 {
    public PS19074() {
        mUartVersion = 1;

        // A fresh array replaces any table set by the superclass constructor, which Java runs
        // before this body; rows keep the order written here.
        mParameters = new PkParameter[]{
                new PkParameter(2131886702, 2130903078, 0, 6, 1, 1, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 0, 0, 8),
                new PkParameter(2131886739, 2130903320, 0, 6, 1, 1, 0),
                new PkParameter(2131886770, 2130903093, 0, 1, 3, 1, 4),
                new PkParameter(2131886752, 2130903338, 0, 1, 1, 1, 0),
                new PkParameter(2131886775, 2130903348, 0, 1, 3, 1, 0),
                new PkParameter(2131886716, 2130903262, 0, 6, 5, 1, 0),
                new PkParameter(2131886733, 2130903297, 0, 1, 2, 1, 0),
                new PkParameter(2131886768, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886718, 2130903238, 0, 6, 3, 0, 0),
                new PkParameter(2131886697, 2130903206, 0, 6, 1, 1, 0),
                new PkParameter(2131886732, 2130903311, 0, 6, 2, 0, 0),
                new PkParameter(2131886683, 2130903192, 0, 6, 3, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886730, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886688, 2130903194, 0, 6, 1, 1, 0),
                new PkParameter(2131886777, 2130903173, 10, 6, 0, 0, 0),
                new PkParameter(2131886310, 2130903173, 12, 6, 0, 0, 0),
                new PkParameter(2131887648, 2130903173, 13, 1, 0, 0, 0),
                new PkParameter(2131887647, 2130903173, 14, 6, 0, 0, 0)
        };

        // concatAll gets an empty outer array, so no extra tables are supplied. That is why the
        // constructor can make this call without any product info, and mParameters is reassigned
        // to the result.
        mParameters = concatAll(mParameters, new tw.selvitro.model.product.PkParameter[0][]);

    }

}
