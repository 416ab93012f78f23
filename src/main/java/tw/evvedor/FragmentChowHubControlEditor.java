/*
 * Editor for a relay-trigger device's door settings. It fills widgets inherited from
 * FragmentChowHubDoorControl (name field, door radios, switches, mode buttons, the shared info
 * dialog, viewCreated). onViewCreated reads the RelaysTrigger product's DoorControlMode and binds
 * one or four door settings. It wires each door's learn button (device.learnSensor plus a counting
 * dialog) and reset button (confirm dialog, then deleteSensor). Device replies arrive as UART
 * callback events on the main thread while the fragment is registered between onStart and onStop;
 * learn-status replies close the counting dialog and show success or failure. Saving builds a new
 * mode, sends it to the backend, and only on success applies it locally with the new name.
 */
package tw.evvedor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.command.GateSensorDeleteCmd;
import tw.selvitro.model.command.GateSensorReadCmd;
import tw.selvitro.model.command.UartCmdModel;
import tw.selvitro.model.events.PtDisconnectEvent;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.model.product.IProduct;
import tw.selvitro.model.product.ITWChowHub;
import tw.selvitro.model.product.accessories.RelaysTrigger;
import tw.evvedor.events.PtDeviceAddEvent;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.evvedor.model.FeatureAccessPriority;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.lanmeto.log.Debug;

public class FragmentChowHubControlEditor extends FragmentChowHubDoorControl {

    /**
     * Captured in onViewCreated and used to construct DialogCounting, which needs a Context.
     */
    public Context context = null;

    /**
     * Door whose learning is in progress; written only when showCountingDialog opens a new dialog,
     * then used to retry learning and to read the sensor after success.
     */
    public int pendingDoorIndex = 0;

    /**
     * The device product cast in onViewCreated; saveToDevice does nothing while it is null.
     */
    public RelaysTrigger relaysTrigger;
    public RelaysTrigger.DoorControlMode doorControlMode;
    public Button learnButton;
    public TextView statusText;

    public Button resetDoor1Button;
    public Button resetDoor2Button;
    public Button resetDoor3Button;
    public Button resetDoor4Button;

    public Button doorControl1Button;
    public Button doorControl2Button;
    public Button doorControl3Button;
    public Button doorControl4Button;

    public TextView door1Label;
    public TextView door2Label;
    public TextView door3Label;
    public TextView door4Label;
    public View door1Row;
    public View door2Row;
    public View door3Row;
    public View door4Row;
    public LinearLayout contentLayout;

    public DialogMessage resetDialog;
    public DialogMessage learnFailedDialog;
    public DialogMessage learnSucceededDialog;
    public DialogCounting countingDialog;

    /**
     * Save Relays setting to device.
     */
    public final void saveInputSettings() {
        // Requires uid from the arguments. An empty name falls back to the default string; a name
        // of only spaces is kept as typed.
        if (uid == null) {
            Debug.logError();
            return;
        }

        // 使用者輸入的名字
        String deviceName = etDeviceName.getText().toString();

        // 使用者沒有設定裝置名字，填入預設值
        if (deviceName.equals("")) {
            deviceName = getString(R.string.chow_hub_default_name);
        }

        saveToDevice(deviceName);
    }

    /**
     * Save Relays setting to device.
     */
    public final void saveToDevice(String deviceName) {
        if (relaysTrigger == null) {
            Debug.logError();
            return;
        }

        // buildControlMode comes from the parent and derives the new mode from the current one and
        // the form; null means nothing is sent.
        final RelaysTrigger.DoorControlMode newDoorControlMode = buildControlMode(relaysTrigger.getDoorControlMode());
        if (newDoorControlMode == null) {
            Debug.logError();
            return;
        }

        final PKDevice device = PKApplication.getDevice(uid);
        // Only an existing relay-trigger device gets a backend request.
        if (device == null || !device.getProductOrCreate().isRelayTrigger()) {
            Debug.logError();
            return;
        }

        // The lambda uses the values captured now, even if onViewCreated later reassigns the
        // relaysTrigger field.
        final RelaysTrigger newRelaysTrigger = relaysTrigger;
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestRelaysSettingForMode(uid, newDoorControlMode, event ->
                saveRelaysSetting(newRelaysTrigger, newDoorControlMode, device, deviceName, event));
    }

    /**
     * Apply the saved relays setting to the local device.
     */
    private void saveRelaysSetting(RelaysTrigger relaysTrigger, RelaysTrigger.DoorControlMode newDoorControlMode,
                                   PKDevice device, String deviceName,
                                   BackendRestCmdModel.RelaysSettingSetCallbackEvent event) {
        // On a failed response nothing changes locally, so the local mode and name only follow
        // what the backend accepted.
        if (!HttpURLConnectionModel.checkResponseWithDefault(getContext(), event, null)) {
            return;
        }

        // Mode, then name, then a backend rename with the display name (its result not handled
        // here). The device is then stored in the application, and PtDeviceAddEvent is posted so
        // subscribers refresh.
        relaysTrigger.setDoorControlMode(newDoorControlMode);
        device.setDeviceName(deviceName);
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestModifyDevName(device.getUuid(), device.getDisplayName(), null);
        PKApplication.getInstance().updateDevice(device);
        EventBus.getDefault().post(new PtDeviceAddEvent());
    }

    /**
     * unlearn door 1 control.
     *
     * @param view : unlearn button.
     */
    private void onHelpClicked(View view) {
        // Each of the four reset handlers passes its door number, 1 to 4, as the sensor id to the
        // confirm dialog.
        showResetConfirm(1);
    }

    /**
     * unlearn door 2 control.
     *
     * @param view : unlearn button.
     */
    private void onEnableClicked(View view) {
        showResetConfirm(2);
    }

    /**
     * unlearn door 3 control.
     *
     * @param view : unlearn button.
     */
    private void onDisableClicked(View view) {
        showResetConfirm(3);
    }

    /**
     * unlearn door 4 control.
     *
     * @param view : unlearn button.
     */
    private void onResetDoor4Click(View view) {
        showResetConfirm(4);
    }

    /**
     * learn controller.
     *
     * @param view : control learn click.
     */
    private void onDoor1ControlClick(PKDevice device, View view) {
        // The learn command goes to the device before the dialog opens. If a counting dialog is
        // already showing, the command is still sent but pendingDoorIndex keeps the earlier door.
        device.learnSensor(1);
        showCountingDialog(1);
    }

    /**
     * learn controller.
     *
     * @param view : control learn click.
     */
    private void onDoor2ControlClick(PKDevice device, View view) {
        device.learnSensor(2);
        showCountingDialog(2);
    }

    /**
     * learn controller.
     *
     * @param view : control learn click.
     */
    private void onDoor3ControlClick(PKDevice device, View view) {
        device.learnSensor(3);
        showCountingDialog(3);
    }

    /**
     * learn controller.
     *
     * @param view : control learn click.
     */
    private void onDoor4ControlClick(PKDevice device, View view) {
        device.learnSensor(4);
        showCountingDialog(4);
    }

    /**
     * Create fragment and link device.
     *
     * @param dev : device
     * @return fragment, or null if the feature cannot be accessed
     */
    public static FragmentChowHubControlEditor newInstance(PKDevice dev) {
        // Returns null when the feature is not enabled for the device, so callers must check
        // before showing it. The uid argument and the connection field both come from the device's
        // connection.
        if (!FeatureAccessPriority.isDeviceFeatureEnabled(dev)) {
            //If can't access feature, return null.
            Debug.logMessage("This feature cannot be accessed at the current priority. " +
                    "priority = " + dev.getPriority());
            return null;
        }

        // get uid.
        String uid = dev.getConnection().getUID();
        Bundle args = new Bundle();
        args.putString("Uid", uid);

        // create fragment.
        FragmentChowHubControlEditor fragment = new FragmentChowHubControlEditor();
        fragment.setArguments(args);

        // set connection.
        fragment.connection = dev.getConnection();

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Parent setup runs first so the inherited widgets used below exist.
        super.onViewCreated(view, savedInstanceState);

        context = getContext();

        contentLayout = (LinearLayout) view.findViewById(R.id.bottom_layout);
        door1Label = (TextView) view.findViewById(R.id.tv_door_1_title);
        door2Label = (TextView) view.findViewById(R.id.tv_door_2_title);
        door3Label = (TextView) view.findViewById(R.id.tv_door_3_title);
        door4Label = (TextView) view.findViewById(R.id.tv_door_4_title);

        door1Row = view.findViewById(R.id.door_1_rowLayout);
        door2Row = view.findViewById(R.id.door_2_rowLayout);
        door3Row = view.findViewById(R.id.door_3_rowLayout);
        door4Row = view.findViewById(R.id.door_4_rowLayout);

        statusText = (TextView) view.findViewById(R.id.tv_status);
        doorControl1Button = (Button) view.findViewById(R.id.btn_door_1_learn);
        doorControl2Button = (Button) view.findViewById(R.id.btn_door_2_learn);
        doorControl3Button = (Button) view.findViewById(R.id.btn_door_3_learn);
        doorControl4Button = (Button) view.findViewById(R.id.btn_door_4_learn);

        resetDoor1Button = (Button) view.findViewById(R.id.btn_door_1_reset);
        resetDoor2Button = (Button) view.findViewById(R.id.btn_door_2_reset);
        resetDoor3Button = (Button) view.findViewById(R.id.btn_door_3_reset);
        resetDoor4Button = (Button) view.findViewById(R.id.btn_door_4_reset);

        // All four door rows start visible; hideRelay4UI and showRelay4UI adjust them later by
        // mode and product.
        contentLayout.setVisibility(View.VISIBLE);

        door1Label.setVisibility(View.VISIBLE);
        door2Label.setVisibility(View.VISIBLE);
        door3Label.setVisibility(View.VISIBLE);
        door4Label.setVisibility(View.VISIBLE);

        door1Row.setVisibility(View.VISIBLE);
        door2Row.setVisibility(View.VISIBLE);
        door3Row.setVisibility(View.VISIBLE);
        door4Row.setVisibility(View.VISIBLE);

        learnButton = view.findViewById(R.id.btn_edit_action);
        learnButton.setText(getString(R.string.change_name));

        // Each early return below leaves the views visible but without listeners, and viewCreated
        // unchanged.
        if (uid == null) {
            Debug.logError();
            return;
        }

        // Get device
        final PKDevice device = PKApplication.getDevice(uid);
        if (device == null || device.getProductOrCreate() == null) {
            Debug.logError();
            return;
        }

        final IProduct product = device.getProductOrCreate();

        // Only relay-trigger devices get listeners and bound settings. The cast to RelaysTrigger
        // below relies on the product being one.
        if (!device.isRelayTrigger2()) {
            Debug.logError();
            return;
        }

        resetDoor1Button.setOnClickListener(this::onHelpClicked);
        resetDoor2Button.setOnClickListener(this::onEnableClicked);
        resetDoor3Button.setOnClickListener(this::onDisableClicked);
        resetDoor4Button.setOnClickListener(this::onResetDoor4Click);

        doorControl1Button.setOnClickListener(v -> onDoor1ControlClick(device, v));
        doorControl2Button.setOnClickListener(v -> onDoor2ControlClick(device, v));
        doorControl3Button.setOnClickListener(v -> onDoor3ControlClick(device, v));
        doorControl4Button.setOnClickListener(v -> onDoor4ControlClick(device, v));

        relaysTrigger = (RelaysTrigger) product;
        doorControlMode = relaysTrigger.getDoorControlMode();

        etDeviceName.setText(device.getDisplayName());
        btnDisableDoors.setVisibility(View.GONE);
        btnEnableDoors.setVisibility(View.GONE);

        // Show status, hide unused controls.
        statusText.setVisibility(View.VISIBLE);
        rgDoorCount.setVisibility(View.GONE);
        tvHint.setVisibility(View.GONE);
        rgControlMode.setVisibility(View.GONE);

        // Set fragment not finished.
        viewCreated = false;

        // Set layout by control mode.
        if (doorControlMode instanceof RelaysTrigger.StepByStepControlMode) {
            // Step-by-step mode clicks the inherited disable button and binds all four door
            // settings, one per row.
            btnDisableDoors.performClick();
            statusText.setText(getString(R.string.chow_hub_status_disable));

            bindDoorSetting(((RelaysTrigger.StepByStepControlMode) doorControlMode).getDoor1Setting(),
                    rbDoor11, rbDoor12, rbDoor13, mEtDoorName, swEnable1);
            bindDoorSetting(((RelaysTrigger.StepByStepControlMode) doorControlMode).getDoor2Setting(),
                    rbDoor21, rbDoor22, rbDoor23, mEtDoorName2, swEnable2);
            bindDoorSetting(((RelaysTrigger.StepByStepControlMode) doorControlMode).getDoor3Setting(),
                    rbDoor31, rbDoor32, rbDoor33, mEtDoorName3, swEnable3);
            bindDoorSetting(((RelaysTrigger.StepByStepControlMode) doorControlMode).getDoor4Setting(),
                    rbDoor41, rbDoor42, rbDoor43, mEtDoorName4, swEnable4);

            // Non-ChowHub products of only these three product type codes get the 4-relay layout.
            if (!(product instanceof ITWChowHub) && !PKApplication.isChowHubProduct(product)) {
                if (device.getProductType().equals("243")
                        || device.getProductType().equals("193")
                        || device.getProductType().equals("94")) {
                    showRelay4UI();
                }
            }
        } else if (doorControlMode instanceof RelaysTrigger.IndependentControlMode) {
            // Independent mode clicks the enable button and binds its single door setting into the
            // door-1 widgets, with the 4-relay layout hidden.
            btnEnableDoors.performClick();
            statusText.setText(getString(R.string.chow_hub_status_enable));

            bindDoorSetting(((RelaysTrigger.IndependentControlMode) doorControlMode).getDoorSetting(),
                    rbDoor11, rbDoor12, rbDoor13, mEtDoorName, swEnable1);

            hideRelay4UI();
        } else {
            // Any other mode type is only logged, and no door is bound.
            Debug.logError();
        }

        // ChowHub products additionally get the edit layout, whatever their mode.
        if (product instanceof ITWChowHub || PKApplication.isChowHubProduct(product)) {
            showEditUI();
        }

        // Set fragment finished.
        viewCreated = true;
    }

    /**
     * Dismiss the information dialog.
     *
     * @param view : ok button.
     */
    private void onInfoOkClicked(View view) {
        // Dismiss dialog.
        dialog.dismissAllowingStateLoss();
    }


    /**
     * Cancel asks the device for its learn status again. The answer arrives as
     * GateSensorLearnStatusReadCallbackEvent and is handled in onMessageEvent; the return value is
     * always 0.
     */
    private int onCountingCancel(int cancelAction) {
        // Ask value again.
        final PKDevice device = PKApplication.getDevice(uid);
        device.readSensorLearnStatus();

        return 0;
    }

    /**
     * Retry: the failed dialog is dismissed first, then learning restarts for the pending door
     * with a new counting dialog.
     */
    private void onLearnConfirmClick(View view) {
        // Dismiss learn failed.
        learnFailedDialog.dismissAllowingStateLoss();

        final PKDevice device = PKApplication.getDevice(uid);

        // Learn again.
        device.learnSensor(pendingDoorIndex);
        showCountingDialog(pendingDoorIndex);
    }

    private void onCancelUnlearnClick(View view) {
        // On cancel click.
        resetDialog.dismissAllowingStateLoss();
    }

    /**
     * Deletes the sensor for the chosen door; the device's reply comes back as
     * GateSensorDeleteCallbackEvent.
     */
    private void onUnlearnConfirmClick(int sensorId, View view) {
        // Unlearn
        final PKDevice device = PKApplication.getDevice(uid);
        device.deleteSensor(sensorId);
        resetDialog.dismissAllowingStateLoss();
    }

    /**
     * Display learn fail information dialog.
     */
    public final void showLearnFailed() {
        // Display setMessage dialog.
        if (learnFailedDialog == null || !learnFailedDialog.isVisible()) {
            // Create dialog.
            learnFailedDialog = DialogMessage.create();
            learnFailedDialog.setTitleText(getString(R.string.learn_fail)).
                    setMessage(getString(R.string.learn_fail_msg)).
                    setPositiveButton(getString(R.string.learn_again), this::onLearnConfirmClick).
                    setNegativeButton(getString(R.string.cancel), null).
                    showDialog(getChildFragmentManager());
        }
    }

    /**
     * Display learn succeeded information dialog.
     */
    public final void showLearnSucceeded() {
        // Display setMessage dialog.
        if (learnSucceededDialog == null || !learnSucceededDialog.isVisible()) {
            // Create dialog.
            learnSucceededDialog = DialogMessage.create();
            learnSucceededDialog.setMessage(getString(R.string.learn_succeed_msg)).
                    showDialog(getChildFragmentManager());
        }
    }

    /**
     * Display Gate reset confirm.
     */
    public final void showResetConfirm(int sensorId) {
        // Display setMessage dialog.
        if (resetDialog == null || !resetDialog.isVisible()) {
            // Create reset dialog.
            resetDialog = DialogMessage.create();
            resetDialog.setTitleText(getString(R.string.warning)).
                    setMessage(getString(R.string.chowbell_eliminate_binding_relationship)).
                    setPositiveButton(getString(R.string.confirm), v -> onCancelUnlearnClick(v)).
                    setNegativeButton(getString(R.string.clear_srring), v -> onUnlearnConfirmClick(sensorId, v)).
                    showDialog(getChildFragmentManager());
        }
    }


    /**
     * Display an progressBar dialog.
     */
    public final void showCountingDialog(int doorIndex) {
        // At most one counting dialog at a time. It cannot be cancelled by back or an outside
        // touch; its own cancel goes to onCountingCancel.
        if (countingDialog == null || !countingDialog.isShowing()) {
            pendingDoorIndex = doorIndex;

            // Create dialog.
            countingDialog = new DialogCounting(context, R.style.CustomDialog, R.string.learn_process);
            countingDialog.setContentView(R.layout.dialog_content_counting);
            countingDialog.setCancelable(false);
            countingDialog.setListener(this::onCountingCancel);

            // Show dialog.
            countingDialog.show();
        }
    }

    /**
     * Bind door setting.
     */
    public final void bindDoorSetting(RelaysTrigger.DoorSetting doorSetting,
                                      RadioButton garageRadio,
                                      RadioButton swingRadio,
                                      RadioButton slidingRadio,
                                      EditText doorName,
                                      SwitchButton doorEnableSwitch) {
        // A null setting leaves all widgets untouched. The door type string selects one of three
        // radios through performClick, which also fires their listeners; an unknown type leaves
        // the radios as they are, but the name and switch are still set.
        if (doorSetting == null) {
            return;
        }

        switch (doorSetting.getDoorType()) {
            case "SWING_GATE":
                swingRadio.performClick();
                break;
            case "SLIDING_GATE":
                slidingRadio.performClick();
                break;
            case "GARAGE_GATE":
                garageRadio.performClick();
                break;
            default:
                break;
        }

        doorName.setText(doorSetting.getDoorName());
        doorEnableSwitch.setChecked(doorSetting.isEnable());
    }

    @Override
    public void onSaveClicked() {
        saveInputSettings();
    }

    @Override
    public void showInfoDialog() {
        // Display setMessage dialog.
        if (dialog == null || !dialog.isVisible()) {
            // Create info dialog.
            dialog = DialogMessage.create();
            dialog.setTitleText(getString(R.string.info_Actionbar_button)).
                    setMessage(getString(R.string.chow_hub_action_the_same_as_gate_plus)).
                    setShowCancelIcon(false).
                    setPositiveButton(getString(R.string.ok), this::onInfoOkClicked).
                    showDialog(getChildFragmentManager());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UartCmdModel.UartCmdCallbackEvent event) {
        // Callbacks from other devices share this bus, so only this uid is handled.
        if (!event.getUid().equals(uid)) {
            // Is another uid, ignore it.
            return;
        }

        if (event instanceof UartCmdModel.GateSensorReadCallbackEvent) {
            // Get data from event.
            GateSensorReadCmd cmd = (GateSensorReadCmd) ((UartCmdModel.GateSensorReadCallbackEvent) event).getUartCmd();
            int doorIndex = cmd.getDoorIndex();

            if (cmd.isSensorLearned()) {
                String sensorId = cmd.getSensorId();
            }

            RelaysTrigger relaysTrigger = cmd.getRelaysTrigger();
        } else if (event instanceof UartCmdModel.GateSensorLearnCallbackEvent) {
            // Get data from event.
            int doorIndex = ((UartCmdModel.GateSensorLearnCallbackEvent) event).getUartCmd().getDoorIndex();
        } else if (event instanceof UartCmdModel.GateSensorLearnStatusReadCallbackEvent) {
            // Check learn status
            int leartStatus = ((UartCmdModel.GateSensorLearnStatusReadCallbackEvent) event).getUartCmd()
                    .getSensorLearnStatus();
            final PKDevice device = PKApplication.getDevice(uid);
            // Status 3 means failed and 2 means learned; any other value leaves the counting
            // dialog open until cancel re-reads. Example: status 2 while door 3 is pending
            // dismisses the counter, reads sensor 3 and shows the success dialog.
            switch (leartStatus) {
                case 3:
                    // Learn process failed, show failed dialog.
                    countingDialog.dismiss();
                    showLearnFailed();
                    break;
                case 2:
                    // Sensor learned, display success dialog and read sensor info.
                    countingDialog.dismiss();
                    device.readGateSensor(pendingDoorIndex);
                    showLearnSucceeded();
                    break;
            }
        } else if (event instanceof UartCmdModel.GateSensorDeleteCallbackEvent) {
            GateSensorDeleteCmd cmd = (GateSensorDeleteCmd)
                    ((UartCmdModel.GateSensorDeleteCallbackEvent) event).getUartCmd();

            int doorIndex = cmd.getDoorIndex();
            RelaysTrigger relaysTrigger = cmd.getRelaysTrigger();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtDisconnectEvent event) {
        // Is another uid, ignore it.
        if (!event.getUID().equals(uid)) {
            return;
        }

        // Deal with disconnect event
        getActivity().onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();

        //Register event bus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Title is the default hub name plus the detail label, posted sticky for a later
        // subscriber.
        String title = getString(R.string.chow_hub_default_name) + " " + getString(R.string.timer_detail);
        EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(title));

        // All four door sensors of a known device are read on every start, after registering, so
        // the read replies reach this fragment's subscribers.
        PKDevice device = uid == null ? null : PKApplication.getDevice(uid);
        // A missing uid or device skips the sensor reads; registration and title above have
        // already happened.
        if (device == null) {
            Debug.logError();
            return;
        }
        device.readGateSensor(1);
        device.readGateSensor(2);
        device.readGateSensor(3);
        device.readGateSensor(4);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistered here, so replies to reads or learning that arrive while stopped are not
        // handled by this fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
