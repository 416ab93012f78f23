/*
 * ViewPager that ignores touches for paging while full-screen mode is on. The flag is set from
 * PtFullScreenEvent posts on the main thread. It registers with the EventBus on attach and
 * unregisters on detach, so it only hears changes while in a window.
 */
package tw.evvedor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.evvedor.events.PtFullScreenEvent;

public class CustomPager
extends ViewPager {
    public boolean fullScreen = false;
    
    public CustomPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (fullScreen)
            return false;
        return super.onTouchEvent(event);
    }

    /**
     * Returning false without calling super keeps the pager from claiming a drag, so the gesture
     * stays with the child views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (fullScreen)
            return false;
        return super.onInterceptTouchEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtFullScreenEvent evt) {
        fullScreen = evt.isFullScreen();
    }

}
