/*
 * Shows wiring instructions for the relay-trigger device selected by uid. onCreateView reads the
 * door control mode from an activity-scoped view model, picks a Lottie animation and hides table
 * rows and labels to match that mode. In step-by-step mode it then writes function parameters to
 * the device; in independent mode it first asks for a power type in a dialog. UART replies arrive
 * as events on the main thread while the fragment is started: the refresh button reads gate
 * status, and RS replies are polled every second until door 1's state is no longer 0 or -1, after
 * which the mode is sent to the backend. A successful backend reply stores the mode, name and
 * product on the device and posts PtDeviceAddEvent; a failure offers a retry dialog.
 */
package tw.evvedor;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.airbnb.lottie.LottieAnimationView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.events.PtUartResponseEvent;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.model.product.accessories.RelaysTrigger;
import tw.evvedor.ViewModel.RelaysTriggerDoorSettingViewModel;
import tw.evvedor.events.PtDeviceAddEvent;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.lanmeto.log.Debug;

public class FragmentChowHubInstruction extends FragmentBasic {

    /**
     * The uid goes into the arguments bundle so it survives re-creation. The connection is only
     * assigned on this instance and is not part of the arguments.
     */
    public static FragmentChowHubInstruction newInstance(IConnection connection) {
        String uid = connection.getUID();
        Bundle bundle = new Bundle();
        bundle.putString("Uid", uid);
        FragmentChowHubInstruction fragment = new FragmentChowHubInstruction();
        fragment.setArguments(bundle);
        fragment.connection = connection;
        return fragment;
    }

    public IConnection connection = null;
    /**
     * Read from the arguments in onCreateView. Every device lookup and every filter on incoming
     * events is keyed by this value.
     */
    public String uid = null;
    /**
     * Obtained through the activity's ViewModelProvider, so other fragments of the same activity
     * share it. It holds the door control mode and door name that this fragment reads and updates.
     */
    public RelaysTriggerDoorSettingViewModel viewModel = null;

    public LottieAnimationView animationView;
    public Button actionButton;
    public TextView doorLabel1;
    public TextView doorLabel2;
    public TextView doorLabel3;
    public TextView doorLabel4;
    public TextView doorLabel5;
    public TextView doorLabel6;
    public TableRow doorRow1;
    public TableRow doorRow2;
    public TableRow doorRow3;
    public TableRow doorRow4;
    public TableRow doorRow5;
    public TextView detailLabel1;
    public TextView detailLabel2;
    public TextView detailLabel3;
    public TextView detailLabel4;

    /**
     * Held so that showModeDialog and showRetryDialog can skip opening a second copy while one is
     * visible, and so the button handlers can dismiss it.
     */
    public DialogMessage modeDialog;
    public DialogMessage retryDialog;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtUartResponseEvent event) {
        // The event bus delivers UART replies from every device, so replies for any uid other than
        // this fragment's are dropped.
        if (!event.getUUID().equals(uid))
            return;

        String command = event.getCommand();
        Debug.logVerbose("ChowHub接線頁__UART指令回傳 = "+command);
        // Commands are matched with contains, in this order. A reply is handled only by the first
        // branch whose keyword it contains.
        if (command.contains("RS")) {
            PKDevice pktBtDevice = PKApplication.getDeviceByUid(uid);
            // There is no relay trigger to configure, so the waiting dialog opened by the refresh
            // button is closed and handling stops here.
            if ((pktBtDevice == null) || !pktBtDevice.getProductOrCreate().isRelayTrigger()) {
                dismissWaitingDialog(null);
                return;
            }

            // While door 1 reports 0 or -1, the status is read again one second later. Each reply
            // comes back through this method, so the polling repeats until door 1 reports another
            // value.
            if ((pktBtDevice.getGateStateForDoor(1) == 0) || (pktBtDevice.getGateStateForDoor(1) == -1)) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Debug.logVerbose("ChowHub接線頁__UART指令回傳__RS__1 = "+command);
                        pktBtDevice.readGateStatus(); // 打RS指令
                    }
                }, 1000);
                return;
            }
            Debug.logVerbose("ChowHub接線頁__UART指令回傳__RS__2 = "+command);
            // Door 1 now reports another state, so the chosen mode is pushed to the backend. The
            // backend callback closes the waiting dialog.
            requestRelaysSetting();
        } else if (command.contains("READ FUNCTION")) {
            PKDevice pktBtDevice = PKApplication.getDeviceByUid(event.getUUID());
            if ((pktBtDevice == null) || !(pktBtDevice.getProductOrCreate().isRelayTrigger())
                    || (viewModel == null)) {
                Debug.invalidPrecondition();
                return;
            }

            Debug.logVerbose("ChowHub接線頁__UART指令回傳__READ FUNCTION = "+command);
            // The cast holds because the guard above returned unless isRelayTrigger was true.
            RelaysTrigger product = (RelaysTrigger) pktBtDevice.getProductOrCreate();
            viewModel.getDoorControlMode().getDefaultParameters(product);
            product.convertFromUARTParameters(pktBtDevice.buildFunctionString());
        } else if (command.contains("WRITE FUNCTION")) {
            PKDevice pktBtDevice = PKApplication.getDeviceByUid(event.getUUID());
            if ((pktBtDevice == null)) {
                Debug.invalidPrecondition();
                return;
            }
            Debug.logVerbose("ChowHub接線頁__UART指令回傳__WRITE FUNCTION = "+command);
            // 重設參數
            pktBtDevice.resetGateParams(false);
            // 去讀Function
            pktBtDevice.readFunction();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.close_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.chow_hub_instruction_activity, container, false);
        actionButton = (Button) root.findViewById(R.id.btn_refresh);
        animationView = (LottieAnimationView) root.findViewById(R.id.animation_view);
        doorLabel1 = (TextView) root.findViewById(R.id.tv_door_label_01);
        doorLabel2 = (TextView) root.findViewById(R.id.tv_door_label_02);
        doorLabel3 = (TextView) root.findViewById(R.id.tv_door_label_03);
        doorLabel4 = (TextView) root.findViewById(R.id.tv_door_label_04);
        doorLabel5 = (TextView) root.findViewById(R.id.tv_door_label_05);
        doorLabel6 = (TextView) root.findViewById(R.id.tv_door_label_06);
        doorRow1 = (TableRow) root.findViewById(R.id.door_row_1);
        doorRow2 = (TableRow) root.findViewById(R.id.door_row_2);
        doorRow3 = (TableRow) root.findViewById(R.id.door_row_3);
        doorRow4 = (TableRow) root.findViewById(R.id.door_row_4);
        doorRow5 = (TableRow) root.findViewById(R.id.door_row_5);
        detailLabel1 = (TextView) root.findViewById(R.id.tv_detail_label_1);
        detailLabel2 = (TextView) root.findViewById(R.id.tv_detail_label_2);
        detailLabel3 = (TextView) root.findViewById(R.id.tv_detail_label_3);
        detailLabel4 = (TextView) root.findViewById(R.id.tv_detail_label_4);

        // Every label is filled before the mode is examined. The code below then only has to hide
        // rows and labels, or overwrite a label's text.
        doorLabel1.setText(String.format(getString(R.string.relay_trigger_door_name_), "1", "2"));
        doorLabel2.setText(String.format(getString(R.string.relay_trigger_door_name_), "3", "4"));
        doorLabel3.setText(String.format(getString(R.string.relay_trigger_door_name_), "5", "6"));
        doorLabel4.setText(String.format(getString(R.string.relay_trigger_door_name_), "7", "10"));
        doorLabel5.setText(String.format(getString(R.string.relay_trigger_door_name_), "8", "10"));
        doorLabel6.setText(String.format(getString(R.string.relay_trigger_door_name_), "9", "10"));

        FragmentActivity activity = getActivity();
        if (activity != null) {
            viewModel = ViewModelProviders.of(activity).get(RelaysTriggerDoorSettingViewModel.class);
        } else {
            Debug.invalidPrecondition();
        }

        if (getArguments() == null) {
            Debug.invalidPrecondition();
        } else {
            // An unknown uid triggers onBackPressed, but this method still continues and builds
            // the layout below.
            uid = getArguments().getString("Uid", null);
            PKDevice device = PKApplication.getDeviceByUid(uid);
            if (device == null) {
                getActivity().onBackPressed();
            }
        }

        // Depends on viewModel being set above, so the fragment must be attached to an activity
        // when its view is created.
        RelaysTrigger.DoorControlMode doorControlMode = viewModel.getDoorControlMode();
        // The sensor type, together with which door settings are enabled, selects an animation
        // index. For example, door 1 alone with sensor type 1 plays index 0 (cycle_one.json) and
        // hides label 4 and rows 3 to 5. The same door with sensor type 2 plays index 3 and keeps
        // label 4 visible.
        int doorDevice = doorControlMode.getSensorType();
        if (doorControlMode instanceof RelaysTrigger.StepByStepControlMode) {
            RelaysTrigger.StepByStepControlMode stepByStepDoorControlMode = (RelaysTrigger.StepByStepControlMode) doorControlMode;
            // In the six explicit cases below, row 1 always stays and row 5 is always hidden. Rows
            // 2, 3 and 4 stay only when doors 1, 2 and 3 respectively are enabled. With sensor
            // type 1, labels 4, 5 and 6 are hidden for enabled doors 1, 2 and 3 respectively.
            boolean door1ON = stepByStepDoorControlMode.getDoor1Setting().isEnable();
            boolean door2ON = stepByStepDoorControlMode.getDoor2Setting().isEnable();
            boolean door3ON = stepByStepDoorControlMode.getDoor3Setting().isEnable();
            if (door1ON && !door2ON && !door3ON) {
                if (doorDevice == 1) {
                    playAnimation(0);
                    doorLabel4.setVisibility(View.GONE);
                    doorRow3.setVisibility(View.GONE);
                    doorRow4.setVisibility(View.GONE);
                    doorRow5.setVisibility(View.GONE);
                } else if (doorDevice == 2) {
                    playAnimation(3);
                    doorRow3.setVisibility(View.GONE);
                    doorRow4.setVisibility(View.GONE);
                    doorRow5.setVisibility(View.GONE);
                } else {
                    Debug.invalidPrecondition();
                }
            } else if (!door1ON && door2ON && !door3ON) {
                if (doorDevice == 1) {
                    playAnimation(1);
                    doorLabel5.setVisibility(View.GONE);
                    doorRow2.setVisibility(View.GONE);
                    doorRow4.setVisibility(View.GONE);
                    doorRow5.setVisibility(View.GONE);
                } else if (doorDevice == 2) {
                    playAnimation(4);
                    doorRow2.setVisibility(View.GONE);
                    doorRow4.setVisibility(View.GONE);
                    doorRow5.setVisibility(View.GONE);
                } else {
                    Debug.invalidPrecondition();
                }
            } else if (!door1ON && !door2ON && door3ON) {
                if (doorDevice == 1) {
                    playAnimation(2);
                    doorLabel6.setVisibility(View.GONE);
                    doorRow2.setVisibility(View.GONE);
                    doorRow3.setVisibility(View.GONE);
                    doorRow5.setVisibility(View.GONE);
                } else if (doorDevice == 2) {
                    playAnimation(5);
                    doorRow2.setVisibility(View.GONE);
                    doorRow3.setVisibility(View.GONE);
                    doorRow5.setVisibility(View.GONE);
                } else {
                    Debug.invalidPrecondition();
                }
            } else if (door1ON && door2ON && !door3ON) {
                if (doorDevice == 1) {
                    playAnimation(8);
                    doorLabel4.setVisibility(View.GONE);
                    doorLabel5.setVisibility(View.GONE);
                    doorRow4.setVisibility(View.GONE);
                    doorRow5.setVisibility(View.GONE);
                } else if (doorDevice == 2) {
                    playAnimation(11);
                    doorRow4.setVisibility(View.GONE);
                    doorRow5.setVisibility(View.GONE);
                } else {
                    Debug.invalidPrecondition();
                }
            } else if (door1ON && !door2ON && door3ON) {
                if (doorDevice == 1) {
                    playAnimation(9);
                    doorLabel4.setVisibility(View.GONE);
                    doorLabel6.setVisibility(View.GONE);
                    doorRow3.setVisibility(View.GONE);
                    doorRow5.setVisibility(View.GONE);
                } else if (doorDevice == 2) {
                    playAnimation(12);
                    doorRow3.setVisibility(View.GONE);
                    doorRow5.setVisibility(View.GONE);
                } else {
                    Debug.invalidPrecondition();
                }
            } else if (!door1ON && door2ON && door3ON) {
                if (doorDevice == 1) {
                    playAnimation(10);
                    doorLabel5.setVisibility(View.GONE);
                    doorLabel6.setVisibility(View.GONE);
                    doorRow2.setVisibility(View.GONE);
                    doorRow5.setVisibility(View.GONE);
                } else if (doorDevice == 2) {
                    playAnimation(13);
                    doorRow2.setVisibility(View.GONE);
                    doorRow5.setVisibility(View.GONE);
                } else {
                    Debug.invalidPrecondition();
                }
            } else {
                if (doorDevice == 1) {
                    playAnimation(6);
                    doorLabel4.setVisibility(View.GONE);
                    doorLabel5.setVisibility(View.GONE);
                    doorLabel6.setVisibility(View.GONE);
                    doorRow5.setVisibility(View.GONE);
                } else if (doorDevice == 2) {
                    playAnimation(7);
                    doorRow5.setVisibility(View.GONE);
                }
            }

            // Step-by-step mode writes parameters to the device right away. Independent mode
            // defers the write until a power type is picked in the mode dialog.
            updateDeviceParameters();
        } else if (doorControlMode instanceof RelaysTrigger.IndependentControlMode) {
            // Sensor types 1, 2 and 3 play animation indices 14, 16 and 15, and each replaces the
            // first three detail texts. Types 2 and 3 reuse label 6 with other numbers, and only
            // type 3 keeps row 5 visible.
            if (doorDevice == 1) {
                playAnimation(14);
                detailLabel1.setText(getString(R.string.relay_trigger_four_door_setting_description_1));
                detailLabel2.setText(getString(R.string.relay_trigger_four_door_setting_description_2));
                detailLabel3.setText(getString(R.string.relay_trigger_four_door_setting_description_4));
                doorLabel4.setVisibility(View.GONE);
                doorLabel5.setVisibility(View.GONE);
                doorLabel6.setVisibility(View.GONE);
                doorRow5.setVisibility(View.GONE);
            } else if (doorDevice == 2) {
                playAnimation(16);
                detailLabel1.setText(getString(R.string.relay_trigger_four_door_setting_description_1));
                detailLabel2.setText(getString(R.string.relay_trigger_four_door_setting_description_2));
                detailLabel3.setText(getString(R.string.relay_trigger_four_door_setting_description_4));
                doorLabel6.setText(String.format(getString(R.string.relay_trigger_door_name_), "7", "10"));
                doorLabel4.setVisibility(View.GONE);
                doorLabel5.setVisibility(View.GONE);
                doorRow5.setVisibility(View.GONE);
            } else if (doorDevice == 3) {
                playAnimation(15);
                detailLabel1.setText(getString(R.string.relay_trigger_four_door_setting_description_1));
                detailLabel2.setText(getString(R.string.relay_trigger_four_door_setting_description_2));
                detailLabel3.setText(getString(R.string.relay_trigger_four_door_setting_description_4));
                doorLabel6.setText(String.format(getString(R.string.relay_trigger_door_name_), "8", "10"));
                doorLabel4.setVisibility(View.GONE);
                doorLabel5.setVisibility(View.GONE);
            } else {
                Debug.invalidPrecondition();
            }

            showModeDialog();
        }

        setHasOptionsMenu(true);

        return root;
    }

    /**
     * Runs as the backend callback of requestRelaysSetting. Every path closes the waiting dialog,
     * and only a failed response offers a retry.
     */
    private void onRelaysSettingSet(BackendRestCmdModel.RelaysSettingSetCallbackEvent event) {
        if (HttpURLConnectionModel.checkResponse(event, null)) {
            PKDevice btDevice = PKApplication.getDeviceByUid(uid);
            if ((btDevice != null) && btDevice.getProductOrCreate().isRelayTrigger()) {
                RelaysTrigger trigger = (RelaysTrigger) btDevice.getProductOrCreate();
                // The view model's mode and name are copied into the device, and a rename is
                // requested. The product is then set back and the device stored as the app's
                // current connection before PtDeviceAddEvent is posted.
                trigger.setDoorControlMode(viewModel.getDoorControlMode());
                viewModel.getDoorControlMode();
                btDevice.setGateState(4);
                btDevice.setDeviceName(viewModel.getDoorName());
                tw.evvedor.model.wrapper.BackendRestCmdModel.requestModifyDevName(btDevice.getUuid(), btDevice.getDisplayName(), null);
                btDevice.setProduct(trigger);
                PKApplication.getInstance().setBtConnection(btDevice);
                dismissWaitingDialog(null);
                EventBus.getDefault().post(new PtDeviceAddEvent());
            } else {
                dismissWaitingDialog(null);
            }
        } else {
            dismissWaitingDialog(null);
            showRetryDialog();
        }
    }

    public final void requestRelaysSetting() {
        // Sends the uid with the view model's current mode. The lambda passes the backend reply on
        // to onRelaysSettingSet.
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestRelaysSettingForMode(uid, viewModel.getDoorControlMode(),
                event -> onRelaysSettingSet(event));
    }

    /**
     * Builds the device's function string, converts it against the product and writes the result
     * back. When conversion returns null, the mode's default parameters are written instead; they
     * are computed first so they are ready for that case. The device's WRITE FUNCTION reply then
     * continues the flow in onMessageEvent.
     */
    public final void updateDeviceParameters() {
        PKDevice btDevice = PKApplication.getDeviceByUid(uid);
        if ((btDevice == null) || !btDevice.getProductOrCreate().isRelayTrigger()
                || (viewModel == null)) {
            Debug.invalidPrecondition();
            return;
        }

        RelaysTrigger product = (RelaysTrigger) btDevice.getProductOrCreate();

        String defaultParameters = viewModel.getDoorControlMode().getDefaultParameters(product);
        String s = product.convertFromUARTParameters(btDevice.buildFunctionString());
        if (s == null) {    // 不合法參數, 修正後再送
            btDevice.writeFunction(defaultParameters);
        } else {
            btDevice.writeFunction(s);
        }
    }

    /**
     * drawableId indexes animationFiles, so valid values are 0 to 16. Any other value throws
     * ArrayIndexOutOfBoundsException before the animation is changed.
     */
    public final void playAnimation(int drawableId) {
        String fileName = animationFiles[drawableId];
        animationView.setAnimation(fileName);
        animationView.playAnimation();
    }

    public final void showModeDialog() {
        if ((modeDialog != null) && modeDialog.isVisible())
            return;
        // Only called in independent mode, so the cast holds. The positive button sets power type
        // 2 and the neutral button sets type 1.
        RelaysTrigger.IndependentControlMode independentControlMode = (RelaysTrigger.IndependentControlMode) viewModel.getDoorControlMode();
        modeDialog = (DialogMessage) DialogMessage.create().setTitleText(getString(R.string.relay_trigger_selected_4_door_warning))
                .setSubTitle(String.format(getString(R.string.relay_trigger_selected_4_door_warning_description), getDoorTypeName(independentControlMode.getDoorSetting().getDoorType())))
                .setPositiveButton(getString(R.string.relay_trigger_warning_power_type2_description),
                        view -> onPowerType2Selected(independentControlMode, view))
                .setNeutralButton(getString(R.string.relay_trigger_warning_power_type1_description),
                        view -> onPowerType1Selected(independentControlMode, view));
        modeDialog.showDialog(getChildFragmentManager());
        // Making the dialog non-cancelable means back presses and outside taps do not close it, so
        // the user has to pick a power type.
        modeDialog.setCancelable(false);
    }

    /**
     * The two handlers differ only in the power type value. Each stores the changed mode in the
     * view model before updateDeviceParameters reads it, then closes the dialog.
     */
    private void onPowerType1Selected(RelaysTrigger.IndependentControlMode independentControlMode,
                                      View view) {
        independentControlMode.setPowerType(1);
        viewModel.setDoorControlMode(independentControlMode);

        updateDeviceParameters();
        modeDialog.dismissAllowingStateLoss();
    }

    private void onPowerType2Selected(RelaysTrigger.IndependentControlMode independentControlMode,
                                      View view) {
        independentControlMode.setPowerType(2);
        viewModel.setDoorControlMode(independentControlMode);

        updateDeviceParameters();
        modeDialog.dismissAllowingStateLoss();
    }

    public final void showRetryDialog() {
        // The backend callback can arrive after the fragment has paused. In that case no retry
        // dialog is shown.
        if (!isResumed()) {
            Debug.invalidPrecondition();
            return;
        }

        if ((retryDialog != null) && retryDialog.isVisible())
            return;

        retryDialog = (DialogMessage) DialogMessage.create().setTitleText(getString(R.string.detect_gate_type_failure_title))
                .setMessage(getString(R.string.detect_gate_type_failure_description_2))
                .setPositiveButton(getString(R.string.detect_gate_type_failure_repair_btn_label),
                        view -> onRetryClicked(view))
                .setNegativeButton(getString(R.string.detect_gate_type_failure_cancel_btn_label),
                        view -> onCancelClicked(view));
        retryDialog.showDialog(getChildFragmentManager());
    }

    /**
     * Cancel posts the same PtDeviceAddEvent as a successful save, but without storing the mode on
     * the device.
     */
    private void onCancelClicked(View view) {
        retryDialog.dismissAllowingStateLoss();

        EventBus.getDefault().post(new PtDeviceAddEvent());
    }

    /**
     * Retry sends the same view model mode again, without reading the gate status first.
     */
    private void onRetryClicked(View view) {
        retryDialog.dismissAllowingStateLoss();
        requestRelaysSetting();
    }

    /**
     * Starts the status check. The waiting dialog stays up until the RS branch of onMessageEvent
     * closes it, either in its early return or through the backend callback.
     */
    private void onRefreshClicked(View view) {
        showWaitingDialog(null);

        PKDevice btDevice = PKApplication.getDeviceByUid(uid);
        if ((btDevice != null) && btDevice.getProductOrCreate().isRelayTrigger()) {
            btDevice.readGateStatus();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering in onStart and unregistering in onStop limits UART handling to the time the
        // fragment is started. The isRegistered checks avoid the error EventBus raises on a
        // duplicate registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // actionButton was found in onCreateView, which runs before this method, so it is non-null
        // here.
        actionButton.setOnClickListener(v -> onRefreshClicked(v));
    }

    /**
     * Maps the mode's door type string to a localized name. An unknown type is logged and shown as
     * the raw string.
     */
    public final String getDoorTypeName(String doorType) {
        switch (doorType) {
            case "GARAGE_GATE":
                return getString(R.string.door_type_garage);
            case "SLIDING_GATE":
                return getString(R.string.door_type_slidaway);
            case "SWING_GATE":
                return getString(R.string.door_type_swing);
            default:
                Debug.invalidPrecondition();
                return doorType;
        }
    }

    /**
     * Asset file names that playAnimation looks up by index. onCreateView passes fixed indices, so
     * reordering or removing entries changes which animation each mode plays.
     */
    public static String[] animationFiles = {
            "cycle_one.json",   // 0 一門
            "cycle_one_2.json", // 1 一門
            "cycle_one_3.json", // 2 一門
            "cycle_one_plugspring.json",    // 3 一門
            "cycle_one_plugspring_2.json",  // 4 一門
            "cycle_one_plugspring_3.json",  // 5 一門
            "cycle_three.json", // 6 三門
            "cycle_three_plugspring.json",  // 7 三門
            "cycle_two.json",   // 8 二門
            "cycle_two_2.json", // 9 二門
            "cycle_two_3.json", // 10 二門
            "cycle_two_plugspring.json",    // 11 二門
            "cycle_two_plugspring_2.json",  // 12 二門
            "cycle_two_plugspring_3.json",  // 13 二門
            "normal_none.json", // 14 四門
            "normal_plus_sensor.json",  // 15 四門
            "normal_plus_spring.json",  // 16 四門
    };
}
