/*
 * Base for screens that collect a warranty code and a PIN before a device connection is used.
 * onCreateView binds the views, finds the child FragmentPinCode and resolves the connection from
 * the Uid and LAN-name arguments; onViewCreated hides the warranty field for known or already
 * valid devices. Pressing next either goes straight to onVerifiedConnection when the connection is
 * already verified with a PIN, or checks the warranty code, the PIN and the connection status,
 * shows the waiting dialog and hands the PIN to the connection. Subclasses supply updateUi and
 * onVerifiedConnection. Barcode results arrive either through onActivityResult or through a sticky
 * EventBus event.
 */
package tw.evvedor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.PKWarrantyCode;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.product.IProduct;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.model.LanSearchModel;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.lanmeto.log.Debug;

public abstract class BaseFragmentAddWarrantyCodeAndPin extends FragmentBasic
{
    @BindView(R.id.inputWarrantyCode)
    EditText mInputWarrantyCode;

    @BindView(R.id.warrantyRl)
    ConstraintLayout mWarrantyView;

    /**
     * Found in onCreateView and used by every PIN and status-text method, so none of those may run
     * before the view is created.
     */
    public FragmentPinCode pinCodeFragment = null;
    public ImageView showHidePinView = null;
    public ImageView oldPinShowHideView = null;
    /**
     * Read from the Uid argument; verifyWarrantyCode refuses to run while it is null.
     */
    public String deviceUid = null;
    public String lanSearchDeviceName = null;
    public boolean newPinMode = false;
    /**
     * Tracks whether the waiting dialog is shown; only setWaitingState changes it.
     */
    public boolean waitingForConnection = false;
    public IConnection connection = null;

    /**
     * Last PIN handed to the connection in applyPin; reset to null each time the view is created.
     */
    public String pendingPin = null;
    public String warrantyCodeText = "";
    public String pinCodeText = "";

    public boolean warrantyChecked = false;
    public boolean sessionStarted = false;
    public boolean verifying = false;
    public IProduct product = null;

    public Unbinder unbinder;

    /**
     * Keeps waitingForConnection and the dialog in step, so this method, rather than a direct show
     * or dismiss, should change the waiting state.
     */
    public void setWaitingState(boolean isWait)
    {
        waitingForConnection = isWait;
        if (isWait) {
            showWaitingDialog(null);
        }
        else {
            dismissWaitingDialog(null);
        }
    }

    /**
     * Only status 1002 or 1003 passes. Any other status shows a logged toast, starts a new session
     * and returns false, so the next-button handler stops and the user has to press next again.
     */
    public boolean ensureConnected(@NonNull IConnection connection)
    {
        // 再次確認連線狀態
        if ((connection.getStatus() == 1002) ||
            (connection.getStatus() == 1003) ) {
            return true;
        }
        else {
            Debug.needTodoWith("確認UI, 不預期的 連線錯誤 稍後再試");
            ToastWithErrorLog.makeLoggedToast(PKApplication.getAppContext(), getString(R.string.connect_still_connect), "uid = " + this.connection.getUID(), 1).show();

            connection.startSess();
            return false;
        }
    }

    /**
     * True only when the locally stored product info map holds an entry for this id.
     */
    public boolean hasProductInfo(String securityID)
    {
        return (SharedPreferencesDatabase.getInstance().getMapProductInfoFromLocal().get(securityID) != null);
    }

    /**
     * Fails on an empty field, or on a code that decodeCodeForModel rejects against the stored
     * warranty for deviceUid; a failure closes the waiting dialog and shows an error in the PIN
     * fragment, while a success clears the status text.
     */
    public boolean verifyWarrantyCode()
    {
        if (deviceUid == null) {
            Debug.invalidPrecondition();
            return false;
        }

        PKWarrantyCode warranty = SharedPreferencesDatabase.getInstance().getWarranty(deviceUid);
        if ((mInputWarrantyCode.getText().toString().length() == 0) ||
            (tw.evvedor.model.wrapper.PKWarrantyCode.decodeCodeForModel(warranty, mInputWarrantyCode.getText().toString()) == false)) {
            setWaitingState(false);
            pinCodeFragment.setStatusText(getString(R.string.connect_error_add_warranty_code));
            return false;
        }

        pinCodeFragment.setStatusText(null);
        return true;
    }

    /**
     * Picks the new-PIN or the old-PIN input depending on whether the connection still needs a PIN
     * set up; returns null when the chosen input is invalid, which makes the caller stop.
     */
    public @Nullable String getPinForConnection(final IConnection connection)
    {
        String pin = null;

        if (pinCodeFragment.needsPinSetup(connection)) {
            if (pinCodeFragment.isNewPinValid() == false) {
                return null;
            }

            pin = pinCodeFragment.getNewPin();
        }
        else {
            if (pinCodeFragment.isOldPinValid() == false) {
                return null;
            }

            pin = pinCodeFragment.getOldPin();
        }
        return pin;
    }

    /**
     * Device info is cleared before the PIN is applied. A connection that needs setup gets
     * setNewPin; otherwise the PIN bytes are stored and verification is started. newPinMode
     * records which path ran.
     */
    public void applyPin(final IConnection connection, final String pin)
    {
        connection.clearDeviceInfo();

        pendingPin = pin;
        newPinMode = pinCodeFragment.needsPinSetup(connection);
        if (newPinMode) {
            connection.setNewPin(pin);
        }
        else {
            // String.getBytes with no argument encodes using the platform default charset.
            connection.setPinCode(pin.getBytes());
            connection.verifyConnection();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Handles the scanner's intent result; a null result or null contents is ignored,
        // otherwise the text is filled in and checked at once.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if ((result != null) && (result.getContents() != null)) {
            mInputWarrantyCode.setText(result.getContents());
            verifyWarrantyCode();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_device_option, menu);
        MenuItem editItem = menu.findItem(R.id.menu_edit_device_info);
        // The edit-device-info entry from the shared menu stays disabled on this screen.
        editItem.setEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_add_warranty_code_pin, container, false);
        unbinder = ButterKnife.bind(this, v);

        pinCodeFragment = (FragmentPinCode) getChildFragmentManager().findFragmentById(R.id.pinFragment);

        @Nullable Bundle args = getArguments();
        if (args != null) {
            deviceUid = args.getString("Uid", null);
            lanSearchDeviceName = args.getString("Lan Search Device Name", null);
            // When the device cannot be resolved, the user is sent back, but the method still
            // returns the inflated view.
            connection = LanSearchModel.resolveNetConnection(deviceUid, lanSearchDeviceName, null);
            if (connection == null) {
                getActivity().onBackPressed();
            }
            else {
                // Ensure uart listener invalid.
                connection.setUartListener(null);
            }
        }
        else {
            Debug.invalidPrecondition();
        }

        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        unbinder.unbind();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FragmentBarcodeScanPage.GetBarCodeResultEvent event)
    {
        // Sticky events stay on the bus until removed; removing this one first stops the same
        // barcode from being delivered again on the next registration.
        EventBus.getDefault().removeStickyEvent(event);

        Debug.logVerbose("收到BarCode掃描結果Event");
        String barCode = event.getBarCode();
        mInputWarrantyCode.setText(barCode);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Registration is checked in both onStart and onResume, so it happens once; onStop
        // unregisters, so no events arrive while the fragment is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        updateUi();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @OnClick({R.id.btnScan, R.id.btnNext, R.id.btnHelp})
    public void onViewClicked(@NonNull View view)
    {
        switch (view.getId()) {
            case R.id.btnScan: {
                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentBarcodeScanPage.newInstance()));
            } break;
            case R.id.btnNext:
                Context context = this.getContext();
                if ((context == null) || (connection == null)) {
                    Debug.invalidPrecondition();
                    break;
                }

                pinCodeFragment.setStatusText(null);
                // Already verified with a PIN set: all input checks are skipped and the subclass
                // step runs.
                if (connection.isVerified() && connection.isSetPin()) {
                    setWaitingState(true);
                    onVerifiedConnection();
                }
                else if (connection.getStatus() == 1001) {
                    // 正在連線中
                    Debug.needTodoWith("確認UI, 連線中 稍後再試");
                    ToastWithErrorLog.makeLoggedToast(context, getString(R.string.connect_still_connect), "uid = " + connection.getUID(), 1).show();
                }
                else {
                    // The warranty code is checked only while its field is visible; onViewCreated
                    // hides it when a check is not required.
                    if ((mWarrantyView.getVisibility() == View.VISIBLE) &&
                        (verifyWarrantyCode() == false)) {
                        break;
                    }

                    String pin = getPinForConnection(connection);
                    if (pin == null) {
                        break;
                    }

                    if (!ensureConnected(connection)) {
                        break;
                    }

                    setWaitingState(true);
                    // The warranty list is saved only after every local check has passed and just
                    // before the PIN is applied.
                    SharedPreferencesDatabase.getInstance().saveWarrantyList();
                    applyPin(connection, pin);
                }

                break;
            default:
                Debug.invalidPrecondition();
                break;
        }
    }

    public abstract void updateUi();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // These reads work only because pinCodeFragment was already found in onCreateView, which
        // runs before this method.
        showHidePinView = pinCodeFragment.mImgShowHidePinCode;
        oldPinShowHideView = pinCodeFragment.mImgOldPingShowHide;

        updateUi();
        pendingPin = null;

        final boolean isLanSearchKnownDevice = LanSearchModel.isKnownLanDevice(lanSearchDeviceName);

        // The field is hidden when the LAN name is a known device, when the stored warranty is
        // valid, or when the LAN name is in the primary map; it is shown only when all three fail.
        if (isLanSearchKnownDevice ||
            tw.evvedor.model.wrapper.PKWarrantyCode.isCodeValid(SharedPreferencesDatabase.getInstance().getWarranty(deviceUid))) {
            mWarrantyView.setVisibility(View.GONE);
        }
        else {
            final boolean isPrimaryLanDevice = LanSearchModel.isInPrimaryLanMap(lanSearchDeviceName);
            if (isPrimaryLanDevice) {
                mWarrantyView.setVisibility(View.GONE);
            }
            else {
                mWarrantyView.setVisibility(View.VISIBLE);
            }
        }
    }

    abstract public void onVerifiedConnection();
}
