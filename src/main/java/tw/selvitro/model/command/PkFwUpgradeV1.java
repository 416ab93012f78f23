/*
 * Preset POST command named OTA with no DATA payload.
 */
package tw.selvitro.model.command;

public class PkFwUpgradeV1 extends PkCmdV1 {
    public PkFwUpgradeV1() {
        super();
        setCmd("OTA");
        setAction("POST");
    }
}
