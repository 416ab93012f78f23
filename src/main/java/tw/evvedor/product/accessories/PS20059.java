/*
 * Extends the PS19031 set to nine parameters by inserting three new entries between its first
 * three and last three, and widens both default motor strings to match.
 */
package tw.evvedor.product.accessories;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS20059 extends PS20027 {
    /**
     * Runs last in the NP18043, PS19031, PS20027 chain, so this nine-entry array replaces the
     * six-entry one built earlier.
     */
    public PS20059() {
        this.mUartVersion = 1;
        PkParameter[] pkParameterArr = new PkParameter[9];
        pkParameterArr[0] = new PkParameter(2131886649, 2130903124, 0, 6, 1, 0, 0);
        pkParameterArr[1] = new PkParameter(2131886651, 2130903124, 0, 6, 1, 0, 0);
        pkParameterArr[2] = new PkParameter(2131886653, 2130903124, 0, 6, 1, 0, 0);
        pkParameterArr[3] = new PkParameter(2131886650, 2130903071, 0, 6, 0, 0, 0);
        pkParameterArr[4] = new PkParameter(2131886652, 2130903071, 0, 6, 0, 0, 0);
        pkParameterArr[5] = new PkParameter(2131886654, 2130903071, 0, 6, 0, 0, 0);
        pkParameterArr[6] = new PkParameter(2131886656, 2130903126, 0, 6, 1, 0, 0);
        pkParameterArr[7] = new PkParameter(2131886657, 2130903126, 0, 6, 1, 0, 0);
        pkParameterArr[8] = new PkParameter(2131886658, 2130903126, 0, 6, 1, 0, 0);
        this.mParameters = pkParameterArr;
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo pkProductInfo) {
        this.mParameters = concatAll(this.mParameters, new tw.selvitro.model.product.PkParameter[][]{pkProductInfo.getSystemConfig()});
    }

    @Override
    public String getACMotorDefaultParameters() {
        // Nine values for nine parameters: the first six equal NP18043's AC string, and the three
        // trailing zeros extend it.
        return "1,2,1,1,1,1,0,0,0";
    }

    @Override
    public String getDCMotorDefaultParameters() {
        return "1,1,1,1,1,1,0,0,0";
    }
}
