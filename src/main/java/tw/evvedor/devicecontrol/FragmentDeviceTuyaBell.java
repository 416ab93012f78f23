/*
 * A Tuya control page for bell products. It adds an electric-lock command sent as a fixed
 * data-point payload, a one-time dialog per device uid, a bottom extension icon chosen from saved
 * extension records, and menu items that switch pages by posting CurrentFragmentSwitchEvent. The
 * first-time flag is read from shared preferences in onViewCreated and written back as false as
 * soon as the dialog is shown.
 */
package tw.evvedor.devicecontrol;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.thingclips.smart.sdk.api.IResultCallback;
import com.thingclips.smart.sdk.enums.ThingDevicePublishModeEnum;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.ItemGWellExtension;
import tw.evvedor.DialogMessage;
import tw.evvedor.FragmentChowBellExtension;
import tw.evvedor.PKDevice;
import tw.evvedor.Utility.ViewSetter;
import tw.evvedor.deviceinfo.FragmentDevInfo;
import tw.evvedor.deviceinfo.FragmentTuyaDeviceSetting;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.events.PtMenuPressEvent;
import tw.lanmeto.log.Debug;

public class FragmentDeviceTuyaBell
    extends FragmentDeviceTuya
{
    /**
     * Loaded from preferences in onViewCreated and set to false when the first-time dialog is
     * shown.
     */
    public Boolean firstTimeFlag = true;

    public FragmentDeviceTuyaBell()
    {
    }

    public FragmentDeviceTuyaBell(String uuid, int productIndex)
    {
        super(uuid, productIndex);
    }

    /**
     * No-op dismiss listener, so closing the dialog has no side effect.
     */
    public static void onDialogDismissed(DialogInterface dialog)
    {
        return;
    }

    /**
     * Wired to the dialog's positive button. It only dismisses, and only while the dialog is
     * visible.
     */
    public static void onCancelClicked(
        DialogMessage dialog,
        View v
    )
    {
        if (dialog.isVisible())
        {
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Wired to the dialog's negative button. It dismisses the dialog and then asks the host to
     * switch to the extension page for the captured device.
     */
    public static void onConfirmClicked(
        final DialogMessage dialog,
        final PKDevice device,
        View v
    )
    {
        if (dialog.isVisible())
        {
            dialog.dismissAllowingStateLoss();
        }

        EventBus.getDefault()
                .post(new CurrentFragmentSwitchEvent(FragmentChowBellExtension.newInstance(device.getUuid())));
    }

    /**
     * Click handler that updateBottomButtons attaches to the extension icon.
     */
    private void onBellIconClicked(View v)
    {
        sendElectricLockCommand();
    }

    /**
     * Same argument keys as the other pages, plus isSharedDevice. The product index is fixed at 1.
     */
    public static FragmentDeviceTuyaBell newInstance3(
        String uuid,
        boolean isSharedDevice
    )
    {
        Bundle bundle = new Bundle();

        bundle.putString("Uid", uuid);
        bundle.putInt("Product Index", 1);

        bundle.putBoolean("isSharedDevice", isSharedDevice);

        FragmentDeviceTuyaBell fragment = new FragmentDeviceTuyaBell(uuid, 1);

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Publishes the payload through tuyaDevice, which must already be set, in auto publish mode.
     * Success is only logged at verbose level and errors are dropped, so the user gets no feedback
     * on failure.
     */
    @Override
    public void sendElectricLockCommand()
    {
        tuyaDevice.publishDps("{\"148\": true}",
                              ThingDevicePublishModeEnum.ThingDevicePublishModeAuto,
                              new IResultCallback()
                              {
                                  @Override
                                  public void onSuccess()
                                  {
                                      Debug.logVerbose("Electric-lock 1  triggered.");
                                  }

                                  @Override
                                  public void onError(
                                      String code,
                                      String error
                                  ) {}
                              }
                             );
    }

    /**
     * Saves the flag as false before showing the dialog, so it never appears again for this uid,
     * even if it is closed without a choice. Requires primaryInfo. The device is captured once for
     * the confirm lambda.
     */
    public final void showFirstTimeDialog()
    {
        tw.evvedor.model.wrapper.SharedPreferencesDatabase.getInstance()
                .saveIsFirstTimeEnterTuyaBell(uid, false);

        firstTimeFlag = false;

        PKDevice device = primaryInfo.getDevice();

        /** Set up dialog message. */
        final DialogMessage dialog = DialogMessage.create();

        dialog.setDismissListener(FragmentDeviceTuyaBell::onDialogDismissed);
        dialog.setTitleText(getString(2131886573))
                .setPositiveButton(getString(2131887518),
                                   view -> onCancelClicked(
                                        dialog,
                                        view
                                   ))
                .setNegativeButton(getString(2131887579),
                                   view -> onConfirmClicked(
                                        dialog,
                                        device,
                                        view
                                   ))
                .showDialog(getChildFragmentManager());
    }

    /**
     * Requires primaryInfo. It copies the extension type of the first saved record whose bell uid
     * equals this device's uuid into the device index. If no record matches, the device keeps its
     * previous index. An index of -1 hides the icon. Indexes 0 to 5 each pick a drawable, after
     * which the lock click handler is attached and the icon is shown. It always returns true.
     */
    @Override
    public boolean updateBottomButtons()
    {
        super.updateBottomButtons();

        PKDevice device = primaryInfo.getDevice();

        List<ItemGWellExtension> extensionList
            = tw.evvedor.model.wrapper.SharedPreferencesDatabase.getInstance()
                      .getGWellExtList();

        if (extensionList != null)
        {
            for (int i = 0; i < extensionList.size(); i++)
            {
                if (device.getUuid()
                        .equals(extensionList.get(i)
                                        .getChowBellUid()))
                {
                    device.setDeviceIndex(extensionList.get(i)
                                                  .getExtType());

                    break;
                }
            }
        }

        if (device.getDeviceIndex() == -1)
        {
            ViewSetter.setVisibilityIfChanged(imgControlPageBottomChowBellEx,
                                              View.GONE);
        } else
        {
            switch (device.getDeviceIndex())
            {
                case 0:
                {
                    imgControlPageBottomChowBellEx.setImageDrawable(ContextCompat.getDrawable(getContext(),
                                                                                    2131231059));

                    break;
                }

                case 1:
                {
                    imgControlPageBottomChowBellEx.setImageDrawable(ContextCompat.getDrawable(getContext(),
                                                                                    2131231103));

                    break;
                }

                case 2:
                {
                    imgControlPageBottomChowBellEx.setImageDrawable(ContextCompat.getDrawable(getContext(),
                                                                                    2131231224));

                    break;
                }

                case 3:
                {
                    imgControlPageBottomChowBellEx.setImageDrawable(ContextCompat.getDrawable(getContext(),
                                                                                    2131231172));

                    break;
                }

                case 4:
                {
                    imgControlPageBottomChowBellEx.setImageDrawable(ContextCompat.getDrawable(getContext(),
                                                                                    2131231203));

                    break;
                }

                case 5:
                {
                    imgControlPageBottomChowBellEx.setImageDrawable(ContextCompat.getDrawable(getContext(),
                                                                                    2131231031));

                    break;
                }

                default:
                {
                    ViewSetter.setVisibilityIfChanged(imgControlPageBottomChowBellEx,
                                                      View.GONE);

                    break;
                }
            }

            imgControlPageBottomChowBellEx.setOnClickListener(this::onBellIconClicked);
            ViewSetter.setVisibilityIfChanged(imgControlPageBottomChowBellEx, View.VISIBLE);
        }

        return true;
    }

    /**
     * The item is made visible after super has built the menu, so it shows on this bell page.
     */
    @Override
    public void onCreateOptionsMenu(
        Menu menu,
        MenuInflater inflater
    )
    {
        super.onCreateOptionsMenu(menu, inflater);

        menu.findItem(2131361852).setVisible(true);
    }

    /**
     * Requires primaryInfo. Three item ids switch to the extension, settings or device-info page.
     * Every other id is forwarded as a PtMenuPressEvent with uid. It returns true for every item,
     * so the selection is never passed on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        PKDevice device = primaryInfo.getDevice();

        switch (item.getItemId())
        {
            case 2131361852:
            {
                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentChowBellExtension.newInstance(device.getUuid())));

                break;
            }

            case 2131361874:
            {
                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentTuyaDeviceSetting.newInstance(
                    device,
                    Boolean.FALSE
                                                                                          )));

                break;
            }

            case 2131361879:
            {
                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentDevInfo.newInstance(
                    uid,
                    productIndex
                                                                                          )));

                break;
            }

            default:
            {
                EventBus.getDefault().post(new PtMenuPressEvent(
                    item.getItemId(),
                    uid
                ));

                break;
            }
        }

        return true;
    }

    /**
     * The flag is read after super has set up the view, and the dialog is shown at once when it is
     * still set. audioSupported is turned on after the parent's setup has run.
     */
    @Override
    public void onViewCreated(
        View view,
        Bundle savedInstanceState
    )
    {
        super.onViewCreated(view, savedInstanceState);

        firstTimeFlag = tw.evvedor.model.wrapper.SharedPreferencesDatabase.getInstance()
                                .getIsFirstTimeEnterTuyaBellFlag(uid);

        if (firstTimeFlag)
        {
            showFirstTimeDialog();
        }

        audioSupported = true;
    }
}
