/*
 * Configures a product model on top of PS19092 with UART version 1, a 22-entry parameter table,
 * and normal and hall alternative sets for the first values 2131886707 and 2131886665.
 * lightBtnVisible and pedBtnVisible report VISIBLE, and extDevBtnVisible reports GONE. lightOn and
 * lightOff return the same toggle command. initParameters joins the info's learn and config arrays
 * to the table, and updateParameterList returns the inherited result.
 */
package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS21051 extends PS19092 {

    public PS21051() {
        mUartVersion = 1;

        // Entries 1 and 2 use the second value 2130903262, which matches neither alternative set.
        // Entry 5 has a fourth value of 1, where the PS21047 table has 6.
        mParameters = new PkParameter[]{
                new PkParameter(2131886759, 2130903218, 0, 6, 0, 0, 0),
                new PkParameter(2131886707, 2130903262, 0, 6, 1, 0, 0),
                new PkParameter(2131886665, 2130903262, 0, 6, 1, 0, 0),
                new PkParameter(2131886713, 2130903221, 0, 6, 2, 0, 0),
                new PkParameter(2131886672, 2130903221, 0, 6, 2, 0, 0),
                new PkParameter(2131886775, 2130903345, 0, 1, 1, 0, 0),
                new PkParameter(2131886705, 2130903208, 0, 6, 1, 0, 0),
                new PkParameter(2131886661, 2130903208, 0, 6, 1, 0, 0),
                new PkParameter(2131886644, 2130903061, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903326, 0, 6, 5, 0, 0),
                new PkParameter(2131886733, 2130903189, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903176, 0, 1, 0, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886681, 2130903083, 0, 6, 1, 0, 0),
                new PkParameter(2131886692, 2130903199, 0, 1, 0, 0, 0),
                new PkParameter(2131886749, 2130903330, 0, 6, 1, 0, 0),
                new PkParameter(2131886663, 2130903074, 0, 1, 2, 0, 0),
                new PkParameter(2131886689, 2130903140, 0, 1, 0, 0, 0),
                new PkParameter(2131886693, 2130903148, 0, 1, 0, 0, 0),
                new PkParameter(2131886722, 2130903151, 0, 6, 1, 0, 0),
        };

        // These sets are filled but not read in this class. Both keep 99 as their last value, and
        // the hall set differs from the normal set in the second, fifth and sixth values.
        mParametersNormal = new PkParameter[]{
                new PkParameter(2131886707, 2130903260, 0, 6, 1, 0, 99),
                new PkParameter(2131886665, 2130903260, 0, 6, 1, 0, 99),
        };

        mParametersHall = new PkParameter[]{
                new PkParameter(2131886707, 2130903261, 0, 6, 10, 5, 99),
                new PkParameter(2131886665, 2130903261, 0, 6, 10, 5, 99),
        };
    }

    @Override
    public int lightBtnVisible() {
        return View.VISIBLE;
    }

    @Override
    public IpkCmd lightOn() {
        // Builds a new PkUartV1 on each call with the same text that lightOff uses, so on and off
        // send one identical command.
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public IpkCmd lightOff() {
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public int pedBtnVisible() {
        return View.VISIBLE;
    }

    @Override
    public int extDevBtnVisible() {
        return View.GONE;
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // Joins the built-in table with the info arrays through concatAll and keeps the result; a
        // second call would include the first call's additions.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{
                        info.getSystemLearn(),
                        info.getSystemConfig()
                }
        );
    }

    @Override
    public Integer[] updateParameterList(int parameterType, int value) {
        // Adds nothing over the superclass; removing this override would not change the result.
        return super.updateParameterList(parameterType, value);
    }
}
