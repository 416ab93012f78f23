package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS22101 extends PS22077
{
    public PS22101()
    {
        // Runs first, so every field assigned below overrides PS22077's constructor. PS23005
        // extends this class and overwrites these same fields after this constructor returns.
        super();
        mSkipList = new char[0];
        mUartVersion = 1;
        // Twenty-two entries. The first twenty match PS22095's table argument for argument, and
        // the last two add entries whose fifth arguments are 2 and 4.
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
                        new PkParameter(2131886720, 2130903154, 0, 6, 2, 0, 0),
                        new PkParameter(2131886752, 2130903343, 0, 1, 4, 0, 0),
                };

        // These entries reuse the first arguments of the second and third mParameters entries.
        // Against those entries they differ in the second argument, in the fifth (2 instead of 1),
        // and in the last (99 instead of 0).
        mParametersNormal = new PkParameter[]
                {
                        new PkParameter(2131886707, 2130903260, 0, 6, 2, 0, 99),
                        new PkParameter(2131886665, 2130903260, 0, 6, 2, 0, 99),
                };

        // The hall entries differ from the normal ones in the second argument and in the fifth and
        // sixth arguments, which are 10 and 5 here against 2 and 0.
        mParametersHall = new PkParameter[]
                {
                        new PkParameter(2131886707, 2130903261, 0, 6, 10, 5, 99),
                        new PkParameter(2131886665, 2130903261, 0, 6, 10, 5, 99),
                };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo product)
    {
        // The current table goes first, then the learn array and then the config array, in that
        // order.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{product.getSystemLearn(), product.getSystemConfig()});
    }

    @Override
    public IpkCmd lightOff()
    {
        // lightOff and lightOn build identical command text, so the device gets the same message
        // whichever method is called. Each call creates a new PkUartV1.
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
