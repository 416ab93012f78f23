/*
 * Fragment that takes its view unchanged from FragmentBasic's onCreateView and adds no behaviour
 * of its own.
 */
package tw.evvedor.inAppPurchase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tw.evvedor.FragmentBasic;

public class FragmentPrivacyPolicyAndMemberTermOfUse extends FragmentBasic
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view =  super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }
}
