package com.amap.api.track.query.model;

/** Part of the in-memory replacement of the AMap track SDK (see AMapTrackClient): the call answered, its code, message and data (maps and lists). */
public class TrackResponse {
    public static final int OK = 0, ERR_PRIVACY = 1, ERR_NOT_FOUND = 2, ERR_EXISTS = 3, ERR_STATE = 4, ERR_PERMISSION = 5;
    public final String call;
    public final int errorCode;
    public final String errorMsg;
    public final Object data;

    public TrackResponse(String call, int errorCode, String errorMsg, Object data) {
        this.call = call;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.data = data;
    }
}
