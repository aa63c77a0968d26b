package com.amap.api.track.query.model;

/**
 * Part of the in-memory replacement of the AMap track SDK (see AMapTrackClient): what every request
 * asks. Times are in ms; trackId 0 means every track of the terminal. The requests accept
 * correction, coordinate type, transport, recoup and stay-point parameters but the replacement
 * cannot honour them: points are answered as they were gathered.
 */
public class TrackRequest {
    public final long serviceId, terminalId, startTime, endTime, trackId;

    TrackRequest(long serviceId, long terminalId, long startTime, long endTime, long trackId) {
        this.serviceId = serviceId;
        this.terminalId = terminalId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.trackId = trackId;
    }
}
