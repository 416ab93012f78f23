/*
 * Base for the device Wi-Fi setup screens: it inflates the shared layout, binds its views, and
 * keeps the state that subclasses read and update. A 60-second countdown dialog drives a polling
 * loop. Each tick records the seconds left, waits ten ticks once a LAN search result exists, and
 * then checks that connection on every tick. When the dialog is dismissed at zero, it either
 * leaves the screen as is or shows an unknown-host toast and goes back. A short message dialog
 * hides itself after two seconds, and empty hooks let subclasses react to skip requests.
 */
package tw.evvedor.setupdevicewifi;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import tw.evvedor.R;

import java.util.ArrayList;
import java.util.List;

import tw.selvitro.model.bluetooth.device.PKBluetoothDevice;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.product.IProduct;
import tw.selvitro.model.wifiApInfo.IWifiAp;
import tw.evvedor.DialogCounting;
import tw.evvedor.DialogMessage;
import tw.evvedor.FragmentBluetoothDevSetup;
import tw.evvedor.LanSearchInfo;
import tw.evvedor.ToastWithErrorLog;
import tw.evvedor.Utility.SystemServiceInfo;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.LanSearchModel;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.lanmeto.log.Debug;

public abstract class BaseFragmentDevSetupWifi extends FragmentBluetoothDevSetup {
    public Unbinder unbinder;
    @BindView(R.id.linlay_wifi_list_search_sentence) protected LinearLayout mWifiSearching;
    @BindView(R.id.sp_wifi_select) protected Spinner mSpWifiSelect;
    @BindView(R.id.img_show_hide_wifi_list) protected ImageView mImgShowHideWifiSpinner;
    @BindView(R.id.wifiApSsidInput) protected EditText mEtWifiInput;
    @BindView(R.id.et_wifi_input_password) protected EditText mEtPassword;
    @BindView(R.id.img_show_hide_password) protected ImageView mImgShowHidePassword;
    @BindView(R.id.sp_wifi_input_security) protected Spinner mSpSecurityLevel;
    @BindView(R.id.img_show_hide_security) protected ImageView mImgShowHideSecuritySpinner;
    @BindView(R.id.group_wifi_input_security_level) protected Group mGroupSecurityLevel;
    @BindView(R.id.tv_wbt_skip_wifi_setup) protected TextView tvWbtSkipWifiSetup;

    /**
     * Read in onCreateView from the "Device Address" argument; stays null when no arguments are
     * supplied.
     */
    public String deviceAddress = null;
    /**
     * Set in onCreateView from the inflater, and used to build the countdown dialog.
     * setCountdownVisible(true) therefore needs onCreateView to have run first.
     */
    public Context context;
    public ArrayList deviceList;
    public ArrayList spareList;
    /**
     * Together with wifiSearching and countdownShowing, this flag decides isSetupBlocked.
     */
    public boolean wifiCheckRequested = false;
    public boolean wifiSearching = false;
    public DialogCounting countdownDialog;
    public boolean countdownShowing = false;
    public boolean setupDone = false;
    public int pollCount = 0;

    /**
     * Counts ticks since lanSearchInfo became non-null. Polling starts only after it reaches 10,
     * and it resets to 0 whenever lanSearchInfo is null on a tick.
     */
    public int retryCount = 0;
    /**
     * -1 until the first countdown is shown, then 60, then the seconds reported by each tick. A
     * value of 0 at dismissal means the countdown ran out.
     */
    public int countdownSeconds = -1;
    public LanSearchInfo lanSearchInfo = null;
    public DialogMessage messageDialog = null;
    public Handler hideMessageHandler = new Handler();
    /**
     * Posted with a 2000 ms delay by showMessageDialog and removed when the message is dismissed
     * some other way.
     */
    public Runnable hideMessageRunnable = () -> dismissDialog();

    /**
     * The two adapters wrap the wifiApItems and securityLevelItems lists built in onCreateView.
     * The replace methods change those same lists in place so the adapters see new content.
     */
    public ArrayAdapter wifiApAdapter;
    public boolean passwordVisible = false;
    public ArrayList securityLevelItems;
    public ArrayList wifiApItems;
    public IWifiAp currentWifiAp = null;
    public ArrayAdapter securityLevelAdapter = null;
    public boolean wifiConnected, wifiSelected;

    public String ssid = "";
    public String wifiPassword = "";


    public IProduct product = null;

    /**
     * dismissAllowingStateLoss lets this run from the delayed handler even after the fragment's
     * state has been saved.
     */
    private void dismissDialog() {
        if (messageDialog != null && messageDialog.isVisible())
            messageDialog.dismissAllowingStateLoss();
    }

    /**
     * Cancels the pending auto-hide so a stale runnable cannot close a later message dialog.
     */
    private void onMessageDismissed(DialogInterface dialogInterface) {
        hideMessageHandler.removeCallbacks(hideMessageRunnable);
    }

    /**
     * Returns early while a message is already visible, so repeated calls never stack dialogs. The
     * title is the app-mode string with line breaks removed, shown at 70% width, and it auto-hides
     * after 2000 ms.
     */
    public void showMessageDialog() {
        if (messageDialog != null && messageDialog.isVisible())
            return;
        messageDialog = DialogMessage.create();
        String msg = getString(R.string.wbt_app_mode).replace("\n", "");
        messageDialog.setTitleText( msg );
        messageDialog.setWidthRatio( (float) 0.7 );
        messageDialog.setDismissListener( (dialogInterface) -> this.onMessageDismissed(dialogInterface) );
        messageDialog.showDialog( getChildFragmentManager() );
        hideMessageHandler.postDelayed(hideMessageRunnable, 2000 );
    }

    /**
     * Empty hook, called when the countdown dialog is cancelled.
     */
    public void onSetupSkipped() {}

    /**
     * Empty hook, called when the skip item of the options menu is chosen.
     */
    public void onSkipSetupRequested() {}

    /**
     * @return True if successful Wi-Fi setup is indicated in the supplied product info.
     */
    public boolean hasSuccessfulWifiSetup(PKBluetoothDevice productInfo) {
        // Every bit of mask 0x17 (bits 0, 1, 2 and 4) must be set. For example, 0x1F & 0x17 = 0x17
        // gives true, while 0x07 & 0x17 = 0x07 gives false.
        return (productInfo.getSuccessfulWifiSetupActions() & 0x17) == 0x17;
    }

    /**
     * @return True if the supplied product information is available in local storage.
     */
    public boolean hasProductInfo(String sn) {
        // True only when the locally stored product map has a non-null entry for this serial
        // number.
        return SharedPreferencesDatabase.getInstance().getMapProductInfoFromLocal().get(sn) != null;
    }

    public boolean isSetupBlocked() {
        // Blocked until a Wi-Fi check has been requested, and blocked while a search or the
        // countdown is in progress. For example, requested=true, searching=false and
        // countdown=false gives false.
        return !wifiCheckRequested || wifiSearching || countdownShowing;
    }

    public void setWifiSearching(boolean wifiSearching) {
        this.wifiSearching = wifiSearching;
        // Keeps the flag and the searching indicator in step. The indicator is bound in
        // onCreateView, so this must not be called before that.
        mWifiSearching.setVisibility( wifiSearching ? View.VISIBLE : View.GONE);
    }

    /**
     * Showing creates a new dialog only if none is currently showing, and resets countdownSeconds
     * to 60 each time one is created. Hiding clears countdownShowing at once and dismisses any
     * existing dialog.
     */
    public void setCountdownVisible(boolean visible) {
        countdownShowing = visible;
        if (visible) {
            if (countdownDialog == null || !countdownDialog.isShowing()) {
                countdownSeconds = 60;
                countdownDialog = new DialogCounting(context, R.style.timer_dialog, R.string.ok, 60);
                // Listeners are attached before show so that no cancel, dismiss or tick from the
                // new dialog is missed.
                countdownDialog.setOnCancelListener( (dialogInterface) -> this.onCountdownCancelled(dialogInterface) );
                countdownDialog.setOnDismissListener( (dialogInterface) -> this.onCountdownDismissed(dialogInterface) );
                countdownDialog.setListener( (secondsLeft) -> this.onCountdownTick(secondsLeft) );
                countdownDialog.show();
                countdownDialog.setCancelable(true);
            }
        } else {
            if (countdownDialog != null)
                countdownDialog.dismiss();
        }
    }

    private void onCountdownCancelled(DialogInterface dialogInterface) {
        onSetupSkipped();
    }

    /**
     * Dismissal before the countdown reaches zero only clears the flag. At zero with no LAN search
     * result, nothing else happens.
     */
    private void onCountdownDismissed(DialogInterface dialogInterface) {
        countdownShowing = false;
        if (countdownSeconds == 0) {
            if (lanSearchInfo == null) {
                return;
            }

            final IConnection connection = LanSearchModel.exportLanDeviceNetConnection(lanSearchInfo);
            if (connection == null) {
                Debug.invalidPrecondition();
                return;
            }

            // Status 1002 leaves the screen as is. Any other status shows the unknown-host toast
            // and goes back.
            if (connection.getStatus() == 1002)
                return;

            // Both the toast and the back press are skipped when the fragment is no longer
            // attached.
            if (getContext() != null)
                ToastWithErrorLog.makeLoggedToast(getContext(),
                        HttpURLConnectionModel.unknownHostMessage,
                        "",
                        Toast.LENGTH_LONG).show();

            if (getActivity() != null)
                getActivity().onBackPressed();
        }
    }

    /**
     * Always returns 0. Example: with lanSearchInfo set from the start, ticks one to ten only
     * raise retryCount from 0 to 10. From the eleventh tick on, each tick fetches the connection,
     * logs it, and starts a session when the status is above 1003.
     */
    private int onCountdownTick(int secondsLeft) {
        countdownSeconds = secondsLeft;
        if (lanSearchInfo == null) {
            retryCount = 0;
            return 0;
        }

        if (retryCount < 10) {
            retryCount++;
            return 0;
        }

        final IConnection connection = LanSearchModel.exportLanDeviceNetConnection(lanSearchInfo);
        if (connection == null)
            return 0;
        Debug.logVerbose(String.format("secs = %s, connection(Uid = %s, status = %s)",
                String.valueOf(secondsLeft),
                connection.getUID(),
                String.valueOf(connection.getStatus())));
        if (connection.getStatus() > 1003)
            connection.startSess();
        return 0;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Shown only because onCreateView calls setHasOptionsMenu(true).
        inflater.inflate(R.menu.menu_skip_wifi_setup, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes the skip item; any other item goes to the superclass.
        if (item.getItemId() == R.id.item_skip_wifi_setup) {
            onSkipSetupRequested();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_setup_wifi, container, false);

        // Binding happens before the argument check, so the bound view fields exist even on the
        // early return.
        unbinder = ButterKnife.bind(this, view);

        context = inflater.getContext();
        // Without arguments the method returns before the lists, adapters and options menu are set
        // up. Later use of the replace methods or the menu depends on arguments being present.
        if (getArguments() == null) {
            Debug.invalidPrecondition();
            return view;
        }
        deviceAddress = getArguments().getString("Device Address");

        deviceList = new ArrayList();

        {
            wifiApItems  = new ArrayList();
            securityLevelItems = new ArrayList();

            wifiApAdapter =
                    new ArrayAdapter( getContext(), R.layout.spinner_line, wifiApItems);
            securityLevelAdapter =
                    new ArrayAdapter( getContext(), R.layout.spinner_line, securityLevelItems);
        }

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @OnClick
    public void onShowHideWifiSpinnerClicked() {
        // Opens the spinner's dropdown as if the spinner itself had been tapped.
        mSpWifiSelect.performClick();
    }

    @OnClick
    public void onShowHidePasswordClicked() {
        // Toggles visibility, then shows the icon for the next action: "visibility off" while the
        // password is visible.
        passwordVisible = !passwordVisible;
        SystemServiceInfo.setPasswordVisible(mEtPassword, passwordVisible );
        int drawableResource =
                (passwordVisible) ?
                        R.drawable.ic_visibility_off_black_24dp :
                        R.drawable.ic_visibility_black_24dp;
        mImgShowHidePassword.setImageResource(drawableResource);
    }

    @OnClick
    public void onShowHideSecurityLevelSpinnerClicked() {
        mSpSecurityLevel.performClick();
    }

    public ArrayAdapter
    replaceSecurityLevelItems(ArrayList securityLevelItems) {
        // Clears and refills the adapter's own list, then notifies it. Passing
        // this.securityLevelItems itself leaves it empty, because clear runs before addAll.
        this.securityLevelItems.clear();
        this.securityLevelItems.addAll(securityLevelItems);
        securityLevelAdapter.notifyDataSetChanged();
        return securityLevelAdapter;
    }

    public ArrayAdapter replaceWifiApItems(ArrayList wifiApItems) {
        // Same in-place refill as the security list, with the same edge case if the field's own
        // list is passed in.
        this.wifiApItems.clear();
        this.wifiApItems.addAll(wifiApItems);
        wifiApAdapter.notifyDataSetChanged();
        return wifiApAdapter;
    }

    /**
     * Keeps the order of the access points and appends the manual-entry placeholder last. For
     * example, [A, B] becomes [A, B, placeholder], and an empty list gives just [placeholder].
     */
    public ArrayList buildSsidList(List<IWifiAp> spareWifiAp) {
        ArrayList ssidList = new ArrayList();
        for (int i = 0; i < spareWifiAp.size(); i ++) {
            ssidList.add(spareWifiAp.get(i).getSsid());
        }
        ssidList.add(getString(R.string.inputSsidPlaceholder));
        return ssidList;
    }
}
