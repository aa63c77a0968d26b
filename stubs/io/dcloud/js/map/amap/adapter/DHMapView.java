package io.dcloud.js.map.amap.adapter;

import android.content.Context;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.KeptStateRenderer;

/** Stand-in for the uni-app runtime's map view of a vue page: its uuid and its map. */
public class DHMapView extends FrameLayout {
    public String mUUID;
    public final KeptStateRenderer renderer = new KeptStateRenderer();

    public DHMapView(Context context, String uuid) {
        super(context);
        mUUID = uuid;
    }

    public AMap getMap() {
        return renderer.map;
    }
}
