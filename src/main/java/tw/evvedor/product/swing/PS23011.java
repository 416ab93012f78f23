package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS23011 extends PS22021
{
    public PS23011()
    {
        // Runs first, so PS22021's constructor cannot overwrite the fields set below.
        super();
        // Empty skip list: no characters are listed.
        mSkipList = new char[0];
        mUartVersion = 1;
        // Twenty entries. Compared with PS22095's table, the seventh and eighth entries use
        // 2130903216 with a fifth argument of 2, and the ninth uses 2130903068. The eleventh
        // becomes 2131886734 with a sixth argument of 0 and a fifth argument of 2. The last uses
        // 2130903332.
        mParameters = new PkParameter[]
                {
                        new PkParameter(2131886759, 2130903218, 0, 6, 0, 0, 0),
                        new PkParameter(2131886707, 2130903260, 0, 6, 1, 0, 0),
                        new PkParameter(2131886665, 2130903260, 0, 6, 1, 0, 0),
                        new PkParameter(2131886713, 2130903221, 0, 6, 2, 0, 0),
                        new PkParameter(2131886672, 2130903221, 0, 6, 2, 0, 0),
                        new PkParameter(2131886775, 2130903345, 0, 1, 1, 0, 0),
                        new PkParameter(2131886705, 2130903216, 0, 6, 2, 0, 0),
                        new PkParameter(2131886661, 2130903216, 0, 6, 2, 0, 0),
                        new PkParameter(2131886644, 2130903068, 0, 1, 0, 0, 0),
                        new PkParameter(2131886739, 2130903322, 0, 6, 0, 0, 0),
                        new PkParameter(2131886734, 2130903158, 0, 6, 2, 0, 0),
                        new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                        new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                        new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                        new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                        new PkParameter(2131886681, 2130903083, 0, 6, 1, 0, 0),
                        new PkParameter(2131886692, 2130903199, 0, 1, 1, 0, 0),
                        new PkParameter(2131886749, 2130903330, 0, 6, 1, 0, 0),
                        new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 0),
                        new PkParameter(2131886750, 2130903332, 0, 1, 0, 0, 0),
                };
        // These share the first two arguments of the second and third mParameters entries, but use
        // 2 instead of 1 as the fifth argument and 99 instead of 0 as the last.
        mParametersNormal = new PkParameter[]{
                new PkParameter(2131886707, 2130903260, 0, 6, 2, 0, 99),
                new PkParameter(2131886665, 2130903260, 0, 6, 2, 0, 99),
        };
        // The hall entries differ from the normal ones in the second argument and in the fifth and
        // sixth arguments, which are 10 and 5.
        mParametersHall = new PkParameter[]{
                new PkParameter(2131886707, 2130903261, 0, 6, 10, 5, 99),
                new PkParameter(2131886665, 2130903261, 0, 6, 10, 5, 99),
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo product)
    {
        // The learn array is passed before the config array, after the current table.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{product.getSystemLearn(), product.getSystemConfig()});
    }

    @Override
    public int extDevBtnVisible()
    {
        // View.GONE hides the button and removes its layout space, whatever the product info
        // holds.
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
