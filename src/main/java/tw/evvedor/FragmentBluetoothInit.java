/*
 * Shared Bluetooth setup for screens that pair devices. When the view is created it fetches two
 * Bluetooth view models from the host activity, then starts listening through the APHCAM model.
 * Any non-zero start status becomes a permission request, a Bluetooth-enable prompt, a dialog or a
 * toast. Those prompts come back through onRequestPermissionsResult (request code 2) and
 * onActivityResult (request code 1), which either retry through setupBluetooth or give up and
 * release both view models. The class also builds the Wi-Fi security option list for a spinner and
 * keeps securityLevel in step with the chosen item.
 */
package tw.evvedor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;

import tw.selvitro.model.bluetooth.device.WBT01;
import tw.selvitro.model.connection.GWellDoorBellConnection;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.connection.PKAvapiConnection;
import tw.selvitro.model.connection.PKRdtConnection;
import tw.selvitro.viewmodel.APHCAMBluetoothViewModel;
import tw.selvitro.viewmodel.WBT01BluetoothViewModel;
import tw.lanmeto.log.Debug;

public class FragmentBluetoothInit extends FragmentBasic{
    /**
     * Activity-scoped models assigned in onViewCreated. They stay null if the fragment had no
     * activity at that point, and each use in this class checks for null first.
     */
    public APHCAMBluetoothViewModel aphcamBluetoothViewModel = null;
    public WBT01BluetoothViewModel wbt01BluetoothViewModel = null;
    /**
     * Kept so the unsupported-service case shows no second dialog while the one created here is
     * still visible.
     */
    public DialogMessage dialogMessage = null;
    public String version = "2.0";
    /**
     * Numeric code for the chosen Wi-Fi security type. It starts at 1, the same value the listener
     * gives for OPEN.
     */
    public int securityLevel = 1;
    /**
     * Copy of the last list built by either build method. The listener indexes into it by spinner
     * position, so it must be in the same order as the adapter's items.
     */
    public ArrayList securityList = null;
    /**
     * Maps the selected label to a numeric level. A null list, a position past the end, or a label
     * not in the switch leaves securityLevel unchanged. Example: with the seven-entry list,
     * position 5 is WPA3, which gives 7.
     */
    public AdapterView.OnItemSelectedListener securityLevelSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            hideKeyboard();
            if (securityList != null) {
                if (position < securityList.size()) {

                    switch ((String) securityList.get(position)) {
                        case "OPEN":
                            securityLevel = 1;
                            break;
                        case "WEP":
                            securityLevel = 2;
                            break;
                        case "WPA PSK":
                            securityLevel = 3;
                            break;
                        case "WPA2 PSK":
                            securityLevel = 4;
                            break;
                        case "WPAorWPA2":
                            securityLevel = 5;
                            break;
                        case "WPA3":
                            securityLevel = 7;
                            break;
                        case "WPA2orWPA3":
                            securityLevel = 8;
                            break;
                    }
                    Debug.logVerbose("自定義WIFI AP , securityLevel = " + securityLevel);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Positive-button handler of the unsupported-service dialog; it stops both Bluetooth models
     * because setup cannot go on.
     */
    private void onDialogDismissed(View view) {
        releaseBluetoothViewModels();
    }

    /**
     * Stops and releases whichever models exist, using the app config, and does nothing without an
     * attached activity. It is reached from dialog dismissal, a declined Bluetooth-enable request
     * and a denied location permission.
     */
    public void releaseBluetoothViewModels() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null && aphcamBluetoothViewModel != null) {
            aphcamBluetoothViewModel.stopAndRelease(fragmentActivity, PKApplication.getAppConfig());
        }

        if (fragmentActivity != null && wbt01BluetoothViewModel != null) {
            wbt01BluetoothViewModel.stopAndRelease(fragmentActivity, PKApplication.getAppConfig());
        }
    }

    /**
     * Returns the security labels for a scheme version: seven entries from 3.0 up, and five below
     * it, without the two WPA3 entries. For example, 2.0 gives OPEN through WPAorWPA2.
     * securityList receives its own copy, so later changes to the returned list do not reach the
     * listener.
     */
    public ArrayList buildSecurityList(double schemeVersion) {
        ArrayList list = new ArrayList();

        if (schemeVersion >= 3.0) {
            list.add("OPEN");
            list.add("WEP");
            list.add("WPA PSK");
            list.add("WPA2 PSK");
            list.add("WPAorWPA2");
            list.add("WPA3");
            list.add("WPA2orWPA3");
        } else {
            list.add("OPEN");
            list.add("WEP");
            list.add("WPA PSK");
            list.add("WPA2 PSK");
            list.add("WPAorWPA2");
        }
        securityList = new ArrayList();
        securityList.addAll(list);
        Debug.logVerbose("自定義WIFI AP , 取得securityList = " + securityList.size());
        return list;
    }

    /**
     * Gives the same lists as buildSecurityList, with two exceptions. A null connection returns
     * null and leaves securityList as it was. The three connection types checked below get an
     * empty list, and that same list object is stored in securityList, so the listener ignores
     * every position.
     */
    public ArrayList buildSecurityListForConnection(final double schemeVersion, final IConnection connection) {
        ArrayList list = null;
        if (connection == null) {
            return list;
        }

        // These connection types take no security level selection
        if (connection instanceof PKRdtConnection || connection instanceof PKAvapiConnection || connection instanceof GWellDoorBellConnection) {
            securityList = new ArrayList();
            return securityList;
        }

        list = new ArrayList();
        if (schemeVersion >= 3.0) {
            list.add("OPEN");
            list.add("WEP");
            list.add("WPA PSK");
            list.add("WPA2 PSK");
            list.add("WPAorWPA2");
            list.add("WPA3");
            list.add("WPA2orWPA3");
        } else {
            list.add("OPEN");
            list.add("WEP");
            list.add("WPA PSK");
            list.add("WPA2 PSK");
            list.add("WPAorWPA2");
        }
        securityList = new ArrayList();
        securityList.addAll(list);
        Debug.logVerbose("自定義WIFI AP , 取得securityList = " + securityList.size());
        return list;
    }

    /**
     * Acts on the status returned by a start call. 0 does nothing. 8193 asks for fine and coarse
     * location with request code 2, answered in onRequestPermissionsResult. 4097 opens the system
     * Bluetooth-enable screen with request code 1, answered in onActivityResult. 8194 shows a
     * dialog whose OK button releases both models. Any other value shows a toast, worded by
     * describeStatus when the APHCAM model exists.
     */
    public void handleStartActionStatus(String devAddr, String actionMessage, int startActionStatus) {
        switch (startActionStatus) {
            case 0:
                break;
            case 8193:
                String[] permissions = new String[2];
                permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
                permissions[1] = Manifest.permission.ACCESS_COARSE_LOCATION;
                requestPermissions(permissions, 2);
                break;
            case 4097:
                final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
                break;
            case 8194:
                // Skipped while a dialog created here is still visible, so repeated failures do
                // not stack dialogs on top of each other.
                if (dialogMessage == null || !dialogMessage.isVisible()) {
                    final String message = "The device does not support the necessary Bluetooth services.";
                    Debug.logError(message);
                    dialogMessage = DialogMessage.create();
                    dialogMessage.setTitleText(message)
                            .setPositiveButton(getString(R.string.ok), v -> onDialogDismissed(v))
                            .showDialog(getChildFragmentManager());
                }
                break;
            default:
                String message = String.format("Start (%s) Action Fail ! ", actionMessage);
                String logMessage = "startActionStatus = " + startActionStatus;
                // devAddr is passed through as given; initBluetooth passes null.
                if (aphcamBluetoothViewModel != null) {
                    logMessage = aphcamBluetoothViewModel.describeStatus(devAddr, startActionStatus);
                }
                showToastError(message, logMessage);

                break;
        }
    }

    /**
     * Variant for the WBT01 flow with the same handling for 0, 8193 and 4097. Failures use plain
     * AlertDialogs instead, and the fallback case also leaves the screen through onBackPressed.
     */
    public void showStartActionError(String action, int startActionStatus, WBT01 wbt01) {
        switch (startActionStatus) {
            case 0:
                break;
            case 8193:
                String[] permissions = new String[2];
                permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
                permissions[1] = Manifest.permission.ACCESS_COARSE_LOCATION;
                requestPermissions(permissions, 2);
                break;
            case 4097:
                final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
                break;
            case 8194:

                String alertTitle = "Not Support";
                String alertMessage = "The device does not support the necessary Bluetooth services";
                if (getContext() != null) {
                    new AlertDialog.Builder(getContext())
                            .setTitle(alertTitle)
                            .setMessage(alertMessage)
                            .show();
                }

                break;
            default:
                String title;
                String message;
                // A non-null wbt01 that is not in STATE_CONNECTED is reported as an interrupted
                // connection. A null wbt01, or a connected one, gets the generic failure title.
                if (null != wbt01 && wbt01.getConnectionState() != BluetoothProfile.STATE_CONNECTED) {
                    message = "fail action = " + action;
                    title = "Connection Interrupt";
                } else {
                    message = "action = " + action;
                    title = "Start action fail";
                }
                if (getContext() != null) {
                    new AlertDialog.Builder(getContext())
                            .setTitle(title)
                            .setMessage(message)
                            .show();
                }
                // The screen is popped after the dialog call, and this happens even when no
                // context was available to show that dialog.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
        }
    }

    /**
     * Returns true only when an activity and the APHCAM model both exist and startListening
     * returns 0. Every status goes to handleStartActionStatus, which may open a prompt whose
     * result calls setupBluetooth again. The do-while(false) lets each check exit early with
     * false.
     */
    public boolean initBluetooth() {
        boolean isSuccess = false;
        do {
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity == null) {
                break;
            }

            if (aphcamBluetoothViewModel == null) {
                break;
            }
            int status = aphcamBluetoothViewModel.startListening(fragmentActivity);
            handleStartActionStatus(null, "Init Bluetooth", status);

            isSuccess = (status == 0);

        } while (false);

        return isSuccess;
    }

    /**
     * Starts Bluetooth for this screen; subclasses add their own steps after the init.
     */
    public boolean setupBluetooth() {
        return initBluetooth();
    }

    /**
     * With no context, the two messages are only logged as one joined line. Otherwise both go to
     * ToastWithErrorLog and the toast is shown with LENGTH_LONG.
     */
    public void showToastError(String message1, String message2) {
        Context context = getContext();
        if (context == null) {
            Debug.logError(message1 + message2);
            return;
        }
        ToastWithErrorLog.makeLoggedToastWithDuration(context, message1, message2, Toast.LENGTH_LONG, 1).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the Bluetooth-enable screen opened for status 4097; other codes only
        // reach the superclass.
        if (requestCode == 1) {
            // If the user declined, a dialog explains it and the models are released. If they
            // accepted, setupBluetooth runs again so listening restarts.
            if (resultCode != Activity.RESULT_OK) {
                final DialogMessageWithImage dialog = DialogMessageWithImage.newWithImage(R.drawable.icon_message_knock);
                dialog.setMessage(getString(R.string.device_add_ble_fail_not_enabled_msg))
                        .setTitleText(getString(R.string.bluetooth_dialog_title))
                        .setPositiveButton(getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismissAllowingStateLoss();
                            }
                        });
                dialog.showDialog(getFragmentManager());

                releaseBluetoothViewModels();
            } else {
                setupBluetooth();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 2 comes from the location request made for status 8193. An empty
        // grantResults array changes nothing, and only the first entry (fine location) is checked.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupBluetooth();
            } else if (grantResults.length > 0) {
                String message1 = "Location Permission Not Granted ! ";

                // The message shows "Denied" for PERMISSION_DENIED and the raw code otherwise.
                // Then the models are released and the app's system settings page is opened, where
                // the permission can be granted.
                int result = grantResults[0];
                String message2 = String.valueOf(result);
                if (result == PackageManager.PERMISSION_DENIED) {
                    message2 = "Denied";
                }
                showToastError(message1, message2);

                releaseBluetoothViewModels();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", "tw.evvedor", null);
                intent.setData(uri);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Scoped to the activity, so other fragments of the same activity get these same
            // instances.
            aphcamBluetoothViewModel = ViewModelProviders.of(activity).get(APHCAMBluetoothViewModel.class);
            wbt01BluetoothViewModel = ViewModelProviders.of(activity).get(WBT01BluetoothViewModel.class);
        } else {
            // Without an activity the models stay null, so initBluetooth returns false and
            // releaseBluetoothViewModels does nothing.
            Debug.invalidPrecondition();
        }
    }
}
