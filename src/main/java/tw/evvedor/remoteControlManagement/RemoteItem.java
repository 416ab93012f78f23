package tw.evvedor.remoteControlManagement;

/**
 * One remote or sensor learned by the device, as listed on the remote-control home screen. Type
 * "8" is a sensor, which has no function codes. Function codes are four two-character button
 * codes; the names are the buttons' display names.
 */
public class RemoteItem {
    public String type;
    public String serialNum;
    public String functionCodes = "";
    public String functionNameA = "", functionNameB = "", functionNameC = "", functionNameD = "";
    public String name = null;
    public boolean backedUp = false;
    public boolean checked = false;

    public RemoteItem(String type, String serialNum) {
        this.type = type;
        this.serialNum = serialNum;
    }

    public RemoteItem(String type, String serialNum, String functionCodes, String functionNameA,
                      String functionNameB, String functionNameC, String functionNameD) {
        this(type, serialNum);
        this.functionCodes = functionCodes;
        this.functionNameA = functionNameA;
        this.functionNameB = functionNameB;
        this.functionNameC = functionNameC;
        this.functionNameD = functionNameD;
    }

    public String getType() {
        return type;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public String getFunctionCodes() {
        return functionCodes;
    }

    public void setFunctionCodes(String functionCodes) {
        this.functionCodes = functionCodes;
    }

    public String getFunctionNameA() {
        return functionNameA;
    }

    public String getFunctionNameB() {
        return functionNameB;
    }

    public String getFunctionNameC() {
        return functionNameC;
    }

    public String getFunctionNameD() {
        return functionNameD;
    }

    /** The four button names, as shown under the remote's name. */
    public String getButtonSummary() {
        return functionNameA + " / " + functionNameB + " / " + functionNameC + " / " + functionNameD;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isBackedUp() {
        return backedUp;
    }

    public void setBackedUp(boolean backedUp) {
        this.backedUp = backedUp;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
