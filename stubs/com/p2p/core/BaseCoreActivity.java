// Stand-in for the P2P camera SDK's base activity: an AppCompatActivity that asks subclasses what to do when the account logs in elsewhere.
package com.p2p.core;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseCoreActivity extends AppCompatActivity {

    public abstract int onPreFinshByLoginAnother();
}
