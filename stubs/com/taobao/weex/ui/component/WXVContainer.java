package com.taobao.weex.ui.component;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for a weex container component: its children in order. */
public class WXVContainer extends WXComponent {
    private final List<WXComponent> children = new ArrayList<>();

    public void addChild(WXComponent child) {
        children.add(child);
    }

    public int getChildCount() {
        return children.size();
    }

    public WXComponent getChild(int index) {
        return children.get(index);
    }
}
