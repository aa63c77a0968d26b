package io.dcloud.js.map.amap;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the uni-app runtime's registry of vue page maps, by app id and view uuid. */
public class JsMapManager {
    private static final JsMapManager INSTANCE = new JsMapManager();
    private final Map<String, JsMapView> views = new HashMap<>();

    public static JsMapManager getJsMapManager() {
        return INSTANCE;
    }

    public void putJsMapView(String appId, String uuid, JsMapView view) {
        views.put(appId + "/" + uuid, view);
    }

    public JsMapView getJsMapViewByUuid(String appId, String uuid) {
        return views.get(appId + "/" + uuid);
    }
}
