/*
 * Builds the base PkUartV1 for a uid with the SharedPreferencesDatabase singleton.
 */
package tw.evvedor.model.wrapper;

public class PkUartV1 extends tw.selvitro.model.command.PkUartV1 {
    public PkUartV1(String uid) {
        super(SharedPreferencesDatabase.getInstance(), uid);
    }
}
