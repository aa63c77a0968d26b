package com.amap.api.track.query.model;

/** Part of the in-memory replacement of the AMap track SDK (see AMapTrackClient). */
public class DistanceRequest extends TrackRequest {
    public DistanceRequest(long serviceId, long terminalId, long startTime, long endTime, long trackId, int correctionMode, int coordinateTypeOutput, int transportMode) {
        super(serviceId, terminalId, startTime, endTime, trackId);
    }
}
