/*
 * Configures a profile on PS20130 with an 18-entry parameter table, UART version 1 and an empty
 * skip list. After construction, initParameters appends the product's learn and config arrays.
 * Both light commands share one toggle text. The light and external-device buttons are visible,
 * and the pedBtnVisible button is removed from the layout. Only the table differs from the other
 * PS21 profiles that use this same set of overrides.
 */
package tw.evvedor.product.garage;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS21076 extends PS20130 {
    
    /**
     * These assignments run after PS20130's constructor and replace its values. Setting an empty
     * array leaves the skip list non-null.
     */
    public PS21076 () {
        mUartVersion = 1;
        mSkipList = new char[] {};
        mParameters = new PkParameter[] {
                new PkParameter(2131886752, 2130903338, 0, 6, 2, 0, 0),
                new PkParameter(2131886674, 2130903311, 0, 1, 1, 0, 0),
                new PkParameter(2131886694, 2130903311, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903311, 0, 1, 3, 0, 0),
                new PkParameter(2131886739, 2130903304, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886644, 2130903056, 0, 1, 0, 0, 0),
                new PkParameter(2131886693, 2130903202, 0, 1, 3, 0, 0),
                new PkParameter(2131886717, 2130903225, 0, 6, 2, 0, 0),
                new PkParameter(2131886691, 2130903195, 0, 6, 2, 0, 0),
                new PkParameter(2131886690, 2130903195, 0, 6, 2, 0, 0),
                new PkParameter(2131886632, 2130903052, 0, 1, 0, 0, 0),
                new PkParameter(2131886727, 2130903104, 0, 1, 1, 0, 0),
                new PkParameter(2131886706, 2130903246, 0, 1, 0, 0, 0),
                new PkParameter(2131886664, 2130903246, 0, 1, 2, 0, 0),
                new PkParameter(2131886675, 2130903127, 0, 1, 0, 0, 0),
                new PkParameter(2131886750, 2130903335, 0, 1, 0, 0, 0),
                new PkParameter(2131886768, 2130903181, 0, 1, 1, 0, 4)
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo product) {
        // concatAll gets the constructor's 18-entry table first, then the learn array, then the
        // config array. Its result becomes the new mParameters.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][] {product.getSystemLearn(), product.getSystemConfig()});
    }

    /**
     * Each call creates a fresh PkUartV1 with the toggle text, which lightOff shares.
     */
    @Override
    public IpkCmd lightOn () {return new PkUartV1("LIGHT TOGGLE");}
    @Override
    public IpkCmd lightOff () {return new PkUartV1("LIGHT TOGGLE");}

    @Override
    public int lightBtnVisible () {
        return View.VISIBLE;
    }

    /**
     * View.GONE means the button occupies no layout space.
     */
    @Override
    public int pedBtnVisible () {
        return View.GONE;
    }

    /**
     * Shows the external-device button.
     */
    @Override
    public int extDevBtnVisible () {
        return View.VISIBLE;
    }
}
