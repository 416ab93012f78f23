/*
 * Abstract holder for an integer state code set through subclass constructors; toString renders a
 * code of 5 as "actionStateCode = 5".
 */
package tw.lanmeto.action.data;

public abstract class ActionStateCode {

    public int stateCode;

    public ActionStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public int getStateCode() {
        return stateCode;
    }

    @Override
    public String toString() {
        return "actionStateCode = " + stateCode;
    }
}
