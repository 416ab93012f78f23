/*
 * Shows the first GDPR page and routes its three controls: the policy link opens an in-app web
 * view of the privacy page, continue posts GdprContinueClickedEvent for a subscriber to move on,
 * and close finishes the activity. The link text is underlined both through its paint flags and
 * with a span.
 */
package tw.evvedor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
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

import org.greenrobot.eventbus.EventBus;

import tw.lanmeto.log.Debug;

public class FragmentGdprSignUp extends Fragment implements View.OnClickListener {

    private Button continueButton;
    private TextView policyLink;
    private ImageView closeButton;

    private Context context = null;

    /**
     * Has no fields; the event type alone is the signal.
     */
    public static class GdprContinueClickedEvent {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_out_of_date_warning_page, container, false);
    }

    /**
     * If there is no context or no link view, it returns before any listener is attached, so none
     * of the controls respond.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        continueButton = view.findViewById(R.id.CONTINUE);
        policyLink = view.findViewById(R.id.policy_link);
        closeButton = view.findViewById(R.id.closeButton);

        context = getContext();
        if (context == null || policyLink == null) {
            Debug.invalidPrecondition();
            return;
        }

        // Apply underline to the policy link.
        Paint paint = policyLink.getPaint();
        if (paint == null) {
            Debug.invalidPrecondition();
            return;
        }
        // setFlags replaces all of the paint's flags with the underline flag alone.
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Apply click listeners
        continueButton.setOnClickListener(this);
        policyLink.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // The span underlines the whole string, matching the paint flag.
        SpannableString content = new SpannableString(getString(R.string.data_polic_1));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        policyLink.setText(content);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.policy_link:
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    Debug.invalidPrecondition();
                    return;
                }

                // Builds a web view intent with the data title, the privacy page address and a
                // white color.
                Intent intent = CenterTitleActivity.createIntent(
                        activity,
                        context,
                        WebViewActivity.class);
                intent.putExtras(WebViewActivity.createArguments(
                        getString(R.string.data_title),
                        "https://www.company.example/pages.php?pa=privacy_policy",
                        R.color.white));
                startActivity(intent);
                break;
            case R.id.CONTINUE:
                // Post an event to the parent
                EventBus.getDefault().post(new GdprContinueClickedEvent());
                break;
            case R.id.closeButton:
                getActivity().finish();
            default:
                // ignore

        }
    }
}
