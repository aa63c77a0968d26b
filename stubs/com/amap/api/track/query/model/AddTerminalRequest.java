package com.amap.api.track.query.model;

/** Part of the in-memory replacement of the AMap track SDK (see AMapTrackClient). */
public class AddTerminalRequest extends TrackRequest {
    public final String terminalName;

    public AddTerminalRequest(String terminalName, long serviceId) {
        super(serviceId, 0, 0, 0, 0);
        this.terminalName = terminalName;
    }
}
