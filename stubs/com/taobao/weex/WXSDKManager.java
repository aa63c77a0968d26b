package com.taobao.weex;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the weex runtime of nvue pages: its page instances by id. */
public class WXSDKManager {
    private static final WXSDKManager INSTANCE = new WXSDKManager();
    private final Map<String, WXSDKInstance> instances = new HashMap<>();

    public static WXSDKManager getInstance() {
        return INSTANCE;
    }

    public void putSDKInstance(WXSDKInstance instance) {
        instances.put(instance.getInstanceId(), instance);
    }

    public WXSDKInstance getSDKInstance(String instanceId) {
        return instances.get(instanceId);
    }
}
