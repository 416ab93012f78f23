/*
 * Configures a PS17088 variant with an empty skip list, UART version 1 and a sixteen-row parameter
 * table whose seventh constructor argument is nonzero in every row. It does not override
 * initParameters, so the inherited method decides what happens to the table. pedBtnVisible is
 * fixed at 0, and both light methods return a new PkUartV1 "LIGHT TOGGLE" command. PS21002 extends
 * this class.
 */
package tw.evvedor.product.garage;

import tw.selvitro.model.command.IpkCmd;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS20141 extends PS17088 {

    public PS20141() {
        super();
        this.mSkipList = new char[0];

        this.mUartVersion = 1;

        this.mParameters = new PkParameter[]{
            new PkParameter(2131886752, 2130903338, 0, 6, 2 ,0, 4),
            new PkParameter(2131886633, 2130903165, 0, 1, 1 ,0, 5),
            new PkParameter(2131886648, 2130903165, 0, 1, 2 ,0, 5),
            new PkParameter(2131886660, 2130903165, 0, 1, 0 ,0, 5),
            new PkParameter(2131886676, 2130903165, 0, 1, 0 ,0, 5),
            new PkParameter(2131886739, 2130903321, 0, 1, 0 ,0, 4),
            new PkParameter(2131886637, 2130903189, 0, 1, 0 ,0, 1),
            new PkParameter(2131886644, 2130903066, 0, 1, 0 ,0, 8),
            new PkParameter(2131886693, 2130903202, 0, 1, 3 ,0, 3),
            new PkParameter(2131886718, 2130903244, 0, 1, 1 ,0, 1),
            new PkParameter(2131886717, 2130903225, 0, 6, 2 ,0, 9),
            new PkParameter(2131886691, 2130903195, 0, 6, 5 ,0, 6),
            new PkParameter(2131886690, 2130903195, 0, 6, 5 ,0, 6),
            new PkParameter(2131886632, 2130903052, 0, 1, 0 ,0, 1),
            new PkParameter(2131886727, 2130903108, 0, 1, 0 ,0, 1),
            new PkParameter(2131886733, 2130903296, 0, 1, 0 ,0, 5),
        };
    }

    @Override
    public int pedBtnVisible() {
        // This returns the constant 0 whatever the product state, replacing the inherited result.
        return 0;
    }

    @Override
    public IpkCmd lightOn() {
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public IpkCmd lightOff() {
        return new PkUartV1("LIGHT TOGGLE");
    }
}
