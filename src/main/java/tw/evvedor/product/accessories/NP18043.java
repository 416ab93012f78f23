/*
 * A relay-triggered motor accessory: the constructor builds six parameters, initParameters extends
 * them with the product's system config, and the command methods choose their text by
 * mIsRelayMode. Subclass constructors run after this one and may replace mParameters.
 */
package tw.evvedor.product.accessories;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class NP18043 extends ChowHub {
    public NP18043() {
        this.mUartVersion = 1;
        PkParameter[] pkParameterArr = new PkParameter[6];
        pkParameterArr[0] = new PkParameter(2131886649, 2130903123, 0, 6, 0, 0, 0);
        pkParameterArr[1] = new PkParameter(2131886651, 2130903123, 0, 6, 0, 0, 0);
        pkParameterArr[2] = new PkParameter(2131886653, 2130903123, 0, 6, 0, 0, 0);
        pkParameterArr[3] = new PkParameter(2131886656, 2130903125, 0, 6, 0, 0, 0);
        pkParameterArr[4] = new PkParameter(2131886657, 2130903125, 0, 6, 0, 0, 0);
        pkParameterArr[5] = new PkParameter(2131886658, 2130903125, 0, 6, 0, 0, 0);
        this.mParameters = pkParameterArr;
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo pkProductInfo) {
        // Stores concatAll's result back into mParameters, so a second call starts from the
        // already-combined array rather than the six entries built here.
        this.mParameters = concatAll(this.mParameters, new tw.selvitro.model.product.PkParameter[][]{pkProductInfo.getSystemConfig()});
    }

    @Override
    public IpkCmd closeCmd() {
        // Relay mode maps open, stop and close to RELAY1, RELAY2 and RELAY3.
        return this.mIsRelayMode ? new PkUartV1("RELAY3") : new PkUartV1("FULL CLOSE");
    }

    @Override
    public IpkCmd openCmd() {
        return this.mIsRelayMode ? new PkUartV1("RELAY1") : new PkUartV1("FULL OPEN");
    }

    @Override
    public IpkCmd stopCmd() {
        return this.mIsRelayMode ? new PkUartV1("RELAY2") : new PkUartV1("STOP");
    }

    @Override
    public String getACMotorDefaultParameters() {
        // Six values, one per constructor parameter; only the second value differs from the DC
        // string.
        return "1,2,1,1,1,1";
    }

    @Override
    public String getDCMotorDefaultParameters() {
        return "1,1,1,1,1,1";
    }
}
