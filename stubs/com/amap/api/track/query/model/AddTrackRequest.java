package com.amap.api.track.query.model;

/** Part of the in-memory replacement of the AMap track SDK (see AMapTrackClient). */
public class AddTrackRequest extends TrackRequest {
    public AddTrackRequest(long serviceId, long terminalId) {
        super(serviceId, terminalId, 0, 0, 0);
    }
}
