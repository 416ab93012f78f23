/*
 * Pairs a LAN search entry's uuid, name and selector resources with the Tuya gateway bean, which
 * getGateway returns unchanged.
 */
package tw.evvedor.addDeviceTuya;

import com.thingclips.smart.android.hardware.bean.HgwBean;

import tw.evvedor.BaseDisplayDeviceItem;
import tw.evvedor.LanSearchInfo;

public class TuyaLanSearchInfo extends LanSearchInfo
{
    public HgwBean gateway=null;

    public TuyaLanSearchInfo(String uuid,String name,BaseDisplayDeviceItem.SelectorResId selectorResId,HgwBean gateway)
    {
        super(uuid,name,selectorResId);
        this.gateway=gateway;
    }
    public HgwBean getGateway()
    {
        return this.gateway;
    }
}
