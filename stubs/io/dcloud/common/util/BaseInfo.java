package io.dcloud.common.util;

/** Stand-in for the uni-app runtime's app facts: the id of the app it booted. */
public class BaseInfo {
    public static String sDefaultBootApp = "__UNI__APP";
}
