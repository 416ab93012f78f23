/*
 * Builds one product variant on top of PS18090. Its constructor fixes the UART version at 1, sets
 * an empty skip list and installs a fixed table of 36 PkParameter entries. initParameters later
 * appends the product info's system-learn and system-config lists after that table, so the
 * constructor's entries always keep the lowest indices. The light methods build UART version 1
 * commands, and lightOn and lightOff produce the same toggle text. The three visibility methods
 * hide the external-device button and show the light and ped buttons.
 */
package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

/**
 * Declares no fields of its own. It works only on inherited state (mSkipList, mUartVersion,
 * mParameters), and each value it assigns replaces whatever the parent constructors left there.
 */
public class PS25061 extends PS18090 {


    /**
     * The parent constructor runs before these assignments, so the three fields set below end with
     * this class's values. Any other inherited field keeps what the parent constructor gave it.
     */
    public PS25061() {
        super();
        // An empty array rather than null, so its length reads 0 and a loop over it runs zero
        // times.
        mSkipList = new char[]{};
        // Version 1 matches the PkUartV1 commands that lightOn and lightOff build below.
        mUartVersion = 1;
        // The fixed table has 36 entries built with two constructor shapes. Thirty-two take seven
        // int arguments. The four consecutive entries from the tenth to the thirteenth take seven
        // ints, a double and one more int, and they differ from each other only in the first and
        // third values. Several seven-argument pairs, such as the sixth and seventh or the
        // twenty-fourth and twenty-fifth, share every argument after the first. Since
        // initParameters appends after this array, these entries sit at indices 0 to 35, and the
        // first added entry lands at 36.
        mParameters =
                new PkParameter[]{
                        new PkParameter(
                                2131886759,
                                2130903219,
                                0,
                                6,
                                1,
                                0,
                                0),
                        new PkParameter(
                                2131886750,
                                2130903333,
                                0,
                                1,
                                0,
                                0,
                                0),
                        new PkParameter(
                                2131886749,
                                2130903330,
                                0,
                                6,
                                1,
                                0,
                                0),
                        new PkParameter(
                                2131886692,
                                2130903199,
                                0,
                                1,
                                0,
                                0,
                                0),
                        new PkParameter(
                                2131886702,
                                2130903078,
                                0,
                                6,
                                0,
                                0,
                                0),
                        new PkParameter(
                                2131886711,
                                2130903294,
                                0,
                                6,
                                4,
                                0,
                                0),
                        new PkParameter(
                                2131886670,
                                2130903294,
                                0,
                                6,
                                4,
                                0,
                                0),
                        new PkParameter(
                                2131886705,
                                2130903366,
                                0,
                                6,
                                2,
                                0,
                                0),
                        new PkParameter(
                                2131886661,
                                2130903366,
                                0,
                                6,
                                3,
                                0,
                                0),
                        new PkParameter(
                                2131886699,
                                6,
                                22,
                                0,
                                99,
                                0,
                                1, 1.00,
                                2131886766),
                        new PkParameter(
                                2131886701,
                                6,
                                22,
                                0,
                                99,
                                0,
                                1, 1.00,
                                2131886766),
                        new PkParameter(
                                2131886698,
                                6,
                                24,
                                0,
                                99,
                                0,
                                1, 1.00,
                                2131886766),
                        new PkParameter(
                                2131886700,
                                6,
                                24,
                                0,
                                99,
                                0,
                                1, 1.00,
                                2131886766),
                        new PkParameter(
                                2131886706,
                                2130903242,
                                0,
                                1,
                                0,
                                0,
                                0),
                        new PkParameter(
                                2131886664,
                                2130903242,
                                0,
                                1,
                                2,
                                0,
                                0),
                        new PkParameter(
                                2131886721,
                                2130903074,
                                0,
                                1,
                                0,
                                0,
                                0),
                        new PkParameter(
                                2131886756,
                                2130903207,
                                0,
                                6,
                                2,
                                0,
                                0),
                        new PkParameter(
                                2131886722,
                                2130903287,
                                0,
                                6,
                                6,
                                0,
                                0),
                        new PkParameter(
                                2131886761,
                                2130903287,
                                0,
                                6,
                                6,
                                0,
                                0),
                        new PkParameter(
                                2131886644,
                                2130903061,
                                0,
                                1,
                                0,
                                0,
                                0),
                        new PkParameter(
                                2131886744,
                                2130903091,
                                0,
                                1,
                                4,
                                0,
                                0),
                        new PkParameter(
                                2131886733,
                                2130903286,
                                0,
                                1,
                                3,
                                0,
                                0),
                        new PkParameter(
                                2131886768,
                                2130903092,
                                0,
                                1,
                                0,
                                0,
                                0),
                        new PkParameter(
                                2131886739,
                                2130903305,
                                0,
                                6,
                                0,
                                0,
                                0),
                        new PkParameter(
                                2131886740,
                                2130903305,
                                0,
                                6,
                                0,
                                0,
                                0),
                        new PkParameter(
                                2131886637,
                                2130903189,
                                0,
                                1,
                                0,
                                0,
                                0),
                        new PkParameter(
                                2131886681,
                                2130903087,
                                0,
                                6,
                                0,
                                0,
                                0),
                        new PkParameter(
                                2131886693,
                                2130903365,
                                0,
                                1,
                                0,
                                0,
                                0),
                        new PkParameter(
                                2131886633,
                                2130903162,
                                0,
                                1,
                                1,
                                0,
                                0),
                        new PkParameter(
                                2131886648,
                                2130903162,
                                0,
                                1,
                                0,
                                0,
                                0),
                        new PkParameter(
                                2131886660,
                                2130903162,
                                0,
                                1,
                                0,
                                0,
                                0),
                        new PkParameter(
                                2131886676,
                                2130903162,
                                0,
                                1,
                                0,
                                0,
                                0),
                        new PkParameter(
                                2131886728,
                                2130903133,
                                0,
                                1,
                                2,
                                0,
                                0),
                        new PkParameter(
                                2131886724,
                                2130903133,
                                0,
                                1,
                                1,
                                0,
                                0),
                        new PkParameter(
                                2131886730,
                                2130903133,
                                0,
                                1,
                                5,
                                0,
                                0),
                        new PkParameter(
                                2131886729,
                                2130903243,
                                0,
                                1,
                                0,
                                0,
                                0)
                };
    }


    /**
     * mParameters is both the first input and the target, so each call builds on the table's
     * current contents. With 2 learn and 3 config entries, one call gives 36 + 2 + 3 = 41 entries.
     * A second call with the same info would give 46, appending the two groups again.
     */
    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo pkProductInfo) {
        // The inner arrays use the basicmodule PkParameter, not the tw.evvedor.product one
        // imported above. The simple names clash, so the full name is required. The argument order
        // (fixed table, then getSystemLearn(), then getSystemConfig()) decides where each group
        // lands in the combined table.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{pkProductInfo.getSystemLearn(), pkProductInfo.getSystemConfig()});
    }

    /**
     * Builds a new command object on each call. lightOn builds one with identical text, so a
     * caller gets equal command content whichever of the two it asks for; this class does not
     * choose between on and off.
     */
    @Override
    public IpkCmd lightOff() {
        // Each light method creates its own instance from a literal, so changing the text here
        // alone would make the two methods differ.
        return new PkUartV1("LIGHT TOGGLE");
    }

    /**
     * Matches lightOff exactly, so swapping which method a caller invokes does not change the
     * command produced here.
     */
    @Override
    public IpkCmd lightOn() {
        return new PkUartV1("LIGHT TOGGLE");
    }

    /**
     * View.GONE hides the external-device button and also frees its layout space, whereas
     * View.INVISIBLE would leave a gap.
     */
    @Override
    public int extDevBtnVisible() {
        return View.GONE;
    }

    /**
     * Returns an Android visibility constant rather than a boolean, here keeping the light button
     * shown.
     */
    @Override
    public int lightBtnVisible() {
        return View.VISIBLE;
    }

    /**
     * Keeps the ped button shown, using the same constant form as the other two visibility
     * methods.
     */
    @Override
    public int pedBtnVisible() {
        return View.VISIBLE;
    }
}
