package com.amap.api.track.query.model;

/** Part of the in-memory replacement of the AMap track SDK (see AMapTrackClient): the newest point up to time. */
public class LatestPointRequest extends TrackRequest {
    public LatestPointRequest(long serviceId, long terminalId, long time, int correctionMode, String coordinateTypeOutput) {
        super(serviceId, terminalId, Long.MIN_VALUE, time, 0);
    }
}
