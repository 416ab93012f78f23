/*
 * Abstract call screen over BaseCoreActivity: its pause and resume only call through, view-model
 * extras come from the shared provider, and a login elsewhere finishes the activity, returning 0.
 */
package com.p2p.core;

import androidx.lifecycle.viewmodel.CreationExtras;

import org.jetbrains.annotations.NotNull;

import unnamed.ViewModelCreationExtrasProvider;

public abstract class BaseCallActivity extends BaseCoreActivity {

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @NotNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return ViewModelCreationExtrasProvider.getCreationExtras(this);
    }

    @Override
    public int onPreFinshByLoginAnother() {
        finish();
        return 0;
    }
}
