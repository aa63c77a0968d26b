package io.dcloud.js.map.amap;

/** Stand-in for the uni-app runtime's script-side record of a vue page map: its JS id. */
public class JsMapView {
    public String mJsId;

    public JsMapView(String jsId) {
        mJsId = jsId;
    }
}
