/*
 * Shows one information page: either a Lottie animation or a static image, with a title and body
 * text underneath. The two factory methods record which kind of picture to use and the resource
 * ids in the arguments bundle, and onCreateView reads them back and fills the views. Type 1 means
 * Lottie and type 2 means image.
 */
package tw.evvedor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

public class FragmentReadMe extends Fragment
{
    /**
     * 1 for Lottie, 2 for a static image; it stays 0 without arguments, in which case neither
     * picture view is set.
     */
    public int imageType;
    public String lottieFileName;
    public int imageResId;
    public int titleResId;
    public int contentResId;

    /**
     * Use this for a drawable page; the ids are resource ids for the image, the title string and
     * the content string.
     */
    public static FragmentReadMe newImageInstance(int imageResId, int titleResId, int contentResId)
    {
        // These key strings must match the literals that onCreateView reads back.
        final String KEY_IMG_TYPE = "Key Img Type";

        Bundle bundle = new Bundle();
        bundle.putInt(KEY_IMG_TYPE, 2);
        bundle.putInt("Image Res Id", imageResId);
        bundle.putInt("Title Res Id", titleResId);
        bundle.putInt("Content Res Id", contentResId);

        FragmentReadMe fragment = new FragmentReadMe();
        fragment.setArguments(bundle);

        return fragment;
    }

    @SuppressWarnings("SameParameterValue")
    public static FragmentReadMe newLottieInstance(String lottieFileName, int titleResId, int contentResId)
    {
        final String KEY_IMG_TYPE = "Key Img Type";

        Bundle bundle = new Bundle();
        bundle.putInt(KEY_IMG_TYPE, 1);
        bundle.putString("Lottie File Name", lottieFileName);
        bundle.putInt("Title Res Id", titleResId);
        bundle.putInt("Content Res Id", contentResId);

        FragmentReadMe fragment = new FragmentReadMe();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_read_me, container, false);

        // Without arguments, titleResId and contentResId stay 0, so the fragment must be created
        // through one of the factories.
        if(getArguments() != null)
        {
            imageType = getArguments().getInt("Key Img Type");

            // Only the field that matches the type is read; the other keeps its default value.
            if(imageType == 1)
            {
                lottieFileName = getArguments().getString("Lottie File Name");
            }
            else if(imageType == 2)
            {
                imageResId = getArguments().getInt("Image Res Id");
            }

            titleResId = getArguments().getInt("Title Res Id");
            contentResId = getArguments().getInt("Content Res Id");
        }

        LottieAnimationView lottieView = rootView.findViewById(R.id.lav_lottie);
        ImageView imageView = rootView.findViewById(R.id.img_main);
        TextView titleText = rootView.findViewById(R.id.tv_title);
        TextView contentText = rootView.findViewById(R.id.tv_content);

        if(imageType == 1)
        {
            // Lottie loads the animation by this name from the app's assets and then starts it.
            lottieView.setAnimation(lottieFileName);
            lottieView.playAnimation();
        }
        else if(imageType == 2)
        {
            imageView.setImageResource(imageResId);
        }

        // Both texts are set from resource ids, not from literal strings.
        titleText.setText(titleResId);
        contentText.setText(contentResId);

        return rootView;
    }
}
