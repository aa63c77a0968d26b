package com.amap.api.maps;

import com.autonavi.amap.mapcore.interfaces.IAMap;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.TreeMap;

/**
 * Plain stand-in for the AMap map renderer (native, not rebuilt): an AMap over a renderer that
 * keeps what is set on it (setX(v) is read back by getX()/isX()) and draws nothing.
 */
public final class KeptStateRenderer implements InvocationHandler {
    public final Map<String, Object> state = new TreeMap<>();
    public final AMap map = new AMap((IAMap) Proxy.newProxyInstance(IAMap.class.getClassLoader(),
            new Class<?>[]{IAMap.class}, this));

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (name.equals("toString")) return state.toString();
        if (name.startsWith("set") && args != null && args.length == 1) {
            state.put(name.substring(3), args[0]);
            return null;
        }
        Object value = name.startsWith("get") ? state.get(name.substring(3))
                : name.startsWith("is") ? state.get(name.substring(2)) : null;
        Class<?> type = method.getReturnType();
        if (value == null && type.isPrimitive() && type != void.class) return Array.get(Array.newInstance(type, 1), 0);
        return value;
    }
}
