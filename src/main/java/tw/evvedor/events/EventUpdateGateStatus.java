package tw.evvedor.events;

/**
 * Posted sticky by PKDevice when a device reports a new gate state.
 */
public class EventUpdateGateStatus {
    public String uuid;
    public int gateStatus;

    public EventUpdateGateStatus(String uuid, int gateStatus) {
        this.uuid = uuid;
        this.gateStatus = gateStatus;
    }

    public String getUuid() {
        return uuid;
    }

    public int getGateStatus() {
        return gateStatus;
    }

    public int getStatus() {
        return gateStatus;
    }
}
