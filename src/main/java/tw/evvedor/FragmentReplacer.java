package tw.evvedor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Helpers for putting a fragment into a container.
 */
@SuppressWarnings("SameParameterValue")
public final class FragmentReplacer
{
    /**
     * Set up the new fragment into the old position.
     *
     * @param fragmentManager
     *         the fragment manager
     * @param frameLayoutId
     *         frame layout res id;
     */
    public static void replaceFragment(FragmentManager fragmentManager, int frameLayoutId, Fragment fragment)
    {
        fragmentManager.beginTransaction().replace(frameLayoutId, fragment).commit();
    }

    public static void replaceFragmentWithBackStack(FragmentManager fragmentManager, int frameLayoutId, Fragment replaceFragment, boolean isAddToBackStack)
    {
        // The class name serves as the tag, so a caller can refer to this entry by class name, as
        // goBack in FragmentShareDeviceSettingQRCode does.
        String targetFragmentTag = replaceFragment.getClass().getName();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().replace(frameLayoutId, replaceFragment, targetFragmentTag);

        if(isAddToBackStack)
        {
            fragmentTransaction.addToBackStack(targetFragmentTag);
        }

        fragmentTransaction.commitAllowingStateLoss();
    }
}
