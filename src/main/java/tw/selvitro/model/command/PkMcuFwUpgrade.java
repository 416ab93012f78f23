/*
 * Preset POST command named MCU-OTA with no DATA payload.
 */
package tw.selvitro.model.command;

public class PkMcuFwUpgrade extends PkCmdV1 {
    public PkMcuFwUpgrade() {
        super();
        setCmd("MCU-OTA");
        setAction("POST");
    }
}
