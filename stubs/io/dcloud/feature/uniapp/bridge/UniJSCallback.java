package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app runtime's script callback: invoke answers once,
 * invokeAndKeepAlive keeps the callback for later answers. The host implements it.
 */
public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
