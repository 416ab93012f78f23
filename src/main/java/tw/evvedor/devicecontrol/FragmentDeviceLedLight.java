/*
 * A gate control page for LED light products. It reuses FragmentDeviceGate's layout and refresh
 * machinery, hides the bottom LED item, toggles the light from the LED button, and drives the
 * status image and the button icon from lightState. In this code lightState 0 and 1 select images
 * and -1 means the state is not yet known.
 */
package tw.evvedor.devicecontrol;

import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import tw.selvitro.model.connection.IConnection;
import tw.evvedor.PKDevice;
import tw.evvedor.Utility.ViewSetter;
import tw.lanmeto.log.Debug;

public class FragmentDeviceLedLight
    extends FragmentDeviceGate
{
    /**
     * Set to true in shouldSkipAutoStart once the light state is no longer awaited. Nothing in
     * this class resets it, so after that control bit 8 stays cleared.
     */
    public boolean lightButtonHidden = false;

    public FragmentDeviceLedLight()
    {
    }

    public FragmentDeviceLedLight(String uuid, int productIndex)
    {
        super(uuid, productIndex);
    }

    /**
     * Puts the same uuid and the fixed product index 1 both into the arguments and into the
     * constructor fields.
     */
    public static FragmentDeviceLedLight newInstance2(String uuid)
    {
        Bundle bundle = new Bundle();

        bundle.putString("Uid", uuid);
        bundle.putInt("Product Index", 1);

        FragmentDeviceLedLight fragment = new FragmentDeviceLedLight(uuid, 1);

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Runs the gate version first, then hides the LED bottom item. Returns false, without the
     * change, when no primaryInfo is set.
     */
    @Override
    public boolean updateBottomButtons()
    {
        super.updateBottomButtons();

        if (primaryInfo == null)
        {
            return false;
        }
        
        ViewSetter.setVisibilityIfChanged(imgControlPageBottomLed, View.GONE);

        return true;
    }

    /**
     * Sends the inverse of the device's current light state through setLightOn, after
     * updateConnection. It then schedules ledRunnable one second later. refreshTask is removed
     * before being re-posted, so repeated taps leave a single refresh pending one second after the
     * last tap.
     */
    @OnClick
    public void onImgBtnLedLightClicked()
    {
        if (primaryInfo == null)
        {
            return;
        }

        updateConnection(primaryInfo);

        primaryInfo
            .getDevice()
            .setLightOn( ! primaryInfo
            .getDevice()
            .isLightOn(), true);

        flashButton(imgBtnLedLight);
        ledHandler.postDelayed(ledRunnable, 1000);
        refreshHandler.removeCallbacks(refreshTask);
        refreshHandler.postDelayed(refreshTask, 1000);
    }

    /**
     * The super value is computed before the null check, so the gate logic always runs, but false
     * is returned when primaryInfo is missing. For example, with lightState -1 and a visible LED
     * button, bit 8 is added. A later call with lightState 1 sets lightButtonHidden and clears bit
     * 8.
     */
    @Override
    public boolean shouldSkipAutoStart()
    {
        final boolean SUPER_VALUE = super.shouldSkipAutoStart();

        if (primaryInfo == null)
        {
            return false;
        }

        boolean waitingForLightStatus = false;

        PKDevice device = primaryInfo.getDevice();

        if (lightState == -1 && device
            .getProductOrCreate()
            .lightBtnVisible() == View.VISIBLE)
        {
            waitingForLightStatus = true;
        }

        if (!waitingForLightStatus)
        {
            lightButtonHidden = true;
        }

        if (!lightButtonHidden)
        {
            addControlBit(8);
        } else
        {
            clearControlBit(8);
        }

        return SUPER_VALUE;
    }

    /**
     * Sets the three refresh flags and shows the LED button only when the product reports it
     * visible. Otherwise the button uses INVISIBLE, which keeps its layout space.
     */
    @Override
    public void setupReserved()
    {
        super.setupReserved();

        if (primaryInfo == null)
        {
            return;
        }
        hasPressedButton = true;
        needsStatusRefresh = true;
        needsLedRefresh = true;
        ViewSetter.setVisibilityIfChanged(imgBtnLedLight, primaryInfo.getDevice().getProductOrCreate().lightBtnVisible() == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Returns true whenever primaryInfo is set. The connected branch needs a non-zero priority,
     * connection status 1002 and a verified connection. In that branch lightState 0 or 1 selects
     * frame 0 or 1 of statusAnimation, and -1 leaves the image as it is. Otherwise the product's
     * unknown-state icon for productIndex is shown, and a fixed resource is used when the product
     * returns 0.
     */
    @Override
    public boolean isStatusImageShown()
    {
        if (primaryInfo == null)
        {
            return false;
        }

        PKDevice device = primaryInfo.getDevice();

        IConnection connection = primaryInfo.getConnection2();

        if (device.getPriority() != 0 && connection.getStatus() == 1002 && connection.isVerified())
        {
            if (lightState != -1)
            {
                switch (lightState)
                {
                    case 0:
                        if (statusAnimation == null)
                        {
                            Debug.logError("Invalid statusAnimation (maybe is change product).");

                            return true;
                        }

                        imgDeviceStatus.setImageResource(statusAnimation[0]);

                        break;

                    case 1:
                        if (statusAnimation == null)
                        {
                            Debug.logError("Invalid statusAnimation (maybe is change product).");

                            return true;
                        }

                        imgDeviceStatus.setImageResource(statusAnimation[1]);

                        break;

                    default:
                        Debug.logError("Invalid currentGateStatus = " + gateState + ", currentLightStatus = " + lightState);

                        break;
                }
            }

            return true;
        }

        int icon = device.getProductOrCreate()
                .unknownAnimation(productIndex);

        if (icon == 0)
            icon = 2131231313;

        imgDeviceStatus.setImageResource(icon);

        return true;
    }

    /**
     * Disables the LED button and returns true while the light state is unknown or the connection
     * is unverified. Otherwise it sets the icon that matches the state, enables the button and
     * returns true.
     */
    @Override
    public boolean applyButtonStates(
        PKDevice device,
        IConnection connection,
        boolean iconNeedsUpdating
    )
    {
        boolean buttonClicked = true;

        if (lightState == -1 || !connection.isVerified())
        {
            ViewSetter.setEnabledIfChanged(imgBtnLedLight, false);

            return true;
        }

        if (lightState != -1)
        {
            switch (lightState)
            {
                case 0:
                    imgBtnLedLight.setCompoundDrawablesWithIntrinsicBounds(0,
                                                                           2131231505,
                                                                           0,
                                                                           0);

                    break;

                case 1:
                    imgBtnLedLight.setCompoundDrawablesWithIntrinsicBounds(0,
                                                                           2131231504,
                                                                           0,
                                                                           0);

                    break;

                default:
                    Debug.logError("Invalid currentGateStatus = " + gateState + ", currentLightStatus = " + lightState);

                    break;
            }
        }

        ViewSetter.setEnabledIfChanged(imgBtnLedLight, true);

        if (lightState == -1)
            buttonClicked = false;

        return buttonClicked;
    }
}
