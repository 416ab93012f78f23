/*
 * Builds a dialog that hosts the email-editing fragment in a pager with swiping turned off. It
 * closes itself when that fragment posts a success event.
 */
package tw.evvedor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.evvedor.gdpr.ScrollableControlViewPager;
import tw.lanmeto.log.Debug;

public class DialogEmailEditor extends DialogMessage {

    public static DialogEmailEditor create(Context context) {
        DialogEmailEditor dialog = new DialogEmailEditor();

        dialog.setTitleText(
                String.format(context.getString(R.string.modify_x_name),
                        context.getString(R.string.email)));

        // The dialog keeps its own list and passes it on as the pager's page set.
        dialog.fragments.add(new FragmentAccountEmailEditor());
        dialog.setCustomerFragments(dialog.fragments);
        dialog.setShowCancelIcon(true);
        return dialog;
    }
    ////// Object: DialogFragment
    /// Event
    @Subscribe(threadMode= ThreadMode.MAIN)
    public void onMessageEvent(FragmentAccountEmailEditor.UserEmailModificationSuccessEvent event) {
        // Delivered on the main thread, and only while the dialog is registered between onStart
        // and onStop. A success posted while stopped does not reach it.
        dismissAllowingStateLoss();
    }



    @Override
    public void onStart() {
        super.onStart();

        // Event
        {
            // The guard avoids EventBus's error on registering the same subscriber twice.
            if (! EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }
    @Override
    public void onStop() {
        super.onStop();

        // Event
        {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
    }
    ////// Object: DialogFragment
    /// View
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ScrollableControlViewPager viewPager = getCustomerViewPager();
        if (viewPager == null) {
            Debug.invalidPrecondition();
            return;
        }

        // Turning off scrolling keeps the user on the editor page.
        viewPager.setScrollable(false);
    }


    /// Data
    public List fragments = new ArrayList();
}
