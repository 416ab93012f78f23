// Stand-in for the TUTK monitor view: it holds the camera and channel it shows; no video is rendered.
package com.tutk.IOTC;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Monitor extends View {
    protected Camera camera;
    protected int avChannel = -1;

    public Monitor(Context context) {
        super(context);
    }

    public Monitor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachCamera(Camera camera, int avChannel) {
        this.camera = camera;
        this.avChannel = avChannel;
    }

    public void deattachCamera() {
        camera = null;
        avChannel = -1;
    }
}
