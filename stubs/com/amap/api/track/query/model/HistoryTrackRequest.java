package com.amap.api.track.query.model;

/** Part of the in-memory replacement of the AMap track SDK (see AMapTrackClient): sortDirec "desc" answers newest first. */
public class HistoryTrackRequest extends TrackRequest {
    public final String sortDirec;

    public HistoryTrackRequest(long serviceId, long terminalId, long startTime, long endTime, int simpleReturn, int correctionMode, int transType, int recoupMode, int affectMode, int coordinateTypeOutput, String sortDirec) {
        super(serviceId, terminalId, startTime, endTime, 0);
        this.sortDirec = sortDirec;
    }
}
