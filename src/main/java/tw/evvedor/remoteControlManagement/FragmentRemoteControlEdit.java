/*
 * Edits one paired remote or sensor of a device. It shows the item's name and its A–D function-key
 * slots, lets the user remap slots, choose two or four keys, rename, save or clear the item, and
 * sends the matching commands both to the device and to the backend. The constructor picks a
 * ControlType from the item's type code, and onViewCreated, or a retry through
 * showLayoutForControlType, uses it to choose one of three layouts. The controller layout builds
 * the adapter and asks the device for its function list. The reply arrives as a
 * PtUartResponseEvent over EventBus, which is registered only between onStart and onStop, and
 * fills the index-aligned functionNames and functionCodes lists that the picker dialog and
 * onOptionSelected share. Slot edits stay in remoteItem's function-code string until onSaveClick
 * sends it.
 */
package tw.evvedor.remoteControlManagement;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import tw.evvedor.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.backend.RequestRemoteDelete;
import tw.selvitro.model.backend.RequestRemoteUpdate;
import tw.selvitro.model.events.PtUartResponseEvent;
import tw.selvitro.model.product.accessories.RelaysTrigger;
import tw.evvedor.DialogMessage;
import tw.evvedor.FragmentBasic;
import tw.evvedor.FragmentWebView;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.evvedor.inAppPurchase.FragmentRemoteFunctionPremiumMain;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.wrapper.BackendRestCmdModel;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.lanmeto.log.Debug;

/**
 * Acts as the DialogRemoteFunction.OptionListener, so the function picker opened from a key button
 * reports the chosen slot and list position back to onOptionSelected.
 */
public class FragmentRemoteControlEdit extends FragmentBasic implements DialogRemoteFunction.OptionListener{

    // 遙控器功能列表
    public ArrayList<String> functionNames = new ArrayList<>();
    /**
     * Index-aligned with functionNames: each reported code and its display name are appended in
     * the same step, so a picker position selects the matching code here.
     */
    public ArrayList<String> functionCodes = new ArrayList<>();

    // Adapter
    public RemoteControlEditAdapter adapter;

    // Attribute
    public boolean hasPremium = false;
    /**
     * Both purchase flags are read from stored preferences in onViewCreated. hasPremium decides
     * whether key buttons can open the picker and whether the premium button shows;
     * hasOpenCodeUnlocked decides which layout an open-code remote gets.
     */
    public boolean hasOpenCodeUnlocked = false;
    public String uuid;
    /**
     * Looked up from uuid in the constructor and left null when uuid is null; every device command
     * here (add, delete, read function list) goes through it.
     */
    public PKDevice device;
    public RemoteItem remoteItem;
    /**
     * Starts true because the controller layout waits for the device's function list; while it
     * stays true, onBindViewHolder does not attach the picker to key buttons.
     */
    public boolean isLoading = true;                // 是否正在 Loading
    public int keyIndex;                            // 用於磁簧感測器的 key index
    public boolean readOnly;                        // 是否唯讀
    /**
     * Counts consecutive empty or "RS" device replies that triggered a re-request; it is capped at
     * three and reset to zero by any other reply.
     */
    public int retryCount = 0;

    /**
     * Chosen once in the constructor from the item's type code; codes other than those tested
     * there leave it null.
     */
    public ControlType controlType;

    // Layout - ConstraintLayout
    @BindView(R.id.cl_remote_number_of_keys)
    ConstraintLayout clRemoteNumberOfKeys;
    @BindView(R.id.cl_remote_name_area)
    ConstraintLayout clRemoteNameArea;

    // Layout - TextView
    @BindView(R.id.tv_key_function)
    TextView tvKeyFunction;
    @BindView(R.id.tv_number_of_keys)
    TextView tvNumberOfKeys;
    @BindView(R.id.tv_remote_name)
    TextView tvRemoteName;
    @BindView(R.id.tv_open_code_notice)
    TextView tvOpenCodeNotice;
    @BindView(R.id.tv_privacy_policy)
    TextView tvPrivacyPolicy;
    @BindView(R.id.tv_open_code_hint)
    TextView tvOpenCodeHint;

    // Layout - ImageView
    @BindView(R.id.img_open_code_hint)
    ImageView imgOpenCodeHint;
    @BindView(R.id.img_edit_lock)
    ImageView imgEditLock;

    // Layout - Button
    @BindView(R.id.btnClear)
    Button btnClear;
    @BindView(R.id.btnSave)
    Button btnSave;
    @BindView(R.id.btnPremium)
    Button btnPremium;
    @BindView(R.id.btnEditOpenCode)
    Button btnEditOpenCode;

    // Layout - RecyclerView
    @BindView(R.id.rv_function_list)
    RecyclerView rvFunctionList;

    // Layout - EditText
    @BindView(R.id.et_remote_name)
    EditText etRemoteName;
    // Layout - RadioGroup
    @BindView(R.id.rg_number_of_keys)
    RadioGroup rgNumberOfKeys;
    /**
     * Besides the on-screen key count, rbFourKeys decides at save time whether all four function
     * codes are sent or the last two are zeroed.
     */
    @BindView(R.id.rb_four_keys)
    RadioButton rbFourKeys;
    @BindView(R.id.rb_two_keys)
    RadioButton rbTwoKeys;

    // Layout - CheckBox
    public CheckBox checkBoxDeleteBackup;

    // Layout - ProgressBar
    @BindView(R.id.pb_progress)
    ProgressBar mProgressBar;

    /**
     * Released in onDestroyView so the bound view fields are not kept after the view hierarchy
     * goes away.
     */
    public Unbinder unbinder;

    public FragmentRemoteControlEdit(String uuid, int keyIndex, boolean readOnly, RemoteItem remoteItem) {
        this.uuid = uuid;
        this.remoteItem = remoteItem;
        this.keyIndex = keyIndex;
        this.readOnly = readOnly;

        // Type codes are compared as strings: "8" is a sensor, "2" a plain controller, and "3",
        // "4", "6", "7" or "9" an open-code controller.
        if (remoteItem.getType().equals("8")) {
            this.controlType = ControlType.Sensor;
        } else if (remoteItem.getType().equals("2")) {
            this.controlType = ControlType.Controller;
        } else if (remoteItem.getType().equals("3") ||
                    remoteItem.getType().equals("4") ||
                    remoteItem.getType().equals("6") ||
                    remoteItem.getType().equals("7") ||
                    remoteItem.getType().equals("9")) {
            this.controlType = ControlType.ControllerOpenCode;
        }

        if (this.uuid != null) {
            device = PKApplication.getDevice(uuid);
        }
    }

    /**
     * 取得「刪除備份」的 CheckBox
     */
    private void findDeleteBackupCheckBox(View view){
        // Not bound by ButterKnife because the checkbox lives in the clear dialog's custom layout;
        // it is assigned only when that layout is inflated, which must happen before deleteRemote
        // reads it.
        checkBoxDeleteBackup = view.findViewById(R.id.checkbox_delete_backup);
    }

    /* ------------------------------------------------------------------------
       Listener
       ------------------------------------------------------------------------
    */

    // Save
    @OnClick
    public void onSaveClick() {
        // Sensors (type "8") have no function codes, so only the backend name update below is sent
        // for them.
        if (!remoteItem.getType().equals("8")) {
            // 打遙控新增指令
            StringBuilder builder = new StringBuilder();
            if (rbFourKeys.isChecked()) {
                // The device command is the type code, serial and function-code string joined with
                // no separator; e.g. type "2", serial "ABCDE" and codes "0A0B0C0D" give
                // "2ABCDE0A0B0C0D".
                builder.append(remoteItem.getType()).append(remoteItem.getSerialNum()).append(remoteItem.getFunctionCodes());
            } else {
                String functionCodes = remoteItem.getFunctionCodes();
                // Two-key mode keeps everything but the last four characters and appends "0000",
                // clearing slots C and D; e.g. "0A0B0C0D" becomes "0A0B0000". The code string
                // needs at least four characters.
                int index = functionCodes.length() - 4;
                String substring = functionCodes.substring(0, index);
                String newFunctionCodes = substring + "0000";
                builder.append(remoteItem.getType()).append(remoteItem.getSerialNum()).append(newFunctionCodes);
            }

            Debug.logVerbose("遙控器 打電控指令 RC ADD," + builder);
            ArrayList<String> functionCodes = new ArrayList<String>();
            functionCodes.add(builder.toString());
            // The single command is wrapped in a list because addRemotes takes a batch.
            device.addRemotes(functionCodes);
        }

        // 打後台更新遙控指標
        ArrayList<RequestRemoteUpdate> remoteItemHttpSend = new ArrayList<>();

        // The backend receives the four slots as separate two-character codes cut from the
        // eight-character string at 0–2, 2–4, 4–6 and 6–8; sensors send no remote data at all.
        RequestRemoteUpdate.RemoteData remoteData;
        if (remoteItem.getType().equals("8")) {
            remoteData = null;
        } else {
            if (rbFourKeys.isChecked()) {
                String referenceCode = remoteItem.getFunctionCodes();
                remoteData = new RequestRemoteUpdate.RemoteData(remoteItem.getSerialNum(), remoteItem.getType(), referenceCode.substring(0,2), referenceCode.substring(2, 4), referenceCode.substring(4, 6), referenceCode.substring(6, 8));
            } else {
                String referenceCode = remoteItem.getFunctionCodes();
                // Mirrors the "0000" padding sent to the device, so backend and device hold the
                // same codes for two-key remotes.
                remoteData = new RequestRemoteUpdate.RemoteData(remoteItem.getSerialNum(), remoteItem.getType(), referenceCode.substring(0,2), referenceCode.substring(2, 4), "00", "00");
            }
        }

        // The name comes from the edit field's text; when the user typed nothing this is an empty
        // string, because the current name is shown only as a hint.
        remoteItemHttpSend.add(new RequestRemoteUpdate(uuid, remoteItem.getSerialNum(), etRemoteName.getText().toString(), remoteData));

        BackendRestCmdModel.requestRemoteUpdate(remoteItemHttpSend, new tw.selvitro.model.http.BackendRestCmdModel.IRemoteUpdateCallbackEventHandleInUIThread() {
            @Override
            public void onFinished(tw.selvitro.model.http.BackendRestCmdModel.RemoteUpdateCallbackEvent event) {
                Debug.logVerbose("U212 遙控器 RemoteUpdate Response");

                // A failed response check returns early, so the screen stays open and no success
                // toast shows.
                if (!HttpURLConnectionModel.checkResponseWithDefault(PKApplication.getAppContext(), event, null))
                    return;

                Toast.makeText(getContext(), getContext().getString(R.string.remote_save_sucess), Toast.LENGTH_LONG).show();
                // The screen is left only after the backend accepts the update; the device command
                // above is sent without waiting for any reply.
                refreshAfterUpdate(FragmentRemoteControlEdit.this);
            }
        });
    }

    // 更新完遙控器後呼叫
    public static void refreshAfterUpdate(FragmentRemoteControlEdit fragment) {
        // Both the update and the delete paths end by returning to the previous screen through
        // goBack.
        fragment.goBack();
    }

    // Clear
    @OnClick
    public void onClearClick() {
        // The dialog's positive button is Cancel and its negative button performs the clear; the
        // custom-layout callback captures the delete-backup checkbox.
        DialogMessage message = DialogMessage.create();
        message.setTitleText(getString(R.string.remote_clear_confirm))
                // 勾選刪除備份功能
                .setCustomerLayout(R.layout.layout_backup_delete_confirm_dialog, view -> findDeleteBackupCheckBox(view))
                .setSubTitle(getString(R.string.remote_clear_confirm_content))
                .setPositiveButton(getString(R.string.general_cancel), view -> dismissDialog(message, view))
                .setNegativeButton(getString(R.string.remote_clear), view -> deleteRemote(message, view))
                .showDialog(getChildFragmentManager());
    }

    // 確定刪除遙控器
    private void deleteRemote(DialogMessage message, View view) {
        Debug.logVerbose("遙控器 Delete Backup is check = " + checkBoxDeleteBackup.isChecked());

        ArrayList<String> functionCodes = new ArrayList<>();

        // Sensors are deleted by serial alone through deleteSensors; remotes are addressed by type
        // code plus serial through deleteRemotes, the same prefix used when adding them.
        if (remoteItem.getType().equals("8")) {
            functionCodes.add(remoteItem.getSerialNum());
            device.deleteSensors(functionCodes);
        } else {
            functionCodes.add(remoteItem.getType() + remoteItem.getSerialNum());
            device.deleteRemotes(functionCodes);
        }

        // With backup deletion checked, the dialog stays open and the screen is left only after
        // the backend confirms. Otherwise both happen right after the device command.
        if(checkBoxDeleteBackup.isChecked()) {
            // 傳 RequestRemoteDelete 至後台
            ArrayList<String> remoteIds = new ArrayList<String>();
            remoteIds.add(remoteItem.getSerialNum());
            BackendRestCmdModel.requestRemoteDelete(new RequestRemoteDelete(uuid, remoteIds), new tw.selvitro.model.http.BackendRestCmdModel.IRemoteDeleteCallbackEventHandleInUIThread() {
                @Override
                public void onFinished(tw.selvitro.model.http.BackendRestCmdModel.RemoteDeleteCallbackEvent event) {
                    Debug.logVerbose("U213 遙控器 RemoteDelete Response, 刪除成功");

                    if (!HttpURLConnectionModel.checkResponseWithDefault(PKApplication.getAppContext(), event, null))
                        return;
                    if (message != null) {
                        message.dismiss();
                        refreshAfterDelete(FragmentRemoteControlEdit.this);
                    }
                }
            });
        } else {
            if (message != null) {
                message.dismiss();
                refreshAfterDelete(FragmentRemoteControlEdit.this);
            }
        }
    }

    // 刪除遙控器後呼叫
    public static void refreshAfterDelete(FragmentRemoteControlEdit thisFragment) {
        thisFragment.goBack();
    }

    // 「高級功能包」按鈕的 Listener
    @OnClick
    public void onPremiumClick() {
        // Navigation works by posting a fragment-switch event, and its subscriber swaps in the
        // premium purchase screen.
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentRemoteFunctionPremiumMain.newInstance()));
    }

    /**
     * The cancel path only closes the dialog; nothing is sent to the device or backend.
     */
    public static void dismissDialog(DialogMessage message, View view) {
        if (message != null) {
            message.dismiss();
        }
    }

    /**
     * 隱私權政策按鈕的 Listener
     */
    @OnClick
    public void onPrivacyPolicyClick() {
        String url = "https://www.vendor.example/pages.php?pa=privacy_policy";
        // Uses the same title text that onViewCreated puts on tvPrivacyPolicy.
        String title = getString(R.string.personal_data_protection_act) + " & " +
                        getString(R.string.privacy_reference);
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(
                FragmentWebView.newInstance(title, url, R.color.white)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_remote_control_edit, container, false);
        // Binds the annotated view fields to the inflated layout; the returned Unbinder is kept
        // for onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        setHasOptionsMenu(false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null)
            unbinder.unbind();
    }

    /**
     * 處理電控回傳的 UART 指令
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtUartResponseEvent event) {
        // 若不是此裝置 UUID 的 UART 指令，則 return
        if (!event.getUUID().equals(this.uuid)) return;

        String command = event.getCommand();

        Debug.logVerbose("遙控器編輯_收到電控Response事件");

        // An empty reply rebuilds the layout, which for controller layouts calls refreshDevice
        // again, up to three times. After the third try the counter returns to zero and no further
        // retry is made for that reply.
        if(command.isEmpty()){
            if(retryCount < 3){
                Debug.logVerbose("遙控器編輯頁_收到command = null,  嘗試重新執行RC指令");
                retryCount += 1;
                showLayoutForControlType();
            }else{
                retryCount = 0;
            }
            return;
        }
        // An "RS" reply is retried the same way, but once the limit is reached the counter stays
        // at three, so later "RS" replies do not retry until some other reply resets it.
        if(command.contains("RS")){
            if(retryCount < 3){
                Debug.logVerbose("遙控器編輯頁_收到command = RS,  嘗試重新執行RC指令");
                retryCount += 1;
                showLayoutForControlType();
            }
            return;
        }
        // Any other reply ends the retry sequence.
        retryCount = 0;

        // 收到電控回傳的 RC FUNCTION 指令
        if (command.contains("ACK RC FUNCTION")) {
            Debug.logVerbose("遙控器command = " + command);
            // 解析收到的資料列表
            String[]  tokens = command.split(",", 3);
            // A split limit of 3 cuts only at the first two commas, so the third token holds the
            // whole remaining code list. E.g. "ACK RC FUNCTION,X,01,02" gives "ACK RC FUNCTION",
            // "X" and "01,02", which yields the codes "01" and "02".
            if (tokens.length == 3) {
                String parameter = tokens[2];
                String[] names = parameter.split(",");
                // Each code's name is resolved through RemoteFunctionMap. The lists are appended
                // to and never cleared here, so entries from earlier replies remain.
                for (String name : names) {
                    functionNames.add(getString(RemoteFunctionMap.getStringResId(name)));
                    functionCodes.add(name);
                    String functionName = getString(RemoteFunctionMap.getStringResId(name));
                    Debug.logVerbose("遙控器 FUNCTION : " + functionName);
                }
            }
            // Loading must be cleared before notifyDataSetChanged, because the rebind checks the
            // loading flag and only then attaches the picker to key buttons for premium users.
            setLoading(false);      // 停止 Loading
            // 更新功能列表
            adapter.notifyDataSetChanged();

        } else if (command.contains("ACK RC ADD")) {
            // 收到電控回傳的 RC ADD 指令
            Debug.logVerbose("遙控器command = " + command);
            // The device's acknowledgement of the add command sent by onSaveClick only produces a
            // toast.
            Toast.makeText(getContext(), getContext().getString(R.string.remote_add_sucess), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fragment 開始 / 回復時的動作:
     *
     *     - 註冊 EventBus
     */
    @Override
    public void onStart() {
        super.onStart();
        // Registration is guarded because onStart can run again after onStop; UART replies are
        // delivered only while the fragment is started.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Open-code remotes post no title update, so the title stays as it was.
        switch (controlType) {
            case Controller:
                EventBus.getDefault().postSticky(
                        new PtFragmentTitleUpdate(getString(R.string.bluetooth_remote_control)));
                break;
            case Sensor:
                EventBus.getDefault().postSticky(
                        new PtFragmentTitleUpdate(getString(R.string.remote_control_sensor)));
        }
    }

    /**
     * Fragment 停止 / 暫停時的動作:
     *
     *     - 釋放 EventBus
     */
    @Override
    public void onStop() {
        // Pairs with the registration in onStart, so no replies reach a stopped fragment.
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set remote name, or the masked remote ID, as hint
        if (remoteItem.getName() != null) etRemoteName.setHint(remoteItem.getName());
        else etRemoteName.setHint(maskRemoteId(remoteItem.getSerialNum()));

        // The purchase flags must be read before the layout switch below, because both the
        // controller layout and the open-code branch depend on them.
        hasPremium = SharedPreferencesDatabase.getInstance()
                        .getHasBoughtRemoteProduct(String.valueOf(7));
        hasOpenCodeUnlocked = SharedPreferencesDatabase.getInstance()
                .getHasBoughtRemoteProduct(String.valueOf(9));

        // If has premium, hide premium button.
        btnPremium.setVisibility(hasPremium ? View.GONE : View.VISIBLE);

        // Set notice text.
        String notice = getString(R.string.tt500_string) + "\n" +
                        getString(R.string.qr_code_string) + "\n" +
                        getString(R.string.make_sure_keycode_for_corretion_remote);
        tvOpenCodeNotice.setText(notice);

        // Set the text and underline the "Privacy Policy" in the notice section.
        String privacyPolicyAndReference = getString(R.string.personal_data_protection_act) + " & " +
                        getString(R.string.privacy_reference);
        tvPrivacyPolicy.setText(privacyPolicyAndReference);
        // Underlining is applied to the view's Paint rather than through styled text.
        underlineText(tvPrivacyPolicy);

        // Hide or show layouts according to `controlType`.
        switch (controlType) {
            // This is the same dispatch as showLayoutForControlType, which the reply handler calls
            // again for retries.
            case Controller:
                // Show controller layout
                showControllerLayout();
                break;
            case ControllerOpenCode:
                if (!hasOpenCodeUnlocked) {
                    // Show OpenCode locked layout
                    showOpenCodeLockedLayout();
                } else {
                    // Show controller layout
                    showControllerLayout();
                }
                break;
            case Sensor:
                // Show sensor layout
                showSensorLayout();
                break;
        }
    }

    public final void refreshDevice(){
        // Only sends the request; the answer comes back asynchronously through onMessageEvent.
        device.readRemoteFunctionList();
    }

    /**
     * 監聽 4 or 2顆 鍵選擇
     */
    public void initKeyCountListener(){
        // Four keys are selected before the listener is attached, so this initial choice does not
        // call updateKeyCount; the adapter already starts with four items.
        rgNumberOfKeys.check(R.id.rb_four_keys);
        rbFourKeys.setChecked(true);
        rgNumberOfKeys.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The four-key branch compares checkedId with a fixed integer id, while the
                // two-key branch uses R.id.rb_two_keys.
                if (checkedId == 2131362682) {
                    adapter.updateKeyCount(4);

                } else if (checkedId == R.id.rb_two_keys){
                    adapter.updateKeyCount(2);
                }
            }
        });
    }

    /* ------------------------------------------------------------------------
       Adapter
       ------------------------------------------------------------------------
    */

    public class RemoteControlEditAdapter extends RecyclerView.Adapter<RemoteControlEditAdapter.ViewHolder> {

        // ViewHolder
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public Button actionButton;

            public ViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_title);
                actionButton = itemView.findViewById(R.id.btn_action);
            }
        }

        // Display Item
        public class DisplayItem {
            /**
             * Changed later by updateItemLabel when a new function is picked for the slot.
             */
            public String label;                           // 功能選單顯示的 label
            public int iconRes;
            /**
             * Slot letter "A" to "D"; shown as the row title and used to find the slot in
             * updateItemLabel and onOptionSelected.
             */
            public String key;
            /**
             * May be null, which leaves the button without a click handler unless onBindViewHolder
             * replaces it.
             */
            public View.OnClickListener clickListener;

            public DisplayItem(String label, int iconRes, String key, View.OnClickListener clickListener) {
                this.label = label;
                this.iconRes = iconRes;
                this.key = key;
                this.clickListener = clickListener;
            }

            public String getLabel() {
                return label;
            }

            public int getIconRes() {
                return iconRes;
            }

            public String getKey() {
                return key;
            }

            public View.OnClickListener getClickListener() {
                return clickListener;
            }

            public void setLabel(String label) {
                this.label = label;
            }
        }

        public List<DisplayItem> items = new ArrayList<>();

        /**
         * Both branches create the same four slots A–D from the item's current function names;
         * only the icon set and whether a logging listener is attached differ.
         */
        public RemoteControlEditAdapter(boolean isPurchased) {
            if (!(isPurchased)) {
                // 購買 `高級功能` 前顯示無法點擊的遙控器列表
                items.add(new DisplayItem(remoteItem.getFunctionNameA(), R.drawable.ic_led, "A", null));
                items.add(new DisplayItem(remoteItem.getFunctionNameB(), R.drawable.ic_light, "B", null));
                items.add(new DisplayItem(remoteItem.getFunctionNameC(), R.drawable.ic_fan, "C", null));
                items.add(new DisplayItem(remoteItem.getFunctionNameD(), R.drawable.ic_lock, "D", null));
            } else {
                // 購買 `高級功能` 後顯示可以監聽的遙控器列表
                items.add(new DisplayItem(remoteItem.getFunctionNameA(), R.drawable.ic_led_dark_gray, "A", RemoteControlEditAdapter::onClickItemA));
                items.add(new DisplayItem(remoteItem.getFunctionNameB(), R.drawable.ic_light_dark_gray, "B", RemoteControlEditAdapter::onClickItemB));
                items.add(new DisplayItem(remoteItem.getFunctionNameC(), R.drawable.ic_fan_dark_gray, "C", RemoteControlEditAdapter::onClickItemC));
                items.add(new DisplayItem(remoteItem.getFunctionNameD(), R.drawable.ic_lock_dark_gray, "D", RemoteControlEditAdapter::onClickItemD));
            }
        }

        /**
         * These listeners only log; real interaction comes from the picker listener that
         * onBindViewHolder sets for premium users.
         */
        public static void onClickItemA(View view) {
            Debug.logVerbose("item A click");
        }

        public static void onClickItemB(View view) {
            Debug.logVerbose("item B click");
        }

        public static void onClickItemC(View view) {
            Debug.logVerbose("item C click");
        }

        public static void onClickItemD(View view) {Debug.logVerbose("item D click");
        }

        /**
         * Opens the picker for this slot; the choice returns to the fragment's onOptionSelected.
         */
        private void onItemClick(DisplayItem item, View view) {
            showFunctionPicker(item.getKey());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_remote_control_edit_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Rows follow list order, so positions 0–3 show slots A to D.
            DisplayItem item = items.get(position);
            // Title
            holder.titleView.setText(item.getKey());
            // Button
            holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, item.getIconRes(), 0, 0);
            holder.actionButton.setText(item.getLabel());
            // The item's own listener is set first and then overridden below when the picker is
            // allowed.
            holder.actionButton.setOnClickListener(item.getClickListener());

            // 若有購買高階功能 且 遙控器資料已更新完畢，則可以點擊功能按鍵
            if(hasPremium && !getLoading(FragmentRemoteControlEdit.this)) {
                // The picker opens only when premium is bought and the function list has arrived,
                // since before that the list it would show is empty.
                holder.actionButton.setOnClickListener((View.OnClickListener) view -> {
                    onItemClick(item, view);
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Relabels every item with a matching key and then redraws all rows; e.g. key "B" relabels
         * the second button.
         */
        public void updateItemLabel(String key, String functionName) {
            for (DisplayItem item : items) {
                if (item.getKey().equals(key)) {
                    item.setLabel(functionName);
                }
            }
            notifyDataSetChanged();
        }

        public void updateKeyCount(int count) {
            // The extra C and D slots are added only when fewer than four items exist, so repeated
            // four-key selections add no duplicates. Premium users get the dark icons and logging
            // listeners; others get plain icons and no listener.
            if (count == 4 && hasPremium && items.size() < 4) {
                items.add(new DisplayItem(getString(R.string.remote_control_extra), R.drawable.ic_fan_dark_gray, "C", RemoteControlEditAdapter::onExtraItemC));
                items.add(new DisplayItem(getString(R.string.remote_control_extra), R.drawable.ic_lock_dark_gray, "D", RemoteControlEditAdapter::onExtraItemD));
            } else if (count == 4 && items.size() < 4) {
                items.add(new DisplayItem(getString(R.string.remote_control_extra), R.drawable.ic_fan, "C", null));
                items.add(new DisplayItem(getString(R.string.remote_control_extra), R.drawable.ic_lock, "D", null));
            }

            // Removing index 3 before index 2 keeps index 2 pointing at the original third item.
            // Both removals need the list to hold at least four items.
            if (count == 2) {
                items.remove(3);
                items.remove(2);
            }
            notifyDataSetChanged();
        }

        /**
         * The extra-slot listeners only log.
         */
        public static void onExtraItemC(View view) {
            Debug.logVerbose("12345");
        }

        public static void onExtraItemD(View view) {Debug.logVerbose("12345");
        }
    }

    /* ------------------------------------------------------------------------
       Function Select Alert Dialog
       ------------------------------------------------------------------------
    */
    public void showFunctionPicker(String key) {
        // The picker lists functionNames, so the position it reports indexes both functionNames
        // and functionCodes.
        DialogRemoteFunction fragment = DialogRemoteFunction.newInstance(key, functionNames);
        fragment.setOptionListener(this);
        fragment.setTitleText(getString(R.string.select_function, key))
                .showDialog(getChildFragmentManager());
    }

    @Override
    public void onOptionSelected(String key, int position) {
        Debug.logVerbose("遙控器 編輯 function " + key + " " + position);

        // The position is resolved through functionCodes because it lines up with the
        // functionNames entry the user saw.
        String functionName = getString(RemoteFunctionMap.getStringResId(functionCodes.get(position)));

        adapter.updateItemLabel(key, functionName);

        String fc = functionCodes.get(position);
        // The function-code string is handled as four two-character slots A–D, and the chosen code
        // replaces one slot. E.g. "0A0B0C0D" with key "C" and code "1F" becomes "0A0B1F0D". This
        // needs an eight-character string and a two-character code; an unmatched key changes
        // nothing.
        String f = remoteItem.getFunctionCodes();
        switch (key) {
            case "A":
                String newF = fc + f.substring(2, 8);
                // Only the in-memory item changes here; nothing reaches the device or backend
                // until onSaveClick.
                remoteItem.setFunctionCodes(newF);
                break;
            case "B":
                newF = f.substring(0, 2) + fc + f.substring(4, 8);
                remoteItem.setFunctionCodes(newF);
                break;
            case "C":
                newF = f.substring(0, 4) + fc + f.substring(6, 8);
                remoteItem.setFunctionCodes(newF);
                break;
            case "D":
                newF = f.substring(0, 6) + fc;
                remoteItem.setFunctionCodes(newF);
                break;
        }
    }

    /**
     * 對 TextView 物件畫底線
     *
     * @param textView 要畫底線的 TextView
     */
    public final void underlineText(TextView textView) {
        // A missing context or view is reported through Debug.invalidPrecondition, and the text is
        // left as it is.
        if (getContext() == null || textView == null) {
            Debug.invalidPrecondition();
            return;
        }
        Paint paint = textView.getPaint();
        if (paint == null) {
            Debug.invalidPrecondition();
            return;
        }
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * 如果是磁簧感測器，返回磁簧感測器的名稱
     */
    public final String getDeviceKeyName(PKDevice d, int index) {
        // Relay-trigger devices name each input separately, so the door name at index is returned,
        // or "" when the product has no door control mode or no name for that index. Other devices
        // return their display name.
        if (d.isRelayTrigger2()) {
            RelaysTrigger.DoorControlMode control = null;
            if (d.getProductOrCreate().isRelayTrigger()) {
                control = ((tw.evvedor.product.accessories.RelaysTrigger) d.getProductOrCreate()).getDoorControlMode();
            }
            if (control == null) return "";
            String number = control.getDoorName(index);
            if (number == null) return "";
            return number;
        } else {
            return d.getDisplayName();
        }
    }

    /**
     * 只顯示遙控器 ID 的第 3~5 個字元，前後以 *** 遮罩
     *
     * @param id 欲遮罩起來的 ID
     * @return 已遮罩起來的 ID
     */
    public String maskRemoteId(String id) {
        // Keeps the third to fifth characters; e.g. "12345678" becomes "***345***". The id needs
        // at least five characters.
        return "***" + id.substring(2, 5) + "***";
    }

    /* ------------------------------------------------------------------------
       Show layouts
       ------------------------------------------------------------------------
    */

    public final void showLayoutForControlType() {
        // Called by the reply handler on retries. Rebuilding the controller layout also sends a
        // new function-list request.
        switch (controlType) {
            case Controller:
                // 按鍵遙控器
                showControllerLayout();
                break;
            case ControllerOpenCode:
                if (!hasOpenCodeUnlocked) {
                    // 開門密碼遙控器 未解鎖
                    showOpenCodeLockedLayout();
                } else {
                    // 開門密碼遙控器 已解鎖
                    showControllerLayout();
                }
                break;
            case Sensor:
                // 磁簧感測器
                showSensorLayout();
                break;
        }
    }

    public final void showControllerLayout() {

        imgEditLock.setVisibility(View.GONE);
        tvOpenCodeHint.setVisibility(View.GONE);
        imgOpenCodeHint.setVisibility(View.GONE);
        btnEditOpenCode.setVisibility(View.GONE);
        tvOpenCodeNotice.setVisibility(View.GONE);
        tvPrivacyPolicy.setVisibility(View.GONE);

        clRemoteNumberOfKeys.setVisibility(View.VISIBLE);
        // A new adapter is created on each call, so a retry drops labels picked earlier and
        // rebuilds them from remoteItem's names.
        adapter = new RemoteControlEditAdapter(hasPremium);
        rvFunctionList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        rvFunctionList.setAdapter(adapter);

        // The request is sent after the adapter is attached so the reply has an adapter to update.
        refreshDevice();

        // 設置RadioButton的监听逻辑
        initKeyCountListener();

    }

    /**
     * 顯示開門密碼遙控器的 "未解鎖" layout
     */
    public final void showOpenCodeLockedLayout() {
        // Bring "Edit OpenCode" button and "Privacy Policy" to front.
        btnEditOpenCode.bringToFront();
        // Nothing is requested from the device in this layout, so loading is cleared right away to
        // hide the progress bar.
        tvPrivacyPolicy.bringToFront();

        // Remove loading.
        setLoading(false);

        // The locked layout disables renaming and hides save and clear, leaving only the unlock
        // button, hints and notice visible.
        etRemoteName.setEnabled(false);

        clRemoteNumberOfKeys.setVisibility(View.GONE);

        btnSave.setVisibility(View.GONE);
        btnClear.setVisibility(View.GONE);

        imgEditLock.setVisibility(View.VISIBLE);
        tvOpenCodeHint.setVisibility(View.VISIBLE);
        imgOpenCodeHint.setVisibility(View.VISIBLE);
        btnEditOpenCode.setVisibility(View.VISIBLE);
        tvOpenCodeNotice.setVisibility(View.VISIBLE);
        tvPrivacyPolicy.setVisibility( View.VISIBLE);

    }

    /**
     * 顯示磁簧感測器遙控器的 layout
     */
    public final void showSensorLayout() {

        // Sensors have no function keys, so the key-count area is hidden and loading is cleared
        // without waiting for a device reply.
        clRemoteNumberOfKeys.setVisibility(View.GONE);

        // 移除 Loading
        setLoading(false);

        if (readOnly) {
            btnSave.setVisibility(View.GONE);
            // Read-only label, e.g. keyIndex 2 gives the relay-status text followed by " 2:".
            String name = getString(R.string.relay_status) + " " + keyIndex + ":";
            tvRemoteName.setText(name);
            // In read-only mode the hint set in onViewCreated is replaced by the device's name for
            // this key.
            etRemoteName.setHint(getDeviceKeyName(device, keyIndex));
            etRemoteName.setEnabled(false);
        } else {
            tvRemoteName.setText(getString(R.string.offline_control_name_hint));
        }
    }

    /**
     * The adapter reads the flag when binding through getLoading, so callers must rebind rows
     * after changing it for key buttons to pick up the new state.
     */
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        if (isLoading) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Static accessor the inner adapter uses to read the fragment's loading state.
     */
    public static boolean getLoading(FragmentRemoteControlEdit fragment) {
        return fragment.isLoading;
    }

    /* ------------------------------------------------------------------------
       Inner Enums
       ------------------------------------------------------------------------
    */

    /**
     * 透過 RemoteItem 的種類代碼判斷遙控器種類，並對應顯示不同的 layout。
     * 會按照下列條件判斷遙控器種類:
     *
     *     - 如果代碼為 '8'，代表這個遙控器為 `磁簧感測器`
     *     - 如果代碼為 '2'，代表這個遙控器為 `按鍵遙控器`
     *     - 如果代碼為 '3' || '4' || '6' || '7' || '9'，代表這個遙控器為 `開門密碼遙控器`。
     */
    public enum ControlType {
        Controller, ControllerOpenCode, Sensor
    }

}
