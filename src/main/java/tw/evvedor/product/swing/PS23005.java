package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS23005 extends PS22101
{
    public PS23005()
    {
        // PS22101's constructor, which itself starts with PS22077's, runs completely before these
        // assignments. Its arrays are built and then replaced here.
        super();
        mSkipList = new char[0];
        mUartVersion = 1;
        // Matches PS22101's table except for two entries. The twentieth entry's first argument is
        // 2131886673 instead of 2131886750, and the twenty-first entry's second argument is
        // 2130903156 instead of 2130903154.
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
                        new PkParameter(2131886673, 2130903189, 0, 1, 0, 0, 0),
                        new PkParameter(2131886720, 2130903156, 0, 6, 2, 0, 0),
                        new PkParameter(2131886752, 2130903343, 0, 1, 4, 0, 0),
                };
        // Same values as PS22101's normal table: the first arguments of the second and third main
        // entries, a fifth argument of 2, and 99 as the last argument.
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
        // The table passed here is this class's 22-entry array, because the constructor has
        // already replaced PS22101's.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{product.getSystemLearn(), product.getSystemConfig()});
    }

    @Override
    public IpkCmd lightOff()
    {
        // Sends the same text as lightOn, so calling either method sends the device an identical
        // message.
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
        // View.GONE hides the button and takes it out of layout. The result is fixed for every
        // product info.
        return View.GONE;
    }

    @Override
    public int pedBtnVisible()
    {
        return View.VISIBLE;
    }
}
