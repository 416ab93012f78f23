/*
 * Screen for handing a device's owner or manager role to another user. onCreate resolves the
 * device from the "Uid" argument and leaves the screen when the device or its connection is
 * missing. onCreateView sets the description from the device priority and starts with the send
 * button disabled. The button is enabled only when the agree checkbox is checked and a manager has
 * been picked from DialogPermissionTransfer. Sending goes through a confirm dialog and then
 * requestPermissionTransferByOwner, and a 201 reply reloads the device list and leaves the screen.
 */
package tw.evvedor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.lanmeto.log.Debug;

public class FragmentPermissionTransfer extends FragmentBasic {
    Context context;
    private Unbinder unbinder;

    @BindView(R.id.textView__Fragment_Change_Machine_Owner)
    TextView tvChangeOwnerDescription;

    @BindView(R.id.button__Fragment_Change_Machine_Owner__SendRequest)
    Button btnSendPermissionTransfer;

    @BindView(R.id.imageButton__Fragment_Change_Machine_Owner__SelectManager)
    ImageView btnSelectManager;

    @BindView(R.id.checkbox_Fragment_Change_Machine_Owner__Agree)
    CheckBox cbChangeOwnerAgree;

    @BindView(R.id.editText__Fragment_Change_Machine_Owner__SelectManager)
    EditText etSelectManager;

    // 設備連線物件
    IConnection connection = null;

    // 設備資料
    PKDevice device = null;

    /**
     * Read back from the arguments in onCreate and onCreateView, because these fields do not
     * survive the fragment being recreated.
     */
    private String uid;
    private int productIndex;
    private boolean agreed = false;
    /**
     * Always recomputed as agreed && managerSelected by both the checkbox listener and
     * onManagerSelected; onConfirmTransfer reads it before sending.
     */
    private boolean canSend = false;
    private boolean managerSelected = false;
    /**
     * Filled by onManagerSelected and used in the confirm dialog text and in the transfer request.
     */
    private String selectedManagerName = "";
    private String selectedManagerId = "";

    public FragmentPermissionTransfer() {
    }

    public FragmentPermissionTransfer(final String uid, final int productIndex) {
        this.uid = uid;
        this.productIndex = productIndex;
    }

    /**
     * The "Uid" and "Product Index" keys must match the ones read in onCreate and onCreateView,
     * since the arguments Bundle is what survives recreation.
     */
    public static FragmentPermissionTransfer newInstance(final String uid, final int productIndex) {
        final Bundle args = new Bundle();
        args.putString("Uid", uid);
        args.putInt("Product Index", productIndex);
        final FragmentPermissionTransfer fragment = new FragmentPermissionTransfer(uid, productIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, device is set to null below, so the null check that follows also
        // leaves the screen and returns.
        if (getArguments() != null) {
            uid = getArguments().getString("Uid");
        } else {
            Debug.invalidPrecondition();
            getActivity().onBackPressed();
        }

        if (getArguments() != null) {
            device = PKApplication.getDeviceByUid(uid);
        } else {
            device = null;
        }
        if ( device == null) {
            getActivity().onBackPressed();
            return;
        }
        Debug.logVerbose("進入設備相關設定頁__DevicePriority = "+device.getPriority());

        // The assignment inside the condition stores the connection. When it is null the screen is
        // left, but onCreate has already finished its setup.
        if ((connection = device.getConnection()) == null) {
            Debug.invalidPrecondition();
            getActivity().onBackPressed();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_machine_owner, container, false);
        unbinder = ButterKnife.bind(this, view);

        context = inflater.getContext();

        if (getArguments() != null) {
            // productIndex falls back to 1 when the key is absent.
            uid = getArguments().getString("Uid", null);
            productIndex = getArguments().getInt("Product Index", 1);
        } else {
            Debug.invalidPrecondition();
            getActivity().onBackPressed();
        }
        EventBus
            .getDefault()
            .post(new PtFragmentTitleUpdate(getString(R.string.FragmentPermissionTransfer_title)));
        // Priority 3 inserts the owner wording and 2 the manager wording; any other priority keeps
        // the layout's text.
        if(device.getPriority() == 3){
            tvChangeOwnerDescription.setText(getString(R.string.FragmentPermissionTransfer_dialog_title, getString(R.string.FragmentChangePermission_permission_owner).toUpperCase()));
        }else if(device.getPriority() == 2){
            tvChangeOwnerDescription.setText(getString(R.string.FragmentPermissionTransfer_dialog_title, getString(R.string.FragmentChangePermission_permission_manager).toUpperCase()));
        }
        // The manager field is disabled, so a manager can only be chosen through the dialog. The
        // button starts disabled with the grey background until both conditions hold.
        etSelectManager.setEnabled(false);
        btnSendPermissionTransfer.setEnabled(false);
        btnSendPermissionTransfer.setBackgroundResource(R.drawable.bg_btn_change_owner_disabled);
        // For example, when the box is checked but no manager has been picked, canSend is false
        // and the button stays disabled and grey.
        cbChangeOwnerAgree.setOnCheckedChangeListener((buttonView, isChecked) -> {
            agreed = isChecked;
            canSend = agreed && managerSelected;
            btnSendPermissionTransfer.setEnabled(canSend);
            btnSendPermissionTransfer.setBackgroundResource(canSend ? R.drawable.selector_button : R.drawable.bg_btn_change_owner_disabled);
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Has no id here; the binding class attaches this handler to the send button.
     */
    @OnClick
    public void onSendRequestClick() {
        showConfirmDialog();
    }

    /**
     * Has no id here; the binding class attaches this handler to the select-manager image.
     */
    @OnClick
    public void onManagerSelectClick() {
        showManagerSelectDialog();
    }

    /**
     * Title and message are filled with the selected manager's name and id. The negative button
     * only dismisses; the positive button runs onConfirmTransfer.
     */
    private void showConfirmDialog() {
        final DialogMessage dialog = DialogMessage.create();
        dialog.setTitleText(getString(R.string.FragmentPermissionTransfer_dialog_ask_title, selectedManagerName))
            .setMessage(getString(R.string.FragmentPermissionTransfer_dialog_ask_description, selectedManagerName, selectedManagerId))
            .setNegativeButton(getString(R.string.General_negative), v -> dismissDialog(dialog, v))
            .setPositiveButton(getString(R.string.General_positive), v -> onConfirmTransfer(dialog, v))
            .showDialog(getChildFragmentManager());
    }

    private static void dismissDialog(final DialogMessage dialogMessage, View view) {
        if (dialogMessage != null) {
            dialogMessage.dismissAllowingStateLoss();
        }
    }

    /**
     * Sends only when canSend is true, passing uid, the literal 2 and the manager name. The reply
     * goes to onTransferResponse, and the dialog is dismissed either way.
     */
    private void onConfirmTransfer(final DialogMessage dialogMessage, View view) {
        if (canSend) {
            tw.evvedor.model.wrapper.BackendRestCmdModel.requestPermissionTransferByOwner(uid, 2, selectedManagerName, callbackEvent -> {
                onTransferResponse(callbackEvent);
            });
        }
        if (dialogMessage != null) {
            dialogMessage.dismissAllowingStateLoss();
        }
    }

    private void onTransferResponse(final BackendRestCmdModel.PermissionTransferCallbackEvent callbackEvent) {
        // Only 201 counts as success. The device list is reloaded, a message is shown and closed
        // after 2000 ms, then the screen is left; a user who went back before the reply has left it
        // already and gets only the reload. Any other code does nothing.
        if (callbackEvent.getResponse().code() == 201) {
            tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceList(null);
            if (!isAdded()) {
                return;
            }
            final DialogMessage dialogMessage = DialogMessage.create();
            dialogMessage.setMessage(getContext().getString(R.string.FragmentPermissionTransfer_send_success));
            dialogMessage.showDialog(getChildFragmentManager());
            new Handler().postDelayed(() -> {
                dismissAndGoBack(dialogMessage);
            }, 2000);
        }
    }

    private void dismissAndGoBack(final DialogMessage dialogMessage) {
        // The screen is left only when a dialog was passed in and the page is still shown: a user
        // who went back within the 2000 ms has left it already.
        if (dialogMessage != null && isAdded()) {
            dialogMessage.dismissAllowingStateLoss();
            getActivity().onBackPressed();
        }
    }

    /**
     * The dialog is built for this screen's device, and its confirm callback returns the chosen
     * manager's name and id.
     */
    private void showManagerSelectDialog() {
        final DialogPermissionTransfer dialogPermissionTransfer = DialogPermissionTransfer.newInstance(device);
        dialogPermissionTransfer.setConfirmClick((managerName, managerId) -> {
            onManagerSelected(managerName, managerId);
        });
        dialogPermissionTransfer
            .setShowCancelIcon(true)
            .showDialog(getChildFragmentManager());
    }

    /**
     * Stores the selection, shows the name in blue in the disabled field, then recomputes canSend
     * exactly as the checkbox listener does.
     */
    private void onManagerSelected(final String managerName, final String managerId) {
        selectedManagerName = managerName;
        selectedManagerId = managerId;
        etSelectManager.setText(managerName);
        etSelectManager.setTextColor(getContext().getResources().getColor(R.color.colorBlueNew));
        managerSelected = true;
        canSend = agreed && managerSelected;
        btnSendPermissionTransfer.setEnabled(canSend);
        btnSendPermissionTransfer.setBackgroundResource(canSend ? R.drawable.selector_button : R.drawable.bg_btn_change_owner_disabled);
    }
}
