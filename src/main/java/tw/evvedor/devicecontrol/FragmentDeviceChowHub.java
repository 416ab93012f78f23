/*
 * Runs a relay-trigger gate screen that makes sure a door control mode exists before the gate
 * buttons are set up. Relay-settings callback events reach onMessageEvent, which calls
 * hasDoorControlMode and, while no mode exists, escalates through promptCount: a silent clear and
 * re-request, then the clear-mode dialog, then the door control dialog. resumeDevice resets
 * promptCount to 0 and onPauseCleanup dismisses and drops both dialogs. Once a mode exists,
 * setupReserved and applyButtonStates change button drawables, visibility and pressed states by
 * mode type and gateState.
 */
package tw.evvedor.devicecontrol;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.connection.IConnection;
import tw.evvedor.DialogMessage;
import tw.evvedor.FragmentChowHubControlEditor;
import tw.evvedor.FragmentChowHubDoorControl;
import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.Utility.ViewSetter;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.model.FeatureAccessPriority;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.wrapper.BackendRestCmdModel;
import tw.evvedor.product.accessories.RelaysTrigger;
import tw.lanmeto.log.Debug;

public class FragmentDeviceChowHub extends FragmentDeviceGate {

    /**
     * Both are kept so the show methods can skip a dialog that is already visible; onPauseCleanup
     * sets them back to null.
     */
    public DialogMessage doorModeDialog, doorControlDialog;

    /**
     * Counts the steps taken toward getting a door control mode: 0 after resume, 1 after the
     * silent clear, 2 once the clear-mode dialog's button is pressed.
     */
    public int promptCount;

    /**
     * The increment moves promptCount from 1 to 2, so the next settings event that still finds no
     * mode shows the door control dialog instead of this one.
     */
    private void onClearModeClicked(View v) {
        promptCount++;
        doorModeDialog.dismissAllowingStateLoss();

        PKDevice device = PKApplication.getDevice(uid);
        if (device != null && device.getProductOrCreate().isRelayTrigger()) {
            ((RelaysTrigger) device.getProductOrCreate()).clearDoorControlMode();
        }
        // Re-requests the relay settings; onMessageEvent, which handles the relay-settings
        // callback event, repeats the mode check.
        BackendRestCmdModel.requestRelaysSettingGet(uid, null);
    }

    private void onDoorControlClicked(View v) {
        // Without a connection the dialog stays open and nothing is posted.
        IConnection connection = primaryInfo.getConnection2();
        if (connection == null) {
            Debug.invalidPrecondition();
            return;
        }
        doorControlDialog.dismissAllowingStateLoss();
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentChowHubDoorControl.newInstance(connection)));
    }

    /**
     * Public no-argument constructor, which the platform uses when it recreates a fragment.
     */
    public FragmentDeviceChowHub() {
    }

    public FragmentDeviceChowHub(String uid, int productIndex) {
        super(uid, productIndex);
    }

    /**
     * Values are both passed to the constructor and saved as arguments, which the platform keeps
     * across recreation through the no-argument constructor.
     */
    public static FragmentDeviceChowHub newInstance(String uid, int productIndex) {
        Bundle args = new Bundle();
        args.putString("Uid", uid);
        args.putInt("Product Index", productIndex);
        FragmentDeviceChowHub fragment = new FragmentDeviceChowHub(uid, productIndex);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns false when the device is missing, fails isRelayTrigger2, has a product that is not a
     * relay trigger, or has a null mode; only the first two cases log an error.
     */
    public final boolean hasDoorControlMode() {
        PKDevice device = PKApplication.getDevice(uid);
        if (device == null || !device.isRelayTrigger2()) {
            Debug.logError("Invalid device/ product (maybe is change product), uid = " + uid);
            return false;
        }
        tw.selvitro.model.product.accessories.RelaysTrigger relaysTrigger = device.getProductOrCreate().isRelayTrigger() ? (RelaysTrigger) device.getProductOrCreate() : null;
        if (relaysTrigger == null) {
            return false;
        }
        return relaysTrigger.getDoorControlMode() != null;
    }

    public final void showClearModeDialog() {
        if (!primaryInfo.getConnection2().isVerified()) {
            return; //不允許非驗證裝置的操作
        }
        // A dialog still on screen is not replaced, so repeated settings events don't stack
        // dialogs.
        if (doorModeDialog != null && doorModeDialog.isVisible()) {
            return; //已經顯示了
        }

        // the first prompt clears the mode and requests the relay settings again without a dialog
        if (promptCount < 1) {
            promptCount++;

            PKDevice device = PKApplication.getDevice(uid);
            if (device != null) {
                if (device.getProductOrCreate().isRelayTrigger()) {
                    ((RelaysTrigger) device.getProductOrCreate()).clearDoorControlMode();
                }
            }

            BackendRestCmdModel.requestRelaysSettingGet(uid, null);
            return;
        }

        FragmentDeviceChowHub fragmentHub = this;
        doorModeDialog = DialogMessage.create();
        doorModeDialog
                .setTitleText(getString(R.string.chow_hub_door_mode_check_title))
                .setMessage(getString(R.string.chow_hub_door_mode_check_message))
                .setPositiveButton(getString(R.string.chow_hub_door_mode_check_positive), (v) -> fragmentHub.onClearModeClicked(v));
        doorModeDialog.showDialog(getChildFragmentManager());
        doorModeDialog.setTouchOutsideCancelable(false);
    }

    public final void showDoorControlDialog() {
        if (doorControlDialog != null && doorControlDialog.isVisible()) {
            return; //已經顯示了
        }
        PKDevice device = PKApplication.getDevice(uid);
        if (device == null) {
            Debug.invalidPrecondition();
            return;
        }
        // When the gate feature isn't enabled for this device, no dialog is shown and nothing is
        // logged.
        if (!FeatureAccessPriority.isGateDeviceFeatureEnabled(device)) {
            return;
        }

        FragmentDeviceChowHub fragmentHub = this;
        doorControlDialog = DialogMessage.create();
        doorControlDialog
                .setTitleText(getString(R.string.chow_hub_door_mode_check_title))
                .setMessage(getString(R.string.chow_hub_door_control_check_message))
                .setPositiveButton(getString(R.string.chow_hub_door_control_positive), (v) -> fragmentHub.onDoorControlClicked(v));
        doorControlDialog.showDialog(getChildFragmentManager());
        doorControlDialog.setTouchOutsideCancelable(false);
    }

    /**
     * Reports streaming while busy is set, whatever the base class would say.
     */
    @Override
    public synchronized boolean isStreaming() {
        if (busy) return true;
        return super.isStreaming();
    }

    @Override
    public boolean isBindMenuVisible() {
        return hasDoorControlMode();
    }

    @Override
    public boolean isSpecialMenuVisible() {
        // The special menu needs both the feature enabled for the device and an existing door
        // control mode.
        PKDevice device = PKApplication.getDevice(uid);
        if (device == null || !FeatureAccessPriority.isDeviceFeatureEnabled(device)) {
            return false;
        }
        return hasDoorControlMode();
    }

    /**
     * Joins the device name and the mode's door name for productIndex. Example: "Garage" and
     * "Left" give "Garage/Left", an empty device name gives "Left", and no mode gives "Garage/".
     */
    @Override
    public String getActiveDeviceName() {
        if (primaryInfo == null) {
            return "";
        }
        PKDevice device = primaryInfo.getDevice();
        String deviceName = device.getDisplayName();
        tw.selvitro.model.product.accessories.RelaysTrigger.DoorControlMode mode = device.getProductOrCreate().isRelayTrigger() ? ((tw.selvitro.model.product.accessories.RelaysTrigger) device.getProductOrCreate()).getDoorControlMode() : null;
        String doorName = mode == null ? "" : mode.getDoorName(productIndex);
        if (doorName == null) {
            doorName = "";
        }
        return !deviceName.equals("") ? deviceName + "/" + doorName : doorName;
    }

    /**
     * Dismissing and clearing the dialogs means the next show call builds a fresh dialog, and
     * applyButtonStates, which only prompts while doorModeDialog is null, can prompt again.
     */
    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();

        if (doorModeDialog != null) {
            if (doorModeDialog.isVisible()) {
                doorModeDialog.dismissAllowingStateLoss();
            }
            doorModeDialog = null;
        }

        if (doorControlDialog != null) {
            if (doorControlDialog.isVisible()) {
                doorControlDialog.dismissAllowingStateLoss();
            }
            doorControlDialog = null;
        }
    }

    /**
     * Runs on the main thread, because it may open dialogs and change views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(tw.selvitro.model.http.BackendRestCmdModel.RelaysSettingGetCallbackEvent event) {
        // The event reaches every subscribed device fragment, so only the one currently shown
        // reacts.
        if (BaseFragmentDevice.getCurrentDevice() != this) { //是否為目前顯示的Device
            return;
        }

        HttpURLConnectionModel.checkResponseWithDefault(getContext(), event, null);

        // Example trace from resume: first event, promptCount 0 leads to the silent clear (count
        // 1); second event, count 1 shows the clear-mode dialog; after its button (count 2) the
        // next event shows the door control dialog.
        if (!hasDoorControlMode()) {
            if (promptCount < 2) {
                showClearModeDialog();
            } else {
                showDoorControlDialog();
            }
        } else {
            PKDevice device = PKApplication.getDevice(uid);
            // A mode exists but there is no door setting for this productIndex, so the screen
            // switches to the device manager instead of building controls.
            if (device != null && device.getProductOrCreate().isRelayTrigger()
                    && ((RelaysTrigger) device.getProductOrCreate()).getDoorSetting(productIndex) == null) {
                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentManagerDevices.newInstance()));
            } else {
                //正常流程
                setupEmptyLayout();
                setupReserved();
            }
        }
    }

    @Override
    public void resumeDevice() {
        super.resumeDevice();
        // Reset after super.resumeDevice, so each resume starts the prompt sequence again from the
        // silent clear.
        promptCount = 0;
    }

    /**
     * The extra setup applies only to a step-by-step mode; other modes keep whatever
     * super.setupReserved set.
     */
    @Override
    public void setupReserved() {
        super.setupReserved();

        if (primaryInfo == null) {
            return;
        }
        PKDevice device = primaryInfo.getDevice();
        if (!device.getProductOrCreate().isRelayTrigger() || !(((tw.selvitro.model.product.accessories.RelaysTrigger) device.getProductOrCreate()).getDoorControlMode() instanceof tw.selvitro.model.product.accessories.RelaysTrigger.StepByStepControlMode)) {
            return;
        }

        int[] statusAnimation = device.getProductOrCreate().deviceStatusAnimation(productIndex);
        // Fewer than five animation entries counts as a broken precondition, and the buttons are
        // left untouched.
        if (statusAnimation == null || statusAnimation.length < 5) {
            Debug.invalidPrecondition();
            return;
        }

        if (getContext() == null) {
            Debug.invalidPrecondition();
            return;
        }

        imgBtnOpen.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.state_open), null, null);
        imgBtnClose.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.state_open), null, null);
        imgBtnPause.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.state_open), null, null);
        imgBtnWalk.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.state_open), null, null);

        imgBtnOpen.setText(getString(R.string.chow_hub_open_edit_name));
        imgBtnClose.setText(getString(R.string.chow_hub_open_edit_name));
        imgBtnPause.setText(getString(R.string.chow_hub_open_edit_name));
        imgBtnWalk.setText(getString(R.string.chow_hub_open_edit_name));

        // These product methods return 0 for a visible button; any other value hides it.
        boolean open = 0 == device.getProductOrCreate().openBtnVisible(productIndex);
        boolean close = 0 == device.getProductOrCreate().closeBtnVisible(productIndex);
        boolean walk = 0 == device.getProductOrCreate().pedBtnVisible();
        boolean pause = 0 == device.getProductOrCreate().stopBtnVisible(productIndex);
        ViewSetter.setVisibilityIfChanged(imgBtnOpen, open ? View.VISIBLE : View.GONE);
        ViewSetter.setVisibilityIfChanged(imgBtnClose, close ? View.VISIBLE : View.GONE);
        ViewSetter.setVisibilityIfChanged(imgBtnWalk, walk ? View.VISIBLE : View.GONE);
        ViewSetter.setVisibilityIfChanged(imgBtnPause, pause ? View.VISIBLE : View.GONE);
        // The walk visibility from the product is overridden by the mode's own value. The layout
        // bias is 0.5 when walk is shown and 1.0 when it is hidden.
        walk = 0 == ((tw.selvitro.model.product.accessories.RelaysTrigger) device.getProductOrCreate()).getDoorControlMode().getWalkBtnVisible(productIndex);
        ViewSetter.setVisibilityIfChanged(imgBtnWalk, walk ? View.VISIBLE : View.GONE);
        setLayoutBias(imgBtnWalk, walk ? 0.5f : 1.0f);
    }

    /**
     * Id 0 opens door control, -1 does nothing, and every other id opens the control editor for
     * the device.
     */
    @Override
    public void onSpecialStatusAction(int id) {
        if (id == 0) { //DoorControl
            // Takes the connection from PKApplication by uid rather than from primaryInfo.
            IConnection connection = PKApplication.getConnection(uid);
            if (connection == null) {
                Debug.invalidPrecondition();
                return;
            }
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentChowHubDoorControl.newInstance(connection)));
        } else if (id != -1) {
            PKDevice device = PKApplication.getDevice(uid);
            if (device == null) {
                Debug.invalidPrecondition();
                return;
            }
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentChowHubControlEditor.newInstance(device)));
        }
    }

    /**
     * Returns false before touching any view when the product or context is missing or the device
     * fails isRelayTrigger2. Otherwise the base class applies its states first and its result is
     * returned unless a case below returns early.
     */
    @Override
    public boolean applyButtonStates(PKDevice device, IConnection connection, boolean unused) {
        if (device.getProductOrCreate() == null || getContext() == null) {
            Debug.invalidPrecondition();
            return false;
        }
        if (!device.isRelayTrigger2()) {
            return false;
        }

        boolean result = super.applyButtonStates(device, connection, unused);

        // Cancels pending runs of buttonBlinkRunnable on buttonHandler once the base class has
        // applied its states.
        buttonHandler.removeCallbacks(buttonBlinkRunnable);

        // gateState 0 disables all four buttons and clears statusAnimation.
        if (gateState == 0) {
            statusAnimation = null;
            ViewSetter.setEnabledIfChanged(imgBtnOpen, false);
            ViewSetter.setEnabledIfChanged(imgBtnClose, false);
            ViewSetter.setEnabledIfChanged(imgBtnWalk, false);
            ViewSetter.setEnabledIfChanged(imgBtnPause, false);
            return false;
        }

        tw.selvitro.model.product.accessories.RelaysTrigger.DoorControlMode mode = device.getProductOrCreate().isRelayTrigger() ? ((tw.selvitro.model.product.accessories.RelaysTrigger) device.getProductOrCreate()).getDoorControlMode() : null;
        // With no mode on a verified connection and gateState -1, the clear-mode prompt starts at
        // most once while doorModeDialog is null, and true is returned without changing the
        // buttons.
        if (mode == null && connection.isVerified() && gateState == -1) {
            if (doorModeDialog == null) {
                showClearModeDialog();
            }
            return true;
        }

        if (mode instanceof tw.selvitro.model.product.accessories.RelaysTrigger.StepByStepControlMode) {
            imgBtnOpen.setPressed(false);
            imgBtnClose.setPressed(false);
            imgBtnWalk.setPressed(false);
            // Only states 4 and 1 change the drawables; any other state leaves them as they were.
            switch (gateState) {
                case 4:
                    imgBtnOpen.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.state_open), null, null);
                    imgBtnClose.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.state_open), null, null);
                    imgBtnPause.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.state_open), null, null);
                    break;
                case 1:
                    imgBtnOpen.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.state_reset), null, null);
                    imgBtnClose.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.state_reset), null, null);
                    imgBtnPause.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.state_reset), null, null);
                    break;
            }
        } else if (mode instanceof tw.selvitro.model.product.accessories.RelaysTrigger.IndependentControlMode) {
            // Pressed states are cleared first, then the one for the current state is set.
            imgBtnOpen.setPressed(false);
            imgBtnClose.setPressed(false);
            imgBtnPause.setPressed(false);
            // States 1 and 2 press open, 3 and 4 press close, and 5 presses pause; any other state
            // leaves all three unpressed.
            switch (gateState) {
                case 1:
                case 2:
                    imgBtnOpen.setPressed(true);
                    break;
                case 3:
                case 4:
                    imgBtnClose.setPressed(true);
                    break;
                case 5:
                    imgBtnPause.setPressed(true);
                    break;
            }
        } else {
            // A null mode here is accepted silently; only an unknown mode type is logged.
            if (mode != null) {
                Debug.invalidPrecondition();
            }
            return gateState != 0; //default
        }

        return result;
    }

}
