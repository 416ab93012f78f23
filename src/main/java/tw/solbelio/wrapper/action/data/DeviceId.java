/*
 * Wraps a device id string; the value is stored as given, null included.
 */
package tw.solbelio.wrapper.action.data;

public class DeviceId {

    public String value;

    public String getValue() {
        return value;
    }

    public DeviceId(String value) {
        this.value = value;
    }
}
