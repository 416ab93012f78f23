/*
 * Lets the user set up the relay outputs of the device whose UID is passed to newInstance, either
 * as up to four doors or as a single factory-default door, and then sends that setup to the device
 * and the backend. onCreateView and onViewCreated bind the views, fetch an activity-scoped
 * RelaysTriggerDoorSettingViewModel and wire the listeners. buildControlMode turns the switches,
 * name fields and radio buttons into a DoorControlMode, which saveControlMode stores in the view
 * model. Saving for product types "193" and "243", or when isTaiwanVersion is set, reads the
 * device's function string and writes it back. The replies arrive as PtUartResponseEvent through
 * EventBus while the fragment is between onResume and onStop, and the stored mode goes to the
 * backend only after the "WRITE FUNCTION" reply. The result callbacks then apply the mode and name
 * to the local device and post PtDeviceAddEvent, or open a retry dialog on failure.
 */
package tw.evvedor;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.kyleduo.switchbutton.SwitchButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.events.PtUartResponseEvent;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.model.product.IProduct;
import tw.selvitro.model.product.ITWChowHub;
import tw.selvitro.model.product.accessories.RelaysTrigger.DoorControlMode;
import tw.selvitro.model.product.accessories.RelaysTrigger.DoorSetting;
import tw.selvitro.model.product.accessories.RelaysTrigger.IndependentControlMode;
import tw.selvitro.model.product.accessories.RelaysTrigger.StepByStepControlMode;
import tw.evvedor.Utility.ButtonEffectUtility;
import tw.evvedor.ViewModel.RelaysTriggerDoorSettingViewModel;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.events.PtDeviceAddEvent;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.product.accessories.RelaysTrigger;
import tw.lanmeto.log.Debug;

public class FragmentChowHubDoorControl extends Fragment {

    /**
     * View references filled by findViewById in onCreateView, not by ButterKnife; every method
     * that touches them assumes onCreateView has already run.
     */
    public Button btnSave;
    public ProgressBar progressBar;
    public Button btnEnableDoors;
    public Button btnDisableDoors;
    public SwitchButton swEnable1;
    public SwitchButton swEnable2;
    public SwitchButton swEnable3;
    public SwitchButton swEnable4;
    public RadioGroup rgDoorCount;
    public RadioGroup rgControlMode;
    public TextView tvHint;
    public ImageView ivHelp;
    public ConstraintLayout layoutRoot;
    public ConstraintLayout layoutContent;
    public ConstraintLayout layoutOptions;
    public ConstraintLayout layoutRelay4;          //第四設備
    public LinearLayout layoutDoor1;              //DoorType(第一道門)
    public LinearLayout layoutDoor2;              //DoorType(第二道門)
    public LinearLayout layoutDoor3;              //DoorType(第三道門)
    public LinearLayout layoutDoor4;              //DoorType(第四道門)
    public RadioButton rbMode1;
    public RadioButton rbMode2;
    public RadioButton rbMode3;
    public RadioButton rbModeNone;
    public RadioButton rbModeFactory;
    public TextView tvEditTitle;
    public ImageView ivIcon;
    public TextView tvTitle;

    /**
     * Shared by the info dialog and the need-one-door warning; each show method returns early
     * while this one is visible, so the two never stack.
     */
    public DialogMessage dialog = null;
    /**
     * True shows the multi-door layout and makes buildControlMode return a StepByStepControlMode;
     * false selects the single-door factory layout and an IndependentControlMode. It starts true,
     * so the setDoorControlEnabled call in onViewCreated first shows the multi-door layout.
     */
    public boolean doorControlEnabled = true;
    /**
     * Set at the end of onViewCreated so the switch handlers skip the at-least-one-door check
     * while setup code changes switches itself.
     */
    public boolean viewCreated = false;
    /**
     * Set in onViewCreated when the product is an ITWChowHub or PKApplication.isTaiwanChowHub
     * accepts it; it routes Save and Retry through writeControlMode instead of sendSaveRequest.
     */
    public boolean isTaiwanVersion=false;
    /**
     * Phase flag of writeControlMode: false makes it start a function read, true (set on the
     * "WRITE FUNCTION" reply) makes it send the mode to the backend. It is reset to false on each
     * Save or Retry, so every attempt repeats the read and the write.
     */
    public boolean writeSucceeded = false;
    /**
     * Device UID read from the "Uid" argument in onCreateView; null until then, and onMessageEvent
     * drops every event while it is null.
     */
    public String uid = null;
    /**
     * Set only by newInstance and not stored in the arguments bundle; sendSaveRequest falls back
     * to the device's own connection when this is null.
     */
    public IConnection connection = null;
    public Unbinder unbinder = null;
    /**
     * Scoped to the host activity, so the stored mode and name are shared with that activity's
     * other fragments and outlive this fragment's view.
     */
    public RelaysTriggerDoorSettingViewModel viewModel = null;

    /**
     * Device name field; an empty entry is replaced by the device_default_name_chowbox string when
     * saving.
     */
    @BindView(R.id.etDeviceName)
    EditText etDeviceName;

    /**
     * Name fields for doors 1 to 4; an empty field falls back to that door's default name string
     * in buildDoorSetting.
     */
    @BindView(R.id.et_doorname_1)
    EditText mEtDoorName;

    @BindView(R.id.et_doorname_2)
    EditText mEtDoorName2;

    @BindView(R.id.et_doorname_3)
    EditText mEtDoorName3;

    @BindView(R.id.et_doorname_4)
    EditText mEtDoorName4;

    /**
     * Door type radio buttons, three per door; buildDoorSetting reads only type_1 (garage) and
     * type_2 (swing), and a door with neither of those checked is saved as SLIDING_GATE.
     */
    @BindView(R.id.rb_door_1_type_1)
    RadioButton rbDoor11;

    @BindView(R.id.rb_door_1_type_2)
    RadioButton rbDoor12;

    @BindView(R.id.rb_door_1_type_3)
    RadioButton rbDoor13;

    @BindView(R.id.rb_door_2_type_1)
    RadioButton rbDoor21;

    @BindView(R.id.rb_door_2_type_2)
    RadioButton rbDoor22;

    @BindView(R.id.rb_door_2_type_3)
    RadioButton rbDoor23;

    @BindView(R.id.rb_door_3_type_1)
    RadioButton rbDoor31;

    @BindView(R.id.rb_door_3_type_2)
    RadioButton rbDoor32;

    @BindView(R.id.rb_door_3_type_3)
    RadioButton rbDoor33;

    @BindView(R.id.rb_door_4_type_1)
    RadioButton rbDoor41;

    @BindView(R.id.rb_door_4_type_2)
    RadioButton rbDoor42;

    @BindView(R.id.rb_door_4_type_3)
    RadioButton rbDoor43;

    /**
     * Door name labels; showFactoryDefaultUI shows tvDoorName1 with the product name.
     */
    @BindView(R.id.tv_door_name_1)
    TextView tvDoorName1;

    @BindView(R.id.tv_door_name_2)
    TextView tvDoorName2;

    /**
     * Get the view model of the fragment.
     */
    static public RelaysTriggerDoorSettingViewModel getViewModel(FragmentChowHubDoorControl fragment) {
        // These static accessors let the anonymous RadioGroup listener in onViewCreated reach this
        // fragment through FragmentChowHubDoorControl.this.
        return fragment.viewModel;
    }

    /**
     * Set door control enable/disable of the fragment.
     */
    static public void setDoorControlEnabledFor(FragmentChowHubDoorControl fragment, boolean enable) {
        fragment.setDoorControlEnabled(enable);
    }

    /**
     * Handle HTTP reponse for setting modification.
     */
    private void onRelaysSettingSetResult(BackendRestCmdModel.RelaysSettingSetCallbackEvent event) {
       /* Check response code. */
        if (!HttpURLConnectionModel.checkResponse(event, null)) {
            // On failure the user gets Retry or Cancel; Retry runs the whole save path chosen by
            // isTaiwanVersion again, not just this request.
            showWriteFailedDialog();
            hideProgress();//失敗
            return;
        }
        /* Commit setting to modify. */
        PKDevice device = PKApplication.getDevice(uid);

        if (null == device || !device.getProductOrCreate().isRelayTrigger()) {
            // The device is fetched again because this runs as a later callback; the
            // isRelayTrigger check guards the RelaysTrigger cast below.
            Debug.invalidPrecondition();
            hideProgress();//失敗
            return;
        }
        // The progress bar is hidden on every exit, so the spinner shown when the function read
        // started ends here once the backend answers.
        hideProgress();
        RelaysTrigger trigger = (RelaysTrigger) device.getProductOrCreate();

        // Applies the mode that sendSaveRequest stored in the view model, so the local product
        // matches what was sent to the backend.
        trigger.setDoorControlMode(viewModel.getDoorControlMode());

        /* Set name. */
        device.setDeviceName(viewModel.getDoorName());
        device.clearDoorState();

        /* Modify device name. */
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestModifyDevName(device.getUuid(), device.getDisplayName(), null);

        // Saved locally before PtDeviceAddEvent is posted, so the device is already updated when
        // the event fires.
        PKApplication.getInstance().saveDevice(device);

        /* Back to device list. */
        EventBus.getDefault().post(new PtDeviceAddEvent());
    }

    /**
     * Handle HTTP reponse for setting modification. (台湾版本)
     */
    private void onTriggerSetResult(RelaysTrigger trigger, PKDevice device, BackendRestCmdModel.RelaysSettingSetCallbackEvent event) {
        /* Check response code. */
        if (!HttpURLConnectionModel.checkResponse(event, null)) {
            // Unlike onRelaysSettingSetResult, this neither fetches the device again nor touches
            // the progress bar; it uses the trigger and device captured when writeControlMode sent
            // the request.
            showWriteFailedDialog();
            return;
        }
        /* Commit setting to modify. */
        trigger.setDoorControlMode(viewModel.getDoorControlMode());

        /* Set name. */
        device.setDeviceName(viewModel.getDoorName());
        device.clearDoorState();

        /* Modify device name. */
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestModifyDevName(device.getUuid(), device.getDisplayName(), null);

        // Same commit steps as onRelaysSettingSetResult, but finished with syncDevice instead of
        // saveDevice.
        PKApplication.getInstance().syncDevice(device);

        /* Back to device list. */
        EventBus.getDefault().post(new PtDeviceAddEvent());
    }

    private void onHelpClicked(View view) {
        showInfoDialog();
    }

    private void onEnableClicked(View view) {
        // The mode is built before doorControlEnabled changes, so it reflects the layout being
        // left; setDoorControlEnabled then reads door visibility from it.
        viewModel.setDoorControlMode(buildControlMode(null));
        setDoorControlEnabled(true);
    }

    private void onDisableClicked(View view) {
        // Same order as onEnableClicked: the mode is built from the layout being left before the
        // flag flips.
        viewModel.setDoorControlMode(buildControlMode(null));
        setDoorControlEnabled(false);
    }

    private void onSwitch1Changed(CompoundButton buttonView, boolean isChecked) {
        // After setup, turning off the last enabled switch shows a warning and turns that switch
        // back on, so at least one door stays enabled. The setChecked call fires this handler
        // again, and that nested call finds a switch on.
        if(viewCreated==true)
        {
            if (!swEnable1.isChecked()&&!swEnable2.isChecked()&&!swEnable3.isChecked()&&!swEnable4.isChecked())
            {
                showNeedOneDoorDialog();
                buttonView.setChecked(true);
            }
        }

        // Reads buttonView.isChecked() rather than the isChecked argument, because the check above
        // may have turned the switch back on; the re-enabled door's layout therefore stays
        // visible.
        if(buttonView.isChecked())
        {
            layoutDoor1.setVisibility(View.VISIBLE);
        }
        else
        {
            layoutDoor1.setVisibility(View.GONE);
        }
    }

    private void onSwitch2Changed(CompoundButton buttonView, boolean isChecked) {
        // Same rule as onSwitch1Changed, applied to door 2's switch and layout.
        if(viewCreated==true)
        {
            if (!swEnable1.isChecked()&&!swEnable2.isChecked()&&!swEnable3.isChecked()&&!swEnable4.isChecked())
            {
                showNeedOneDoorDialog();
                buttonView.setChecked(true);
            }
        }

        if(buttonView.isChecked())
        {
            layoutDoor2.setVisibility(View.VISIBLE);
        }
        else
        {
            layoutDoor2.setVisibility(View.GONE);
        }
    }

    private void onSwitch3Changed(CompoundButton buttonView, boolean isChecked) {
        // Same rule as onSwitch1Changed, applied to door 3's switch and layout.
        if(viewCreated==true)
        {
            if (!swEnable1.isChecked()&&!swEnable2.isChecked()&&!swEnable3.isChecked()&&!swEnable4.isChecked())
            {
                showNeedOneDoorDialog();
                buttonView.setChecked(true);
            }
        }

        if(buttonView.isChecked())
        {
            layoutDoor3.setVisibility(View.VISIBLE);
        }
        else
        {
            layoutDoor3.setVisibility(View.GONE);
        }
    }

    private void onSwitch4Changed(CompoundButton buttonView, boolean isChecked) {
        // Same rule as onSwitch1Changed, applied to door 4's switch and layout.
        if(viewCreated==true)
        {
            if (!swEnable1.isChecked()&&!swEnable2.isChecked()&&!swEnable3.isChecked()&&!swEnable4.isChecked())
            {
                showNeedOneDoorDialog();
                buttonView.setChecked(true);
            }
        }

        if(buttonView.isChecked())
        {
            layoutDoor4.setVisibility(View.VISIBLE);
        }
        else
        {
            layoutDoor4.setVisibility(View.GONE);
        }
    }

    private void onRetryClicked(View view) {
        // Clears writeSucceeded so that writeControlMode starts again from the function read, not
        // from the backend request.
        messageDialog.dismissAllowingStateLoss();
        writeSucceeded = false;
        if (isTaiwanVersion) {
            writeControlMode();
        } else {
            sendSaveRequest();
        }
    }

    private void onWriteCancelClicked(View view) {
        // Gives up without changing anything locally and returns to the list through the same
        // event a successful save posts.
        messageDialog.dismissAllowingStateLoss();
        /* Back to door list. */
        EventBus.getDefault().post(new PtDeviceAddEvent());
    }

    private void onInfoOkClicked(View view) {
        // Both OK handlers close whichever dialog the shared dialog field holds at the time.
        dialog.dismissAllowingStateLoss();
    }

    private void onWarningOkClicked(View view) {
        dialog.dismissAllowingStateLoss();
    }

    /**
     * @return A new instance of this fragment.
     */
    public static FragmentChowHubDoorControl newInstance(IConnection connection) {
        // Only the UID goes into the arguments; the connection is set directly on the new
        // instance.
        String uid = connection.getUID();

        Bundle args = new Bundle();
        // The key must match the getString("Uid") call in onCreateView.
        args.putString("Uid", uid);

        FragmentChowHubDoorControl fragment = new FragmentChowHubDoorControl();
        fragment.setArguments(args);

        fragment.connection = connection;
        return fragment;
    }

    /**
     * Set door control enable or disable.
     */
    public final void setDoorControlEnabled(boolean enable) {
        // Stored before any view work, so buildControlMode picks the matching mode type even when
        // this method returns early below.
        doorControlEnabled = enable;
        if (enable) {
            layoutRoot.setVisibility(View.VISIBLE);
            layoutContent.setVisibility(View.VISIBLE);
            layoutOptions.setVisibility(View.VISIBLE);
            // The fourth-relay section starts hidden and is shown again further down only for
            // product types "193" and "243".
            layoutRelay4.setVisibility(View.GONE);    //第四設備
            // Without a view model the layouts are shown, but door visibility, the mode radios and
            // switch 1 are left as they are.
            if (null == viewModel) {
                Debug.invalidPrecondition();
                return;
            }
            DoorControlMode mode = viewModel.getDoorControlMode();
            if (null != mode) {
                DoorSetting door1 = mode.getDoorSetting(1);
                DoorSetting door2 = mode.getDoorSetting(2);
                DoorSetting door3 = mode.getDoorSetting(3);
                DoorSetting door4 = mode.getDoorSetting(4);

                // A missing door setting counts as disabled. For example, a mode with doors 1 and
                // 3 enabled shows layouts 1 and 3 and hides 2 and 4.
                boolean enabledDoor1 = null != door1 && door1.isEnable();
                boolean enabledDoor2 = null != door2 && door2.isEnable();
                boolean enabledDoor3 = null != door3 && door3.isEnable();
                boolean enabledDoor4 = null != door4 && door4.isEnable();

                layoutDoor1.setVisibility(enabledDoor1 ? View.VISIBLE : View.GONE);
                layoutDoor2.setVisibility(enabledDoor2 ? View.VISIBLE : View.GONE);
                layoutDoor3.setVisibility(enabledDoor3 ? View.VISIBLE : View.GONE);
                layoutDoor4.setVisibility(enabledDoor4 ? View.VISIBLE : View.GONE);
                // Mode 3 is offered only in the single-door layout: it is hidden here, and a
                // selection on it moves to mode 1, so getSelectedMode returns 1 instead of 3.
                rbMode3.setVisibility(View.GONE);
            }
            if (rbMode3.isChecked()) {
                rbMode1.setChecked(true);
            }
            // Switch 1 is always turned on in the multi-door layout; during setup this reaches
            // onSwitch1Changed before viewCreated is set, so no warning check runs.
            swEnable1.setChecked(true);

            BasicDevice device = PKApplication.getDevice(uid);
            if ((device != null && (device.getProductType().equals("193") || device.getProductType().equals("243")))) {   //產品類型193與243才顯示第4個選項
                showRelay4UI();
            }
        } else {
            layoutRoot.setVisibility(View.GONE);
            layoutContent.setVisibility(View.GONE);
            layoutOptions.setVisibility(View.GONE);
            layoutRelay4.setVisibility(View.GONE);            //第四設備
            // The single-door layout always shows door 1's settings, whatever the switches say.
            layoutDoor1.setVisibility(View.VISIBLE);          //第一道門
            rbMode3.setVisibility(View.VISIBLE);


        }
    }

    public void showRelay4UI() {
        Debug.logVerbose("ChowHub設定頁__使用Relay4UI");
        layoutRelay4.setVisibility(View.VISIBLE);
    }

    public void showEditUI() {
        Debug.logVerbose("目前是台灣版ChowHub_Edit設定頁");
        tvEditTitle.setVisibility(View.VISIBLE);
        ivIcon.setVisibility(View.GONE);
        layoutRoot.setVisibility(View.VISIBLE);
        swEnable1.setVisibility(View.GONE);
    }

    public void showFactoryDefaultUI() {
        Debug.logVerbose("目前是台灣版ChowHub_FactoryDefault設定頁");
        // Checking rbModeFactory fires the control-mode listener attached earlier in
        // onViewCreated, which stores a mode and calls setDoorControlEnabled(false). That flag is
        // what makes a later buildControlMode return the IndependentControlMode that
        // writeControlMode casts to.
        rgControlMode.check(R.id.rbModeFactory);
        rbModeFactory.setChecked(true);
        // The save button is relabeled and the door-count and mode choices are hidden, leaving
        // only door 1's settings.
        btnSave.setText(getString(R.string.device_profile_enable));
        tvDoorName1.setText(R.string.device_productName_chowhub_ptt);
        tvDoorName1.setVisibility(View.VISIBLE);
        tvEditTitle.setVisibility(View.GONE);
        ivIcon.setVisibility(View.GONE);
        rbModeFactory.setVisibility(View.GONE);
        rbModeNone.setVisibility(View.GONE);
        tvHint.setVisibility(View.GONE);
        rgDoorCount.setVisibility(View.GONE);
        layoutRoot.setVisibility(View.VISIBLE);
        swEnable1.setVisibility(View.GONE);
    }

    /**
     * Set hint text with color to EditText.
     */
    public final void setColoredHint(String hintText, EditText edit) {
        String postfix = " (" + getString(R.string.string_optional) + ")";
        SpannableString name = new SpannableString(hintText + postfix);

        ForegroundColorSpan colorForName = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorHint_blue));
        ForegroundColorSpan colorForPostfix = new ForegroundColorSpan(Color.parseColor("#8d8d8d"));
        name.setSpan(colorForName, 0, hintText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The grey span starts one past the end of hintText, so the space between the two parts
        // keeps the default color. Example: a 4-character hint and a 3-character optional word
        // give a 10-character hint, blue over 0 to 4 and grey over 5 to 10, which covers "("
        // through ")".
        name.setSpan(colorForPostfix, hintText.length() + 1, hintText.length() + postfix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        edit.setHint(name);
    }

    /**
     * Build door control mode from UI setting.
     */
    public DoorControlMode buildControlMode(DoorControlMode mode) {
        DoorSetting door1Setting;
        DoorSetting door2Setting;
        DoorSetting door3Setting = null;
        DoorSetting door4Setting = null;
        if (!doorControlEnabled) {
            // Single-door path: only door 1 is built, always enabled, and the power type passed is
            // 0, which writeControlMode later raises to 1.
            door1Setting = (mode instanceof IndependentControlMode) ? ((IndependentControlMode) mode).getDoorSetting() : null;
            door1Setting = buildDoorSetting(door1Setting, getString(R.string.string_default_door_name), mEtDoorName, rbDoor11, rbDoor12, true);
            return IndependentControlMode.newInstance(door1Setting, getSelectedMode(), 0);

        } else if (mode instanceof StepByStepControlMode) {
            StepByStepControlMode stepMode = (StepByStepControlMode) mode;
            door1Setting = stepMode.getDoor1Setting();
            door2Setting = stepMode.getDoor2Setting();
            door3Setting = stepMode.getDoor3Setting();
            door4Setting = stepMode.getDoor4Setting();
        } else {
            // door3Setting and door4Setting already start as null, so all four doors get new
            // settings below.
            door1Setting = null;
            door2Setting = null;
        }

        // Each door's enabled flag comes from its switch, even for doors whose layout is hidden.
        door1Setting = buildDoorSetting(door1Setting, getString(R.string.string_default_door_name), mEtDoorName, rbDoor11, rbDoor12, swEnable1.isChecked());
        door2Setting = buildDoorSetting(door2Setting, getString(R.string.string_default_door_name2), mEtDoorName2, rbDoor21, rbDoor22, swEnable2.isChecked());
        door3Setting = buildDoorSetting(door3Setting, getString(R.string.string_default_door_name3), mEtDoorName3, rbDoor31, rbDoor32, swEnable3.isChecked());
        door4Setting = buildDoorSetting(door4Setting, getString(R.string.string_default_door_name4), mEtDoorName4, rbDoor41, rbDoor42, swEnable4.isChecked());
        return StepByStepControlMode.newInstance(door1Setting, door2Setting, door3Setting, door4Setting, getSelectedMode());
    }

    /**
     * Save UI setting to view model.
     */
    public final void saveControlMode(String deviceName) {
        // When the mode is null, neither the mode nor the name in the view model is changed.
        DoorControlMode mode = buildControlMode(null);
        if (null == mode) {
            Debug.invalidPrecondition();
            return;
        }
        viewModel.setDoorControlMode(mode);
        // The device name is stored together with the mode, so the result callbacks can apply both
        // from the view model.
        viewModel.setDoorName(deviceName);
    }

    /**
     * Build a door setting from the name field and door type buttons, reusing the old setting if any.
     */
    public final DoorSetting buildDoorSetting(DoorSetting old, String defaultName, EditText editName, RadioButton rbGarage, RadioButton rbSwing, boolean enable) {
        // Example: an empty door 2 name field with rbDoor22 checked yields door 2's default name,
        // SWING_GATE and the enabled state of switch 2.
        String name = editName.getText().toString();
        if (name.equals("")) name = defaultName;
        String type = "SLIDING_GATE";
        if (rbGarage.isChecked()) type = "GARAGE_GATE";
        else if (rbSwing.isChecked()) type = "SWING_GATE";
        // Reusing old keeps that same object, so a mode passed into buildControlMode is changed in
        // place.
        if (null == old) {
            DoorSetting door = new DoorSetting(name, type, enable);
            return door;
        } else {
            old.setDoorName(name);
            old.setDoorType(type);
            old.setEnable(enable);
            return old;
        }
    }

    public final int getSelectedMode() {

        // Checks the radios in order and returns 1, 2 or 3 for the first one checked, or 0 when
        // none of the three is.
        return rbMode1.isChecked() ? 1 : ((rbMode2.isChecked()) ? 2 : ((rbMode3.isChecked()) ? 3 : 0));
    }

    public void hideProgress() {
        // The null check lets this run before onCreateView has found the bar.
        if (null != progressBar) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void hideRelay4UI() {
        Debug.logVerbose("ChowHub設定頁__隱藏Relay4UI");
        layoutRelay4.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        /* Show the menu with its done item disabled. */
        inflater.inflate(R.menu.fragment_device_profile_door, menu);
        // Called because onCreateView sets setHasOptionsMenu(true); the done item stays disabled
        // on this page.
        menu.findItem(R.id.action_done_finish).setEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chowhub_profile_setting, container, false);
        // ButterKnife fills the @BindView fields and the @OnClick handler for btn_save; the
        // Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        ivHelp = view.findViewById(R.id.iv_help);
        btnEnableDoors = view.findViewById(R.id.btnEnableDoors);
        btnDisableDoors = view.findViewById(R.id.btnDisableDoors);
        layoutRoot = view.findViewById(R.id.layoutRoot);
        layoutContent = view.findViewById(R.id.layoutContent);
        layoutOptions = view.findViewById(R.id.layoutOptions);
        layoutRelay4 = view.findViewById(R.id.clRelay4);

        layoutDoor1 = view.findViewById(R.id.layout_door_1);
        layoutDoor2 = view.findViewById(R.id.layout_door_2);
        layoutDoor3 = view.findViewById(R.id.layout_door_3);
        layoutDoor4 = view.findViewById(R.id.layout_door_4);
        swEnable1 = view.findViewById(R.id.sb_enable_1);
        swEnable2 = view.findViewById(R.id.sb_enable_2);
        swEnable3 = view.findViewById(R.id.sb_enable_3);
        swEnable4 = view.findViewById(R.id.sb_enable_4);
        rbMode1 = view.findViewById(R.id.rbMode1);
        rbMode2 = view.findViewById(R.id.rbMode2);
        rbMode3 = view.findViewById(R.id.rbMode3);
        rgDoorCount = view.findViewById(R.id.rgDoorCount);
        tvHint = view.findViewById(R.id.tvHint);
        rgControlMode = view.findViewById(R.id.rgControlMode);
        rbModeFactory = view.findViewById(R.id.rbModeFactory);
        rbModeNone = view.findViewById(R.id.rbModeNone);
        tvEditTitle = view.findViewById(R.id.tvEditTitle);
        // ivIcon and tvTitle are looked up with the same ids as ivHelp and tvHint, so hiding
        // ivIcon hides the help icon.
        ivIcon = view.findViewById(R.id.iv_help);
        tvTitle = view.findViewById(R.id.tvHint);
        btnSave = view.findViewById(R.id.btn_save);
        progressBar = view.findViewById(R.id.progressBar);

        ButtonEffectUtility.setButtonEffect(ivHelp);

        // A missing device sends the user back, but setup continues here, and onViewCreated then
        // returns early on its own null check.
        if (getArguments() == null) {
            Debug.invalidPrecondition();
        } else {
            uid = getArguments().getString("Uid", null);
            PKDevice device = PKApplication.getDevice(uid);
            if (null == device) {
                getActivity().onBackPressed();
            }
        }
        FragmentActivity activity = getActivity();
        if (null != activity) {
            // Scoped to the activity rather than to the fragment, so the mode and name stored here
            // are shared across that activity's fragments.
            viewModel = ViewModelProviders.of(activity).get(RelaysTriggerDoorSettingViewModel.class);
        } else {
            Debug.invalidPrecondition();
        }

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
    }

    // This method will be called when a PtUartResponseEvent is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtUartResponseEvent event) {
        Debug.logVerbose("ChowHub設定頁___收到UartResponse事件");
        // Replies are matched to this device by UUID, so replies for other devices on the bus are
        // ignored.
        if (null == uid) {
            Debug.invalidPrecondition();
            return;
        }
        if (!event.getUUID().equals(uid)) {
            return;
        }

        String response = event.getCommand();
        // A "NAK " reply ends the attempt with only the spinner hidden; no dialog is shown and
        // writeSucceeded is unchanged.
        if (response.contains("NAK ")) {
            Debug.logVerbose("ChowHub設定頁__錯誤");
            hideProgress();
            return;
        }

        // Any reply that is neither a read nor a write confirmation also just hides the spinner.
        if (!(response.contains("READ FUNCTION") ||
                response.contains("WRITE FUNCTION"))) {
            hideProgress();
            return;
        }

        /* Read all function, then inject function to write. */
        if (response.contains("READ FUNCTION")) {
            PKDevice device = PKApplication.getDevice(uid);
            // The function string read back is written again with one leading comma removed, for
            // example ",x" becomes "x".
            String convertFunction = device.buildFunctionString().startsWith(",") ? device.buildFunctionString().substring(1, device.buildFunctionString().length()) : device.buildFunctionString();
            Debug.logVerbose("ChowHub設定頁__Chowbox讀取參數完成 = " + device.buildFunctionString());
            Debug.logVerbose("ChowHub設定頁__Chowbox開始寫參數 = " + convertFunction);
            // The spinner is shown again because the write is a second round trip, and its reply
            // comes back into this method.
            showProgress();
            device.writeFunction(convertFunction);
        }

        /* Handle write function response. */
        if (response.contains("WRITE FUNCTION")) {
            // On the isTaiwanVersion path, setting writeSucceeded lets writeControlMode skip the
            // read and send the mode to the backend.
            if(isTaiwanVersion==true)
            {
                Debug.logVerbose("ChowHub設定頁__台灣版ChowHub寫入參數完成");
                writeSucceeded = true;
                writeControlMode();
            }
            else{
                Debug.logVerbose("ChowHub設定頁__Chowbox寫入參數完成");
                DoorControlMode temp = viewModel.getDoorControlMode();
                // On the other path, the mode stored by sendSaveRequest goes to the backend, and
                // onRelaysSettingSetResult hides the spinner and applies it.
                tw.evvedor.model.wrapper.BackendRestCmdModel.requestRelaysSettingForMode(uid, viewModel.getDoorControlMode(), result -> onRelaysSettingSetResult(result));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Register EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            // Replies are handled from onResume until onStop; the isRegistered checks avoid the
            // exception EventBus throws on double registration.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregister EventBus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @OnClick(value = {R.id.btn_save})
    public void onViewClicked(View view) {
        // Only btn_save is bound here; the isTaiwanVersion path clears writeSucceeded first so the
        // read-and-write handshake starts over.
        if (view.getId() == R.id.btn_save) {
            if(isTaiwanVersion==true)
            {
                writeSucceeded = false;
                writeControlMode();
            }
            else{
                onSaveClicked();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners and hints are set up only for an existing device whose isRelayTrigger2 is
        // true; otherwise the page keeps its inflated defaults.
        PKDevice device = PKApplication.getDevice(uid);
        if (device == null || device.getProductOrCreate() == null) {
            Debug.invalidPrecondition();
            return;
        }

        IProduct product = device.getProductOrCreate();
        if (!device.isRelayTrigger2()) {
            Debug.invalidPrecondition();
            return;
        }

        ivHelp.setOnClickListener(v -> onHelpClicked(v));
        btnDisableDoors.setOnClickListener(v -> onDisableClicked(v));
        btnEnableDoors.setOnClickListener(v -> onEnableClicked(v));
        // Switch listeners are attached before setDoorControlEnabled below turns switch 1 on, so
        // that change already runs onSwitch1Changed while viewCreated is still false.
        swEnable1.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitch1Changed(buttonView, isChecked));
        swEnable2.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitch2Changed(buttonView, isChecked));
        swEnable3.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitch3Changed(buttonView, isChecked));
        swEnable4.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitch4Changed(buttonView, isChecked));
        // rbModeNone is checked before the listener is attached, so this first selection does not
        // fire it.
        rgControlMode.check(R.id.rbModeNone);
        rbModeNone.setChecked(true);
        rgControlMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Both cases store a mode built while doorControlEnabled still holds its old
                // value, then switch the layout.
                switch (checkedId) {
                    case R.id.rbModeNone:
                        Debug.logMessage("");
                        getViewModel(FragmentChowHubDoorControl.this).setDoorControlMode(buildControlMode(null));
                        setDoorControlEnabledFor(FragmentChowHubDoorControl.this, true);
                        break;
                    case R.id.rbModeFactory:          //工廠設定
                        Debug.logMessage("");
                        getViewModel(FragmentChowHubDoorControl.this).setDoorControlMode(buildControlMode(null));
                        setDoorControlEnabledFor(FragmentChowHubDoorControl.this, false);
                        break;
                }

            }
        });

        // setColoredHint runs afterwards on the same door fields and replaces these hints, so the
        // colored versions are the ones shown.
        setDoorHint(getString(R.string.string_default_door_name), mEtDoorName);
        setDoorHint(getString(R.string.string_default_door_name2), mEtDoorName2);
        setDoorHint(getString(R.string.string_default_door_name3), mEtDoorName3);
        setDoorHint(getString(R.string.string_default_door_name4), mEtDoorName4);
        setColoredHint(getString(R.string.device_default_name_chowbox), etDeviceName);
        setColoredHint(getString(R.string.string_default_door_name), mEtDoorName);
        setColoredHint(getString(R.string.string_default_door_name2), mEtDoorName2);
        setColoredHint(getString(R.string.string_default_door_name3), mEtDoorName3);
        setColoredHint(getString(R.string.string_default_door_name4), mEtDoorName4);
        // Applies the starting layout before the product-specific changes below.
        setDoorControlEnabled(doorControlEnabled);
        // The factory layout takes over for this product; otherwise product types "193" and "243"
        // get the fourth-relay section.
        if(product instanceof ITWChowHub || PKApplication.isTaiwanChowHub(product)){   //如果是台灣版ChowHub，呼叫showFactoryDefaultUI()來調整設定頁面
            isTaiwanVersion=true;
            showFactoryDefaultUI();
        }
        else if((device.getProductType().equals("193") || device.getProductType().equals("243")))  //產品類型193或243，呼叫showRelay4UI()來調整設定頁面
        {
            showRelay4UI();
        }
        // Set last, so the at-least-one-door check starts only after all the switch changes made
        // by setup above.
        viewCreated = true;  //之後開關需檢查至少打開一道門
    }

    public void onSaveClicked() {
        // A visible spinner means a read-and-write handshake is still running, so repeated taps do
        // not start another one.
        if (progressBar.isShown()) {
            return;
            /* Progressbar actually is showing, ignore this clicked. */
        } else {
            /* Progressbar isn't showing, send request. */
            sendSaveRequest();
        }
    }

    public final void sendSaveRequest() {
        //如果connection無法取得，直接返回
        if (null == uid) {
            Debug.logError(String.format("Cannot get connection, UID = %s", uid));
            return;
        }
        if (null == connection) {
            // Falls back to the device's own connection when newInstance supplied none.
            connection = PKApplication.getDevice(uid).getConnection();
        }
        if (null == connection) {
            Debug.logError(String.format("Cannot get connection, UID = %s", uid));
            return;
        }
        String name = etDeviceName.getText().toString();
        // The mode and name go into the view model before the read starts, because the "WRITE
        // FUNCTION" handler sends whatever the view model holds at that point.
        saveControlMode(name.equals("") ? getString(R.string.device_default_name_chowbox) : name);
        if (PKApplication.getDevice(uid) != null) {
            PKDevice device = PKApplication.getDevice(uid);
            if ((device.getProductType().equals("193") || device.getProductType().equals("243"))) {   //產品類型193與243先讀取參數再寫入
                showProgress();
                // The reply arrives as a PtUartResponseEvent containing "READ FUNCTION", and the
                // save continues in onMessageEvent.
                device.readFunction();
                return;
            }
        }

        // Other product types skip the handshake and the backend call here and move on to the
        // instruction page with the same connection.
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentChowHubInstruction.newInstance(connection)));
    }

    public void writeControlMode() {

        String name = etDeviceName.getText().toString();
        // Same name default as sendSaveRequest; the mode is rebuilt from the current views on
        // every call, including the second call after the write.
        saveControlMode(name.equals("") ? getString(R.string.device_default_name_chowbox) : name);
        /* 給台灣版特別設立的IndependentControlMode */
        IndependentControlMode temp = (IndependentControlMode) viewModel.getDoorControlMode();
        // Raises the power type from the 0 that buildControlMode passes to 1 before the mode is
        // sent.
        temp.setPowerType(1);
        viewModel.setDoorControlMode(temp);
        /* Check RelaysTrigger of device. */
        PKDevice device = PKApplication.getDevice(uid);
        if (null == device || !device.isRelayTrigger2() || null == viewModel) {
            Debug.invalidPrecondition();
            return;
        }
        RelaysTrigger trigger = (RelaysTrigger) device.getProductOrCreate();

        /* 是否成功寫參數 */
        if (!writeSucceeded) {
            /* 先讀取參數，寫入完成後再寫模式 */
            device.readFunction();
            // The method stops here on the first call. On the "WRITE FUNCTION" reply,
            // onMessageEvent calls it again with writeSucceeded true, and only that call reaches
            // the backend request below.
            return;
        }

        /* 寫模式 */
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestRelaysSettingForMode(uid, viewModel.getDoorControlMode(), result -> onTriggerSetResult(trigger, device, result));
    }

    /**
     * Set hint text to EditText.
     */
    public final void setDoorHint(String door, EditText edit) {
        EditText editText = edit;
        editText.setHint(getString(R.string.setting_doorgroup_entry_doorname) + " : " + door);
    }

    /**
     * Holds the write-failed dialog; the Retry and Cancel handlers dismiss it through this field.
     */
    public DialogMessage messageDialog;

    public final void showWriteFailedDialog() {
        // Shown only while the fragment is resumed, because a backend result may arrive after it
        // has left the screen; the visibility check keeps at most one copy on screen.
        if (!isResumed()) {
            Debug.invalidPrecondition();
            return;
        }
        if (null != messageDialog && messageDialog.isVisible()) return;
        messageDialog = DialogMessage.create();
        messageDialog
                .setTitleText(getString(R.string.device_write_failed_title))
                .setMessage(getString(R.string.device_write_failed_message))
                .setPositiveButton(getString(R.string.common_action_retry), v -> onRetryClicked(v))
                .setNegativeButton(getString(R.string.common_action_cancel), v -> onWriteCancelClicked(v))
                .showDialog(getChildFragmentManager());
    }

    public void showInfoDialog() {
        // Returns early while the shared dialog field is showing either dialog.
        if (null != dialog && dialog.isVisible()) return;
        dialog = DialogMessage.create();
        dialog
                .setTitleAndColor(getString(R.string.string_chowhub_title), Color.parseColor("#3b3b3b"))
                .setShowCancelIcon(false)
                .setCustomerLayoutRes(R.layout.dialog_chowhub_info)
                .setPositiveButton(getString(R.string.string_ok), v -> onInfoOkClicked(v))
                .showDialog(getChildFragmentManager());
    }

    public final void showNeedOneDoorDialog() {
        // Shares the dialog field with showInfoDialog, so no warning is shown while the help
        // dialog is up.
        if (null != dialog && dialog.isVisible()) return;
        dialog = DialogMessage.create();
        dialog
                .setTitleText(getString(R.string.string_warning))
                .setMessage(getString(R.string.string_need_one_door))
                .setShowCancelIcon(false)
                .setPositiveButton(getString(R.string.common_action_ok), v -> onWarningOkClicked(v))
                .showDialog(getChildFragmentManager());
    }

    public void showProgress() {
        // The null check matches hideProgress; this visible spinner is also what onSaveClicked
        // uses to ignore repeated taps.
        if (null != progressBar) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
