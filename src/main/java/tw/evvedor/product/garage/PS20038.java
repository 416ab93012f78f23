/*
 * Extends PS19076 and, after super() has set that class's values, overwrites the UART version,
 * skip list and parameter table again, so none of PS19076's constructor assignments survive. The
 * skip list grows to nineteen letters and the table to nineteen rows. initParameters has the same
 * body as the parent's, combining this table with the info's learn and config arrays through
 * concatAll.
 */
package tw.evvedor.product.garage;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS20038 extends PS19076 {

    public PS20038() {
        super();
        // This repeats the value PS19076 already set, so this class keeps version 1 independently
        // of the parent constructor.
        this.mUartVersion = 1;

        // The list holds both 'B' and lowercase 'b'; Java char values are case-sensitive, so they
        // are separate entries.
        this.mSkipList = new char[] {
                'B',
                'D',
                'G',
                'I',
                'J',
                'K',
                'M',
                'N',
                'O',
                'Q',
                'R',
                'S',
                'T',
                'V',
                'W',
                'X',
                'Y',
                'Z',
                'b',
        };

        // Against PS19076, row ten's fifth argument is 2 instead of 1, and rows eleven and twelve
        // have new first and second arguments. Five rows follow after row fourteen.
        this.mParameters = new PkParameter[]{
            new PkParameter(2131886752, 2130903338, 0, 6, 2 ,0, 0),
            new PkParameter(2131886697, 2130903311, 0, 1, 1 ,0, 0),
            new PkParameter(2131886694, 2130903311, 0, 1, 2 ,0, 0),
            new PkParameter(2131886683, 2130903311, 0, 1, 3 ,0, 0),
            new PkParameter(2131886739, 2130903299, 0, 1, 0 ,0, 0),
            new PkParameter(2131886637, 2130903189, 0, 1, 0 ,0, 0),
            new PkParameter(2131886644, 2130903056, 0, 1, 0 ,0, 0),
            new PkParameter(2131886693, 2130903202, 0, 1, 3 ,0, 0),
            new PkParameter(2131886718, 2130903234, 0, 1, 1 ,0, 0),
            new PkParameter(2131886717, 2130903225, 0, 6, 2 ,0, 0),
            new PkParameter(2131886770, 2130903098, 0, 6, 2 ,0, 0),
            new PkParameter(2131886662, 2130903073, 0, 6, 2 ,0, 0),
            new PkParameter(2131886632, 2130903052, 0, 1, 0 ,0, 0),
            new PkParameter(2131886750, 2130903334, 0, 1, 0 ,0, 0),
            new PkParameter(2131886768, 2130903180, 0, 1, 1 ,0, 0),
            new PkParameter(2131886727, 2130903104, 0, 1, 0 ,0, 0),
            new PkParameter(2131886723, 2130903104, 0, 1, 0 ,0, 0),
            new PkParameter(2131886775, 2130903351, 0, 1, 2 ,0, 0),
            new PkParameter(2131886682, 2130903189, 0, 1, 0 ,0, 0),
        };
    }

    /**
     * The table combined here is the nineteen-row one built above, not PS19076's.
     */
    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        this.mParameters = concatAll(
                this.mParameters,
                new tw.selvitro.model.product.PkParameter[][]{info.getSystemLearn(), info.getSystemConfig()}
        );
    }
}
