/*
 * Holds the a001 service UUID both as text and as a parsed UUID.
 */
package tw.selvitro.model.bluetooth.device.wbt01;

import java.util.UUID;

public class ServiceA001Editor
{
    public static final String UUID_STR = "0000a001-0000-1000-8000-00805f9b34fb";
    public static final UUID   UUID_A001 = UUID.fromString(UUID_STR);
}
