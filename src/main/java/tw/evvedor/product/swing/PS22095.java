/*
 * Adapts PS22077 for one product by replacing settings rather than behaviour. The constructor
 * overwrites the inherited skip list, UART version and main parameter table. initParameters later
 * passes that table, together with the system-learn and system-config arrays of a PKProductInfo,
 * to concatAll. The remaining overrides return fixed Android visibility constants: they hide the
 * buttons reported by extDevBtnVisible and lightBtnVisible and show the one reported by
 * pedBtnVisible.
 */
package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS22095 extends PS22077
{
    public PS22095()
    {
        // super() has to run first, so each assignment below replaces what PS22077's constructor
        // stored. mParametersNormal and mParametersHall are not assigned here and keep whatever
        // the superclass constructor left in them.
        super();
        // A zero-length array, so the skip list holds no characters at all.
        mSkipList = new char[0];
        mUartVersion = 1;
        // Twenty entries, each built from seven int arguments. This array is what initParameters
        // hands to concatAll first, so it has to be in place before initParameters is called.
        mParameters = new PkParameter[]
                {
                        new PkParameter(2131886759, 2130903218, 0, 6, 0, 0, 0),
                        new PkParameter(2131886707, 2130903262, 0, 6, 1, 0, 0),
                        new PkParameter(2131886665, 2130903262, 0, 6, 1, 0, 0),
                        new PkParameter(2131886713, 2130903221, 0, 6, 2, 0, 0),
                        new PkParameter(2131886672, 2130903221, 0, 6, 2, 0, 0),
                        new PkParameter(2131886775, 2130903345, 0, 1, 1, 0, 0),
                        new PkParameter(2131886705, 2130903208, 0, 6, 1, 0, 0),
                        new PkParameter(2131886661, 2130903208, 0, 6, 1, 0, 0),
                        new PkParameter(2131886644, 2130903061, 0, 1, 0, 0, 0),
                        new PkParameter(2131886739, 2130903322, 0, 6, 0, 0, 0),
                        new PkParameter(2131886733, 2130903189, 0, 1, 1, 0, 0),
                        new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                        new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                        new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                        new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                        new PkParameter(2131886681, 2130903083, 0, 6, 1, 0, 0),
                        new PkParameter(2131886692, 2130903199, 0, 1, 1, 0, 0),
                        new PkParameter(2131886749, 2130903330, 0, 6, 1, 0, 0),
                        new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 0),
                        new PkParameter(2131886750, 2130903189, 0, 1, 0, 0, 0),
                };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo product)
    {
        // The result is stored back in mParameters, so each call builds on the list the previous
        // call left. The type is fully qualified because PkParameter names the tw.evvedor.product
        // class here.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{product.getSystemLearn(), product.getSystemConfig()});
    }

    @Override
    public int extDevBtnVisible()
    {
        // View.GONE hides the button and also frees its layout space. The value does not depend on
        // the product info.
        return View.GONE;
    }

    @Override
    public int lightBtnVisible()
    {
        return View.GONE;
    }

    @Override
    public int pedBtnVisible()
    {
        return View.VISIBLE;
    }
}
