/*
 * Changes PS18061 so that lightOn and lightOff each build a new PkUartV1 command carrying the same
 * "LIGHT TOGGLE" text.
 */
package tw.evvedor.product.garage;

import tw.selvitro.model.command.IpkCmd;
import tw.evvedor.model.wrapper.PkUartV1;

public class PS20002 extends PS18061 {

    @Override
    public IpkCmd lightOn() {
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public IpkCmd lightOff() {
        return new PkUartV1("LIGHT TOGGLE");
    }

}
