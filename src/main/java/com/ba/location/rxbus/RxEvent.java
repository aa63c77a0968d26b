package com.ba.location.rxbus;

/**
 * An event on RxBus: its code, a tag and its payload.
 */
public class RxEvent {
    public int what;
    public String tag;
    public Object[] obj;

    public RxEvent(int what, String tag, Object... obj) {
        this.what = what;
        this.tag = tag;
        this.obj = obj;
    }
}
