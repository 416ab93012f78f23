/*
 * Stand-in for Firebase Dynamic Links, a Google link service: its library asks Google Play services,
 * which a machine without them (and Robolectric) lacks, so every link fails there. Here the link that
 * opened the app is its own deep link, as the service hands on a link that is none of its short links.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    /** The link of the intent that opened the app; null when it carries none. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        return Tasks.forResult(intent.getData() == null ? null : new PendingDynamicLinkData(intent.getData()));
    }
}
