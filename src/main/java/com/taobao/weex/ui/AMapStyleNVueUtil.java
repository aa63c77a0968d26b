package com.taobao.weex.ui;

import android.text.TextUtils;

import com.amap.api.maps.AMap;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXMapComponent;
import com.taobao.weex.ui.component.WXVContainer;

/**
 * Finds the map of an nvue page by page instance id and the map component's id attribute.
 */
public class AMapStyleNVueUtil {

    /**
     * With an empty mapId the first map of the page is returned; null when none matches.
     */
    public static AMap getNVueMap(String instanceId, String mapId) {
        WXSDKInstance instance = WXSDKManager.getInstance().getSDKInstance(instanceId);
        if (instance == null) return null;
        WXMapComponent map = findMap(instance.getRootComponent(), mapId);
        return map == null ? null : map.getMap();
    }

    private static WXMapComponent findMap(WXComponent component, String mapId) {
        if (component instanceof WXMapComponent) {
            if (TextUtils.isEmpty(mapId) || mapId.equals(component.getAttrs().get("id"))) return (WXMapComponent) component;
        } else if (component instanceof WXVContainer) {
            WXVContainer container = (WXVContainer) component;
            for (int i = 0; i < container.getChildCount(); i++) {
                WXMapComponent map = findMap(container.getChild(i), mapId);
                if (map != null) return map;
            }
        }
        return null;
    }
}
