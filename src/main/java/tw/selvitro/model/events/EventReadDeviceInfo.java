/*
 * Holds the result of a device-info read: whether a password is set, the result text and the
 * btAddress string.
 */
package tw.selvitro.model.events;

public class EventReadDeviceInfo
{
    /**
     * The fields are package-private, so classes in this package can read them without the
     * getters.
     */
    boolean hasPwSet = false;
    String deviceInfoResult = "";
    String btAddress = "";
    
    public EventReadDeviceInfo(boolean hasPwSet, String deviceInfoResult, String btAddress)
    {
        this.hasPwSet = hasPwSet;
        this.deviceInfoResult = deviceInfoResult;
        this.btAddress = btAddress;
    }

    public String getBtAddress()
    {
        return btAddress;
    }

    public String getDeviceInfoResult()
    {
        return deviceInfoResult;
    }

    public boolean hasPwSet()
    {
        return hasPwSet;
    }
}
