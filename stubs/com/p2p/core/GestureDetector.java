// Stand-in for the P2P camera SDK's gesture detector: hands on to Android's GestureDetector.
package com.p2p.core;

import android.content.Context;
import android.os.Handler;

public class GestureDetector extends android.view.GestureDetector {

    public static class SimpleOnGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
    }

    public GestureDetector(Context context, SimpleOnGestureListener listener, Handler handler, boolean unused) {
        super(context, listener, handler);
    }
}
