package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the uni-app runtime's page instance: its context, its id, and the global events
 * that the host delivers to the page's scripts.
 */
public abstract class AbsSDKInstance {
    private final Context context;
    private final String instanceId;

    protected AbsSDKInstance(Context context, String instanceId) {
        this.context = context;
        this.instanceId = instanceId;
    }

    public Context getContext() {
        return context;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public abstract void fireGlobalEventCallback(String eventName, Map<String, Object> params);
}
