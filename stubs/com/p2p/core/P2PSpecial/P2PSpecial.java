// Stand-in for the P2P camera SDK's cloud entry point: init hands the app's id and key on to the in-tree cloud client.
package com.p2p.core.P2PSpecial;

import android.content.Context;

import com.cydara.http.HttpMethods;
import com.cydara.http.HttpRegistrant;

public class P2PSpecial {
    private static final P2PSpecial instance = new P2PSpecial();

    public static P2PSpecial getInstance() {
        return instance;
    }

    public void init(Context context, String appId, String appKey, String appVersion) {
        HttpRegistrant.getInstance().init(context, appId, appKey, appVersion);
        HttpMethods.getInstance().setContext(context);
    }
}
