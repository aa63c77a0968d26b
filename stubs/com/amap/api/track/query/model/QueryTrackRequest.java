package com.amap.api.track.query.model;

/** Part of the in-memory replacement of the AMap track SDK (see AMapTrackClient): tracks paged by pageSize, page from 1. */
public class QueryTrackRequest extends TrackRequest {
    public final int pageSize, page;

    public QueryTrackRequest(long serviceId, long terminalId, long startTime, long endTime, long trackId, int pageSize, int page, int simpleReturn, int correctionMode, int coordinateTypeOutput, int transportMode, int selectMode, int stayPointDuration, int stayPointDistance) {
        super(serviceId, terminalId, startTime, endTime, trackId);
        this.pageSize = pageSize;
        this.page = page;
    }
}
