package io.dcloud.feature.uniapp;

import android.app.Application;

/** Stand-in for the uni-app runtime's app start hook, called by the host at app start. */
public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
