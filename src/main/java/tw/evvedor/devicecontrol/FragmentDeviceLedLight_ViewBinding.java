/*
 * Generated binding for the LED page. It runs the gate binding first, then finds the LED button by
 * id and sends its clicks to onImgBtnLedLightClicked. unbind detaches that listener before handing
 * over to the gate binding's unbind.
 */
package tw.evvedor.devicecontrol;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FragmentDeviceLedLight_ViewBinding
    extends FragmentDeviceGate_ViewBinding
{
    public FragmentDeviceLedLight target;

    public View ledLightButton;

    @UiThread
    public FragmentDeviceLedLight_ViewBinding(
        final FragmentDeviceLedLight target,
        View source
    )
    {
        super(target, source);
        this.target         = target;
        // The description string goes into the exception that findRequiredView throws when the id
        // is missing from the layout.
        this.ledLightButton = Utils.findRequiredView(source,
                                      2131362284,
                                      "method 'onImgBtnLedLightClicked'");
        // ButterKnife's debouncing listener drops a click that arrives before the previous one has
        // been processed, so a double tap toggles the light only once.
        ledLightButton.setOnClickListener(new DebouncingOnClickListener()
                                          {
                                              @Override
                                              public void doClick(View p0)
                                              {
                                                  target.onImgBtnLedLightClicked();
                                              }
                                          }
                                         );
    }

    /**
     * Throws on a second call because target is nulled on the first. The listener is removed
     * before super.unbind so the button no longer calls into the fragment.
     */
    @Override
    public void unbind()
    {
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        target = null;

        ledLightButton.setOnClickListener(null);
        ledLightButton = null;

        super.unbind();
    }
}
