/*
 * Drives pairing of a new remote (mode 0) or sensor card (mode 1) with the device found by uid. A
 * click on the start button sends the learn command. Replies then arrive as PtUartResponseEvent
 * over EventBus, but only while the fragment is started, and move the flow through waiting, status
 * polling, and success or failure dialogs. On success the user confirms or names the item, and
 * that name is uploaded to the backend with the id taken from the reply. learnBits, mirrored into
 * the arguments Bundle, records which slots are taken and decides whether the button stays
 * enabled.
 */
package tw.evvedor.remoteControlManagement;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.backend.RequestRemoteUpdate;
import tw.selvitro.model.events.PtUartResponseEvent;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.model.product.accessories.RelaysTrigger;
import tw.evvedor.DialogMessage;
import tw.evvedor.FragmentBasic;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.Utility.TextUtility;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.lanmeto.log.Debug;

public class FragmentAddNewController extends FragmentBasic {
    // uid
    public String uid;
    /**
     * Looked up by uid in onCreateView; every device call below needs onCreateView to have run
     * first.
     */
    public PKDevice device;
    /**
     * Defaults to 1. It is the learn id when the door radio is checked or no free slot exists, and
     * it is also the door index passed to resolveDoorName.
     */
    public int productIndex = 1;
    /*
     * 0: 遙控器學習
     * 1: sensor 設備學習
     * */
    public int mode;
    /**
     * Set only by resolveDoorName on relay-trigger-2 devices, and shown in the door success title.
     */
    public String doorName;
    public String learnBits;
    public int enableDoors = 0;
    /**
     * Assigned when the rename dialog inflates its layout in setupSensorNameView; both rename
     * buttons read it.
     */
    public EditText sensorNameEdit;
    public EditText hiddenEdit;
    public Unbinder unbinder;
    @BindView(R.id.rbGeneratedCard)
    RadioButton rbDoorName;
    @BindView(R.id.btnStartRemoteLearn)
    Button btnStartRemoteLearn;
    @BindView(R.id.imgRemoteLearn)
    ImageView imgRemoteLearn;
    @BindView(R.id.tvAddControllerHint)
    TextView tvAddControllerHint;
    @BindView(R.id.tvSelectDeviceHint)
    TextView tvSelectDeviceHint;
    @BindView(R.id.tvStartToLearn)
    TextView tvStartToLearn;
    @BindView(R.id.clSelectDeviceToPair)
    ConstraintLayout clSelectDeviceToPair;

    /**
     * learnBits holds one character per slot, where '0' marks a free slot. enableDoors is the
     * index where the free-slot search starts. newInstance also puts these three values into the
     * arguments, so they survive recreation.
     */
    public FragmentAddNewController() {
    }

    public FragmentAddNewController(int learnMode, String changeRemoteId, int passRemoteId) {
        this.mode = learnMode;
        this.learnBits = changeRemoteId;
        this.enableDoors = passRemoteId;
        Debug.w("遙控器 enableDoors = " + passRemoteId);
    }

    /**
     * These keys must match the ones read in onCreateView and rewritten in
     * showLearnedSensorDialog.
     */
    public static FragmentAddNewController newInstance(int learnMode, String uid, int index, String changeRemoteId, int passRemoteId) {
        Bundle arguments = new Bundle();
        arguments.putString("Uid", uid);
        arguments.putInt("Product Index", index);
        arguments.putInt("Learn Mode", learnMode);
        arguments.putString("Learn Bits", changeRemoteId);
        arguments.putInt("Enable Doors", passRemoteId);

        FragmentAddNewController controller = new FragmentAddNewController(learnMode, changeRemoteId, passRemoteId);
        controller.setArguments(arguments);

        return controller;
    }

    /**
     * 獲取Door Name
     */
    public final String resolveDoorName(PKDevice device, int pairDoorIndex) {
        // For relay-trigger-2 devices, the name comes from the door control mode by index and is
        // also cached in doorName. An empty string is returned when the mode or the name is
        // missing, and other devices give their display name.
        if (device.isRelayTrigger2()) {
            RelaysTrigger.DoorControlMode doorControlMode = device.getProductOrCreate().isRelayTrigger() ? ((tw.evvedor.product.accessories.RelaysTrigger) device.getProductOrCreate()).getDoorControlMode() : null;
            if (doorControlMode == null) {
                return "";
            }
            String doorDisplayName = doorControlMode.getDoorName(pairDoorIndex);
            if (doorDisplayName == null) {
                return "";
            }
            doorName = doorDisplayName;
            return doorDisplayName;
        } else {
            return device.getDisplayName();
        }
    }


    /**
     * Example: learnBits "1101" with enableDoors 0 gives indexOf 2, so the id is 3. "1111" gives
     * -1, so the id is 0, which falls back to productIndex. A checked door radio skips the search
     * entirely.
     */
    public int getLearnId() {
        if (learnBits == null) {
            return -1;
        }
        // 預設透編號註冊
        int learnId = productIndex;
        if (!rbDoorName.isChecked()) {
            // index為0的都是空位
            int index = learnBits.indexOf("0", enableDoors);
            // indexOf沒找到會回-1，根據indexOf()搜尋到的結果回傳値+1 作為 註冊ID
            learnId = index + 1;
            // 找不到空位註冊就會變成productIndex了
            if (learnId == 0) {
                learnId = productIndex;
            }
        }
        Debug.w("遙控器 sensor 學習中 id = " + learnId);
        return learnId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_new_controller, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        setHasOptionsMenu(true);

        // Values in the arguments win. mode, learnBits and enableDoors keep their constructor
        // values when a key is absent.
        Bundle arguments = getArguments();
        uid = arguments.getString("Uid");
        productIndex = arguments.getInt("Product Index", 1);
        mode = arguments.getInt("Learn Mode", mode);
        learnBits = arguments.getString("Learn Bits", learnBits);
        enableDoors = arguments.getInt("Enable Doors", enableDoors);

        device = PKApplication.findDevice(uid);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtUartResponseEvent event) {
        // Replies from other devices share the bus and are ignored here.
        if (!event.getUUID().equals(uid)) return;

        String command = event.getCommand();
        Debug.w("遙控器學習_command = " + command);

        // A remote-learn ack shows a waiting dialog for a fixed 10 s and then restores the start
        // button; this branch waits for no completion reply.
        if (command.contains("ACK REMOTE LEARN")) {
            showWaitingDialogWithMessage(null, getString(R.string.wait_for_remote_pairing));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissWaitingDialog(dialog -> Debug.w("遙控器 關閉dialog"));
                    refreshUi();
                }
            }, 10 * 1000);

        } else if (command.contains("SENSOR LEARNING")) {
            // 已進入學習模式，等待註冊
            Debug.w("遙控器 SENSOR LEARNING");
            // Each SENSOR LEARNING reply schedules another status request 1.5 s later. This keeps
            // polling until COMPLETE or FAIL arrives.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    device.requestSensorLearnStatus();
                }
            }, 1500);
        } else if (command.contains("SENSOR LEARN COMPLETE")) {
            // learning success
            Debug.w("遙控器 learning complete" + command);
            // The segment after the first '=' is the learned id that is passed on to the upload.
            String ack = command.split("=")[1];
            // The radio state at reply time picks the door flow or the named-sensor flow; each
            // opens after the waiting dialog closes.
            if (rbDoorName.isChecked()) {
                dismissWaitingDialog(dialog -> onLearnedDoorDismiss(ack, dialog));
            } else {
                dismissWaitingDialog(dialog -> onLearnedSensorDismiss(ack, dialog));
            }
        } else if (command.contains("SENSOR LEARN FAIL")) {
            // learning failed
            Debug.w("遙控器 learning failed");
            dismissWaitingDialog(dialog -> onLearnFailDismiss(dialog));
        }
    }

    private void onLearnFailDismiss(DialogInterface dialog) {
        showLearnFailDialog();
    }

    public void showLearnFailDialog() {
        // learning fail
        DialogMessage failDialog = DialogMessage.create();
        failDialog.setTitleText(getString(R.string.success_learn_fail))
                .setMessage(getString(R.string.reminder_try_again))
                .setPositiveButton(getString(R.string.confirm), view -> onInfoConfirm(failDialog, view))
                .showDialog(getChildFragmentManager());
    }

    /**
     * Static, so it uses only the dialog it is given.
     */
    public static void onInfoConfirm(DialogMessage failDialog, View view) {
        if (failDialog != null) {
            failDialog.dismiss();
        }
    }

    private void onLearnedSensorDismiss(String ack, DialogInterface dialog) {
        showLearnedSensorDialog(ack);
    }

    /**
     * Marks the learned slot as taken. For example, learnId 3 on "1101" gives "1111", and learnId
     * 1 sets the first character.
     */
    public void showLearnedSensorDialog(String ack) {
        // phoneLearn success, rename item
        final int learnId = getLearnId();
        final String defaultName = getString(R.string.nfc_card) + " " + learnId;
        StringBuilder stringBuilder = new StringBuilder(learnBits);
        stringBuilder.setCharAt((learnId - 1), '1');
        learnBits = stringBuilder.toString();
        // Storing the string back means a fragment recreated from its arguments still sees this
        // slot as used.
        if (getArguments() != null) getArguments().putString("Learn Bits", learnBits);

        DialogMessage dialogMessage = DialogMessage.create();
        dialogMessage.setTitleText(getString(R.string.set_name))
                .setSubTitle(getString(R.string.set_name_hint))
                .setCustomerLayout(R.layout.fragment_remote_controller_rename, view -> setupSensorNameView(defaultName, view))
                .setPositiveButton(getString(R.string.ok), view -> onSensorNameConfirm(ack, dialogMessage, view))
                .setNegativeButton(getString(R.string.cancel), view -> onSensorNameCancel(ack, dialogMessage, view))
                .showDialog(getChildFragmentManager());
    }

    private void onSensorNameCancel(String ack, DialogMessage dialogMessage, View view) {
        // Cancel still uploads, using the edit text, which holds the default name unless the user
        // changed it.
        uploadRemoteData(ack, String.valueOf(sensorNameEdit.getText()));

        if (dialogMessage != null) {
            dialogMessage.dismiss();
        }

        // The UI is refreshed only when every slot is taken, which leaves the start button
        // disabled.
        if (!learnBits.contains("0")) {
            Toast.makeText(getContext(), getContext().getString(R.string.add_max_controller), Toast.LENGTH_LONG).show();
            refreshUi();
        }
    }

    private void onSensorNameConfirm(String ack, DialogMessage dialogMessage, View view) {
        Debug.w("遙控器 sensor rename to : " + sensorNameEdit.getText());
        uploadRemoteData(ack, String.valueOf(sensorNameEdit.getText()));

        if (dialogMessage != null) {
            dialogMessage.dismiss();
        }
        refreshUi();
    }

    /**
     * The hidden field stays out of view. The name field is prefilled with the default name and
     * gets the keyboard.
     */
    private void setupSensorNameView(String defaultName, View view) {
        hiddenEdit = view.findViewById(R.id.etHidden);
        hiddenEdit.setVisibility(View.GONE);
        sensorNameEdit = view.findViewById(R.id.etNewName);
        sensorNameEdit.setText(defaultName);
        TextUtility.showSoftKeyboard(sensorNameEdit);
    }

    private void onLearnedDoorDismiss(String ack, DialogInterface dialog) {
        showLearnedDoorDialog(ack);
    }

    public void showLearnedDoorDialog(String ack) {
        final DialogMessage dialogMessage = DialogMessage.create();
        dialogMessage.setTitleText(getString(R.string.add_door_controller_ok, doorName))
                .setPositiveButton(getString(R.string.ok), view -> onDoorConfirm(ack, dialogMessage, view))
                .setNegativeButton(getString(R.string.cancel), view -> onDoorCancel(ack, dialogMessage, view))
                .showDialog(getChildFragmentManager());
    }

    private void onDoorCancel(String ack, DialogMessage dialogMessage, View view) {
        // The uploaded name comes from productIndex, not from the learned id.
        uploadRemoteData(ack, resolveDoorName(device, productIndex));

        if (dialogMessage != null) {
            dialogMessage.dismiss();
        }
    }

    private void onDoorConfirm(String ack, DialogMessage dialogMessage, View view) {
        uploadRemoteData(ack, resolveDoorName(device, productIndex));

        if (dialogMessage != null) {
            dialogMessage.dismiss();
        }
        refreshUi();
    }

    @OnClick(R.id.btnStartRemoteLearn)
    public void onStartRemoteLearnClick() {
        // Mode 0 hides the button until the ACK branch's delayed refreshUi shows it again.
        if (mode == 0) {
            tvStartToLearn.setVisibility(View.VISIBLE);
            btnStartRemoteLearn.setVisibility(View.GONE);
            device.remoteLearn();
        } else if (mode == 1) {
            // Mode 1 sends the learn id and immediately asks for status, which starts the polling
            // loop. The waiting dialog stays open until a COMPLETE or FAIL reply dismisses it.
            device.learnGateSensor(getLearnId());
            restartLearning();
            Debug.w("遙控器 Sensor Learn Click");
            showWaitingDialogWithMessage(null, getString(R.string.please_press_button_until_led_blue));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // After unregistering, replies arriving while the fragment is stopped are not delivered to
        // it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Mode 0 hides the pairing selection. Mode 1 switches the image and texts to card pairing
        // and labels the radio with the door name.
        if (mode == 0) {
            clSelectDeviceToPair.setVisibility(View.GONE);
            EventBus.getDefault().post(new PtFragmentTitleUpdate(getString(R.string.remote_title)));
        } else if (mode == 1) {
            imgRemoteLearn.setImageResource(R.drawable.ic_card_pair);
            tvAddControllerHint.setText(getString(R.string.such_as_card_use_method));
            btnStartRemoteLearn.setText(getString(R.string.add_contact_card));
            String newName = getString(R.string.door) + ": " + resolveDoorName(device, productIndex);
            rbDoorName.setText(newName);
            EventBus.getDefault().post(new PtFragmentTitleUpdate(getString(R.string.add_card)));
        }
    }


    public void restartLearning() {
        device.requestSensorLearnStatus();
    }

    /**
     * Shows the start button again in place of the learning text, and turns it off once learnBits
     * has no free slot left. It runs from a delayed callback too, after the views may be unbound.
     */
    public void refreshUi() {
        if (btnStartRemoteLearn == null) return;
        tvStartToLearn.setVisibility(View.GONE);
        btnStartRemoteLearn.setVisibility(View.VISIBLE);
        btnStartRemoteLearn.setEnabled(learnBits == null || learnBits.contains("0"));
    }

    /**
     * 呼叫後台API上傳資料
     */
    public void uploadRemoteData(String ack, String name) {
        ArrayList<RequestRemoteUpdate> requestRemoteUpdates = new ArrayList<>();
        // Exactly one record is sent, and the ack is used both as its id and inside its
        // RemoteData.
        RequestRemoteUpdate.RemoteData remoteData = new RequestRemoteUpdate.RemoteData(ack, "8", "", "", "", "");
        requestRemoteUpdates.add(new RequestRemoteUpdate(uid, ack, name, remoteData));
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestRemoteUpdate(requestRemoteUpdates, new BackendRestCmdModel.IRemoteUpdateCallbackEventHandleInUIThread() {
            @Override
            public void onFinished(BackendRestCmdModel.RemoteUpdateCallbackEvent event) {
                // This line is logged on every finish, whatever the outcome; the event is then
                // handed to checkResponseWithDefault.
                Debug.w("U212 遙控器 RemoteUpdate Response, 備份成功");
                HttpURLConnectionModel.checkResponseWithDefault(PKApplication.getInstance(), event, null);
            }
        });
    }
}
