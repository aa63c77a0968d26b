package com.taobao.weex.ui.component;

import com.amap.api.maps.AMap;
import com.amap.api.maps.KeptStateRenderer;

/** Stand-in for the map component of an nvue page: its map. */
public class WXMapComponent extends WXComponent {
    public final KeptStateRenderer renderer = new KeptStateRenderer();

    public AMap getMap() {
        return renderer.map;
    }
}
