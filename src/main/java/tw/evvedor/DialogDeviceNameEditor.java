package tw.evvedor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.thingclips.smart.home.sdk.ThingHomeSdk;
import com.thingclips.smart.sdk.api.IResultCallback;
import com.thingclips.smart.sdk.bean.DeviceBean;

import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.model.product.accessories.RelaysTrigger;
import tw.evvedor.model.FeatureAccessPriority;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.calrinor.family.FamilyManager;
import tw.lanmeto.log.Debug;

/**
 * Edits a device's display name and, for a relay-trigger product, the name of one door. The
 * constructor takes a snapshot of the current names. create configures the layout and title and
 * attaches the confirm handler. onViewCreated fills the edit fields, and the door field is shown
 * only when a door name exists. On confirm, only fields that differ from the snapshot are saved. A
 * door-name change sent to the backend delays closing until its callback; otherwise the dialog
 * closes at once.
 */
public class DialogDeviceNameEditor extends DialogMessage {
    /**
     * The names read here are the baseline that confirm compares against to detect edits.
     */
    public DialogDeviceNameEditor(PKDevice device, int doorIndex) {
        this.device = device;
        this.doorIndex = doorIndex;
        this.deviceName = device.getDisplayName();
        this.doorName = null;

        // Only relay-trigger products have door names. If there is no door control mode, doorName
        // stays null, and the door field is hidden.
        if (this.device.getProductOrCreate().isRelayTrigger()) {
            RelaysTrigger.DoorControlMode doorControlMode =
                    ((tw.evvedor.product.accessories.RelaysTrigger)this.device.getProductOrCreate()).getDoorControlMode();

            if (doorControlMode == null) {
                return;
            }
            doorName = doorControlMode.getDoorName(this.doorIndex);
        }
    }

    /**
     * Used when the dialog is recreated; without a device, onViewCreated dismisses it.
     */
    public DialogDeviceNameEditor() {
    }

    /**
     * The result holds the device, so the no-argument constructor used on recreation gets none and
     * dismisses itself in onViewCreated.
     */
    public static DialogDeviceNameEditor create(Context context, PKDevice device, int doorIndex) {
        DialogDeviceNameEditor dialog = new DialogDeviceNameEditor(device, doorIndex);

        dialog.setCustomerLayoutRes(R.layout.dialog_device_name_editor);
        dialog.setShowCancelIcon(false);
        dialog.setTitleText(context.getString(R.string.modify_x_name , context.getString(R.string.device)));
        dialog.setPositiveButton(context.getString(R.string.confirm), new View.OnClickListener() {
            // Passes the backend result to the default response check and then closes the editor.
            // It is called only from the door-name request callback.
            public static void handleRelaysSetResult(
                    Context                                  context,
                    DialogDeviceNameEditor                   editor,
                    BackendRestCmdModel.RelaysSettingSetCallbackEvent event) {
                HttpURLConnectionModel.checkResponseWithDefault(
                        context,
                        event,
                        null);
                editor.dismissAllowingStateLoss();
            }
            @Override
            public void onClick(View view) {
                // Both fields are assigned in onViewCreated, so a click before the view exists is
                // logged and ignored.
                if ((dialog.getNameEditText() == null) ||
                        (dialog.getDoorNameEditText() == null)) {
                    Debug.invalidPrecondition();
                    return;
                }

                // Device Name
                String deviceName = dialog.getNameEditText().getText().toString();

                // Compares with the name captured at construction, not with the device's current
                // name.
                if (! deviceName.equals(dialog.getDeviceName())) {
                    // Update Device Name
                    {
                        // The local name is set first, so the backend request that follows reads
                        // the new value through getDisplayName.
                        device.setDeviceName(deviceName);
                        // Backend : modifyDevName
                        tw.evvedor.model.wrapper.BackendRestCmdModel.requestModifyDevName(
                                device.getUuid(),
                                device.getDisplayName(),
                                null);

                        FamilyManager   fM          = FamilyManager.getInstance(
                                PKApplication.getInstance());
                        DeviceBean      deviceBean  = fM.getDeviceByUuid (device.getUuid());
                        // The Thing SDK rename runs only when the family manager knows this UUID.
                        // Its callbacks are empty, so the outcome does not affect the dialog.
                        if (deviceBean != null) {
                            ThingHomeSdk.newDeviceInstance (deviceBean.getDevId()).renameDevice(
                                    deviceName,
                                    new IResultCallback() {
                                        @Override
                                        public void onError(String code, String error) {
                                        }

                                        @Override
                                        public void onSuccess() {
                                        }
                                    });
                        }
                    }
                }

                // True only when dismissal is left to the backend callback.
                boolean isRequestingDoorName = false;

                // Door Name
                if (dialog.getDoorNameEditText().getVisibility() == View.VISIBLE) {
                    String doorName = dialog.getDoorNameEditText().getText().toString();

                    // The field is visible only when doorName is non-null, so this comparison is
                    // against a real baseline.
                    if (! doorName.equals(dialog.getDoorName())) {
                        // Update Door Name
                        {
                            // This return leaves the dialog open, even though a changed device
                            // name has already been applied above.
                            if (! device.getProductOrCreate().isRelayTrigger()) {
                                Debug.invalidPrecondition();
                                return;
                            }

                            RelaysTrigger.DoorControlMode doorControlMode =
                                    ((tw.evvedor.product.accessories.RelaysTrigger)device.getProductOrCreate()).getDoorControlMode();

                            if (doorControlMode == null) {
                                Debug.invalidPrecondition();
                                return;
                            }

                            // The in-memory door control mode is updated before choosing between
                            // the backend and local-save paths.
                            doorControlMode.setDoorName(doorName, doorIndex);

                            // Backend : doorControlMode
                            if (FeatureAccessPriority.isDeviceFeatureEnabled(device)) {
                                // Setting this flag keeps the dialog open until
                                // handleRelaysSetResult runs, so the response check has a dialog
                                // to close.
                                isRequestingDoorName = true;

                                tw.evvedor.model.wrapper.BackendRestCmdModel.requestRelaysSettingSingleDoor(
                                        device.getUuid(),
                                        doorControlMode,
                                        doorIndex,
                                        event -> handleRelaysSetResult(
                                                context,
                                                dialog,
                                                event));
                            }
                            else {
                                // Without backend access the change is persisted locally, and the
                                // dialog closes right after this block.
                                PKApplication.getInstance().saveDevice(device);
                            }
                        }
                    }
                }


                if (! isRequestingDoorName) {
                    dialog.dismissAllowingStateLoss();
                }
            }
        });
        return dialog;
    }
    ////// Object: DialogMessage
    /// View
    // EditText
    public EditText            nameEditText;
    public EditText            doorNameEditText;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A recreated instance has no device, so it closes rather than show empty fields.
        if (device == null) {
            dismissAllowingStateLoss();
            return;
        }

        nameEditText        = view.findViewById(R.id.name_edit_text);
        doorNameEditText    = view.findViewById(R.id.door_name_edit_text);

        nameEditText.setText(deviceName);

        // doorName is null for non-relay devices or when the mode is missing, which hides the door
        // field.
        doorNameEditText.setVisibility(
                (doorName == null) ? View.GONE : View.VISIBLE);
        doorNameEditText.setText((doorName == null) ? "" : doorName);
    }

    /// Data
    public PKDevice  device;
    /**
     * Selects which door of the relay trigger is read and updated.
     */
    public int       doorIndex;
    // From Device
    public String    deviceName;
    public String    doorName;

    private EditText getNameEditText() {
        return this.nameEditText;
    }
    private EditText getDoorNameEditText() {
        return this.doorNameEditText;
    }
    private String getDeviceName() {
        return this.deviceName;
    }
    private String getDoorName() {
        return this.doorName;
    }
}
