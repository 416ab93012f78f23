/*
 * Preset POST command named RESET with no DATA payload.
 */
package tw.selvitro.model.command;

public class PkResetV1 extends PkCmdV1 {

    public PkResetV1() {
        super();
        setCmd("RESET");
        setAction("POST");
    }
}
