/*
 * Runs a paged introduction. onCreate builds one FragmentReadMe per header entry, choosing the
 * Lottie or image variant from integer resources, and feeds them to a ViewPager. The page listener
 * tracks currentPage and scrollState and hides Skip on the last page. Skip, Next on the last page
 * and a drag past the last page all end in completeReadMe, which saves the skip flag, calls
 * WrapperAnalytics.touchUserInfoFourth and replaces this screen with MainActivity. Back opens a
 * dialog asking whether to leave the app.
 */
package tw.evvedor;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import tw.evvedor.Utility.ButtonEffectUtility;
import tw.evvedor.model.firebase.WrapperAnalytics;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.lanmeto.log.Debug;

public class ReadMeActivity extends AppCompatActivity {

    private  int currentPage = 0;

    private ViewPager pager = null;

    private List fragments = new ArrayList();

    private TextView skipButton;

    private ImageView nextButton;

    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_me);

        Resources resources = getResources();
        // Each flag compares one integer resource with a shared one. If both hold, the Lottie
        // branch wins. If neither holds, each index hits Debug.invalidPrecondition and no fragment
        // is added for it.
        boolean lottieAnimation = resources.getInteger(2131427372) == resources.getInteger(2131427380);
        boolean imageAnimation = resources.getInteger(2131427371) == resources.getInteger(2131427380);

        String[] descriptions = resources.getStringArray(R.array.readme_description_id);
        TypedArray backgrounds = resources.obtainTypedArray(R.array.readme_background_id);
        TypedArray headers = resources.obtainTypedArray(R.array.readme_header_id);
        TypedArray lotties = resources.obtainTypedArray(R.array.readme_lottie_id);

        // The page count comes from the header array's length. Descriptions, backgrounds and
        // lotties are read with the same index, so each needs at least that many entries.
        int len = getResources().getIntArray(R.array.readme_header_id).length;

        //Create Fragments
        for (int i = 0; i < len; i++) {

            if (lottieAnimation) {
                fragments.add(FragmentReadMe.newLottieInstance(descriptions[i], headers.getResourceId(i, 0), lotties.getResourceId(i, 0)));
            } else if (imageAnimation) {
                fragments.add(FragmentReadMe.newImageInstance(backgrounds.getResourceId(i, 0), headers.getResourceId(i, 0), lotties.getResourceId(i, 0)));
            } else {
                Debug.invalidPrecondition();
            }
        }

        // The typed arrays are recycled only after the loop, because the loop reads resource ids
        // from them.
        backgrounds.recycle();
        headers.recycle();
        lotties.recycle();

        //Set ViewPagerAdapter
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);

        //Setting pager
        pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(viewPagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Finish when the user drags past the last page
                if (state == ViewPager.SCROLL_STATE_IDLE && scrollState == ViewPager.SCROLL_STATE_DRAGGING
                        && currentPage == fragments.size() - 1) {
                    completeReadMe();
                }
                // scrollState is updated after the check, so the check sees the previous state.
                // Only a change straight from dragging to idle while on the last page finishes; a
                // change that passes through settling does not.
                scrollState = state;
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Skip is hidden on the last page, where Next already finishes.
                if (currentPage == fragments.size() - 1) {
                    skipButton.setVisibility(View.GONE);
                } else {
                    skipButton.setVisibility(View.VISIBLE);
                }
            }
        });

        skipButton = (TextView) findViewById(R.id.skipButton);
        skipButton.setOnClickListener(this::onSkipClicked);

        nextButton = (ImageView) findViewById(R.id.nextButton);;
        ButtonEffectUtility.applyEffect(nextButton);
        nextButton.setOnClickListener(this::onNextClicked);
    }

    @Override
    public void onResume() {

        super.onResume();
        // This runs on every resume, not only on create, so the options are set again whenever the
        // activity comes back to the front.
        SystemUiOptionsEditor.applyUiOptions(getWindow(), true, true, null);
    }

    private void onSkipClicked(View view) {

        completeReadMe();
    }

    private void onNextClicked(View view) {

        // Example with three pages: on page 0 or 1, Next moves one page on; on page 2, it
        // finishes.
        if (currentPage == fragments.size() - 1) {
            completeReadMe();
        } else {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }

    private void exitApp(Dialog dialog, View view) {
        dialog.dismiss();
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity.
        finishAffinity();
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void showExitDialog() {

        Dialog dialogExit = new Dialog(this, R.style.TransparentDialog);
        dialogExit.setContentView(R.layout.dialog_exit);

        Button yes = (Button) dialogExit.findViewById(R.id.btn_yes);
        yes.setOnClickListener(view -> {
            exitApp(dialogExit, view);
        });

        Button no = (Button) dialogExit.findViewById(R.id.btn_no);
        no.setOnClickListener(view -> {
            dismissDialog(dialogExit, view);

        });
        dialogExit.show();
    }

    private void completeReadMe() {

        // The flag is saved before MainActivity starts. The readme ends itself, so Back from main
        // leaves the app instead of coming back here.
        SharedPreferencesDatabase.getInstance().saveSkipReadMe(true);
        Intent intent = new Intent(this, MainActivity.class);
        WrapperAnalytics.touchUserInfoFourth();
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the readme directly; it only opens the exit dialog.
        showExitDialog();
    }

    /**
     * Shares the activity's fragments list, which onCreate fills before setAdapter, so the count
     * and the pages match what the loop built.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        private List fragments;

        ViewPagerAdapter(FragmentManager fm, List fragments){
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) this.fragments.get(position);
        }

    }

}
