/*
 * Preset GET command named DEV with no DATA payload.
 */
package tw.selvitro.model.command;

public class PkDevInfoV1 extends PkCmdV1 {
    public PkDevInfoV1() {
        super();

        setCmd("DEV");
        setAction("GET");
    }
}
