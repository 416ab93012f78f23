/*
 * Shows the Tuya add-device screen with two choices, a QR-code path and a TYPE_WIRELESS path,
 * whose images depend on the flowType passed in the fragment arguments. Either button opens a
 * DialogTuyaAddDeviceHint for that add type. When the user confirms its last page, handleAddType
 * checks the precondition for that path, asks the host through EventBus to switch fragments, and
 * dismisses the dialog. ButterKnife binds the views in onCreateView and unbinds them in
 * onDestroyView. A hint dialog the system restores is looked up by tag so that its confirm
 * callback reaches this fragment again.
 */
package tw.evvedor.addDeviceTuya;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Guideline;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import org.greenrobot.eventbus.EventBus;

import tw.evvedor.FragmentBasic;
import tw.evvedor.PKApplication;
import tw.evvedor.R;
import tw.evvedor.Utility.SystemServiceInfo;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.events.PtFragmentTitleUpdate;

public class FragmentAddTuyaMain extends FragmentBasic {
    @BindView(R.id.tv_tuya_qrcode_add_title)
    TextView tvTuyaQrcodeAddTitle;
    @BindView(R.id.tv_tuya_qrcode_add_content)
    TextView tvTuyaQrcodeAddContent;
    @BindView(R.id.img_tuya_qrcode_add)
    ImageView imgTuyaQrcodeAdd;
    @BindView(R.id.btn_tuya_qrcode_add)
    Button btnTuyaQrcodeAdd;
    @BindView(R.id.guideline_tuya_add)
    Guideline guidelineTuyaAdd;
    @BindView(R.id.tv_tuya_qrcode_wired_title)
    TextView tvTuyaQrcodeWiredTitle;
    @BindView(R.id.tv_tuya_qrcode_wired_content)
    TextView tvTuyaQrcodeWiredContent;
    @BindView(R.id.img_tuya_qrcode_wired)
    ImageView imgTuyaQrcodeWired;
    @BindView(R.id.btn_tuya_qrcode_wired)
    Button btnTuyaQrcodeWired;
    /**
     * Set in onCreateView and used in onDestroyView; null until the view exists.
     */
    private Unbinder unbinder = null;
    /**
     * Taken from the view container in onCreateView and passed to the SSID lookup in
     * handleAddType.
     */
    private Context context;
    /**
     * Holds the dialog most recently shown or restored; handleAddType dismisses it after acting on
     * the choice.
     */
    private DialogTuyaAddDeviceHint hintDialog;
    /**
     * Per instance, read from the fragment arguments so recreated instances keep their value.
     */
    private static final String ARG_FLOW_TYPE = "flowType";
    /**
     * 11 or 12 selects both the image set here and the hint dialog's pages; 0 when no argument is
     * given.
     */
    private int flowType = 0;

    /**
     * Goes into the hint dialog and comes back through its confirm callback; TYPE_WIRELESS leads
     * to the wired add screen.
     */
    public enum TuyaAddType {
        TYPE_QRCODE,
        TYPE_WIRELESS
    }

    /**
     * Both buttons pass this fragment's flowType, so the dialog's pages follow the fragment
     * argument.
     */
    @OnClick({R.id.btn_tuya_qrcode_add, R.id.btn_tuya_qrcode_wired})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_tuya_qrcode_add:
                showHintDialog(TuyaAddType.TYPE_QRCODE, flowType);
                break;
            case R.id.btn_tuya_qrcode_wired:
                showHintDialog(TuyaAddType.TYPE_WIRELESS, flowType);
                break;
            default:
                break;
        }
    }

    /**
     * Stores flowType under ARG_FLOW_TYPE; onCreateView copies it into the field.
     */
    public static FragmentAddTuyaMain newInstance(int flowType) {
        FragmentAddTuyaMain fragment = new FragmentAddTuyaMain();
        Bundle args = new Bundle();
        args.putInt(ARG_FLOW_TYPE, flowType);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentAddTuyaMain() {
        super();
    }

    /**
     * Runs when the hint dialog confirms, with the add type the dialog was opened for.
     */
    private void handleAddType(TuyaAddType addType) {
        switch (addType) {
            case TYPE_QRCODE:
                // A null SSID returns before the dismiss at the end, which leaves the hint dialog
                // open; request code 1 is the code onRequestPermissionsResult handles.
                if (SystemServiceInfo.getSsidOrRequestPermission(this, context, 1) == null) return;
                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentQRCodeAddTuyaWifiSetting.newInstance()));
                break;
            case TYPE_WIRELESS:
                // When offline, only a toast is shown and no screen switch is posted, but the
                // dialog is still dismissed below.
                if (PKApplication.getInstance().isOnline()) {
                    EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentWiredAddTuya.newInstance(1, 2)));
                } else {
                    Toast.makeText(getContext(), getString(R.string.string_redirect_wired_add_tuya_device_tip), Toast.LENGTH_SHORT).show();
                }
                break;

        }

        // Null when no dialog has been shown or restored in this instance.
        if (hintDialog != null) {
            hintDialog.dismiss();
        }
    }

    // 顯示 Dialog 視窗
    private void showHintDialog(TuyaAddType addType, int flowType) {
        // Each click creates a new dialog and replaces the field, so handleAddType dismisses the
        // latest one.
        hintDialog = DialogTuyaAddDeviceHint.newInstance(addType, flowType, getActivity());
        hintDialog.setOnConfirmListener(type -> handleAddType(type));
        hintDialog.showDialog(getChildFragmentManager());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_help, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_tuya_main, container, false);
        unbinder = ButterKnife.bind(this, view);
        setHasOptionsMenu(true);
        context = container.getContext();
        // A hint dialog that the system rebuilt gets its confirm listener back.
        if (getChildFragmentManager().findFragmentByTag("DialogMessage") instanceof DialogTuyaAddDeviceHint) {
            hintDialog = (DialogTuyaAddDeviceHint) getChildFragmentManager().findFragmentByTag("DialogMessage");
            hintDialog.setOnConfirmListener(type -> handleAddType(type));
        }

        // Without arguments, flowType keeps its default of 0.
        if (getArguments() != null) {
            flowType = getArguments().getInt(ARG_FLOW_TYPE, 0);
        }

        // set image resources
        switch (flowType) {
            case 11:
                imgTuyaQrcodeAdd.setImageResource(R.drawable.pic_tuya_qr_code_add);
                imgTuyaQrcodeWired.setImageResource(R.drawable.pic_tuya_wired_add);
                break;
            case 12:
                imgTuyaQrcodeAdd.setImageResource(R.drawable.pic_tuya_exclusive_qr_code_add);
                imgTuyaQrcodeWired.setImageResource(R.drawable.pic_tuya_exclusive_wired_add);
                break;
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guarded because the binder throws if unbound twice; it clears the bound views and the
        // button listeners.
        if (unbinder != null)
            unbinder.unbind();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request made through the SSID lookup in handleAddType.
        switch (requestCode) {
            case 1:
                // An empty result array, or a first result that is not granted, sends the user to
                // this app's system settings page.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (grantResults.length > 0) {
                        switch (grantResults[0]) {
                            case -1://拒絕
                                break;
                            default:
                                String.valueOf(grantResults[0]);
                                break;
                        }
                    }
                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.fromParts("package", "tw.evvedor", null));
                    startActivity(i);
                }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posted as sticky so a subscriber that registers after this post still gets the title;
        // posting on every start restores the title when the user returns to this screen.
        EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(String.format(getString(R.string.string_hint_fragment_title), getString(R.string.string_tuya_title))));
    }
}
