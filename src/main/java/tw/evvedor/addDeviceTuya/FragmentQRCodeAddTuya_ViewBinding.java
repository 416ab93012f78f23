/*
 * Binds the QR-code pairing fragment's views to its fields and routes presses of the prompt button
 * to its onViewClicked method through a debouncing listener. The constructor needs the inflated
 * layout, since each lookup requires its id to be present. unbind reverses every assignment.
 */
package tw.evvedor.addDeviceTuya;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;

import tw.evvedor.R;

public class FragmentQRCodeAddTuya_ViewBinding implements Unbinder
{
    public FragmentQRCodeAddTuya target;

    /**
     * Kept only so unbind can detach the click listener from the same view.
     */
    public View viewPromptHeard;

    @UiThread
    public FragmentQRCodeAddTuya_ViewBinding(final FragmentQRCodeAddTuya target, View source)
    {
        this.target=target;

        View view;
        target.lottieTuyaScan=Utils.findRequiredViewAsType(source,R.id.lottieTuyaScan,"field 'lottieTuyaScan'", LottieAnimationView.class);
        target.imgTuyaQrcode=Utils.findRequiredViewAsType(source,R.id.imgTuyaQrcode,"field 'imgTuyaQrcode'", ImageView.class);
        view=Utils.findRequiredView(source,R.id.btnPromptHeard,"field 'btnPromptHeard' and method 'onViewClicked'");
        target.btnPromptHeard=Utils.castView(view,R.id.btnPromptHeard,"field 'btnPromptHeard'",Button.class);
        viewPromptHeard=view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind()
    {
        FragmentQRCodeAddTuya target=this.target;
        // A null target marks a binding that has already been released, so a second unbind call
        // throws instead of running again.
        if(target==null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target=null;

        target.lottieTuyaScan=null;
        target.imgTuyaQrcode=null;
        target.btnPromptHeard=null;

        viewPromptHeard.setOnClickListener(null);
        viewPromptHeard=null;

    }
}
