/*
 * Extends PS20002, so both light methods send "LIGHT TOGGLE", and initParameters comes from the
 * class chain because it is not overridden here. The constructor sets UART version 1, an empty
 * skip list and an eighteen-row table. The seventh constructor argument is nonzero in every row,
 * unlike the all-zero seventh arguments in PS19042 and PS19046.
 */
package tw.evvedor.product.garage;

import tw.evvedor.product.PkParameter;

public class PS20130 extends PS20002 {

    public PS20130() {
        super();

        this.mUartVersion = 1;

        // A zero-length array rather than null, so a loop over mSkipList runs no iterations.
        this.mSkipList = new char[0];

        // The seventh arguments here range from 1 to 11.
        this.mParameters = new PkParameter[]{
            new PkParameter(2131886752, 2130903338, 0, 6, 2 ,0, 4),
            new PkParameter(2131886674, 2130903311, 0, 1, 1 ,0, 4),
            new PkParameter(2131886694, 2130903311, 0, 1, 2 ,0, 4),
            new PkParameter(2131886683, 2130903311, 0, 1, 3 ,0, 4),
            new PkParameter(2131886739, 2130903306, 0, 1, 0 ,0, 1),
            new PkParameter(2131886637, 2130903189, 0, 1, 0 ,0, 1),
            new PkParameter(2131886644, 2130903062, 0, 1, 0 ,0, 8),
            new PkParameter(2131886693, 2130903202, 0, 1, 3 ,0, 3),
            new PkParameter(2131886717, 2130903227, 0, 6, 9 ,0, 11),
            new PkParameter(2131886691, 2130903195, 0, 6, 5 ,0, 6),
            new PkParameter(2131886690, 2130903195, 0, 6, 5 ,0, 6),
            new PkParameter(2131886632, 2130903052, 0, 1, 0 ,0, 1),
            new PkParameter(2131886727, 2130903104, 0, 1, 1 ,0, 7),
            new PkParameter(2131886706, 2130903241, 0, 1, 1 ,0, 2),
            new PkParameter(2131886664, 2130903241, 0, 1, 2 ,0, 2),
            new PkParameter(2131886675, 2130903127, 0, 1, 1 ,0, 1),
            new PkParameter(2131886750, 2130903335, 0, 1, 0 ,0, 2),
            new PkParameter(2131886768, 2130903181, 0, 1, 0 ,0, 4),
        };
    }
}
