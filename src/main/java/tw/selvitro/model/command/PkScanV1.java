/*
 * Preset POST command named SCAN with no DATA payload.
 */
package tw.selvitro.model.command;

public class PkScanV1 extends PkCmdV1 {
    public PkScanV1() {
        super();
        setCmd("SCAN");
        setAction("POST");
    }
}
