package tw.evvedor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import org.greenrobot.eventbus.EventBus;

import tw.evvedor.ViewModel.GdprPolicyViewModel;
import tw.lanmeto.log.Debug;

/**
 * Shows the consent page. It takes the activity-scoped GdprPolicyViewModel; agree and disagree
 * record the choice in it and post GdprNotificationEvent, and close posts GdprBackPressedEvent.
 */
public class FragmentGdprSignUp2 extends Fragment implements View.OnClickListener {
    private Button agreeButton;
    private TextView disagreeButton;
    private ImageView closeButton;
    /**
     * Scoped to the activity, so other fragments of that activity share the stored choice; it
     * stays null when there was no activity at view creation.
     */
    private GdprPolicyViewModel policyViewModel = null;

    /**
     * Carries the user's choice to subscribers.
     */
    public static class GdprNotificationEvent {
        public boolean agreed;
        public GdprNotificationEvent(boolean agreed) {
            this.agreed = agreed;
        }
    }
    /**
     * An inner class, so each instance keeps a reference to the fragment that created it.
     */
    public class GdprBackPressedEvent {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_out_of_date_warning_page2, container, false);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            policyViewModel = ViewModelProviders.of(activity)
                    .get(GdprPolicyViewModel.class);
        }else {
            Debug.invalidPrecondition();
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        agreeButton = view.findViewById(R.id.notification_agree_button);
        disagreeButton = view.findViewById(R.id.notification_disagree_button);
        closeButton = view.findViewById(R.id.closeButton);

        agreeButton.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Without the view model no choice can be stored, so every click is ignored.
        if (policyViewModel == null) {
            Debug.invalidPrecondition();
            return;
        }
        switch (view.getId()) {
            case R.id.notification_agree_button:
                policyViewModel.setGdprAccepted(true);
                EventBus.getDefault().post(new FragmentGdprSignUp2.GdprNotificationEvent(true));
                break;
            case R.id.notification_disagree_button:
                policyViewModel.setGdprAccepted(false);
                EventBus.getDefault().post(new FragmentGdprSignUp2.GdprNotificationEvent(false));
                break;
            case R.id.closeButton:
                EventBus.getDefault().post(new FragmentGdprSignUp2.GdprBackPressedEvent());
            default:
                // ignore

        }

    }
}
