package com.taobao.weex.ui.component;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for a weex component of an nvue page: its attributes (such as id). */
public class WXComponent {
    private final Map<String, Object> attrs = new HashMap<>();

    public Map<String, Object> getAttrs() {
        return attrs;
    }
}
