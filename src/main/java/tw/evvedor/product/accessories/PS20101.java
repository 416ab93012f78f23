/*
 * A chow-hub accessory implementing ITWChowHub, with six parameters built in the constructor and
 * extended with the product's system config in initParameters; both default motor strings are six
 * ones.
 */
package tw.evvedor.product.accessories;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.ITWChowHub;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS20101 extends ChowHub implements ITWChowHub {
    /**
     * Fixed at 6 and returned by getParameterSize; initParameters does not change it, so it stays
     * 6 after mParameters grows.
     */
    int mParameterSize = 6;

    public PS20101() {
        this.mUartVersion = 1;
        PkParameter[] pkParameterArr = new PkParameter[6];
        // Unlike NP18043's entries, each entry here passes 0 as the fourth argument and 1 as the
        // last.
        pkParameterArr[0] = new PkParameter(2131886702, 2130903077, 0, 0, 1, 0, 1);
        pkParameterArr[1] = new PkParameter(2131886644, 2130903062, 0, 0, 1, 0, 1);
        pkParameterArr[2] = new PkParameter(2131886739, 2130903320, 0, 0, 1, 0, 1);
        pkParameterArr[3] = new PkParameter(2131886770, 2130903093, 0, 0, 1, 0, 1);
        pkParameterArr[4] = new PkParameter(2131886716, 2130903266, 0, 0, 1, 0, 1);
        pkParameterArr[5] = new PkParameter(2131886733, 2130903281, 0, 0, 1, 0, 1);
        this.mParameters = pkParameterArr;
    }

    @Override
    public int getParameterSize() {
        return this.mParameterSize;
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo pkProductInfo) {
        this.mParameters = concatAll(this.mParameters, new tw.selvitro.model.product.PkParameter[][]{pkProductInfo.getSystemConfig()});
    }

    @Override
    public String getACMotorDefaultParameters() {
        return "1,1,1,1,1,1";
    }

    @Override
    public String getDCMotorDefaultParameters() {
        return "1,1,1,1,1,1";
    }
}
