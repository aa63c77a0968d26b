package com.amap.api.track.query.model;

/** Part of the in-memory replacement of the AMap track SDK (see AMapTrackClient). */
public class QueryTerminalRequest extends TrackRequest {
    public final String terminalName;

    public QueryTerminalRequest(long serviceId, String terminalName) {
        super(serviceId, 0, 0, 0, 0);
        this.terminalName = terminalName;
    }
}
