package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS23013 extends PS19016
{
    public PS23013()
    {
        // Runs first, so every assignment below replaces what PS19016's constructor stored.
        super();
        // A zero-length array, so no characters are in the skip list.
        mSkipList = new char[0];
        mUartVersion = 1;
        // Twenty entries. They match PS22095's table except that the second and third entries use
        // 2130903260 as the second argument, and the last entry uses 2130903334.
        mParameters = new PkParameter[]
                {
                        new PkParameter(2131886759, 2130903218, 0, 6, 0, 0, 0),
                        new PkParameter(2131886707, 2130903260, 0, 6, 1, 0, 0),
                        new PkParameter(2131886665, 2130903260, 0, 6, 1, 0, 0),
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
                        new PkParameter(2131886750, 2130903334, 0, 1, 0, 0, 0),
                };
        // Same first two arguments as the second and third main entries, but the fifth argument is
        // 2 instead of 1 and the last is 99 instead of 0.
        mParametersNormal = new PkParameter[]{
                new PkParameter(2131886707, 2130903260, 0, 6, 2, 0, 99),
                new PkParameter(2131886665, 2130903260, 0, 6, 2, 0, 99),
        };
        // The hall entries differ from the normal ones in the second argument and in the fifth and
        // sixth arguments, which are 10 and 5 against 2 and 0.
        mParametersHall = new PkParameter[]{
                new PkParameter(2131886707, 2130903261, 0, 6, 10, 5, 99),
                new PkParameter(2131886665, 2130903261, 0, 6, 10, 5, 99),
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo product)
    {
        // The product arrays are passed learn first and config second, after the current table.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{product.getSystemLearn(), product.getSystemConfig()});
    }

    @Override
    public int extDevBtnVisible()
    {
        // View.GONE both hides the button and frees its space in the layout.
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
