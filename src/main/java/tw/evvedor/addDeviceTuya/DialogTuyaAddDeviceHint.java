/*
 * Shows a dialog that pages through setup hints for adding a Tuya device before the user picks how
 * to continue. onViewCreated builds one FragmentHintTuyaAdd per page from resource arrays.
 * flowType 11 or 12 chooses the arrays, and TYPE_WIRELESS adds a fourth page; the list then goes
 * to a ViewPager. A page-change listener keeps currentPage in step with the pager, hides the arrow
 * at either end, and switches the positive button between stepping forward and confirming.
 * Confirming passes addType to the OnConfirmListener. The listener is not saved with the instance
 * state, so the host must set it again after the dialog is rebuilt.
 */
package tw.evvedor.addDeviceTuya;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import tw.evvedor.DialogMessage;
import tw.evvedor.R;

public class DialogTuyaAddDeviceHint extends DialogMessage {
    /**
     * ViewPagerAdapter holds this same list by reference, so the size checked in onPageSelected is
     * always the adapter's page count.
     */
    private List hintFragments = new ArrayList();
    private OnConfirmListener confirmListener = null;
    /**
     * Only 11 and 12 select a page set in onViewCreated; any other value leaves the pager with no
     * pages.
     */
    private int flowType = 0;
    public FragmentAddTuyaMain.TuyaAddType addType;
    /**
     * Only onPageSelected updates this; the arrow and next-step handlers read it at click time to
     * move one page from the page shown.
     */
    private int currentPage = 0;

    /**
     * Invoked by the last page's confirm button with the dialog's own addType.
     */
    public interface OnConfirmListener {
        void onConfirm(FragmentAddTuyaMain.TuyaAddType addType);
    }

    /**
     * Used when the system recreates the dialog; onCreate then restores flowType and addType from
     * the saved state.
     */
    public DialogTuyaAddDeviceHint() {
    }

    // 建構子函數
    public DialogTuyaAddDeviceHint(FragmentAddTuyaMain.TuyaAddType addType, int flowType) {
        this.addType = addType;
        this.flowType = flowType;
    }

    /**
     * Moves back one page with animation; onPageSelected then updates currentPage and the buttons.
     */
    private void goToPreviousPage(ViewPager viewPager, View v) {
        viewPager.setCurrentItem(currentPage - 1, true);
    }

    private void goToNextPage(ViewPager viewPager, View v) {
        viewPager.setCurrentItem(currentPage + 1, true);
    }

    /**
     * Bound before any page change, while the pager is still on page 0, so "next" at that point
     * means page 1.
     */
    private static void goToSecondPage(ViewPager viewPager, View v) {
        viewPager.setCurrentItem(1, true);
    }

    // 建構函式
    public static DialogTuyaAddDeviceHint newInstance(FragmentAddTuyaMain.TuyaAddType addType, int flowType, Context context) {
        DialogTuyaAddDeviceHint item = new DialogTuyaAddDeviceHint(addType, flowType);
        item.setCustomerLayoutRes(R.layout.layout_dialog_tuya_add_hint);
        item.setCancelable(true);
        item.setShowCancelIcon(false);
        return item;
    }

    // 綁定監聽器
    public void setOnConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only flowType and addType survive here; the confirm listener is reattached by
        // FragmentAddTuyaMain after recreation.
        outState.putInt("flowType", flowType);
        outState.putSerializable("addType", addType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog that the system rebuilds comes back through the empty constructor, so its
        // pages and its layout are restored before the view is built.
        if (savedInstanceState != null) {
            flowType = savedInstanceState.getInt("flowType", flowType);
            addType = (FragmentAddTuyaMain.TuyaAddType) savedInstanceState.getSerializable("addType");
            setCustomerLayoutRes(R.layout.layout_dialog_tuya_add_hint);
            setShowCancelIcon(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onViewCreated can run again on the same instance when its view is recreated, so the
        // pages are rebuilt rather than appended to the old ones.
        hintFragments.clear();

        String[] title_Tuya_QRcode = getResources().getStringArray(R.array.title_Tuya_QRcode);
        String[] title_Tuya_Wired = getResources().getStringArray(R.array.title_Tuya_Wired);

        TypedArray animation_Tuya_QRcode = getResources().obtainTypedArray(R.array.animation_Tuya_QRcode);
        TypedArray animation_Tuya_Wired = getResources().obtainTypedArray(R.array.animation_Tuya_Wired);

        // 綜合
        TypedArray device_Tuya = getResources().obtainTypedArray(R.array.device_Tuya);
        TypedArray title_Tuya = getResources().obtainTypedArray(R.array.title_Tuya);
        // Referenced by a numeric id instead of a named constant; only its entries 1 and 2 are
        // read, as content text for flow 12's animated pages.
        TypedArray device_Tuya_Wired = getResources().obtainTypedArray(2130903405);

        // Set the appropriate fragments based on the flowType and addType
        switch (flowType) {
            case 11:
                // getResourceId returns the fallback 0 when the entry is missing or is not a
                // resource.
                hintFragments.add(FragmentHintTuyaAdd.newImageInstance(
                        animation_Tuya_QRcode.getResourceId(0, 0),
                        title_Tuya.getResourceId(0, 0),
                        device_Tuya.getResourceId(0, 0)));

                // Entries of the title string arrays serve as Lottie asset names, while title_Tuya
                // and device_Tuya entries supply the title and content string ids.
                hintFragments.add(FragmentHintTuyaAdd.newLottieInstance(
                        title_Tuya_QRcode[0],
                        title_Tuya.getResourceId(1, 0),
                        device_Tuya.getResourceId(1, 0)));
                hintFragments.add(FragmentHintTuyaAdd.newLottieInstance(
                        title_Tuya_QRcode[1],
                        title_Tuya.getResourceId(2, 0),
                        device_Tuya.getResourceId(2, 0)));

                if (addType == FragmentAddTuyaMain.TuyaAddType.TYPE_WIRELESS) {
                    hintFragments.add(FragmentHintTuyaAdd.newImageInstance(
                            animation_Tuya_QRcode.getResourceId(1, 0),
                            R.string.string_redirect_wired_add_tuya_device_3,
                            R.string.string_redirect_wired_add_tuya_device));
                }
                break;
            case 12:
                hintFragments.add(FragmentHintTuyaAdd.newImageInstance(
                        animation_Tuya_Wired.getResourceId(0, 0),
                        title_Tuya.getResourceId(0, 0),
                        device_Tuya.getResourceId(0, 0)));

                // Flow 12 keeps the shared title_Tuya ids, but its animated pages take their
                // content from the numerically referenced array instead of device_Tuya.
                hintFragments.add(FragmentHintTuyaAdd.newLottieInstance(
                        title_Tuya_Wired[0],
                        title_Tuya.getResourceId(1, 0),
                        device_Tuya_Wired.getResourceId(1, 0)));
                hintFragments.add(FragmentHintTuyaAdd.newLottieInstance(
                        title_Tuya_Wired[1],
                        title_Tuya.getResourceId(2, 0),
                        device_Tuya_Wired.getResourceId(2, 0)));

                if (addType == FragmentAddTuyaMain.TuyaAddType.TYPE_WIRELESS) {
                    hintFragments.add(FragmentHintTuyaAdd.newImageInstance(
                            animation_Tuya_Wired.getResourceId(1, 0),
                            R.string.string_redirect_wired_add_tuya_device_3,
                            R.string.string_redirect_wired_add_tuya_device));
                }
                break;
        }

        // The child fragment manager scopes the page fragments to this dialog.
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), hintFragments);

        // ViewPager setup
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        ImageView btnPrev = (ImageView) view.findViewById(R.id.prev);
        ImageView btnNext = (ImageView) view.findViewById(R.id.next);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // With four pages, position 0 hides the back arrow and position 3 hides the next
                // arrow; positions 1 and 2 show both.
                btnPrev.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                btnNext.setVisibility(position == hintFragments.size() - 1 ? View.GONE : View.VISIBLE);

                currentPage = position;

                // The last page turns the positive button into confirm; every other page makes it
                // advance by one.
                if (currentPage == hintFragments.size() - 1) {
                    setPositiveButton(getString(R.string.string_confirm), v -> onConfirmClick(v));
                } else {
                    setPositiveButton(getString(R.string.word_Next_step), v -> onNextClick(viewPager, v));
                }
            }
        });

        btnPrev.setOnClickListener(v -> goToPreviousPage(viewPager, v));
        btnNext.setOnClickListener(v -> goToNextPage(viewPager, v));
        // onPageSelected does not fire for the initial page, so the first positive button is set
        // here; until the first page change, the arrows keep the visibility the layout gives them.
        setPositiveButton(getString(R.string.word_Next_step), v -> goToSecondPage(viewPager, v));
    }

    // 自訂函數
    private void onNextClick(ViewPager viewPager, View v) {
        viewPager.setCurrentItem(currentPage + 1, true);
    }

    /**
     * Nothing happens when no listener is set, for example in a rebuilt dialog before its host
     * reattaches one.
     */
    private void onConfirmClick(View v) {
        if (confirmListener != null) {
            confirmListener.onConfirm(addType);
        }
    }

    // ViewPager Adapter
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        private List fragments;

        public ViewPagerAdapter(FragmentManager fm, List fragments) {
            super(fm);

            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }
    }
}
