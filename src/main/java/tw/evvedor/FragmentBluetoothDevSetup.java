/*
 * Runs the Bluetooth setup screen for an APHCAM device, building on FragmentBluetoothInit.
 * Bluetooth listening starts through aphcamBluetoothViewModel, and a fail code of 0 counts as
 * success. Releasing the view models resets the application's Bluetooth state and switches to the
 * device manager screen. A wake lock is taken in onCreate, setupBluetooth runs in onStart, and
 * onDestroy stops and releases the view model.
 */
package tw.evvedor;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.bluetooth.device.APHCAM;
import tw.selvitro.model.bluetooth.device.WBT01;
import tw.selvitro.viewmodel.APHCAMBluetoothViewModel;
import tw.selvitro.viewmodel.BluetoothViewModel;
import tw.evvedor.Utility.SystemServiceInfo;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.lanmeto.log.Debug;

public class FragmentBluetoothDevSetup extends FragmentBluetoothInit {
    public APHCAM aphcamDevice = null;
    public WBT01 wbt01Device = null;

    @Override
    public boolean initBluetooth() {
        // The title is posted sticky even when the start fails, so the action bar still shows the
        // APHCAM setup title.
        boolean initStatus = initWbtBluetooth();
        EventBus.getDefault().postSticky(
                new PtFragmentTitleUpdate(String.format(getString(R.string.actionbar_title_setup_aphcam),getString(R.string.add_device_product_info_aphcam)))
        );
        return initStatus;
    }

    @Override
    public void releaseBluetoothViewModels() {
        super.releaseBluetoothViewModels();
        PKApplication.resetBluetoothState();
        // Every release, including the failure paths of shutDownAphcamDaemon, leaves this screen
        // for the device manager.
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentManagerDevices.newInstance()));
    }

    public void connectWbt01Device(String macAddress, int connectCmd) {
        super.showStartActionError(macAddress, connectCmd,wbt01Device);
    }

    public boolean initWbtBluetooth(){
        FragmentActivity activity = getActivity();
        if(activity == null){
            return false;
        }
        // Even this WBT initialization listens through the APHCAM view model; a missing activity
        // or view model reports failure without trying.
        BluetoothViewModel viewModel = aphcamBluetoothViewModel;
        if(viewModel == null){
            return false;
        }
        int startBluetoothFailCode = viewModel.startListening(activity);
        handleStartActionStatus(null,"Init WBT Bluetooth",startBluetoothFailCode);
        return startBluetoothFailCode == 0;
    }


    public void shutDownAphcamDaemon(String macAddressToBeDisconnect){
        FragmentActivity activity = getActivity();
        APHCAMBluetoothViewModel viewModel = aphcamBluetoothViewModel;
        if(activity == null || viewModel == null || macAddressToBeDisconnect == null){
            Debug.invalidPrecondition();
            releaseBluetoothViewModels();
            return;
        }
        // Only a non-zero fail code releases the view models here; on success the Bluetooth
        // session stays up.
        int shutdownFailCode = viewModel.shutdownDeviceForAphcam(activity,macAddressToBeDisconnect);
        handleStartActionStatus(null,"Shut down Daemon of APHCAM",shutdownFailCode);
        if(shutdownFailCode != 0){
            releaseBluetoothViewModels();//release bluetooth when the shutdown failed
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemServiceInfo.acquireWakeLock(getContext());
    }

    @Override
    public void onStart(){
        super.onStart();
        setupBluetooth();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(getActivity() == null){
            Debug.invalidPrecondition();
            return;
        }
        BluetoothViewModel viewModel = aphcamBluetoothViewModel;
        if(viewModel != null){
            // Stops the view model with the application's device map.
            viewModel.stopAndRelease(getActivity(), PKApplication.getDeviceMap());
        }
    }
}
