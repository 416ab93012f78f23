/*
 * Extends BasicDisplayDeviceItem with a constructor that passes a friendly name and a device type
 * to the base class, and supplies a shared table of icon pairs, one per device kind. Each
 * SelectorResId constant holds two drawable resource ids, one for the normal look and one for the
 * selected look, read through getNormalResId and getSelectedResId. The constants are static and
 * final, so all callers share the same instances, but their fields are public and not final, so
 * any assignment to them changes the icons everywhere they are read.
 */
package tw.evvedor;

import tw.selvitro.model.BasicDisplayDeviceItem;

public class BaseDisplayDeviceItem extends BasicDisplayDeviceItem
{
    /**
     * Adds no state of its own; the name and type are handled entirely by BasicDisplayDeviceItem.
     */
    public BaseDisplayDeviceItem(String friendlyName, int deviceType)
    {
        super(friendlyName, deviceType);
    }

    /**
     * A pair of drawable resource ids for one device kind; the constructor takes the normal id
     * first and the selected id second.
     */
    public static class SelectorResId
    {
        /**
         * Public and assignable, so the shared constants below can be changed through these fields
         * at run time.
         */
        public int normalResId;
        public int selectedResId;

        public SelectorResId(int normal, int selected)
        {
            this.normalResId = normal;
            this.selectedResId = selected;
        }

        public int getNormalResId()
        {
            return this.normalResId;
        }

        public int getSelectedResId()
        {
            return this.selectedResId;
        }
    }

    /**
     * The field name gives only the device kind; which drawable shows in which state depends
     * solely on constructor argument order, so exchanging the two arguments exchanges the two
     * looks.
     */
    public static final SelectorResId powerSelector = new SelectorResId(R.drawable.icon_home_general_normal,
                                                                        R.drawable.icon_home_general_select);

    public static final SelectorResId lightSelector = new SelectorResId(R.drawable.btn_device_type_light_normal,
                                                                        R.drawable.btn_device_type_light_select);

    public static final SelectorResId fanSelector = new SelectorResId(R.drawable.btn_device_type_fan_on,
                                                                      R.drawable.btn_device_type_fan_off);

    public static final SelectorResId plugSelector = new SelectorResId(R.drawable.btn_device_type_outlet_normal,
                                                                       R.drawable.btn_device_type_outlet_select);

    public static final SelectorResId curtainSelector = new SelectorResId(R.drawable.btn_device_type_curtain_close,
                                                                          R.drawable.btn_device_type_curtain_open);

    public static final SelectorResId thermostatSelector = new SelectorResId(R.drawable.btn_device_type_thermostat_normal,
                                                                             R.drawable.btn_device_type_thermostat_select);

    public static final SelectorResId sensorSelector = new SelectorResId(R.drawable.icon_home_sensor_normal,
                                                                         R.drawable.icon_home_sensor_select);

    public static final SelectorResId lockSelector = new SelectorResId(R.drawable.icon_home_lock_normal,
                                                                       R.drawable.icon_home_lock_select);

    public static final SelectorResId cameraSelector = new SelectorResId(R.drawable.btn_device_type_nvr_normal,
                                                                         R.drawable.btn_device_type_nvr_select);

    public static final SelectorResId speakerSelector = new SelectorResId(R.drawable.icon_home_media_select,
                                                                          R.drawable.icon_home_media_normal);

    public static final SelectorResId heaterSelector = new SelectorResId(R.drawable.btn_device_type_heater_select,
                                                                         R.drawable.btn_device_type_heater_normal);

    public static final SelectorResId humidifierSelector = new SelectorResId(R.drawable.btn_device_type_humidifier_select,
                                                                             R.drawable.btn_device_type_humidifier_normal);

    public static final SelectorResId purifierSelector = new SelectorResId(R.drawable.btn_device_type_purifier_select,
                                                                           R.drawable.btn_device_type_purifier_normal);

    public static final SelectorResId dimmerSelector = new SelectorResId(R.drawable.btn_device_type_dimmer_select,
                                                                         R.drawable.btn_device_type_dimmer_normal);

    public static final SelectorResId valveSelector = new SelectorResId(R.drawable.btn_device_type_humidity_normal,
                                                                        R.drawable.btn_device_type_humidity_select);

    public static final SelectorResId outletSelector = new SelectorResId(R.drawable.btn_device_type_power_outlet_normal,
                                                                         R.drawable.btn_device_type_power_outlet_select);

    public static final SelectorResId switchSelector = new SelectorResId(R.drawable.btn_device_type_switch_normal,
                                                                         R.drawable.btn_device_type_switch_select);

    public static final SelectorResId blindSelector = new SelectorResId(R.drawable.btn_device_type_blind_normal,
                                                                        R.drawable.btn_device_type_blind_select);

    /**
     * Both slots use the same drawable, so this entry looks identical whether selected or not.
     */
    public static final SelectorResId plainSelector = new SelectorResId(R.drawable.btn_device_type_null_normal,
                                                                        R.drawable.btn_device_type_null_normal);

    public static final SelectorResId ledSelector = new SelectorResId(R.drawable.btn_device_info_list_led_normal,
                                                                      R.drawable.btn_device_info_list_led_select);

    public static final SelectorResId chimeSelector = new SelectorResId(R.drawable.btn_device_type_chime_normal,
                                                                        R.drawable.btn_device_type_chime_select);
}
