/*
 * Represents one LAN-discovered device for display and decides its numeric device type and icon
 * set. fromSearchInfo decodes the UID and device-name bytes and passes them to create. resolveType
 * picks a type from the model-name maps, or from the stored warranty code when that code is valid.
 * resIdForType then maps the type to a selector. refreshResId runs the same resolution again
 * later, once warranty data may have been stored.
 */
package tw.evvedor;

import com.tutk.IOTC.st_LanSearchInfo2;

import java.io.UnsupportedEncodingException;

import tw.selvitro.model.PKWarrantyCode;
import tw.evvedor.model.LanSearchModel;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.lanmeto.log.Debug;

public class LanSearchInfo extends BaseDisplayDeviceItem implements LanSearchModel.ILanSearchInfo {

    public String title;
    public String description;
    public SelectorResId resId;

    public boolean checked;
    public Boolean statusFlag;

    public String model;

    public LanSearchInfo(String uid, String model, SelectorResId resId) {
        super(uid, 1);
        this.resId = resId;
        this.model = model;

        this.checked = false;
        // statusFlag starts null, which is a third state apart from true and false.
        this.statusFlag = null;
    }

    @Override
    public String getBtAddressWithValidFormat() {
        return title;
    }

    @Override
    public String getAwsEndpointStr() {
        return description;
    }

    @Override
    public String getLanSearchDeviceName() {
        return model;
    }

    public SelectorResId getResId() {
        return resId;
    }

    public boolean isChecked() {
        return checked;
    }

    public Boolean getStatusFlag() {
        return statusFlag;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setResId(SelectorResId resId) {
        this.resId = resId;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setStatusFlag(Boolean statusFlag) {
        this.statusFlag = statusFlag;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * If the type cannot be resolved, the current icon set is kept.
     */
    public void refreshResId(boolean isFromWebCheck) {
        Integer type  = resolveType(getUid(), getLanSearchDeviceName(), isFromWebCheck);
        if (type == null) {
            return;
        }

        resId = resIdForType(type.intValue());
    }

    public static LanSearchInfo fromSearchInfo(st_LanSearchInfo2 searchInfo, boolean isFromWebCheck) {
        return create(decodeUid(searchInfo), decodeDeviceName(searchInfo), isFromWebCheck);
    }

    /**
     * Returns null when resolveType does, so callers treat null as an unsupported device.
     */
    public static LanSearchInfo create(String uid, String model, boolean isFromWebCheck) {

        Integer type = resolveType(uid, model, isFromWebCheck);
        if (type == null) {
            return null;
        }

        return new LanSearchInfo(uid, model, resIdForType(type));
    }

    // Uses the stored warranty code when valid, otherwise the type derived from the model name.
    public static Integer resolveType(String uid, String model, boolean isFromWebCheck) {
        // The model maps are checked in order: tertiary gives 9, primary gives 5, secondary gives
        // 10, and anything else gives 0.
        if (uid == null || model == null) {
            return null;
        }

        int type = 0;
        if (LanSearchModel.isInTertiaryLanMap(model)) {
            type = 9;
        } else if (LanSearchModel.isInPrimaryLanMap(model)) {
            type = 5;
        } else if (LanSearchModel.isInSecondaryLanMap(model)) {
            type = 10;
        }

        PKWarrantyCode warrantyCode = SharedPreferencesDatabase.getInstance().getWarranty(uid);
        if (!tw.evvedor.model.wrapper.PKWarrantyCode.isCodeValid(warrantyCode)) {
            // Without a valid warranty code, the model-derived type is returned even when it is 0,
            // whatever isFromWebCheck is.
            return type;
        }

        try {
            // A valid code replaces the model type entirely. For example, product type "10" is
            // looked up as "0A".
            type = tw.evvedor.model.wrapper.PKWarrantyCode.getImageTypeFromModel(
                    String.format("%02X", Integer.valueOf(warrantyCode.getProductType())));

            // Only a web check treats 0 as unsupported. Otherwise 0 is returned, and resIdForType
            // maps it to powerSelector.
            if (isFromWebCheck && type == 0) {
                Debug.logVerbose("Not supported device, UID = " + uid);
                return null;
            }

            return type;
        } catch (Exception e) {
            Debug.logError(e.getMessage());
            return null;
        }
    }

    public static String decodeUid(st_LanSearchInfo2 searchInfo) {
        String result = null;
        try {
            // UTF-8 is always available, so the result is null only if the checked exception is
            // ever raised.
            result = new String(searchInfo.UID, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Debug.invalidPrecondition();
        }

        return result;
    }

    public static String decodeDeviceName(st_LanSearchInfo2 searchInfo) {
        String description = null;
        try {
            description = new String(searchInfo.DeviceName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Debug.invalidPrecondition();
        }

        return description;
    }

    public static SelectorResId resIdForType(int type) {
        // powerSelector covers 0 and any unlisted type. Types 5 and 10 share cameraSelector.
        SelectorResId result = powerSelector;
        switch (type) {
            case 1:
                result = lightSelector;
                break;
            case 2:
                result = fanSelector;
                break;
            case 3:
                result = plugSelector;
                break;
            case 4:
                result = curtainSelector;
                break;
            case 5:
                result = cameraSelector;
                break;
            case 6:
                result = speakerSelector;
                break;
            case 7:
                result = sensorSelector;
                break;
            case 8:
                result = lockSelector;
                break;
            case 9:
                result = thermostatSelector;
                break;
            case 10:
                result = cameraSelector;
                break;
        }

        return result;
    }
}
