/*
 * Turns a LAN search result from the model layer into a LanSearchInfo, keeping the device's online
 * flag as enabled and its IP as extra info. fromModel uses uid2 as the prefix and the device type
 * as the name.
 */
package tw.evvedor;

import tw.evvedor.model.LanSearchModel;

/*
* 區域網路搜尋到的 GWell 裝置資訊, 附帶啟用狀態與額外資訊
* */
public class GWellLanSearchInfo extends LanSearchInfo {
    public String extraInfo;
    public boolean enabled;

    public GWellLanSearchInfo(String prefix, String name, BaseDisplayDeviceItem.SelectorResId idForType, boolean enable, String extra) {
        super(prefix, name, idForType);
        enabled = enable;
        extraInfo = extra;
    }

    public static GWellLanSearchInfo fromModel(LanSearchModel.GWellLanSearchInfo info, boolean isNetSettingsLocationOpened) {
        String prefix = info.getUid2();
        String name = info.getDeviceType();
        // A null type makes fromModel return null, so callers must check the result.
        Integer type = resolveType(prefix, name, isNetSettingsLocationOpened);
        if (type == null) {
            return null;
        } else {
            // enabled comes from isOnline, and extraInfo holds the local device's IP address.
            return new GWellLanSearchInfo(prefix, name, resIdForType(type), info.isOnline(), info.localDevice.getIp());
        }
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
