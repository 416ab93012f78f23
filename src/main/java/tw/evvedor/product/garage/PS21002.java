/*
 * Extends PS20141 and, after super(), again sets an empty skip list, UART version 1 and a
 * sixteen-row table. This time the seventh argument is 0 in every row except the first, which
 * keeps 4. Unlike its parent, it overrides initParameters to pass the table and the info's learn
 * and config arrays to concatAll. It fixes three button-visibility methods at 0 and keeps "LIGHT
 * TOGGLE" for both light methods.
 */
package tw.evvedor.product.garage;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS21002 extends PS20141 {

    public PS21002() {
        super();
        this.mUartVersion = 1;
        this.mSkipList = new char[0];

        // The first arguments match PS20141's table. Row six's fourth argument becomes 6, row
        // eleven changes its second argument, and rows twelve and thirteen change their second
        // argument and use 6 in the fifth position.
        this.mParameters = new PkParameter[]{
            new PkParameter(2131886752, 2130903338, 0, 6, 2 ,0, 4),
            new PkParameter(2131886633, 2130903165, 0, 1, 1 ,0, 0),
            new PkParameter(2131886648, 2130903165, 0, 1, 2 ,0, 0),
            new PkParameter(2131886660, 2130903165, 0, 1, 0 ,0, 0),
            new PkParameter(2131886676, 2130903165, 0, 1, 0 ,0, 0),
            new PkParameter(2131886739, 2130903321, 0, 6, 0 ,0, 0),
            new PkParameter(2131886637, 2130903189, 0, 1, 0 ,0, 0),
            new PkParameter(2131886644, 2130903066, 0, 1, 0 ,0, 0),
            new PkParameter(2131886693, 2130903202, 0, 1, 3 ,0, 0),
            new PkParameter(2131886718, 2130903244, 0, 1, 1 ,0, 0),
            new PkParameter(2131886717, 2130903228, 0, 6, 2 ,0, 0),
            new PkParameter(2131886691, 2130903196, 0, 6, 6 ,0, 0),
            new PkParameter(2131886690, 2130903196, 0, 6, 6 ,0, 0),
            new PkParameter(2131886632, 2130903052, 0, 1, 0 ,0, 0),
            new PkParameter(2131886727, 2130903108, 0, 1, 0 ,0, 0),
            new PkParameter(2131886733, 2130903296, 0, 1, 0 ,0, 0),
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // This runs on the table built in this constructor, since that table replaced PS20141's.
        this.mParameters = concatAll(
                this.mParameters,
                new tw.selvitro.model.product.PkParameter[][]{info.getSystemLearn(), info.getSystemConfig()}
        );
    }

    @Override
    public IpkCmd lightOn() {
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public IpkCmd lightOff() {
        return new PkUartV1("LIGHT TOGGLE");
    }

    /**
     * Each of the three visibility methods returns the constant 0; pedBtnVisible gives the same
     * value as the parent's.
     */
    @Override
    public int lightBtnVisible() {
        return 0;
    }

    @Override
    public int extDevBtnVisible() {
        return 0;
    }

    @Override
    public int pedBtnVisible() {
        return 0;
    }
}
