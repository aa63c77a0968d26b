package com.amap.api.track.query.model;

/** Part of the in-memory replacement of the AMap track SDK (see AMapTrackClient): answers of terminal, track and point queries. */
public interface OnTrackListener {
    void onQueryCallback(TrackResponse response);
}
