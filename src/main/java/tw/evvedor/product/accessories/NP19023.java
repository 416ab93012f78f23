/*
 * An LED light variant with two parameters and UART version 1; lightOn and lightOff return
 * commands with identical text, so both calls send the same command.
 */
package tw.evvedor.product.accessories;

import tw.selvitro.model.command.IpkCmd;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class NP19023 extends LedLight {
    public NP19023() {
        this.mUartVersion = 1;
        PkParameter[] pkParameterArr = new PkParameter[2];
        pkParameterArr[0] = new PkParameter(2131887648, 2130903173, 13, 6, 0, 0, 0);
        pkParameterArr[1] = new PkParameter(2131887647, 2130903173, 14, 6, 0, 0, 0);
        this.mParameters = pkParameterArr;
    }

    @Override
    public int extDevBtnVisible() {
        // 8 is the value of Android's View.GONE constant.
        return 8;
    }

    @Override
    public IpkCmd lightOff() {
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public IpkCmd lightOn() {
        return new PkUartV1("LIGHT TOGGLE");
    }
}
