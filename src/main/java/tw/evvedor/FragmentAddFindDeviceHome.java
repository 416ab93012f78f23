/*
 * Shows the static find-device layout as page 1 of the add-device pager, with no logic of its own.
 */
package tw.evvedor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class FragmentAddFindDeviceHome extends Fragment
{
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_find_device_home, viewGroup, false);
    }



}
