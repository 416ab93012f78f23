package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS23015 extends PS23002
{
    public PS23015()
    {
        // PS23002's constructor, and PS20061's before it, run first. Their arrays are built and
        // then replaced by the assignments below.
        super();
        mUartVersion = 1;
        mSkipList = new char[0];
        // Differs from PS23002's table in three places. The twentieth entry's first argument is
        // 2131886727 instead of 2131886726, the twenty-third entry's fifth argument is 2 instead
        // of 4, and a twenty-fourth entry is appended.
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
                        new PkParameter(2131886730, 2130903105, 0, 1, 5, 0, 0),
                        new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                        new PkParameter(2131886681, 2130903083, 0, 6, 1, 0, 0),
                        new PkParameter(2131886692, 2130903199, 0, 1, 1, 0, 0),
                        new PkParameter(2131886749, 2130903330, 0, 6, 1, 0, 0),
                        new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 0),
                        new PkParameter(2131886727, 2130903105, 0, 1, 3, 0, 0),
                        new PkParameter(2131886723, 2130903105, 0, 1, 6, 0, 0),
                        new PkParameter(2131886747, 2130903318, 0, 6, 0, 0, 0),
                        new PkParameter(2131886756, 2130903361, 0, 6, 2, 0, 0),
                        new PkParameter(2131886743, 2130903155, 0, 6, 0, 0, 0),
                };
        // Same values as PS23002's normal table: the second and third main entries with 99 instead
        // of 0 as the last argument.
        mParametersNormal = new PkParameter[]{
                new PkParameter(2131886707, 2130903260, 0, 6, 1, 0, 99),
                new PkParameter(2131886665, 2130903260, 0, 6, 1, 0, 99),
        };
        // The hall entries differ from the normal ones in the second argument and in the fifth and
        // sixth arguments, which are 10 and 5 against 1 and 0.
        mParametersHall = new PkParameter[]{
                new PkParameter(2131886707, 2130903261, 0, 6, 10, 5, 99),
                new PkParameter(2131886665, 2130903261, 0, 6, 10, 5, 99),
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo product)
    {
        // The table passed in is this class's 24-entry array, because PS23002's has already been
        // replaced by the constructor.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{product.getSystemLearn(), product.getSystemConfig()});
    }

    @Override
    public IpkCmd lightOff()
    {
        // Builds the same text as lightOn, so the device receives one identical message for both
        // calls.
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public IpkCmd lightOn()
    {
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public int extDevBtnVisible()
    {
        // View.GONE hides the button and removes it from layout, whatever product info was loaded.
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
