/*
 * Shows the shared-device code layout, inflated without attaching it to the container, and adds no
 * behaviour of its own.
 */
package tw.evvedor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class FragmentAddSharedDeviceHome extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_shared_device_code, container, false);

        return view;
    }
}
