package com.taobao.weex;

import com.taobao.weex.ui.component.WXComponent;

/** Stand-in for a weex page instance: its id and its root component. */
public class WXSDKInstance {
    private final String instanceId;
    private final WXComponent rootComponent;

    public WXSDKInstance(String instanceId, WXComponent rootComponent) {
        this.instanceId = instanceId;
        this.rootComponent = rootComponent;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public WXComponent getRootComponent() {
        return rootComponent;
    }
}
