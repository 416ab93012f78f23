// Stand-in for the P2P camera SDK's video activity: it holds the P2PView and routes its touches to the 3D gesture detector.
package com.p2p.core;

import android.view.View;

public abstract class BaseP2PviewActivity extends BaseCoreActivity {
    public P2PView pView;

    public void initP2PView(int width, int height, ThreeDGestureDetector detector) {
        if (pView != null) {
            pView.setScreen_W(width);
            pView.setScreen_H(height);
            pView.setOnTouchListener((View v, android.view.MotionEvent event) -> detector.onTouchEvent(event));
        }
    }

    public void addStatusBar() {
    }

    public abstract void onAvBytesPerSec(int avBytesPerSec);
}
