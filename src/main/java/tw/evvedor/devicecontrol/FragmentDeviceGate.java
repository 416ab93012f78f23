/*
 * Runs the control page for a gate-type device. It turns the gate state, light state and position
 * the device reports into pressed and enabled button looks, a status animation frame, bottom
 * accessory buttons and top warning messages, and it sends open, close, stop, pedestrian, light
 * and external-pin commands. Most methods override base-class hooks and share primaryInfo (the
 * gate), secondaryInfo (a second device used for the video stream and extension control) and
 * tertiaryInfo (an accessory light). Button presses, timers and EventBus events set the refresh
 * flags. shouldSkipAutoStart and isStreaming read those flags and issue reads, which are throttled
 * by request and reply timestamps. Four Handlers run delayed or repeating UI tasks, and
 * onPauseCleanup cancels all of them.
 */
package tw.evvedor.devicecontrol;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.OnClick;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

import tw.selvitro.model.ItemGWellExtension;
import tw.selvitro.model.backend.ResponseDeviceInfo;
import tw.selvitro.model.connection.AphcamConnection;
import tw.selvitro.model.connection.BtWbt01Connection;
import tw.selvitro.model.connection.GWellDoorBellConnection;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.connection.IViewIPCamConnection;
import tw.selvitro.model.connection.PKRdtConnection;
import tw.selvitro.model.connection.Wbt01Connection;
import tw.selvitro.model.events.PtIPCamStatusEvent;
import tw.selvitro.model.events.PtUartResponseEvent;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.evvedor.FragmentBasic;
import tw.evvedor.FragmentBindAccessories;
import tw.evvedor.FragmentChowHubDoorControl;
import tw.evvedor.FragmentGateParameter;
import tw.evvedor.FragmentPermissionTransfer;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.ToastWithErrorLog;
import tw.evvedor.Utility.PercentConverter;
import tw.evvedor.Utility.ViewSetter;
import tw.evvedor.deviceinfo.FragmentDevInfo;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.events.EventUpdateGateStatus;
import tw.evvedor.events.PtFullScreenEvent;
import tw.evvedor.events.PtGateUpdateEvent;
import tw.evvedor.events.PtMenuPressEvent;
import tw.evvedor.model.FeatureAccessPriority;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.product.accessories.RelaysTrigger;
import tw.evvedor.product.ipcam.IPCam;
import tw.evvedor.product.tubemotor.AOK1;
import tw.evvedor.remoteControlManagement.FragmentRemoteControlHome;
import tw.lanmeto.log.Debug;

public class FragmentDeviceGate extends BaseFragmentDevice {

    /**
     * Runtime permissions that resumeDevice checks through EasyPermissions on API level S and
     * later. If they are missing, resumeDevice returns before starting the Bluetooth session and
     * also skips super.resumeDevice().
     */
    public static String[] BLUETOOTH_PERMISSIONS = {"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"};

    // Touch repeat when pressed
    public View pressedView;
    /**
     * Hint toast shown on ACTION_DOWN of the external button. It is kept so the next press can
     * cancel it before showing a new one, which stops toasts from stacking.
     */
    public Toast pressToast;
    /**
     * Time of the last owner lookup made by isSpecialStatusShown. After the first lookup, further
     * lookups happen only once 15 seconds have passed.
     */
    public Date lastOwnerRequestTime;
    /**
     * Set by shouldSkipAutoStart when the gate state just read differs from the previous
     * gateState. isStatusImageShown and applyButtonStates read it.
     */
    public boolean gatePositionChanged;
    /**
     * Refreshed by isGateUiShown through checkConnectionBusy. While it is true, requestGateStatus
     * and requestDeviceStatus send nothing, and shouldSkipAutoStart skips its gate-status branch.
     */
    public boolean isConnectionBusy;

    /**
     * -1 until a state is read. 0 shows the special status panel and the unknown animation. 1 to 7
     * select which button is held pressed or blinks in applyButtonStates and buttonBlinkRunnable.
     */
    public int gateState = -1;
    /**
     * -1 shows the question-mark light icon. 1 shows the light-on icon, and any other value shows
     * light off.
     */
    public int lightState = -1;

    /**
     * Animation frames indexed by position percentage, loaded in setupEmptyLayout. While this is
     * null, the status image falls back to the unknown animation.
     */
    public int[] statusAnimation = null;

    /**
     * The four request and reply timestamps feed isThrottleExpired. The reply times are stamped in
     * the PtUartResponseEvent handler when a matching command comes back.
     */
    public Date lastDeviceInfoRequest = null;
    public Date lastDeviceInfoReply = null;
    public Date lastStatusRequest = null;
    public Date lastStatusReply = null;
    /**
     * Time the external pin was last sent during a hold. It keeps sends at least 200 ms apart, and
     * it carries over between presses.
     */
    public Date lastPressTime = null;

    /**
     * Set by button presses, gate-update events, network changes and ledRunnable. Only a READ
     * STATUS or RS reply clears it, so a read that gets no reply keeps the flag set.
     */
    public boolean needsStatusRefresh = true;
    /**
     * Set by NeedRecheckGatePositionEvent and cleared as soon as requestGateStatus actually sends
     * a read.
     */
    public boolean needsGateRecheck = true;
    /**
     * Cleared only when requestDeviceStatus sends a light-status request.
     */
    public boolean needsLedRefresh = true;
    /**
     * Once true, requestOwnershipCheck returns false at once. showLoadingState then shows the
     * device-info warning for firmware-updatable devices.
     */
    public boolean ownershipBlocked = false;
    /**
     * Limits calls to checkFirmwareUpgrade to one every 3 seconds.
     */
    public Date lastOwnershipCheck = null;

    /**
     * Set once applyButtonStates sees any pressed-button state, and nothing in this class clears
     * it. From then on, shouldSkipAutoStart clears control bit 8 even while gate or light state is
     * still unknown.
     */
    public boolean hasPressedButton = false;
    /**
     * Recomputed on each type-2 UART event while the primary connection is a PKRdtConnection.
     */
    public boolean rdtConnectionFailed = false;
    /**
     * Counts consecutive RDT timeouts and is reset by any type-2 event that is not a failure. At 3
     * or more, showLoadingState switches to the permission error.
     */
    public int timeoutCount = 0;

    /**
     * Set when the IPCam status event reports -1. While true, the motion button shows a question
     * mark, whatever motionDetectEnabled holds.
     */
    public boolean motionStatusUnknown = false;
    public boolean motionDetectEnabled = false;
    /**
     * Recomputed on every updateBottomButtons pass. It is true when the secondary device matches a
     * stored extension entry whose type is 0 or more. While true, touches on the external button
     * unlock the extension instead of repeating the pin.
     */
    public boolean externalDeviceActive = false;

    // Repeats the external device command while the button is held
    public Handler touchHandler = new Handler();

    /**
     * Polls every 20 ms while the external button is held, but sends the pin at most once every
     * 200 ms. For example, with no recent send, a 1-second hold sends at about 20, 220, 420, 620
     * and 820 ms after touch-down.
     */
    public Runnable touchRepeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing any pending copy first leaves at most one scheduled run, even when
            // ACTION_DOWN posts while an earlier run is still queued.
            touchHandler.removeCallbacks(touchRepeatRunnable);
            if (pressedView == null) return;
            if (primaryInfo == null) return;
            if (pressedView.isPressed()) {
                if (lastPressTime == null || (new Date().getTime() - lastPressTime.getTime() >= 200)) {
                    primaryInfo.getDevice().sendExternalPin();
                    lastPressTime = new Date();
                }

                // The run reschedules itself only while the view stays pressed. On release, this
                // check and the removeCallbacks in onExternalTouched together end the loop.
                touchHandler.postDelayed(touchRepeatRunnable, 20);
            }
        }
    };

    public Handler hideHandler = new Handler();

    /**
     * Posted 3 seconds after the user turns streaming off. If streaming was turned back on in the
     * meantime, it does nothing. Otherwise it withdraws controlAllowed and lets updateStream apply
     * that.
     */
    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            hideHandler.removeCallbacks(hideControlsRunnable);

            if (streamAllowed) {
                return;
            }

            controlAllowed = false;
            updateStream();
        }
    };

    public Handler ledHandler = new Handler();
    //開關燈後延時一秒更新狀態
    public Runnable ledRunnable = new Runnable() {
        @Override
        public void run() {
            // Setting both flags makes the next polling pass read the gate state and light state
            // again, instead of trusting the value sent with the toggle.
            ledHandler.removeCallbacks(ledRunnable);
            needsStatusRefresh = true;
            needsLedRefresh = true;
            updateConnectionStatus2();
        }
    };

    //按鈕閃爍
    public Handler buttonHandler = new Handler();

    /**
     * Every 500 ms it flips the pressed look of the open, close or walk button for gate states 1,
     * 3 and 6. Any other state returns without reposting, which stops the blink.
     */
    public Runnable buttonBlinkRunnable = new Runnable() {
        @Override
        public void run() {
            buttonHandler.removeCallbacks(buttonBlinkRunnable);
            switch (gateState) {
                case 1:
                    if (imgBtnOpen != null)
                        imgBtnOpen.setPressed(!imgBtnOpen.isPressed());
                    break;
                case 3:
                    if (imgBtnClose != null)
                        imgBtnClose.setPressed(!imgBtnClose.isPressed());
                    break;
                case 6:
                    if (imgBtnWalk != null)
                        imgBtnWalk.setPressed(!imgBtnWalk.isPressed());
                    break;
                default:
                    return;
            }

            // The blink keeps itself going. applyButtonStates and onPauseCleanup stop it by
            // removing the pending callback.
            if (buttonHandler != null) {
                buttonHandler.postDelayed(buttonBlinkRunnable, 500);
            }
        }
    };

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public FragmentDeviceGate() {

    }

    /**
     * Passes the device uid and product index to the base class, which the methods here read as
     * uid and productIndex.
     */
    public FragmentDeviceGate(String uid, int productIndex) {
        super(uid, productIndex);
    }

    /**
     * Writes the uid and a product index of 1 into the argument bundle under the keys "Uid" and
     * "Product Index", and passes the same values to the constructor.
     */
    public static FragmentDeviceGate newInstance(String uid) {
        Bundle args = new Bundle();
        args.putString("Uid", uid);
        args.putInt("Product Index", 1);

        FragmentDeviceGate fragment = new FragmentDeviceGate(uid, 1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns true only when gateState is 0. If the gate feature is enabled, it shows a warning
     * whose tap opens a parameter or door-control page. Otherwise it shows a disabled info icon
     * and, while the owner is unknown, asks the backend for the device user. The first ask goes
     * out at once; later asks go out only 15 s after the previous one. For example, with asks at 0
     * s, 10 s and 16 s, the 10 s call returns early without a request and the 16 s call sends one.
     */
    @Override
    public boolean isSpecialStatusShown() {
        if (primaryInfo == null) return false;

        PKDevice device = primaryInfo.getDevice();
        IConnection connection = primaryInfo.getConnection2();

        if (gateState == 0) {
            if (FeatureAccessPriority.isGateDeviceFeatureEnabled(primaryInfo.getDevice())) {
                imgSpecialStatusImage.setImageResource(R.drawable.img_status_warning);
                tvSpecialStatusMsg.setText(getString(R.string.txt_gate_close_warning));
                // The lambda captures connection and device from this call, so a tap uses the
                // objects that were current when the panel was drawn.
                imgSpecialStatusImage.setOnClickListener(view -> onSpecialStatusClicked(connection, device, view));
            } else {
                imgSpecialStatusImage.setImageResource(R.drawable.img_status_info);
                imgSpecialStatusImage.setEnabled(false);
                if (device.getSuccessfulResponseOwnerDeviceUserRelationship() != null) {
                    String ownerNickname = device.getSuccessfulResponseOwnerDeviceUserRelationship().getUser().account;
                    tvSpecialStatusMsg.setText(getString(R.string.shared_device_owner_info));
                } else {
                    if (lastOwnerRequestTime != null) {
                        if (new Date().getTime() - lastOwnerRequestTime.getTime() > 1000 * 15) {
                            lastOwnerRequestTime = new Date();
                            tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceUser(uid, this::onOwnerUserCallback);
                        }
                        // Returning here leaves the message text unchanged while an earlier lookup
                        // may still be pending.
                        return true;
                    }
                    lastOwnerRequestTime = new Date();
                    tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceUser(uid, this::onSharedUserCallback);
                }

                tvSpecialStatusMsg.setText(getString(R.string.shared_device_owner_info));
            }
            return true;
        }

        return false;
    }

    /**
     * Hook read by onCreateOptionsMenu. This class always shows the bind item and always hides the
     * special menu.
     */
    public boolean isBindMenuVisible() {
        return true;
    }

    public boolean isSpecialMenuVisible() {
        return false;
    }

    @Override
    public void updateTopVideoButtons() {
        super.updateTopVideoButtons();
        playbackStatus.setVisibility(View.GONE);
    }

    /**
     * While control is withheld and the primary connection reports status 1003, no progress
     * indicator is shown. In every other case the base class decides, including when primaryInfo
     * is null.
     */
    @Override
    public boolean shouldShowProgress() {
        if (controlAllowed) return super.shouldShowProgress();
        if (primaryInfo != null) {
            IConnection connection = primaryInfo.getConnection2();
            if (connection.getStatus() == 1003)
                return false;
        }

        return super.shouldShowProgress();
    }

    /**
     * Returns true when the base class reports an update, when the device link is a
     * Wbt01Connection or BtWbt01Connection, or when requestOwnershipCheck returns true. Because
     * the type check comes first, those two link types never run the ownership check from here.
     */
    @Override
    public boolean needsFirmwareUpdate() {
        if (primaryInfo == null) return false;
        if (super.needsFirmwareUpdate()) return true;

        if (primaryInfo.getDevice().getConnection() instanceof Wbt01Connection
                || primaryInfo.getDevice().getConnection() instanceof BtWbt01Connection) {
            return true;
        }

        if (requestOwnershipCheck(primaryInfo.getDevice())) {
            return true;
        }

        return false;
    }

    /**
     * Returns true when the base class is streaming or a request just went out. The light branch
     * returns true even when requestDeviceStatus skipped sending because the connection was busy.
     */
    @Override
    public synchronized boolean isStreaming() {
        if (super.isStreaming()) return true;

        if (needsStatusRefresh) {
            if (requestGateStatus()) {
                return true;
            }
        }

        if (needsLedRefresh) {
            requestDeviceStatus();
            return true;
        }

        return false;
    }

    /**
     * The external button uses a touch listener rather than a click listener, because it has to
     * see both press and release to drive the hold-to-repeat loop.
     */
    @Override
    public void setupButtons() {
        super.setupButtons();
        imgControlPageBottomAccessoriesCam.setOnClickListener(view -> onFullScreenClicked(view));
        imgControlPageBottomAccessoriesLed.setOnClickListener(view -> onAccessoryLedClicked(view));
        imgControlPageBottomMotionDetect.setOnClickListener(view -> onMotionDetectClicked(view));
        imgControlPageBottomExternal.setOnTouchListener((view, motionEvent) -> onExternalTouched(view, motionEvent));
        imgControlPageBottomLed.setOnClickListener(view -> onLedButtonClicked(view));
    }

    /**
     * Recomputes visibility and icons for all bottom buttons from the current device state, and
     * returns true whenever primaryInfo exists. A product flag method returning 0 means its button
     * is shown. The device counts as online only if its priority is nonzero, its connection status
     * is 1002 and the connection is verified.
     */
    @Override
    public boolean updateBottomButtons() {
        super.updateBottomButtons();

        if (primaryInfo == null) return false;
        PKDevice device = primaryInfo.getDevice();

        IConnection connection = primaryInfo.getConnection2();

        boolean isOnline = device.getPriority() != 0 &&
                connection.getStatus() == 1002 &&
                connection.isVerified();
        // A secondary that is the same object as the primary does not count, so a single
        // camera-capable device gets no separate camera button.
        boolean hasSecondary = secondaryInfo != null && secondaryInfo != primaryInfo;

        ViewSetter.setVisibilityIfChanged(imgControlPageBottomAccessoriesCam, hasSecondary ? View.VISIBLE : View.GONE);
        if (hasSecondary) {
            imgControlPageBottomAccessoriesCam.setImageResource(streamAllowed ? R.drawable.ic_camera_off : R.drawable.ic_connect_ipcam);
        }

        boolean hasAccLed = tertiaryInfo != null &&
                tertiaryInfo.getDevice().getPriority() != 0 &&
                tertiaryInfo.getConnection2().getStatus() == 1002 &&
                tertiaryInfo.getConnection2().isVerified();
        ViewSetter.setVisibilityIfChanged(imgControlPageBottomAccessoriesLed, hasAccLed ? View.VISIBLE : View.GONE);

        // The motion button needs an online AphcamConnection primary, a started stream, and
        // control bit 16 cleared.
        boolean showMotion = isOnline && streamStarted && !hasControlBit(16) && connection instanceof AphcamConnection;
        ViewSetter.setVisibilityIfChanged(imgControlPageBottomMotionDetect, showMotion ? View.VISIBLE : View.GONE);

        if (motionStatusUnknown || (!PKApplication.getInstance().isOnline())) {
            imgControlPageBottomMotionDetect.setImageResource(R.drawable.ic_motion_question);
        } else if (hasSecondary) {
            imgControlPageBottomMotionDetect.setImageResource(motionDetectEnabled ? R.drawable.ic_motion_enabled : R.drawable.ic_motion_disabled);
        }

        boolean extAvailable = isOnline && device.getProductOrCreate().extDevBtnVisible() == 0;

        externalDeviceActive = false;

        if (hasSecondary) {
            // The first stored extension entry whose bell uid equals the secondary's uuid wins.
            // Its type is copied into the secondary device's index, which selects the icon below.
            List<ItemGWellExtension> gWellExtList = SharedPreferencesDatabase.getInstance().getGWellExtList();
            if (gWellExtList != null) {
                for (int i = 0; i < gWellExtList.size(); i++) {
                    if (secondaryInfo.getDevice().getUuid().equals(gWellExtList.get(i).getChowBellUid())) {
                        secondaryInfo.getDevice().setDeviceIndex(gWellExtList.get(i).getExtType());
                        if (gWellExtList.get(i).getExtType() >= 0) {
                            externalDeviceActive = true;
                        }
                        break;
                    }
                }
            }
        }
        ViewSetter.setVisibilityIfChanged(imgControlPageBottomExternal, extAvailable || externalDeviceActive ? View.VISIBLE : View.GONE);

        // Index 0 to 5 selects an icon. Any other index hides the button again, even though
        // extAvailable may have just made it visible.
        if (externalDeviceActive) {
            switch (secondaryInfo.getDevice().getDeviceIndex()) {
                case 0:
                    imgControlPageBottomExternal.setImageResource(pressedView != null && pressedView.isPressed() ? R.drawable.ic_ext_1 : R.drawable.ic_ext_1);
                    break;
                case 1:
                    imgControlPageBottomExternal.setImageResource(pressedView != null && pressedView.isPressed() ? R.drawable.ic_ext_2 : R.drawable.ic_ext_2);
                    break;
                case 2:
                    imgControlPageBottomExternal.setImageResource(pressedView != null && pressedView.isPressed() ? R.drawable.ic_ext_3 : R.drawable.ic_ext_3);
                    break;
                case 3:
                    imgControlPageBottomExternal.setImageResource(pressedView != null && pressedView.isPressed() ? R.drawable.ic_ext_4 : R.drawable.ic_ext_4);
                    break;
                case 4:
                    imgControlPageBottomExternal.setImageResource(pressedView != null && pressedView.isPressed() ? R.drawable.img_accessories_remote_default : R.drawable.img_accessories_remote_default);
                    break;
                case 5:
                    imgControlPageBottomExternal.setImageResource(pressedView != null && pressedView.isPressed() ? R.drawable.ic_lamp_default : R.drawable.ic_lamp_default);
                    break;
                default:
                    ViewSetter.setVisibilityIfChanged(imgControlPageBottomExternal, View.GONE);
                    break;
            }
        } else if (extAvailable) {
            imgControlPageBottomExternal.setImageResource(pressedView != null && pressedView.isPressed() ? R.drawable.ic_switch_press : R.drawable.ic_switch_default);
        }

        boolean lightAvailable = isOnline && device.getProductOrCreate().lightBtnVisible() == 0;

        ViewSetter.setVisibilityIfChanged(imgControlPageBottomLed, lightAvailable ? View.VISIBLE : View.GONE);

        // The question icon takes precedence when the light state was never read or the app is
        // offline. The on/off icon is set only when the light button is available.
        if (lightState == -1 || !PKApplication.getInstance().isOnline()) {
            imgControlPageBottomLed.setImageResource(R.drawable.ic_light_question);
        } else if (lightAvailable) {
            imgControlPageBottomLed.setImageResource(lightState == 1 ? R.drawable.ic_light_on : R.drawable.ic_light_off);
        }
        return true;
    }

    @Override
    public void setupEmptyLayout() {
        if (primaryInfo == null) return;
        // Frames depend on productIndex, so a multi-door product can animate each door separately.
        statusAnimation = primaryInfo.getDevice().getProductOrCreate().deviceStatusAnimation(productIndex);
    }

    /**
     * Forces a fresh gate read on resume. A fresh light read is forced only when the product shows
     * a light button. The connection-specific setup then runs before the base resume.
     */
    @Override
    public void resumeDevice() {
        if (primaryInfo != null) {
            needsStatusRefresh = true;
            needsLedRefresh = primaryInfo.getDevice().getProductOrCreate().lightBtnVisible() == 0;

            if (primaryInfo.getConnection2() instanceof Wbt01Connection) {
                ((Wbt01Connection) primaryInfo.getConnection2()).awsMqttSubscribeToGatePosition();
                ((Wbt01Connection) primaryInfo.getConnection2()).awsMqttSubscribeToThings();
            }

            if (primaryInfo.getConnection2() instanceof BtWbt01Connection) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (!EasyPermissions.hasPermissions(PKApplication.getInstance(), BLUETOOTH_PERMISSIONS)) {
                        return;
                    }
                }
                ((BtWbt01Connection) primaryInfo.getConnection2()).startSess();
            }
        }

        super.resumeDevice();
    }

    /**
     * Returns true when it queued work this round. For status 1002 or 1003, it copies gate and
     * light state from the device and sets or clears control bit 8. It reads the gate first if
     * that state is unknown and a gate button is shown, then the light state, then device info if
     * bit 8 is set. For example, with gateState -1, an open button shown and the link not busy, it
     * calls requestGateStatus and returns true, even if the throttle held the read back.
     */
    @Override
    public boolean shouldSkipAutoStart() {
        if (primaryInfo == null) return false;
        PKDevice device = primaryInfo.getDevice();
        IConnection connection = primaryInfo.getConnection2();
        // A missing product or an IPCam product is not valid on a gate page. The failure is logged
        // and auto-start goes ahead.
        if (device.getProductOrCreate() == null || device.getProductOrCreate() instanceof IPCam) {
            Debug.invalidPrecondition();
            return false;
        }

        if (device.getDeviceInfo() == null) addControlBit(8);

        if (connection.getStatus() == 1002 ||
                connection.getStatus() == 1003) {
            // The comparison must run before gateState is overwritten on the next line, or the
            // change would never be seen.
            gatePositionChanged = gateState != device.getGateStateForDoor(productIndex);
            gateState = device.getGateStateForDoor(productIndex);
            lightState = device.getLightStatus();

            boolean needGateState = gateState == -1 && (
                    device.getProductOrCreate().openBtnVisible(productIndex) == 0 ||
                            device.getProductOrCreate().stopBtnVisible(productIndex) == 0 ||
                            device.getProductOrCreate().closeBtnVisible(productIndex) == 0 ||
                            device.getProductOrCreate().pedBtnVisible() == 0
            );
            boolean needLightStatus = lightState == -1 && (device.getProductOrCreate().lightBtnVisible() == 0);

            if (hasPressedButton || (!needGateState && !needLightStatus)) {
                clearControlBit(8);
            } else {
                addControlBit(8);
            }

            if (!isConnectionBusy) {
                if (needGateState || needsStatusRefresh || needsGateRecheck || gateState != 4) {
                    if (needGateState) {
                        requestGateStatus();
                        return true;
                    } else {
                        // The gate state is known here, so the flag is only raised for isStreaming
                        // to act on, instead of reading at once.
                        needsStatusRefresh = true;
                    }
                }
            }

            if (needLightStatus) {
                if (needsLedRefresh) {
                    requestDeviceStatus();
                    return true;
                }
            }
        }

        if (hasControlBit(8)) {
            requestDeviceInfo();
            return true;
        }

        return false;
    }

    /**
     * Hidden gate buttons use INVISIBLE rather than GONE, so the layout keeps their space and the
     * visible buttons do not shift. Product types "193" and "243" relabel the walk button and give
     * it a different icon.
     */
    @Override
    public void setupReserved() {
        if (primaryInfo == null) return;

        PKDevice device = primaryInfo.getDevice();

        boolean openVisible = device.getProductOrCreate().openBtnVisible(productIndex) == 0;
        boolean closeVisible = device.getProductOrCreate().closeBtnVisible(productIndex) == 0;
        boolean walkVisible = device.getProductOrCreate().pedBtnVisible() == 0;
        boolean pauseVisible = device.getProductOrCreate().stopBtnVisible(productIndex) == 0;

        ViewSetter.setVisibilityIfChanged(imgBtnOpen, openVisible ? View.VISIBLE : View.INVISIBLE);
        ViewSetter.setVisibilityIfChanged(imgBtnClose, closeVisible ? View.VISIBLE : View.INVISIBLE);
        ViewSetter.setVisibilityIfChanged(imgBtnWalk, walkVisible ? View.VISIBLE : View.INVISIBLE);
        ViewSetter.setVisibilityIfChanged(imgBtnPause, pauseVisible ? View.VISIBLE : View.INVISIBLE);

        if (device.getProductType().equals("193") || device.getProductType().equals("243")) {
            imgBtnWalk.setText(getString(R.string.gate_walk_down));
            imgBtnWalk.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.ic_touch_down), null, null);
        }
    }

    /**
     * Top-message priority: after more than two RDT timeouts on a link whose status is not 1002,
     * the permission error wins. Next comes the ownership warning for firmware-updatable devices,
     * then the firmware-upgrade prompt while firmware checking is on. Otherwise the base class
     * decides. On status 1002 with no secondary, the loading flag is cleared first.
     */
    @Override
    public boolean showLoadingState() {
        if (primaryInfo == null) return false;
        PKDevice device = primaryInfo.getDevice();
        IConnection connection = primaryInfo.getConnection2();
        Debug.logVerbose("門機連線__連線狀態 = " + connection.getStatus());
        if (connection.getStatus() == 1002) {
            if (secondaryInfo == null) {
                loading = false;
            }
        } else {
            if (timeoutCount > 2) {
                return showPermissionError(device, connection);
            }

        }

        if (ownershipBlocked && device.isFirmwareUpdatable()) {
            tvTopErrorMessage.setCompoundDrawablesRelative(warningIcon, null, null, null);
            tvTopErrorMessage.setText(R.string.dev_info_fail_token_txt);
            tvTopErrorMessage.setOnClickListener(view -> onDevInfoClicked(view));
            return true;
        } else if (firmwareChecking && connection.isModuleFwNeededUpgrade()) {
            tvTopErrorMessage.setCompoundDrawablesRelative(warningIcon, null, null, null);
            tvTopErrorMessage.setText(R.string.firmware_upgradable);
            tvTopErrorMessage.setOnClickListener(view -> onFirmwareUpgradeClicked(view));
            return true;
        }

        return super.showLoadingState();
    }

    /**
     * Shows the unknown animation, or a fallback icon when the product has none (drawable 0),
     * unless the device is online and a usable gate state is known. Otherwise it maps the position
     * percentage to a frame. The index check keeps an out-of-range index from reaching the array.
     */
    @Override
    public boolean isStatusImageShown() {
        if (primaryInfo == null) return false;
        PKDevice device = primaryInfo.getDevice();
        IConnection connection = primaryInfo.getConnection2();
        if (device.getPriority() == 0 ||
                connection.getStatus() != 1002 ||
                !connection.isVerified() ||
                statusAnimation == null ||
                gateState == -1 ||
                gateState == 0) {
            int drawable = device.getProductOrCreate().unknownAnimation(productIndex);
            imgDeviceStatus.setImageResource(drawable != 0 ? drawable : R.drawable.ic_info_green_24dp);
            return true;
        }

        // A new state 4 with a nonzero position is only logged, and the frame is still chosen from
        // the reported percentage.
        if (gateState == 4 && gatePositionChanged) {
            int curPercent = device.getPositionPercent(productIndex);
            if (curPercent != 0) {
                Debug.logError(this.uid + " gate position != 0, when GATE_CLOSED, position = " + curPercent + ", getProductName() = " + device.getProductOrCreate().getProductName());
            }
        }

        if (statusAnimation == null) {
            int drawable = device.getProductOrCreate().unknownAnimation(productIndex);
            imgDeviceStatus.setImageResource(drawable != 0 ? drawable : R.drawable.ic_info_green_24dp);
            return true;
        }
        // An empty frame array is fetched again in case the product was not ready when
        // setupEmptyLayout ran.
        if (statusAnimation.length == 0) {
            statusAnimation = primaryInfo.getDevice().getProductOrCreate().deviceStatusAnimation(productIndex);
        }
        int percent = device.getPositionPercent(productIndex);
        int index = PercentConverter.percentToIndex(statusAnimation.length, percent);

        if (statusAnimation.length > index) {
            imgDeviceStatus.setImageResource(statusAnimation[index]);
        }

        return true;
    }

    /**
     * Refreshes isConnectionBusy before applying button states, so the request methods see the
     * current busy state. It returns false only when gateState is 0.
     */
    @Override
    public boolean isGateUiShown() {
        if (primaryInfo == null) return false;
        PKDevice device = primaryInfo.getDevice();
        IConnection connection = primaryInfo.getConnection2();
        boolean post = isConnectionBusy = checkConnectionBusy(connection);
        return applyButtonStates(device, connection, post);
    }

    /**
     * Only a Bluetooth link reports busy: its device runs one action at a time, and the next
     * command waits in the connection's queue until that action finishes.
     */
    public boolean checkConnectionBusy(IConnection connection) {
        if (connection instanceof BtWbt01Connection) {
            BtWbt01Connection btConnection = (BtWbt01Connection) connection;
            // A link with no Wbt01 object yet counts as not busy.
            return btConnection.getWbt01() != null && btConnection.getWbt01().getInProgressAction() != null;
        }
        return false;
    }

    /**
     * The extension bound to the secondary doorbell is unlocked through that doorbell. GWell
     * doorbells need a supported ABI.
     */
    public void openExtensionControl() {
        if (secondaryInfo == null) return;
        IConnection connection = secondaryInfo.getConnection2();
        if (FeatureAccessPriority.isGWellAbiSupported() && connection instanceof GWellDoorBellConnection) {
            ((GWellDoorBellConnection) connection).unlockDeviceExt();
        }
    }

    /**
     * Changes only the horizontal bias of ConstraintLayout children. When the exact value is
     * already set, it returns early and avoids a needless layout pass.
     */
    public void setLayoutBias(View view, float bias) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) layoutParams;
            if (constraintParams.horizontalBias == bias) return;
            constraintParams.horizontalBias = bias;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Refreshes the primary connection before sending the command. The button is flashed, and
     * refresh flags are raised, only when the device method reports that the command was accepted.
     */
    @OnClick
    public void onImgBtnOpenClicked() {
        if (primaryInfo == null) return;

        updateConnection(primaryInfo);
        if (primaryInfo.getDevice().openGate()) {
            flashButton(imgBtnOpen);
        }
    }

    /**
     * Same flow as open: refresh the connection, send the close command, flash only on acceptance.
     */
    @OnClick
    public void onImgBtnCloseClicked() {
        if (primaryInfo == null) return;

        updateConnection(primaryInfo);
        if (primaryInfo.getDevice().closeGate()) {
            flashButton(imgBtnClose);
        }
    }

    /**
     * Same flow with the stop command.
     */
    @OnClick
    public void onImgBtnPauseClicked() {
        if (primaryInfo == null) return;

        updateConnection(primaryInfo);
        if (primaryInfo.getDevice().stopGate()) {
            flashButton(imgBtnPause);
        }
    }

    /**
     * Same flow with the pedestrian-open command.
     */
    @OnClick
    public void onImgBtnWalkClicked() {
        if (primaryInfo == null) return;

        updateConnection(primaryInfo);
        if (primaryInfo.getDevice().pedOpenGate()) {
            flashButton(imgBtnWalk);
        }
    }

    // True when nothing was requested yet, or the short wait passed and either a reply arrived or the long wait passed
    public final boolean isThrottleExpired(Date lastRequestTime, Date lastReplyTime, int shortWait, int longWait) {
        Date now = new Date();
        if (lastRequestTime == null) return true;
        // Example with shortWait 1000 and longWait 5000, request sent at 0 ms: at 800 ms it is
        // false. At 1500 ms it is true if a reply was stamped after the request, and false if not.
        // At 5000 ms it is true either way.
        if (now.getTime() - lastRequestTime.getTime() < shortWait) return false;
        return (lastReplyTime != null && lastReplyTime.getTime() > lastRequestTime.getTime()) || (now.getTime() - lastRequestTime.getTime() >= longWait);
    }

    /**
     * Names matching any of the sixteen gate-status constants mark the gate state stale. The three
     * light-status constants mark the light state stale. Any other name changes nothing.
     */
    public final void handleGateUpdate(String gateName) {
        if (gateName.equals(PKApplication.GATE_STATUS_UPDATE_1) ||
                gateName.equals(PKApplication.GATE_STATUS_UPDATE_2) ||
                gateName.equals(PKApplication.GATE_STATUS_UPDATE_3) ||
                gateName.equals(PKApplication.GATE_STATUS_UPDATE_4) ||
                gateName.equals(PKApplication.GATE_STATUS_UPDATE_5) ||
                gateName.equals(PKApplication.GATE_STATUS_UPDATE_6) ||
                gateName.equals(PKApplication.GATE_STATUS_UPDATE_7) ||
                gateName.equals(PKApplication.GATE_STATUS_UPDATE_8) ||
                gateName.equals(PKApplication.GATE_STATUS_UPDATE_9) ||
                gateName.equals(PKApplication.GATE_STATUS_UPDATE_10) ||
                gateName.equals(PKApplication.GATE_STATUS_UPDATE_11) ||
                gateName.equals(PKApplication.GATE_STATUS_UPDATE_12) ||
                gateName.equals(PKApplication.GATE_STATUS_UPDATE_13) ||
                gateName.equals(PKApplication.GATE_STATUS_UPDATE_14) ||
                gateName.equals(PKApplication.GATE_STATUS_UPDATE_15) ||
                gateName.equals(PKApplication.GATE_STATUS_UPDATE_16)) {
            needsStatusRefresh = true;
        } else if (gateName.equals(PKApplication.LIGHT_STATUS_UPDATE_1) || gateName.equals(PKApplication.LIGHT_STATUS_UPDATE_2) || gateName.equals(PKApplication.LIGHT_STATUS_UPDATE_3)) {
            needsLedRefresh = true;
        }
    }

    /**
     * Returns true while the caller should wait or treat the gate as blocked. A firmware-updatable
     * device is marked blocked and the UI refreshed, but the method returns false. Within 3 s of
     * the last check it returns true without checking. For example, a check at 0 s returns false,
     * a call at 2 s returns true, and a call at 3.5 s checks again.
     */
    public final synchronized boolean requestOwnershipCheck(PKDevice device) {
        if (ownershipBlocked) {
            return false;
        }
        if (!FeatureAccessPriority.isGateFeatureEnabled(device)) {
            return false;
        }
        if (device.isFirmwareUpdatable()) {
            ownershipBlocked = true;
            refreshUi();
            return false;
        }
        if (lastOwnershipCheck != null && new Date().getTime() - lastOwnershipCheck.getTime() < 3000) {
            return true;
        }

        ownershipBlocked = device.checkFirmwareUpgrade();
        lastOwnershipCheck = new Date();

        return ownershipBlocked;
    }

    /**
     * Reads device info at most once per second. After that it waits for a reply or for 5 s to
     * pass. It returns whether a read was sent.
     */
    public final boolean requestDeviceInfo() {
        if (primaryInfo == null) return false;
        if (!isThrottleExpired(lastDeviceInfoRequest, lastDeviceInfoReply, 1000, 5000)) {
            return false;
        }
        primaryInfo.getConnection2().readDeviceInfo();
        lastDeviceInfoRequest = new Date();
        return true;
    }

    /**
     * Uses the same 1 s / 5 s throttle as device info and refuses while the link is busy. It
     * clears needsGateRecheck on send, but leaves needsStatusRefresh set until the reply arrives.
     */
    public final boolean requestGateStatus() {
        if (primaryInfo == null) return false;
        if (isConnectionBusy) {
            return false;
        }
        if (!isThrottleExpired(lastStatusRequest, lastStatusReply, 1000, 5000)) {
            return false;
        }
        primaryInfo.getDevice().readGateStatus();
        Debug.logVerbose("設備控制頁 讀取設備狀態");
        needsGateRecheck = false;
        lastStatusRequest = new Date();
        return true;
    }

    /**
     * Not throttled. The flag is cleared on send, so a lost reply is not retried until something
     * raises the flag again.
     */
    public final void requestDeviceStatus() {
        if (primaryInfo == null) return;
        if (isConnectionBusy) {
            return;
        }

        primaryInfo.getDevice().requestLightStatus();
        needsLedRefresh = false;
    }

    /**
     * Acts only on an IViewIPCamConnection primary. Priority 0 or 1 gets a centred wait toast.
     * Otherwise the local flag is flipped first and sent as the new setting, and a later IPCam
     * status event overwrites it with the device's report.
     */
    private void onMotionDetectClicked(View view) {
        if (primaryInfo == null) return;
        if (primaryInfo.getConnection2() instanceof IViewIPCamConnection) {
            if (primaryInfo.getDevice().getPriority() == 0 || primaryInfo.getDevice().getPriority() == 1) {
                Toast toast = Toast.makeText(getContext(), R.string.wait_for_device, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            motionDetectEnabled = !motionDetectEnabled;
            ((IViewIPCamConnection) primaryInfo.getConnection2()).enableMotionDetection(motionDetectEnabled);
        }
    }

    /**
     * When an extension is active, every touch event is consumed and sent to openExtensionControl,
     * skipping the hold logic. Otherwise a touch-down starts the 20 ms repeat loop and shows a
     * hint toast, and a release or cancel stops the loop. Moves return false without refreshing
     * the icons.
     */
    private boolean onExternalTouched(View v, MotionEvent event) {
        if (externalDeviceActive) {
            openExtensionControl();
            return true;
        }
        pressedView = v;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedView.setPressed(true);
                touchHandler.postDelayed(touchRepeatRunnable, 20);
                LayoutInflater inflater = getLayoutInflater();
                // The toast layout is inflated with a parent found under the touched view, passed
                // as the root argument.
                View layout = inflater.inflate(R.layout.layout_toast_text_view, (ViewGroup) v.findViewById(R.id.toast_container));

                if (pressToast != null) pressToast.cancel();
                pressToast = new Toast(getContext());
                pressToast.setGravity(Gravity.BOTTOM, 0, 20);
                pressToast.setDuration(Toast.LENGTH_SHORT);
                pressToast.setView(layout);
                pressToast.show();
                break;
            case MotionEvent.ACTION_MOVE:
                return false;
            case MotionEvent.ACTION_UP: {
                pressedView.setPressed(false);
                touchHandler.removeCallbacks(touchRepeatRunnable);
            }
            break;
            default:
                pressedView.setPressed(false);
                touchHandler.removeCallbacks(touchRepeatRunnable);
                break;
        }
        // Refreshes the bottom buttons so the external icon follows the new pressed state.
        this.updateBottomButtons();
        return true;
    }

    /**
     * Toggles from the device's own light flag, not lightState. After 1 s, ledRunnable forces new
     * gate and light reads and the refresh task runs. Removing the pending refresh task first
     * keeps a single run queued.
     */
    private void onLedButtonClicked(View view) {
        if (primaryInfo == null) return;
        primaryInfo.getDevice().setLightOn(!primaryInfo.getDevice().isLightOn(), true);

        ledHandler.postDelayed(ledRunnable, 1000);
        refreshHandler.removeCallbacks(refreshTask);
        refreshHandler.postDelayed(refreshTask, 1000);
    }

    /**
     * GWell doorbells need ABI support, and without it the stream toggle is refused. Turning the
     * stream off clears control bit 16, schedules hideControlsRunnable for 3 s and leaves full
     * screen. Turning it on grants control and marks the secondary displayed. Both paths then run
     * the refresh task at once.
     */
    private void onFullScreenClicked(View view) {
        if (secondaryInfo == null) {
            return;
        }
        if ((!FeatureAccessPriority.isGWellAbiSupported() && secondaryInfo.getConnection2() instanceof GWellDoorBellConnection)) {
            ToastWithErrorLog.makeLoggedToast(getContext(), "Doesn't support ChowBell device.", "GWEll device not support", Toast.LENGTH_LONG).show();
            return;
        }
        streamAllowed = !streamAllowed;
        hideHandler.removeCallbacks(hideControlsRunnable);
        if (!streamAllowed) {
            clearControlBit(16);
            hideHandler.postDelayed(hideControlsRunnable, 3000);

            EventBus.getDefault().post(new PtFullScreenEvent(false, true));
        } else {
            controlAllowed = true;
            secondaryInfo.setDisplayed(true);
            EventBus.getDefault().post(new PtFullScreenEvent(fullScreen, orientationChanged));
        }

        refreshHandler.removeCallbacks(refreshTask);
        refreshHandler.post(refreshTask);
    }

    /**
     * Toggles the accessory light from its own current flag, with no delayed status read like the
     * main light gets.
     */
    private void onAccessoryLedClicked(View view) {
        if (tertiaryInfo == null) return;
        tertiaryInfo.getDevice().setLightOn(!tertiaryInfo.getDevice().isLightOn(), true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PKDevice.NeedRecheckGatePositionEvent event) {
        if (getCurrentDevice() != this) return;
        if (!event.getUid().equals(uid)) return;
        needsGateRecheck = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtIPCamStatusEvent event) {
        if (getCurrentDevice() != this) return;
        if (secondaryInfo == null) return;
        PtIPCamStatusEvent.IPCamStatus status = event.getStatus();

        if (!status.mUUID.equals(secondaryInfo.getDevice().getUuid())) return;

        switch (status.mEnableMotion) {
            case -1:
                motionStatusUnknown = true;
                break;
            case 0:
                motionDetectEnabled = false;
                motionStatusUnknown = false;
                break;
            case 1:
                motionDetectEnabled = true;
                motionStatusUnknown = false;
                break;
            default:
                break;
        }
    }

    @Override
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventUpdateGateStatus event) {
        // Removing the sticky event makes each posted status apply only once.
        EventBus.getDefault().removeStickyEvent(EventUpdateGateStatus.class);
        if (primaryInfo.getDevice().getUuid().equals(event.getUuid())) {
            Debug.logVerbose("回覆出廠值__BaseFragmentDevice__更新門機狀態事件 = B = " + event.getGateStatus());
            gateState = event.getGateStatus();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtGateUpdateEvent event) {
        if (getCurrentDevice() != this) return;
        if (!event.getGateId().equals(uid)) return;
        handleGateUpdate(event.getGateName());
        refreshDeviceByUid(uid);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FragmentBasic.NetworkChangeUserNeedRetry event) {
        if (getCurrentDevice() != this) return;
        if (primaryInfo != null) {
            primaryInfo.getDevice().restartConnectionSess();
        }
        if (secondaryInfo != null) {
            if (secondaryInfo.getConnection2().getStatus() != 1002) {
                updateConnection(secondaryInfo);
            } else {
                if (hasControlBit(16)) {
                    updateStream();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Wbt01Connection.AwsDeviceStatusChangedEvent event) {
        if (getCurrentDevice() != this) return;
        if (primaryInfo == null) return;

        if (!event.getUid().equals(primaryInfo.getDevice().getUuid())) return;

        refreshUi();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtUartResponseEvent event) {

        if (getCurrentDevice() != this) return;
        if (primaryInfo == null) return;

        PKDevice device = primaryInfo.getDevice();

        if (event.getCommand().contains("READ STATUS") || event.getCommand().contains("RS")) {
            needsStatusRefresh = false;
            lastStatusReply = new Date();
        } else if (event.getCommand().contains("READ DEVINFO")) {
            lastDeviceInfoReply = new Date();
        } else if (device.getProductOrCreate().openCmd().isCorrespondingTypeResponse(event.getCommand()) ||
                device.getProductOrCreate().closeCmd().isCorrespondingTypeResponse(event.getCommand()) ||
                device.getProductOrCreate().stopCmd().isCorrespondingTypeResponse(event.getCommand()) ||
                device.getProductOrCreate().pedCmd().isCorrespondingTypeResponse(event.getCommand())) {

            needsStatusRefresh = true;

            if (FeatureAccessPriority.isCurrentUserPrivileged()) {
                showDebugSnackbar(event.getCommand());
            }

            refreshHandler.removeCallbacks(refreshTask);
            refreshHandler.post(refreshTask);
        }

        // Runs for every reply, whichever branch matched, using the event's own UUID.
        refreshDeviceByUid(event.getUUID());

        // A timed-out reply leaves the waiting dialog up.
        if (!event.isTimeOut()) {
            dismissWaitingDialog(null);
        }

        if (event.getType() == 2) {
            if (primaryInfo.getConnection2() instanceof PKRdtConnection) {
                rdtConnectionFailed = !primaryInfo.getConnection2().isVerified() && event.isTimeOut();

                if (rdtConnectionFailed) {
                    timeoutCount++;
                    primaryInfo.setPending(true);
                } else {
                    timeoutCount = 0;
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_device_gate, menu);
        if (primaryInfo == null) {
            return;
        }
        PKDevice device = primaryInfo.getDevice();
        boolean specialVisible = FeatureAccessPriority.isGateDeviceFeatureEnabled(device);
        menu.findItem(R.id.action_gate_find_me).setVisible(!(device.getProductOrCreate() instanceof AOK1) && (specialVisible));
        menu.findItem(R.id.specialMenu).setVisible(isSpecialMenuVisible());
        menu.findItem(R.id.action_special_bind).setVisible(isBindMenuVisible());
        menu.findItem(R.id.action_special_bind).setTitle(getString(R.string.menu_bind, getString(R.string.peripheral_device)));
        boolean transferVisible = device.getPriority() == 3 || device.getPriority() == 2;
        if (device.getNetConnection() != null) {
            menu.findItem(R.id.permission_menu_item).setVisible(transferVisible);
            menu.findItem(R.id.permission_menu_item).setEnabled(true);
        } else {
            menu.findItem(R.id.permission_menu_item).setVisible(false);
            menu.findItem(R.id.permission_menu_item).setEnabled(false);
        }

        if (!device.getProductOrCreate().supportRCManage()) {
            menu.findItem(R.id.action_remote_control).setVisible(false);
            menu.findItem(R.id.action_remote_control).setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_device_info) {
            panelAllowed = false;
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentDevInfo.newInstance(uid, productIndex)));
        }

        if (primaryInfo == null) {
            return false;
        }
        PKDevice device = primaryInfo.getDevice();

        IConnection connection = primaryInfo.getConnection2();
        if ((connection.getStatus() != 1002 || !connection.isVerified())) {
            return true;
        }

        // The backend callback updates the stored switch-owner info. The permission check below
        // reads whatever value the device holds at this point.
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceInfo(uid, event -> onDeviceInfoResponse(device, event));

        switch (item.getItemId()) {
            case R.id.action_special_bind:
                panelAllowed = false;
                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentBindAccessories.newInstance(uid, productIndex)));
                break;
            case R.id.specialMenu:
                onSpecialStatusAction(gateState);
                break;
            case R.id.permission_menu_item:
                // A transfer already requested or waiting for a PIN change blocks a new one.
                if (device.getSwitchOwnerInfo() != null && (device.getSwitchOwnerInfo().equals("/requesting") ||
                        device.getSwitchOwnerInfo().equals("/wait_for_change_pin"))) {
                    Toast toast = Toast.makeText(getContext(), R.string.wait_for_other_request_feedback, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                }
                // Priority 3 opens the transfer page. Priority 2 asks for ownership instead.
                if (device.getPriority() == 3) {
                    panelAllowed = false;
                    EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentPermissionTransfer.newInstance(uid, productIndex)));
                } else if (device.getPriority() == 2) {
                    requestOwnerTransfer();
                }
                break;
            case R.id.action_remote_control:
                // Remote-control management opens in a limited mode for any priority other than 3.
                boolean notOwner = device.getPriority() != 3;
                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentRemoteControlHome.newInstance(uid, productIndex, notOwner)));
                break;
            default:
                panelAllowed = false;
                EventBus.getDefault().post(new PtMenuPressEvent(item.getItemId(), uid));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A missing switch-owner value is stored as an empty string, so the pending-transfer check in
     * onOptionsItemSelected no longer blocks.
     */
    private void onDeviceInfoResponse(PKDevice device, BackendRestCmdModel.DeviceInfoCallbackEvent event) {
        if (event == null || event.getResponse() == null) {
            Debug.logError("U5 Response NullPointerException, mUid = " + this.uid);
            return;
        }

        ResponseDeviceInfo response = (ResponseDeviceInfo) event.getResponse().body();
        if (response != null && response.getSwitchOwnerInfo() != null) {
            device.setSwitchOwnerInfo(response.getSwitchOwnerInfo());
        } else {
            device.setSwitchOwnerInfo("");
        }
    }

    private void onDevInfoClicked(View view) {
        panelAllowed = false;
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentDevInfo.newInstance(uid, productIndex)));
    }

    private void onFirmwareUpgradeClicked(View view) {
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentDevInfo.newInstance(uid, productIndex)));
    }

    /**
     * Hook called from the special menu item with the current gate state. It does nothing here.
     */
    public void onSpecialStatusAction(int state) {
    }

    /**
     * Relay-trigger-2 devices open door control with the captured connection. Other devices open
     * gate parameters.
     */
    private void onSpecialStatusClicked(IConnection connection, PKDevice device, View view) {
        if (primaryInfo.getDevice().isRelayTrigger2()) {
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentChowHubDoorControl.newInstance(connection)));
        } else {
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentGateParameter.newInstance(device)));
        }
        panelAllowed = false;
    }

    /**
     * Both lookup callbacks pass the reply to the default response check with no extra handler.
     */
    private void onOwnerUserCallback(BackendRestCmdModel.DeviceUserCallbackEvent event) {
        HttpURLConnectionModel.checkResponseWithDefault(getContext(), event, null);
    }

    private void onSharedUserCallback(BackendRestCmdModel.DeviceUserCallbackEvent event) {
        HttpURLConnectionModel.checkResponseWithDefault(getContext(), event, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackendRestCmdModel.DeviceUserCallbackEvent event) {
        if (getCurrentDevice() != this) return;
        isSpecialStatusShown();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PKApplication.NetworkChangeChangeEvent event) {
        if (getCurrentDevice() != this) return;
        EventBus.getDefault().removeStickyEvent(PKApplication.NetworkChangeChangeEvent.class);
        if (primaryInfo != null) {
            primaryInfo.setDisplayed(false);
            needsStatusRefresh = true;
        }
        if (secondaryInfo != null) {
            secondaryInfo.resetDisplayState();
            secondaryInfo.setDisplayed(true);
        }
        if (tertiaryInfo != null) {
            tertiaryInfo.resetDisplayState();
            tertiaryInfo.setDisplayed(true);
        }
    }

    /**
     * Disables the button for 300 ms to absorb repeated taps, and marks the gate state, and the
     * light state when a light button exists, for rereading.
     */
    public void flashButton(View view) {
        if (primaryInfo == null) return;
        PKApplication.disableViewBriefly(view, 300);
        needsStatusRefresh = true;
        if (primaryInfo.getDevice().getProductOrCreate().lightBtnVisible() == 0) {
            needsLedRefresh = true;
        }
    }

    /**
     * Stops any blink, then sets each button's pressed look from gateState. States 2, 4 and 5
     * (plus 7) hold their button pressed. States 1, 3 and 6 mark it down and leave it pressed only
     * if the position just changed, with the blink taking over from there. For example, state 3
     * releases open, pause and walk, and gives close to the blink loop.
     */
    public boolean applyButtonStates(PKDevice device, IConnection connection, boolean connectionBusy) {
        boolean openDown = false;
        boolean closeDown = false;
        boolean pauseDown = false;
        boolean walkDown = false;

        buttonHandler.removeCallbacks(buttonBlinkRunnable);
        // States 2, 4 and 7 press their button and fall through to 1, 3 and 6
        switch (gateState) {
            case 2:
                imgBtnOpen.setPressed(true);
            case 1:
                openDown = true;
                break;
            case 4:
                imgBtnClose.setPressed(true);
            case 3:
                closeDown = true;
                break;
            case 5:
                imgBtnPause.setPressed(true);
                pauseDown = true;
                break;
            case 7:
                imgBtnWalk.setPressed(true);
            case 6:
                walkDown = true;
                break;
            default:
                break;
        }
        if (!openDown) {
            imgBtnOpen.setPressed(false);
        }
        if (!closeDown) {
            imgBtnClose.setPressed(false);
        }
        if (!pauseDown) {
            imgBtnPause.setPressed(false);
        }
        if (!walkDown) {
            imgBtnWalk.setPressed(false);
        }

        // Any down button records that a state was reached, which changes how shouldSkipAutoStart
        // handles control bit 8.
        if (openDown || closeDown || pauseDown || walkDown) {
            hasPressedButton = true;
            if (gatePositionChanged) {
                if (openDown) imgBtnOpen.setPressed(true);
                if (closeDown) imgBtnClose.setPressed(true);
                if (pauseDown) imgBtnPause.setPressed(true);
                if (walkDown) imgBtnWalk.setPressed(true);
            }
        }

        // The blink restarts only when the link is not busy. The runnable itself continues only
        // for states 1, 3 and 6.
        if (!connectionBusy) {
            buttonHandler.postDelayed(buttonBlinkRunnable, 500);
        }

        // All four gate buttons share one enabled state. It needs an online, verified, idle link
        // and a device gate state other than 0.
        boolean isEnabled = device.getPriority() != 0 &&
                connection.getStatus() == 1002 &&
                connection.isVerified() &&
                !connectionBusy &&
                device.getGateStateForDoor(productIndex) != 0;

        if (device.isRelayTrigger2()) {
            // The cast relies on relay-trigger-2 devices having a RelaysTrigger product. Without a
            // door control mode, every gate button is disabled.
            if (((RelaysTrigger) device.getProductOrCreate()).getDoorControlMode() == null) isEnabled = false;
        }

        ViewSetter.setEnabledIfChanged(imgBtnOpen, isEnabled);
        ViewSetter.setEnabledIfChanged(imgBtnClose, isEnabled);
        ViewSetter.setEnabledIfChanged(imgBtnWalk, isEnabled);
        ViewSetter.setEnabledIfChanged(imgBtnPause, isEnabled);

        // Returns false when gateState is 0, so callers can tell that the special status panel
        // applies instead of the normal controls.
        return gateState == 0 ? false : true;
    }

    @Override
    public void onPauseCleanup() {
        touchHandler.removeCallbacks(touchRepeatRunnable);
        hideHandler.removeCallbacks(hideControlsRunnable);
        ledHandler.removeCallbacks(ledRunnable);
        buttonHandler.removeCallbacks(buttonBlinkRunnable);

        dismissWaitingDialog(null);

        if (primaryInfo != null) {
            if (primaryInfo.getConnection2() instanceof Wbt01Connection) {
                ((Wbt01Connection) primaryInfo.getConnection2()).awsMqttUnsubscribeGatePosition();
            }
            if (primaryInfo.getConnection2() instanceof BtWbt01Connection && primaryInfo.getDevice().getNetConnection() != null) {
                ((Wbt01Connection) primaryInfo.getDevice().getNetConnection()).awsMqttUnsubscribeGatePosition();
            }
        }

        super.onPauseCleanup();
    }

}
