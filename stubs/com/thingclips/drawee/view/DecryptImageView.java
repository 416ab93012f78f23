// Stand-in for the Tuya (thingclips) IoT SDK, which the package registry does not serve: state in memory, no network.
package com.thingclips.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Shows a picture from the cloud, stored encrypted with the given key. */
public class DecryptImageView extends ImageView {
    public DecryptImageView(Context context) {
        super(context);
    }

    public DecryptImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stand-in reaches no cloud storage, so the view is left empty. */
    public void setImageURI(String url, byte[] key) {
        setImageDrawable(null);
    }
}
