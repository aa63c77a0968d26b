package com.amap.api.track;

/** Part of the in-memory replacement of the AMap track SDK (see AMapTrackClient): the service, terminal and track to run. */
public class TrackParam {
    public final long serviceId, terminalId;
    long trackId;

    public TrackParam(long serviceId, long terminalId) {
        this.serviceId = serviceId;
        this.terminalId = terminalId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }
}
