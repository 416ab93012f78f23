/*
 * Extends the shared PkParameter model so that each parameter's icon comes from a fixed table
 * keyed by its description resource id. The constructors pass their arguments unchanged to the
 * parent.
 */
package tw.evvedor.product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tw.selvitro.model.backend.ParameterExt;
import tw.selvitro.model.backend.ParameterSet;

public class PkParameter extends tw.selvitro.model.product.PkParameter {

    // Maps a description string resource to its icon drawable resource
    private HashMap<Integer, Integer> mHashList = new HashMap<Integer, Integer>(){
        {
            // This entry's icon is also the fallback for descriptions missing from the table.
            put(2131886777, 2131231532);
            put(2131886317, 2131231514);
            put(2131886310, 2131231515);
            put(2131887648, 2131231513);
            put(2131887647, 2131231512);
        }
    };

    /**
     * Every constructor stores the description that getIconResourceId later uses as its lookup
     * key.
     */
    public PkParameter(int description, int uartCmdSize, int readCmd, int writeCmd, int minValue, int maxValue, int unitDescription) {

        super(description, uartCmdSize, readCmd, writeCmd, minValue, maxValue, unitDescription);
    }

    public PkParameter(int description, int uartCmdSize, int readCmd, int writeCmd, int parameterType, boolean scale, int unitDescription) {

        super(description, uartCmdSize, readCmd, writeCmd, parameterType, scale, unitDescription);
    }

    public PkParameter(int description, int uartCmdSize, int readCmd, int writeCmd, boolean scale, int unitDescription) {

        super(description, uartCmdSize, readCmd, writeCmd, scale, unitDescription);
    }

    public PkParameter(int description, int uartCmdSize, int readCmd, int writeCmd, int minValue, int maxValue, int unitDescription, double coefficient, int precision) {

        super(description, uartCmdSize, readCmd, writeCmd, minValue, maxValue, unitDescription, coefficient, precision);
    }

    public PkParameter(ArrayList<String> value, int description, int uartCmdSize, int readCmd, int writeCmd, int unitDescription, ArrayList<ParameterSet> separation, ArrayList<Map<String, ParameterExt>> data, String name) {

        super(value, description, uartCmdSize, readCmd, writeCmd, unitDescription, separation, data, name);
    }

    public PkParameter(ArrayList<String> value, int description, int uartCmdSize, int readCmd, int writeCmd, double coefficient, double valueBase, double valueMax, boolean RawData, ArrayList<Map<String, ParameterExt>> data, String name){

        super(value, description, uartCmdSize, readCmd, writeCmd, coefficient, valueBase, valueMax, RawData, data, name);
    }

    @Override
    public int getIconResourceId() {

        // The lookup uses the parent's mDescription. For example, 2131886310 yields 2131231515,
        // and an id not in the table yields 2131231532. containsKey is checked first because get
        // returns null for a missing key, and unboxing that null to int would throw a
        // NullPointerException.
        if(mHashList.containsKey(mDescription))
            return mHashList.get(mDescription);
        else
            return 2131231532;
    }
}
