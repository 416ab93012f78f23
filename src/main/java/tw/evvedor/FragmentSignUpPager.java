/*
 * Runs a three-page sign-up flow in a pager that the user cannot swipe, so pages change only
 * through EventBus events posted by the page fragments. Continue and notification events move one
 * page forward, and back-pressed events move one page back, stopping at the first page. The
 * fragment listens on the default EventBus only between onStart and onStop. Every handler uses the
 * pager field, which onViewCreated sets.
 */
package tw.evvedor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.evvedor.gdpr.ScrollableControlViewPager;

public class FragmentSignUpPager extends Fragment {

    /**
     * Null until onViewCreated runs; the page handlers and both navigation methods dereference it.
     */
    public ScrollableControlViewPager pager;

    public final void nextPage() {
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    public final void previousPage() {
        // On page 0 a back event is ignored instead of requesting index -1.
        if (pager.getCurrentItem() == 0) {
            return;
        }
        pager.setCurrentItem(pager.getCurrentItem() - 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_pager_container, container, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FragmentGdprSignUp.GdprContinueClickedEvent event) {
        nextPage();
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so the check keeps a repeated
        // onStart from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = view.findViewById(R.id.pager);
        SignUpPagerAdapter sfpAdapter = new SignUpPagerAdapter(getChildFragmentManager());
        pager.setAdapter(sfpAdapter);
        // Scrolling is switched off here, leaving the event handlers as the way to change pages.
        pager.setScrollable(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FragmentGdprSignUp2.GdprNotificationEvent event) {
        nextPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FragmentGdprSignUp2.GdprBackPressedEvent event) {
        previousPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FragmentSignUp.GdprBackPressedEvent event) { previousPage(); }

    public static class SignUpPagerAdapter extends FragmentPagerAdapter {

        /**
         * Static, so it is shared by every adapter instance; it must stay equal to the number of
         * cases in getItem (0, 1 and 2).
         */
        public static int pageCount = 3;

        public SignUpPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new FragmentGdprSignUp();
                case 1:
                    return new FragmentGdprSignUp2();
                case 2:
                    return new FragmentSignUp();
                default:
                    // Positions outside 0..2 yield null; getCount keeps the pager from asking for
                    // them while pageCount is 3.
                    return null;
            }
        }
    }
}
