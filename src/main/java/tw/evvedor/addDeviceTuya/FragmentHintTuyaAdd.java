/*
 * Displays one page of the add-device hint: a title, a content text, and either a Lottie animation
 * or a still image. Both factories store their inputs in the arguments bundle with an image-type
 * key, 1 for Lottie and 2 for an image. onCreateView reads the inputs back, shows the matching
 * view and hides the other. Because the inputs live in the arguments, a recreated page rebuilds
 * the same content.
 */
package tw.evvedor.addDeviceTuya;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import tw.evvedor.R;

public class FragmentHintTuyaAdd extends Fragment {
    private int titleResId;
    private int contentResId;
    private int imageResId;
    /**
     * Holds the image-type key, 1 or 2, despite its name; it stays 0 without arguments, and then
     * neither view's visibility is changed.
     */
    private int addType;
    private String lottieFileName;

    private LottieAnimationView lottieView;
    private ImageView imageView;
    private TextView titleView;
    private TextView contentView;

    /**
     * The file name is an asset name for LottieAnimationView.setAnimation; the title and content
     * values are string resource ids.
     */
    public static FragmentHintTuyaAdd newLottieInstance(String lottieFileName, int titleResId, int contentResId) {
        Bundle bundle = new Bundle();
        bundle.putString("Lottie File Name", lottieFileName);
        bundle.putInt("Key Img Type", 1);
        bundle.putInt("Title Res Id", titleResId);
        bundle.putInt("Content Res Id", contentResId);
        FragmentHintTuyaAdd fragmentHint = new FragmentHintTuyaAdd();
        fragmentHint.setArguments(bundle);

        return fragmentHint;
    }

    public static FragmentHintTuyaAdd newImageInstance(int imageResId, int titleResId, int contentResId) {
        Bundle bundle = new Bundle();
        bundle.putInt("Image Res Id", imageResId);
        bundle.putInt("Key Img Type", 2);
        bundle.putInt("Title Res Id", titleResId);
        bundle.putInt("Content Res Id", contentResId);
        FragmentHintTuyaAdd fragmentHint = new FragmentHintTuyaAdd();
        fragmentHint.setArguments(bundle);

        return fragmentHint;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view to the pager.
        View view = inflater.inflate(R.layout.layout_fragment_hint_tuya_add, null, false);
        if (getArguments() != null) {
            addType = getArguments().getInt("Key Img Type");
            switch (addType) {
                case 1:
                    lottieFileName = getArguments().getString("Lottie File Name");
                    break;
                case 2:
                    imageResId = getArguments().getInt("Image Res Id");
                    break;
            }
            titleResId = getArguments().getInt("Title Res Id");
            contentResId = getArguments().getInt("Content Res Id");
        }

        lottieView = (LottieAnimationView) view.findViewById(R.id.lottie_view);
        imageView = (ImageView) view.findViewById(R.id.img_view);
        titleView = (TextView) view.findViewById(R.id.tv_dialog_message_1);
        contentView = (TextView) view.findViewById(R.id.tv_dialog_message_2);

        // choose add type
        switch (addType) {
            case 1:
                imageView.setVisibility(View.GONE);
                lottieView.setVisibility(View.VISIBLE);

                // Loads the named animation from the app's assets, then starts it.
                lottieView.setAnimation(lottieFileName);
                lottieView.playAnimation();
                break;
            case 2:
                imageView.setVisibility(View.VISIBLE);
                lottieView.setVisibility(View.GONE);

                imageView.setImageResource(imageResId);
                break;
        }

        // setText(int) treats both values as string resource ids.
        titleView.setText(titleResId);
        contentView.setText(contentResId);

        return view;
    }
}
