/*
 * Preset POST command named RESTORE with no DATA payload.
 */
package tw.selvitro.model.command;

public class PkRestoreV1 extends PkCmdV1 {

    public PkRestoreV1() {
        super();
        setCmd("RESTORE");
        setAction("POST");
    }
}
