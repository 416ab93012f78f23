/*
 * Configures a PS17088 variant that, after super(), sets UART version 1, a four-letter skip list
 * and a fifteen-row parameter table. As in PS19071, some rows carry 1 as the sixth constructor
 * argument. initParameters combines the table with the product info's learn and config arrays
 * through concatAll, and both light methods return a fresh PkUartV1 "LIGHT TOGGLE" command, as
 * PS20002 does.
 */
package tw.evvedor.product.garage;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS20063 extends PS17088 {

    public PS20063() {
        super();

        this.mUartVersion = 1;

        this.mSkipList = new char[] {
                'B',
                'D',
                'G',
                'I',
        };
        // The sixth argument is 1 in rows one, six to nine, eleven to thirteen and fifteen. Row
        // fourteen reuses 2130903311 as its second argument, the value rows two to four share.
        this.mParameters = new PkParameter[]{
                new PkParameter(2131886752, 2130903338, 0, 6, 2 , 1, 0),
                new PkParameter(2131886697, 2130903311, 0, 1, 1 , 0, 0),
                new PkParameter(2131886694, 2130903311, 0, 1, 2 , 0, 0),
                new PkParameter(2131886683, 2130903311, 0, 1, 3 , 0, 0),
                new PkParameter(2131886739, 2130903321, 0, 1, 2 , 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0 , 1, 0),
                new PkParameter(2131886644, 2130903056, 0, 1, 0 , 1, 0),
                new PkParameter(2131886693, 2130903202, 0, 1, 3 , 1, 0),
                new PkParameter(2131886718, 2130903234, 0, 1, 1 , 1, 0),
                new PkParameter(2131886717, 2130903225, 0, 6, 2 , 0, 0),
                new PkParameter(2131886691, 2130903195, 0, 6, 2 , 1, 0),
                new PkParameter(2131886690, 2130903195, 0, 6, 2 , 1, 0),
                new PkParameter(2131886632, 2130903052, 0, 1, 0 , 1, 0),
                new PkParameter(2131886673, 2130903311, 0, 1, 1 , 0, 0),
                new PkParameter(2131886727, 2130903165, 0, 1, 0 , 1, 0),
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        this.mParameters = concatAll(
                this.mParameters,
                new tw.selvitro.model.product.PkParameter[][]{info.getSystemLearn(), info.getSystemConfig()}
        );
    }

    @Override
    public IpkCmd lightOn() {
        // This sends the same text as lightOff, so the payload alone does not distinguish on from
        // off; each call builds a new object.
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public IpkCmd lightOff() {
        return new PkUartV1("LIGHT TOGGLE");
    }
}
