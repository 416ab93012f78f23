package tw.selvitro.model.backend;

/**
 * Common base of the backend records that describe one device.
 */
public abstract class DeviceInfoBase {
}
