/*
 * A PS20101-based hub that sends the same command for lightOn and lightOff, and returns 8 from
 * extDevBtnVisible and lightBtnVisible but 0 from pedBtnVisible.
 */
package tw.evvedor.product.accessories;

import tw.selvitro.model.command.IpkCmd;
import tw.evvedor.model.wrapper.PkUartV1;

public class PS21048 extends PS21016 {
    @Override
    public int extDevBtnVisible() {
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

    @Override
    public int lightBtnVisible() {
        return 8;
    }

    @Override
    public int pedBtnVisible() {
        return 0;
    }
}
