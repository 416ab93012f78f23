package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS23002 extends PS20061
{
    public PS23002()
    {
        // Must come first so the assignments below override PS20061's constructor rather than
        // being overwritten by it.
        super();
        mUartVersion = 1;
        mSkipList = new char[0];
        // Compared with PS22095's table, the second and third entries use 2130903260 as the second
        // argument. The twelfth entry uses 2130903176, and the fourteenth becomes 2131886730 with
        // a fifth argument of 5. Three entries follow the nineteenth where PS22095 has one, for 23
        // in all.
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
                        new PkParameter(2131886768, 2130903176, 0, 1, 0, 0, 0),
                        new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                        new PkParameter(2131886730, 2130903105, 0, 1, 5, 0, 0),
                        new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                        new PkParameter(2131886681, 2130903083, 0, 6, 1, 0, 0),
                        new PkParameter(2131886692, 2130903199, 0, 1, 1, 0, 0),
                        new PkParameter(2131886749, 2130903330, 0, 6, 1, 0, 0),
                        new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 0),
                        new PkParameter(2131886726, 2130903105, 0, 1, 3, 0, 0),
                        new PkParameter(2131886723, 2130903105, 0, 1, 6, 0, 0),
                        new PkParameter(2131886747, 2130903318, 0, 6, 0, 0, 0),
                        new PkParameter(2131886756, 2130903361, 0, 6, 4, 0, 0),
                };
        // These two entries match the second and third mParameters entries in every argument
        // except the last, which is 99 instead of 0. The fifth argument here is 1, while PS22101
        // and PS23005 use 2.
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
        // A second call would pass the already-extended table back in, so the extra arrays would
        // be supplied again.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{product.getSystemLearn(), product.getSystemConfig()});
    }

    @Override
    public IpkCmd lightOff()
    {
        // Identical text to lightOn, so either call produces the same message. A new command
        // object is built on each call.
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
        // View.GONE removes the button from layout as well as hiding it.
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
