/*
 * Adapts PS20006 for a variant whose parameter codes go through the NewPhase1 helpers and whose
 * light commands are a single toggle. The constructor replaces only mUartVersion and mParameters,
 * so the other inherited tables stay as PS20006 set them. initParameters extends mParameters with
 * the learn and config arrays of the product info. lightBtnVisible and pedBtnVisible both return
 * View.VISIBLE.
 */
package tw.evvedor.product.swing;

import android.content.res.Resources;
import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS21084 extends PS20006 {

    public PS21084() {
        mUartVersion = 1;

        // This table has 15 rows. No mSkipList, mParametersNormal or mParametersHall is assigned,
        // so those keep their inherited values.
        mParameters = new PkParameter[]{
                new PkParameter(2131886749, 2130903081, 0, 6, 0, 0, 0),
                new PkParameter(2131886644, 2130903063, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903327, 0, 6, 0, 0, 0),
                new PkParameter(2131886770, 2130903102, 0, 6, 2, 0, 0),
                new PkParameter(2131886716, 2130903275, 0, 6, 3, 0, 0),
                new PkParameter(2131886733, 2130903191, 0, 1, 0, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886680, 2130903215, 0, 6, 0, 0, 0),
                new PkParameter(2131886693, 2130903149, 0, 1, 1, 0, 0),
                new PkParameter(2131886633, 2130903170, 0, 1, 0, 0, 0),
                new PkParameter(2131886648, 2130903170, 0, 1, 0, 0, 0),
                new PkParameter(2131886660, 2130903170, 0, 1, 0, 0, 0),
                new PkParameter(2131886676, 2130903170, 0, 1, 0, 0, 0),
                new PkParameter(2131886724, 2130903112, 0, 1, 0, 0, 0),
                new PkParameter(2131886633, 2130903112, 0, 1, 0, 0, 0)
        };
    }

    /**
     * Decoding and encoding both delegate to the inherited NewPhase1 pair, which keeps the two
     * directions on matching helpers.
     */
    @Override
    public int[] decodeParameter(String code) {
        return decodeParameterNewPhase1(code);
    }

    @Override
    public String encodeParameter(int[] array, Resources resources) {
        return encodeParameterNewPhase1(array, resources);
    }


    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo productInfo) {
        // Stores the result of concatAll over the constructor table and the learn and config
        // arrays, so this must run after the constructor.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{productInfo.getSystemLearn(),
                        productInfo.getSystemConfig()});
    }

    /**
     * lightOff and lightOn build the same PkUartV1 command, so which method is called does not fix
     * the resulting light state.
     */
    @Override
    public IpkCmd lightOff() {
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public IpkCmd lightOn() {
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public int extDevBtnVisible() {
        return View.GONE;
    }

    @Override
    public int lightBtnVisible() {
        return View.VISIBLE;
    }

    @Override
    public int pedBtnVisible() {
        return View.VISIBLE;
    }
}
