// Stand-in for the P2P camera SDK's 3D-view gesture detector: a touch that ends near where it began is a tap, any other a move.
package com.p2p.core;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ThreeDGestureDetector {

    public interface ThreeDGestureListener {
        void onSingleTap(MotionEvent event);

        void onSingleMove(MotionEvent s, MotionEvent e);
    }

    private final ThreeDGestureListener listener;
    private final int touchSlop;
    private MotionEvent down;

    public ThreeDGestureDetector(Context context, ThreeDGestureListener listener) {
        this.listener = listener;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            down = MotionEvent.obtain(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && down != null) {
            if (Math.abs(event.getX() - down.getX()) <= touchSlop && Math.abs(event.getY() - down.getY()) <= touchSlop) {
                listener.onSingleTap(event);
            } else {
                listener.onSingleMove(down, event);
            }
            down.recycle();
            down = null;
        }
        return true;
    }
}
