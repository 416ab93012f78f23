/*
 * Carries a gate id and a gate name as two separate strings. They are stored as given and exposed
 * through public fields and getters.
 */
package tw.evvedor.events;

public class PtGateUpdateEvent {
    public String gateId;
    public String gateName;

    public PtGateUpdateEvent(String gateId, String gateName) {
        this.gateId = gateId;
        this.gateName = gateName;
    }

    public String getGateName() {
        return gateName;
    }

    public String getGateId() {
        return gateId;
    }
}
