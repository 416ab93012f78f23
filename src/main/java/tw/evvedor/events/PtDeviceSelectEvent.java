package tw.evvedor.events;

/**
 * Asks MainActivity to open the control pages with the device of this uuid and product index in
 * front.
 */
public class PtDeviceSelectEvent {
    public String uuid;
    public int productIndex;

    public PtDeviceSelectEvent(String uuid, int productIndex) {
        this.uuid = uuid;
        this.productIndex = productIndex;
    }

    public String getUuid() {
        return uuid;
    }

    public int getProductIndex() {
        return productIndex;
    }
}
