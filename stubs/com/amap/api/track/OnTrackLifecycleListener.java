package com.amap.api.track;

import com.amap.api.track.query.model.TrackResponse;

/** Part of the in-memory replacement of the AMap track SDK (see AMapTrackClient): answers of starting and stopping the track service and gathering (no data). */
public interface OnTrackLifecycleListener {
    void onLifecycleCallback(TrackResponse response);
}
